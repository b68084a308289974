/*
 * Sends the main activity's requests to MainActivityModule: languages, language updates, the
 * current user, app config and saving a referrer. The fetch methods return nothing, and results
 * arrive later on the IModuleListener overrides here. Those overrides forward every callback to
 * the activity unchanged. The activity must implement MainActivityModule.IModuleListener, because
 * the constructor casts it.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.appConfig.Config
import com.melvelio.aravali.model.response.LanguagesResponse
import com.melvelio.aravali.model.response.UserResponse
import com.melvelio.aravali.views.activities.BaseActivity
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.MainActivityModule
import retrofit2.Response

class MainActivityViewModel(activity: BaseActivity) : BaseViewModel(),
    MainActivityModule.IModuleListener {
    public val module = MainActivityModule(this);

    /**
     * If the activity lacks IModuleListener, this cast throws ClassCastException and the view
     * model is never built.
     */
    public val viewListener =
        activity as MainActivityModule.IModuleListener

    override fun setViewModel(): BaseModule = module

    fun getLanguages(userId: Int) {
        module.getLanguages(userId)
    }

    /**
     * This receives the whole Retrofit Response rather than just its body, so the activity can
     * read the HTTP status code as well as the LanguagesResponse.
     */
    override fun onUpdateLanguagesPostApiSuccess(response: Response<LanguagesResponse>) {
        viewListener.onUpdateLanguagesPostApiSuccess(response)
    }

    override fun onUpdateLanguagesPostApiFailure(statusCode: Int, message: String) {
        viewListener.onUpdateLanguagesPostApiFailure(statusCode, message)
    }

    fun updateLanguages(langSlug: String, ids: java.util.ArrayList<Int>) {
        module.updateLanguages(langSlug, ids)
    }

    fun getMe() {
        module.getMe()
    }

    override fun onGetMeApiSuccess(response: UserResponse) {
        viewListener.onGetMeApiSuccess(response)
    }

    override fun onGetMeApiFailure(statusCode: Int, message: String) {
        viewListener.onGetMeApiFailure(statusCode, message)
    }

    /**
     * The flag goes to the module unchanged; the module decides what it does to the request.
     */
    fun getConfig(languageRequired: Boolean) {
        module.getConfig(languageRequired);
    }

    override fun onConfigApiSuccess(response: Config) {
        viewListener.onConfigApiSuccess(response)
    }

    override fun onConfigApiFailure(statusCode: Int, message: String) {
        viewListener.onConfigApiFailure(statusCode, message)
    }

    fun saveReferrer(referrerId: String) {
        module.saveReferrer(referrerId)
    }

    override fun onReferralApiFailure(statusCode: Int, message: String) {
        viewListener.onReferralApiFailure(statusCode, message)
    }

    /**
     * Referral success carries no data, so the activity only learns that the call succeeded.
     */
    override fun onReferralApiSuccess() {
        viewListener.onReferralApiSuccess()
    }

    /**
     * Content languages arrive as a plain LanguagesResponse, unlike
     * onUpdateLanguagesPostApiSuccess, which gets the wrapped Retrofit Response.
     */
    override fun onContentLanguageApiSuccess(response: LanguagesResponse) {
        viewListener.onContentLanguageApiSuccess(response)
    }

    override fun onContentLanguageApiFailure(statusCode: Int, message: String) {
        viewListener.onContentLanguageApiFailure(statusCode, message)
    }
}
