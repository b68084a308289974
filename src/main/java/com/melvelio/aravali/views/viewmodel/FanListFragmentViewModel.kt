/*
 * Links a fans/following list fragment to FanListFragmentModule. The fragment calls one of the two
 * fetch methods and the module runs the request. The module then reports back through the
 * IModuleListener overrides here, which pass each result unchanged to the fragment. Both module
 * and viewListener are public, so other code can reach them directly.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.Fans
import com.melvelio.aravali.model.Following
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.FanListFragmentModule

class FanListFragmentViewModel(fragment: BaseFragment) : BaseViewModel(),
    FanListFragmentModule.IModuleListener {
    public val module = FanListFragmentModule(this);

    /**
     * The cast runs at construction, so a fragment without IModuleListener makes this view model
     * throw ClassCastException.
     */
    public val viewListener =
        fragment as FanListFragmentModule.IModuleListener

    override fun setViewModel(): BaseModule = module

    fun getFollowedProfile(userId: String, type: String, pageNo: Int) {
        module.getFriendsByUserIdAndFollowersOrFollowing(userId, type, pageNo)
    }

    /**
     * This takes an Int user id, while getFollowedProfile takes a String.
     */
    fun getFans(userId: Int, pageNo: Int) {
        module.getFans(userId, pageNo)
    }

    override fun onFollowingApiSuccess(response: Following) {
        viewListener.onFollowingApiSuccess(response)
    }

    override fun onFollowingApiFailure(statusCode: Int, message: String) {
        viewListener.onFollowingApiFailure(statusCode, message)
    }

    override fun onFansApiSuccess(response: Fans) {
        viewListener.onFansApiSuccess(response)
    }

    override fun onFansApiFailure(statusCode: Int, message: String) {
        viewListener.onFansApiFailure(statusCode, message)
    }
}
