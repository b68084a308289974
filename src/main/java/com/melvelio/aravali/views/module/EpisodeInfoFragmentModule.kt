/*
 * Wraps the episode screen's network calls: loading episode details, liking and unliking an
 * episode, posting and paging comments, liking and unliking a comment, and loading the episode
 * list of a channel or playlist. Each method builds an RxJava request from the API service, runs
 * it on the IO scheduler, delivers the result on the Android main thread, and adds the
 * subscription to appDisposable from BaseModule. Results go only to the IModuleListener given to
 * the constructor, through one success and failure pair per operation. A response that reaches
 * onSuccess with a null body is turned into a failure for every call except the two comment-like
 * calls.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.response.ChannelsEpisodeResponse
import com.melvelio.aravali.model.response.CommentDataResponse
import com.melvelio.aravali.model.response.EpisodeCommentsResponse
import com.melvelio.aravali.model.response.EpisodeInfoResponse
import com.melvelio.aravali.model.response.LikeEpisodeResponse
import com.melvelio.aravali.model.response.PlaylistResponse
import com.melvelio.aravali.services.network.CallbackWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import retrofit2.Response

/**
 * Holds no state besides the listener, so the methods need no call order and may overlap; their
 * callbacks arrive in whatever order the responses complete.
 */
class EpisodeInfoFragmentModule(val iModuleListener: IModuleListener) : BaseModule() {

