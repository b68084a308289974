/*
 * Forwards a channel screen's requests for episodes, channel stats, recommended channels and
 * episode likes to a ChannelFragmentModule, and relays each success or failure callback from that
 * module to the fragment with the same arguments. The fragment calls the public request methods.
 * The module was built with this object as its IModuleListener, so it reports back here, and each
 * override passes its arguments on to viewListener. Failure callbacks carry a status code and
 * message, and the like callbacks also carry the episode id and the liked state.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.ChannelStats
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.response.ChannelsEpisodeResponse
import com.melvelio.aravali.model.response.LikeEpisodeResponse
import com.melvelio.aravali.model.response.RecommendedChannelsResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.ChannelFragmentModule

class ChannelFragmentViewModel(fragment: BaseFragment) : BaseViewModel(),
    ChannelFragmentModule.IModuleListener {

    val module = ChannelFragmentModule(this)
    /**
     * The fragment must implement ChannelFragmentModule.IModuleListener, or this cast throws
     * ClassCastException when the view model is constructed.
     */
    val viewListener: ChannelFragmentModule.IModuleListener = fragment as ChannelFragmentModule.IModuleListener

    override fun onRecommendedChannelsApiSuccess(response: RecommendedChannelsResponse?) {
        viewListener.onRecommendedChannelsApiSuccess(response)
    }

    override fun onRecommendedChannelsApiFailure(statusCode: Int, message: String) {
        viewListener.onRecommendedChannelsApiFailure(statusCode, message)
    }
    override fun onChannelStatsApiSuccess(stats: ChannelStats) {
        viewListener.onChannelStatsApiSuccess(stats)
    }

    override fun onChannelStatsApiFailure(statusCode: Int, message: String) {
        viewListener.onChannelStatsApiFailure(statusCode, message)
    }

    /**
     * Gives the base class this screen's module, the same instance the request methods call.
     */
    override fun setViewModel(): BaseModule = module as BaseModule

    override fun onChannelsEpisodeApiSuccess(channelsEpisodeResponse: ChannelsEpisodeResponse) {
        viewListener.onChannelsEpisodeApiSuccess(channelsEpisodeResponse)
    }

    override fun onChannelsEpisodeApiFailure(statusCode: Int, message: String) {
        viewListener.onChannelsEpisodeApiFailure(statusCode, message)
    }

    fun getEpisodesByChannelSlug(slug: String, pageNo: Int) {
        module.getEpisodesByChannelSlug(slug, pageNo)
    }


    fun likeUnlike(episode: Episode) {
        // A null isLiked counts as not liked and sends a like; only an explicit true sends an
        // unlike. If the episode's id is null, the !! throws NullPointerException before any
        // request reaches the module.
        if (episode.isLiked == null || episode.isLiked == false) {
            module.likeEpisode(episode.id!!)
        } else if (episode.isLiked == true) {
            module.unLikeEpisode(episode.id!!)
        }
    }

    /**
     * The episode id and isLiked flag come back from the module, so the fragment can match the
     * result to the row it changed.
     */
    override fun onEpisodeLikeUnlikeSuccess(
        episodeId: Int,
        isLiked: Boolean,
        episodeLikeEpisodeResponse: LikeEpisodeResponse
    ) {
        viewListener.onEpisodeLikeUnlikeSuccess(episodeId, isLiked, episodeLikeEpisodeResponse)
    }

    override fun onEpisodeLikeUnlikeFailure(episodeId: Int, isLiked: Boolean, msg: String) {
        viewListener.onEpisodeLikeUnlikeFailure(episodeId, isLiked, msg)
    }
    fun getChannelStats(
        slug: String
    ) {
        module.getChannelStats(slug)
    }
    fun getRecommendedChannels(
        channelId: Int
    ) {
        module.getRecommendedChannels(channelId)
    }
}
