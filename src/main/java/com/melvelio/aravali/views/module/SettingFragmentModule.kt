/*
 * Runs the settings screen's network and sign-in actions and reports each outcome to one
 * IModuleListener. Each network method builds an Rx request from mKukuFMApplication.apiService,
 * runs it on the io scheduler, delivers it on the Android main thread, and adds the subscription
 * to appDisposable. CallbackWrapper's onSuccess and onFailure then map the response onto a success
 * or failure callback. getMe also writes the user and channels into SharedPreferenceManager before
 * it notifies the listener. logout and loginAnonymously pass work to AuthManager and forward only
 * its success callback, since the listener has no failure method for them.
 */
package com.melvelio.aravali.views.module

import android.app.Activity

import com.melvelio.aravali.managers.AuthManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.response.EmptyResponse
import com.melvelio.aravali.model.response.LanguagesResponse
import com.melvelio.aravali.model.response.NotificationSettingResponse
import com.melvelio.aravali.model.response.UserResponse
import com.melvelio.aravali.services.network.CallbackWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap

import retrofit2.Response

class SettingFragmentModule(val iModuleListener: IModuleListener) : BaseModule() {

    /**
     * Posts the chosen language ids. The result counts as success only when the response body has
     * a non-empty languages list.
     */
    fun sendContentLanguageIds(ids: ArrayList<Int>) {
        appDisposable.add(mKukuFMApplication.apiService.updateLanguages("", ids)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : CallbackWrapper<Response<LanguagesResponse>>() {
                        override fun onSuccess(t: Response<LanguagesResponse>) {
                            // The safe call yields null for a missing body, so isNullOrEmpty
                            // catches a null body, a null list and an empty list. For example, a
                            // 200 response whose languages is [] is reported as failure(200,
                            // "empty body").
                            if (t.body()?.languages.isNullOrEmpty()) {
                                iModuleListener.onContentLanguagePostApiFailure(t.code(), "empty body")
                            } else {
                                iModuleListener.onContentLanguagePostApiSuccess(t)
                            }
                        }

                        override fun onFailure(code: Int, message: String) {
                            iModuleListener.onContentLanguagePostApiFailure(code, message)
                        }
                    }))
    }

    fun sendNotificationIds(ids: ArrayList<Int>) {
        appDisposable.add(mKukuFMApplication.apiService.updateNotificationSettings(ids)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : CallbackWrapper<Response<EmptyResponse>>() {
                        // The body is not checked here. A 2xx status counts as saved; any other
                        // status, and onFailure, reports false.
                        override fun onSuccess(t: Response<EmptyResponse>) {
                            iModuleListener.onNotificationPostApiSuccessOrFailure(t.isSuccessful)
                        }

                        override fun onFailure(code: Int, message: String) {
                            iModuleListener.onNotificationPostApiSuccessOrFailure(false)
                        }
                    }))
    }

    /**
     * Reads the current notification settings, with the app language slug sent as the "lang" query
     * value.
     */
    fun getNotifications() {
        val map = HashMap<String, String>()
        map["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        appDisposable.add(mKukuFMApplication.apiService.getNotificationSettings(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : CallbackWrapper<Response<NotificationSettingResponse>>() {
                        override fun onSuccess(t: Response<NotificationSettingResponse>) {
                            // Only the status is checked here, not the body. A 2xx response with a
                            // null body still goes to the success callback, which is why that
                            // callback's parameter is nullable.
                            if (t.isSuccessful) {
                                iModuleListener.onNotificationSettingsApiSuccess(t)
                            } else {
                                // A non-2xx status is reported with its code and the fixed message
                                // "empty body".
                                iModuleListener.onNotificationSettingsApiFailure(t.code(), "empty body")
                            }
                        }

                        override fun onFailure(code: Int, message: String) {
                            iModuleListener.onNotificationSettingsApiFailure(code, message)
                        }
                    }))
    }

    /**
     * Fetches the signed-in user. Success needs both a 2xx status and a non-null user in the body.
     */
    fun getMe() {
        appDisposable.add(mKukuFMApplication.apiService.getMe()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : CallbackWrapper<Response<UserResponse>>() {
                            override fun onSuccess(t: Response<UserResponse>) {
                                if (t.isSuccessful && t.body()?.user != null) {
                                    SharedPreferenceManager.setUser(t.body()?.user!!)
                                    // setMyChannels is called only when the user has at least one
                                    // channel. When the list is null or empty, this call leaves
                                    // the stored channel list unchanged.
                                    if (t.body()?.user?.channels != null && t.body()?.user?.channels!!.size > 0) {
                                        SharedPreferenceManager.setMyChannels(t.body()?.user?.channels as ArrayList<Channel>)
                                    }
                                    // The listener is called after the preferences are written, so
                                    // it can read the stored user and channels at once.
                                    iModuleListener.onGetMeApiSuccess(t.body()!!)
                                } else {
                                    iModuleListener.onGetMeApiFailure(t.code(), "empty body")
                                }
                            }

                            override fun onFailure(code: Int, message: String) {
                                iModuleListener.onGetMeApiFailure(code, message)
                            }
                        }))
    }

    /**
     * The activity is passed straight to AuthManager. Only a successful sign-out reaches the
     * listener.
     */
    fun logout(activity: Activity) {
        AuthManager.logoutUser(activity, object : AuthManager.IAuthCredentialLogoutCallback {
            override fun onUserSignedOutSuccessfully() {
                iModuleListener.onUserSignedOutSuccessfully()
            }
        })
    }

    /**
     * Only a successful anonymous sign-in reaches the listener. No other outcome is forwarded.
     */
    fun loginAnonymously() {
        AuthManager.signInAnonymously(object : AuthManager.IAuthCredentialAnonymouslyLoginCallback {
            override fun onSignInAnonymously() {
                iModuleListener.onLoginAnonymouslySuccessfully()
            }
        })
    }

    /**
     * The network callbacks here run on the main thread because of
     * observeOn(AndroidSchedulers.mainThread()). Failure callbacks get an HTTP code, or the code
     * CallbackWrapper passes to onFailure, together with a message.
     */
    interface IModuleListener {
        fun onNotificationPostApiSuccessOrFailure(success: Boolean)

        fun onNotificationSettingsApiSuccess(response: Response<NotificationSettingResponse>?)

        fun onUserSignedOutSuccessfully()

        fun onLoginAnonymouslySuccessfully()

        fun onContentLanguagePostApiSuccess(languagesResponse: Response<LanguagesResponse>?)

        fun onContentLanguagePostApiFailure(statusCode: Int, message: String)

        fun onNotificationSettingsApiFailure(statusCode: Int, message: String)

        fun onGetMeApiSuccess(response: UserResponse)

        fun onGetMeApiFailure(statusCode: Int, message: String)
    }

}
