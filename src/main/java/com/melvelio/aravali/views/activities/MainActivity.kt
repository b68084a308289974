/*
 * The main screen. It builds five tab containers inside a view pager that the bottom navigation
 * bar drives, and routes requests from other screens (channel, profile, channel list, search,
 * library downloads) into the home or explore container, depending on the selected tab. onCreate
 * wires the parts in a fixed order, then starts the view model, whose config, user and language
 * results come back through the IModuleListener callbacks here. RxBus network events show an
 * offline dialog and resume queued episode downloads from the local database. Player callbacks
 * keep a bottom player bar in sync with MusicPlayer, while Handler-posted runnables show rating
 * and invite bars limited by stored dates and remote-config counts.
 */
package com.melvelio.aravali.views.activities

import android.Manifest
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
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.ViewModelProviders
import com.google.firebase.perf.FirebasePerformance
import com.instabug.library.InstabugTrackingDelegate
import com.scanshop.assists.RxBus
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.services.NotificationListenerService
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.services.notification.NotificationService
import com.melvelio.aravali.utils.DateUtils
import com.melvelio.aravali.utils.DexterUtil
import com.melvelio.aravali.utils.TimeUtils
import com.melvelio.aravali.views.viewmodelfactory.ActivityViewModelFactory
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RatingBar
import com.melvelio.aravali.enums.DefaultFragment
import com.melvelio.aravali.managers.ShareManager
import com.melvelio.aravali.views.adapter.CommonViewStatePagerAdapter
import com.melvelio.aravali.views.widgets.NonSwipeableViewPager
import java.net.MalformedURLException
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.views.fragments.PlayerFragment
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.play.core.install.model.AppUpdateType
import com.melvelio.aravali.enums.LanguageEnum
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.utils.DebugLogger
import com.melvelio.aravali.views.widgets.UIComponentCircleGradient
import java.util.Date
import android.app.SearchManager
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.melvelio.aravali.managers.IntentReceiverManager
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.services.player.service.contentcatalogs.MusicLibrary
import kotlinx.android.synthetic.main.activity_main.*
import com.melvelio.aravali.enums.ChannelListType
import com.wang.avi.AVLoadingIndicatorView
import com.melvelio.aravali.database.KukuFMDatabase
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.managers.worker.ScheduleWorkManager
import com.melvelio.aravali.model.ContentType
import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.model.HomeDataItem
import com.melvelio.aravali.model.SubType
import android.graphics.Rect
import android.os.Parcelable
import androidx.lifecycle.Observer
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import com.melvelio.aravali.managers.worker.ContactsUploadWorker
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.views.widgets.UIComponentCloseBtn
import java.io.Serializable

/**
 * Hosts the bottom-navigation tabs over a NonSwipeableViewPager. Pager pages are assumed to be
 * ordered home, explore, library, radio, profile (0 to 4), matching the menu.
 *
 * Hosts the bottom navigation tabs and routes to channel, profile, list and
 * library screens; also handles the offline dialog, deep links, episode
 * download restarts and the activity's teardown and resume handling.
 */
class MainActivity : BaseActivity(), MainActivityModule.IModuleListener, InAppUpdateManager.AppUpdateTaskListener {
    /**
     * Used only as the DebugLogger tag in showUpdateScreen.
     */
    private val TAG = MainActivity::class.java.simpleName
    /**
     * Id of the episode last drawn into the bottom player. onPlaybackStateChanged compares it with
     * the playing episode, so the whole bar is rebuilt only when the episode changes. It starts at
     * 0, so the first state callback with any other id triggers a refresh.
     */
    var playingEpisodeId = 0
    /**
     * Set by setToRadio when the radio tab is opened from explore. onBackPressed uses it once to
     * return to explore instead of running the radio container's back handling, then clears it.
     */
    var openedRadioViaExploreTab = false
    /**
     * Becomes true when the user taps either button of the offline dialog. While it is true,
     * disconnect events do not show the dialog again. A reconnect resets it to false, and so does
     * each showOfflineDialog call.
     */
    private var isOfflineDialogDismissedByUser: Boolean = false

    /**
     * Created by showOfflineDialog. It is shown on disconnect events and on offline tab taps. It
     * is dismissed and set to null on reconnect, or in onResume while connected.
     */
    private var offlineDialog: CustomBottomSheetDialog? = null

    /**
     * Created during construction, so it posts to the thread that built the activity. The rating
     * and invite runnables are posted here, and onDestroy removes both of them.
     */
    val handler = Handler()
    var inviteRunnable: Runnable? = null
    var ratingRunnable: Runnable? = null
    /**
     * Polls the launch intent every 500 ms for the library-downloads extra. It cancels itself once
     * it has opened the library, otherwise it runs until onDestroy.
     */
    private var episodeTimer: Timer? = null
    /**
     * onDestroy cancels it and sets it to null.
     */
    var sleepTimer: CountDownTimer? = null
    /**
     * Pager position last passed to sendBottomTabClickEvent. It becomes the previous_tab property
     * of the next tab event.
     */
    private var previousTab: Int = 0

    /**
     * The user from the last getMe response that was not consumed by an invite-bar reload.
     */
    private var mProfileMeta: User? = null
    /**
     * The manager and id together keep a second contacts upload from being enqueued while the
     * previous request is still tracked. The observer in enqueueUploadContactWorker clears workId
     * when that work succeeds or fails.
     */
    private var workManager: WorkManager? = null
    private var workId: UUID? = null
    /**
     * Languages from the config response. They fill the first-language popup in
     * showBottomLanguageLayout.
     */
    private var configLanguageList = ArrayList<Language>()
    /**
     * Languages from the content-language response. sendContentLanguage adds the id of the first
     * entry in this list that is marked selected.
     */
    private var responseLanguageList = ArrayList<Language>()
    /**
     * These four flags stay null until setupUpPrefernces reads them from preferences. onCreate and
     * onContentLanguageApiSuccess unwrap them with !!, so setupUpPrefernces must run before
     * getConfig is called.
     */
    private var isLanguageSelected: Boolean? = null
    private var isLanguageCardShown: Boolean? = null
    private var isLangPopupShowed: Boolean? = null
    private var isLangScreenSeen: Boolean? = null

    private var episodeSlug: String = ""
    /**
     * -1 means no saved state was found. onCreate reads the key written by onSaveInstanceState to
     * detect that the activity is being restored.
     */
    private var viewpagerId: Int = -1
    /**
     * True from onSaveInstanceState until the next onResume. addPlayerFragment does nothing while
     * it is set, because showing a fragment after state has been saved throws an
     * IllegalStateException.
     */
    var onSaveInstanceCalled: Boolean = false

    /**
     * Set once the invite runnable has run. If the rating bar was visible at that moment, closing
     * the rating bar shows the invite instead.
     */
    private var showInviteTimerFinished = false
    /**
     * The first view passed to setSearchView wins. getSearchView throws if no view was ever set.
     */
    private var searchView: View? = null
    /**
     * Chooses the colour and label of the contacts button in showFullScreenInvite.
     */
    var isInviteSend: Boolean = false
    private var bottomLanguageSelector: GridBottomSheetDialog? = null

    /**
     * Created in onCreate after the fragments and the pager. Callbacks use ?. on it, so calls made
     * before creation are skipped.
     */
    var viewModel: MainActivityViewModel? = null
    /**
     * The five containers are created in setFragments. setViewPagerAdapter throws a
     * NullPointerException if any of them is still null.
     */
    private var homeFragment: ContainerFragment? = null
    private var libraryFragment: ContainerFragment? = null
    private var exploreFragment: ContainerFragment? = null
    private var accountFragment: ContainerFragment? = null
    private var radioFragment: ContainerFragment? = null
    /**
     * The dialog opened after the user taps a star in the rating bar.
     */
    var ratingFragment: RatingFragment? = null

    private var inAppUpdateManager: InAppUpdateManager? = null

    fun getHomeFragment(): ContainerFragment? = homeFragment

    fun getExploreFragment(): ContainerFragment? = exploreFragment

    fun getLibraryFragment(): ContainerFragment? = libraryFragment

    fun getRadioFragment(): ContainerFragment? = radioFragment

    fun getAccountFragment(): ContainerFragment? = accountFragment

    fun getInAppUpdateManager(): InAppUpdateManager? = inAppUpdateManager

    fun isOfflineDialogDismissedByUser(): Boolean = isOfflineDialogDismissedByUser

    fun setOfflineDialogDismissedByUser(dismissed: Boolean) {
        isOfflineDialogDismissedByUser = dismissed
    }

    /**
     * Called by the update manager to re-enable updateNowBtn, which its click listener disables.
     * This lets the user try again.
     */
    override fun enableInAppUpdateButton() {
        findViewById<MaterialButton>(R.id.updateNowBtn).isEnabled = true
        findViewById<MaterialButton>(R.id.updateNowBtn).isClickable = true
    }

    /**
     * Offers a restart once an update has been downloaded. The Restart action calls completeUpdate
     * only when the dialog callback passes true. AuthManager.activity is unwrapped with !!, so it
     * must be set before this runs.
     */
    override fun showUpdateCompleteDialog() {
        if (isFinishing)
            return

        viewModel?.showBottomSheetDialog(R.layout.bs_dialog_alert,
            getString(R.string.update_downloaded), "", true, layoutInflater, AuthManager.activity!!, true, false,
            getString(R.string.restart), "") {
            if (it) {
                inAppUpdateManager?.completeUpdate()
            }
        }
    }

