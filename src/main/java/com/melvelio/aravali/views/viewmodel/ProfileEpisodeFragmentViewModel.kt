/*
 * Connects a profile-episodes fragment to ProfileEpisodeFragmentModule for a user's paged
 * episodes, search results from a parameter map, a channel looked up by slug, and episode likes.
 * The view model is the module's listener, and each success or failure callback goes unchanged to
 * the fragment. likeUnlike is the only method that decides anything: it chooses like or unlike
 * from the episode's state.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.response.ChannelsEpisodeResponse
import com.melvelio.aravali.model.response.LikeEpisodeResponse
import com.melvelio.aravali.model.response.SearchResponse
import com.melvelio.aravali.model.response.UserEpisodeResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.ProfileEpisodeFragmentModule

import java.util.HashMap

class ProfileEpisodeFragmentViewModel(fragment: BaseFragment) : BaseViewModel(),
    ProfileEpisodeFragmentModule.IModuleListener {
    val module = ProfileEpisodeFragmentModule(this)
    /**
     * The `as` cast throws ClassCastException unless the fragment implements
     * ProfileEpisodeFragmentModule.IModuleListener.
     */
    val viewListener = fragment as ProfileEpisodeFragmentModule.IModuleListener

    /**
     * The search and channel success responses are nullable and are passed on without a check,
     * while the user-episodes response is non-null.
     */
    override fun onSearchResultApiSuccess(response: SearchResponse?) {
        viewListener.onSearchResultApiSuccess(response)
    }

    override fun onSearchResultApiFailure(statusCode: Int, message: String) {
        viewListener.onSearchResultApiFailure(statusCode, message)
    }

    override fun onChannelApiSuccess(response: ChannelsEpisodeResponse?) {
        viewListener.onChannelApiSuccess(response)
    }

    override fun onChannelApiFailure(statusCode: Int, message: String) {
        viewListener.onChannelApiFailure(statusCode, message)
    }

    override fun onGetUserEpisodesApiSuccess(response: UserEpisodeResponse) {
        viewListener.onGetUserEpisodesApiSuccess(response)
    }

    override fun onGetUserEpisodesApiFailure(statusCode: Int, message: String) {
        viewListener.onGetUserEpisodesApiFailure(statusCode, message)
    }

    public override fun setViewModel(): BaseModule {
        return module
    }

    fun getEpisodes(userId: Int, pageNo: Int) {
        module.getEpisodes(userId, pageNo)
    }

    /**
     * The map is forwarded as the search parameters without any validation here.
     */
    fun getSearchResult(hashMap: HashMap<String, String>) {
        module.getSearchResult(hashMap)
    }

    fun getChannelBySlug(slug: String) {
        module.getChannelBySlug(slug)
    }

    /**
     * An episode with isLiked true is unliked. One with isLiked false or null is liked, so a
     * missing state counts as not liked. A null episode.id throws NullPointerException at the
     * force-unwrap.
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
