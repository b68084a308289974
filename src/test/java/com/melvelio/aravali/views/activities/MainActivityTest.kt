/*
 * Drives the main activity as a user would. The tests cover tabs with their own back stacks, the
 * offline prompt and reload, the server config and language choice, the update screen, and the
 * rating and invite bars with their daily limits and timers. MainScreen holds the shared steps.
 * Each step pairs an action with a run of the main looper through AppHost, so posted work settles
 * before the next assertion. The bar tests advance the looper clock with waitSeconds to reach the
 * bars' delays.
 */
package com.melvelio.aravali.views.activities

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.widget.RatingBar
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.google.gson.Gson
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.appConfig.KukuFMConfig
import java.text.SimpleDateFormat
import java.util.Date
import com.melvelio.aravali.views.fragments.AccountFragment
import com.melvelio.aravali.views.fragments.AccountHost
import com.melvelio.aravali.views.fragments.ChannelListFragment
import com.melvelio.aravali.views.fragments.ContainerFragment
import com.melvelio.aravali.views.fragments.ExploreFragment
import com.melvelio.aravali.views.fragments.LibraryFragment
import com.melvelio.aravali.views.fragments.MyDownloadsFragment
import com.melvelio.aravali.views.fragments.RatingFragment
import com.melvelio.aravali.views.fragments.RadioAllFragment
import com.melvelio.aravali.views.widgets.NonSwipeableViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The main screen as a user reaches it (Skip, Done on the suggested channels) and moves through it. */
internal object MainScreen {
    /**
     * Clicks the bottom navigation item and gives the tab switch 300 ms to settle.
     */
    fun tab(main: MainActivity, id: Int) {
        main.findViewById<View>(id).performClick()
        AppHost.run(300)
    }

    fun selected(main: MainActivity) = main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId

    /**
     * The last child fragment is the top of the tab's own stack.
     */
    fun top(tab: ContainerFragment): Fragment = tab.childFragmentManager.fragments.last()

    /** A tab's feed list, once its first answer has filled it. */
    fun feed(tab: Fragment): RecyclerView = tab.requireView().findViewById<RecyclerView>(R.id.rcvAll).also { list ->
        assertTrue(AppHost.runUntil { list.adapter != null })
    }

    /** Scrolls [list] down until [text] is shown (the list paging on meanwhile), and stops there; all texts seen. */
    fun scrollUntil(list: RecyclerView, text: String): Set<String> {
        val seen = mutableSetOf<String>()
        // Each round rereads itemCount, so rows added by paging get visited; any() stops at the
        // first position that shows the text, and the search gives up after 20 seconds.
        AppHost.runUntil(20_000) {
            (0 until list.adapter!!.itemCount).any { i ->
                list.scrollToPosition(i)
                AppHost.run(40)
                seen += AppHost.texts(list)
                text in AppHost.texts(list)
            }
        }
        return seen
    }

    /** Turns the device's network off or back on ([info]), as the system tells the app. */
    fun network(context: Context, connected: Boolean, info: android.net.NetworkInfo?) {
        // Connected restores the given info, and disconnected leaves no active network; the app
        // reacts to the CONNECTIVITY_ACTION broadcast within the 500 ms run.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(manager).setActiveNetworkInfo(if (connected) info else null)
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        AppHost.run(500)
    }

