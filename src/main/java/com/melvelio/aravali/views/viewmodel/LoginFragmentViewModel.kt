/*
 * Sign-in requests go from the fragment through this view model to LoginFragmentModule. Each
 * module callback comes back here and is forwarded unchanged to the fragment. setViewModel returns
 * that same module, so BaseViewModel disposes its subscriptions when the view model is destroyed
 * or cleared.
 */
package com.melvelio.aravali.views.viewmodel

import com.facebook.FacebookCallback
import com.facebook.login.LoginResult
import com.google.firebase.auth.AuthCredential
import com.melvelio.aravali.model.response.UserResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.LoginFragmentModule

/**
 * Relays the login screen's sign-in flows between LoginFragmentModule and the fragment; a
 * fragment without IModuleListener makes construction throw ClassCastException.
 */
class LoginFragmentViewModel(fragment: BaseFragment) : BaseViewModel(),
    LoginFragmentModule.IModuleListener {
    /**
     * The module is built with this view model as its listener, so its results arrive at the
     * overrides below.
     */
    val module = LoginFragmentModule(this)

    val viewListener = fragment as LoginFragmentModule.IModuleListener

    /**
     * The callback is read from the module on each access rather than stored, so the fragment
     * always gets what the module currently returns.
     */
    val facebookCallback: FacebookCallback<LoginResult>
        get() = module.getFacebookCallback()

    override fun setViewModel(): BaseModule = module

    fun getMe() {
        module.getMe()
    }

    fun loginAnonymously() {
        module.loginAnonymously()
    }

    fun signInWithPhone(phoneNumber: String, countryCode: String) {
        module.signInWithPhone(phoneNumber, countryCode)
    }

    fun signInWithGoogle(credential: AuthCredential) {
        module.signInWithGoogle(credential)
    }

    override fun onAuthError(error: String) {
        viewListener.onAuthError(error)
    }

    override fun onFacebookAuthCompleted() {
        viewListener.onFacebookAuthCompleted()
    }

    override fun onGoogleAuthCompleted() {
        viewListener.onGoogleAuthCompleted()
    }

    override fun onPhoneAuthCompleted() {
        viewListener.onPhoneAuthCompleted()
    }

    /**
     * The verification id goes straight to the fragment; this view model keeps no copy of it.
     */
    override fun onCodeSent(verificationId: String) {
        viewListener.onCodeSent(verificationId)
    }

    override fun onAnonymouslyAuthCompleted() {
        viewListener.onAnonymouslyAuthCompleted()
    }

    override fun onGetMeApiSuccess(response: UserResponse) {
        viewListener.onGetMeApiSuccess(response)
    }

    override fun onGetMeApiFailure(statusCode: Int, message: String) {
        viewListener.onGetMeApiFailure(statusCode, message)
    }
}
