/*
 * Drives the search screen the way a user reaches it, in an app hosted by Robolectric. Each test
 * first opens the screen from the explore tab's search bar, then types or submits queries with
 * SearchView.setQuery. The second argument of setQuery chooses between only changing the text,
 * which fills the suggestion list, and submitting, which fills the results list. Checks wait on
 * AppHost.runUntil conditions over the two lists' texts, over which fragment the search screen
 * shows after a tap, and over the keywords the search DAO has stored. The last test sends RxJava
 * errors into a list while it runs and restores the default handler afterwards.
 */
package com.melvelio.aravali.views.fragments

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.melvelio.aravali.database.KukuFMDatabase
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.views.adapter.SearchSuggestionAdapter
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {

    /** Taps the search bar of the explore tab, as a user enters search; returns the search screen. */
    private fun openSearch(): SearchActivity {
        val main = startMain()
        main.findViewById<View>(R.id.nav_explore).performClick()
        AppHost.run(300)
        // Each !! fails the test with a NullPointerException if the explore tab's fragment or its
        // nested fragment is not there yet.
        main.getExploreFragment()!!.exploreFragment!!.requireView().findViewById<View>(R.id.searchView).performClick()
        // The cast fails with a ClassCastException unless the activity that AppHost.next() gives
        // is the search screen.
        val search = AppHost.next() as SearchActivity
        AppHost.run(300)
        return search
    }

    /**
     * Gives the keywords of every stored search, in the order the DAO's select returns them. Tests
     * compare whole lists, so an extra or repeated keyword makes them fail.
     */
    private fun history() = KukuFMDatabase.getInstance(AppHost.app)!!.searchDao().select().map { it.keyWord }

    /** Whether [list] shows [text]; if not, it is scrolled on by a step (back to the top past its end). */
    private fun shows(list: RecyclerView, text: String): Boolean {
        // Meant to be polled from a runUntil condition: each false call moves the visible window,
        // so a later call can find a row that was off screen. For example, once the list is at its
        // end, canScrollVertically(1) is false and the list jumps back to position 0; otherwise it
        // moves 100 pixels down.
        if (text in AppHost.texts(list)) return true
        if (!list.canScrollVertically(1)) list.scrollToPosition(0) else list.scrollBy(0, 100)
        return false
    }

    @Test
    fun typingSuggestsSubmittingShowsResultsAndTappingOneOpensIt() {
        val search = openSearch()
        val searchView = search.findViewById<SearchView>(R.id.searchView)
        val suggestions = search.findViewById<RecyclerView>(R.id.rcv)
        val results = search.findViewById<RecyclerView>(R.id.rcvResult)

        searchView.setQuery("night", false)
        // Without submitting, only the suggestion list should fill, and "Night Tales" is expected
        // among the suggestions for "night".
        assertTrue(AppHost.runUntil { suggestions.isShown && shows(suggestions, "Night Tales") })
        // The same text again, now submitted, which switches to the results list.
        searchView.setQuery("night", true)
        assertTrue(AppHost.runUntil { results.isShown && shows(results, "Midnight Train") })
        // A second wait is needed because the channel row may sit below the first result, and
        // shows keeps scrolling until it appears.
        assertTrue(AppHost.runUntil { shows(results, "Night Tales") })

        AppHost.tap(results, "Night Tales")
        // Passes once a ChannelRedesignedFragment is attached to the search screen and its view is
        // on screen.
        assertTrue(AppHost.runUntil {
            search.supportFragmentManager.fragments.any { it is ChannelRedesignedFragment && it.view?.isShown == true }
        })
    }

    @Test
    fun aSearchThatFindsOnlyPeopleListsThemUnderProfilesAndARowOpensTheProfile() {
        val search = openSearch()
        val results = search.findViewById<RecyclerView>(R.id.rcvResult)
        search.findViewById<SearchView>(R.id.searchView).setQuery("iyer", true)
        assertTrue(AppHost.runUntil { results.isShown && "Meera Iyer" in AppHost.texts(results) })
        // The profiles header is the formatted string with the query as its argument, so it must
        // match the submitted text exactly.
        assertTrue(search.getString(R.string.search_profile_header, "iyer") in AppHost.texts(results))
        // When results are found, the empty-state view stays hidden.
        assertFalse(search.findViewById<View>(R.id.noItem).isShown)

        AppHost.framesAtAPhonesPace()
        AppHost.tap(results, "Meera Iyer")
        assertTrue(AppHost.runUntil {
            // Matches the profile fragment by the person's name in its own view, not only by its
            // type.
            search.supportFragmentManager.fragments.any { it is ProfileFragment && it.view?.let { v -> "Meera Iyer" in AppHost.texts(v) } == true }
        })
    }

    @Test
    fun aSearchIsStoredShownReusedAndSwipedAway() {
        val search = openSearch()
        val searchView = search.findViewById<SearchView>(R.id.searchView)
        val suggestions = search.findViewById<RecyclerView>(R.id.rcv)
        val results = search.findViewById<RecyclerView>(R.id.rcvResult)
        searchView.setQuery("night", true)
        // One submit stores exactly one keyword.
        assertTrue(AppHost.runUntil { history() == listOf("night") })

        searchView.setQuery("", false)
        // With the query cleared, the stored keyword shows up in the suggestion list.
        assertTrue(AppHost.runUntil { suggestions.isShown && "night" in AppHost.texts(suggestions) })
        AppHost.tap(suggestions, "night")
        assertTrue(AppHost.runUntil { results.isShown && "Night Tales" in AppHost.texts(results) })
        // Tapping a history row runs the search and also puts its keyword back in the search
        // field.
        assertEquals("night", searchView.query.toString())

        searchView.setQuery("", false)
        assertTrue(AppHost.runUntil { suggestions.isShown && "night" in AppHost.texts(suggestions) })
        // Picks the laid-out row that holds the keyword. first throws NoSuchElementException when
        // none of the attached children shows it.
        val row = (0 until suggestions.childCount).map { suggestions.getChildAt(it) }.first { "night" in AppHost.texts(it) }
        val adapter = suggestions.adapter as SearchSuggestionAdapter
        // Calls the adapter's swipe callback directly, as ItemTouchHelper would after a left
        // swipe, without any touch gesture. The 0 allows no drag directions.
        adapter.RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT).onSwiped(suggestions.getChildViewHolder(row), ItemTouchHelper.LEFT)
        // The swipe must delete the keyword from the database, not only from the list.
        assertTrue(AppHost.runUntil { "night" !in history() })
    }

    @Test
    fun openingClearingAndAWordThatMatchesNothingShowTheEmptyStatesWithoutAnError() {
        // what the app's calls would throw on the main thread, which crashes a phone's app
        val errors = mutableListOf<Throwable>()
        // RxJavaPlugins' error handler is global, so it is set only inside the try and cleared in
        // finally. This keeps other tests on RxJava's default handling.
        RxJavaPlugins.setErrorHandler { errors += it }
        try {
            val search = openSearch()
            val searchView = search.findViewById<SearchView>(R.id.searchView)
            searchView.setQuery("night", false)
            // Runs suggestions for a word and then for an empty query before the submit, so errors
            // from either are collected too.
            AppHost.run(500)
            searchView.setQuery("", false)
            AppHost.run(500)
            searchView.setQuery("zebra", true)
            val noItem = search.findViewById<TextView>(R.id.noItem)
            assertTrue(AppHost.runUntil { noItem.isShown })
            // The empty-state text is the formatted string with the unmatched query as its
            // argument.
            assertEquals(search.getString(R.string.zero_case_search, "zebra"), noItem.text.toString())
            // Checked after the wait, so errors raised while loading are included.
            assertEquals(listOf<Throwable>(), errors)
        } finally {
            RxJavaPlugins.setErrorHandler(null)
        }
    }
}
