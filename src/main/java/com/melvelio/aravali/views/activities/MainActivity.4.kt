package com.melvelio.aravali.views.activities

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.InAppUpdateManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.appConfig.Config
import com.melvelio.aravali.model.appConfig.KukuFMConfig
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.views.adapter.CommonViewStatePagerAdapter
import com.melvelio.aravali.views.fragments.ContainerFragment
import com.melvelio.aravali.views.fragments.PlayerFragment
import com.melvelio.aravali.views.module.MainActivityModule
import com.melvelio.aravali.views.widgets.CustomBottomSheetDialog
import com.melvelio.aravali.views.widgets.NonSwipeableViewPager

/**
 * Hosts the bottom-navigation tabs over a NonSwipeableViewPager. Pager pages are assumed to be
 * ordered home, explore, library, radio, profile (0 to 4), matching the menu.
 */
class MainActivity : BaseActivity(), MainActivityModule.IModuleListener, InAppUpdateManager.AppUpdateTaskListener {

    private var offlineDialog: CustomBottomSheetDialog? = null
    private var openedRadioViaExploreTab: Boolean = false
    private var previousTab: Int = 0
    private var homeFragment: ContainerFragment? = null
    private var exploreFragment: ContainerFragment? = null
    private var libraryFragment: ContainerFragment? = null
    private var radioFragment: ContainerFragment? = null
    private var accountFragment: ContainerFragment? = null

    private fun setClickListenerOnBottomView() {
        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener { item ->
            val viewPagerAdapter: CommonViewStatePagerAdapter = (findViewById<NonSwipeableViewPager>(R.id.viewPager).adapter as CommonViewStatePagerAdapter)
            // The page is found by the menu item's title, so menu titles must match the adapter's
            // page titles.
            val pos: Int = viewPagerAdapter.getPositionByTitle(item.title.toString())
            when (item.itemId) {
                R.id.nav_home -> {
                    if (!ConnectivityReceiver.isConnected(this)) {
                        showOfflineDialog()
                        offlineDialog?.show()
                        // Returning false keeps the previous tab selected. Library is the only tab
                        // reachable offline.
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
                    // Index 1 is the explore page, so tapping Explore again resets it instead of
                    // switching pages.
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
                    // Index 4 is the profile page, so tapping Profile again resets it.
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

    private fun setSwipeListenerOnViewPager() {
        findViewById<NonSwipeableViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                sendBottomTabClickEvent(position)
                // Uses the page index as the menu index, which only works while both share the
                // same order.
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

    private fun sendBottomTabClickEvent(position: Int) {
        // previousTab starts at 0, so the first event reports home as the previous tab. Unknown
        // values also fall back to home.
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
        // Updated only after the event is sent, so the event carries the tab being left.
        previousTab = position
    }

    fun login(
        requestCode: Int,
        source: RxEventType,
    ) {
        val intent = Intent(this, LoginActivity::class.java)
        // The enum is passed by name, as a String extra.
        intent.putExtra("source", source.name)
        startActivityForResult(intent, requestCode)
    }

    /**
     * Back presses are handled in this order: visible overlays, the player, a return to Explore,
     * then the current tab's own back stack. Each earlier step consumes the press.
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

        // The player is looked up before the overlay checks but only used once neither overlay is
        // visible.
        if (fragment != null && fragment is PlayerFragment) {
            fragment.dismissFragment()
        } else if (openedRadioViaExploreTab) {
            // The flag is cleared before reselecting Explore, so the next back press takes the
            // normal per-tab path.
            openedRadioViaExploreTab = false
            findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_explore
        } else {
            when (findViewById<BottomNavigationView>(R.id.navigation).selectedItemId) {
                R.id.nav_home -> {
                    // A true result from the container hands the press on. On the home tab that
                    // leaves the activity directly.
                    if (homeFragment != null && homeFragment?.isAdded == true && homeFragment!!.onBackPressed() == true) {
                        super.onBackPressed()
                    }
                }

                R.id.nav_library -> {
                    if (libraryFragment != null && libraryFragment?.isAdded == true) {
                        // The count is read before onBackPressed, which may pop the child stack
                        // and change it.
                        val backStackEntryCount: Int? =
                            libraryFragment?.childFragmentManager?.backStackEntryCount
                        if (libraryFragment!!.onBackPressed() == true) {
                            // From a non-home tab, an unhandled back goes to Home rather than
                            // closing the app.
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
     * Back is only passed to the activity once Home is already selected. From any other tab it
     * switches to Home first.
     */
    fun skipToHomeTabOrFinish() {
        if (findViewById<BottomNavigationView>(R.id.navigation).selectedItemId != R.id.nav_home) {
            findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_home
        } else {
            // Calls BaseActivity's handler directly, skipping this class's onBackPressed logic.
            super.onBackPressed()
        }
    }

    private fun setConfigData(config: Config?) {
        val kukuFMConfig: KukuFMConfig? = config?.kukuFMConfig
        // Without kukuFMConfig, neither the update check nor the feedback reasons are applied. A
        // null config does nothing.
        if (kukuFMConfig != null) {
            postConfigInAppUpdateCheck(kukuFMConfig)
            if (config?.feedbackReasons != null) {
                SharedPreferenceManager
                    .setFeedbackReasons(config.feedbackReasons!!)
            }
        }
    }
}
