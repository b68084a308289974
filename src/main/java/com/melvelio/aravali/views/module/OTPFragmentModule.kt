/*
 * Drives the code-entry step of phone sign-in and the profile fetch that follows, reporting every
 * result to the IModuleListener given at construction. submitCode signs in with a finished
 * PhoneAuthCredential and resendCode starts phone sign-in again; both forward AuthManager's
 * completion, code-sent and error events unchanged. getMe runs on the IO scheduler, delivers on
 * the Android main thread and, before notifying the listener, may update the stored user and
 * channels.
 */
package com.melvelio.aravali.views.module

import com.google.firebase.auth.PhoneAuthCredential
import com.melvelio.aravali.listeners.IBaseView
import com.melvelio.aravali.managers.AuthManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.response.UserResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import com.melvelio.aravali.utils.CommonUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class OTPFragmentModule : BaseModule {

    val iModuleListener: IModuleListener

    interface IModuleListener : IBaseView {
        fun onAuthError(error: String)
        fun onPhoneAuthCompleted()
        fun onCodeSent(verificationId: String)
        fun onAnonymouslyAuthCompleted()
        fun onGetMeApiSuccess(response: UserResponse)
        fun onGetMeApiFailure(statusCode: Int, message: String)
    }

    constructor(iModuleListener: IModuleListener) {
        this.iModuleListener = iModuleListener
    }


    /**
     * The same three events as in resendCode are forwarded, so the listener handles both paths
     * alike.
     */
    fun submitCode(credential: PhoneAuthCredential) {
        AuthManager.signInWithPhoneCredential(credential, object : AuthManager.IAuthCredentialCallback {
            override fun onAuthCompleted() {
                iModuleListener.onPhoneAuthCompleted()
            }

            override fun onCodeSent(verificationId: String) {
                iModuleListener.onCodeSent(verificationId)
            }

            override fun onAuthError(error: String) {
                iModuleListener.onAuthError(error)
            }
        })
    }

    /**
     * Unlike the login screen, no PhoneNumberUtils step runs here; the string reaches
     * AuthManager.signInWithPhone exactly as given.
     */
    fun resendCode(phoneNumber: String) {
        AuthManager.signInWithPhone(phoneNumber, object : AuthManager.IAuthCredentialCallback {
            override fun onAuthCompleted() {
                iModuleListener.onPhoneAuthCompleted()
            }

            override fun onCodeSent(verificationId: String) {
                iModuleListener.onCodeSent(verificationId)
            }

            override fun onAuthError(error: String) {
                iModuleListener.onAuthError(error)
            }
        })
    }

    fun getMe() {
        getAppDisposable().add(
            getMKukuFMApplication().getAPIService()
                .getMe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<UserResponse>>() {
                    override fun onSuccess(t: Response<UserResponse>) {
                        // A 2xx without a user in the body, or any other status, becomes
                        // onGetMeApiFailure with the HTTP code and "empty body".
                        if (t.isSuccessful && t.body()?.user != null) {
                            val user = SharedPreferenceManager.getUser()
                            // The stored user is overwritten only when CommonUtil.textIsEmpty
                            // holds for the saved user's name, which is null when no user is
                            // saved; a saved user with a name is kept even if the server's copy
                            // differs, though the listener still gets the server's response.
                            if (CommonUtil.textIsEmpty(user?.name))
                                t.body()?.user?.let { SharedPreferenceManager.setUser(it) }
                            // The user's channels are stored as the login screen's fetch stores
                            // them: only a non-empty list replaces the saved one.
                            val channels = t.body()?.user?.channels
                            if (channels != null && channels.size > 0)
                                SharedPreferenceManager.setMyChannels(channels as ArrayList<Channel>)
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
     * As in the login screen's anonymous sign-in, only success is forwarded.
     */
    fun loginAnonymously() {
        AuthManager.signInAnonymously(object : AuthManager.IAuthCredentialAnonymouslyLoginCallback {
            override fun onSignInAnonymously() {
                iModuleListener.onAnonymouslyAuthCompleted()
            }
        })
    }

}
