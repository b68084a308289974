/*
 * Follows and unfollows channels through the API service and reports each outcome to the listeners
 * held in one shared list. Screens join and leave that list through addListener and
 * removeListener. Network calls run on the io scheduler, and results arrive on the main thread
 * before being sent to every listener. Unsubscribing takes two steps: unSubscribe only asks the
 * newest Fragment or Activity listener to show a confirmation, and UnsubscriberConfirm makes the
 * network call.
 */
package com.melvelio.aravali.managers

import android.annotation.SuppressLint
import android.app.Activity
import androidx.fragment.app.Fragment
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.model.response.UnfollowFollowChannelResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import com.melvelio.aravali.services.network.IAPIService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

object SubscribeManager {
    private val TAG = SubscribeManager::class.java.simpleName

    /**
     * Resolved once, on first access to this object, so the application instance must already
     * exist by then.
     */
    private val iAPIService: IAPIService = KukuFMApplication.getInstance().aPIService

    /**
     * Every method has an empty default body, so a listener overrides only the events it handles.
     */
    interface ISubscribeHelperCallBack {
        fun onSubscribed(slug: String, unfollowFollowChannelResponse: UnfollowFollowChannelResponse) {}
        fun showConfirmation(slug: String) {}
        fun doLoginForSubscribe(slug: String) {}
        fun onSubscribeFailure(slug: String, msg: String) {}
        fun onUnSubscribed(slug: String, unfollowFollowChannelResponse: UnfollowFollowChannelResponse) {}
        fun onUnSubscribeFailure(slug: String, msg: String) {}
        fun dismissSubscribe() {}
    }

    /**
     * Adding the same listener twice makes it receive each event twice, and removeListener drops
     * only one of those entries.
     */
    internal val mISubscribeHelperCallBacks = ArrayList<ISubscribeHelperCallBack>()

    fun addListener(iSubscribeHelperCallBack: ISubscribeHelperCallBack ) {
        mISubscribeHelperCallBacks.add(iSubscribeHelperCallBack)
    }

    fun removeListener(iSubscribeHelperCallBack: ISubscribeHelperCallBack ) {
        mISubscribeHelperCallBacks.remove(iSubscribeHelperCallBack)
    }

    @SuppressLint("CheckResult")
    fun subscribe(slug: String, showRecommended: Boolean, source : String) {
        iAPIService.followChannel(slug, showRecommended, source)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<UnfollowFollowChannelResponse>>() {
                override fun onSuccess(t: Response<UnfollowFollowChannelResponse>) {
                    val data = t.body()
                    // A successful response with no body is reported as a subscribe failure, not
                    // as a success.
                    if (t.body() != null) {
                        for (iSubscribeHelperCallBack in mISubscribeHelperCallBacks) {
                            iSubscribeHelperCallBack.onSubscribed(slug, data!!)
                        }
                    } else {
                        for (iSubscribeHelperCallBack in mISubscribeHelperCallBacks) {
                            iSubscribeHelperCallBack.onSubscribeFailure(slug, "empty body")
                        }
                    }
                }

                // The code is not passed on; listeners receive only the message.
                override fun onFailure(code: Int, message: String) {
                    for (iSubscribeHelperCallBack in mISubscribeHelperCallBacks) {
                        iSubscribeHelperCallBack.onSubscribeFailure(slug, message)
                    }
                }
            })
    }

    @SuppressLint("CheckResult")
    fun unSubscribe(slug: String) {
        callConfirmationForUnSubscribe(slug)
    }

    /**
     * Sends onUnSubscribed or onUnSubscribeFailure to every listener, by the same body and failure
     * rules as subscribe.
     */
    fun UnsubscriberConfirm(slug: String) {
        iAPIService.unfollowChannel(slug)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<UnfollowFollowChannelResponse>>() {
                override fun onSuccess(t: Response<UnfollowFollowChannelResponse>) {
                    val data = t.body()
                    if (t.body() != null) {
                        for (iSubscribeHelperCallBack in mISubscribeHelperCallBacks) {
                            iSubscribeHelperCallBack.onUnSubscribed(slug, data!!)
                        }
                    } else {
                        for (iSubscribeHelperCallBack in mISubscribeHelperCallBacks) {
                            iSubscribeHelperCallBack.onUnSubscribeFailure(slug, "empty body")
                        }
                    }
                }

                override fun onFailure(code: Int, message: String) {
                    for (iSubscribeHelperCallBack in mISubscribeHelperCallBacks) {
                        iSubscribeHelperCallBack.onUnSubscribeFailure(slug, message)
                    }
                }
            })
    }

    // Asks the most recently added screen listener to start the login flow
    private fun callLogin(slug: String) {
        if (mISubscribeHelperCallBacks.isEmpty()) {
            return
        } else {
            // Walks from the newest index down and stops at the first screen listener. For
            // example, with [fragmentA, plainListener, fragmentB], only fragmentB is called.
            for (iSubscribeHelperCallBack in mISubscribeHelperCallBacks.size - 1 downTo 0) {
                if (mISubscribeHelperCallBacks[iSubscribeHelperCallBack] is Fragment || mISubscribeHelperCallBacks[iSubscribeHelperCallBack] is Activity) {
                    mISubscribeHelperCallBacks[iSubscribeHelperCallBack].doLoginForSubscribe(slug)
                    break
                }
            }
        }
    }

    // Asks the most recently added screen listener to confirm the unsubscribe
    private fun callConfirmationForUnSubscribe(slug: String) {
        if (mISubscribeHelperCallBacks.isEmpty()) {
            return
        } else {
            // Listeners that are neither a Fragment nor an Activity are skipped, so the
            // confirmation goes to only one screen.
            for (iSubscribeHelperCallBack in mISubscribeHelperCallBacks.size - 1 downTo 0) {
                if (mISubscribeHelperCallBacks[iSubscribeHelperCallBack] is Fragment || mISubscribeHelperCallBacks[iSubscribeHelperCallBack] is Activity) {
                    mISubscribeHelperCallBacks[iSubscribeHelperCallBack].showConfirmation(slug)
                    break
                }
            }
        }
    }

    /**
     * Goes to every registered listener, whether or not it is a screen.
     */
    fun dismissSubscribe() {
        for (iSubscribeHelperCallBack in mISubscribeHelperCallBacks) {
            iSubscribeHelperCallBack.dismissSubscribe()
        }
    }
}
