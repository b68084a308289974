/*
 * Connects a channel-episodes fragment to ChannelEpisodeFragmentModule for loading a channel's
 * episodes and toggling episode likes. Requests go from the fragment to the module. The module
 * reports to this view model as its listener, and every callback is forwarded to the fragment,
 * itself cast to the same interface. likeUnlike is the only method with its own logic: it picks
 * like or unlike from the episode's current state.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.response.ChannelsEpisodeResponse
import com.melvelio.aravali.model.response.LikeEpisodeResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.ChannelEpisodeFragmentModule

class ChannelEpisodesFragmentViewModel(fragment: BaseFragment) : BaseViewModel(),
    ChannelEpisodeFragmentModule.IModuleListener {
    val module: ChannelEpisodeFragmentModule = ChannelEpisodeFragmentModule(this)
    /**
     * Construction throws ClassCastException if the fragment does not implement
     * ChannelEpisodeFragmentModule.IModuleListener.
     */
    val viewListener: ChannelEpisodeFragmentModule.IModuleListener = fragment as ChannelEpisodeFragmentModule.IModuleListener

    override fun onEpisodeLikeUnlikeSuccess(
        episodeId: Int,
        isLiked: Boolean,
        episodeLikeEpisodeResponse: LikeEpisodeResponse
    ) = viewListener.onEpisodeLikeUnlikeSuccess(episodeId, isLiked, episodeLikeEpisodeResponse)

    override fun onEpisodeLikeUnlikeFailure(
        episodeId: Int,
        isLiked: Boolean,
        msg: String
    ) = viewListener.onEpisodeLikeUnlikeFailure(episodeId, isLiked, msg)

    fun getAllEpisodesByChannelSlug(
        channelSlug: String,
        isResume: Boolean,
        resumeEpisodeId: Int,
        type: String?
    ) = module.getAllEpisodesByChannelSlug(channelSlug, isResume, resumeEpisodeId, type)

    /**
     * The success callback has the same isResume, resumeEpisodeId and type parameters that the
     * request takes, and they reach the fragment unchanged.
     */
    override fun onChannelsEpisodeApiSuccess(
        channelsEpisodeResponse: ChannelsEpisodeResponse,
        isResume: Boolean,
        resumeEpisodeId: Int,
        type: String?
    ) = viewListener.onChannelsEpisodeApiSuccess(
        channelsEpisodeResponse,
        isResume,
        resumeEpisodeId,
        type
    )

    override fun onChannelsEpisodeApiFailure(
        statusCode: Int,
        message: String
    ) = viewListener.onChannelsEpisodeApiFailure(statusCode, message)

    override fun setViewModel(): BaseModule = module

    fun likeUnlike(episode: Episode) {
        // Only an isLiked of true leads to unlike. False or null takes the like branch, so an
        // episode whose isLiked is null gets likeEpisode.
        if (episode.isLiked != null && episode.isLiked == true) {
            // Both branches need a non-null episode.id, because !! throws NullPointerException
            // otherwise.
            module.unLikeEpisode(episode.id!!)
        } else {
            module.likeEpisode(episode.id!!)
        }
    }
}
