/*
 * Runs the player screen's network requests (recommended episodes, episode and comment likes,
 * comments, channel episode pages, feedback and promotion events) and turns each result into a
 * call on the callback interface given to the constructor. Every public method builds one RxJava
 * request, runs it on the IO scheduler, observes it on the Android main thread and adds the
 * subscription to appDisposable. Each CallbackWrapper forwards its onSuccess and onFailure to the
 * matching pair of callback methods, and where a body is expected a null body is reported as a
 * failure. The methods keep no state of their own beyond the callback, so they can be called in
 * any order.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.listeners.IBaseView
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.response.ChannelsEpisodeResponse
import com.melvelio.aravali.model.response.CommentDataResponse
import com.melvelio.aravali.model.response.EpisodeCommentsResponse
import com.melvelio.aravali.model.response.FeedbackResponse
import com.melvelio.aravali.model.response.LikeEpisodeResponse
import com.melvelio.aravali.model.response.RecommendedEpisodesResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 * The callback is fixed for the module's whole life, and every outcome reaches it on the main
 * thread because of observeOn.
 */
class PlayerFragmentModule(private val iPlayerFragmentModuleCallBack: IPlayerFragmentModuleCallBack) : BaseModule() {

    /**
     * The methods come in success and failure pairs, one pair for each request method below except
     * sendPromotionEvent, which reports nothing.
     */
    interface IPlayerFragmentModuleCallBack : IBaseView {
        fun onEpisodeCommentsResponse(episodeComments: EpisodeCommentsResponse)
        fun onEpisodeCommentsFailure(msg: String)
        fun onCommentLikeSuccess(commentId: Int)
        fun onCommentLikeFailure(commentId: Int)
        fun onCommentUnlikeSuccess(commentId: Int)
        fun onCommentUnlikeFailure(commentId: Int)
        fun onCommentPostSuccess(episodeId: Int, commentDataResponse: CommentDataResponse)
        fun onCommentPostFailure(msg: String)
        fun onEpisodeLikeSuccess(episodeId: Int, episodeLikeEpisodeResponse: LikeEpisodeResponse)
        fun onEpisodeLikeFailure(episodeId: Int, msg: String)
        fun onEpisodeUnlikeSuccess(episodeId: Int, episodeLikeEpisodeResponse: LikeEpisodeResponse)
        fun onEpisodeUnlikeFailure(episodeId: Int, msg: String)
        fun onRecommendedResponse(recommendedEpisodesResponse: RecommendedEpisodesResponse)
        fun onRecommendedFailure(msg: String)
        /**
         * isPlayer is the flag passed into getEpisodesByChannelSlug, echoed back unchanged so the
         * receiver can tell which request it answers.
         */
        fun onChannelsEpisodeApiSuccess(channelsEpisodeResponse: ChannelsEpisodeResponse, isPlayer: Boolean)
        /**
         * statusCode is either the code handed to the wrapper's onFailure or the HTTP code of a
         * response whose body was null.
         */
        fun onChannelsEpisodeApiFailure(statusCode: Int, message: String)
        fun onFeedbackSendSuccess(t: FeedbackResponse)
        fun onFeedbackSendFailure(msg: String)
    }

    /**
     * A present body goes to onRecommendedResponse; a null body reports "empty body", and a
     * wrapper failure passes on its message while dropping the code.
     */
    fun getRecommendedEpisode(episodeId: Int) {
        with(appDisposable) {
            // subscribeOn moves the network call off the main thread, and observeOn brings the
            // result back to it so the callback can touch views.
            add(apiService.getRecommendedEpisodes(episodeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<RecommendedEpisodesResponse>>() {
                    override fun onSuccess(t: Response<RecommendedEpisodesResponse>) {
                        // Retrofit's Response.body() returns the same stored value each time, so
                        // the !! read gets exactly the value that was just checked.
                        if (t.body() != null)
                            iPlayerFragmentModuleCallBack.onRecommendedResponse(t.body()!!)
                        else
                            iPlayerFragmentModuleCallBack.onRecommendedFailure("empty body")
                    }

                    override fun onFailure(code: Int, message: String) {
                        iPlayerFragmentModuleCallBack.onRecommendedFailure(message)
                    }
                })
            )
        }
    }

