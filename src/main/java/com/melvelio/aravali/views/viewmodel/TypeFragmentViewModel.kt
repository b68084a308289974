/*
 * Bridges a content type fragment and TypeFragmentModule. Paged data requests for a content type
 * slug and optional SubType, as well as playlist lookups by slug, are delegated to the module. The
 * ITypeCallBack results are forwarded to the fragment. Both the module and the fragment reference
 * are fixed in init, and the fragment must implement ITypeCallBack.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.SubType
import com.melvelio.aravali.model.response.NewContentTypeResponse
import com.melvelio.aravali.model.response.PlaylistResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.TypeFragmentModule
import com.melvelio.aravali.views.module.TypeFragmentModule.ITypeCallBack

class TypeFragmentViewModel(fragment: BaseFragment) : BaseViewModel(), ITypeCallBack {
    private val typeFragmentModule: TypeFragmentModule
    private val iTypeCallBack: ITypeCallBack
    override fun setViewModel(): BaseModule {
        return typeFragmentModule
    }

    init {
        typeFragmentModule = TypeFragmentModule(this)
        iTypeCallBack = fragment as ITypeCallBack
    }

    /**
     * subType may be null; it is passed to the module as is, together with the page number and
     * slug.
     */
    fun getData(pageNo: Int, contentTypeSlug: String, subType: SubType?) {
        typeFragmentModule.getData(pageNo, contentTypeSlug, subType)
    }

    override fun onResponse(newContentTypeResponse: NewContentTypeResponse) {
        iTypeCallBack.onResponse(newContentTypeResponse)
    }

    override fun onError(msg: String) {
        iTypeCallBack.onError(msg)
    }

    fun getPlaylistBySlug(
        slug: String,
        episode: Episode
    ) {
        typeFragmentModule.getPlaylistBySlug(slug, episode)
    }

    /**
     * Both the nullable response and the Episode are handed on; the failure callback below carries
     * no Episode.
     */
    override fun onPlaylistEpisodeApiSuccess(response: PlaylistResponse?, episode: Episode) {
        iTypeCallBack.onPlaylistEpisodeApiSuccess(response, episode)
    }

    override fun onPlaylistEpisodeApiFailure(statusCode: Int, message: String) {
        iTypeCallBack.onPlaylistEpisodeApiFailure(statusCode, message)
    }
}
