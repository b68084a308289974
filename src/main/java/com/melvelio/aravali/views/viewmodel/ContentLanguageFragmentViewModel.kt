/*
 * Loads the user's profile and the available content languages through a
 * ContentLanguageFragmentModule and submits the chosen language ids, passing every callback from
 * the module back to the fragment with the same arguments. Requests go from the fragment to this
 * view model and then to the module. Replies come back through this object as the module's
 * IModuleListener.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.response.LanguagesResponse
import com.melvelio.aravali.model.response.UserResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.ContentLanguageFragmentModule

import java.util.ArrayList

import retrofit2.Response

class ContentLanguageFragmentViewModel(fragment: BaseFragment) : BaseViewModel(),
    ContentLanguageFragmentModule.IModuleListener {
    val module = ContentLanguageFragmentModule(this)
    /**
     * Throws ClassCastException at construction if the fragment does not implement
     * ContentLanguageFragmentModule.IModuleListener.
     */
    val viewListener: ContentLanguageFragmentModule.IModuleListener = fragment as ContentLanguageFragmentModule.IModuleListener

    override fun onGetMeApiSuccess(response: UserResponse) {
        viewListener.onGetMeApiSuccess(response)
    }

    override fun onGetMeApiFailure(statusCode: Int, message: String) {
        viewListener.onGetMeApiFailure(statusCode, message)
    }

    override fun onContentLanguageApiSuccess(response: LanguagesResponse) {
        viewListener.onContentLanguageApiSuccess(response)
    }

    override fun onContentLanguageApiFailure(statusCode: Int, message: String) {
        viewListener.onContentLanguageApiFailure(statusCode, message)
    }

    /**
     * Unlike the other success callbacks, this one receives the whole Retrofit Response, so the
     * fragment can read the HTTP status and headers as well as the LanguagesResponse body.
     */
    override fun onContentLanguagePostApiSuccess(languagesResponse: Response<LanguagesResponse>) {
        viewListener.onContentLanguagePostApiSuccess(languagesResponse)
    }

    override fun onContentLanguagePostApiFailure(statusCode: Int, message: String) {
        viewListener.onContentLanguagePostApiFailure(statusCode, message)
    }

    override fun setViewModel(): BaseModule = module as BaseModule

    fun getContentLanguages(userId: Int) {
        module.getContentLanguages(userId)
    }

    /**
     * The selected ids are forwarded as given; an empty list or duplicate ids are not filtered
     * here.
     */
    fun sendContentLanguageIds(ids: ArrayList<Int>) {
        module.sendContentLanguageIds(ids)
    }

    fun getMe() {
        module.getMe()
    }
}
