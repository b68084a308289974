/*
 * Sends comment requests for a channel or episode to the backend and reports each outcome to the
 * IModuleListener passed in at construction. Every public method builds an RxJava chain from
 * apiService. The chain runs the network call on the io scheduler, switches to the Android main
 * thread for the callback, and keeps the subscription in appDisposable from BaseModule. A
 * CallbackWrapper subclass splits each result into onSuccess and onFailure, and each branch calls
 * exactly one listener method. The methods keep no state of their own beyond the listener, so they
 * can be called in any order and can overlap.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.listeners.IBaseView
import com.melvelio.aravali.model.response.CommentDataResponse
import com.melvelio.aravali.model.response.EpisodeCommentsResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class ChannelCommentModule(val iModuleListener: IModuleListener) : BaseModule() {

    /**
     * lastCommentId is passed through to apiService as it is; this method gives it no meaning of
     * its own.
     */
    fun getChannelComments(channelSlug: String, lastCommentId: String) {

        appDisposable.add(
            apiService.getChannelComments(channelSlug, lastCommentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<EpisodeCommentsResponse>>() {
                    override fun onSuccess(response: Response<EpisodeCommentsResponse>) {
                        // A response that reaches onSuccess with a null body becomes a failure
                        // with the fixed code 404, whatever status the server sent. For example, a
                        // 204 with no body reaches the listener as 404 "Error in response body".
                        if (response.body() != null)
                            iModuleListener.onChannelCommentsApiSuccess(response.body()!!)
                        else
                            iModuleListener.onChannelCommentsApiFailure(404, "Error in response body")
                    }

                    // The code and message from CallbackWrapper are forwarded unchanged.
                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onChannelCommentsApiFailure(code, message)
                    }
                })
        )
    }

    /**
     * The callbacks capture commentId so the listener learns which comment the result belongs to.
     * The response body is ignored on success.
     */
    fun likeEpisodeComment(commentId: Int) {
        appDisposable.add(
            apiService.likeEpisodeComment(commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<Any>>() {
                    override fun onSuccess(t: Response<Any>) {
                        iModuleListener.onCommentLikeSuccess(commentId)
                    }

                    // The failure code and message are dropped; only the comment id is reported.
                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onCommentLikeFailure(commentId)
                    }
                })
        )
    }

    /**
     * This follows the same flow as likeEpisodeComment, but calls unlikeEpisodeComment with the
     * fixed extra argument "remove".
     */
    fun unlikeEpisodeComment(commentId: Int) {
        appDisposable.add(
            apiService.unlikeEpisodeComment(commentId, "remove")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<Any>>() {
                    override fun onSuccess(t: Response<Any>) {
                        iModuleListener.onCommentUnlikeSuccess(commentId)
                    }

                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onCommentUnlikeFailure(commentId)
                    }
                })
        )
    }

    fun postComment(episodeId: Int, commentText: String) {
        appDisposable.add(
            apiService.postComment(episodeId, "text", commentText)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<CommentDataResponse>>() {
                    override fun onSuccess(t: Response<CommentDataResponse>) {
                        // As with channel comments, a null body counts as a failure. Here it gets
                        // a fixed message and no status code.
                        if(t.body() != null)
                            iModuleListener.onCommentPostSuccess(t.body()!!)
                        else
                            iModuleListener.onCommentPostFailure("Error while posting comment.")
                    }
                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onCommentPostFailure(message)
                    }
                })
        )
    }

    interface IModuleListener: IBaseView {
        /**
         * The parameter is declared nullable, though getChannelComments only calls this with a
         * non-null body.
         */
        fun onChannelCommentsApiSuccess(response: EpisodeCommentsResponse?)
        fun onChannelCommentsApiFailure(statusCode: Int, message: String)
        fun onCommentLikeSuccess(commentId: Int)
        fun onCommentLikeFailure(commentId: Int)
        fun onCommentUnlikeSuccess(commentId: Int)
        fun onCommentUnlikeFailure(commentId: Int)
        fun onCommentPostSuccess(commentDataResponse: CommentDataResponse)
        fun onCommentPostFailure(msg: String)
    }
}
