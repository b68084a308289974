/*
 * Walks the home feed of a signed-in main screen. The banner, a See all link, a playlist row and a
 * channel row each open a screen on top of home, and back returns to it. An adapter observer
 * tallies the rows announced while more pages load, so mis-sized notifications show up as a
 * mismatch with itemCount.
 */
package com.melvelio.aravali.views.fragments

import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.melvelio.aravali.views.activities.MainScreen
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    @Test
    fun theFeedShowsTheServersSectionsPagesOnAndOpensItsBannerChannelsPlaylistsAndSeeAllList() {
        val main = AppHost.main(signIn = true)
        val home = main.getHomeFragment()!!
        val feed = MainScreen.feed(home)
        // the rows that the feed's notifications add up to, which its list lays out
        var notified = feed.adapter!!.itemCount
        // onChanged resets the tally to the current count; inserts and removals adjust it by their
        // ranges, so wrongly sized notifications make it drift from itemCount.
        feed.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { notified = feed.adapter!!.itemCount }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { notified += itemCount }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { notified -= itemCount }
        })

        // the banner opens the channel that it links to
        AppHost.views(feed).first { it.id == R.id.flPicture && it.isShown }.performClick()
        assertTrue(AppHost.runUntil { MainScreen.top(home) is ChannelRedesignedFragment })
        main.onBackPressed()
        // The 300 ms run lets the back-stack pop finish before the top fragment is checked.
        AppHost.run(300)
        assertTrue(MainScreen.top(home) is HomeFragment)

        // the first page's sections, the later pages' and, once the pages run out, the recommended channels
        val seen = MainScreen.scrollUntil(feed, "Recommended for you")
        assertTrue(seen.toString(), seen.containsAll(listOf("Continue listening", "Editor's picks", "Trending", "Live radio",
                "Bhakti FM", "Retro Hits", "Playlists", "Best of Night Tales", "News", "Asha's Diary", "Recommended for you", "See all")))
        // The tally matching itemCount after all pages have loaded shows each appended page was
        // announced with its true range.
        assertEquals(feed.adapter!!.itemCount, notified)

        AppHost.tap(feed, "See all")
        assertTrue(AppHost.runUntil { MainScreen.top(home) is ChannelListFragment })
        assertTrue(AppHost.runUntil { "Laugh Daily" in AppHost.texts(MainScreen.top(home).requireView()) })
        main.onBackPressed()
        AppHost.run(300)
        assertTrue(MainScreen.top(home) is HomeFragment)

        // The playlist row is scrolled back into view before it is tapped.
        MainScreen.scrollUntil(feed, "Best of Night Tales")
        AppHost.tap(feed, "Best of Night Tales")
        assertTrue(AppHost.runUntil { MainScreen.top(home) is PlaylistFragment })
        main.onBackPressed()
        AppHost.run(300)

        feed.scrollToPosition(0)
        AppHost.run(300)
        AppHost.tap(feed, "Night Tales")
        assertTrue(AppHost.runUntil { MainScreen.top(home) is ChannelRedesignedFragment })
        // The channel's description shows that the right channel opened, not just some channel
        // screen.
        assertTrue(AppHost.runUntil { "Short thrillers told after dark." in AppHost.texts(MainScreen.top(home).requireView()) })
    }
}
