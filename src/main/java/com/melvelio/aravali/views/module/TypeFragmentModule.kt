/*
 * Fetches one page of content for a content type and fetches a playlist by its slug, passing each
 * result to an ITypeCallBack. Both requests add the app language slug as "lang", run on the io
 * scheduler, deliver on the main thread, and are kept in appDisposable. The content request goes
 * through apiCacheService, and the playlist request goes through mKukuFMApplication.apiService.
 * Success depends only on a non-null body.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.SubType
import com.melvelio.aravali.model.response.NewContentTypeResponse
import com.melvelio.aravali.model.response.PlaylistResponse
import com.melvelio.aravali.services.network.CallbackWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import retrofit2.Response

class TypeFragmentModule(private val iTypeCallBack: ITypeCallBack) : BaseModule() {

    /**
     * Builds the query map from the page number, the language and an optional sub-type. For
     * example, page 2 with a sub-type whose slug is "s" sends page=2, lang=<app slug> and
     * sub_type=s.
     */
    fun getData(pageNo: Int, contentTypeSlug: String, subType: SubType?) {
        val map = HashMap<String, String>()
        map["page"] = pageNo.toString()
        map["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        // A null subType leaves sub_type out of the query. A non-null subType must have a non-null
        // slug, or the !! throws before any request is made.
        if(subType != null){
            map["sub_type"] = subType.slug!!
        }
        appDisposable.add(apiCacheService.getChannelsContentTypeNew(contentTypeSlug, map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : CallbackWrapper<Response<NewContentTypeResponse>>() {
                        override fun onSuccess(t: Response<NewContentTypeResponse>) {
                            // Any non-null body counts as success, and its fields are not checked
                            // here.
                            if (t.body() != null) {
                                iTypeCallBack.onResponse(t.body()!!)
                            } else {
                                iTypeCallBack.onError("empty body")
                            }
                        }

                        // Only the message is forwarded, because onError takes no status code.
                        override fun onFailure(code: Int, message: String) {
                            iTypeCallBack.onError(message)
                        }
                    }))

    }


    /**
     * The episode is not sent to the server. It is handed back unchanged with the result so the
     * caller knows which episode asked for the playlist.
     */
    fun getPlaylistBySlug(slug: String, episode: Episode) {
        val map = HashMap<String, String>()
        map["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        appDisposable.add(mKukuFMApplication.apiService.getPlaylistBySlug(slug, map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : CallbackWrapper<Response<PlaylistResponse>>() {
                        override fun onSuccess(t: Response<PlaylistResponse>) {
                            if (t.body() != null) {
                                iTypeCallBack.onPlaylistEpisodeApiSuccess(t.body()!!, episode)
                            } else {
                                iTypeCallBack.onPlaylistEpisodeApiFailure(t.code(), "empty body")
                            }
                        }

                        override fun onFailure(code: Int, message: String) {
                            iTypeCallBack.onPlaylistEpisodeApiFailure(code, message)
                        }
                    }))
    }

    /**
     * Every method has an empty default body, so an implementer overrides only the callbacks it
     * needs. Callbacks it leaves alone drop their results silently.
     */
    interface ITypeCallBack {
        fun onResponse(newContentTypeResponse: NewContentTypeResponse) {}

        fun onError(msg: String) {}

        fun onPlaylistEpisodeApiSuccess(response: PlaylistResponse?, episode: Episode) {}

        fun onPlaylistEpisodeApiFailure(statusCode: Int, message: String) {}
    }
}
