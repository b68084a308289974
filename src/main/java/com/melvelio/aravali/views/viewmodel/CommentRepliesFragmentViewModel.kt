package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.response.CommentDataResponse
import com.melvelio.aravali.model.response.GetRepliesOfCommentResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.CommentRepliesFragmentModule

/**
 * Sends reply, post, like and unlike requests to CommentRepliesFragmentModule and returns every
 * result to the fragment.
 */
class CommentRepliesFragmentViewModel(baseFragment: BaseFragment) : BaseViewModel(), CommentRepliesFragmentModule.ICommentRepliesFragmentModuleCallBack {
    private val module = CommentRepliesFragmentModule(this)
    /**
     * Throws ClassCastException at construction unless the fragment implements
     * ICommentRepliesFragmentModuleCallBack.
     */
    private val viewListener : CommentRepliesFragmentModule.ICommentRepliesFragmentModuleCallBack = baseFragment as CommentRepliesFragmentModule.ICommentRepliesFragmentModuleCallBack

    override fun setViewModel(): BaseModule = module as BaseModule

    // this function fetches the replies of the particular comment after lastCommentId
    fun getCommentReplies(commentId: Int , lastCommentId: String) {
        // lastCommentId is a String, while commentId is an Int. Both are passed on unchanged.
        module.getEpisodeCommentReplies(commentId, lastCommentId)
    }

    // this function posts our reply to the particular comment
    fun postCommentReply(commentId: Int, commentBody: String) {
        module.postCommmentReply(commentId, commentBody)
    }

    // this function helps to like the comment with the help of commentID
    fun likeEpisodeComment(commentId: Int){
        module.likeEpisodeComment(commentId)
    }

    // this function helps to unlike the comment with the help of commentID
    fun unlikeEpisodeComment(commentId: Int){
        module.unlikeEpisodeComment(commentId)
    }

    // this function returns the response after succesful hitting of API to get Replies of Comments Response
    override fun onRepliesOfCommentResponse(commentId: Int, repliesResponse: GetRepliesOfCommentResponse) {
         viewListener.onRepliesOfCommentResponse(commentId,repliesResponse)
    }

    /**
     * This failure carries only a message and no commentId, unlike the reply, like and unlike
     * callbacks.
     */
    override fun onRepliesOfCommentFailure(msg: String) {
        viewListener.onRepliesOfCommentFailure(msg)
    }

    // this function helps to return the response of posted reply of the particular comment
    override fun onReplyPostSuccess(commentId: Int, commentDataResponse: CommentDataResponse) {
        viewListener.onReplyPostSuccess(commentId,commentDataResponse)
    }

    override fun onReplyPostFailure(commentId: Int, message: String) {
        viewListener.onReplyPostFailure(commentId,message)
    }

    /**
     * Like and unlike results report only the commentId. No response body is passed on.
     */
    override fun onCommentLikeSuccess(commentId: Int) {
        viewListener.onCommentLikeSuccess(commentId)
    }

    override fun onCommentLikeFailure(commentId: Int, message: String) {
        viewListener.onCommentLikeFailure(commentId,message)
    }

    override fun onCommentUnlikeSuccess(commentId: Int) {
        viewListener.onCommentUnlikeSuccess(commentId)
    }

    override fun onCommentUnlikeFailure(commentId: Int, message: String) {
        viewListener.onCommentUnlikeFailure(commentId,message)
    }
}
