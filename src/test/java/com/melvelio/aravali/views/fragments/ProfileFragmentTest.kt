/*
 * Robolectric tests of ProfileFragment reached from the account tab, built on the helpers main,
 * account, top and server from AccountHost. The local helpers build on one another in order.
 * ownProfile opens the signed-in user's profile, kabirsProfile goes from there through the
 * followers list to another profile, and kabirsList selects a page of that profile and returns its
 * list once it has rows. The tests check the page contents and tab titles, following and
 * unfollowing against the server's follower list, and paging of the feed, following and fans
 * lists. Fan lists are opened both from a profile and from the account card.
 */
package com.melvelio.aravali.views.fragments

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.AppHost.find
import com.melvelio.aravali.AppHost.tap
import com.melvelio.aravali.AppHost.texts
import com.melvelio.aravali.R
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.adapter.FansListAdapter
import com.melvelio.aravali.views.adapter.FeedAdapter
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

/** A profile as a user opens it from the account tab: its tabs from the server, its lists and follow button. */
@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {

    /** Signed in, the profile card tapped on the account tab; returns the own profile once shown, frames at a phone's pace. */
    private fun ownProfile(): Pair<MainActivity, View> {
        val main = main(signIn = true)
        val account = account(main).requireView()
        AppHost.framesAtAPhonesPace()
        account.findViewById<View>(R.id.profileParent).performClick()
        // The wait needs both the fragment type and the loaded name; its result is not asserted,
        // so requireView below is where a failure shows.
        AppHost.runUntil { top(main) is ProfileFragment && top(main).view?.let { texts(it).contains("Asha Rao") } == true }
        return main to top(main).requireView()
    }

    /** From the own [profile], Kabir Singh's as a user reaches it (its followers list, his name); returns it once shown. */
    private fun kabirsProfile(main: MainActivity, profile: View): ProfileFragment {
        tap(profile, "1 Follower")
        AppHost.runUntil { top(main) is FollowedProfileFragment && top(main).view?.let { texts(it).contains("Kabir Singh") } == true }
        tap(top(main).requireView(), "Kabir Singh")
        // The type alone is not enough, because the own profile below is also a ProfileFragment;
        // the Follow text tells the new one apart.
        AppHost.runUntil { top(main) is ProfileFragment && top(main).view?.let { texts(it).contains("Follow") } == true }
        return top(main) as ProfileFragment
    }

    /** Kabir Singh's profile, reached from the own one, on page [tab]; returns its list. */
    private fun kabirsList(tab: Int, type: Class<*>): RecyclerView {
        val (main, profile) = ownProfile()
        val kabir = kabirsProfile(main, profile)
        // Setting currentItem selects the page; the page's child fragment and its adapter appear
        // later, so they are found by polling.
        kabir.requireView().findViewById<ViewPager>(R.id.profileViewPager).currentItem = tab
        AppHost.runUntil { kabir.childFragmentManager.fragments.any { type.isInstance(it) && it.view?.findViewById<RecyclerView>(R.id.rcv)?.adapter != null } }
        val list = kabir.childFragmentManager.fragments.first { type.isInstance(it) }.requireView().findViewById<RecyclerView>(R.id.rcv)
        // The adapter can be set before any data is bound, so rows are waited for separately.
        AppHost.runUntil { texts(list).isNotEmpty() }
        return list
    }

    @Test
    fun theOwnProfileShowsChannelsEpisodesActivityFollowingAndSubscriptions() {
        val (_, profile) = ownProfile()
        val pager = profile.findViewById<ViewPager>(R.id.profileViewPager)
        val shown = mutableListOf<String>()
        // Pages 0 to 4 are visited in turn with a pause each, and their texts are gathered as each
        // one becomes current, so every page's content counts.
        for (page in 0 until 5) {
            pager.currentItem = page
            AppHost.run(500)
            shown += texts(pager)
        }
        assertTrue(texts(profile).containsAll(listOf("Asha Rao", "1 Follower", "Subscribed channel", "Fan", "My channels", "My activity")))
        assertTrue(shown.toString(), shown.containsAll(listOf("Asha's Diary", "Week One", "Week Two", "Asha Rao liked an episode", "The Locked Door", "Ravi Kumar", "Night Tales")))
    }

    /** The titles of [profile]'s tabs that are laid out as wide as their text. */
    private fun wholeTabTitles(profile: View): List<String> {
        val tabs = profile.findViewById<TabLayout>(R.id.tabs)
        // A title is whole when the width inside its padding is at least the measured width of its
        // text: a 100px view with 8px padding on each side fits text measuring up to 84px.
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.title) }
            .filter { it.width - it.totalPaddingLeft - it.totalPaddingRight >= it.paint.measureText(it.text.toString()) }
            .map { it.text.toString() }
    }

    @Test
    fun theTabTitlesOfTheOwnProfileAndAnothersAreWhole() {
        val (main, profile) = ownProfile()
        // Polled because tab widths settle only after layout.
        assertTrue(AppHost.runUntil { wholeTabTitles(profile).containsAll(listOf("My channels", "My episodes", "My activity")) })
        val kabir = kabirsProfile(main, profile).requireView()
        assertTrue(AppHost.runUntil { wholeTabTitles(kabir).containsAll(listOf("Channels", "Episodes")) })
    }

    @Test
    fun aFollowerOpenedFromTheListIsFollowedAndUnfollowedWithTheCountChanging() {
        val (main, profile) = ownProfile()
        tap(profile, "1 Follower")
        AppHost.runUntil { top(main) is FollowedProfileFragment && top(main).view?.let { texts(it).contains("Kabir Singh") } == true }
        // The followers screen's texts, in order and exactly three.
        assertEquals(listOf("Followers", "Kabir Singh", "No followers"), texts(top(main).requireView()))

        tap(top(main).requireView(), "Kabir Singh")
        AppHost.runUntil { top(main) is ProfileFragment && top(main).view?.let { texts(it).contains("Follow") } == true }
        val follow = top(main).requireView().findViewById<UIComponentFollow>(R.id.follow)
        // Before following, the button shows only Follow; afterwards it shows Following and a
        // count of 1.
        assertEquals(listOf("Follow"), texts(follow))
        tap(follow, "Follow")
        AppHost.runUntil { texts(follow).contains("Following") }
        assertEquals(listOf("Following", "1"), texts(follow))
        // server returns a pair whose second is the response body; the signed-in user's name must
        // now appear among user 4's followers.
        assertTrue(server("GET", "/api/v1.0/users/4/followers/").second.contains("\"name\":\"Asha Rao\""))

        tap(follow, "Following")
        AppHost.runUntil { texts(follow).contains("Follow") }
        assertEquals(listOf("Follow"), texts(follow))
        // After unfollowing, the name is gone from the same response.
        assertTrue(!server("GET", "/api/v1.0/users/4/followers/").second.contains("Asha Rao"))
    }

    @Test
    fun anActivityFeedScrolledToItsEndShowsTheNextPageOnce() {
        // Kabir published nine walks and liked two episodes: ten activities and a loader, then the eleventh
        val feed = kabirsList(2, ProfileFeedFragment::class.java)
        // Ten activities fill positions 0 to 9, so index 10 is the loader, and scrolling to it
        // asks for the next page.
        assertEquals(FeedAdapter.PROGRESS_VIEW, feed.adapter!!.getItemViewType(10))
        feed.scrollToPosition(10)
        AppHost.runUntil { texts(feed).contains("Week One") }
        // The extra pause gives time for a second page request; the count staying at 11 (10
        // activities plus 1) shows that the page came only once.
        AppHost.run(500)
        assertTrue(texts(feed).toString(), texts(feed).containsAll(listOf("Kabir Singh liked an episode", "Week One")))
        assertEquals(11, feed.adapter!!.itemCount)
    }

    @Test
    fun aFollowingListScrolledToItsEndShowsTheNextPage() {
        // Kabir follows eleven users: ten and a loader (two cells of the grid), then Zoya Khan
        val list = kabirsList(3, FollowedProfileFragment::class.java)
        assertTrue(texts(list).toString(), texts(list).contains("Asha Rao"))
        // 12 = 10 users + 2 loader cells.
        assertEquals(12, list.adapter!!.itemCount)
        // Index 11 is the last loader cell.
        list.scrollToPosition(11)
        AppHost.runUntil { texts(list).contains("Zoya Khan") }
        AppHost.run(500)
        assertTrue(texts(list).toString(), texts(list).contains("Zoya Khan"))
        // After the next page, 10 + 1 = 11: the loader cells are gone.
        assertEquals(11, list.adapter!!.itemCount)
    }

    @Test
    fun theFansCountListsTheUsersFansAPageAtATimeAndARowOpensAFansProfile() {
        // Dev Arora, whom Kabir follows, has eleven fans: ten and a loader (two cells of the grid), then Zoya Khan
        val following = kabirsList(3, FollowedProfileFragment::class.java)
        // The list's context is the main activity, which is needed to read the top fragment.
        val main = following.context as MainActivity
        // Kept so that the wait below can tell when a different profile is on top.
        val kabir = top(main)
        // Scrolling to position 2 brings the user to be tapped into view.
        following.scrollToPosition(2)
        AppHost.runUntil { texts(following).contains("Dev Arora") }
        tap(following, "Dev Arora")
        AppHost.runUntil { top(main) !== kabir && top(main).view?.let { texts(it).contains("Dev Arora") } == true }
        // The fans count opens a FanListFragment for the profile on top.
        top(main).requireView().findViewById<View>(R.id.fansCountTv).performClick()
        AppHost.runUntil { top(main) is FanListFragment && top(main).view?.let { texts(it).contains("Ravi Kumar") } == true }
        val fans = top(main).requireView().findViewById<RecyclerView>(R.id.rcv)
        assertTrue(texts(top(main).requireView()).toString(), texts(top(main).requireView()).containsAll(listOf("Fans", "Meera Iyer")))
        // 12 = ten fans + two loader cells, the last at index 11; after the next page, 11 = ten +
        // one.
        assertEquals(12, fans.adapter!!.itemCount)
        assertEquals(FansListAdapter.PROGRESS_VIEW, fans.adapter!!.getItemViewType(11))
        fans.scrollToPosition(11)
        AppHost.runUntil { texts(fans).contains("Zoya Khan") }
        AppHost.run(500)
        assertEquals(11, fans.adapter!!.itemCount)
        tap(fans, "Zoya Khan")
        AppHost.runUntil { top(main) is ProfileFragment && top(main).view?.let { texts(it).contains("Follow") } == true }
        assertTrue(texts(top(main).requireView()).contains("Zoya Khan"))

        // the account card's fans count beneath: Asha's one fan
        val before = top(main)
        // The account tab's AccountFragment is found among its child fragments; its fans count
        // opens the signed-in user's fans.
        main.getAccountFragment()!!.childFragmentManager.fragments.first { it is AccountFragment }.requireView().findViewById<View>(R.id.fansCountTv).performClick()
        AppHost.runUntil { top(main) !== before && top(main).view?.let { texts(it).contains("Kabir Singh") } == true }
        assertTrue(top(main) is FanListFragment && texts(top(main).requireView()).containsAll(listOf("Fan", "Kabir Singh")))
        // A single fan gives a single item and no loader.
        assertEquals(1, top(main).requireView().findViewById<RecyclerView>(R.id.rcv).adapter!!.itemCount)
    }
}
