/*
 * Links the OTP fragment to OTPFragmentModule for sign-in. It handles submitting a Firebase
 * PhoneAuthCredential, resending a code to a phone number, anonymous login and loading the current
 * user. The module reports each event through the IModuleListener overrides here, which forward it
 * unchanged to the fragment.
 */
package com.melvelio.aravali.views.viewmodel

import com.google.firebase.auth.PhoneAuthCredential
import com.melvelio.aravali.model.response.UserResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.OTPFragmentModule

class OTPFragmentViewModel(fragment: BaseFragment) : BaseViewModel(),
    OTPFragmentModule.IModuleListener {
    public val module = OTPFragmentModule(this);

    public val viewListener =
        fragment as OTPFragmentModule.IModuleListener

    override fun setViewModel(): BaseModule = module

    fun getMe() {
        module.getMe()
    }

    override fun onPhoneAuthCompleted() {
        viewListener.onPhoneAuthCompleted()
    }

    override fun onAnonymouslyAuthCompleted() {
        viewListener.onAnonymouslyAuthCompleted()
    }

    fun loginAnonymously() {
        module.loginAnonymously()
    }

    /**
     * Auth errors arrive as a plain string with no status code, unlike onGetMeApiFailure.
     */
    override fun onAuthError(error: String) {
        viewListener.onAuthError(error)
    }

    fun submitCode(credential: PhoneAuthCredential) {
        module.submitCode(credential)
    }

    /**
     * Only the verificationId reaches the fragment. Since submitCode expects a ready
     * PhoneAuthCredential, the fragment must build one itself, for example from this id and the
     * code the user types.
     */
    override fun onCodeSent(verificationId: String) {
        viewListener.onCodeSent(verificationId)
    }

    fun resendCode(phoneNumber: String) {
        module.resendCode(phoneNumber)
    }

    override fun onGetMeApiSuccess(response: UserResponse) {
        viewListener.onGetMeApiSuccess(response)
    }

    override fun onGetMeApiFailure(statusCode: Int, message: String) {
        viewListener.onGetMeApiFailure(statusCode, message)
    }
}
