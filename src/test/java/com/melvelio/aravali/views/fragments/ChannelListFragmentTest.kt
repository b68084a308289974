/*
 * Signs in, opens the home feed's Trending group list and checks that it pages in more channels as
 * it scrolls, then opens the account tab's followed-channels list. The paging check reads the
 * adapter's items: eleven channels, all with distinct ids. That count means more than one page was
 * fetched, and a page added twice would show up as duplicate ids.
 */
package com.melvelio.aravali.views.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.views.activities.MainScreen
import com.melvelio.aravali.views.adapter.HomeOtherChannelsAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChannelListFragmentTest {

    @Test
    fun aGroupsListPagesOnAsTheUserScrollsAndTheFollowedListShowsTheFollowedChannels() {
        val main = AppHost.main(signIn = true)
        val home = main.getHomeFragment()!!
        val feed = MainScreen.feed(home)

        // the home's group row, more than it shows: its title opens the group's list, ten channels a page
        MainScreen.scrollUntil(feed, "Trending")
        AppHost.tap(feed, "Trending")
        assertTrue(AppHost.runUntil { MainScreen.top(home) is ChannelListFragment })
        val list = MainScreen.top(home).requireView().findViewById<RecyclerView>(R.id.rcvChannels)
        assertTrue(AppHost.runUntil { list.adapter != null })
        // scrollUntil returns the titles seen on the way; the group's list must reach the given
        // title and never show the one channel outside the group.
        val seen = MainScreen.scrollUntil(list, "Star Gazing")
        assertTrue(seen.toString(), seen.containsAll(listOf("Laugh Daily", "Night Tales", "Asha's Diary", "City Walks", "Star Gazing"))
                && "Morning Prayers" !in seen)
        // Lets the last page request finish before the adapter's items are counted.
        AppHost.run(500)
        val channels = (list.adapter as HomeOtherChannelsAdapter).commonItemList.filterIsInstance<Channel>()
        assertEquals(channels.map { it.title }.toString(), 11, channels.distinctBy { it.id }.size)
        assertEquals(11, channels.size)

        // the account's followed channels: the one the user follows
        MainScreen.tab(main, R.id.nav_profile)
        val account = main.getAccountFragment()!!
        // Waiting for the followed-channels row on the top fragment keeps the click below from
        // hitting a view that is not there yet.
        assertTrue(AppHost.runUntil { MainScreen.top(account).view?.findViewById<View>(R.id.subscribedChannelLl)?.isShown == true })
        MainScreen.top(account).requireView().findViewById<View>(R.id.subscribedChannelLl).performClick()
        assertTrue(AppHost.runUntil { MainScreen.top(account) is ChannelListFragment })
        // Only the followed channel is listed; a channel seen in the group but not followed must
        // be absent.
        assertTrue(AppHost.runUntil { "Night Tales" in AppHost.texts(MainScreen.top(account).requireView()) })
        assertTrue("Laugh Daily" !in AppHost.texts(MainScreen.top(account).requireView()))
    }
}
