/*
 * Serves an episode detail screen, with each request forwarded to EpisodeInfoFragmentModule. The
 * requests load episode info, toggle the episode's like, post, list and like comments, and load a
 * channel's or playlist's episodes. The module answers through the IModuleListener overrides here,
 * which pass results to the fragment unchanged. Only likeUnlike makes a decision of its own; the
 * rest is plain forwarding, and the class holds no state beyond the module and fragment
 * references.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.response.ChannelsEpisodeResponse
import com.melvelio.aravali.model.response.CommentDataResponse
import com.melvelio.aravali.model.response.EpisodeCommentsResponse
import com.melvelio.aravali.model.response.EpisodeInfoResponse
import com.melvelio.aravali.model.response.LikeEpisodeResponse
import com.melvelio.aravali.model.response.PlaylistResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.EpisodeInfoFragmentModule
import com.melvelio.aravali.views.module.EpisodeInfoFragmentModule.IModuleListener

class EpisodeInfoFragmentViewModel(fragment: BaseFragment) : BaseViewModel(),
    IModuleListener {

    val module = EpisodeInfoFragmentModule(this)
    /**
     * The fragment must implement IModuleListener; otherwise the cast throws ClassCastException at
     * construction.
     */
    val viewListener = fragment as IModuleListener

    override fun setViewModel(): BaseModule {
        return module
    }

    fun getEpisodeInfo(channelSlug: String, episodeSlug: String) {
        module.getEpisodeInfo(channelSlug, episodeSlug)
    }

    override fun onEpisodeInfoApiSuccess(episodeInfoResponse: EpisodeInfoResponse) {
        viewListener.onEpisodeInfoApiSuccess(episodeInfoResponse)
    }

    override fun onEpisodeInfoApiFailure(code: Int, msg: String) {
        viewListener.onEpisodeInfoApiFailure(code, msg)
    }

    /**
     * Picks the call from the episode's current state: isLiked true sends unLikeEpisode, while
     * false or null sends likeEpisode, so an unknown state counts as not liked. For example,
     * isLiked = null with id = 7 calls likeEpisode(7). A null id throws NullPointerException in
     * either branch.
     */
    fun likeUnlike(episode: Episode) {
        if (episode.isLiked != null && episode.isLiked!!) {
            module.unLikeEpisode(episode.id!!)
        } else
            module.likeEpisode(episode.id!!)
    }

    /**
     * episodeId and the isLiked flag travel with the response, so the fragment can tell which
     * episode and which direction the result is for.
     */
    override fun onEpisodeLikeUnlikeSuccess(
        episodeId: Int,
        isLiked: Boolean,
        episodeLikeEpisodeResponse: LikeEpisodeResponse
    ) {
        viewListener.onEpisodeLikeUnlikeSuccess(episodeId, isLiked, episodeLikeEpisodeResponse)
    }

    /**
     * A failure keeps the same id and flag but carries only a message, with no status code.
     */
    override fun onEpisodeLikeUnlikeFailure(episodeId: Int, isLiked: Boolean, msg: String) {
        viewListener.onEpisodeLikeUnlikeFailure(episodeId, isLiked, msg)
    }

    fun postEpisodeComment(episodeId: Int, commentText: String) {
        module.postComment(episodeId, commentText)
    }

    override fun onCommentPostSuccess(commentDataResponse: CommentDataResponse) {
        viewListener.onCommentPostSuccess(commentDataResponse)
    }

    override fun onCommentPostFailure(msg: String) {
        viewListener.onCommentPostFailure(msg)
    }

    /**
     * last_comment_id is a String, not an Int like episodeId, and is forwarded unchanged.
     */
    fun getEpisodeComments(episodeId: Int, last_comment_id: String) {
        module.getEpisodeComments(episodeId, last_comment_id)
    }

    override fun onEpisodeCommentsResponse(episodeComments: EpisodeCommentsResponse) {
        viewListener.onEpisodeCommentsResponse(episodeComments)
    }

    override fun onEpisodeCommentsFailure(msg: String) {
        viewListener.onEpisodeCommentsFailure(msg)
    }

    /**
     * Comment like and unlike results carry only the comment id, with no message even on failure,
     * so the fragment has just the id to act on.
     */
    override fun onCommentLikeSuccess(commentId: Int) {
        viewListener.onCommentLikeSuccess(commentId)
    }

    override fun onCommentLikeFailure(commentId: Int) {
        viewListener.onCommentLikeFailure(commentId)
    }

    override fun onCommentUnlikeSuccess(commentId: Int) {
        viewListener.onCommentUnlikeSuccess(commentId)
    }

    override fun onCommentUnlikeFailure(commentId: Int) {
        viewListener.onCommentUnlikeFailure(commentId)
    }

    fun likeEpisodeComment(commentId: Int) {
        module.likeEpisodeComment(commentId)
    }

    fun unlikeEpisodeComment(commentId: Int) {
        module.unlikeEpisodeComment(commentId)
    }

    /**
     * isPlaylist is forwarded untouched, so any choice between channel and playlist loading is
     * made in the module, not here.
     */
    fun getChannelAndEpisodes(channelSlug: String, isPlaylist: Boolean) {
        module.getEpisodesByChannelSlug(channelSlug, isPlaylist)
    }

    override fun onChannelsEpisodeApiSuccess(channelsEpisodeResponse: ChannelsEpisodeResponse) {
        viewListener.onChannelsEpisodeApiSuccess(channelsEpisodeResponse)
    }

    override fun onChannelsEpisodeApiFailure(statusCode: Int, message: String) {
        viewListener.onChannelsEpisodeApiFailure(statusCode, message)
    }

    /**
     * The playlist response is nullable and is passed on as is, so the fragment must handle null.
     */
    override fun onPlaylistEpisodeApiSuccess(response: PlaylistResponse?) {
        viewListener.onPlaylistEpisodeApiSuccess(response)
    }

    override fun onPlaylistEpisodeApiFailure(statusCode: Int, message: String) {
        viewListener.onPlaylistEpisodeApiFailure(statusCode, message)
    }

}
