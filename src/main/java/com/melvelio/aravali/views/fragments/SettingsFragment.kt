/*
 * Drives a settings screen: it reads a profile and an optional source from its arguments, falling
 * back to the saved user, and wires each row to an analytics event plus an action. Those actions
 * push language or login fragments into R.id.container, open store, social, WhatsApp, email or
 * dialer intents, or show bottom sheets through the view model. Logout is a chain: the click shows
 * the preloader and asks the view model to log out, the signed-out callback wipes local data and
 * starts an anonymous login, and that login's success finishes the host activity and publishes
 * LOGGED_IN on RxBus. Feedback uses a bottom-anchored dialog whose send path validates the text
 * and hands it to WhatsApp or email depending on a remote-config key. Several paths use !! on
 * activity or fragmentManager or cast the host to SettingActivity, so they expect to run while
 * attached to that activity.
 */
package com.melvelio.aravali.views.fragments

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProviders

import com.google.android.material.button.MaterialButton
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.database.KukuFMDatabase
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.managers.FirebaseRemoteConfigManager
import com.melvelio.aravali.managers.LanguageManager
import com.melvelio.aravali.managers.ShareManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.User
import com.melvelio.aravali.model.response.LanguagesResponse
import com.melvelio.aravali.model.response.NotificationSettingResponse
import com.melvelio.aravali.model.response.UserResponse
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.FragmentHelper
import com.melvelio.aravali.views.activities.EditProfileActivity
import com.melvelio.aravali.views.activities.SettingActivity
import com.melvelio.aravali.views.module.SettingFragmentModule
import com.melvelio.aravali.views.viewmodel.SettingLanguageFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentToolbar

import java.net.MalformedURLException
import java.util.Random

import kotlinx.android.synthetic.main.fragment_settings.*

import retrofit2.Response

/**
 * Serves as the settings module's listener; of the callbacks below, those that do something first
 * check that activity is non-null, and most also check isAdded.
 */
class SettingsFragment : BaseFragment(), SettingFragmentModule.IModuleListener {
    /**
     * Profile from the "user" argument or, if that key is absent, the saved user; it is handed to
     * both language fragments and gates the payment and verification rows.
     */
    private var mProfileMeta: User? = null
    private var viewModel: SettingLanguageFragmentViewModel? = null
    /**
     * Stays "" unless newInstance got a non-empty source, because that key is only written in that
     * case.
     */
    private var source: String? = ""
    /**
     * Assigned at the end of onViewCreated from remote config and read by the feedback dialog and
     * events; those run only after a click, so after assignment, and any earlier read would throw.
     */
    private lateinit var feedbackMedium: String
    /**
     * Latest feedback dialog; each showFeedbackDialog call replaces it, and the delayed check
     * compares against it.
     */
    private var feedbackDialog: Dialog? = null
    /**
     * Becomes true only once the 250 ms check sees the dialog still showing; the layout listener
     * acts only while it is true, and dismissal resets it.
     */
    private var isCommentDialogShown: Boolean = false

    companion object {
        val TAG = SettingsFragment::class.java.simpleName

        /**
         * The user goes in as a copy under "user"; source is stored only when non-null and
         * non-empty, e.g. "" is dropped, so the fragment then keeps its own "" default.
         */
        fun newInstance(
            user: User?,
            source: String?,
        ): SettingsFragment {
            val fragment = SettingsFragment()
            val args = Bundle()
            if (user != null) {
                args.putParcelable("user", user.copy())
            }
            if (source != null && !CommonUtil.textIsEmpty(source))
                args.putString("source", source)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this, FragmentViewModelFactory(this)).get(SettingLanguageFragmentViewModel::class.java)
        val eventBuilder = EventsManager.setEventName("settings_screen_viewed")
        eventBuilder.send()
        // An explicit "user" argument wins even if the saved user differs; the preference lookup
        // is only the fallback.
        if (arguments != null && arguments!!.containsKey("user")) {
            mProfileMeta = arguments!!.getParcelable("user")
        } else {
            mProfileMeta = SharedPreferenceManager.getUser()
        }
        if (arguments != null && arguments!!.containsKey("source")) {
            source = arguments!!.getString("source")
        }

        // These run after mProfileMeta is set because initializeClickListener reads it to decide
        // on the payment and verification rows.
        setAuthLayout()
        initializeClickListener()
        val language = SharedPreferenceManager.getAppLanguageEnum()
        // A missing language or one with an empty title shows the default language string instead.
        if (null != language && !CommonUtil.textIsEmpty(language.title)) {
            appLanguageTv.text = language.title
        } else {
            appLanguageTv.text = getString(R.string.default_language)
        }
        buildVersionTv.text = "v1.6.42"
        // Back finishes the whole host activity rather than popping this fragment; menu clicks are
        // ignored.
        toolbar.setClickListener(object : UIComponentToolbar.ClickListener {
            override fun onBackClicked() {
                activity!!.finish()
            }

            override fun onMenuOptionClicked(menuRes: Int?) {

            }

        })
        feedbackMedium = FirebaseRemoteConfigManager.getString("feedback_medium")
    }

