/*
 * Drives the explore tab of the main screen. Its genre and content-type lists load from the
 * server, and tapping an entry puts a channel list or a type screen on top of the explore
 * fragment, which MainScreen.top reports. Each test checks both what a filtered list shows and
 * what it leaves out, so a list showing every channel would fail.
 */
package com.melvelio.aravali.views.fragments

import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.melvelio.aravali.views.activities.MainScreen
import com.melvelio.aravali.views.adapter.CommonViewStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExploreFragmentTest {

    @Test
    fun exploreShowsGenresAndContentTypesAndAGenreOpensItsChannels() {
        val main = AppHost.main()
        MainScreen.tab(main, R.id.nav_explore)
        val explore = main.getExploreFragment()!!
        // Waiting for this heading first keeps the full containsAll check from running on a
        // half-filled screen.
        assertTrue(AppHost.runUntil { "Content types" in AppHost.texts(explore.requireView()) })
        assertTrue(AppHost.texts(explore.requireView()).containsAll(listOf("Genres", "Thriller", "Comedy", "Devotional",
                "Music", "Content types", "Stories", "Talks & Tips", "News")))

        AppHost.tap(explore.requireView(), "Comedy")
        assertTrue(AppHost.runUntil { MainScreen.top(explore) is ChannelListFragment })
        assertTrue(AppHost.runUntil { "Laugh Daily" in AppHost.texts(MainScreen.top(explore).requireView()) })
        val comedy = AppHost.texts(MainScreen.top(explore).requireView())
        // Comedy's channels must appear and Night Tales must not, so the list is filtered to the
        // genre.
        assertTrue(comedy.toString(), comedy.containsAll(listOf("Comedy", "Laugh Daily", "Asha's Diary")) && "Night Tales" !in comedy)
    }

    @Test
    fun aContentTypeListsItsChannelsByGenre() {
        val main = AppHost.main()
        MainScreen.tab(main, R.id.nav_explore)
        val explore = main.getExploreFragment()!!
        assertTrue(AppHost.runUntil { "Stories" in AppHost.texts(explore.requireView()) })

        AppHost.tap(explore.requireView(), "Stories")
        assertTrue(AppHost.runUntil { MainScreen.top(explore) is TypeFragment })
        val type = MainScreen.top(explore).requireView()
        // The pager gets its adapter only after the type has loaded, so it is waited for before
        // its first page is taken.
        assertTrue(AppHost.runUntil { type.findViewById<ViewPager>(R.id.viewPager).adapter != null })
        assertTrue(AppHost.texts(type).containsAll(listOf("Stories", "All", "Short", "Series")))
        val all = (type.findViewById<ViewPager>(R.id.viewPager).adapter as CommonViewStatePagerAdapter).getFragment(0)
        // The page's list receives its adapter later still, hence a second wait.
        assertTrue(AppHost.runUntil { all.view?.findViewById<RecyclerView>(R.id.rcvItems)?.adapter != null })
        val items = all.requireView().findViewById<RecyclerView>(R.id.rcvItems)
        // Rows off screen are not laid out, so the list is scrolled until the target text shows,
        // and every text seen on the way is returned.
        val shown = MainScreen.scrollUntil(items, "Morning Prayers")
        assertTrue(shown.toString(), shown.containsAll(listOf("Thriller", "Night Tales", "Devotional", "Morning Prayers"))
                && "Laugh Daily" !in shown)

        // a genre of the content type (its tag above the sections) lists that type's channels of the genre
        items.scrollToPosition(0)
        // The pause lets the list lay out its top rows again before the genre tag is tapped.
        AppHost.run(300)
        AppHost.tap(items, "Devotional")
        assertTrue(AppHost.runUntil { MainScreen.top(explore) is ChannelListFragment })
        assertTrue(AppHost.runUntil { "Morning Prayers" in AppHost.texts(MainScreen.top(explore).requireView()) })
        // Laugh Daily is absent, so the list holds only that content type's channels of the genre.
        assertTrue("Laugh Daily" !in AppHost.texts(MainScreen.top(explore).requireView()))
    }
}