    /**
     * This method call FETCH APi and Provides the information related to a Particular Episode
     */
    fun getEpisodeInfo(channelSlug: String, episodeSlug: String) {

        // subscribeOn moves the request off the caller's thread to the IO scheduler, and observeOn
        // delivers onSuccess and onFailure on the main thread, so listener code may touch views
        // directly.
        appDisposable.add(mKukuFMApplication.apiService.getEpisodeInfo(channelSlug, episodeSlug)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<EpisodeInfoResponse?>>() {
                override fun onSuccess(episodeInfoResponse: Response<EpisodeInfoResponse?>) {
                    // A null body can still reach onSuccess, so it is reported as a failure with
                    // the HTTP status code and the fixed text "empty body"; the listener's success
                    // method takes a non-null EpisodeInfoResponse.
                    if (episodeInfoResponse.body() != null) {
                        iModuleListener.onEpisodeInfoApiSuccess(episodeInfoResponse.body()!!)
                    } else {
                        iModuleListener.onEpisodeInfoApiFailure(
                            episodeInfoResponse.code(),
                            "empty body"
                        )
                    }
                }

                // Code and message from CallbackWrapper are forwarded unchanged.
                override fun onFailure(code: Int, msg: String) {
                    iModuleListener.onEpisodeInfoApiFailure(code, msg)
                }
            })
        )
    }

    /**
     * The Boolean sent to the listener is the liked state the episode should show after the call.
     * Success reports true, and any failure reports false, which is the state before liking.
     */
    fun likeEpisode(episodeId: Int) {
        appDisposable.add(apiService.likeEpisode(episodeId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<LikeEpisodeResponse>>() {
                override fun onSuccess(t: Response<LikeEpisodeResponse>) {
                    if (t.body() != null) {
                        iModuleListener.onEpisodeLikeUnlikeSuccess(episodeId, true, t.body()!!)
                    } else {
                        // A null body counts as a failure and reports false; the HTTP code is not
                        // passed on.
                        iModuleListener.onEpisodeLikeUnlikeFailure(
                            episodeId,
                            false,
                            "Error while posting comment."
                        )
                    }
                }

                // Code and msg are dropped, and the listener gets the same fixed text as in the
                // null-body case.
                override fun onFailure(code: Int, msg: String) {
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
     * Mirrors likeEpisode with the flags inverted. Success reports false (no longer liked), and
     * any failure reports true, the liked state that remains.
     */
    fun unLikeEpisode(episodeId: Int) {
        appDisposable.add(apiService.unlikeEpisode(episodeId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<LikeEpisodeResponse>>() {
                override fun onSuccess(t: Response<LikeEpisodeResponse>) {
                    if (t.body() != null) {
                        iModuleListener.onEpisodeLikeUnlikeSuccess(episodeId, false, t.body()!!)
                    } else {
                        iModuleListener.onEpisodeLikeUnlikeFailure(
                            episodeId,
                            true,
                            "Error while posting comment."
                        )
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    iModuleListener.onEpisodeLikeUnlikeFailure(
                        episodeId,
                        true,
                        "Error while posting comment."
                    )
                }
            })
        )
    }

    fun postComment(episodeId: Int, commentText: String) {
        // The literal "text" is sent along with the comment text to the post endpoint.
        appDisposable.add(apiService.postComment(episodeId, "text", commentText)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<CommentDataResponse>>() {
                override fun onSuccess(t: Response<CommentDataResponse>) {
                    if (t.body() != null) {
                        iModuleListener.onCommentPostSuccess(t.body()!!)
                    } else {
                        iModuleListener.onCommentPostFailure("Error while posting comment.")
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    iModuleListener.onCommentPostFailure(msg)
                }
            })
        )
    }

    /**
     * lastCommentId goes to the API unchanged, and this method keeps no paging state, so the
     * caller must track which id to send for the next page.
     */
    fun getEpisodeComments(episodeId: Int, lastCommentId: String) {
        appDisposable.add(apiService.getEpisodeComments(episodeId, lastCommentId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<EpisodeCommentsResponse>>() {
                override fun onSuccess(response: Response<EpisodeCommentsResponse>) {
                    if (response.body() != null) {
                        iModuleListener.onEpisodeCommentsResponse(response.body()!!)
                    } else {
                        iModuleListener.onEpisodeCommentsFailure("Error in response body")
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    iModuleListener.onEpisodeCommentsFailure(msg)
                }
            })
        )
    }

    /**
     * The body is neither checked nor typed (Response<Any>), so any response that reaches
     * onSuccess, even one with a null body, is reported as a successful like. Both callbacks carry
     * only commentId.
     */
    fun likeEpisodeComment(commentId: Int) {
        appDisposable.add(apiService.likeEpisodeComment(commentId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<Any>>() {
                override fun onSuccess(t: Response<Any>) {
                    iModuleListener.onCommentLikeSuccess(commentId)
                }

                override fun onFailure(code: Int, msg: String) {
                    iModuleListener.onCommentLikeFailure(commentId)
                }
            })
        )
    }

    /**
     * Same shape as likeEpisodeComment, but it calls unlikeEpisodeComment with the extra literal
     * "remove" and also ignores the body.
     */
    fun unlikeEpisodeComment(commentId: Int) {
        appDisposable.add(apiService.unlikeEpisodeComment(
            commentId,
            "remove"
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<Any>>() {
                override fun onSuccess(t: Response<Any>) {
                    iModuleListener.onCommentUnlikeSuccess(commentId)
                }

                override fun onFailure(code: Int, msg: String) {
                    iModuleListener.onCommentUnlikeFailure(commentId)
                }
            }))
    }

    /**
     * The flag picks the endpoint, and only one request starts per call. For example, ("abc",
     * false) sends "abc" to getEpisodesByChannelSlug and answers through onChannelsEpisodeApi*,
     * while ("abc", true) sends "abc" with the same map to getPlaylistBySlug and answers through
     * onPlaylistEpisodeApi*.
     */
    fun getEpisodesByChannelSlug(channelSlug: String, isPlaylist: Boolean) {
        val paramMap = HashMap<String, String>()
        // Both branches share this map, whose only entry is the app language slug read at call
        // time, so a language change takes effect on the next call.
        paramMap["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        if(!isPlaylist) {
            appDisposable.add(
                mKukuFMApplication.apiService.getEpisodesByChannelSlug(
                    channelSlug,
                    paramMap
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : CallbackWrapper<Response<ChannelsEpisodeResponse?>>() {
                        override fun onSuccess(t: Response<ChannelsEpisodeResponse?>) {
                            if (t.body() != null) {
                                iModuleListener.onChannelsEpisodeApiSuccess(t.body()!!)
                            } else {
                                iModuleListener.onChannelsEpisodeApiFailure(t.code(), "empty body")
                            }
                        }

                        override fun onFailure(code: Int, msg: String) {
                            iModuleListener.onChannelsEpisodeApiFailure(code, msg)
                        }
                    })
            )
        } else{
            appDisposable.add(
                mKukuFMApplication.apiService.getPlaylistBySlug(
                    channelSlug,
                    paramMap
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : CallbackWrapper<Response<PlaylistResponse?>>() {
                        override fun onSuccess(t: Response<PlaylistResponse?>) {
                            if (t.body() != null) {
                                iModuleListener.onPlaylistEpisodeApiSuccess(t.body()!!)
                            } else {
                                iModuleListener.onPlaylistEpisodeApiFailure(t.code(), "empty body")
                            }
                        }

                        override fun onFailure(code: Int, msg: String) {
                            iModuleListener.onPlaylistEpisodeApiFailure(code, msg)
                        }
                    })
            )
        }
    }

    /**
     * Callbacks run on the main thread because of observeOn in each request. Every method is
     * abstract except the two playlist callbacks, whose default bodies are empty, so an
     * implementer that never loads playlists can skip them, and playlist results are then silently
     * dropped.
     */
    interface IModuleListener {

        fun onEpisodeInfoApiSuccess(episodeInfoResponse: EpisodeInfoResponse)

        fun onEpisodeInfoApiFailure(code: Int, msg: String)

        fun onEpisodeLikeUnlikeSuccess(
            episodeId: Int,
            isLiked: Boolean,
            episodeLikeEpisodeResponse: LikeEpisodeResponse
        )

        /**
         * isLiked is the state to fall back to: false after a failed like and true after a failed
         * unlike.
         */
        fun onEpisodeLikeUnlikeFailure(episodeId: Int, isLiked: Boolean, msg: String)

        fun onCommentPostSuccess(commentDataResponse: CommentDataResponse)

        fun onCommentPostFailure(msg: String)

        fun onEpisodeCommentsResponse(episodeComments: EpisodeCommentsResponse)

        fun onEpisodeCommentsFailure(msg: String)

        fun onCommentLikeSuccess(commentId: Int)

        fun onCommentLikeFailure(commentId: Int)

        fun onCommentUnlikeSuccess(commentId: Int)

        fun onCommentUnlikeFailure(commentId: Int)

        fun onChannelsEpisodeApiSuccess(channelsEpisodeResponse: ChannelsEpisodeResponse)

        fun onChannelsEpisodeApiFailure(statusCode: Int, message: String)

        /**
         * Declared nullable, though this module only calls it with a non-null body.
         */
        fun onPlaylistEpisodeApiSuccess(response: PlaylistResponse?) {
            //on playlist api successful
        }

        fun onPlaylistEpisodeApiFailure(statusCode: Int, message: String) {
            //on playlist api failure
        }
    }
}
