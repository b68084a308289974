/*
 * Fetches the signed-in user and other users' profiles from the API through RxJava. Each request
 * runs on the io scheduler and reports back on the Android main thread. Every subscription goes
 * into the inherited appDisposable, so the owner can cancel them together. A response reaches
 * IModuleListener as one success or failure callback. The signed-in user is also written to
 * SharedPreferenceManager when none is stored yet.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.listeners.IBaseView
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.response.UserResponse
import com.melvelio.aravali.services.network.CallbackWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

/**
 * Holds the listener for as long as the module lives, so callbacks go to whichever view created
 * it.
 */
class ProfileFragmentModule(val iModuleListener: IModuleListener) : BaseModule() {
    /**
     * Extends IBaseView so that the same view object that renders the profile also receives these
     * results.
     */
    interface IModuleListener : IBaseView {
        fun onGetMeApiSuccess(response: UserResponse)
        fun onGetMeApiFailure(statusCode: Int, message: String)
        fun onGetOtherUserApiSuccess(response: UserResponse)
        fun onGetOtherUserApiFailure(statusCode: Int, message: String)
    }

    /**
     * Requests the current account; its result feeds both the local user cache and
     * onGetMeApiSuccess.
     */
    fun getMe() {
        appDisposable.add(
            mKukuFMApplication.getAPIService().getMe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<UserResponse>>() {
                    override fun onSuccess(response: Response<UserResponse>) {
                        // Both checks are needed. For example, an HTTP 200 whose body has a null
                        // user still ends in onGetMeApiFailure(200, "empty body").
                        if (response.isSuccessful && response.body()?.user != null) {
                            // Cache the logged-in user only when none is stored yet
                            if (SharedPreferenceManager.getUser() == null) {
                                // A user already stored is never replaced here, so the cache keeps
                                // the first account it saw until something else clears it.
                                SharedPreferenceManager.setUser(response.body()!!.user!!)
                            }
                            // The listener gets the whole UserResponse, not just the user that was
                            // cached.
                            iModuleListener.onGetMeApiSuccess(response.body()!!)
                        } else {
                            iModuleListener.onGetMeApiFailure(
                                response.code(),
                                "empty body"
                            )
                        }
                    }

                    // Transport or wrapper-level errors arrive here with the wrapper's code and
                    // message and are forwarded unchanged.
                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onGetMeApiFailure(code, message)
                    }
                })
        )
    }

    /**
     * The userId goes into the request path, and the app language slug is sent as the lang
     * parameter.
     */
    fun getUser(userId: Int) {
        val params = HashMap<String, String>()
        params["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        appDisposable.add(
            mKukuFMApplication.getAPIService().getOtherUserInfo(userId, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<UserResponse>>() {
                    override fun onSuccess(response: Response<UserResponse>) {
                        if (response.isSuccessful) {
                            iModuleListener.onGetOtherUserApiSuccess(response.body()!!)
                        } else {
                            // A non-2xx status reports its HTTP code with a fixed message; the
                            // server's error body is not read.
                            iModuleListener.onGetOtherUserApiFailure(
                                response.code(),
                                "empty body"
                            )
                        }
                    }

                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onGetOtherUserApiFailure(code, message)
                    }
                })
        )
    }
}
