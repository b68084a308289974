/*
 * Connects the login screen to AuthManager and to the user profile endpoint, forwarding every
 * outcome to the one IModuleListener passed to the constructor. Each sign-in method wraps an
 * AuthManager call in an anonymous callback that maps its results onto the listener's Facebook,
 * Google, phone or anonymous events, and auth errors all go to onAuthError. getMe runs the profile
 * request on the IO scheduler, delivers on the Android main thread, and saves the returned user
 * and any non-empty channel list through SharedPreferenceManager before telling the listener. The
 * listener is the only state the class holds.
 */
package com.melvelio.aravali.views.module

import com.facebook.FacebookCallback
import com.facebook.login.LoginResult
import com.google.firebase.auth.AuthCredential
import com.melvelio.aravali.listeners.IBaseView
import com.melvelio.aravali.managers.AuthManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.response.UserResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import com.melvelio.aravali.utils.PhoneNumberUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class LoginFragmentModule : BaseModule {

    val iModuleListener: IModuleListener

    /**
     * Callbacks a login view implements; in this class only the phone flow produces onCodeSent,
     * and getMe produces the two GetMe events.
     */
    interface IModuleListener : IBaseView {
        fun onAuthError(error: String)
        fun onFacebookAuthCompleted()
        fun onGoogleAuthCompleted()
        fun onPhoneAuthCompleted()
        fun onCodeSent(verificationId: String)
        fun onAnonymouslyAuthCompleted()
        fun onGetMeApiSuccess(response: UserResponse)
        fun onGetMeApiFailure(statusCode: Int, message: String)
    }

    constructor(iModuleListener: IModuleListener) {
        this.iModuleListener = iModuleListener
    }

    fun getMe() {
        getAppDisposable().add(
            getMKukuFMApplication().getAPIService()
                .getMe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<UserResponse>>() {
                    override fun onSuccess(t: Response<UserResponse>) {
                        // A response is accepted only with a 2xx status and a user in the body; a
                        // 2xx with no user, or any other status, becomes onGetMeApiFailure with
                        // the HTTP code and the text "empty body".
                        if (t.isSuccessful && t.body() != null && t.body()?.user != null) {
                            val user = t.body()?.user!!
                            SharedPreferenceManager.setUser(user)
                            // The saved channel list is replaced only when the user has at least
                            // one channel, so an empty or null list leaves the earlier one in
                            // place.
                            if (user.channels != null && user.channels!!.size > 0) {
                                SharedPreferenceManager.setMyChannels(user.channels as ArrayList<Channel>)
                            }
                            iModuleListener.onGetMeApiSuccess(t.body()!!)
                        } else
                            iModuleListener.onGetMeApiFailure(t.code(), "empty body")
                    }

                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onGetMeApiFailure(code, message)
                    }
                })
        )
    }

    /**
     * AuthManager builds the FacebookCallback itself; this method only supplies where its
     * completion and errors go.
     */
    fun getFacebookCallback(): FacebookCallback<LoginResult> {
        return AuthManager.signInWithFacebook(object : AuthManager.IAuthCredentialCallback {
            override fun onAuthCompleted() {
                iModuleListener.onFacebookAuthCompleted()
            }

            // Code-sent events are dropped for Facebook; only the phone flows forward them.
            override fun onCodeSent(verificationId: String) {}

            override fun onAuthError(error: String) {
                iModuleListener.onAuthError(error)
            }
        })
    }

    fun signInWithGoogle(credential: AuthCredential) {
        AuthManager.signInWithGoogle(credential, object : AuthManager.IAuthCredentialCallback {
            override fun onAuthCompleted() {
                iModuleListener.onGoogleAuthCompleted()
            }

            override fun onAuthError(error: String) {
                iModuleListener.onAuthError(error)
            }

            override fun onCodeSent(verificationId: String) {}
        })
    }


    fun signInWithPhone(phoneNumber: String, countryCode: String) {
        // The number and country code are merged by PhoneNumberUtils first; a null result throws
        // before AuthManager is called.
        val pseudoValidPhoneNumber =
            PhoneNumberUtils.getPseudoValidPhoneNumber(phoneNumber, countryCode)!!
        AuthManager.signInWithPhone(pseudoValidPhoneNumber, object : AuthManager.IAuthCredentialCallback {
            override fun onAuthCompleted() {
                iModuleListener.onPhoneAuthCompleted()
            }

            // The verification id goes to the listener; this class keeps no copy of it.
            override fun onCodeSent(verificationId: String) {
                iModuleListener.onCodeSent(verificationId)
            }

            override fun onAuthError(error: String) {
                iModuleListener.onAuthError(error)
            }
        })
    }

    /**
     * Only the anonymous sign-in's success is handled here; no error event is forwarded.
     */
    fun loginAnonymously() {
        AuthManager.signInAnonymously(object : AuthManager.IAuthCredentialAnonymouslyLoginCallback {
            override fun onSignInAnonymously() {
                iModuleListener.onAnonymouslyAuthCompleted()
            }
        })
    }

}
