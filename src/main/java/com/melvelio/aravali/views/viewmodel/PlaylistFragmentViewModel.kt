/*
 * Connects a playlist fragment to PlaylistFragmentModule. It loads a playlist's episodes by slug
 * and page, saves or removes the playlist, and likes or unlikes episodes. The view model is the
 * module's listener and forwards each callback unchanged to the fragment. likeUnlike is the only
 * method with its own logic: it picks the module call from the episode's current like state.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.response.LikeEpisodeResponse
import com.melvelio.aravali.model.response.PlaylistResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.PlaylistFragmentModule

class PlaylistFragmentViewModel(fragment: BaseFragment) : BaseViewModel(),
    PlaylistFragmentModule.IModuleListener {
    val module = PlaylistFragmentModule(this)
    /**
     * The `as` cast throws ClassCastException unless the fragment implements
     * PlaylistFragmentModule.IModuleListener.
     */
    val viewListener = fragment as PlaylistFragmentModule.IModuleListener

    override fun onPlaylistRemoveApiSuccess() {
        viewListener.onPlaylistRemoveApiSuccess()
    }

    override fun onPlaylistRemoveApiFailure(statusCode: Int, message: String) {
        viewListener.onPlaylistRemoveApiFailure(statusCode, message)
    }

    /**
     * The response is nullable and is passed on as is, so the fragment must handle a null
     * playlist.
     */
    override fun onPlaylistEpisodeApiSuccess(response: PlaylistResponse?) {
        viewListener.onPlaylistEpisodeApiSuccess(response)
    }

    override fun onPlaylistSaveApiSuccess() {
        viewListener.onPlaylistSaveApiSuccess()
    }

    override fun onPlaylistSaveApiFailure(statusCode: Int, message: String) {
        viewListener.onPlaylistSaveApiFailure(statusCode, message)
    }

    override fun onPlaylistEpisodeApiFailure(statusCode: Int, message: String) {
        viewListener.onPlaylistEpisodeApiFailure(statusCode, message)
    }

    public override fun setViewModel(): BaseModule {
        return module
    }

    fun getEpisodesBySlug(slug: String, pageNo: Int) {
        module.getEpisodesBySlug(slug, pageNo)
    }

    fun removePlaylist(slug: String) {
        module.removePlaylist(slug)
    }

    fun savePlaylist(slug: String) {
        module.savePlaylist(slug)
    }

    /**
     * If isLiked is true, this calls unLikeEpisode; if it is false or null, it calls likeEpisode,
     * so an unknown state counts as not liked. episode.id is force-unwrapped, so a null id throws
     * NullPointerException before any module call.
     */
    fun likeUnlike(episode: Episode) {
        if (episode.isLiked != null){
            if (episode.isLiked!!) {
                module.unLikeEpisode(episode.id!!)
            } else {
                module.likeEpisode(episode.id!!)
            }
        } else {
            module.likeEpisode(episode.id!!)
        }
    }

    override fun onEpisodeLikeUnlikeSuccess(
        episodeId: Int,
        isLiked: Boolean,
        episodeLikeEpisodeResponse: LikeEpisodeResponse
    ) {
        viewListener.onEpisodeLikeUnlikeSuccess(episodeId,isLiked,episodeLikeEpisodeResponse)
    }

    override fun onEpisodeLikeUnlikeFailure(episodeId: Int, isLiked: Boolean, msg: String) {
        viewListener.onEpisodeLikeUnlikeFailure(episodeId,isLiked,msg)
    }
}
