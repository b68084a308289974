package com.melvelio.aravali.views.activities

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.ViewModelProviders
import com.google.firebase.perf.FirebasePerformance
import com.instabug.library.InstabugTrackingDelegate
import com.scanshop.assists.RxBus
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.R
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.AuthManager
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.managers.FirebaseRemoteConfigManager
import com.melvelio.aravali.managers.InAppUpdateManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.services.NotificationListenerService
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.services.notification.NotificationService
import com.melvelio.aravali.utils.DateUtils
import com.melvelio.aravali.utils.TimeUtils
import com.melvelio.aravali.views.fragments.ContainerFragment
import com.melvelio.aravali.views.module.MainActivityModule
import com.melvelio.aravali.views.viewmodel.MainActivityViewModel
import com.melvelio.aravali.views.viewmodelfactory.ActivityViewModelFactory
import com.melvelio.aravali.views.widgets.CustomBottomSheetDialog
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import android.view.WindowManager

class MainActivity : BaseActivity(), MainActivityModule.IModuleListener, InAppUpdateManager.AppUpdateTaskListener {

    private var viewpagerId = -1

    private var libraryFragment: ContainerFragment? = null

    private var homeFragment: ContainerFragment? = null

    private var exploreFragment: ContainerFragment? = null

    private var radioFragment: ContainerFragment? = null

    private var accountFragment: ContainerFragment? = null

    private val handler = Handler()

    private var ratingRunnable: Runnable? = null
    private var inviteRunnable: Runnable? = null
    private var isLangPopupShowed: Boolean? = null

    private var offlineDialog: CustomBottomSheetDialog? = null

    private var isOfflineDialogDismissedByUser = false

    private var inAppUpdateManager: InAppUpdateManager? = null

    private var episodeTimer: Timer? = null

