/*
 * Passes the followed-channels request from a fragment to UserSubscriptionsModule. The module's
 * success and failure callbacks arrive here, and each is forwarded unchanged to the fragment,
 * which acts as the listener.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.response.FollowedChannelResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.UserSubscriptionsModule

class UserSubscriptionsFragmentViewModel(fragment: BaseFragment) : BaseViewModel(),
    UserSubscriptionsModule.IModuleListener {

    val module: UserSubscriptionsModule = UserSubscriptionsModule(this)
    /**
     * The fragment must implement IModuleListener, or this cast throws ClassCastException while
     * the ViewModel is being built.
     */
    val viewListener: UserSubscriptionsModule.IModuleListener =
        fragment as UserSubscriptionsModule.IModuleListener

    override fun setViewModel(): BaseModule {
        return module
    }

    override fun onFollowedChannelApiSuccess(followedChannelResponse: FollowedChannelResponse) {
        viewListener.onFollowedChannelApiSuccess(followedChannelResponse)
    }

    override fun onFollowedChannelApiFailure(statusCode: Int, message: String) {
        viewListener.onFollowedChannelApiFailure(statusCode, message)
    }

    fun getFollowedChannels(userId: Int, page: Int) {
        module.getFollowedChannels(userId, page)
    }
}
