/*
 * Connects the library fragment to LibraryFragmentModule for followed channels, saved playlists
 * and a search within each. The fragment calls a fetch method and the module performs the request.
 * Each result comes back through an IModuleListener override here, which forwards it unchanged to
 * viewListener. The channel search reuses FollowedChannelResponse and the playlist search reuses
 * SavedPlaylistResponse, so search results have the same shape as the full lists.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.response.FollowedChannelResponse
import com.melvelio.aravali.model.response.SavedPlaylistResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.LibraryFragmentModule

class LibraryFragmentViewModel(fragment: BaseFragment) : BaseViewModel(),
    LibraryFragmentModule.IModuleListener {
    public val module = LibraryFragmentModule(this);

    /**
     * The cast runs at construction, so a fragment without IModuleListener makes the constructor
     * throw ClassCastException.
     */
    public val viewListener =
        fragment as LibraryFragmentModule.IModuleListener

    override fun setViewModel(): BaseModule = module

    fun getFollowedChannels(page: Int) {
        module.getFollowedChannels(page)
    }

    override fun onFollowedChannelApiSuccess(followedChannelResponse: FollowedChannelResponse) {
        viewListener.onFollowedChannelApiSuccess(followedChannelResponse)
    }

    override fun onFollowedChannelApiFailure(statusCode: Int, message: String) {
        viewListener.onFollowedChannelApiFailure(statusCode, message)
    }

    /**
     * This delegates to the module's getSavedPlaylist with the page number unchanged.
     */
    fun getBookmarkedPlaylist(page: Int) {
        module.getSavedPlaylist(page)
    }

    override fun onSavedPlaylistApiSuccess(response: SavedPlaylistResponse) {
        viewListener.onSavedPlaylistApiSuccess(response)
    }


    override fun onSavedPlaylistApiFailure(statusCode: Int, message: String) {
        viewListener.onSavedPlaylistApiFailure(statusCode, message)
    }

    /**
     * The map's entries go to the module exactly as given; nothing is added or checked here.
     */
    fun getLibrarySearchResult(hashMap: HashMap<String, String>) {
        module.getLibrarySearchResult(hashMap)
    }

    override fun onSearchFollowedChannelApiFailure(statusCode: Int, message: String) {
        viewListener.onSearchFollowedChannelApiFailure(statusCode, message)
    }

    override fun onSearchFollowedChannelApiSuccess(response: FollowedChannelResponse) {
        viewListener.onSearchFollowedChannelApiSuccess(response)
    }

    /**
     * This is the playlist counterpart of getLibrarySearchResult; the map is passed through
     * untouched in the same way.
     */
    fun getPlaylistSearchResult(hashMap: HashMap<String, String>) {
        module.getPlaylistSearchResult(hashMap)
    }

    override fun onSearchPlaylistApiSuccess(response: SavedPlaylistResponse) {
        viewListener.onSearchPlaylistApiSuccess(response)
    }

    override fun onSearchPlaylistApiFailure(statusCode: Int, message: String) {
        viewListener.onSearchPlaylistApiFailure(statusCode, message)
    }
}
