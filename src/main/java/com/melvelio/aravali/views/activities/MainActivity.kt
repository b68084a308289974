package com.melvelio.aravali.views.activities

import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.work.WorkManager
import com.google.android.material.button.MaterialButton
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.AuthManager
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.managers.FirebaseRemoteConfigManager
import com.melvelio.aravali.managers.InAppUpdateManager
import com.melvelio.aravali.managers.LanguageManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Language
import com.melvelio.aravali.model.User
import com.melvelio.aravali.model.appConfig.Config
import com.melvelio.aravali.model.appConfig.KukuFMConfig
import com.melvelio.aravali.model.response.LanguagesResponse
import com.melvelio.aravali.model.response.UserResponse
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.fragments.ContainerFragment
import com.melvelio.aravali.views.fragments.RatingFragment
import com.melvelio.aravali.views.module.MainActivityModule
import com.melvelio.aravali.views.viewmodel.MainActivityViewModel
import com.melvelio.aravali.views.widgets.CustomBottomSheetDialog
import com.melvelio.aravali.views.widgets.GridBottomSheetDialog
import java.util.ArrayList
import java.util.Timer
import java.util.UUID
import retrofit2.Response

class MainActivity : BaseActivity(), MainActivityModule.IModuleListener, InAppUpdateManager.AppUpdateTaskListener {
    private val TAG = MainActivity::class.java.simpleName
    var playingEpisodeId = 0
    var openedRadioViaExploreTab = false
    var isOfflineDialogDismissedByUser = false

    private lateinit var offlineDialog: CustomBottomSheetDialog

    val handler = Handler()
    var inviteRunnable: Runnable? = null
    var ratingRunnable: Runnable? = null
    private lateinit var episodeTimer: Timer
    var sleepTimer: CountDownTimer? = null
    private var previousTab: Int = 0

    private var mProfileMeta: User? = null
    private lateinit var workManager: WorkManager
    private lateinit var workId: UUID
    private var configLanguageList = ArrayList<Language>()
    private var responseLanguageList = ArrayList<Language>()
    /**
     * Null until set, and read with !! when the content language response arrives.
     */
    private var isLanguageSelected: Boolean? = null
    private var isLanguageCardShown: Boolean? = null
    private var isLangPopupShowed: Boolean? = null
    private var isLangScreenSeen: Boolean? = null

    private var episodeSlug: String = ""
    private var viewpagerId: Int = -1
    var onSaveInstanceCalled: Boolean = false

    private var showInviteTimerFinished = false
    private lateinit var searchView: View
    private var isInviteSend = false
    private lateinit var bottomLanguageSelector: GridBottomSheetDialog

    var viewModel: MainActivityViewModel? = null
    var homeFragment: ContainerFragment? = null
    var libraryFragment: ContainerFragment? = null
    var exploreFragment: ContainerFragment? = null
    var accountFragment: ContainerFragment? = null
    var radioFragment: ContainerFragment? = null
    var ratingFragment: RatingFragment? = null

    var inAppUpdateManager: InAppUpdateManager? = null

    override fun enableInAppUpdateButton() {
        findViewById<MaterialButton>(R.id.updateNowBtn).isEnabled = true
        findViewById<MaterialButton>(R.id.updateNowBtn).isClickable = true
    }

    override fun showUpdateCompleteDialog() {
        // No dialog is built for an activity that is already finishing.
        if (isFinishing)
            return

        viewModel?.showBottomSheetDialog(R.layout.bs_dialog_alert,
            getString(R.string.update_downloaded), "", true, layoutInflater, AuthManager.activity!!, true, false,
            getString(R.string.restart), "") {
            if (it) {
                // The update is applied only when the user confirms with the restart button.
                inAppUpdateManager?.completeUpdate()
            }
        }
    }

