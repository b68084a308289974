/*
 * Wraps four comment-reply network requests and reports each outcome through the callback
 * interface given at construction: fetching a comment's replies, posting a reply, liking and
 * unliking. Every request runs on the IO scheduler, delivers its result on the Android main
 * thread, and has its subscription added to appDisposable from BaseModule. Each callback carries
 * the commentId the call was made with, so the listener can match a result to its comment even
 * when several requests are in flight.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.listeners.IBaseView
import com.melvelio.aravali.model.response.CommentDataResponse
import com.melvelio.aravali.model.response.GetRepliesOfCommentResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class CommentRepliesFragmentModule(private val iCommentRepliesFragmentModuleCallBack: ICommentRepliesFragmentModuleCallBack) : BaseModule() {

    /**
     * Listener for the results; its methods are invoked on the main thread because each request
     * uses observeOn(AndroidSchedulers.mainThread()).
     */
    interface ICommentRepliesFragmentModuleCallBack:IBaseView {
        fun onRepliesOfCommentResponse(commentId:Int, repliesResponse: GetRepliesOfCommentResponse)
        fun onRepliesOfCommentFailure(msg: String)
        fun onReplyPostSuccess(commentId: Int, commentDataResponse: CommentDataResponse)
        fun onReplyPostFailure(commentId: Int, message: String)
        fun onCommentLikeSuccess(commentId:Int)
        fun onCommentLikeFailure(commentId:Int,message: String)
        fun onCommentUnlikeSuccess(commentId:Int)
        fun onCommentUnlikeFailure(commentId:Int,message: String)

    }
    /**
     * Fetches the replies to commentId, passing lastCommentId to the API as given. A response
     * whose body is null is reported as a failure with a fixed message rather than passed on, so
     * onRepliesOfCommentResponse only ever receives a non-null body.
     */
    fun getEpisodeCommentReplies(commentId:Int,lastCommentId: String){
        appDisposable.add(apiService.getRepliesOfComment(commentId,lastCommentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<GetRepliesOfCommentResponse>>(){
                    override fun onSuccess(t: Response<GetRepliesOfCommentResponse>) {
                        if(t.body()!=null){
                            iCommentRepliesFragmentModuleCallBack.onRepliesOfCommentResponse(commentId,t.body()!!)
                        }else{
                            iCommentRepliesFragmentModuleCallBack.onRepliesOfCommentFailure("Error in response body")
                        }
                    }

                    // The code that CallbackWrapper supplies is dropped here; the listener only
                    // gets the message.
                    override fun onFailure(code: Int, message: String) {
                        iCommentRepliesFragmentModuleCallBack.onRepliesOfCommentFailure(message)
                    }
                }))
    }

    /**
     * Posts commentBody as a reply under commentId, sending the constant "text" alongside it. As
     * with fetching, a null body becomes onReplyPostFailure, and both outcomes carry commentId.
     */
    fun postCommmentReply(commentId:Int,commentBody:String){
        appDisposable.add(apiService.postCommentReply(commentId,"text",commentBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<CommentDataResponse>>(){
                    override fun onSuccess(t: Response<CommentDataResponse>) {
                        if(t.body()!=null){
                            iCommentRepliesFragmentModuleCallBack.onReplyPostSuccess(commentId,t.body()!!)
                        }else{
                            iCommentRepliesFragmentModuleCallBack.onReplyPostFailure(commentId,"Error in reponse body")
                        }
                    }

                    override fun onFailure(code: Int, message: String) {
                        iCommentRepliesFragmentModuleCallBack.onReplyPostFailure(commentId,message)
                    }
                }))
    }

    /**
     * The response body is ignored. Anything CallbackWrapper routes to onSuccess counts as a like,
     * and only commentId is reported.
     */
    fun likeEpisodeComment(commentId:Int){
        appDisposable.add(apiService.likeEpisodeComment(commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<Any>>(){
                    override fun onSuccess(t: Response<Any>) {
                        iCommentRepliesFragmentModuleCallBack.onCommentLikeSuccess(commentId)
                    }

                    override fun onFailure(code: Int, message: String) {
                        iCommentRepliesFragmentModuleCallBack.onCommentLikeFailure(commentId,message)
                    }
                }))
    }

    /**
     * Mirrors likeEpisodeComment but calls unlikeEpisodeComment with the constant "remove"; the
     * body is likewise ignored.
     */
    fun unlikeEpisodeComment(commentId: Int){
        appDisposable.add(apiService.unlikeEpisodeComment(commentId,"remove")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<Any>>(){
                    override fun onSuccess(t: Response<Any>) {
                        iCommentRepliesFragmentModuleCallBack.onCommentUnlikeSuccess(commentId)
                    }

                    override fun onFailure(code: Int, message: String) {
                        iCommentRepliesFragmentModuleCallBack.onCommentUnlikeFailure(commentId,message)
                    }
                }))
    }
}
