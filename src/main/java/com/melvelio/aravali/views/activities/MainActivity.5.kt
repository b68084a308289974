package com.melvelio.aravali.views.activities

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.play.core.install.model.AppUpdateType
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.LanguageEnum
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.InAppUpdateManager
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Language
import com.melvelio.aravali.model.appConfig.KukuFMConfig
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.DebugLogger
import com.melvelio.aravali.views.module.MainActivityModule
import com.melvelio.aravali.views.viewmodel.MainActivityViewModel
import com.melvelio.aravali.views.widgets.GridBottomSheetDialog
import com.melvelio.aravali.views.widgets.UIComponentCircleGradient
import java.text.SimpleDateFormat
import java.util.Date

class MainActivity : BaseActivity(),
    MainActivityModule.IModuleListener,
    InAppUpdateManager.AppUpdateTaskListener {

    var viewModel: MainActivityViewModel? = null

    private val TAG: String = MainActivity::class.java.simpleName
    private var bottomLanguageSelector: GridBottomSheetDialog? = null
    private var configLanguageList = java.util.ArrayList<Language>()

    private var inAppUpdateManager: InAppUpdateManager? = null

    private fun toggleUpdateScreenVisibility(visibility: Boolean) {
        // Rating and share are hidden on both show and hide, and nothing here restores them.
        findViewById<LinearLayout>(R.id.llRating).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llShare).visibility = View.GONE
        // The update layout and the bottom navigation are always opposite in visibility.
        findViewById<View>(R.id.updateLayout).visibility = if (visibility) View.VISIBLE else View.GONE
        findViewById<BottomNavigationView>(R.id.navigation).visibility = if (visibility) View.GONE else View.VISIBLE
    }

    private fun postConfigInAppUpdateCheck(configResponse: KukuFMConfig) {
        var isForceUpdate: Boolean? = null
        // The literal 185 is the value logged as CurrentAppVersionCode. A minimum above it forces
        // the update and a latest above it offers a skippable one. For example, min 180 and latest
        // 190 gives false, and min 190 gives true whatever latest is. If neither is above it, the
        // value stays null and no check runs. The !! throws if minVersionCode is null;
        // latestVersionCode is read only when the first test fails.
        if (185 < configResponse.minVersionCode!!) isForceUpdate = true
        else if (185 < configResponse.latestVersionCode!!) isForceUpdate = false

        if (isForceUpdate != null)
            inAppUpdateManager?.postConfigInAppUpdateCheck(isForceUpdate, configResponse)
    }

    private fun showUpdateScreen(forceUpdate: Boolean, model: KukuFMConfig) {
        DebugLogger.d(
            TAG, "CurrentAppVersionCode = 185\nMinimumAppVersionCode = ${model.minVersionCode}\nLatestAppVersionCode = ${model.latestVersionCode}"
        )
        try {
            if(forceUpdate) {
                toggleUpdateScreenVisibility(true)
                EventsManager.setEventName("app_force_update_screen_viewed").send()
                // A null or empty image falls back to the bundled icon.
                if (model.minimumVersionInfo?.image != null && model.minimumVersionInfo?.image?.isNotEmpty() == true) {
                    findViewById<AppCompatImageView>(R.id.updateImageIv).visibility = View.VISIBLE
                    findViewById<UIComponentCircleGradient>(R.id.updateImageDefault).visibility = View.GONE
                    ImageManager.loadImage(findViewById<AppCompatImageView>(R.id.updateImageIv), model.minimumVersionInfo?.image)
                } else {
                    findViewById<AppCompatImageView>(R.id.updateImageIv).visibility = View.GONE
                    findViewById<UIComponentCircleGradient>(R.id.updateImageDefault).visibility = View.VISIBLE
                    findViewById<UIComponentCircleGradient>(R.id.updateImageDefault).setImageResource(R.drawable.ic_update)
                }
                // A null btnText keeps the layout's own label. Title and description are set even
                // when null, which clears them.
                if (model.minimumVersionInfo?.btnText != null)
                    findViewById<MaterialButton>(R.id.updateNowBtn).text = model.minimumVersionInfo?.btnText
                // Hiding cancel leaves no way out of the forced screen. The skippable path makes
                // it visible again.
                findViewById<MaterialButton>(R.id.updateCancelBtn).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.updateHeaderTv).text = model.minimumVersionInfo?.title
                findViewById<AppCompatTextView>(R.id.updateDescriptionTv).text = model.minimumVersionInfo?.description
            }
            else {
                // Both dates go through the same dd-MM-yyyy formatter, so the comparison is by day
                // only. The skippable screen shows at most once per calendar day. If the stored
                // day equals today or is after it, nothing is shown.
                val formatter = SimpleDateFormat("dd-MM-yyyy")
                val lastUpdateAppShown = SharedPreferenceManager.getLastUpdateAppShown()
                val dateNow: String = formatter.format(Date())
                if(!CommonUtil.textIsEmpty(lastUpdateAppShown))
                {
                    // A stored value that doesn't match the pattern throws here, and the outer
                    // catch swallows it.
                    val lastDate = formatter.parse(lastUpdateAppShown)
                    val currentDate = formatter.parse(dateNow)
                    if(currentDate.after(lastDate))
                    {
                        showLatestUpdateAppScreen(model, dateNow)
                    }
                }
                else
                {
                    showLatestUpdateAppScreen(model, dateNow)
                }
            }

            findViewById<MaterialButton>(R.id.updateCancelBtn).setOnClickListener {
                EventsManager.setEventName("app_skippable_update_skipped").send()
                toggleUpdateScreenVisibility(false)
            }

            findViewById<MaterialButton>(R.id.updateNowBtn).setOnClickListener {
                // The button is disabled on the first tap so repeated taps can't issue more update
                // requests.
                findViewById<MaterialButton>(R.id.updateNowBtn).isEnabled = false
                findViewById<MaterialButton>(R.id.updateNowBtn).isClickable = false
                if(forceUpdate) {
                    EventsManager.setEventName("app_force_update_updated").send()
                    getInAppUpdateManager()?.requestUpdate(AppUpdateType.IMMEDIATE)
                }else
                {
                    EventsManager.setEventName("app_skippable_update_updated").send()
                    getInAppUpdateManager()?.requestUpdate(AppUpdateType.FLEXIBLE)
                }
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    private fun showLatestUpdateAppScreen(model: KukuFMConfig, dateNow: String) {
        toggleUpdateScreenVisibility(true)
        EventsManager.setEventName("app_skippable_update_screen_viewed").send()
        // The day is stored when the screen is shown, not when it is skipped, so merely seeing it
        // counts for today.
        SharedPreferenceManager.setLastUpdateAppShowed(dateNow)
        if (model.latestVersionInfo?.image != null && model.latestVersionInfo?.image?.isNotEmpty() == true) {
            findViewById<AppCompatImageView>(R.id.updateImageIv).visibility = View.VISIBLE
            findViewById<UIComponentCircleGradient>(R.id.updateImageDefault).visibility = View.GONE
            ImageManager.loadImage(findViewById<AppCompatImageView>(R.id.updateImageIv), model.latestVersionInfo?.image)
        } else {
            findViewById<AppCompatImageView>(R.id.updateImageIv).visibility = View.GONE
            findViewById<UIComponentCircleGradient>(R.id.updateImageDefault).visibility = View.VISIBLE
            findViewById<UIComponentCircleGradient>(R.id.updateImageDefault).setImageResource(R.drawable.ic_your_channel)
        }
        if (model.latestVersionInfo?.btnText != null)
            findViewById<MaterialButton>(R.id.updateNowBtn).text = model.latestVersionInfo?.btnText
        if (model.latestVersionInfo?.skipBtnText != null)
            findViewById<MaterialButton>(R.id.updateCancelBtn).text = model.latestVersionInfo?.skipBtnText
        findViewById<MaterialButton>(R.id.updateCancelBtn).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.updateHeaderTv).text = model.latestVersionInfo?.title
        findViewById<AppCompatTextView>(R.id.updateDescriptionTv).text = model.latestVersionInfo?.description
    }

    private fun showBottomLanguageLayout() {
        EventsManager.setEventName("first_language_popup_viewed").send()
        bottomLanguageSelector = configLanguageList.let { GridBottomSheetDialog(R.layout.bs_language_selector, it, this.layoutInflater, this, 2, { language ->
            EventsManager.setEventName("first_language_select")
                .addProperty("first_language", language.slug!!)
                .send()
            val code = LanguageEnum.getLanguageBySlug(language.slug).code
            SharedPreferenceManager.setAppLanguage(code)
            SharedPreferenceManager.isLanguagePopupShown(false)
            viewModel?.updateLanguages(language.slug, arrayListOf(language.id!!))
            bottomLanguageSelector?.dismiss()
        }) }
        // The sheet can't be cancelled, so it closes only through a language pick.
        bottomLanguageSelector?.setCancelable(false)
        bottomLanguageSelector?.show()
    }
}
