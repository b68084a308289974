/*
 * Requests go from the fragment through this view model to its module. Each module callback comes
 * back here and is passed on unchanged to the fragment. Because setViewModel returns that same
 * module, BaseViewModel disposes the module's subscriptions when the view model is destroyed or
 * cleared.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.Language
import com.melvelio.aravali.model.response.EmptyResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.AppLanguageFragmentModule
import com.melvelio.aravali.views.module.BaseModule

/**
 * Relays the app-language list and the chosen slug between AppLanguageFragmentModule and the
 * fragment; a fragment without IModuleListener makes construction throw ClassCastException.
 */
class AppLanguageFragmentViewModel(fragment: BaseFragment) : BaseViewModel(),
    AppLanguageFragmentModule.IModuleListener {
    /**
     * The module is built with this view model as its listener, so its results arrive at the four
     * overrides below.
     */
    val module = AppLanguageFragmentModule(this)

    /**
     * The cast runs once, at construction, and every callback goes to that same fragment instance.
     */
    val viewListener = fragment as AppLanguageFragmentModule.IModuleListener

    override fun setViewModel(): BaseModule = module

    fun getAppLanguages() {
        module.getAppLanguages()
    }

    fun sendAppLanguageSlug(slug: String) {
        module.sendAppLanguageSlug(slug)
    }

    override fun onAppLanguageLoadedSuccessfully(languageArrayList: ArrayList<Language>) {
        viewListener.onAppLanguageLoadedSuccessfully(languageArrayList)
    }

    override fun onAppLanguageLoadingFailure(message: String) {
        viewListener.onAppLanguageLoadingFailure(message)
    }

    override fun onAppLanguagePostApiSuccess(response: EmptyResponse) {
        viewListener.onAppLanguagePostApiSuccess(response)
    }

    override fun onAppLanguagePostApiFailure(statusCode: Int, message: String) {
        viewListener.onAppLanguagePostApiFailure(statusCode, message)
    }
}
