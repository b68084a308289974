/*
 * Searches user profiles for a list fragment. getSearchUserProfiles passes a query map to
 * UserListFragmentModule, which holds this view model as its listener. The success or failure
 * callback is forwarded to the fragment unchanged. The fragment must implement
 * UserListFragmentModule.IModuleListener, or construction throws ClassCastException.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.response.SearchResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.UserListFragmentModule
import com.melvelio.aravali.views.module.UserListFragmentModule.IModuleListener
import java.util.HashMap

class UserListFragmentViewModel(fragment: BaseFragment) : BaseViewModel(), IModuleListener {

    val module: UserListFragmentModule = UserListFragmentModule(this)
    val viewListener: IModuleListener = fragment as IModuleListener

    override fun setViewModel(): BaseModule {
        return module
    }

    override fun onSearchUserProfileSuccess(searchResponse: SearchResponse) {
        viewListener.onSearchUserProfileSuccess(searchResponse)
    }

    override fun onSearchUserProfileFailure(code: Int, message: String) {
        viewListener.onSearchUserProfileFailure(code, message)
    }

    /**
     * The HashMap goes to the module as the same instance, not a copy.
     */
    fun getSearchUserProfiles(hashMap: HashMap<String, String>) {
        module.getSearchUserProfiles(hashMap)
    }
}
