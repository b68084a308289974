/*
 * Turns action events from an RxJava stream into operations on MainActivity. Each event is moved
 * onto the UI thread, delayed by 200 ms, and dropped if the activity is finishing by then.
 * Navigation events either push a channel screen into the fragment of the selected bottom tab, or
 * rebuild the view pager adapter and then select a tab. Other events restart the activity, show
 * popups gated by remote config flags, open upload or profile screens, or replace the sleep timer.
 * The sleep timer is kept in activity.sleepTimer and its end time is read from
 * SharedPreferenceManager.
 */
package com.melvelio.aravali.views.activities

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.os.Handler
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.karumi.dexter.PermissionToken
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.AuthManager
import com.melvelio.aravali.managers.FirebaseRemoteConfigManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.DexterUtil
import com.melvelio.aravali.views.fragments.ChannelRedesignedFragment
import com.melvelio.aravali.views.fragments.ContainerFragment
import com.melvelio.aravali.views.fragments.PlayerFragment
import com.melvelio.aravali.views.fragments.ProfileFragment
import io.reactivex.functions.Consumer
import java.util.Calendar

/**
 * Holds the activity every event acts on, so one instance can handle the whole event stream for
 * that activity.
 */
internal class ActionConsumer(private val activity: MainActivity) : Consumer<RxEvent.Action> {
    /**
     * May be called on any thread; all work is posted to the main thread before the activity or
     * its views are touched.
     */
    override fun accept(action: RxEvent.Action) {
        activity.runOnUiThread {
            // Handler() takes the looper of the thread that creates it, and that is the main
            // thread inside runOnUiThread, so the delayed block also runs on the UI thread at
            // least 200 ms after the event.
            Handler().postDelayed({
                // The activity can start finishing during the delay, and in that case the event is
                // ignored.
                if (activity.isFinishing) return@postDelayed
                // Event types not matched below fall through to the empty else branch and are
                // ignored.
                when (action.eventType) {
                    RxEventType.NAVIGATE_TO_CHANNEL -> {
                        // Only the first item is used and it is cast to Channel; an empty list
                        // ignores the event.
                        if (action.items.isEmpty()) return@postDelayed
                        val channel = action.items[0] as Channel
                        val bottomNavigationView =
                            activity.findViewById<BottomNavigationView>(R.id.navigation)
                        // The channel screen goes into the fragment of whichever tab is selected,
                        // under the tag "to_channel"; if that tab's fragment getter returns null,
                        // or the selected id is none of these five, nothing happens.
                        when (bottomNavigationView.selectedItemId) {
                            R.id.nav_explore -> {
                                activity.getExploreFragment()?.navigateToFragment(ChannelRedesignedFragment.newInstance(channel.slug!!), "to_channel")
                            }
                            R.id.nav_library -> {
                                activity.getLibraryFragment()?.navigateToFragment(ChannelRedesignedFragment.newInstance(channel.slug!!), "to_channel")
                            }
                            R.id.nav_home -> {
                                activity.getHomeFragment()?.navigateToFragment(ChannelRedesignedFragment.newInstance(channel.slug!!), "to_channel")
                            }
                            R.id.nav_profile -> {
                                activity.getAccountFragment()?.navigateToFragment(
                                    ChannelRedesignedFragment.newInstance(
                                        channel.slug!!
                                    ),
                                    "to_channel"
                                )
                            }
                            R.id.nav_radio -> {
                                activity.getRadioFragment()?.navigateToFragment(ChannelRedesignedFragment.newInstance(channel.slug!!), "to_channel")
                            }
                        }
                    }
                    RxEventType.FINISH_MAIN_ACTIVITY -> activity.finish()
                    RxEventType.LIBRARY -> {
                        // Every tab-switching event resets the pager adapter before it sets
                        // selectedItemId, and the library, explore, radio and profile branches
                        // repeat this same pair of steps.
                        activity.setViewPagerAdapter()
                        val bottomNavigationView =
                            activity.findViewById<BottomNavigationView>(R.id.navigation)
                        bottomNavigationView.selectedItemId = R.id.nav_library
                    }
                    // Opens the library with true passed as its argument, instead of only
                    // selecting the library tab.
                    RxEventType.OPEN_DOWNLOADS_FRAGMENT -> activity.openLibrary(true)
                    RxEventType.EXPLORE -> {
                        activity.setViewPagerAdapter()
                        val bottomNavigationView =
                            activity.findViewById<BottomNavigationView>(R.id.navigation)
                        bottomNavigationView.selectedItemId = R.id.nav_explore
                    }
                    RxEventType.RADIO -> {
                        activity.setViewPagerAdapter()
                        val bottomNavigationView =
                            activity.findViewById<BottomNavigationView>(R.id.navigation)
                        bottomNavigationView.selectedItemId = R.id.nav_radio
                    }
                    // Both language changes are handled the same way, by restarting the main
                    // activity.
                    RxEventType.APP_LANGUAGE_CHANGE, RxEventType.CONTENT_LANGUAGE_CHANGE -> activity.restartMainActivity()
                    RxEventType.NIGHT_MODE_CHANGE -> {
                        // The application-level night mode is updated before the restart, so the
                        // new activity is created after the change.
                        val application = activity.application as KukuFMApplication
                        application.updateNightMode()
                        activity.restartMainActivity()
                    }
                    // Four different events all end on the profile tab.
                    RxEventType.SETTING_LOGIN, RxEventType.LOGOUT, RxEventType.PROFILE, RxEventType.COMPLETED_PROFILE -> {
                        activity.setViewPagerAdapter()
                        val bottomNavigationView =
                            activity.findViewById<BottomNavigationView>(R.id.navigation)
                        bottomNavigationView.selectedItemId = R.id.nav_profile
                    }
                    // Although the event names a timer, showRating is called at once when the
                    // remote config flag "show_app_rating_popup" is true; otherwise nothing
                    // happens.
                    RxEventType.START_RATING_POPUP_TIMER -> if (FirebaseRemoteConfigManager.getBoolean(
                            "show_app_rating_popup"
                        )
                    ) activity.showRating()
                    // The invite timer starts only when the remote config flag "show_invite_popup"
                    // is true.
                    RxEventType.START_INVITE_POPUP_TIMER -> if (FirebaseRemoteConfigManager.getBoolean(
                            "show_invite_popup"
                        )
                    ) activity.startInviteTimer()
                    RxEventType.QUEUE_CHANGED -> activity.setOrUpdatePlayerData()
                    // The stored value is an absolute time in epoch milliseconds, and subtracting
                    // the current time gives the time left; for example, a stored time 300000 ms
                    // ahead gives a 5-minute countdown that ticks once per second.
                    RxEventType.SLEEP_TIMER -> {
                        var diff = SharedPreferenceManager.getSleepTimerInMillis()

                        // Any running timer is cancelled first, so at most one sleep timer is
                        // active; an expired or cleared stored time therefore just turns the timer
                        // off.
                        if (activity.sleepTimer != null) {
                            activity.sleepTimer?.cancel()
                        }

                        diff -= Calendar.getInstance().timeInMillis

                        if (diff > 0) {
                            // The new timer is kept on the activity so that the next SLEEP_TIMER
                            // event can cancel it.
                            activity.sleepTimer = object : CountDownTimer(diff, 1000) {
                                override fun onTick(l: Long) {
                                    // The milliseconds left are split into whole minutes and
                                    // seconds, and minutes are not capped at 60; for example,
                                    // 125000 ms gives 2 and 5, logged as "02 minutes and 05
                                    // seconds".
                                    val seconds = l / 1000 % 60
                                    val minutes = l / 1000 / 60

                                    Log.d(
                                        "SleepTimer",
                                        "Audio will stop in ${if (minutes < 10) "0$minutes" else minutes} minutes and ${if (seconds < 10) "0$seconds" else seconds} seconds"
                                    )
                                }

                                override fun onFinish() {
                                    //stop player here
                                    if (MusicPlayer.isPlaying()) {
                                        MusicPlayer.pause("audio_picker")
                                    }
                                    SharedPreferenceManager.setSleepTimerSlug("")
                                }
                            }.start()
                        } else {
                            Log.d("SleepTimer", "Timer Off")
                        }
                    }
                    RxEventType.PROFILE_AUDIO_UPLOAD_CLICKED -> {
                        // The user is assumed to be non-null here, and a creator with the required
                        // details goes straight to episode creation.
                        val user = SharedPreferenceManager.getUser()
                        if (user!!.hasRequiredDetails()) {
                            val intent =
                                Intent(activity, InitiateNewEpisodeActivity::class.java)
                            activity.startActivity(intent)
                        } else {
                            // Otherwise the edit-profile screen opens with a mode key, the current
                            // user as a Parcelable, and a goto key that names the episode-creation
                            // flow.
                            val intent =
                                Intent(activity, EditProfileActivity::class.java)
                            intent.putExtra(
                                "to_edit_profile",
                                "creator"
                            )
                            intent.putExtra(
                                "user",
                                SharedPreferenceManager.getUser() as Parcelable?
                            )
                            intent.putExtra(
                                "goto",
                                "create_episode_flow"
                            )
                            activity.startActivity(intent)
                        }
                    }
                    RxEventType.PROMOTION_CLICKED -> {
                        // A player fragment open under its tag is dismissed before the deep link
                        // is opened. The link is the first item and must be a Uri.
                        val playerFragment: Fragment? =
                            activity.supportFragmentManager.findFragmentByTag(PlayerFragment.TAG)
                        if (playerFragment is PlayerFragment) {
                            playerFragment.dismissFragment()
                        }
                        activity.openedViaDeepLink(action.items[0] as Uri)
                    }
                    RxEventType.CLOSE_PLAYER -> {
                        // This does the same dismissal as PROMOTION_CLICKED but does not navigate
                        // anywhere afterwards.
                        val playerFragment: Fragment? =
                            activity.supportFragmentManager.findFragmentByTag(PlayerFragment.TAG)
                        if (playerFragment is PlayerFragment) {
                            playerFragment.dismissFragment()
                        }
                    }

                    RxEventType.HIDE_BOTTOM_PLAYER -> {
                        activity.hideBottomPlayer()
                    }
                    RxEventType.SHOW_FULLSCREEN_INVITE -> {
                        activity.showFullScreenInvite()
                    }
                    RxEventType.DISMISS_FULLSCREEN_INVITE -> {
                        // The invite layout is hidden only when it is visible; an INVISIBLE or
                        // GONE layout is left unchanged.
                        if (activity.findViewById<View>(R.id.appInviteLayout).visibility == View.VISIBLE) {
                            activity.findViewById<View>(R.id.appInviteLayout).visibility = View.GONE
                        }
                    }
                    RxEventType.ACCOUNT_UPLOAD_CLICKED -> {
                        // Read and write storage permissions are checked together; when granted,
                        // episode creation starts with the action "profile_upload", and when
                        // denied, a dialog explains that file access is needed.
                        DexterUtil.with(
                            activity,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                            .setListener(object : DexterUtil.DexterUtilListener {
                                override fun permissionGranted() {
                                    val intent =
                                        Intent(
                                            AuthManager.activity,
                                            InitiateNewEpisodeActivity::class.java
                                        )
                                    intent.action = "profile_upload"
                                    activity.startActivity(intent)
                                }

                                override fun permissionDenied(token: PermissionToken?) {
                                    activity.showPermissionRequiredDialog(activity.getString(R.string.files_permission_message))
                                }
                            }).check()
                    }
                    RxEventType.ACCOUNT_PROFILE_CLICKED -> {
                        // The profile fragment, created with true, is added only when the account
                        // tab's fragment exists.
                        if (activity.getAccountFragment() != null) {
                            activity.getAccountFragment()?.addFragment(
                                ProfileFragment.newInstance(
                                    true
                                ), "profile"
                            )
                        }
                    }
                    else -> {
                    }
                }
            }, 200)
        }
    }
}
