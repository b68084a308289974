/*
 * Loads the app's language list from LanguageManager and posts a chosen language slug to the API,
 * reporting each outcome to the listener passed to the constructor. Loading the list is
 * synchronous. The post runs on an IO thread, and its callbacks arrive on the main thread.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.managers.LanguageManager
import com.melvelio.aravali.model.Language
import com.melvelio.aravali.model.response.EmptyResponse
import com.melvelio.aravali.model.response.LanguagesResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class AppLanguageFragmentModule(val iModuleListener: IModuleListener) : BaseModule() {
    fun getAppLanguages() {
        val languageArrayList = LanguageManager.getAppLanguages()
        // A null list and an empty list are both reported as a failure with the message "empty
        // body".
        if (languageArrayList == null || languageArrayList.size <= 0) {
            iModuleListener.onAppLanguageLoadingFailure("empty body")
        } else {
            iModuleListener.onAppLanguageLoadedSuccessfully(languageArrayList)
        }
    }

    fun sendAppLanguageSlug(slug: String) {
        // Sends the slug together with an empty integer list, and keeps the subscription in
        // appDisposable from BaseModule.
        appDisposable.add(mKukuFMApplication.getAPIService().updateLanguages(slug, ArrayList<Int>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<LanguagesResponse>>() {
                    override fun onSuccess(response: Response<LanguagesResponse>) {
                        // Only the HTTP status is checked. On success the body is dropped and a
                        // new EmptyResponse is passed on; a non-2xx status reports its code with
                        // "empty body".
                        if (response.isSuccessful)
                            iModuleListener.onAppLanguagePostApiSuccess(EmptyResponse())
                        else
                            iModuleListener.onAppLanguagePostApiFailure(response.code(), "empty body")
                    }

                    override fun onFailure(statusCode: Int, message: String) {
                        iModuleListener.onAppLanguagePostApiFailure(statusCode, message)
                    }
                })
        )
    }

    interface IModuleListener {
        fun onAppLanguageLoadedSuccessfully(languageArrayList: ArrayList<Language>)
        fun onAppLanguageLoadingFailure(message: String)
        fun onAppLanguagePostApiSuccess(response: EmptyResponse)
        fun onAppLanguagePostApiFailure(statusCode: Int, message: String)
    }

}
