/*
 * Runs the playlist screen's network calls and reports each outcome to the IModuleListener passed
 * to the constructor. The calls are a paginated episode fetch for a playlist slug, saving or
 * removing that playlist, and liking or unliking an episode. Each request subscribes on
 * Schedulers.io(), is observed on the Android main thread and is added to appDisposable, so
 * listener callbacks arrive on the main thread. In every handler, a null body or a CallbackWrapper
 * onFailure is turned into the matching failure callback.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.listeners.IBaseView
import com.melvelio.aravali.managers.FirebaseRemoteConfigManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.response.EmptyResponse
import com.melvelio.aravali.model.response.LikeEpisodeResponse
import com.melvelio.aravali.model.response.PlaylistResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 * Results go only to iModuleListener, which is held as a public val for the module's whole
 * lifetime.
 */
class PlaylistFragmentModule(val iModuleListener: IModuleListener) : BaseModule() {
    /**
     * Builds the query from three values read at call time. For example, with the remote config
     * value 20 and pageNo 3, the query is lang=<current app language slug>, page_size=20, page=3.
     */
    fun getEpisodesBySlug(slug: String, pageNo: Int) {
        val map: HashMap<String, String> = HashMap()
        map["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        // Because the page size is read from remote config on every call, a changed config value
        // takes effect on the next page request.
        map["page_size"] = FirebaseRemoteConfigManager.getLong("episodes_pagination_size").toString()
        map["page"] = pageNo.toString()
        appDisposable.add(mKukuFMApplication.getAPIService().getPlaylistPaginatedBySlug(slug, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<PlaylistResponse>>() {
                    override fun onSuccess(t: Response<PlaylistResponse>) {
                        // Retrofit leaves body() null for non-2xx responses, so this check sends
                        // both error statuses and empty bodies to the failure callback with the
                        // real HTTP code.
                        if (t.body() != null) {
                            iModuleListener.onPlaylistEpisodeApiSuccess(t.body()!!)
                        } else {
                            iModuleListener.onPlaylistEpisodeApiFailure(t.code(), "empty body")
                        }
                    }

                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onPlaylistEpisodeApiFailure(code, message)
                    }
                }))
    }

    /**
     * Success here carries no payload; a non-null EmptyResponse body is the only signal the
     * listener gets that the save was accepted.
     */
    fun savePlaylist(slug: String) {
        appDisposable.add(mKukuFMApplication.getAPIService().savePlaylist(slug)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<EmptyResponse>>() {
                    override fun onSuccess(t: Response<EmptyResponse>) {
                        if (t.body() != null) {
                            iModuleListener.onPlaylistSaveApiSuccess()
                        } else {
                            iModuleListener.onPlaylistSaveApiFailure(t.code(), "empty body")
                        }
                    }

                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onPlaylistSaveApiFailure(code, message)
                    }
                }))
    }

    /**
     * Mirrors savePlaylist against the remove endpoint, with the same null-body rule deciding
     * success or failure.
     */
    fun removePlaylist(slug: String) {
        appDisposable.add(mKukuFMApplication.getAPIService().removePlaylist(slug)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<EmptyResponse>>() {
                    override fun onSuccess(t: Response<EmptyResponse>) {
                        if (t.body() != null) {
                            iModuleListener.onPlaylistRemoveApiSuccess()
                        } else {
                            iModuleListener.onPlaylistRemoveApiFailure(t.code(), "empty body")
                        }
                    }

                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onPlaylistRemoveApiFailure(code, message)
                    }
                }))
    }

    /**
     * Calls apiService directly rather than mKukuFMApplication.getAPIService(), which the playlist
     * calls use. On success it passes isLiked = true together with the returned body.
     */
    fun likeEpisode(episodeId: Int) {
        appDisposable.add(apiService.likeEpisode(episodeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<LikeEpisodeResponse>>() {
                    override fun onSuccess(response: Response<LikeEpisodeResponse>) {
                        if (response.body() != null) {
                            iModuleListener.onEpisodeLikeUnlikeSuccess(episodeId, true, response.body()!!)
                        } else {
                            // A failure reports isLiked = false, the opposite of the attempted
                            // like, with the same fixed message for every cause; the HTTP status
                            // code is not passed on.
                            iModuleListener.onEpisodeLikeUnlikeFailure(episodeId, false, "Error while posting comment.")
                        }
                    }

                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onEpisodeLikeUnlikeFailure(episodeId, false, "Error while posting comment.")
                    }
                }))
    }

    /**
     * Inverse of likeEpisode: success passes isLiked = false, and both failure paths pass isLiked
     * = true.
     */
    fun unLikeEpisode(episodeId: Int) {
        appDisposable.add(apiService.unlikeEpisode(episodeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<LikeEpisodeResponse>>() {
                    override fun onSuccess(response: Response<LikeEpisodeResponse>) {
                        if (response.body() != null) {
                            iModuleListener.onEpisodeLikeUnlikeSuccess(episodeId, false, response.body()!!)
                        } else {
                            iModuleListener.onEpisodeLikeUnlikeFailure(episodeId, true, "Error while posting comment.")
                        }
                    }

                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onEpisodeLikeUnlikeFailure(episodeId, true, "Error while posting comment.")
                    }
                }))
    }

    /**
     * Implemented by the screen that owns this module; every method is invoked on the main thread.
     * onPlaylistEpisodeApiSuccess accepts a nullable response, but this module only ever passes a
     * non-null body.
     */
    interface IModuleListener : IBaseView {
        fun onPlaylistEpisodeApiSuccess(response: PlaylistResponse?)
        fun onPlaylistEpisodeApiFailure(statusCode: Int, message: String)
        fun onPlaylistSaveApiSuccess()
        fun onPlaylistSaveApiFailure(statusCode: Int, message: String)
        fun onPlaylistRemoveApiSuccess()
        fun onPlaylistRemoveApiFailure(statusCode: Int, message: String)
        fun onEpisodeLikeUnlikeSuccess(episodeId: Int, isLiked: Boolean, episodeLikeEpisodeResponse: LikeEpisodeResponse)
        fun onEpisodeLikeUnlikeFailure(episodeId: Int, isLiked: Boolean, msg: String)
    }
}
