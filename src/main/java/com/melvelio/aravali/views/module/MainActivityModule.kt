/*
 * Runs the main screen's five API calls (content languages, language update, current user, app
 * config and referral), each as an RxJava chain subscribed on the IO scheduler, observed on the
 * Android main thread and registered with getAppDisposable(). Every call has a success and failure
 * pair in IModuleListener; onFailure passes through the code and message it receives, and a
 * response that onSuccess rejects is reported with its HTTP code and the text "empty body". The
 * calls differ in what counts as success: a non-empty language list, a user object, or just a 2xx
 * status. Only getMe and getConfig touch SharedPreferenceManager, the first writing the user, the
 * second reading the app language.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.listeners.IBaseView
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.appConfig.Config
import com.melvelio.aravali.model.response.EmptyResponse
import com.melvelio.aravali.model.response.LanguagesResponse
import com.melvelio.aravali.model.response.UserResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class MainActivityModule : BaseModule {

    val iModuleListener: IModuleListener

    /**
     * Each API call owns one success and one failure method; updateLanguages is the only one that
     * hands the whole Retrofit Response to the listener.
     */
    interface IModuleListener : IBaseView {
        fun onContentLanguageApiSuccess(response: LanguagesResponse)
        fun onContentLanguageApiFailure(statusCode: Int, message: String)
        fun onUpdateLanguagesPostApiSuccess(response: Response<LanguagesResponse>)
        fun onUpdateLanguagesPostApiFailure(statusCode: Int, message: String)
        fun onGetMeApiSuccess(response: UserResponse)
        fun onGetMeApiFailure(statusCode: Int, message: String)
        fun onConfigApiSuccess(response: Config)
        fun onConfigApiFailure(statusCode: Int, message: String)
        fun onReferralApiSuccess()
        fun onReferralApiFailure(statusCode: Int, message: String)

    }

    constructor(iModuleListener: IModuleListener) {
        this.iModuleListener = iModuleListener

    }

    /**
     * The request always carries the fixed tag "home_screen" along with the user id.
     */
    fun getLanguages(userId: Int) {
        getAppDisposable().add(
            getMKukuFMApplication().getAPIService()
                .getLanguages(userId, "home_screen")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<LanguagesResponse>>() {
                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onContentLanguageApiFailure(code, message)
                    }

                    override fun onSuccess(t: Response<LanguagesResponse>) {
                        val response = t.body()
                        // A null body or a null or empty languages list is a failure; for example
                        // a 200 with languages [] yields onContentLanguageApiFailure(200, "empty
                        // body").
                        if (response != null && !response.languages.isNullOrEmpty()) {
                            iModuleListener.onContentLanguageApiSuccess(response)
                        } else
                            iModuleListener.onContentLanguageApiFailure(t.code(), "empty body")
                    }
                })

        )
    }

    /**
     * The slug and ids are passed as named arguments, so their order here does not depend on the
     * service's parameter order.
     */
    fun updateLanguages(langSlug: String, ids: ArrayList<Int>) {
        getAppDisposable().add(
            getMKukuFMApplication().getAPIService()
                .updateLanguages(languageSlug = langSlug, ids = ids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<LanguagesResponse>>() {
                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onUpdateLanguagesPostApiFailure(code, message)
                    }

                    override fun onSuccess(t: Response<LanguagesResponse>) {
                        // Only the status is checked; the body may be null on success, and the
                        // listener reads it from the Response it receives.
                        if (t.isSuccessful)
                            iModuleListener.onUpdateLanguagesPostApiSuccess(t)
                        else
                            iModuleListener.onUpdateLanguagesPostApiFailure(t.code(), "empty body")
                    }
                })

        )
    }

    fun getMe() {
        getAppDisposable().add(
            getMKukuFMApplication().getAPIService()
                .getMe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<UserResponse>>() {
                    // Only the status and the user object are checked here; channels are not saved,
                    // unlike the login screen's getMe.
                    override fun onSuccess(t: Response<UserResponse>) {
                        val user = t.body()?.user
                        if (t.isSuccessful && user != null) {
                            // The stored user is replaced on every accepted response, whatever was
                            // saved before; the OTP screen's getMe instead keeps a saved user that
                            // has a name.
                            SharedPreferenceManager.setUser(user)
                            iModuleListener.onGetMeApiSuccess(t.body()!!)
                        } else
                            iModuleListener.onGetMeApiFailure(t.code(), "empty body")
                    }

                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onGetMeApiFailure(code, message)
                    }
                })
        )
    }

    fun getConfig(languageRequired: Boolean) {
        val params: HashMap<String, String> = HashMap()
        // lang is the slug of the app language stored in SharedPreferenceManager, read each time
        // the config is requested.
        params["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        // Boolean.toString gives "true" or "false", so getConfig(false) sends
        // langs_required=false.
        params["langs_required"] = languageRequired.toString()
        getAppDisposable().add(
            getMKukuFMApplication().getAPIService()
                .getConfig(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<Config>>() {
                    override fun onSuccess(t: Response<Config>) {
                        // Success depends only on a 2xx status, not on the body's contents.
                        if (t.isSuccessful) {
                            iModuleListener.onConfigApiSuccess(t.body()!!)
                        } else
                            iModuleListener.onConfigApiFailure(t.code(), "empty body")
                    }

                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onConfigApiFailure(code, message)
                    }
                })
        )
    }


    /**
     * The referral response carries no data, so only the status decides between
     * onReferralApiSuccess and onReferralApiFailure.
     */
    fun saveReferrer(referrerId: String) {
        getAppDisposable().add(
            getMKukuFMApplication().getAPIService()
                .saveReferrer(referrerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<EmptyResponse>>() {
                    override fun onSuccess(t: Response<EmptyResponse>) {
                        if (t.isSuccessful)
                            iModuleListener.onReferralApiSuccess()
                        else
                            iModuleListener.onReferralApiFailure(t.code(), "empty body")

                    }

                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onReferralApiFailure(code, message)
                    }
                })
        )
    }

}
