/*
 * Keeps one shared, process-wide list of listeners and sends follow and unfollow requests for a
 * user, broadcasting each outcome to every registered listener. Requests run on the IO scheduler
 * and their results are delivered on the Android main thread. Following sends its request at once.
 * Unfollowing is two steps: unFollow only asks one UI listener (a Fragment or Activity) to show a
 * confirmation, and the request goes out only when unFollowConfirm is called. Listeners must be
 * added before a call to hear its result, and removed when their screen goes away.
 */
package com.melvelio.aravali.managers

import android.annotation.SuppressLint
import android.app.Activity
import androidx.fragment.app.Fragment
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.model.User
import com.melvelio.aravali.model.response.UnfollowFollowChannelResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

object FollowManager {
    private val TAG = FollowManager::class.java.simpleName
    /**
     * Fetched once, the first time this object is used, so the application instance must already
     * exist by then.
     */
    private val iAPIService = KukuFMApplication.getInstance().getAPIService()

    /**
     * An ArrayList allows duplicates, so a listener added twice gets every event twice.
     */
    fun addListener(iSubscribeHelperCallBack: ICallBack) {
        iCallBack.add(iSubscribeHelperCallBack)
    }

    /**
     * Removes only the first matching entry, so a listener added twice needs two removals.
     */
    fun removeListener(iSubscribeHelperCallBack: ICallBack) {
        iCallBack.remove(iSubscribeHelperCallBack)
    }

    @SuppressLint("CheckResult")
    fun follow(user: User) {
        val userId = user.id
        // A null user id makes the !! throw here, before any request is sent and before any
        // listener is told.
        iAPIService.followUser(userId!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<UnfollowFollowChannelResponse>>() {
                    override fun onSuccess(t: Response<UnfollowFollowChannelResponse>) {
                        // A response with a null body is reported as a failure with the fixed
                        // message "empty body", so onFollowed never receives null.
                        if (t.body() != null) {
                            for (iCallBack in iCallBack) {
                                iCallBack.onFollowed(user, t.body()!!)
                            }
                        } else {
                            for (iCallBack in iCallBack) {
                                iCallBack.onFollowFailure(user, "empty body")
                            }
                        }
                    }

                    // Only the message from the wrapper is forwarded; the code is dropped.
                    override fun onFailure(code: Int, message: String) {
                        for (iCallBack in iCallBack) {
                            iCallBack.onFollowFailure(user, message)
                        }
                    }
                })
    }

    @SuppressLint("CheckResult")
    fun unFollow(user: User) {
        // Sends no request itself; it only asks a UI listener to confirm. Nothing happens if no
        // Fragment or Activity is registered.
        callConfirmationForUnSubscribe(user)
    }

    /**
     * Same flow as follow, but reports through onUnFollow and onUnFollowFailure.
     */
    fun unFollowConfirm(user: User) {
        val userId = user.id
        iAPIService.unfollowUser(userId!!).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<UnfollowFollowChannelResponse>>() {
                    override fun onSuccess(t: Response<UnfollowFollowChannelResponse>) {
                        if (t.body() != null) {
                            for (iCallBack in iCallBack) {
                                iCallBack.onUnFollow(user, t.body()!!)
                            }
                        } else {
                            for (iCallBack in iCallBack) {
                                iCallBack.onUnFollowFailure(user, "empty body")
                            }
                        }
                    }

                    override fun onFailure(code: Int, message: String) {
                        for (iCallBack in iCallBack) {
                            iCallBack.onUnFollowFailure(user, message)
                        }
                    }
                })
    }

    /**
     * Shared by every method here; the result callbacks loop over it on the main thread.
     */
    private val iCallBack = ArrayList<ICallBack>()

    private fun callLogin(user: User) {
        // Scans from the most recently added listener backwards and stops at the first Fragment or
        // Activity. For example, with [plain, fragment F, plain] only F is called. Exactly one
        // listener is asked, or none.
        if (iCallBack.isNotEmpty()) for (i in iCallBack.indices.reversed()) if (iCallBack[i] is Fragment || iCallBack[i] is Activity) {
            iCallBack[i].doLoginForFollow(user)
            return
        }
    }

    private fun callConfirmationForUnSubscribe(user: User) {
        // Uses the same newest-first choice as callLogin, so only one screen shows the
        // confirmation.
        if (iCallBack.isNotEmpty()) for (i in iCallBack.indices.reversed()) if (iCallBack[i] is Fragment || iCallBack[i] is Activity) {
            iCallBack[i].showConfirmationForFollow(user)
            return
        }
    }

    /**
     * Unlike the confirmation request, this goes to every listener.
     */
    fun dismissSubscribe() {
        for (iCallBack in iCallBack) {
            iCallBack.dismissFollow()
        }
    }

    /**
     * Every method has an empty default body, so implementers override only the events they need.
     */
    interface ICallBack {
        fun doLoginForFollow(user: User) {}
        fun onFollowed(user: User, response: UnfollowFollowChannelResponse) {}
        fun showConfirmationForFollow(user: User) {}
        fun onFollowFailure(user: User, msg: String) {}
        fun onUnFollow(user: User, response: UnfollowFollowChannelResponse) {}
        fun onUnFollowFailure(user: User, msg: String) {}
        fun dismissFollow() {}
    }
}