    /**
     * episodeId is captured by the closure, so both outcomes report which episode the request was
     * for.
     */
    fun likeEpisode(episodeId: Int) {
        with(appDisposable) {
            add(apiService.likeEpisode(episodeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<LikeEpisodeResponse>>() {
                    override fun onSuccess(t: Response<LikeEpisodeResponse>) {
                        if (t.body() != null)
                            iPlayerFragmentModuleCallBack.onEpisodeLikeSuccess(episodeId, t.body()!!)
                        else
                            iPlayerFragmentModuleCallBack.onEpisodeLikeFailure(episodeId, "Error while posting comment.")
                    }

                    // The wrapper's code and message are discarded, and the callback always
                    // receives the same fixed text.
                    override fun onFailure(code: Int, message: String) {
                        iPlayerFragmentModuleCallBack.onEpisodeLikeFailure(episodeId, "Error while posting comment.")
                    }

                })
            )
        }
    }

    /**
     * Follows likeEpisode step for step against the unlikeEpisode endpoint, reporting through the
     * unlike pair of callbacks.
     */
    fun unlikeEpiosde(episodeId: Int) {
        with(appDisposable) {
            add(apiService.unlikeEpisode(episodeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<LikeEpisodeResponse>>() {
                    override fun onSuccess(t: Response<LikeEpisodeResponse>) {
                        if (t.body() != null)
                            iPlayerFragmentModuleCallBack.onEpisodeUnlikeSuccess(episodeId, t.body()!!)
                        else
                            iPlayerFragmentModuleCallBack.onEpisodeUnlikeFailure(episodeId, "Error while posting comment.")
                    }

                    override fun onFailure(code: Int, message: String) {
                        iPlayerFragmentModuleCallBack.onEpisodeUnlikeFailure(episodeId, "Error while posting comment.")
                    }

                })
            )
        }
    }