    override fun postConfigAPIAppUpdate(
        forceUpdate: Boolean?,
        kukuFMConfig: KukuFMConfig,
        immediate: Boolean,
        flexible: Boolean
    ) {
        if (isFinishing)
            return

        // A null forceUpdate shows nothing. Otherwise the update screen appears only for a forced
        // update allowed as immediate, or a non-forced one allowed as flexible; any other pairing
        // is ignored.
        if (forceUpdate != null) {
            if (forceUpdate && immediate) {
                showUpdateScreen(
                    forceUpdate,
                    kukuFMConfig
                )
            } else {
                if (!forceUpdate && flexible) {
                    showUpdateScreen(
                        forceUpdate,
                        kukuFMConfig
                    )
                }
            }
        }
    }

    fun showPermissionRequiredDialog(title: String) {
        if (isFinishing)
            return

        val bsListener = object : CustomBottomSheetDialog.Listener {
            override fun onDone(bsDialog: CustomBottomSheetDialog) {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // The "package" URI opens this app's own system settings page, where permissions
                // can be granted.
                val uri = Uri.fromParts("package", CommonUtil.context!!.packageName, null)
                intent.data = uri
                startActivity(intent)
                bsDialog.dismiss()
            }

            override fun onCancel(bsDialog: CustomBottomSheetDialog) {
                bsDialog.dismiss()
            }
        }

        CustomBottomSheetDialog(
            R.layout.bs_dialog_alert,
            title, "",
            true, layoutInflater,
            AuthManager.activity!!,
            true, false,
            getString(android.R.string.ok), "",
            bsListener
        ).show()
    }

    override fun onReferralApiFailure(statusCode: Int, message: String) {
        showToast(message, Toast.LENGTH_SHORT)
    }

    override fun onUpdateLanguagesPostApiSuccess(response: Response<LanguagesResponse>) {
        if (isFinishing)
            return

        // Saved before the restart so the recreated activity reads the new selection.
        LanguageManager.saveSelectedLanguages(response)
        restartMainActivity()
    }

    override fun onGetMeApiSuccess(response: UserResponse) {
        if (isFinishing) {
            return
        }
        // A tag of true on either share button marks a pending invite. That send takes priority
        // and returns early, so the language fetch and profile caching below are skipped for this
        // response.
        if (findViewById<CardView>(R.id.whatsappBtn)?.tag != null && findViewById<CardView>(R.id.whatsappBtn)?.tag == true) {
            findViewById<ProgressBar>(R.id.miscPreloader).visibility = View.GONE
            sendInvitationViaOtherApp("com.whatsapp")
            return
        } else if (findViewById<MaterialButton>(R.id.othersBtn)?.tag != null && findViewById<MaterialButton>(R.id.othersBtn)?.tag == true) {
            findViewById<ProgressBar>(R.id.miscPreloader).visibility = View.GONE
            sendInvitationViaOtherApp("")
            return
        }
        // The response's user and its id must be non-null here, or the !! throws before the
        // profile is cached.
        viewModel?.getLanguages(response.user?.id!!)
        mProfileMeta = response.user

        // The login check runs only when the remote signup wall flag is off and the user has no
        // name.
        if (!FirebaseRemoteConfigManager.getBoolean("signup_wall_visible")
            && response.user?.hasName()!!.not()
        ) {
            FirebaseAuthUserManager.isUserLoggedIn()
        }
    }

    override fun onConfigApiSuccess(response: Config) {
        setConfigData(response)
        // A null policy link leaves any previously stored link untouched.
        response.policyLink?.let {
            SharedPreferenceManager.setPolicyLink(it)
        }
    }

    override fun onContentLanguageApiSuccess(response: LanguagesResponse) {
        if (isFinishing)
            return

        // Stored on every response, even when the conditions below leave the card hidden.
        SharedPreferenceManager.setLanguageCardShown(response.shouldShowLanguageCard)

        // All four flags are dereferenced with !!, so they must be set before this response
        // arrives. The card data is added only when the language screen and popup were not seen,
        // the card is enabled, no language is chosen, and the home fragment is attached.
        if (isLangScreenSeen!!.not() && isLangPopupShowed!!.not() &&
            isLanguageCardShown!! && isLanguageSelected!!.not() &&
            homeFragment != null && homeFragment?.isAdded()!!
        ) {
            responseLanguageList = response.languages
            homeFragment?.addLanguageData(true)
        }
    }

}