    /**
     * Empty when no dialog was shown or the latest one is already dismissed.
     */
    fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { AppHost.texts(it.window!!.decorView) } ?: listOf()
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun eachTabShowsItsScreenMarkedAndBackPopsItsOwnStack() {
        val main = AppHost.main()
        val pager = main.findViewById<NonSwipeableViewPager>(R.id.viewPager)
        // Home is the selected tab at start.
        assertEquals(R.id.nav_home, MainScreen.selected(main))

        MainScreen.tab(main, R.id.nav_explore)
        val explore = main.getExploreFragment()!!
        assertEquals(R.id.nav_explore, MainScreen.selected(main))
        assertEquals(1, pager.currentItem)
        assertTrue(AppHost.runUntil { "Content types" in AppHost.texts(explore.requireView()) })
        // Opening a genre pushes a channel list onto the explore tab's own stack.
        AppHost.tap(explore.requireView(), "Thriller")
        assertTrue(AppHost.runUntil { MainScreen.top(explore) is ChannelListFragment })

        // The first back pops that stack and stays on explore; the second, at explore's root,
        // returns to home.
        main.onBackPressed()
        AppHost.run(300)
        assertTrue(MainScreen.top(explore) is ExploreFragment)
        assertEquals(R.id.nav_explore, MainScreen.selected(main))
        main.onBackPressed()
        AppHost.run(300)
        assertEquals(R.id.nav_home, MainScreen.selected(main))
        assertEquals(0, pager.currentItem)

        // Each tab's menu index equals its pager page (library 2, radio 3, profile 4); the
        // fragment list below is indexed by page.
        for ((id, page, screen) in listOf(Triple(R.id.nav_library, 2, LibraryFragment::class.java),
                Triple(R.id.nav_radio, 3, RadioAllFragment::class.java), Triple(R.id.nav_profile, 4, AccountFragment::class.java))) {
            MainScreen.tab(main, id)
            assertEquals(id, MainScreen.selected(main))
            assertEquals(page, pager.currentItem)
            assertTrue(main.findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(page).isChecked)
            assertTrue(screen.isInstance(MainScreen.top(listOf(main.getHomeFragment(), main.getExploreFragment(),
                    main.getLibraryFragment(), main.getRadioFragment(), main.getAccountFragment())[page]!!)))
        }
    }

    @Test
    fun offlineTheTabsOfferTheDownloadsAndTheReturnOfTheNetworkReloads() {
        val main = AppHost.main()
        val explore = main.getExploreFragment()!!
        val list = MainScreen.feed(explore)
        // The adapter is kept to tell a reload from the same list, and the network info to restore
        // the network later.
        val loaded = list.adapter
        val info = (main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

        MainScreen.network(main, false, info)
        // While offline the tab does not switch: home stays selected and a dialog offers the
        // downloads.
        MainScreen.tab(main, R.id.nav_explore)
        assertEquals(R.id.nav_home, MainScreen.selected(main))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(main.getString(R.string.listen_to_downloaded_episodes) in AppHost.texts(dialog.window!!.decorView))
        AppHost.tap(dialog.window!!.decorView, main.getString(R.string.yes_why_not))
        AppHost.run(500)
        assertEquals(R.id.nav_library, MainScreen.selected(main))
        assertTrue(MainScreen.top(main.getLibraryFragment()!!) is MyDownloadsFragment)

        MainScreen.network(main, true, info)
        // A new adapter on explore's feed shows the feed reloaded once the network returned.
        assertTrue(AppHost.runUntil { list.adapter !== loaded && list.adapter != null })
        assertNotSame(loaded, list.adapter)
    }

    @Test
    fun theAppConfigFromTheServerIsKeptAndNoUpdateIsOfferedWhenTheStoreHasNone() {
        val main = AppHost.main()
        // The config arrives asynchronously, and a non-empty policy link shows it was saved in
        // preferences.
        assertTrue(AppHost.runUntil { SharedPreferenceManager.getPolicyLink().isNotEmpty() })
        assertEquals("https://app.example/creator-policy", SharedPreferenceManager.getPolicyLink())
        assertTrue(SharedPreferenceManager.getFeedbackReasons().any { it.title == "Poor audio" })
        assertEquals(View.GONE, main.findViewById<View>(R.id.updateLayout).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.navigation).visibility)
    }

