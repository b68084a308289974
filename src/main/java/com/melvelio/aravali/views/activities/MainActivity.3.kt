package com.melvelio.aravali.views.activities

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.DefaultFragment
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.InAppUpdateManager
import com.melvelio.aravali.managers.ShareManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.adapter.CommonViewStatePagerAdapter
import com.melvelio.aravali.views.fragments.ContainerFragment
import com.melvelio.aravali.views.fragments.RatingFragment
import com.melvelio.aravali.views.module.MainActivityModule
import com.melvelio.aravali.views.viewmodel.MainActivityViewModel
import com.melvelio.aravali.views.widgets.NonSwipeableViewPager
import java.net.MalformedURLException
import java.util.Timer

class MainActivity : BaseActivity(), MainActivityModule.IModuleListener, InAppUpdateManager.AppUpdateTaskListener {

    internal var viewModel: MainActivityViewModel? = null

    var ratingFragment: RatingFragment? = null
    private var isLanguageCardShown: Boolean? = null
    private var isLangPopupShowed: Boolean? = null
    private var isLangScreenSeen: Boolean? = null
    private var isLanguageSelected: Boolean? = null
    private var homeFragment: ContainerFragment? = null
    private var exploreFragment: ContainerFragment? = null
    private var libraryFragment: ContainerFragment? = null
    private var radioFragment: ContainerFragment? = null
    private var accountFragment: ContainerFragment? = null

    private var showInviteTimerFinished: Boolean = false

    private fun showRatingPopUp() {
        val updateLayout = findViewById<View>(R.id.updateLayout)
        // The rating bar is never shown over a visible update layout.
        if (updateLayout != null && updateLayout.visibility == View.VISIBLE) {
            return
        }
        if (!isFinishing) {
            if (findViewById<View>(R.id.llRating).visibility == View.GONE) {
                val animation = AnimationUtils.loadAnimation(this, R.anim.slide_up)
                // fillAfter keeps the bar at the animation's end position after the slide
                // finishes.
                animation.fillAfter = true
                findViewById<View>(R.id.llRating).startAnimation(animation)
                findViewById<View>(R.id.llRating).visibility = View.VISIBLE
            }
            // Each call replaces the previous listeners instead of adding to them.
            findViewById<RatingBar>(R.id.rtBar).onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { _, _, _ ->
                findViewById<View>(R.id.llRating).visibility = View.GONE
                EventsManager.setEventName("rating_bottom_bar_rated")
                    .addProperty("rating", findViewById<RatingBar>(R.id.rtBar).rating)
                    .send()
                ratingFragment = RatingFragment()
                // Not cancelable, so the dialog cannot be dismissed by tapping outside or pressing
                // back.
                ratingFragment?.isCancelable = false
                val args = Bundle()
                // The rating goes in as text, for example "4.0".
                args.putString("rating", findViewById<RatingBar>(R.id.rtBar).rating.toString())
                ratingFragment?.arguments = args
                ratingFragment?.show(supportFragmentManager, RatingFragment.TAG)
            }
            findViewById<ImageView>(R.id.closeBt).setOnClickListener {
                findViewById<View>(R.id.llRating).visibility = View.GONE
                EventsManager.setEventName("rating_bottom_bar_dismissed").send()
                // The invite only follows a dismissal once its timer has already finished.
                if (showInviteTimerFinished) {
                    showInvite()
                }
            }
        }
    }

    private fun showAppInvitePopUp() {
        val updateLayout = findViewById<View>(R.id.updateLayout)
        // Like the rating bar, the invite bar is suppressed while the update layout is visible.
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
                    // The tag is set before getMe so more taps during the fetch do not start
                    // duplicate requests.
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

        findViewById<ImageView>(R.id.closeShareBt).setOnClickListener {
            findViewById<View>(R.id.llShare).visibility = View.GONE
            EventsManager.setEventName("invite_bottom_bar_dismissed").send()
        }
    }

    private fun sendInvitationViaOtherApp(packageType: String) {
        // Both tags are cleared so either button responds again after a pending fetch.
        findViewById<CardView>(R.id.whatsappBtn).tag = null
        findViewById<MaterialButton?>(R.id.othersBtn)?.tag = null
        sendInvitation(packageType)
        // Needs CommonUtil.context to be set, or this throws.
        val hasWhatsapp = !CommonUtil.isAppInstalled(CommonUtil.context!!, "com.whatsapp")
        // Any non-empty package is logged as the WhatsApp click; the empty string logs the
        // other-apps click.
        EventsManager.setEventName(if (packageType.isNotEmpty()) "invite_bottom_bar_whatsapp_clicked" else "invite_bottom_bar_other_clicked")
            .addProperty("has_whatsapp", hasWhatsapp)
            .send()
        findViewById<View>(R.id.llShare).visibility = View.GONE
    }

    private fun sendInvitation(packageType: String) {
        try {
            ShareManager(this@MainActivity, packageType, "invite_referrals", false, SendInvitationShareListener())
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        // Only the WhatsApp path hides the invite layout, and it runs even if ShareManager threw.
        if (packageType == "com.whatsapp") {
            if (findViewById<View>(R.id.appInviteLayout).visibility == View.VISIBLE) {
                findViewById<View>(R.id.appInviteLayout).visibility = View.GONE
            }
        }
    }

    private fun setupUpPrefernces() {
        // These stay null until this runs, so read them only afterwards.
        isLangPopupShowed = SharedPreferenceManager.getLanguagePopupShowed()
        isLangScreenSeen = SharedPreferenceManager.isLanguageScreenSeen()
        isLanguageCardShown = SharedPreferenceManager.isLanguageCardShown()
        isLanguageSelected = SharedPreferenceManager.isLanguageSelected()
    }

    private fun setFragments() {
        homeFragment = ContainerFragment.newInstance(DefaultFragment.HOME)
        exploreFragment = ContainerFragment.newInstance(DefaultFragment.EXPLORE)
        libraryFragment = ContainerFragment.newInstance(DefaultFragment.LIBRARY)
        radioFragment = ContainerFragment.newInstance(DefaultFragment.RADIO)
        accountFragment = ContainerFragment.newInstance(DefaultFragment.ACCOUNT)
    }

    internal fun setViewPagerAdapter() {
        // The adapter is built only once, so later calls do nothing while one is attached.
        if (findViewById<NonSwipeableViewPager>(R.id.viewPager).adapter == null) {
            val adapter = CommonViewStatePagerAdapter(supportFragmentManager)
            // setFragments must have run first; a missing fragment throws here instead of leaving
            // a gap in the tab order.
            adapter.addItem(homeFragment ?: throw NullPointerException(), resources.getString(R.string.title_home))
            adapter.addItem(exploreFragment ?: throw NullPointerException(), resources.getString(R.string.title_explore))
            adapter.addItem(libraryFragment ?: throw NullPointerException(), resources.getString(R.string.title_library))
            adapter.addItem(radioFragment ?: throw NullPointerException(), resources.getString(R.string.title_radio))
            adapter.addItem(accountFragment ?: throw NullPointerException(), resources.getString(R.string.title_account))
            // With five pages, a limit of 4 keeps every tab's fragment alive whichever tab is
            // current, so switching tabs never recreates a page.
            findViewById<NonSwipeableViewPager>(R.id.viewPager).offscreenPageLimit = 4
            findViewById<NonSwipeableViewPager>(R.id.viewPager).adapter = adapter
            if (!ConnectivityReceiver.isConnected(this)) {
                // When offline, a reconnect check is scheduled once, 1000 ms later.
                Timer().schedule(ReconnectTimerTask(this), 1000)
            }
        }
    }
}
