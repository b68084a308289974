/*
 * Sends episode like and unlike requests, and the request that loads all episodes of a channel,
 * then reports results to the IModuleListener given at construction. Each method runs its call on
 * the io scheduler, delivers the result on the Android main thread, and keeps the subscription in
 * appDisposable from BaseModule. The like and unlike paths share one pair of listener methods and
 * tell their outcomes apart with the isLiked flag. The episode loader sends the app language as a
 * header. It hands the caller's resume values back to the listener untouched, so the view gets
 * them together with the response.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.listeners.IBaseView
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.response.ChannelsEpisodeResponse
import com.melvelio.aravali.model.response.LikeEpisodeResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import java.util.HashMap

class ChannelEpisodeFragmentModule(val iModuleListener: IModuleListener) : BaseModule() {

    /**
     * Success reports isLiked true along with the parsed body. A null body or an error reports
     * isLiked false with a fixed message, and the server's code and message are not passed on.
     */
    fun likeEpisode(episodeId: Int) {
        appDisposable.add(
            apiService.likeEpisode(episodeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<LikeEpisodeResponse>>() {
                    override fun onSuccess(t: Response<LikeEpisodeResponse>) {
                        // A response that reaches onSuccess with an empty body is still treated as
                        // a failure, because onEpisodeLikeUnlikeSuccess needs a non-null
                        // LikeEpisodeResponse.
                        if (t.body() != null)
                            iModuleListener.onEpisodeLikeUnlikeSuccess(
                                episodeId,
                                true,
                                t.body()!!
                            )
                        else
                            iModuleListener.onEpisodeLikeUnlikeFailure(
                                episodeId,
                                false,
                                "Error while posting comment."
                            )
                    }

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
     * This mirrors likeEpisode with the flags swapped: success reports isLiked false, while a null
     * body or an error reports isLiked true.
     */
    fun unLikeEpisode(episodeId: Int) {
        appDisposable.add(
            apiService.unlikeEpisode(episodeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<LikeEpisodeResponse>>() {
                    override fun onSuccess(t: Response<LikeEpisodeResponse>) {
                        if (t.body() != null)
                            iModuleListener.onEpisodeLikeUnlikeSuccess(
                                episodeId,
                                false,
                                t.body()!!
                            )
                        else
                            iModuleListener.onEpisodeLikeUnlikeFailure(
                                episodeId,
                                true,
                                "Error while posting comment."
                            )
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


    /**
     * isResume, resumeEpisodeId and type are not sent to the server. They are only carried through
     * the callback to onChannelsEpisodeApiSuccess.
     */
    fun getAllEpisodesByChannelSlug(
        slug: String,
        isResume: Boolean,
        resumeEpisodeId: Int,
        type: String?
    ) {
        // These are sent as request headers; the single "lang" entry holds the slug of the app
        // language stored in SharedPreferenceManager.
        val headerMap = HashMap<String, String>()
        headerMap["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        // Unlike the like methods, this uses the API service from mKukuFMApplication instead of
        // apiService.
        appDisposable.add(
            mKukuFMApplication.getAPIService().getEpisodesByChannelSlug(slug, headerMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<ChannelsEpisodeResponse>>() {
                    override fun onSuccess(t: Response<ChannelsEpisodeResponse>) {
                        // A null body fails with the real HTTP status. For example, a 200 with no
                        // body is reported as code 200 with "empty body".
                        if (t.body() != null)
                            iModuleListener.onChannelsEpisodeApiSuccess(
                                t.body()!!, isResume,
                                resumeEpisodeId, type
                            )
                        else iModuleListener.onChannelsEpisodeApiFailure(t.code(), "empty body")
                    }

                    // The code and message from CallbackWrapper are forwarded unchanged.
                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onChannelsEpisodeApiFailure(code, message)
                    }
                })
        )
    }

    /**
     * The view implements these callbacks, and the chains above call each of them on the main
     * thread.
     */
    interface IModuleListener : IBaseView {
        fun onChannelsEpisodeApiSuccess(
            channelsEpisodeResponse: ChannelsEpisodeResponse, isResume: Boolean,
            resumeEpisodeId: Int,
            type: String?
        )

        fun onChannelsEpisodeApiFailure(statusCode: Int, message: String)
        fun onEpisodeLikeUnlikeSuccess(
            episodeId: Int,
            isLiked: Boolean,
            episodeLikeEpisodeResponse: LikeEpisodeResponse
        )

        /**
         * isLiked is fixed by the calling path: false after a failed like and true after a failed
         * unlike.
         */
        fun onEpisodeLikeUnlikeFailure(episodeId: Int, isLiked: Boolean, msg: String)

    }
}
