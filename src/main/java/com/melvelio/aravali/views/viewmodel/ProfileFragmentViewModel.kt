/*
 * Connects a profile screen to ProfileFragmentModule. The fragment calls getMe or getUser, and the
 * view model passes each request to a module that was created with this view model as its
 * listener. Results that come back through the four listener callbacks are handed on unchanged to
 * the fragment. The fragment must implement ProfileFragmentModule.IModuleListener.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.response.UserResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.ProfileFragmentModule
import com.melvelio.aravali.views.module.ProfileFragmentModule.IModuleListener

class ProfileFragmentViewModel(fragment: BaseFragment) : BaseViewModel(), IModuleListener {
    val module: ProfileFragmentModule
    val viewListener: IModuleListener

    override fun onGetOtherUserApiSuccess(response: UserResponse) {
        viewListener.onGetOtherUserApiSuccess(response)
    }


    override fun onGetOtherUserApiFailure(statusCode: Int, message: String) {
        viewListener.onGetOtherUserApiFailure(statusCode, message)
    }

    override fun onGetMeApiSuccess(response: UserResponse) {
        viewListener.onGetMeApiSuccess(response)
    }

    override fun onGetMeApiFailure(statusCode: Int, message: String) {
        viewListener.onGetMeApiFailure(statusCode, message)
    }


    override fun setViewModel(): BaseModule {
        return module
    }

    init {
        module = ProfileFragmentModule(this)
        // The cast throws ClassCastException during construction if the fragment does not
        // implement the listener interface.
        viewListener = fragment as IModuleListener
    }

    fun getMe() {
        module.getMe()
    }

    fun getUser(userId: Int) {
        module.getUser(userId)
    }
}