    var viewModel: MainActivityViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Only the first matching branch runs: night mode leaves the status bar untouched, API 23+
        // gets dark status-bar icons, and only API 21–22 gets the accent colour.
        when {
            SharedPreferenceManager.isNightMode() -> {
            }
            Build.VERSION.SDK_INT >= 23 ->
                    this.window.decorView.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            Build.VERSION.SDK_INT >= 21 -> this.window.statusBarColor =
                ContextCompat.getColor(this, R.color.colorAccent)
        }
        // The trace is stopped just before the night-mode separator toggle, so the toggle is
        // outside the measured span.
        val myTrace = FirebasePerformance.getInstance().newTrace("mainActivity_onCreate")
        myTrace.start()

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("viewpagerId")) {
                viewpagerId = savedInstanceState.getInt("viewpagerId")
            }
        }
        // Restored state without an attached home fragment: the process was recreated
        if (viewpagerId != -1 && (homeFragment == null || !homeFragment!!.isAdded)) {
            savedInstanceState?.remove("viewpagerId")
            startActivity(
                Intent(
                    this,
                    WhenProcessDiedActivity::class.java
                )
            )
            // finish() plus return keeps every setup step below from running for this instance.
            finish()
            return
        }

        inAppUpdateManager = InAppUpdateManager(this, this)
        inAppUpdateManager?.init()

        SharedPreferenceManager.incrementNoOfTimesAppOpened()
        initPlayerCallBack()
        setFragments()

        setViewPagerAdapter()
        setClickListenerOnBottomView()
        setupUpPrefernces()
        subscribeCommonTopic()
        // startService can throw IllegalStateException when the app is not allowed to start
        // services from the background; it is caught so onCreate carries on.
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
        if (!FirebaseAuthUserManager.isUserLoggedIn()) {
            AuthManager.signInAnonymously(AnonymousLoginCallback())
        }

        // Common ViewModel Use Case -> trigger Config & User APIs
        viewModel = ViewModelProviders.of(
            this,
            ActivityViewModelFactory(this)
        )[MainActivityViewModel::class.java]
        viewModel?.getConfig(isLangPopupShowed!!)
        viewModel?.getMe()

        setSwipeListenerOnViewPager()

        // The task runs on the Timer's own thread every 500 ms from time zero, and cancels itself
        // only once the extra is true.
        if (ConnectivityReceiver.isConnected(this@MainActivity)) {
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
        // One-shot 500 ms delay. Adding it to appDisposable ties the subscription to that
        // container.
        viewModel?.appDisposable?.add(
            Observable.timer(500, TimeUnit.MILLISECONDS)
                .subscribe(
                    TimerConsumer(this)
                )
        )
        // Player Setup
        setUpBottomPlayer()
        // Below Lollipop the indeterminate drawable is wrapped, tinted white, unwrapped and set
        // back on the ProgressBar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            val wrapDrawable: Drawable = DrawableCompat.wrap(findViewById<ProgressBar>(R.id.btmProgress).indeterminateDrawable)
            DrawableCompat.setTint(
                wrapDrawable,
                ContextCompat.getColor(this@MainActivity, android.R.color.white)
            )
            findViewById<ProgressBar>(R.id.btmProgress).indeterminateDrawable = DrawableCompat.unwrap(wrapDrawable)
        }

        if (ConnectivityReceiver.isConnected(this@MainActivity)) {
            nextEpisodeToDownload()
        }
        viewModel?.appDisposable?.add(
            RxBus.listen(RxEvent.NetworkConnectivity::class.java).subscribe(

                object : Consumer<RxEvent.NetworkConnectivity> {
                    override fun accept(event: RxEvent.NetworkConnectivity) {
                        Log.d("onNetworkConnection 2", event.isConnected.toString())
                        // The dialog is built once and then reused. It is shown only to logged-in
                        // users who have not dismissed it.
                        if (!event.isConnected) {
                            if (FirebaseAuthUserManager.isUserLoggedIn() && !isOfflineDialogDismissedByUser()) {
                                if (offlineDialog == null) {
                                    showOfflineDialog()
                                }
                                try {
                                    offlineDialog?.show()
                                } catch (e: WindowManager.BadTokenException) {
                                    e.printStackTrace()
                                }
                            }
                        } else {
                            // Reconnecting clears the dismissed flag, so the next disconnect shows
                            // the dialog again.
                            setOfflineDialogDismissedByUser(false)
                            if (FirebaseAuthUserManager.isUserLoggedIn()) {
                                nextEpisodeToDownload()
                            }
                            if (offlineDialog != null) {
                                offlineDialog?.dismiss()
                                // Dropping the reference makes the next disconnect build a fresh
                                // dialog.
                                offlineDialog = null
                            }
                            // Fragments are notified only from this branch, so they always receive
                            // true.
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

        viewModel?.appDisposable?.add(
            RxBus.listen(RxEvent.Action::class.java).subscribe(
                ActionConsumer(this)
            )
        )

        val instaBugKey = getString(R.string.instabug_key)
        myTrace.stop()
        if (SharedPreferenceManager.isNightMode()) {
            findViewById<View>(R.id.playerSeperatorNightMode).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.playerSeperatorNightMode).visibility = View.GONE
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Touches are forwarded to Instabug only when the application flag is on; the event always
        // reaches super.
        if ((this.application as KukuFMApplication).instabugEnabled) {
            InstabugTrackingDelegate.notifyActivityGotTouchEvent(
                ev,
                this
            )
        }
        return super.dispatchTouchEvent(ev)
    }

    internal fun showRating() {
        // toInt() throws NumberFormatException if the remote value is not an integer.
        setRatingRunnable(
            FirebaseRemoteConfigManager.getString("rating_popup_count").toInt()
        )
        // rating_delayed_time is used directly as milliseconds, unlike invite_delayed_time.
        val ms = FirebaseRemoteConfigManager.getLong("rating_delayed_time")
        this.ratingRunnable?.let {
            handler.postDelayed(
                it,
                ms!!
            )
        }
    }

    internal fun startInviteTimer() {
        setInviteRunnable()
        val ms = FirebaseRemoteConfigManager.getLong("invite_delayed_time")
        this.inviteRunnable?.let {
            // invite_delayed_time is in seconds; a value of 30 posts the runnable after 30000 ms.
            handler.postDelayed(
                it,
                ms!! * 1000
            )
        }
    }

    private fun showInvite() {
        val inviteCount = FirebaseRemoteConfigManager.getString("invite_popup_count").toInt()
        // The date is written and parsed with this same dd-MM-yyyy pattern. Any stored string in
        // another shape makes parse throw ParseException.
        val sdf = SimpleDateFormat("dd-MM-yyyy")
        var invPopCount = SharedPreferenceManager.getInvitePopupCount()
        val lastInvShown = SharedPreferenceManager.getLastInvitePopupShown()
        if (lastInvShown == "") {
            // invite_popup_count caps the total number of showings; with 3, the popup appears at
            // most three times.
            if (invPopCount < inviteCount) {
                val viewGroup = findViewById<FrameLayout>(R.id.bottom_sheet)
                // Any view at index 0 of bottom_sheet is removed before the invite popup is shown.
                if (viewGroup.childCount > 0) viewGroup.removeViewAt(0)
                showAppInvitePopUp()
                EventsManager
                    .setEventName("invite_bottom_bar_viewed")
                    .send()
                SharedPreferenceManager.setLastInvitePopupShown(sdf.format(TimeUtils.getNowDate()))
                // The pre-increment stores the new count, e.g. 2 becomes 3.
                SharedPreferenceManager.setInvitePopupCount(++invPopCount)
            }
        } else {
            val lastShowndate = sdf.parse(lastInvShown)
            // The popup is shown again only when DateUtils.isAfterDay puts now after the recorded
            // day, and the count is still under the cap.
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
}