    /**
     * Shows exactly one of the login and logout rows based on the current auth state; it runs on
     * view creation and again after the anonymous login that follows a logout.
     */
    fun setAuthLayout() {
        if (FirebaseAuthUserManager.isUserLoggedIn()) {
            loginLl.visibility = View.GONE
            logoutLl.visibility = View.VISIBLE
        } else {
            loginLl.visibility = View.VISIBLE
            logoutLl.visibility = View.GONE
        }
    }

    /**
     * Each row first sends an analytics event whose section_title is that row's label string, then
     * performs its action.
     */
    private fun initializeClickListener() {
        contentLanguageLl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                sendEvent("settings_content_languages_clicked", getString(R.string.audio_language))
                // Adds the language fragment on top in R.id.container, passing the current profile
                // and source along.
                FragmentHelper.add(
                    R.id.container,
                    fragmentManager!!,
                    ContentLanguageFragment.newInstance(
                        mProfileMeta, source!!
                    ), ContentLanguageFragment.TAG
                )
            }
        })

            appLanguageLl.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    sendEvent("settings_app_language_clicked", getString(R.string.your_app_language))
                    FragmentHelper.add(
                        R.id.container,
                        fragmentManager!!,
                        AppLanguageFragment.newInstance(mProfileMeta, source!!),
                        AppLanguageFragment.TAG
                    )
                }
            })
        rateLl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                sendEvent("settings_rate_us_clicked", getString(R.string.rate_us_on_app_store))
                launchRateAppIntent()
            }
        })
        feedbackLl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                sendEvent("settings_feedback_clicked", getString(R.string.send_feedback))
                showFeedbackDialog()
            }
        })
        facebookLl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                sendEvent("settings_facebook_clicked", getString(R.string.follow_us_on_facebook))
                // Only opens Facebook when its package is installed; otherwise a message sheet
                // explains it is missing.
                if (CommonUtil.isAppInstalled(context!!, "com.facebook.katana")) {
                    launchFacebookIntent()
                } else {
                    showOnlyMessageDialog(getString(R.string.msg_facebook_not_installed))
                }
            }
        })
        instagramLl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                sendEvent("settings_instagram_clicked", getString(R.string.follow_us_on_instagram))
                // Same pattern as Facebook: the installed check picks between launching and a
                // message sheet.
                if (CommonUtil.isAppInstalled(context!!, "com.instagram.android")) {
                    launchInstagramIntent()
                } else {
                    showOnlyMessageDialog(getString(R.string.msg_instagram_not_installed))
                }
            }

        })
        loginLl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                sendEvent("settings_login_clicked", getString(R.string.login))
                FragmentHelper.add(
                    R.id.container,
                    fragmentManager!!,
                    LoginFragment.newInstance(
                        RxEventType.SETTING_LOGIN.name, null
                    ), LoginFragment.TAG
                )
            }
        })
        logoutLl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                sendEvent("settings_logout_clicked", getString(R.string.logout))
                // The preloader stays visible until onLoginAnonymouslySuccessfully hides it after
                // the sign-out chain completes.
                viewModel?.logout(activity!!)
                preLoader.visibility = View.VISIBLE
            }
        })
        contactUs.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                sendEvent("settings_contact_us_clicked", getString(R.string.contact_us))
                // The callback always dismisses the sheet first and only places a call when it
                // receives true.
                viewModel?.showBottomSheetDialog(
                    R.layout.bs_dialog_alert,
                    getString(R.string.title_call_us),
                    getString(R.string.description_call_us),
                    true,
                    layoutInflater,
                    activity!!,
                    true,
                    true,
                    getString(R.string.button_call_us),
                    getString(R.string.cancel)
                ) {
                    viewModel?.dismissBottomSheetDialog()
                    if (it) {
                        callUs()
                    }
                }
            }
        })
        inviteLl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                sendInvitation("")
            }
        })
        // Creator rows appear only for a non-anonymous user whose profile is marked isSelf and who
        // has at least one saved channel; otherwise their visibility is left as inflated.
        if (!FirebaseAuthUserManager.isAnonymousLoggedIn() && mProfileMeta?.isSelf != null && mProfileMeta?.isSelf!!) {
            if (SharedPreferenceManager.getMyChannels().size > 0) {
                // With a verified channel both payment and verification rows show; without one,
                // payment is hidden and only verification shows. Both open EditProfileActivity
                // with a different extra.
                if (SharedPreferenceManager.isAnyOfTheChannelVerified()) {
                    llPayment.visibility = View.VISIBLE
                    llPayment.setOnClickListener {
                        EventsManager.setEventName("settings_pay_details_clicked").send()
                        val activityIntent = Intent(context, EditProfileActivity::class.java)
                        activityIntent.putExtra("to_payment_verification", "creator")
                        startActivity(activityIntent)
                    }
                    llVerification.visibility = View.VISIBLE
                    llVerification.setOnClickListener {
                        EventsManager.setEventName("settings_verification_clicked").send()
                        val activityIntent = Intent(context, EditProfileActivity::class.java)
                        activityIntent.putExtra("to_channel_verification", "creator")
                        startActivity(activityIntent)
                    }
                } else {
                    llPayment.visibility = View.GONE
                    llVerification.visibility = View.VISIBLE
                    llVerification.setOnClickListener {
                        EventsManager.setEventName("settings_verification_clicked").send()
                        val activityIntent = Intent(context, EditProfileActivity::class.java)
                        activityIntent.putExtra("to_channel_verification", "creator")
                        startActivity(activityIntent)
                    }
                }
            }
        }
    }

    /**
     * Starts a share through ShareManager with the "invite_referrals" key and a listener that
     * ignores progress and completion; a MalformedURLException thrown while building the share is
     * only printed.
     */
    fun sendInvitation(packageType: String) {
        try {
            ShareManager(
                activity,
                packageType,
                "invite_referrals",
                false,
                object : ShareManager.ShareListener {
                    override fun onShareTaskInitiated() {
                    }

                    override fun onUpdateSharePercentage(per: Int) {
                    }

                    override fun onShareTaskCompleted() {
                    }
                }
            )
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
    }

    /**
     * Collects the ids of saved languages marked selected, e.g. entries 3 and 7 selected out of
     * five gives [3, 7], and posts them through the view model; nothing is sent when no languages
     * are saved, and a selected item with a null id throws.
     */
    private fun sendSavedSelectedLanguageIds() {
        val languageArrayList = SharedPreferenceManager.getLanguages()
        if (languageArrayList != null) {
            val list = languageArrayList.languages
            val somethingSelected = list.filter { item -> item.isSelected }
            val languageIds = ArrayList<Int>()
            languageIds.clear()
            for (item in somethingSelected) {
                languageIds.add(item.id!!)
            }
            viewModel?.sendContentLanguageIds(languageIds)
        }
    }

    /**
     * These module callbacks are required by the listener interface; this screen takes no action
     * on them.
     */
    override fun onGetMeApiSuccess(response: UserResponse) {

    }

    override fun onGetMeApiFailure(statusCode: Int, message: String) {

    }

    /**
     * Final step of logout: hides the preloader, refreshes the auth rows, closes the host activity
     * and announces the new login state.
     */
    override fun onLoginAnonymouslySuccessfully() {
        if (activity != null && isAdded) {
            val preLoader = requireView().findViewById<ProgressBar>(R.id.preLoader)
            preLoader.visibility = View.GONE
            setAuthLayout()
            // Zero resources ask for no transition animation when the activity closes.
            activity?.overridePendingTransition(0, 0)
            activity?.finish()
            // Publishes LOGGED_IN on RxBus so subscribers can react to the new anonymous session.
            RxBus.publish(RxEvent.Action(RxEventType.LOGGED_IN))
        }
    }

    /**
     * Local tables are wiped and an anonymous login is started before preferences are cleared; the
     * login's success comes back through onLoginAnonymouslySuccessfully.
     */
    override fun onUserSignedOutSuccessfully() {
        if (activity != null) {
            clearDatabase()
            viewModel?.anonymousLogin()
            SharedPreferenceManager.clear()
        }
    }

    /**
     * Saves the languages from the response only while attached and when a response is present.
     */
    override fun onContentLanguagePostApiSuccess(languagesResponse: Response<LanguagesResponse>?) {
        if (activity != null && isAdded) {
            if (languagesResponse != null) {
                LanguageManager.saveSelectedLanguages(languagesResponse)
            }
        }
    }

    override fun onNotificationSettingsApiSuccess(response: Response<NotificationSettingResponse>?) {

    }

    override fun onNotificationSettingsApiFailure(statusCode: Int, message: String) {

    }

    /**
     * Shows the server's failure message as a short toast when still attached.
     */
    override fun onContentLanguagePostApiFailure(statusCode: Int, message: String) {
        if (activity != null && isAdded) {
            showToast(message, Toast.LENGTH_SHORT)
        }
    }

    override fun onNotificationPostApiSuccessOrFailure(success: Boolean) {

    }

    /**
     * Lets the view model release its own resources when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel?.onDestroy()
    }

    /**
     * Single-button message sheet; the callback dismisses it only when its flag is true.
     */
    private fun showOnlyMessageDialog(message: String) {
        viewModel?.showBottomSheetDialog(R.layout.bs_dialog_alert, message, "", true, layoutInflater, activity!!, true, false, getString(
            R.string.ok), "") { isTimeUp ->
            if (isTimeUp) {
                viewModel?.dismissBottomSheetDialog()
            }
        }
    }

    /**
     * Builds a fresh dialog each call, bottom-anchored, full width and transparent-backed, so it
     * looks like a bottom sheet, and opens it with the keyboard shown.
     */
    private fun showFeedbackDialog() {
        if (isAdded && activity != null) {
            feedbackDialog = Dialog(activity!!)
            val view = LayoutInflater.from(activity!!).inflate(R.layout.bs_feedback, null, false)
            feedbackDialog?.setContentView(view)
            feedbackDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            feedbackDialog?.window?.setGravity(Gravity.BOTTOM)
            feedbackDialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            // Forces the keyboard open with the dialog; the layout listener later treats the
            // keyboard going away as the signal to close.
            feedbackDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            val inputEt = view.findViewById<EditText>(R.id.inputEt)
            val subHeader = view.findViewById<TextView>(R.id.title)
            val sendBtn = view.findViewById<MaterialButton>(R.id.sendBtn)

            // Uses the same condition as launchSendFeedbackIntent, so the button label names the
            // channel that will really be used.
            if (feedbackMedium.equals("whatsapp", true) && CommonUtil.isAppInstalled(activity as SettingActivity, "com.whatsapp")) {
                sendBtn?.text = resources.getString(R.string.send_using_whatsapp)
            } else {
                sendBtn?.text = resources.getString(R.string.send_using_gmail)
            }

            // Focusing the input lets the forced keyboard type straight into it.
            if (inputEt != null) {
                if (!inputEt.hasFocus()) {
                    inputEt.requestFocus()
                }
            }
            // The keyboard's send action follows the same path as the send button; other actions
            // are left to the default handling.
            inputEt?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        sendFeedback(feedbackMedium, inputEt, subHeader)
                        return true
                    }
                    return false
                }
            })
            sendBtn?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    sendFeedback(feedbackMedium, inputEt, subHeader)
                }

            })
            // Dismisses the dialog once the keyboard is closed and the sheet drops to the bottom of the screen
            val viewTreeObserver = this@SettingsFragment.view?.viewTreeObserver
            val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val locationCommentDialog = IntArray(2)
                    view.getLocationOnScreen(locationCommentDialog)
                    val display = activity!!.windowManager.defaultDisplay
                    val size = Point()
                    display.getSize(size)
                    val screenHeight = size.y
                    // Example: if dp_70 resolves to 210 px on a 2000 px screen, the limit is 1790;
                    // with the keyboard up, the sheet at y 700 and 500 tall ends at 1200 and
                    // stays, but once it drops to y 1400 it ends at 1900 and is dismissed.
                    if (isCommentDialogShown &&
                        locationCommentDialog[1] + view.height>= screenHeight - resources.getDimensionPixelSize(R.dimen.dp_70)) {
                        isCommentDialogShown = false
                        feedbackDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                        inputEt?.clearFocus()
                        feedbackDialog?.dismiss()
                        // The listener removes itself after acting, so it closes the dialog at
                        // most once.
                        this@SettingsFragment.view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    }
                }
            }
            viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)

            // The 250 ms delay keeps the listener inactive during the first layouts before the
            // keyboard lifts the sheet, and the identity check stops a callback from a previous
            // dialog from arming a newer one.
            val shownDialog = feedbackDialog
            Handler().postDelayed({
                if (feedbackDialog === shownDialog && shownDialog?.isShowing == true) {
                    isCommentDialogShown = true
                }
            }, 250)
            // Runs for every dismissal, whether from sending, the layout listener or the user. It
            // logs the dismiss event, disarms the flag, detaches the listener and hides the
            // keyboard.
            feedbackDialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    sendFeedbackViewedAndDismissEvent("feedback_popup_dismissed")
                    isCommentDialogShown = false
                    this@SettingsFragment.view?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
                    CommonUtil.hideKeyboard(activity!!)
                }
            })
            // The viewed event is sent right after show, so each open pairs one viewed event with
            // the dismiss event that follows.
            feedbackDialog?.show()
            sendFeedbackViewedAndDismissEvent("feedback_popup_viewed")
        }
    }

    /**
     * Both viewed and dismissed events carry the dialog's fixed title and subtitle strings as
     * properties.
     */
    private fun sendFeedbackViewedAndDismissEvent(event: String) {
        val sectionTitle = getString(R.string.please_give_us_feedback)
        val sectionSubtitle = getString(R.string.type_your_feedback)
        EventsManager.setEventName(event)
            .addProperty("section_title", sectionTitle)
            .addProperty("section_subtitle", sectionSubtitle)
            .send()
    }

    /**
     * Logs the send click with the medium, plus either the typed text or, when it is empty, the
     * empty-feedback error message instead.
     */
    private fun sendFeedbackEvent(feedbackText: String) {
        val errorValue = getString(R.string.empty_feedback_error_msg)
        if (!CommonUtil.textIsEmpty(feedbackText)) {
            EventsManager.setEventName("feedback_popup_send_clicked")
                .addProperty("medium", feedbackMedium)
                .addProperty("feedback", feedbackText)
                .send()
        } else {
            EventsManager.setEventName("feedback_popup_send_clicked")
                .addProperty("medium", feedbackMedium)
                .addProperty("error_value", errorValue)
                .send()
        }
    }

    /**
     * Non-empty text is logged, the header color is reset, the dialog is closed and the text is
     * sent. Empty text logs the error, turns the header orange with the error message and leaves
     * the dialog open for another try.
     */
    private fun sendFeedback(feedbackMedium: String, inputEt: EditText?, subHeader: TextView?) {
        CommonUtil.hideKeyboard(activity!!)
        val feedbackText = inputEt?.text.toString()
        if (!CommonUtil.textIsEmpty(feedbackText)) {
            sendFeedbackEvent(feedbackText)
            subHeader?.setTextColor(CommonUtil.getColorFromAttr(R.attr.sideTextColor))
            // Dismissing before launching lets the dismiss listener log and hide the keyboard
            // before the external app takes over.
            feedbackDialog?.dismiss()
            launchSendFeedbackIntent(feedbackMedium, feedbackText)
        } else {
            sendFeedbackEvent("")
            subHeader?.setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
            subHeader?.text = context?.resources?.getString(R.string.empty_feedback_error_msg)
        }
    }

    /**
     * The body starts with fixed app version lines, then the OS release, SDK level and maker and
     * model, then a blank line and the user's text, e.g. "...Device - Maker Model\n \nGreat app".
     */
    private fun launchSendFeedbackIntent(feedbackMedium: String, extraMsg: String) {
        var feedback = ""
        feedback = feedback + "Feedback - \n" + " \n" + "App Version - 1.6.42"
        feedback = feedback + "\nVersion Code - 185"
        feedback = feedback + "\nDevice OS - " + Build.VERSION.RELEASE
        feedback = feedback + "\nSDK version - " + Build.VERSION.SDK_INT
        feedback = feedback + "\nDevice - " + Build.MANUFACTURER + " " + Build.MODEL
        if (!CommonUtil.textIsEmpty(extraMsg)) {
            feedback = feedback + "\n \n" + extraMsg
        }
        // The WhatsApp target number comes from remote config.
        val phone = FirebaseRemoteConfigManager.getString("whatsapp_number")

        // WhatsApp is used only when the remote-config medium is "whatsapp", case-insensitively,
        // and the app is installed; the body is URI-encoded so its newlines and spaces survive in
        // the text query parameter.
        if (feedbackMedium.equals("whatsapp", true) && CommonUtil.isAppInstalled(activity as SettingActivity, "com.whatsapp")) {
            val whatsAppIntent = Intent(Intent.ACTION_VIEW)
            val text = ("http://api.whatsapp.com/send?phone=" +
                    phone +
                    "&text=" +
                    Uri.encode(feedback))
            whatsAppIntent.data = Uri.parse(text)
            startActivity(whatsAppIntent)
        } else {
            // A SENDTO intent with a mailto URI limits the choice to email apps; if none resolves,
            // nothing is started and the feedback is not sent.
            val emailIntent = Intent(Intent.ACTION_SENDTO)
            val uriText = "mailto:"
            emailIntent.data = Uri.parse(uriText)
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("info@exampleapp.example"))
            val subject = "Feedback - Example App"
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Feedback - " + "\n")
            emailIntent.putExtra(Intent.EXTRA_TEXT, feedback)
            // Needs the host to be SettingActivity; any other host makes this cast throw.
            if (emailIntent.resolveActivity((context as SettingActivity).packageManager) != null) {
                startActivity(emailIntent)
            }
        }
    }

    /**
     * Tries the store app's market URI first and falls back to the store's web page when no
     * activity handles it.
     */
    private fun launchRateAppIntent() {
        val uri: Uri = Uri.parse("market://details?id=" + context?.packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // NO_HISTORY keeps the store screen out of the back stack, and MULTIPLE_TASK lets it open
        // in a separate task.
        goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + context?.packageName)
            ))
        }
    }

    /**
     * Pins the profile URL to the Instagram app; if that app cannot handle it, the same profile
     * opens without a package restriction, for example in a browser.
     */
    private fun launchInstagramIntent() {
        val uri: Uri = Uri.parse("https://www.instagram.com/exampleapp/")
        val likeIng = Intent(Intent.ACTION_VIEW, uri)
        likeIng.setPackage("com.instagram.android")
        try {
            startActivity(likeIng)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://instagram.com/exampleapp")
            ))
        }
    }

    /**
     * Any failure while starting the Facebook intent ends in a short error toast instead of a
     * crash.
     */
    private fun launchFacebookIntent() {
        try {
            startActivity(getOpenFacebookIntent())
        } catch (e: Exception) {
            Toast.makeText(
                context,
                "Error while opening Facebook.", Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * getPackageInfo throws when Facebook is not installed, which switches to the web page; when
     * it succeeds, the app's own page URI is used. A null context skips the check and returns the
     * app URI.
     */
    private fun getOpenFacebookIntent(): Intent {
        try {
            context?.packageManager?.getPackageInfo("com.facebook.katana", 0)
            return Intent(
                Intent.ACTION_VIEW,
                Uri.parse("fb://page/1234567890")
            )
        } catch (e: Exception) {
            return Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://www.facebook.com/exampleapp")
            )
        }
    }

    /**
     * Empties every table of the local database when getInstance returns one; it needs an attached
     * activity.
     */
    fun clearDatabase() {
        val kukuFMDatabase = KukuFMDatabase.getInstance(activity!!)
        kukuFMDatabase?.clearAllTables()
    }

    /**
     * Shared helper for row clicks: one event whose only property is section_title.
     */
    fun sendEvent(eventName: String, sectionTitle: String) {
        val eventBuilder = EventsManager.setEventName(eventName)
        eventBuilder.addProperty("section_title", sectionTitle).send()
    }

    /**
     * Picks one number at random from a comma-separated remote-config list and places a direct
     * call once CALL_PHONE is granted.
     */
    fun callUs() {
        val phones = FirebaseRemoteConfigManager.getString("call_us_phones")

        // Example: "A,B,C" splits into three entries, and nextInt(3) yields 0, 1 or 2, so each
        // number is equally likely; entries are not trimmed, so spaces after commas stay in the
        // number.
        val arr = phones.split(",")

        val rnds = Random()
        val index = rnds.nextInt(arr.size)

        val phoneNumber = arr[index]
        // Dexter checks the permission and asks for it if needed; only the granted branch places
        // the call.
        Dexter.withActivity(activity)
            .withPermission(Manifest.permission.CALL_PHONE)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                    try {
                        // ACTION_CALL dials immediately without a confirmation screen, and the "+"
                        // is added before the configured digits.
                        startActivity(Intent(Intent.ACTION_CALL).apply {
                            data = Uri.parse("tel:+$phoneNumber")
                        })
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse) {
                    // A denial shows the permission-required dialog instead of calling.
                    showPermissionRequiredDialog(getString(R.string.call_permission_message))
                }

                override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken) {
                    // Continues straight to the system prompt without showing any extra rationale.
                    token.continuePermissionRequest()
                }

            }).check()
    }


}