    fun postComment(episodeId: Int, commentText: String) {
        with(appDisposable) {
            // The literal "text" is always sent as the second argument, so this method can only
            // post text comments.
            add(apiService.postComment(episodeId, "text", commentText)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<CommentDataResponse>>() {
                    override fun onSuccess(t: Response<CommentDataResponse>) {
                        if (t.body() != null)
                            // The new comment is returned together with its episodeId so the
                            // receiver can attach it to the right episode.
                            iPlayerFragmentModuleCallBack.onCommentPostSuccess(episodeId, t.body()!!)
                        else
                            iPlayerFragmentModuleCallBack.onCommentPostFailure("Error while posting comment.")
                    }

                    override fun onFailure(code: Int, message: String) {
                        iPlayerFragmentModuleCallBack.onCommentPostFailure(message)
                    }

                })
            )
        }
    }

    /**
     * The module stores no paging position; whatever lastCommentId the caller supplies is
     * forwarded unchanged.
     */
    fun getEpisodeComments(episodeId: Int, lastCommentId: String) {
        with(appDisposable) {
            add(apiService.getEpisodeComments(episodeId, lastCommentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<EpisodeCommentsResponse>>() {
                    override fun onSuccess(response: Response<EpisodeCommentsResponse>) {
                        if (response.body() != null)
                            iPlayerFragmentModuleCallBack.onEpisodeCommentsResponse(response.body()!!)
                        else
                            iPlayerFragmentModuleCallBack.onEpisodeCommentsFailure("Error in response body")
                    }

                    override fun onFailure(code: Int, message: String) {
                        iPlayerFragmentModuleCallBack.onEpisodeCommentsFailure(message)
                    }

                })
            )
        }
    }

    /**
     * The body type is Any and is never read, so success depends only on the wrapper calling
     * onSuccess; both outcomes report just commentId.
     */
    fun likeEpisodeComment(commentId: Int) {
        with(appDisposable) {
            add(apiService.likeEpisodeComment(commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<Any>>() {
                    override fun onSuccess(t: Response<Any>) {
                        iPlayerFragmentModuleCallBack.onCommentLikeSuccess(commentId)
                    }

                    override fun onFailure(code: Int, message: String) {
                        iPlayerFragmentModuleCallBack.onCommentLikeFailure(commentId)
                    }

                })
            )
        }
    }

    fun unlikeEpisodeComment(commentId: Int) {
        with(appDisposable) {
            // Unlike the like call, this one sends the fixed extra argument "remove" with the
            // comment id.
            add(apiService.unlikeEpisodeComment(commentId, "remove")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<Any>>() {
                    override fun onSuccess(t: Response<Any>) {
                        iPlayerFragmentModuleCallBack.onCommentUnlikeSuccess(commentId)
                    }

                    override fun onFailure(code: Int, message: String) {
                        iPlayerFragmentModuleCallBack.onCommentUnlikeFailure(commentId)
                    }

                })
            )
        }
    }

    /**
     * The channel's episode page is requested with pageNo and the app language as query
     * parameters.
     */
    fun getEpisodesByChannelSlug(slug: String, pageNo: Int, isPlayer: Boolean) {
        // A new map is built on every call, so the parameters of one request never carry over into
        // another.
        val queryMap: MutableMap<String, String> = HashMap()
        // The language slug is read from preferences on every call, so a language change takes
        // effect on the next request.
        queryMap["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        // pageNo is sent as its decimal text, so page 3 becomes "3".
        queryMap["page"] = pageNo.toString()
        with(appDisposable) {
            // This request takes its service from the application object instead of the apiService
            // field that the other methods use.
            add(mKukuFMApplication.getAPIService().getEpisodesByChannelSlug(slug, queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<ChannelsEpisodeResponse>>() {
                    override fun onSuccess(t: Response<ChannelsEpisodeResponse>) {
                        // A null body is reported with the response's own HTTP code; for example,
                        // a 204 reply with no content gives statusCode 204 and "empty body".
                        if (t.body() != null)
                            iPlayerFragmentModuleCallBack.onChannelsEpisodeApiSuccess(t.body()!!, isPlayer)
                        else
                            iPlayerFragmentModuleCallBack.onChannelsEpisodeApiFailure(t.code(), "empty body")

                    }

                    // This is the only failure path in the module that forwards the wrapper's
                    // status code to the callback.
                    override fun onFailure(code: Int, message: String) {
                        iPlayerFragmentModuleCallBack.onChannelsEpisodeApiFailure(code, message)
                    }

                }))
        }
    }

    /**
     * The selected ids are sent together with the episodeId in one request, and the reply is
     * reported through the feedback pair of callbacks.
     */
    fun sendFeedBack(ids: ArrayList<Int>, episodeId: Int) {
        with(appDisposable) {
            // The ids list is passed to the API call as given, without being checked here; an
            // empty list is sent as it is.
            add(apiService.sendFeedBack(ids, episodeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<FeedbackResponse>>() {
                    // body is read once into a local val, so the null check smart-casts it and no
                    // !! is needed.
                    override fun onSuccess(t: Response<FeedbackResponse>) {
                        // As with the other calls, a null body counts as a failure.
                        val body = t.body()
                        if (body != null)
                            iPlayerFragmentModuleCallBack.onFeedbackSendSuccess(body)
                        else
                            iPlayerFragmentModuleCallBack.onFeedbackSendFailure("empty body")
                    }

                    // Only the message reaches the callback; the code from the wrapper is dropped.
                    override fun onFailure(code: Int, message: String) {
                        iPlayerFragmentModuleCallBack.onFeedbackSendFailure(message)
                    }
                })
            )
        }
    }

    /**
     * The request is sent without reporting back: no callback method exists for it, and both
     * handlers are empty.
     */
    fun sendPromotionEvent(promotionId: Int, event: String) {
        with(appDisposable) {
            add(apiService.sendPromotionEvent(promotionId, event)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<Any>>() {
                    // The result of the promotion event is ignored.
                    override fun onSuccess(t: Response<Any>) {

                    }

                    // An empty failure handler leaves no trace of a failed event, and nothing is
                    // retried.
                    override fun onFailure(code: Int, message: String) {

                    }

                })
            )
        }
    }
}
