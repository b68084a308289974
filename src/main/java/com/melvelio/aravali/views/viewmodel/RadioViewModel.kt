/*
 * Sits between a radio fragment and RadioModule, which is created with this view model as its
 * callback. Requests for live radios, for radios by slug and for search results are passed to the
 * module. Each callback that arrives, including both onRadioResponse overloads, is forwarded as is
 * to the fragment. No state is kept beyond the module and the fragment reference, so requests can
 * be made in any order.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.model.response.RadioResponse
import com.melvelio.aravali.model.response.SearchResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.RadioModule
import java.util.HashMap

class RadioViewModel(fragment: BaseFragment) : BaseViewModel(), RadioModule.IRadioModuleCallBack {
    private val radioModule: RadioModule
    private val iRadioModuleCallBack: RadioModule.IRadioModuleCallBack

    override fun onSearchResultApiSuccess(response: SearchResponse?) {
        iRadioModuleCallBack.onSearchResultApiSuccess(response)
    }

    override fun onSearchResultApiFailure(statusCode: Int, message: String) {
        iRadioModuleCallBack.onSearchResultApiFailure(statusCode, message)
    }

    override fun setViewModel(): BaseModule {
        return radioModule
    }

    init {
        radioModule = RadioModule(this)
        iRadioModuleCallBack = fragment as RadioModule.IRadioModuleCallBack
    }

    fun getLiveRadios(pageNo: Int) {
        radioModule.getLiveRadios(pageNo)
    }

    fun getRadios(slug: String, pageNo: Int) {
        radioModule.getRadios(slug, pageNo)
    }

    override fun onRadioResponse(radioResponse: RadioResponse) {
        iRadioModuleCallBack.onRadioResponse(radioResponse)
    }

    /**
     * This overload takes a Genre rather than a RadioResponse, and the fragment's matching
     * overload receives it.
     */
    override fun onRadioResponse(genre: Genre) {
        iRadioModuleCallBack.onRadioResponse(genre)
    }

    override fun onRadioFailure(msg: String) {
        iRadioModuleCallBack.onRadioFailure(msg)
    }

    fun getSearchResult(hashMap: HashMap<String, String>) {
        radioModule.getSearchResult(hashMap)
    }
}
