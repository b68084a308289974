/*
 * Fetches a channel's episodes, stats and recommended channels, and likes or unlikes episodes.
 * Each request is an RxJava chain that does its network work on the IO scheduler and delivers
 * results on the Android main thread. Every callback hands its outcome to a method of the
 * IModuleListener given in the constructor: success carries the parsed body, and failure carries a
 * status code and a message. Subscriptions go into disposable containers inherited from
 * BaseModule. The class holds no state of its own between calls, so the methods can be called in
 * any order.
 */
package com.melvelio.aravali.views.module

import android.annotation.SuppressLint
import com.melvelio.aravali.listeners.IBaseView
import com.melvelio.aravali.managers.FirebaseRemoteConfigManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.ChannelStats
import com.melvelio.aravali.model.response.ChannelsEpisodeResponse
import com.melvelio.aravali.model.response.LikeEpisodeResponse
import com.melvelio.aravali.model.response.RecommendedChannelsResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class ChannelFragmentModule(val iModuleListener: IModuleListener) : BaseModule() {
    /**
     * Each request has its own success and failure pair, and the response callbacks run on the
     * main thread because every chain observes on AndroidSchedulers.mainThread().
     */
    interface IModuleListener : IBaseView {
        fun onChannelsEpisodeApiSuccess(channelsEpisodeResponse: ChannelsEpisodeResponse)
        fun onChannelsEpisodeApiFailure(statusCode: Int, message: String)
        fun onChannelStatsApiSuccess(channelsEpisodeResponse: ChannelStats)
        fun onChannelStatsApiFailure(statusCode: Int, message: String)
        /**
         * isLiked is the state the request set: true after likeEpisode, false after unLikeEpisode.
         */
        fun onEpisodeLikeUnlikeSuccess(
            episodeId: Int,
            isLiked: Boolean,
            episodeLikeEpisodeResponse: LikeEpisodeResponse
        )

        /**
         * Here isLiked is the opposite of the attempted action (false for a failed like, true for
         * a failed unlike), so it matches the state before the request.
         */
        fun onEpisodeLikeUnlikeFailure(episodeId: Int, isLiked: Boolean, msg: String)
        fun onRecommendedChannelsApiSuccess(response: RecommendedChannelsResponse?)
        fun onRecommendedChannelsApiFailure(statusCode: Int, message: String)
    }

    /**
     * Builds the query for one page of a channel's episodes. For example, pageNo 3 on a channel
     * whose sort preference is true, with a remote config value of 20, sends page=3, reverse=true
     * and page_size=20.
     */
    @SuppressLint(value = ["CheckResult"])
    fun getEpisodesByChannelSlug(slug: String, pageNo: Int) {
        val requestMap: MutableMap<String, String> = HashMap()
        requestMap["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        requestMap["reverse"] = SharedPreferenceManager.isChannelsSlugInChannelsSorted(slug).toString()
        requestMap["page_size"] = FirebaseRemoteConfigManager.getLong("episodes_pagination_size").toString()
        requestMap["page"] = pageNo.toString()

        // Without network the request is skipped and the failure is reported with code 0
        disposableWithNetworkCheck({
            // Because add is reached through a safe call, the request is only subscribed when
            // disposableWithNetworkCheck returns a container.
            iModuleListener.onChannelsEpisodeApiFailure(
                0,
                it
            )
        }
        )?.add(
            mKukuFMApplication.apiService.getEpisodesByChannelSlugPagination(slug, requestMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<ChannelsEpisodeResponse?>?>() {
                    // Retrofit's body() is null when no body was parsed, as for a 204. That case
                    // is reported as a failure with the HTTP code and "empty body" rather than as
                    // a success with nothing in it.
                    override fun onSuccess(channelsEpisodeResponseResponse: Response<ChannelsEpisodeResponse?>) {
                        if (channelsEpisodeResponseResponse.body() != null) {
                            iModuleListener.onChannelsEpisodeApiSuccess(channelsEpisodeResponseResponse.body()!!)
                        } else {
                            iModuleListener.onChannelsEpisodeApiFailure(
                                channelsEpisodeResponseResponse.code(),
                                "empty body"
                            )
                        }
                    }

                    // Errors from the wrapper reach the same failure callback as an empty body, so
                    // the listener handles both alike.
                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onChannelsEpisodeApiFailure(code, message)
                    }
                })
        )
    }

    /**
     * This request goes through apiCacheService instead of apiService and skips the network check,
     * so it is subscribed even when offline.
     */
    fun getChannelStats(slug: String) {
        appDisposable.add(
            apiCacheService.getChannelStats(slug)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<ChannelStats?>?>() {
                    override fun onSuccess(channelsEpisodeResponseResponse: Response<ChannelStats?>) {
                        if (channelsEpisodeResponseResponse.body() != null) {
                            iModuleListener.onChannelStatsApiSuccess(channelsEpisodeResponseResponse.body()!!)
                        } else {
                            iModuleListener.onChannelStatsApiFailure(
                                channelsEpisodeResponseResponse.code(),
                                "empty body"
                            )
                        }
                    }

                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onChannelStatsApiFailure(code, message)
                    }
                })
        )
    }

    /**
     * The callbacks capture episodeId, so the listener learns which episode an answer belongs to
     * even when several requests are in flight.
     */
    fun likeEpisode(episodeId: Int) {
        appDisposable.add(
            apiService.likeEpisode(episodeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<LikeEpisodeResponse?>?>() {
                    override fun onSuccess(LikeEpisodeResponse: Response<LikeEpisodeResponse?>) {
                        if (LikeEpisodeResponse.body() != null) {
                            iModuleListener.onEpisodeLikeUnlikeSuccess(
                                episodeId, true,
                                LikeEpisodeResponse.body()!!
                            )
                        } else {
                            iModuleListener.onEpisodeLikeUnlikeFailure(
                                episodeId, false,
                                "Error while posting comment."
                            )
                        }
                    }

                    // The server's code and message are dropped here, and the listener gets the
                    // fixed text with isLiked false.
                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onEpisodeLikeUnlikeFailure(
                            episodeId,
                            false,
                            "Error while posting comment."
                        )
                    }
                })
        )
    }

    /**
     * Mirrors likeEpisode with the flags swapped: success reports isLiked false, and every failure
     * reports true.
     */
    fun unLikeEpisode(episodeId: Int) {
        appDisposable.add(
            apiService.unlikeEpisode(episodeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<LikeEpisodeResponse?>?>() {
                    override fun onSuccess(LikeEpisodeResponse: Response<LikeEpisodeResponse?>) {
                        if (LikeEpisodeResponse.body() != null) {
                            iModuleListener.onEpisodeLikeUnlikeSuccess(
                                episodeId, false,
                                LikeEpisodeResponse.body()!!
                            )
                        } else {
                            iModuleListener.onEpisodeLikeUnlikeFailure(
                                episodeId, true,
                                "Error while posting comment."
                            )
                        }
                    }

                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onEpisodeLikeUnlikeFailure(
                            episodeId,
                            true,
                            "Error while posting comment."
                        )
                    }
                })
        )
    }

    fun getRecommendedChannels(channelId: Int) {
        val requestMap: MutableMap<String, String> = HashMap()
        requestMap["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug

        appDisposable.add(
            mKukuFMApplication.apiService.getRecommendedChannels(channelId, requestMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    CallbackWrapper<Response<RecommendedChannelsResponse?>?>() {
                    override fun onSuccess(recommendedChannelsResponse: Response<RecommendedChannelsResponse?>) {
                        if (recommendedChannelsResponse.body() != null) {
                            // The body is passed on with a nullable type to match the listener
                            // signature, though it is non-null in this branch.
                            iModuleListener.onRecommendedChannelsApiSuccess(recommendedChannelsResponse.body())
                        } else {
                            iModuleListener.onRecommendedChannelsApiFailure(
                                recommendedChannelsResponse.code(),
                                "empty body"
                            )
                        }
                    }

                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onRecommendedChannelsApiFailure(code, message)
                    }
                })
        )
    }
}
