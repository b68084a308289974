/*
 * Runs the profile episode screen's network calls and reports each result to the IModuleListener
 * given at construction. The calls are a user's paginated episodes, a search, a channel's episodes
 * by slug, and liking or unliking an episode. Each request runs on Schedulers.io(), is observed on
 * the Android main thread and is added to appDisposable. The three fetch calls decide between
 * success and failure with response.isSuccessful. The like and unlike calls decide by whether the
 * body is null, so the two groups treat an empty 2xx response differently.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.listeners.IBaseView
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.response.ChannelsEpisodeResponse
import com.melvelio.aravali.model.response.LikeEpisodeResponse
import com.melvelio.aravali.model.response.SearchResponse
import com.melvelio.aravali.model.response.UserEpisodeResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class ProfileEpisodeFragmentModule(val iModuleListener: IModuleListener) : BaseModule() {
    /**
     * Sends only page and lang, so the page size is whatever the endpoint applies by default. For
     * example, pageNo 2 gives page=2.
     */
    fun getEpisodes(userId: Int, pageNo: Int) {
        val map: HashMap<String, String> = HashMap()
        map["page"] = pageNo.toString()
        map["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        appDisposable.add(mKukuFMApplication.getAPIService().getUserEpisodes(userId, map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<UserEpisodeResponse>>() {
                override fun onSuccess(response: Response<UserEpisodeResponse>) {
                    // isSuccessful is true for 2xx codes. A non-2xx code goes to the failure
                    // callback with the response code and the fixed text "empty body". The 2xx
                    // branch asserts a body with !! to match the listener's non-null parameter.
                    if (response.isSuccessful) {
                        iModuleListener.onGetUserEpisodesApiSuccess(response.body()!!)
                    } else {
                        iModuleListener.onGetUserEpisodesApiFailure(response.code(), "empty body")
                    }
                }

                override fun onFailure(code: Int, message: String) {
                    iModuleListener.onGetUserEpisodesApiFailure(code, message)
                }
            })
        )
    }

    /**
     * Writes lang into the caller's own map before sending it, replacing any lang entry already
     * there. The caller supplies every other search parameter, and sees the added key afterwards
     * if it reuses the map.
     */
    fun getSearchResult(hashMap: HashMap<String, String>) {
        hashMap["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        appDisposable.add(mKukuFMApplication.getAPIService().search(hashMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<SearchResponse>>() {
                // As in getEpisodes, this branches on the HTTP status before forwarding the body.
                override fun onSuccess(response: Response<SearchResponse>) {
                    if (response.isSuccessful) {
                        // A 2xx response may still carry a null body, and it is forwarded as is;
                        // onSearchResultApiSuccess takes a nullable response for this reason.
                        iModuleListener.onSearchResultApiSuccess(response.body())
                    } else {
                        iModuleListener.onSearchResultApiFailure(response.code(), "empty body")
                    }
                }

                override fun onFailure(code: Int, message: String) {
                    iModuleListener.onSearchResultApiFailure(code, message)
                }
            })
        )
    }

    /**
     * Sends a single request with only lang; there is no page parameter, so the channel's episodes
     * come back in one response.
     */
    fun getChannelBySlug(slug: String) {
        val map: HashMap<String, String> = HashMap()
        map["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        appDisposable.add(mKukuFMApplication.getAPIService().getEpisodesByChannelSlug(slug, map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<ChannelsEpisodeResponse>>() {

                // As with search, the body is forwarded only after a status check.
                override fun onSuccess(response: Response<ChannelsEpisodeResponse>) {
                    if (response.isSuccessful) {
                        // As with search, a 2xx response with no body reaches the listener as null
                        // rather than as a failure.
                        iModuleListener.onChannelApiSuccess(response.body())
                    } else {
                        iModuleListener.onChannelApiFailure(response.code(), "empty body")
                    }
                }

                override fun onFailure(code: Int, message: String) {
                    iModuleListener.onChannelApiFailure(code, message)
                }
            })
        )
    }

    /**
     * Same like flow as the playlist module: a non-null body gives a success callback with isLiked
     * = true.
     */
    fun likeEpisode(episodeId: Int) {
        appDisposable.add(apiService.likeEpisode(episodeId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<LikeEpisodeResponse>>() {
                override fun onSuccess(response: Response<LikeEpisodeResponse>) {
                    if (response.body() != null) {
                        // The body is passed with !!, which the null check just above makes hold.
                        iModuleListener.onEpisodeLikeUnlikeSuccess(
                            episodeId,
                            true,
                            response.body()!!
                        )
                    } else {
                        // Failure reports isLiked = false, the opposite of the attempted like. It
                        // uses the same fixed message as the onFailure path, so the listener
                        // cannot tell an empty body from a network or HTTP error.
                        iModuleListener.onEpisodeLikeUnlikeFailure(
                            episodeId,
                            false,
                            "Error while posting comment."
                        )
                    }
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
     * Inverse of likeEpisode: success reports isLiked = false, and both failure paths report
     * isLiked = true.
     */
    fun unLikeEpisode(episodeId: Int) {
        appDisposable.add(apiService.unlikeEpisode(episodeId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<LikeEpisodeResponse>>() {
                override fun onSuccess(response: Response<LikeEpisodeResponse>) {
                    if (response.body() != null) {
                        iModuleListener.onEpisodeLikeUnlikeSuccess(
                            episodeId,
                            false,
                            response.body()!!
                        )
                    } else {
                        iModuleListener.onEpisodeLikeUnlikeFailure(
                            episodeId,
                            true,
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

    /**
     * The screen implements these callbacks; all of them are invoked on the main thread. Only the
     * user-episodes success receives a guaranteed non-null type, while the search and channel
     * successes may receive null.
     */
    interface IModuleListener : IBaseView {
        fun onGetUserEpisodesApiSuccess(response: UserEpisodeResponse)
        fun onGetUserEpisodesApiFailure(statusCode: Int, message: String)
        fun onSearchResultApiSuccess(response: SearchResponse?)
        fun onSearchResultApiFailure(statusCode: Int, message: String)
        fun onChannelApiSuccess(response: ChannelsEpisodeResponse?)
        fun onChannelApiFailure(statusCode: Int, message: String)
        fun onEpisodeLikeUnlikeSuccess(
            episodeId: Int,
            isLiked: Boolean,
            episodeLikeEpisodeResponse: LikeEpisodeResponse
        )

        fun onEpisodeLikeUnlikeFailure(episodeId: Int, isLiked: Boolean, msg: String)
    }
}
