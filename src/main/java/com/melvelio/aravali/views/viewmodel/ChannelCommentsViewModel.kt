/*
 * Connects a comments fragment to ChannelCommentModule for loading a channel's comments, posting a
 * comment on an episode, and liking or unliking comments. Calls from the fragment go straight to
 * the module. The module reports back to this view model, which is its listener, and each callback
 * is forwarded to the fragment, itself cast to the same listener interface. Nothing is stored
 * between calls, so the fragment keeps any paging or like state.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.response.CommentDataResponse
import com.melvelio.aravali.model.response.EpisodeCommentsResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.ChannelCommentModule

class ChannelCommentsViewModel(fragment: BaseFragment) : BaseViewModel(),
    ChannelCommentModule.IModuleListener {
    val module: ChannelCommentModule = ChannelCommentModule(this)
    /**
     * Construction throws ClassCastException if the fragment does not implement
     * ChannelCommentModule.IModuleListener.
     */
    val viewListener: ChannelCommentModule.IModuleListener = fragment as ChannelCommentModule.IModuleListener

    override fun onCommentPostSuccess(commentDataResponse: CommentDataResponse) = viewListener.onCommentPostSuccess(commentDataResponse)

    override fun onCommentPostFailure(msg: String) =  viewListener.onCommentPostFailure(msg)

    /**
     * Like and unlike results carry only the comment id, in both the success and the failure case.
     */
    override fun onCommentLikeSuccess(commentId: Int) = viewListener.onCommentLikeSuccess(commentId)

    override fun onCommentLikeFailure(commentId: Int) = viewListener.onCommentLikeFailure(commentId)

    override fun onCommentUnlikeSuccess(commentId: Int) = viewListener.onCommentUnlikeSuccess(commentId)

    override fun onCommentUnlikeFailure(commentId: Int) = viewListener.onCommentUnlikeFailure(commentId)

    override fun onChannelCommentsApiSuccess(response: EpisodeCommentsResponse?) = viewListener.onChannelCommentsApiSuccess(response)

    override fun onChannelCommentsApiFailure(statusCode: Int, message: String) = viewListener.onChannelCommentsApiFailure(statusCode, message)

    /**
     * Always returns the single module instance created with this view model.
     */
    override fun setViewModel(): BaseModule = module

    fun getChannelComments(channelSlug: String, lastCommentId: String) = module.getChannelComments(channelSlug, lastCommentId)

    fun postComment(episodeId: Int, commentText: String) = module.postComment(episodeId, commentText)

    fun likeEpisodeComment(commentId: Int) = module.likeEpisodeComment(commentId)

    fun unlikeEpisodeComment(commentId: Int) = module.unlikeEpisodeComment(commentId)
}