    /**
     * Decision table: a null forceUpdate does nothing. true with immediate shows the forced
     * screen, and false with flexible shows the skippable one. Any other pair does nothing; for
     * example, forceUpdate true with immediate false shows no screen.
     */
    override fun postConfigAPIAppUpdate(
        forceUpdate: Boolean?,
        kukuFMConfig: KukuFMConfig,
        immediate: Boolean,
        flexible: Boolean
    ) {
        if (isFinishing)
            return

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

    /**
     * Bottom sheet that sends the user to this app's system settings page, where a denied
     * permission can be granted. Cancel only dismisses the sheet.
     */
    fun showPermissionRequiredDialog(title: String) {
        if (isFinishing)
            return

        val bsListener = object : CustomBottomSheetDialog.Listener {
            override fun onDone(bsDialog: CustomBottomSheetDialog) {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // Builds a "package:<name>" URI, which identifies this app to
                // ACTION_APPLICATION_DETAILS_SETTINGS.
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

    /**
     * Saves the languages the server accepted, then recreates the activity so every tab reloads
     * under the new language settings.
     */
    override fun onUpdateLanguagesPostApiSuccess(response: Response<LanguagesResponse>) {
        if (isFinishing)
            return

        LanguageManager.saveSelectedLanguages(response)
        restartMainActivity()
    }

    /**
     * Serves two callers. If an invite button's tag is true, the invite bar asked for the user
     * because no stored user id was available: the invitation is sent and the method returns
     * before any language or profile work. Otherwise the content languages are fetched for this
     * user, and the user is kept in mProfileMeta.
     */
    override fun onGetMeApiSuccess(response: UserResponse) {
        if (isFinishing) {
            return
        }
        // The tag is set to true only by the invite button listeners in showAppInvitePopUp, and it
        // is cleared by sendInvitationViaOtherApp.
        if (findViewById<CardView>(R.id.whatsappBtn)?.tag != null && findViewById<CardView>(R.id.whatsappBtn)?.tag == true) {
            findViewById<ProgressBar>(R.id.miscPreloader).visibility = View.GONE
            sendInvitationViaOtherApp("com.whatsapp")
            return
        } else if (findViewById<MaterialButton>(R.id.othersBtn)?.tag != null && findViewById<MaterialButton>(R.id.othersBtn)?.tag == true) {
            findViewById<ProgressBar>(R.id.miscPreloader).visibility = View.GONE
            sendInvitationViaOtherApp("")
            return
        }
        // The result arrives in onContentLanguageApiSuccess. The !! throws if the response has no
        // user or no id.
        viewModel?.getLanguages(response.user?.id!!)
        mProfileMeta = response.user

        if (!FirebaseRemoteConfigManager.getBoolean("signup_wall_visible")
            && response.user?.hasName()!!.not()
        ) {
            FirebaseAuthUserManager.isUserLoggedIn()
        }
    }

    /**
     * setConfigData may start the in-app update check. The policy link is stored only when the
     * response carries one.
     */
    override fun onConfigApiSuccess(response: Config) {
        setConfigData(response)
        response.policyLink?.let {
            SharedPreferenceManager.setPolicyLink(it)
        }
        // The config carries the languages only while the first-language popup is due (getConfig
        // asks for them then); the user picks the app language from them.
        if (isLangPopupShowed == true && !response.languages.isNullOrEmpty()) {
            configLanguageList = response.languages!!
            showBottomLanguageLayout()
        }
    }

    /**
     * The language-card flag from the response is always stored. The home language card is added
     * only when the language screen has not been seen, the first-language popup is not pending,
     * the user has not selected languages, and the card flag read at onCreate is true, not the one
     * just saved. The home fragment must also be attached.
     */
    override fun onContentLanguageApiSuccess(response: LanguagesResponse) {
        if (isFinishing)
            return

        SharedPreferenceManager.setLanguageCardShown(response.shouldShowLanguageCard)

        if (isLangScreenSeen!!.not() && isLangPopupShowed!!.not() &&
            isLanguageCardShown!! && isLanguageSelected!!.not() &&
            homeFragment != null && homeFragment?.isAdded()!!
        ) {
            responseLanguageList = response.languages
            homeFragment?.addLanguageData(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The first matching branch wins. Night mode leaves the status bar as it is. API 23 and
        // above gets dark status-bar icons, and only API 21–22 gets the accent status-bar colour.
        when {
            SharedPreferenceManager.isNightMode() -> {
            }
            Build.VERSION.SDK_INT >= 23 ->
                    this.window.decorView.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            Build.VERSION.SDK_INT >= 21 -> this.window.statusBarColor =
                ContextCompat.getColor(this, R.color.colorAccent)
        }
        // The trace measures onCreate up to the stop call near the end of this method.
        val myTrace = FirebasePerformance.getInstance().newTrace("mainActivity_onCreate")
        myTrace.start()

        // The key exists only in bundles written by onSaveInstanceState.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("viewpagerId")) {
                viewpagerId = savedInstanceState.getInt("viewpagerId")
            }
        }
        // Restored state without an attached home fragment: the process was recreated
        if (viewpagerId != -1 && (homeFragment == null || !homeFragment!!.isAdded)) {
            // The key is removed before handing off, so this bundle no longer reports the restore.
            savedInstanceState?.remove("viewpagerId")
            startActivity(
                Intent(
                    this,
                    WhenProcessDiedActivity::class.java
                )
            )
            finish()
            return
        }

        // Created before getConfig runs, so the update callbacks triggered by the config response
        // have a manager to use.
        inAppUpdateManager = InAppUpdateManager(this, this)
        inAppUpdateManager?.init()

        // onNewIntent increments this open count as well, so re-delivered intents also count as
        // opens.
        SharedPreferenceManager.incrementNoOfTimesAppOpened()
        initPlayerCallBack()
        // Order matters here: setViewPagerAdapter needs the five fragments from setFragments, the
        // bottom-bar listener reads the adapter it installs, and setupUpPrefernces must fill the
        // flags that getConfig unwraps below.
        setFragments()

        setViewPagerAdapter()
        setClickListenerOnBottomView()
        setupUpPrefernces()
        subscribeCommonTopic()
        // startService can throw IllegalStateException when the app is not allowed to start
        // services from the background. The exception is only printed, and setup continues.
        try {
            startService(
                Intent(
                    this,
                    NotificationListenerService::class.java
                )
            )
            startService(Intent(this, NotificationService::class.java))
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        // Users who are not signed in get an anonymous session. SignInCallback receives the
        // result.
        if (!FirebaseAuthUserManager.isUserLoggedIn()) {
            AuthManager.signInAnonymously(SignInCallback())
        }

        // Common ViewModel Use Case -> trigger Config & User APIs
        viewModel = ViewModelProviders.of(
            this,
            ActivityViewModelFactory(this)
        )[MainActivityViewModel::class.java]
        viewModel?.getConfig(isLangPopupShowed!!)
        viewModel?.getMe()

        // Installed after the adapter exists, so each page change updates the bottom bar's checked
        // item and logs a tab event.
        setSwipeListenerOnViewPager()

        // The timer runs on its own background thread, which is why openLibrary switches to the UI
        // thread. With a 0 ms delay and a 500 ms period it checks the intent right away. It stops
        // only after opening the library; if the extra is missing or false, it keeps polling until
        // onDestroy.
        if (ConnectivityReceiver.isConnected(this@MainActivity)) {
            episodeTimer = Timer()
            // Opens the library downloads once the intent asks for it
            episodeTimer?.scheduleAtFixedRate(
                object : TimerTask() {
                    override fun run() {
                        if (intent.hasExtra("open_library_downloads")) {
                            if (intent.getBooleanExtra("open_library_downloads", false)) {
                                openLibrary()
                                episodeTimer?.cancel()
                                episodeTimer?.purge()
                            }
                        }
                    }
                },
                0,
                500
            )
        }
        // DeepLinkConsumer runs once, 500 ms after start. Its subscription lives in appDisposable
        // with the view model's other subscriptions.
        viewModel?.appDisposable?.add(
            Observable.timer(500, TimeUnit.MILLISECONDS)
                .subscribe(
                    DeepLinkConsumer(this)
                )
        )
        // Player Setup
        setUpBottomPlayer()
        // Only below Lollipop is the indeterminate drawable of btmProgress wrapped and tinted
        // white, then put back.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            val wrapDrawable: Drawable = DrawableCompat.wrap(findViewById<ProgressBar>(R.id.btmProgress).indeterminateDrawable)
            DrawableCompat.setTint(
                wrapDrawable,
                ContextCompat.getColor(this@MainActivity, android.R.color.white)
            )
            findViewById<ProgressBar>(R.id.btmProgress).indeterminateDrawable = DrawableCompat.unwrap(wrapDrawable)
        }

        // Resumes at most one pending episode download when the app opens online.
        if (ConnectivityReceiver.isConnected(this@MainActivity)) {
            nextEpisodeToDownload()
        }
        // Network handler. On disconnect, a logged-in user who has not dismissed the offline
        // dialog sees it, reusing an existing dialog. On reconnect, the dismissal flag resets, one
        // pending download resumes for logged-in users, the dialog closes, and each tab container
        // that exists is notified.
        viewModel?.appDisposable?.add(
            RxBus.listen(RxEvent.NetworkConnectivity::class.java).subscribe(

                object : Consumer<RxEvent.NetworkConnectivity> {
                    override fun accept(event: RxEvent.NetworkConnectivity) {
                        Log.d("onNetworkConnection 2", event.isConnected.toString())
                        if (!event.isConnected) {
                            if (FirebaseAuthUserManager.isUserLoggedIn() && !isOfflineDialogDismissedByUser()) {
                                // A dialog is built only when none exists, so repeated disconnect
                                // events reuse the same one.
                                if (offlineDialog == null) {
                                    showOfflineDialog()
                                }
                                try {
                                    // show can throw BadTokenException if the window is no longer
                                    // valid. The exception is caught and printed, so this handler
                                    // does not crash.
                                    offlineDialog?.show()
                                } catch (e: WindowManager.BadTokenException) {
                                    e.printStackTrace()
                                }
                            }
                        } else {
                            // A later disconnect can show the dialog again, even if the user
                            // dismissed it during this outage.
                            setOfflineDialogDismissedByUser(false)
                            if (FirebaseAuthUserManager.isUserLoggedIn()) {
                                nextEpisodeToDownload()
                            }
                            if (offlineDialog != null) {
                                offlineDialog?.dismiss()
                                offlineDialog = null
                            }
                            // Only the connected branch reaches this point, so the containers are
                            // notified of reconnects but never of disconnects.
                            if (getHomeFragment() != null)
                                getHomeFragment()?.onNetworkConnectionChanged(event.isConnected)
                            if (getAccountFragment() != null)
                                getAccountFragment()?.onNetworkConnectionChanged(event.isConnected)
                            if (getExploreFragment() != null)
                                getExploreFragment()?.onNetworkConnectionChanged(event.isConnected)
                            if (getRadioFragment() != null)
                                getRadioFragment()?.onNetworkConnectionChanged(event.isConnected)
                            if (getLibraryFragment() != null)
                                getLibraryFragment()?.onNetworkConnectionChanged(event.isConnected)
                        }
                    }
                }

            )
        )

        // Action events, including the rating and invite timer starts published just below, are
        // handled by ActionConsumer.
        viewModel?.appDisposable?.add(
            RxBus.listen(RxEvent.Action::class.java).subscribe(
                ActionConsumer(this)
            )
        )
        // The main screen is up: the rating and invite bars' timers start (ActionConsumer checks their flags)
        RxBus.publish(RxEvent.Action(RxEventType.START_RATING_POPUP_TIMER))
        RxBus.publish(RxEvent.Action(RxEventType.START_INVITE_POPUP_TIMER))

        // The Instabug key and the storage permission check go together.
        // InstabugPermissionListener receives the permission result.
        val instaBugKey = getString(R.string.instabug_key)
        DexterUtil.with(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .setListener(InstabugPermissionListener(this, instaBugKey)).check()
        myTrace.stop()
        // The night-mode separator above the player is shown only in night mode.
        if (SharedPreferenceManager.isNightMode()) {
            findViewById<View>(R.id.playerSeperatorNightMode).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.playerSeperatorNightMode).visibility = View.GONE
        }
    }

    /**
     * When the application has Instabug enabled, every touch is passed to Instabug's tracking
     * delegate before normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if ((this.application as KukuFMApplication).instabugEnabled) {
            InstabugTrackingDelegate.notifyActivityGotTouchEvent(
                ev,
                this
            )
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Builds the rating runnable with the popup limit parsed from a remote string, then posts it.
     * toInt throws NumberFormatException if that string is not a number. rating_delayed_time is
     * used directly as milliseconds, unlike the invite delay below.
     */
    internal fun showRating() {
        setRatingRunnable(
            FirebaseRemoteConfigManager.getString("rating_popup_count").toInt()
        )
        // The delay is unwrapped with !!, so a null value from the config manager throws here.
        val ms = FirebaseRemoteConfigManager.getLong("rating_delayed_time")
        this.ratingRunnable?.let {
            handler.postDelayed(
                it,
                ms!!
            )
        }
    }

    /**
     * invite_delayed_time is read as seconds. For example, a value of 30 posts the runnable 30 ×
     * 1000 = 30000 ms later.
     */
    internal fun startInviteTimer() {
        setInviteRunnable()
        val ms = FirebaseRemoteConfigManager.getLong("invite_delayed_time")
        this.inviteRunnable?.let {
            handler.postDelayed(
                it,
                ms!! * 1000
            )
        }
    }

    /**
     * Shows the invite bar only when the shown count is below the remote limit. If a date was
     * stored, today must also be a later day than that date. Each showing logs an event, stores
     * today's date and increments the count. Example: with a limit of 3 and a count of 2, the bar
     * shows and the count becomes 3, so no later day can show it again.
     */
    private fun showInvite() {
        val inviteCount = FirebaseRemoteConfigManager.getString("invite_popup_count").toInt()
        // The stored value keeps only the day, so two showings on the same day are compared as
        // equal dates.
        val sdf = SimpleDateFormat("dd-MM-yyyy")
        var invPopCount = SharedPreferenceManager.getInvitePopupCount()
        val lastInvShown = SharedPreferenceManager.getLastInvitePopupShown()
        // When the stored date string equals "", only the count limit is checked.
        if (lastInvShown == "") {
            if (invPopCount < inviteCount) {
                val viewGroup = findViewById<FrameLayout>(R.id.bottom_sheet)
                // Whatever view sits at index 0 of bottom_sheet is removed before the invite bar
                // is shown.
                if (viewGroup.childCount > 0) viewGroup.removeViewAt(0)
                showAppInvitePopUp()
                EventsManager
                    .setEventName("invite_bottom_bar_viewed")
                    .send()
                SharedPreferenceManager.setLastInvitePopupShown(sdf.format(TimeUtils.getNowDate()))
                SharedPreferenceManager.setInvitePopupCount(++invPopCount)
            }
        } else {
            val lastShowndate = sdf.parse(lastInvShown)
            if (DateUtils.isAfterDay(
                    TimeUtils.getNowDate(),
                    lastShowndate
                ) && invPopCount < inviteCount
            ) {
                val viewGroup = findViewById<FrameLayout>(R.id.bottom_sheet)
                if (viewGroup.childCount > 0) viewGroup.removeViewAt(0)
                showAppInvitePopUp()
                EventsManager
                    .setEventName("invite_bottom_bar_viewed")
                    .send()
                SharedPreferenceManager.setLastInvitePopupShown(sdf.format(TimeUtils.getNowDate()))
                SharedPreferenceManager.setInvitePopupCount(++invPopCount)
            }
        }
    }

    /**
     * The rating bar is skipped entirely while the update screen is visible. It slides up only if
     * currently hidden. Any rating change hides the bar, logs the rating and opens a
     * non-cancelable RatingFragment with the rating as a string argument. Closing the bar shows
     * the invite if its timer already fired while the rating bar was in the way.
     */
    private fun showRatingPopUp() {
        val updateLayout = findViewById<View>(R.id.updateLayout)
        if (updateLayout != null && updateLayout.visibility == View.VISIBLE) {
            return
        }
        if (!isFinishing) {
            if (findViewById<View>(R.id.llRating).visibility == View.GONE) {
                val animation = AnimationUtils.loadAnimation(this, R.anim.slide_up)
                animation.fillAfter = true
                findViewById<View>(R.id.llRating).startAnimation(animation)
                findViewById<View>(R.id.llRating).visibility = View.VISIBLE
            }
            findViewById<RatingBar>(R.id.rtBar).onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { _, _, _ ->
                findViewById<View>(R.id.llRating).visibility = View.GONE
                EventsManager.setEventName("rating_bottom_bar_rated")
                    .addProperty("rating", findViewById<RatingBar>(R.id.rtBar).rating)
                    .send()
                ratingFragment = RatingFragment()
                ratingFragment?.isCancelable = false
                val args = Bundle()
                args.putString("rating", findViewById<RatingBar>(R.id.rtBar).rating.toString())
                ratingFragment?.arguments = args
                ratingFragment?.show(supportFragmentManager, RatingFragment.TAG)
            }
            findViewById<ImageView>(R.id.closeBt).setOnClickListener {
                findViewById<View>(R.id.llRating).visibility = View.GONE
                EventsManager.setEventName("rating_bottom_bar_dismissed").send()
                if (showInviteTimerFinished) {
                    showInvite()
                }
            }
        }
    }

    /**
     * The invite bar is skipped while the update screen is visible. Both share buttons send at
     * once when a stored user id exists. Otherwise they mark their tag, show the preloader and
     * call getMe, and onGetMeApiSuccess finishes the send. A non-null tag means a load is already
     * pending, so repeated taps are ignored.
     */
    private fun showAppInvitePopUp() {
        val updateLayout = findViewById<View>(R.id.updateLayout)
        if (updateLayout != null && updateLayout.visibility == View.VISIBLE) {
            return
        }
        if (findViewById<View>(R.id.llShare).visibility == View.GONE) {
            val animation = AnimationUtils.loadAnimation(this, R.anim.slide_up)
            animation.fillAfter = true
            findViewById<View>(R.id.llShare).startAnimation(animation)
            findViewById<View>(R.id.llShare).visibility = View.VISIBLE
        }

        // A set tag means the user is still being loaded for this invite
        findViewById<CardView>(R.id.whatsappBtn).setOnClickListener {
            val btn = findViewById<CardView>(R.id.whatsappBtn)
            if (btn?.tag == null) {
                if (SharedPreferenceManager.getUser()?.id != null) {
                    sendInvitationViaOtherApp("com.whatsapp")
                } else {
                    findViewById<CardView?>(R.id.whatsappBtn)?.tag = true
                    findViewById<ProgressBar>(R.id.miscPreloader).visibility = View.VISIBLE
                    viewModel?.getMe()
                }
            }
        }
        findViewById<MaterialButton>(R.id.othersBtn).setOnClickListener {
            val btn = findViewById<MaterialButton>(R.id.othersBtn)
            if (btn?.tag == null) {
                if (SharedPreferenceManager.getUser()?.id != null) {
                    sendInvitationViaOtherApp("")
                } else {
                    findViewById<MaterialButton?>(R.id.othersBtn)?.tag = true
                    findViewById<ProgressBar>(R.id.miscPreloader).visibility = View.VISIBLE
                    viewModel?.getMe()
                }
            }
        }

        // Closing the bar only hides it and logs the dismissal. The counters updated in showInvite
        // stay as they are.
        findViewById<ImageView>(R.id.closeShareBt).setOnClickListener {
            findViewById<View>(R.id.llShare).visibility = View.GONE
            EventsManager.setEventName("invite_bottom_bar_dismissed").send()
        }
    }

    /**
     * Clears both pending tags first, so later taps start fresh. Then it shares, logs which button
     * was used (judged by whether packageType is empty) and hides the bar.
     */
    private fun sendInvitationViaOtherApp(packageType: String) {
        findViewById<CardView>(R.id.whatsappBtn).tag = null
        findViewById<MaterialButton?>(R.id.othersBtn)?.tag = null
        sendInvitation(packageType)
        val hasWhatsapp = !CommonUtil.isAppInstalled(CommonUtil.context!!, "com.whatsapp")
        EventsManager.setEventName(if (packageType.isNotEmpty()) "invite_bottom_bar_whatsapp_clicked" else "invite_bottom_bar_other_clicked")
            .addProperty("has_whatsapp", hasWhatsapp)
            .send()
        findViewById<View>(R.id.llShare).visibility = View.GONE
    }

    /**
     * Passes the target package, the "invite_referrals" value, false and SendInvitationListener to
     * ShareManager. A MalformedURLException is printed, and execution continues. Only a
     * "com.whatsapp" share hides a visible full-screen invite; "" and "*" leave it open.
     */
    private fun sendInvitation(packageType: String) {
        try {
            ShareManager(this@MainActivity, packageType, "invite_referrals", false, SendInvitationListener())
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        if (packageType == "com.whatsapp") {
            if (findViewById<View>(R.id.appInviteLayout).visibility == View.VISIBLE) {
                findViewById<View>(R.id.appInviteLayout).visibility = View.GONE
            }
        }
    }

    /**
     * Loads the four language flags that onCreate and onContentLanguageApiSuccess unwrap with !!.
     */
    private fun setupUpPrefernces() {
        isLangPopupShowed = SharedPreferenceManager.getLanguagePopupShowed()
        isLangScreenSeen = SharedPreferenceManager.isLanguageScreenSeen()
        isLanguageCardShown = SharedPreferenceManager.isLanguageCardShown()
        isLanguageSelected = SharedPreferenceManager.isLanguageSelected()
    }

    /**
     * One container per tab, each started on its DefaultFragment.
     */
    private fun setFragments() {
        homeFragment = ContainerFragment.newInstance(DefaultFragment.HOME)
        exploreFragment = ContainerFragment.newInstance(DefaultFragment.EXPLORE)
        libraryFragment = ContainerFragment.newInstance(DefaultFragment.LIBRARY)
        radioFragment = ContainerFragment.newInstance(DefaultFragment.RADIO)
        accountFragment = ContainerFragment.newInstance(DefaultFragment.ACCOUNT)
    }

    /**
     * Does nothing if the pager already has an adapter. The addItem order sets positions 0–4
     * (home, explore, library, radio, account), which the currentItem checks and
     * sendBottomTabClickEvent rely on. An offscreen limit of 4 keeps all five pages alive. When
     * starting offline, OfflineDialogTimerTask runs after 1000 ms.
     */
    internal fun setViewPagerAdapter() {
        if (findViewById<NonSwipeableViewPager>(R.id.viewPager).adapter == null) {
            val adapter = CommonViewStatePagerAdapter(supportFragmentManager)
            adapter.addItem(homeFragment ?: throw NullPointerException(), resources.getString(R.string.title_home))
            adapter.addItem(exploreFragment ?: throw NullPointerException(), resources.getString(R.string.title_explore))
            adapter.addItem(libraryFragment ?: throw NullPointerException(), resources.getString(R.string.title_library))
            adapter.addItem(radioFragment ?: throw NullPointerException(), resources.getString(R.string.title_radio))
            adapter.addItem(accountFragment ?: throw NullPointerException(), resources.getString(R.string.title_account))
            findViewById<NonSwipeableViewPager>(R.id.viewPager).offscreenPageLimit = 4
            findViewById<NonSwipeableViewPager>(R.id.viewPager).adapter = adapter
            if (!ConnectivityReceiver.isConnected(this)) {
                Timer().schedule(OfflineDialogTimerTask(this), 1000)
            }
        }
    }

    /**
     * Tab positions are looked up by the menu item's title in the adapter. Home, explore, radio
     * and profile refuse to open offline: they show a fresh offline dialog and return false, so
     * the selection does not change. Library stays reachable for downloads.
     */
    private fun setClickListenerOnBottomView() {
        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener { item ->
            val viewPagerAdapter: CommonViewStatePagerAdapter = (findViewById<NonSwipeableViewPager>(R.id.viewPager).adapter as CommonViewStatePagerAdapter)
            val pos: Int = viewPagerAdapter.getPositionByTitle(item.title.toString())
            when (item.itemId) {
                R.id.nav_home -> {
                    if (!ConnectivityReceiver.isConnected(this)) {
                        // showOfflineDialog replaces any existing dialog and resets the dismissal
                        // flag before this call shows it.
                        showOfflineDialog()
                        offlineDialog?.show()
                        return@setOnNavigationItemSelectedListener false
                    }
                    item.setIcon(R.drawable.ic_home_selected)
                    // Tapping the already selected tab resets it to its first page
                    if (findViewById<NonSwipeableViewPager>(R.id.viewPager).currentItem == 0) {
                        getHomeFragment()!!.setToAllPage()
                    } else {
                        findViewById<NonSwipeableViewPager>(R.id.viewPager).setCurrentItem(pos, true)
                    }
                    true
                }
                R.id.nav_explore -> {
                    if (!ConnectivityReceiver.isConnected(this)) {
                        showOfflineDialog()
                        offlineDialog?.show()
                        return@setOnNavigationItemSelectedListener false
                    }
                    item.setIcon(R.drawable.ic_explore_gradient)
                    // Explore is pager position 1.
                    if (findViewById<NonSwipeableViewPager>(R.id.viewPager).currentItem == 1) {
                        getExploreFragment()!!.setToAllPage()
                    } else {
                        findViewById<NonSwipeableViewPager>(R.id.viewPager).setCurrentItem(pos, true)
                    }
                    true
                }
                R.id.nav_library -> {
                    item.setIcon(R.drawable.ic_library_gradient)
                    findViewById<NonSwipeableViewPager>(R.id.viewPager).setCurrentItem(pos, true)
                    true
                }
                R.id.nav_radio -> {
                    if (!ConnectivityReceiver.isConnected(this)) {
                        showOfflineDialog()
                        offlineDialog?.show()
                        return@setOnNavigationItemSelectedListener false
                    }
                    item.setIcon(R.drawable.ic_radio_gradient)
                    findViewById<NonSwipeableViewPager>(R.id.viewPager).setCurrentItem(pos, true)
                    true
                }
                R.id.nav_profile -> {
                    if (!ConnectivityReceiver.isConnected(this)) {
                        showOfflineDialog()
                        offlineDialog?.show()
                        return@setOnNavigationItemSelectedListener false
                    }
                    item.setIcon(R.drawable.ic_profile_gradient)
                    // The account container is pager position 4.
                    if (findViewById<NonSwipeableViewPager>(R.id.viewPager).currentItem == 4) {
                        getAccountFragment()!!.setToAllPage()
                    } else {
                        findViewById<NonSwipeableViewPager>(R.id.viewPager).setCurrentItem(pos, true)
                    }
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Keeps the bottom bar in step with the pager. menu.getItem(position) assumes the menu items
     * are ordered like the pager pages.
     */
    private fun setSwipeListenerOnViewPager() {
        findViewById<NonSwipeableViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                sendBottomTabClickEvent(position)
                findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(position).isChecked = true
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    /**
     * Logs a click event named after the new page, with the previous tab's title. Example:
     * previousTab 0 and position 2 send "bottom_nav_library_clicked" with the home title, then
     * previousTab becomes 2. A position above 4 sends nothing but is still stored.
     */
    private fun sendBottomTabClickEvent(position: Int) {
        val previousTabString: String = when (previousTab) {
            0 -> getString(R.string.title_home)
            1 -> getString(R.string.title_explore)
            2 -> getString(R.string.title_library)
            3 -> getString(R.string.title_radio)
            4 -> getString(R.string.title_profile)
            else -> getString(R.string.title_home)
        }
        when (position) {
            0 -> {
                EventsManager.setEventName("bottom_nav_home_clicked")
                    .addProperty(
                        "previous_tab",
                        previousTabString
                    ).send()
            }
            1 -> {
                EventsManager.setEventName("bottom_nav_explore_clicked")
                    .addProperty("previous_tab", previousTabString)
                    .send()
            }
            2 -> {
                EventsManager.setEventName("bottom_nav_library_clicked")
                    .addProperty("previous_tab", previousTabString)
                    .send()
            }
            3 -> {
                EventsManager.setEventName("bottom_nav_radio_clicked")
                    .addProperty("previous_tab", previousTabString)
                    .send()
            }
            4 -> {
                EventsManager.setEventName("bottom_nav_account_clicked")
                    .addProperty("previous_tab", previousTabString).send()
            }
        }
        previousTab = position
    }

    /**
     * Starts LoginActivity for a result, passing the source enum's name as the "source" extra.
     */
    fun login(
        requestCode: Int,
        source: RxEventType,
    ) {
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("source", source.name)
        startActivityForResult(intent, requestCode)
    }

    /**
     * Back is handled in priority order: full-screen invite, update screen, open player fragment,
     * return to explore after a radio jump, then the selected tab's container. A container whose
     * onBackPressed returns true lets the activity act: home leaves the screen, and the other tabs
     * go to home or leave.
     */
    override fun onBackPressed() {
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag(PlayerFragment.TAG)

        val appInviteLayout: View? = findViewById(R.id.appInviteLayout)
        if (appInviteLayout != null && appInviteLayout.visibility == View.VISIBLE) {
            appInviteLayout.visibility = View.GONE
            return
        }

        val updateLayout: View? = findViewById(R.id.updateLayout)
        if (updateLayout != null && updateLayout.visibility == View.VISIBLE) {
            updateLayout.visibility = View.GONE
            return
        }

        if (fragment != null && fragment is PlayerFragment) {
            fragment.dismissFragment()
        } else if (openedRadioViaExploreTab) {
            openedRadioViaExploreTab = false
            findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_explore
        } else {
            when (findViewById<BottomNavigationView>(R.id.navigation).selectedItemId) {
                R.id.nav_home -> {
                    if (homeFragment != null && homeFragment?.isAdded == true && homeFragment!!.onBackPressed() == true) {
                        super.onBackPressed()
                    }
                }

                // The back-stack count is read before the container handles back, because that
                // call may change it.
                R.id.nav_library -> {
                    if (libraryFragment != null && libraryFragment?.isAdded == true) {
                        val backStackEntryCount: Int? =
                            libraryFragment?.childFragmentManager?.backStackEntryCount
                        if (libraryFragment!!.onBackPressed() == true) {
                            skipToHomeTabOrFinish()
                        } else if (!ConnectivityReceiver.isConnected(this) && backStackEntryCount == 1) {
                            // Offline with only the root library page left: leave the screen
                            super.onBackPressed()
                        }

                    }
                }

                R.id.nav_explore -> {
                    if (exploreFragment != null && exploreFragment?.isAdded == true && exploreFragment!!.onBackPressed() == true) {
                        skipToHomeTabOrFinish()
                    }
                }

                R.id.nav_radio -> {
                    if (radioFragment != null && radioFragment?.isAdded == true && radioFragment!!.onBackPressed() == true) {
                        skipToHomeTabOrFinish()
                    }
                }

                R.id.nav_profile -> {
                    if (accountFragment != null && accountFragment?.isAdded == true && accountFragment!!.onBackPressed() == true) {
                        skipToHomeTabOrFinish()
                    }
                }

                else -> super.onBackPressed()
            }
        }
    }

    /**
     * From any tab other than home this switches to home. From home it runs the default back
     * behaviour.
     */
    fun skipToHomeTabOrFinish() {
        if (findViewById<BottomNavigationView>(R.id.navigation).selectedItemId != R.id.nav_home) {
            findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_home
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Feedback reasons are stored only when the config also carries kukuFMConfig; without it, both
     * the update check and the reasons are skipped.
     */
    private fun setConfigData(config: Config?) {
        val kukuFMConfig: KukuFMConfig? = config?.kukuFMConfig
        if (kukuFMConfig != null) {
            postConfigInAppUpdateCheck(kukuFMConfig)
            if (config?.feedbackReasons != null) {
                SharedPreferenceManager
                    .setFeedbackReasons(config.feedbackReasons!!)
            }
        }
    }

    /**
     * Both the update screen and the bottom navigation are set from one flag, and the rating and
     * share bars are always hidden, so neither bar stays above the update screen.
     */
    private fun toggleUpdateScreenVisibility(visibility: Boolean) {
        findViewById<LinearLayout>(R.id.llRating).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llShare).visibility = View.GONE
        findViewById<View>(R.id.updateLayout).visibility = if (visibility) View.VISIBLE else View.GONE
        findViewById<BottomNavigationView>(R.id.navigation).visibility = if (visibility) View.GONE else View.VISIBLE
    }

    /**
     * Compares the fixed version code 185 with the config. Example: a minVersionCode of 190 gives
     * a forced update. A minimum of 180 with a latest of 190 gives a skippable one. If both are at
     * or below 185, nothing is passed on. latestVersionCode is read only when the minimum check
     * fails.
     */
    private fun postConfigInAppUpdateCheck(configResponse: KukuFMConfig) {
        var isForceUpdate: Boolean? = null
        if (185 < configResponse.minVersionCode!!) isForceUpdate = true
        else if (185 < configResponse.latestVersionCode!!) isForceUpdate = false

        if (isForceUpdate != null)
            inAppUpdateManager?.postConfigInAppUpdateCheck(isForceUpdate, configResponse)
    }

    /**
     * A forced update shows minimumVersionInfo's image, texts and button label, and hides the
     * cancel button. A skippable update shows latestVersionInfo at most once per calendar day,
     * judged by the stored date string. Both button listeners are installed even when the
     * skippable screen is not shown.
     */
    private fun showUpdateScreen(forceUpdate: Boolean, model: KukuFMConfig) {
        DebugLogger.d(
            TAG, "CurrentAppVersionCode = 185\nMinimumAppVersionCode = ${model.minVersionCode}\nLatestAppVersionCode = ${model.latestVersionCode}"
        )
        try {
            if(forceUpdate) {
                toggleUpdateScreenVisibility(true)
                EventsManager.setEventName("app_force_update_screen_viewed").send()
                if (model.minimumVersionInfo?.image != null && model.minimumVersionInfo?.image?.isNotEmpty() == true) {
                    findViewById<AppCompatImageView>(R.id.updateImageIv).visibility = View.VISIBLE
                    findViewById<UIComponentCircleGradient>(R.id.updateImageDefault).visibility = View.GONE
                    ImageManager.loadImage(findViewById<AppCompatImageView>(R.id.updateImageIv), model.minimumVersionInfo?.image)
                } else {
                    findViewById<AppCompatImageView>(R.id.updateImageIv).visibility = View.GONE
                    findViewById<UIComponentCircleGradient>(R.id.updateImageDefault).visibility = View.VISIBLE
                    findViewById<UIComponentCircleGradient>(R.id.updateImageDefault).setImageResource(R.drawable.ic_update)
                }
                if (model.minimumVersionInfo?.btnText != null)
                    findViewById<MaterialButton>(R.id.updateNowBtn).text = model.minimumVersionInfo?.btnText
                findViewById<MaterialButton>(R.id.updateCancelBtn).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.updateHeaderTv).text = model.minimumVersionInfo?.title
                findViewById<AppCompatTextView>(R.id.updateDescriptionTv).text = model.minimumVersionInfo?.description
            }
            else {
                val formatter = SimpleDateFormat("dd-MM-yyyy")
                val lastUpdateAppShown = SharedPreferenceManager.getLastUpdateAppShown()
                val dateNow: String = formatter.format(Date())
                // Dates are compared at day precision after formatting. A stored date from
                // yesterday is before today, so the screen shows; a stored date of today is not,
                // so it stays hidden.
                if(!CommonUtil.textIsEmpty(lastUpdateAppShown))
                {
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
                // The button stays disabled until enableInAppUpdateButton re-enables it, which
                // keeps a second tap from requesting another update.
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

    /**
     * Stores today's date before filling the screen, so another config response on the same day
     * does not show it again.
     */
    private fun showLatestUpdateAppScreen(model: KukuFMConfig, dateNow: String) {
        toggleUpdateScreenVisibility(true)
        EventsManager.setEventName("app_skippable_update_screen_viewed").send()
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

    /**
     * Shows a non-cancelable grid of the config languages. Picking one logs its slug, sets the app
     * language code through LanguageEnum, clears the popup flag and posts that single language id.
     * onUpdateLanguagesPostApiSuccess then recreates the activity. A null slug throws at the !!.
     */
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
        bottomLanguageSelector?.setCancelable(false)
        bottomLanguageSelector?.show()
    }

    /**
     * Marks languages as selected before opening settings, so the home language card's condition
     * in onContentLanguageApiSuccess no longer holds.
     */
    fun openAppLanguage() {
        EventsManager.setEventName("home_language_section_clicked")
            .send()
        SharedPreferenceManager.setLanguageSelected(true)
        val intent = Intent(this, SettingActivity::class.java)
        intent.putExtra("source", "home")
        startActivity(intent)
    }

    fun openChangeLanguageFragment() {
        val intent = Intent(this, SettingActivity::class.java)
        intent.putExtra("source", "app_language")
        startActivity(intent)
    }

    /**
     * Sends the ids of the given languages plus the first selected entry of responseLanguageList.
     * That list must contain a selected entry, or [0] throws IndexOutOfBoundsException. The extra
     * id is added even if it is already in the list. The empty slug marks this as a
     * content-language update.
     */
    fun sendContentLanguage(list: java.util.ArrayList<Language>) {
        SharedPreferenceManager.setLanguageSelected(true)
        val selectedIds = java.util.ArrayList<Int>()
        selectedIds.clear()
        list.forEach { lang ->
            selectedIds.add(
                lang.id!!
            )
        }
        selectedIds.add(responseLanguageList.filter { lang -> lang.isSelected }[0].id!!)
        viewModel?.updateLanguages("", selectedIds)
    }

    /**
     * Recreating rebuilds the tabs and calls onCreate again, where the four language flags are
     * reloaded from preferences.
     */
    internal fun restartMainActivity() {
        recreate()
    }

    /**
     * Subscribes to the "all-users" messaging topic; SubscribeCommonTopicListener receives the
     * result.
     */
    private fun subscribeCommonTopic() {
        FirebaseMessaging.getInstance().subscribeToTopic("all-users").addOnCompleteListener(SubscribeCommonTopicListener)
    }

    /**
     * The activity's stored intent is not replaced here, so the episodeTimer poll still reads the
     * original one. That is why the downloads extra is handled directly. A search action with a
     * non-empty query goes, after 250 ms, to the library search or to SearchActivity.
     * "open_player" opens the player unless a radio is playing. Any other data URI is filtered as
     * a deep link.
     */
    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        SharedPreferenceManager.incrementNoOfTimesAppOpened()
        if (newIntent?.hasExtra("open_library_downloads") == true && newIntent.getBooleanExtra("open_library_downloads", false)) {
            // isAdded is unwrapped with !!, so a null libraryFragment throws here.
            if (libraryFragment?.isAdded!!) {
                navigation.selectedItemId = R.id.nav_library
                libraryFragment?.addMyDownloadsFragment()
            }
        }

        if (newIntent!!.action != null && "android.intent.action.SEARCH" == newIntent.action) {
            val query = newIntent.getStringExtra(SearchManager.QUERY)
            if (!CommonUtil.textIsEmpty(query)) {
                EventsManager.setEventName("voice_searched")
                    .addProperty("search_keyword", query)
                    .send()
                Handler().postDelayed({
                    if (navigation.selectedItemId == R.id.nav_library) {
                        libraryFragment?.setLibrarySearchQuery(query)
                    } else {
                        // getSearchView throws if setSearchView was never called.
                        startSearchActivity(getSearchView(), query, null)
                    }
                }, 250)
            }
        } else if (newIntent.action == "open_player") {
            EventsManager.sendCommonPlayerScreenEvents("notification_player_clicked")
            // Opens the player when MusicPlayer reports no playing type, or when MusicLibrary's
            // type is not "radio".
            if (CommonUtil.textIsEmpty(MusicPlayer.getPlayingType()) || !MusicLibrary.getPlayingType()
                    .equals("radio")
            ) {
                addPlayerFragment()
            }
        } else if (newIntent.data != null) {
            val intentReceiverManager = IntentReceiverManager(this)
            intentReceiverManager.startFilteringIntent(newIntent) { data ->
                openedViaDeepLink(data)
            }
        }
    }

    /**
     * Returns without hiding anything when no channel or episode is playing. Otherwise the
     * slide-down animation runs, and the views are set to GONE 300 ms later so the animation can
     * play first. Removing the touch listener stops taps from opening the player while the bar is
     * hidden.
     */
    override fun hideBottomPlayer() {
        super.hideBottomPlayer()
        if (MusicPlayer.getPlayingChannel() == null || MusicPlayer.getPlayingEpisode() == null) return
        Handler().postDelayed({
            playerContainer.visibility = View.GONE
            playerTouchContainer.visibility = View.GONE
            playerSeperatorNightMode.visibility = View.GONE
        }, 300)
        val animation = AnimationUtils.loadAnimation(this, R.anim.slide_down)
        animation.fillAfter = true
        playerContainer.startAnimation(animation)
        playerTouchContainer.setOnTouchListener(null)
    }

    /**
     * Does nothing after the user closed the bar, or when nothing is playing. The animation runs
     * only when the container is GONE, so repeated calls do not restart it. The touch listener is
     * installed again because hideBottomPlayer removed it.
     */
    override fun showBottomPlayer() {
        super.showBottomPlayer()
        if (MusicPlayer.isIsToHideBottomPlayer() || MusicPlayer.getPlayingChannel() == null || MusicPlayer.getPlayingEpisode() == null) return
        if (playerContainer.visibility == View.GONE) {
            val animation = AnimationUtils.loadAnimation(this, R.anim.slide_up)
            animation.fillAfter = true
            playerContainer.startAnimation(animation)
            playerContainer.visibility = View.VISIBLE
            playerTouchContainer.visibility = View.VISIBLE
            playerSeperatorNightMode.visibility = View.VISIBLE
            setPlayerTouchListener()
        }
    }

    private fun setUpBottomPlayer() {
        if (MusicPlayer.getPlayingChannel() != null && MusicPlayer.getPlayingEpisode() != null) setOrUpdatePlayerData()
    }

    /**
     * When nothing is playing, the bar slides away and the method returns. A different episode id
     * causes a full refresh first. Then the controls follow the state: playing shows pause and
     * next, paused or stopped shows play and close, and buffering swaps the play button for the
     * spinner. The bar is then shown.
     */
    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        super.onPlaybackStateChanged(state)
        if (MusicPlayer.getPlayingChannel() == null || MusicPlayer.getPlayingEpisode() == null) {
            val animation = AnimationUtils.loadAnimation(this, R.anim.slide_down)
            animation.fillAfter = true
            playerContainer.startAnimation(animation)
            playerContainer.visibility = View.GONE
            playerTouchContainer.visibility = View.GONE
            playerTouchContainer.setOnTouchListener(null)
            return
        } else if (playingEpisodeId != MusicPlayer.getPlayingEpisode()!!.id!!) {
            playingEpisodeId = MusicPlayer.getPlayingEpisode()!!.id!!
            setOrUpdatePlayerData()
        }
        // A null state still gets the episode refresh above, but leaves the controls unchanged.
        if (state == null) return
        when {
            state.state == PlaybackStateCompat.STATE_PLAYING -> {
                btmPlayPause.setImageResource(R.drawable.ic_pause_white)
                forwardNext.visibility = View.VISIBLE
                close.visibility = View.GONE

            }
            state.state == PlaybackStateCompat.STATE_PAUSED || state.state == PlaybackStateCompat.STATE_STOPPED -> {
                btmPlayPause.setImageResource(R.drawable.ic_play_white)
                forwardNext.visibility = View.GONE
                close.visibility = View.VISIBLE
            }
            else -> {
                forwardNext.visibility = View.VISIBLE
                close.visibility = View.GONE
            }
        }
        if (state.state == PlaybackStateCompat.STATE_BUFFERING) {
            btmPlayPause.visibility = View.GONE
            btmProgress.visibility = View.VISIBLE
        } else {
            btmPlayPause.visibility = View.VISIBLE
            btmProgress.visibility = View.GONE
        }
        showBottomPlayer()
    }

    /**
     * Takes the same empty-player path as onPlaybackStateChanged. Otherwise it redraws the whole
     * bar on every metadata change, without the episode-id check.
     */
    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        if (MusicPlayer.getPlayingChannel() == null || MusicPlayer.getPlayingEpisode() == null) {
            val animation = AnimationUtils.loadAnimation(this, R.anim.slide_down)
            animation.fillAfter = true
            playerContainer.startAnimation(animation)
            playerContainer.visibility = View.GONE
            playerTouchContainer.visibility = View.GONE
            playerTouchContainer.setOnTouchListener(null)
            return
        }
        setOrUpdatePlayerData()
    }


    // Refreshes the bottom player bar from the currently playing episode and channel: its artwork,
    // colours, titles, play/pause and skip controls, and the close action.
    fun setOrUpdatePlayerData() {
        // Callers must check that a channel and an episode are playing; both are unwrapped with
        // !!.
        val playingChannel = MusicPlayer.getPlayingChannel()!!
        val playingEpisode = MusicPlayer.getPlayingEpisode()!!

        // The dots stay visible until the image loader's callback reports the image as available.
        findViewById<AVLoadingIndicatorView>(R.id.progressDots).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.episodeImage).setImageResource(R.drawable.ic_place_holder_episode)

        // A local image path takes priority over the remote 300 size. Radio channels get a
        // circular image with 10 dp padding on a gradient; other channels get an unpadded image on
        // the theme colour.
        if (!CommonUtil.textIsEmpty(playingEpisode.imageLocalUrl)) {
            if (playingChannel.type != null && playingChannel.type!!.type == "radio") {
                ImageManager.loadImageCircularBottom(
                    findViewById<AppCompatImageView>(R.id.episodeImage),
                    playingEpisode.imageLocalUrl
                ) { isAvailable: Boolean ->
                    if (isAvailable) findViewById<AVLoadingIndicatorView>(R.id.progressDots).visibility =
                        View.GONE else findViewById<AVLoadingIndicatorView>(R.id.progressDots).visibility =
                        View.VISIBLE
                }
                val padding: Int = resources.getDimensionPixelSize(R.dimen.dp_10)
                findViewById<AppCompatImageView>(R.id.episodeImage).setPadding(
                    padding,
                    padding,
                    padding,
                    padding
                )
                findViewById<LinearLayout>(R.id.llBottomPlayer).background = ContextCompat.getDrawable(
                    this,
                    R.drawable.purple_gradient
                )
            } else {
                ImageManager.loadImageBottom(
                    findViewById<AppCompatImageView>(R.id.episodeImage),
                    playingEpisode.imageLocalUrl
                ) { isAvailable: Boolean ->
                    if (isAvailable) findViewById<AVLoadingIndicatorView>(R.id.progressDots).visibility =
                        View.GONE else findViewById<AVLoadingIndicatorView>(R.id.progressDots).visibility =
                        View.VISIBLE
                }
                findViewById<AppCompatImageView>(R.id.episodeImage).setPadding(0, 0, 0, 0)
                findViewById<LinearLayout>(R.id.llBottomPlayer).setBackgroundColor(
                    CommonUtil.getColorFromAttr(R.attr.bottom_player_bg)
                )
            }
        } else {
            if (playingChannel.type != null && playingChannel.type!!.type == "radio") {
                ImageManager.loadImageCircularBottom(
                    findViewById<AppCompatImageView>(R.id.episodeImage),
                    playingEpisode.imageSize?.size_300
                ) { isAvailable: Boolean ->
                    if (isAvailable) findViewById<AVLoadingIndicatorView>(R.id.progressDots).visibility =
                        View.GONE else findViewById<AVLoadingIndicatorView>(R.id.progressDots).visibility = View.VISIBLE
                }
                val padding: Int = resources.getDimensionPixelSize(R.dimen.dp_10)
                findViewById<AppCompatImageView>(R.id.episodeImage).setPadding(
                    padding,
                    padding,
                    padding,
                    padding
                )
                findViewById<LinearLayout>(R.id.llBottomPlayer).background = ContextCompat.getDrawable(
                    this,
                    R.drawable.purple_gradient
                )
            } else {
                ImageManager.loadImageBottom(
                    findViewById<AppCompatImageView>(R.id.episodeImage),
                    playingEpisode.imageSize?.size_300
                ) { isAvailable: Boolean ->
                    if (isAvailable) findViewById<AVLoadingIndicatorView>(R.id.progressDots).visibility =
                        View.GONE else findViewById<AVLoadingIndicatorView>(R.id.progressDots).visibility = View.VISIBLE
                }
                findViewById<AppCompatImageView>(R.id.episodeImage).setPadding(0, 0, 0, 0)
                findViewById<LinearLayout>(R.id.llBottomPlayer).setBackgroundColor(
                    CommonUtil.getColorFromAttr(R.attr.bottom_player_bg)
                )
            }
        }

        // The title line follows this order: promotions show a fixed promo string, radio uses its
        // first genre or else the channel title, a playlist shows the episode's own channel, and
        // anything else shows the playing channel's title.
        if (playingEpisode.isPromotion != null && playingEpisode.isPromotion!!) {
            findViewById<AppCompatTextView>(R.id.channelTitle).text = resources
                .getString(R.string.channel_promo)
        } else {
            if (playingChannel.type != null && playingChannel.type!!.type == "radio") {
                if (playingEpisode.genres != null && playingEpisode.genres!!.isNotEmpty()) {
                    findViewById<AppCompatTextView>(R.id.channelTitle).text = resources
                        .getString(
                            R.string.title_radio_player,
                            playingEpisode.genres!![0].title
                        )
                } else {
                    findViewById<AppCompatTextView>(R.id.channelTitle).text = resources
                        .getString(R.string.title_radio_player, playingChannel.title)
                }
            } else if (playingChannel.type != null && playingChannel.type == ChannelListType.PLAYLIST) {
                findViewById<AppCompatTextView>(R.id.channelTitle)?.text = playingEpisode.channel?.title
            } else {
                findViewById<AppCompatTextView>(R.id.channelTitle)?.text = playingChannel.title
            }
        }
        findViewById<AppCompatTextView>(R.id.episodeTitle).text = playingEpisode.title

        // Only the playing branch calls showBottomPlayer. A paused episode refreshes the bar
        // without making it visible.
        if (MusicPlayer.isPlaying()) {
            showBottomPlayer()
            findViewById<AppCompatImageView>(R.id.btmPlayPause).setImageResource(R.drawable.ic_pause_white)
            findViewById<AppCompatImageView>(R.id.forwardNext).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.close).visibility = View.GONE
        } else {
            findViewById<AppCompatImageView>(R.id.btmPlayPause).setImageResource(R.drawable.ic_play_white)
            findViewById<AppCompatImageView>(R.id.forwardNext).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.close).visibility = View.VISIBLE
        }
        // Listeners are set again on each refresh. The previous-button listener is bound to the
        // channel playing now.
        setPlayerTouchListener()
        findViewById<AppCompatImageView>(R.id.rewindPrevious).setOnClickListener(PlayerPreviousClickListener(playingChannel))
        findViewById<AppCompatImageView>(R.id.btmPlayPause).setOnClickListener(PlayPauseClickListener)
        findViewById<AppCompatImageView>(R.id.forwardNext).setOnClickListener(NextClickListener)
        findViewById<AppCompatImageView>(R.id.close).setOnClickListener {
            hideBottomPlayer()
            MusicPlayer.setIsToHideBottomPlayer(true)
            EventsManager.sendCommonPlayerScreenEvents("bottom_player_dismissed")
        }

        // Radio uses a previous-item icon; other content uses a 10-second-back icon.
        if (playingChannel.type != null && playingChannel.type!!.type == "radio") {
            findViewById<AppCompatImageView>(R.id.rewindPrevious)
                .setImageResource(R.drawable.ic_previous_white)
        } else {
            findViewById<AppCompatImageView>(R.id.rewindPrevious)
                .setImageResource(R.drawable.ic_10_backward_white)
        }
        // Both buttons are re-enabled on each refresh, so a promotion's restrictions do not carry
        // over to the next episode. During a promotion, rewinding is always blocked.
        findViewById<AppCompatImageView>(R.id.rewindPrevious).isEnabled = true
        findViewById<AppCompatImageView>(R.id.forwardNext).isEnabled = true
        if (MusicPlayer.getPlayingEpisode() != null && MusicPlayer.getPlayingEpisode()!!.isPromotion != null && MusicPlayer.getPlayingEpisode()!!.isPromotion!!) {
            findViewById<AppCompatImageView>(R.id.rewindPrevious).isEnabled = false
            // If canSkip value is null, allow skipping (defaults to allowed)
            if (MusicPlayer.getPlayingEpisode()!!.canSkip != null && !MusicPlayer.getPlayingEpisode()!!.canSkip!!)
                findViewById<AppCompatImageView>(R.id.forwardNext).isEnabled = false
        }
    }

    /**
     * Consumes every touch, so nothing beneath the container receives them. ACTION_DOWN logs a
     * click and opens the player unless a radio is playing.
     */
    private fun setPlayerTouchListener() {
        playerTouchContainer.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        EventsManager.sendCommonPlayerScreenEvents("bottom_player_clicked")
                        if (!MusicLibrary.getPlayingType().equals("radio")) {
                            addPlayerFragment()
                        }
                    }
                }
                return true
            }
        })
    }

    /**
     * Does nothing after state has been saved. After asking any existing player to dismiss itself,
     * it looks the tag up again: if a player fragment is still attached, it is shown again;
     * otherwise a new one is shown.
     */
    private fun addPlayerFragment() {
        if (!onSaveInstanceCalled) {
            // Dismiss any existing player fragment
            val dialogFragment: Fragment? =
                supportFragmentManager.findFragmentByTag(PlayerFragment.TAG)
            if (dialogFragment is PlayerFragment) {
                dialogFragment.dismissFragment()
            }
            val fragment: Fragment? = supportFragmentManager.findFragmentByTag(PlayerFragment.TAG)
            if (fragment != null && fragment.isAdded && fragment is PlayerFragment) {
                supportFragmentManager.beginTransaction()
                    .show(fragment)
                    .commit()
            } else {
                val playerFragment: PlayerFragment = PlayerFragment()
                playerFragment.show(supportFragmentManager, PlayerFragment.TAG)
            }
        }
    }

    /**
     * Explore keeps the channel inside its own container. From any other tab, the view switches to
     * home first and the channel is added there.
     */
    override fun openChannelFragment(slug: String) {
        super.openChannelFragment(slug)
        if (navigation.selectedItemId == R.id.nav_explore) {
            exploreFragment?.addChannelFragment(slug)
        } else {
            if (navigation.selectedItemId != R.id.nav_home) {
                navigation.selectedItemId = R.id.nav_home
            }
            homeFragment?.addChannelFragment(slug)
        }
    }

    /**
     * Adds the screen to explore when it is selected, otherwise to home, without switching tabs.
     */
    fun addChannelsFragment(contentType: ContentType, genre: Genre, subType: SubType?) {
        if (navigation.selectedItemId == R.id.nav_explore) {
            exploreFragment?.addChannelsFragment(contentType, genre, subType)
        } else {
            homeFragment?.addChannelsFragment(contentType, genre, subType)
        }
    }

    /**
     * Episode info always goes into the home container, whichever tab is selected.
     */
    fun addEpisodeInfoFragment(fragment: Fragment, tag: String) {
        homeFragment?.addFragment(fragment, tag)
    }

    /**
     * Both containers get the same "home_to_content_type_genre" source string. Note that the
     * argument order passes subType before contentType.
     */
    fun addChannelListFragment(
        homeDataItem: HomeDataItem,
        contentType: ContentType? = null,
        subType: SubType? = null,
    ) {
        if (navigation.selectedItemId == R.id.nav_explore) {
            exploreFragment?.addChannelListFragment(
                homeDataItem,
                "home_to_content_type_genre",
                subType,
                contentType
            )
        } else {
            homeFragment?.addChannelListFragment(
                homeDataItem,
                "home_to_content_type_genre",
                subType,
                contentType
            )
        }
    }

    /**
     * Follows the same routing as openChannelFragment: explore keeps the profile, and any other
     * tab switches to home first.
     */
    fun openProfileFragment(userId: Int, tag: String) {
        if (navigation.selectedItemId == R.id.nav_explore) {
            exploreFragment?.addProfileFragment(userId, tag)
        } else {
            if (navigation.selectedItemId != R.id.nav_home) {
                navigation.selectedItemId = R.id.nav_home
            }
            homeFragment?.addProfileFragment(userId, tag)
        }
    }

    /**
     * Each call builds a new dialog and logs a viewed event. It does not show the dialog; callers
     * call show. Either button marks the dialog as dismissed by the user, and the confirm button
     * also opens library downloads.
     */
    private fun showOfflineDialog() {
        isOfflineDialogDismissedByUser = false
        EventsManager.setEventName("offline_mode_popup_viewed").send()
        offlineDialog = CustomBottomSheetDialog(
            R.layout.bs_no_internet,
            getString(R.string.listen_to_downloaded_episodes),
            "",
            false,
            layoutInflater,
            this,
            true,
            true,
            getString(R.string.yes_why_not),
            getString(R.string.not_now),
            object : CustomBottomSheetDialog.Listener {
                override fun onDone(dialog: CustomBottomSheetDialog) {
                    setOfflineDialogDismissedByUser(true)
                    openLibrary()
                    dialog.dismiss()
                    EventsManager.setEventName("offline_mode_popup_clicked").addProperty("action","ok").send()
                }

                override fun onCancel(dialog: CustomBottomSheetDialog) {
                    setOfflineDialogDismissedByUser(true)
                    EventsManager.setEventName("offline_mode_popup_clicked").addProperty("action","cancel").send()
                    dialog.dismiss()
                }
            })
    }

    /**
     * Does nothing while the library container is not attached; a null container throws at the !!.
     * The work runs on the UI thread because the episode timer calls this from its own thread. One
     * back-stack entry is popped when more than one exists, and then downloads are added.
     */
    fun openLibrary(showDownloads: Boolean = true) {
        if (!libraryFragment?.isAdded!!) {
            return
        } else {
            runOnUiThread {
                navigation.selectedItemId = R.id.nav_library
                if (getLibraryFragment()?.childFragmentManager?.backStackEntryCount!! > 1) {
                    getLibraryFragment()?.childFragmentManager?.popBackStack()
                }
                if (showDownloads) {
                    getLibraryFragment()?.addMyDownloadsFragment()
                }
            }

        }
    }

    /**
     * Also switches tabs on the UI thread, and does nothing unless the explore container is
     * attached.
     */
    fun openExplore() {
        if (!exploreFragment?.isAdded!!) {
            return
        } else {
            runOnUiThread {
                navigation.selectedItemId = R.id.nav_explore
            }
        }
    }

    /**
     * Processes the deep-link URI with OpenedViaDeepLinkListener as the callback.
     */
    fun openedViaDeepLink(data: Uri) {
        IntentReceiverManager(this).process(data, OpenedViaDeepLinkListener(this))
    }

    /**
     * Runs the database queries on the calling thread and schedules at most one download per call.
     * A PROGRESS row whose work is no longer running is rescheduled from 0 percent. Otherwise the
     * first INQUEUE or FAILED row is scheduled and marked PROGRESS. The new work id is saved on
     * the row, so later calls can check whether that work is running.
     */
    fun nextEpisodeToDownload() {
        val database = KukuFMDatabase.getInstance(this)
        val episodes = database?.episodeDownloadDao()?.getEpisodeByStatus(
            arrayOf(FileStreamingStatus.INQUEUE.name, FileStreamingStatus.FAILED.name)
        )
        val inProgress = database?.episodeDownloadDao()
            ?.getEpisodeByStatus(FileStreamingStatus.PROGRESS.name)
        // Restart the in-progress download if its work is no longer running
        if (inProgress?.uuidAsUUID != null && !ScheduleWorkManager.getInstance()
                .isWorkRunning(inProgress.uuidAsUUID!!)
        ) {
            val uuid = ScheduleWorkManager.getInstance().scheduleDownloadJob(inProgress.id)
            inProgress.percentageDownload = 0
            inProgress.fileStreamingStatus = FileStreamingStatus.PROGRESS.name
            inProgress.uuid = uuid
            database?.episodeDownloadDao()?.update(inProgress)
            return
        } else if (episodes != null && !episodes.isEmpty()) {
            val episode = episodes[0]!!
            val uuid = ScheduleWorkManager.getInstance().scheduleDownloadJob(episode.id)
            episode.uuid = uuid
            episode.fileStreamingStatus = FileStreamingStatus.PROGRESS.name
            database?.episodeDownloadDao()?.update(episode)
        }
    }

    /**
     * Cancels the sleep timer, both posted popups and the download poll, so none of them runs
     * against a destroyed activity. The view model and update manager are then cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        sleepTimer?.let {
            it.cancel()
            sleepTimer = null
        }
        ratingRunnable?.let {
            handler.removeCallbacks(it)
            ratingRunnable = null
        }
        inviteRunnable?.let {
            handler.removeCallbacks(it)
            inviteRunnable = null
        }
        episodeTimer?.cancel()
        episodeTimer = null
        viewModel?.onDestroy()
        inAppUpdateManager?.clear()
    }

    /**
     * Clearing the save flag allows addPlayerFragment to work again. A connection that came back
     * while paused closes the offline dialog; a BadTokenException is printed.
     */
    override fun onResume() {
        super.onResume()
        onSaveInstanceCalled = false
        inAppUpdateManager?.onResume()
        if (ConnectivityReceiver.isConnected(this)) {
            try {
                offlineDialog?.dismiss()
                offlineDialog = null
            } catch (e: WindowManager.BadTokenException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The first view passed in is kept; later calls return that stored view.
     */
    fun setSearchView(view: View): View {
        if (searchView == null)
            searchView = view;
        return getSearchView()
    }

    private fun getSearchView(): View {
        return searchView!!
    }


    /**
     * The search screen opens without an animation and is given an origin point. Example: a
     * visible rect with left 100, right 300 and top 500 gives view_x 200 and view_y 480. A channel
     * limits the search by adding its id and title.
     */
    fun startSearchActivity(searchView: View, query: String, channel: Channel?) {
        // Search screen animates from the horizontal centre just above the search view
        val rect = Rect()
        searchView.getGlobalVisibleRect(rect)
        val viewX = (rect.left + rect.right) / 2
        val viewY = rect.top - 20
        val intent = Intent(this, SearchActivity::class.java)
        intent.putExtra("view_x", viewX)
        intent.putExtra("view_y", viewY)
        if (channel != null) {
            intent.putExtra("channel_id", channel.id as Serializable?)
            intent.putExtra("channel_title", channel.title)
        }
        intent.putExtra("search_query", query)
        intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
        overridePendingTransition(0, 0)
        startActivity(intent)
    }

    /**
     * The header and subtitle are set only for English or Hindi; other languages keep the layout's
     * text. The image comes from remote config, or a bundled graphic when empty. The share button
     * requires that app to be installed, and "Other" shares with "*". Both mark the full-screen
     * invite as shown.
     */
    fun showFullScreenInvite() {
        findViewById<View>(R.id.appInviteLayout).visibility = View.VISIBLE
        EventsManager.setEventName("invite_screen_viewed")
            .send()

        val titleEn = FirebaseRemoteConfigManager.getString("fullscreen_invite_header_en")
        val titleHi = FirebaseRemoteConfigManager.getString("fullscreen_invite_header_hi")
        val subtitleEn = FirebaseRemoteConfigManager.getString("fullscreen_invite_subhead_en")
        val subtitleHi = FirebaseRemoteConfigManager.getString("fullscreen_invite_subhead_hi")
        val inviteImage = FirebaseRemoteConfigManager.getString("fullscreen_invite_image_url")

        val currentLanguage = SharedPreferenceManager.getAppLanguageEnum().code
        when {
            currentLanguage.equals(LanguageEnum.ENGLISH.code, true) -> {
                findViewById<AppCompatTextView>(R.id.inviteHeaderTv).text = titleEn
                findViewById<AppCompatTextView>(R.id.inviteSubHeadTv).text = subtitleEn
            }
            currentLanguage.equals(LanguageEnum.HINDI.code, true) -> {
                findViewById<AppCompatTextView>(R.id.inviteHeaderTv).text = titleHi
                findViewById<AppCompatTextView>(R.id.inviteSubHeadTv).text = subtitleHi
            }
        }

        if (!CommonUtil.textIsEmpty(inviteImage)) {
            ImageManager.loadImage(findViewById<AppCompatImageView>(R.id.inviteImageIv), inviteImage)
        } else {
            findViewById<AppCompatImageView>(R.id.inviteImageIv).setImageResource(R.drawable.ic_invite_graphic)
        }

        findViewById<UIComponentCloseBtn>(R.id.inviteLayoutCloseBtn).setOnClickListener {
            EventsManager.setEventName("invite_screen_dismissed").send()
            findViewById<View>(R.id.appInviteLayout).visibility = View.GONE
            findViewById<ProgressBar>(R.id.inviteContactsPreLoader).visibility = View.GONE
        }

        findViewById<CardView>(R.id.inviteViaWhatsappBtn).setOnClickListener {
            EventsManager.setEventName("invite_screen_whatsapp_clicked")
                .addProperty("has_whatsapp", CommonUtil.isAppInstalled(CommonUtil.context, "com.whatsapp"))
                .send()
            if (!CommonUtil.isAppInstalled(CommonUtil.context!!, "com.whatsapp")) {
                showToast(getString(R.string.msg_whatsapp_not_installed), 0)
            } else {
                sendInvitation("com.whatsapp")
                SharedPreferenceManager.setFullScreenInviteShowed(true)
            }
        }

        // The contacts button's colour and label reflect isInviteSend at the time the screen
        // opens.
        if (isInviteSend) {
            findViewById<CardView>(R.id.inviteViaContactsBtn).setCardBackgroundColor(CommonUtil.getColorFromAttr(R.attr.sideTextColor))
            findViewById<AppCompatTextView>(R.id.contactsBtnTv).text = getString(R.string.invite_sent_to_all_contacts)
        } else {
            findViewById<CardView>(R.id.inviteViaContactsBtn).setCardBackgroundColor(CommonUtil.getColorFromAttr(R.attr.colorAccent))
            findViewById<AppCompatTextView>(R.id.contactsBtnTv).text = getString(R.string.invite_all_contacts)
        }
        findViewById<CardView>(R.id.inviteViaContactsBtn).setOnClickListener(InviteContactsClickListener(activity = this@MainActivity))

        findViewById<MaterialButton>(R.id.otherOptionBtn).setOnClickListener {
            EventsManager.setEventName("invite_screen_other_clicked")
                .addProperty("has_whatsapp", CommonUtil.isAppInstalled(CommonUtil.context, "com.whatsapp"))
                .addProperty("has_facebook", CommonUtil.isAppInstalled(CommonUtil.context, "com.facebook.katana"))
                .send()
            sendInvitation("*")
            SharedPreferenceManager.setFullScreenInviteShowed(true)
        }

        // Keep taps on the invite screen from reaching the views behind it
        findViewById<LinearLayout>(R.id.inviteScreenLayoutll)?.isClickable = true
        findViewById<LinearLayout>(R.id.inviteScreenLayoutll)?.setOnClickListener(InviteNoOpClickListener)
    }

    /**
     * Marks the radio jump only when it starts from explore, so back can return there.
     */
    fun setToRadio() {
        if (findViewById<BottomNavigationView>(R.id.navigation).selectedItemId == R.id.nav_explore)
            openedRadioViaExploreTab = true
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_radio
    }

    /**
     * The pager id written here is what onCreate reads to detect a restore. The flag is set before
     * super runs.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("viewpagerId", findViewById<NonSwipeableViewPager>(R.id.viewPager).id)
        onSaveInstanceCalled = true
        super.onSaveInstanceState(outState)
    }

    /**
     * Uses the same gating as showInvite. It runs only when the popup count is below
     * finalRatingCount, and, if a date was stored, only on a later day. Example: with a limit of 2
     * and a count of 1, the bar shows and the count becomes 2, so no later day can show it again.
     */
    fun setRatingRunnable(finalRatingCount: Int) {
        ratingRunnable = Runnable {
            if (!isFinishing) {
                val dateFormat = SimpleDateFormat("dd-MM-yyyy")
                var ratingPopupCount = SharedPreferenceManager.getRatingPopupCount()
                val lastRatingPopupShown = SharedPreferenceManager.getLastRatingPopupShown()
                if (lastRatingPopupShown == "") {
                    if (ratingPopupCount < finalRatingCount) {
                        showRatingPopUp()
                        EventsManager.setEventName("rating_bottom_bar_viewed").send()
                        SharedPreferenceManager.setLastRatingPopupShown(dateFormat.format(TimeUtils.getNowDate()))
                        SharedPreferenceManager.setRatingPopupCount(++ratingPopupCount)
                    }
                } else {
                    val date = dateFormat.parse(lastRatingPopupShown)
                    if (DateUtils.isAfterDay(TimeUtils.getNowDate(), date)) {
                        if (ratingPopupCount < finalRatingCount) {
                            showRatingPopUp()
                            EventsManager.setEventName("rating_bottom_bar_viewed").send()
                            SharedPreferenceManager.setLastRatingPopupShown(dateFormat.format(TimeUtils.getNowDate()))
                            SharedPreferenceManager.setRatingPopupCount(++ratingPopupCount)
                        }
                    }
                }
            }
        }
    }

    /**
     * Records that the invite delay has passed. The invite shows now only if the rating bar is
     * hidden; otherwise closing the rating bar shows it. The !! throws if llRating is missing from
     * the layout.
     */
    fun setInviteRunnable() {
        inviteRunnable = Runnable {
            if (!isFinishing) {
                showInviteTimerFinished = true
                if (!isFinishing) {
                    val isRatingVisible = findViewById<LinearLayout>(R.id.llRating)?.let { it.visibility == View.VISIBLE }
                    if (!isRatingVisible!!) {
                        showInvite()
                    }
                }
            }
        }
    }

    /**
     * A request is enqueued only when no earlier id is held, or the check on the held id reports
     * it as done. The upload runs only while a network is connected, retries with linear backoff
     * starting at 10000 ms, and receives the invite URL as input.
     */
    internal fun enqueueUploadContactWorker(inviteUrl: String) {
        if (workManager != null && workId != null) {
            if (workManager?.getWorkInfoById(workId!!)?.isDone != true) {
                return
            }
        }

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val uploadContactWorker = OneTimeWorkRequest.Builder(ContactsUploadWorker::class.java)
            .setInputData(Data.Builder().putString("invite_url", inviteUrl).build())
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.LINEAR, 10000L, TimeUnit.MILLISECONDS)
            .build()

        workId = uploadContactWorker.id

        if (workManager == null) {
            workManager = WorkManager.getInstance()
        }
        workManager!!.enqueue(uploadContactWorker)
        // This observer is removed when the activity is destroyed. Only SUCCEEDED or FAILED clear workId, so a cancelled
        // request keeps its id and the guard still applies to it.
        workManager!!.getWorkInfoByIdLiveData(workId!!).observe(this, Observer { workInfo ->
            if (workInfo?.state == WorkInfo.State.SUCCEEDED ||
                workInfo?.state == WorkInfo.State.FAILED
            ) {
                workId = null
            }
        })
    }

    /**
     * Starts the profile editor with the user and the two routing strings, then finishes this
     * activity.
     */
    fun loadEditProfileActivity(user: User, type: String, goto: String) {
        val intent = Intent(this, EditProfileActivity::class.java)
        intent.putExtra("user", user as Parcelable)
        intent.putExtra("to_edit_profile", type)
        intent.putExtra("goto", goto)
        startActivity(intent)
        finish()
    }

    /**
     * Config failures are ignored. No update check runs, and the policy link is not stored.
     */
    override fun onConfigApiFailure(statusCode: Int, message: String) {
    }

    override fun onContentLanguageApiFailure(statusCode: Int, message: String) {
    }

    override fun onGetMeApiFailure(statusCode: Int, message: String) {
    }

    override fun onReferralApiSuccess() {
    }

    override fun onUpdateLanguagesPostApiFailure(statusCode: Int, message: String) {
    }

    /**
     * Update availability is reported through postConfigAPIAppUpdate; these update-status
     * callbacks do nothing.
     */
    override fun updateAvailable(immediate: Boolean, flexible: Boolean) {
    }

    override fun updateFailed() {
    }

    override fun updateNotAvailable() {
    }
}
