package com.melvelio.aravali.views.fragments

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.AppHost.find
import com.melvelio.aravali.AppHost.tap
import com.melvelio.aravali.AppHost.texts
import com.melvelio.aravali.R
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.fragments.AccountHost.account
import com.melvelio.aravali.views.fragments.AccountHost.main
import com.melvelio.aravali.views.fragments.AccountHost.server
import com.melvelio.aravali.views.fragments.AccountHost.top
import com.melvelio.aravali.views.widgets.UIComponentFollow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** A profile as a user opens it from the account tab: its tabs from the server, its lists and follow button. */
@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {

    /**
     * Signed in, the profile card tapped on the account tab; returns the own profile once shown. From here frames
     * come at a phone's pace (the profile's app-bar listener sets the toolbar title on every layout, which asks
     * for the next layout: a phone draws that at its frame rate, Robolectric's unpaced frames never end).
     */
    private fun ownProfile(): Pair<MainActivity, View> {
        val main = main(signIn = true)
        val account = account(main).requireView()
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        account.findViewById<View>(R.id.profileParent).performClick()
        AppHost.runUntil { top(main) is ProfileFragment && top(main).view?.let { texts(it).contains("Asha Rao") } == true }
        return main to top(main).requireView()
    }

    @Test
    fun theOwnProfileShowsChannelsEpisodesActivityFollowingAndSubscriptions() {
        val (_, profile) = ownProfile()
        val pager = profile.findViewById<ViewPager>(R.id.profileViewPager)
        val shown = mutableListOf<String>()
        for (page in 0 until 5) {
            pager.currentItem = page
            AppHost.run(500)
            shown += texts(pager)
        }
        assertTrue(texts(profile).containsAll(listOf("Asha Rao", "1 Follower", "Subscribed channel", "Fan", "My channels (0)", "My activity")))
        assertTrue(shown.toString(), shown.containsAll(listOf("Asha's Diary", "Week One", "Week Two", "Asha Rao liked an episode", "The Locked Door", "Ravi Kumar", "Night Tales")))
    }

    @Test
    fun aFollowerOpenedFromTheListIsFollowedAndUnfollowedWithTheCountChanging() {
        val (main, profile) = ownProfile()
        tap(profile, "1 Follower")
        AppHost.runUntil { top(main) is FollowedProfileFragment && top(main).view?.let { texts(it).contains("Kabir Singh") } == true }
        assertEquals(listOf("Followers", "Kabir Singh", "No followers"), texts(top(main).requireView()))

        tap(top(main).requireView(), "Kabir Singh")
        AppHost.runUntil { top(main) is ProfileFragment && top(main).view?.let { texts(it).contains("Follow") } == true }
        val follow = top(main).requireView().findViewById<UIComponentFollow>(R.id.follow)
        assertEquals(listOf("Follow"), texts(follow))
        tap(follow, "Follow")
        AppHost.runUntil { texts(follow).contains("Following") }
        assertEquals(listOf("Following", "1"), texts(follow))
        assertTrue(server("GET", "/api/v1.0/users/4/followers/").second.contains("\"name\":\"Asha Rao\""))

        tap(follow, "Following")
        AppHost.runUntil { texts(follow).contains("Follow") }
        assertEquals(listOf("Follow"), texts(follow))
        assertTrue(!server("GET", "/api/v1.0/users/4/followers/").second.contains("Asha Rao"))
    }
}
