/*
 * Links a settings fragment to SettingFragmentModule for content languages, notification
 * preferences, the current user, anonymous login and logout. Each public method maps onto one
 * module call, some under a different name. Each listener callback is relayed to the fragment
 * unchanged, including the Retrofit Response objects, which may be null. The fragment must
 * implement SettingFragmentModule.IModuleListener, or the cast fails at construction.
 */
package com.melvelio.aravali.views.viewmodel

import android.app.Activity
import com.melvelio.aravali.model.response.LanguagesResponse
import com.melvelio.aravali.model.response.NotificationSettingResponse
import com.melvelio.aravali.model.response.UserResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.SettingFragmentModule
import com.melvelio.aravali.views.module.SettingFragmentModule.IModuleListener
import java.util.ArrayList
import retrofit2.Response

class SettingLanguageFragmentViewModel(fragment: BaseFragment) : BaseViewModel(),
    IModuleListener {
    val module: SettingFragmentModule = SettingFragmentModule(this)
    val viewListener: IModuleListener = fragment as IModuleListener

    /**
     * A single Boolean reports both outcomes of posting notification settings, unlike the status
     * code and message pairs used by the other failures.
     */
    override fun onNotificationPostApiSuccessOrFailure(success: Boolean) {
        viewListener.onNotificationPostApiSuccessOrFailure(success)
    }

    /**
     * The whole Retrofit Response is passed through, so the fragment reads the status and body
     * itself; a null arrives unchanged.
     */
    override fun onNotificationSettingsApiSuccess(response: Response<NotificationSettingResponse>?) {
        viewListener.onNotificationSettingsApiSuccess(response)
    }

    override fun onNotificationSettingsApiFailure(statusCode: Int, message: String) {
        viewListener.onNotificationSettingsApiFailure(statusCode, message)
    }

    override fun onGetMeApiSuccess(response: UserResponse) {
        viewListener.onGetMeApiSuccess(response)
    }
    override fun onGetMeApiFailure(statusCode: Int, message: String) {
        viewListener.onGetMeApiFailure(statusCode, message)
    }

    override fun onUserSignedOutSuccessfully() {
        viewListener.onUserSignedOutSuccessfully()
    }

    override fun onLoginAnonymouslySuccessfully() {
        viewListener.onLoginAnonymouslySuccessfully()
    }

    override fun onContentLanguagePostApiSuccess(languagesResponse: Response<LanguagesResponse>?) {
        viewListener.onContentLanguagePostApiSuccess(languagesResponse)
    }

    override fun onContentLanguagePostApiFailure(statusCode: Int, message: String) {
        viewListener.onContentLanguagePostApiFailure(statusCode, message)
    }

    override fun setViewModel(): BaseModule {
        return module
    }

    fun sendContentLanguageIds(ids: ArrayList<Int>) {
        module.sendContentLanguageIds(ids)
    }

    fun anonymousLogin() {
        module.loginAnonymously()
    }

    /**
     * The Activity is handed to the module's logout, and this view model keeps no reference to it.
     */
    fun logout(activity: Activity) {
        module.logout(activity)
    }


    fun getMe() {
        module.getMe()
    }


    /**
     * Maps to the module's sendNotificationIds and hands over the same ArrayList instance, not a
     * copy.
     */
    fun updateNotificationSetting(ids: ArrayList<Int>) {
        module.sendNotificationIds(ids)
    }

    fun getNotificationSettings() {
        module.getNotifications()
    }
}
