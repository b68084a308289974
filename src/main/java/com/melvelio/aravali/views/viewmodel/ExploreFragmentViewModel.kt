/*
 * Passes explore-data requests from a fragment to ExploreFragmentModule and sends both of the
 * module's results straight back to that fragment. The fragment must implement IModuleCallBack.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.response.ExploreDataResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.ExploreFragmentModule

class ExploreFragmentViewModel(fragment: BaseFragment) : BaseViewModel(),
    ExploreFragmentModule.IModuleCallBack {

    private val module = ExploreFragmentModule(this)
    /**
     * The cast runs at construction, so a fragment without IModuleCallBack makes the constructor
     * throw ClassCastException.
     */
    private val iModuleCallBack = fragment as ExploreFragmentModule.IModuleCallBack

    override fun setViewModel(): BaseModule {
        return module
    }

    fun getExploreData() {
        module.getExploreData()
    }

    /**
     * The response is nullable and is forwarded as is, so the fragment must handle null.
     */
    override fun onExploreDataApiSuccess(response: ExploreDataResponse?) {
        iModuleCallBack.onExploreDataApiSuccess(response)
    }

    override fun onExploreDataApiFailure(message: String) {
        iModuleCallBack.onExploreDataApiFailure(message)
    }
}
