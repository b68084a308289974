/*
 * Passes a fragment's request for a user's activity feed, by user id and page number, to
 * ProfileFeedFragmentModule. The module's success and failure callbacks come back through this
 * view model to the fragment unchanged.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.response.UserActivityResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.ProfileFeedFragmentModule

class ProfileFeedFragmentViewModel(fragment: BaseFragment) : BaseViewModel(),
    ProfileFeedFragmentModule.IModuleListener {
    val module = ProfileFeedFragmentModule(this)
    /**
     * The `as` cast throws ClassCastException unless the fragment implements
     * ProfileFeedFragmentModule.IModuleListener.
     */
    val viewListener = fragment as ProfileFeedFragmentModule.IModuleListener

    override fun onGetUserFeedApiSuccess(response: UserActivityResponse) {
        viewListener.onGetUserFeedApiSuccess(response)
    }

    override fun onGetUserFeedApiFailure(statusCode: Int, message: String) {
        viewListener.onGetUserFeedApiFailure(statusCode, message)
    }

    public override fun setViewModel(): BaseModule {
        return module
    }

    fun getFeedData(userId:Int,pageNo:Int) {
        module.getFeedData(userId,pageNo)
    }

}