    @Test
    fun theFirstMainScreenAsksForTheAppLanguageAmongTheConfigsAndSavesTheChoice() {
        val main = AppHost.main()
        // The language dialog appears once the configs have loaded.
        assertTrue(AppHost.runUntil { "English" in MainScreen.dialogTexts() })
        assertTrue(MainScreen.dialogTexts().containsAll(listOf("हिंदी", "English", "తెలుగు")))

        // Choosing a language saves its code and fetches the language list, which must include the
        // chosen language; the dialog then closes.
        AppHost.tap(ShadowDialog.getLatestDialog().window!!.decorView, "తెలుగు")
        assertEquals("te", SharedPreferenceManager.getAppLanguage())
        assertEquals(false, SharedPreferenceManager.getLanguagePopupShowed())
        assertTrue(AppHost.runUntil { SharedPreferenceManager.getLanguages() != null })
        assertTrue(SharedPreferenceManager.getLanguages()!!.languages.any { it.slug == "telugu" })
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun startedOfflineTheMainScreenTurnsToTheLibrary() {
        // The network is taken down before the main screen starts.
        val main = AppHost.main { MainScreen.network(AppHost.app, false, null) }
        assertTrue(AppHost.runUntil(3_000) { MainScreen.selected(main) == R.id.nav_library })
        assertTrue(main.isOfflineDialogDismissedByUser())
    }

    @Test
    fun backOnTheHomeRootFirstReturnsToTheTopThenLeaves() {
        val main = AppHost.main()
        // On the home root the first back only returns to the top, so the activity keeps running.
        main.onBackPressed()
        AppHost.run(200)
        assertTrue(!main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun theUpdateScreenIsForcedOnlyAsImmediateAndOfferedFlexiblyOnceADay() {
        val main = AppHost.main()
        val config = Gson().fromJson("""{"latest_version_code": 1700, "min_version_code": 1800,
            "min_version_info": {"title": "Update required", "description": "This version is too old.", "btn_text": "Update now"},
            "latest_version_info": {"title": "Update available", "description": "A newer version is out.", "btn_text": "Update", "skip_btn_text": "Later"}}""",
                KukuFMConfig::class.java)
        val update = main.findViewById<View>(R.id.updateLayout)

        // With the first argument true, the flag pair (false, true) leaves the update hidden,
        // while (true, false) shows the forced screen with no cancel button and the navigation
        // hidden.
        main.postConfigAPIAppUpdate(true, config, false, true)
        assertEquals(View.GONE, update.visibility)
        main.postConfigAPIAppUpdate(true, config, true, false)
        assertEquals(View.VISIBLE, update.visibility)
        assertTrue(AppHost.texts(update).containsAll(listOf("Update required", "This version is too old.", "Update now")))
        assertEquals(View.GONE, main.findViewById<View>(R.id.updateCancelBtn).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.navigation).visibility)
        main.onBackPressed()
        assertEquals(View.GONE, update.visibility)

        // With the first argument false the flexible screen shows the latest version's texts;
        // after Later, the same call on the same day shows nothing.
        main.postConfigAPIAppUpdate(false, config, false, true)
        assertEquals(View.VISIBLE, update.visibility)
        assertTrue(AppHost.texts(update).containsAll(listOf("Update available", "Update", "Later")))
        AppHost.tap(update, "Later")
        assertEquals(View.GONE, update.visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.navigation).visibility)
        main.postConfigAPIAppUpdate(false, config, false, true)
        assertEquals(View.GONE, update.visibility)
    }

    @Test
    fun theRatingBarShowsOncePerDayUpToItsCount() {
        val main = AppHost.main()
        val rating = main.findViewById<View>(R.id.llRating)
        // The last-shown date is set as dd-MM-yyyy text, so one day back (86,400,000 ms) makes the
        // bar due again.
        val yesterday = SimpleDateFormat("dd-MM-yyyy").format(Date(System.currentTimeMillis() - 86_400_000L))
        // A count of 2 lets the bar show on at most two days.
        main.setRatingRunnable(2)

        main.ratingRunnable!!.run()
        assertEquals(View.VISIBLE, rating.visibility)
        assertEquals(1, SharedPreferenceManager.getRatingPopupCount())
        main.findViewById<View>(R.id.closeBt).performClick()
        // Already shown today, so the same-day run keeps it hidden and the count at 1.
        main.ratingRunnable!!.run()
        assertEquals(View.GONE, rating.visibility)
        assertEquals(1, SharedPreferenceManager.getRatingPopupCount())

        SharedPreferenceManager.setLastRatingPopupShown(yesterday)
        main.ratingRunnable!!.run()
        assertEquals(View.VISIBLE, rating.visibility)
        assertEquals(2, SharedPreferenceManager.getRatingPopupCount())
        main.findViewById<View>(R.id.closeBt).performClick()
        SharedPreferenceManager.setLastRatingPopupShown(yesterday)
        // Due again by date, but the count has reached 2, so the bar stays hidden.
        main.ratingRunnable!!.run()
        assertEquals(View.GONE, rating.visibility)
        assertEquals(2, SharedPreferenceManager.getRatingPopupCount())
    }

    @Test
    fun theInvitePromptWaitsBehindTheRatingBarAndShowsOncePerDay() {
        val main = AppHost.main()
        val invite = main.findViewById<View>(R.id.llShare)
        main.setRatingRunnable(3)
        main.ratingRunnable!!.run()
        main.setInviteRunnable()

        // The invite waits while the rating bar is up and appears once that bar is closed.
        main.inviteRunnable!!.run()
        assertEquals(View.GONE, invite.visibility)
        main.findViewById<View>(R.id.closeBt).performClick()
        assertEquals(View.VISIBLE, invite.visibility)
        assertEquals(1, SharedPreferenceManager.getInvitePopupCount())

        main.findViewById<View>(R.id.closeShareBt).performClick()
        // Already shown today, so this run does nothing and the count stays 1.
        main.inviteRunnable!!.run()
        assertEquals(View.GONE, invite.visibility)
        assertEquals(1, SharedPreferenceManager.getInvitePopupCount())
    }

    /** The main screen's time passes while the user stays on it (its bars' timers are posted on the main looper). */
    private fun waitSeconds(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    // AccountHost.main: the screens of an earlier test, still listening on the app-wide bus, would start their timers too
    @Test
    fun theRatingBarSlidesUpAfterItsDelayAndChoosingStarsHidesItForTheRatingSheet() {
        val main = AccountHost.main(signIn = false)
        val rating = main.findViewById<View>(R.id.llRating)
        // At 55 seconds the bar is not yet due; by 61 it is on screen with its slide animation
        // attached.
        waitSeconds(55)
        assertEquals(View.GONE, rating.visibility)
        waitSeconds(6)
        assertTrue(rating.isShown)
        assertTrue(rating.animation != null)

        // Setting the rating triggers the bar's change listener as a user's stars would.
        main.findViewById<RatingBar>(R.id.rtBar).rating = 4f
        assertEquals(View.GONE, rating.visibility)
        AppHost.run(300)
        // After 300 ms for the sheet to attach, it is found by its tag and carries the same four
        // stars.
        val sheet = main.supportFragmentManager.findFragmentByTag(RatingFragment.TAG)!!.requireView()
        assertEquals(4f, sheet.findViewById<RatingBar>(R.id.rtBar).rating)
        assertTrue(AppHost.texts(sheet).containsAll(listOf("How do you like the app?", main.getString(R.string.give_feedback))))
    }

    @Test
    fun theInviteBarDueWithTheRatingBarFollowsItAndItsOtherAppsButtonHandsTheInviteOn() {
        val main = AccountHost.main(signIn = false)
        val invite = main.findViewById<View>(R.id.llShare)
        // Both bars are due by 61 seconds; the invite stays hidden until the rating bar is closed.
        waitSeconds(61)
        assertEquals(View.GONE, invite.visibility)
        main.findViewById<View>(R.id.closeBt).performClick()
        assertTrue(invite.isShown)

        AppHost.tap(invite, "Other apps")
        var chooser: Intent? = null
        // Polls started activities until the share chooser appears and keeps it for the checks.
        assertTrue(AppHost.runUntil { shadowOf(AppHost.app).nextStartedActivity?.also { chooser = it }?.action == Intent.ACTION_CHOOSER })
        assertEquals(main.getString(R.string.invite_friends), chooser!!.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val text = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("Listen to audio stories with me on Aravali https://"))
        // the shortened link resolves to the user's referral link
        val link = FirebaseDynamicLinks.getInstance().getDynamicLink(Uri.parse("https://" + text.substringAfterLast("https://"))).result!!.link
        assertEquals("https://app.example/refer/?refer=${SharedPreferenceManager.getUser()!!.id}", link.toString())
        assertEquals(View.GONE, invite.visibility)
    }

    @Test
    fun theSameDayARestartedAppShowsNeitherBarAgain() {
        val main = AccountHost.main(signIn = false)
        waitSeconds(61)
        main.findViewById<View>(R.id.closeBt).performClick()
        assertTrue(main.findViewById<View>(R.id.llShare).isShown)
        main.findViewById<View>(R.id.closeShareBt).performClick()
        // Two backs leave the home root, and the finished activity is then destroyed.
        main.onBackPressed()
        main.onBackPressed()
        AppHost.destroyFinished()

        // The relaunch may pass through other screens first, so activities are taken until the
        // main one.
        AppHost.launch()
        var again = AppHost.next()!!
        while (again !is MainActivity) again = AppHost.next()!!
        // Two minutes is past both bars' delays; each stays hidden because it was already shown
        // today.
        waitSeconds(120)
        assertEquals(View.GONE, again.findViewById<View>(R.id.llRating).visibility)
        assertEquals(View.GONE, again.findViewById<View>(R.id.llShare).visibility)
    }
}
