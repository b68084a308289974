/*
 * Helpers start the app and open the library tab; the tests then check its tabs and pages against
 * the server's data. startMain waits until the library's inner fragment has a view, so openLibrary
 * returns a built screen. Tab labels are read from the TabLayout in order, and each page is found
 * by fragment type among the inner fragment's children.
 */
package com.melvelio.aravali.views.fragments

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.work.impl.constraints.trackers.Trackers
import com.google.android.material.tabs.TabLayout
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.melvelio.aravali.database.KukuFMDatabase
import com.melvelio.aravali.views.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Starts the app as a user does and returns the main screen once it has settled: on the login screen the user
 * skips, or with [signIn] enters a phone number and the code sent to it; then Done on the suggested channels.
 */
internal fun startMain(signIn: Boolean = false): MainActivity {
    val main = AppHost.main(signIn)
    // The wait's result is ignored; the non-null assertions in openLibrary fail later if the
    // fragment never appears.
    AppHost.runUntil { main.getLibraryFragment()?.libraryFragment?.view != null }
    return main
}

/** Taps the library tab of the bottom navigation and returns the library screen. */
internal fun openLibrary(main: MainActivity): LibraryFragment {
    main.findViewById<View>(R.id.nav_library).performClick()
    AppHost.run(200)
    return main.getLibraryFragment()!!.libraryFragment!!
}

@RunWith(RobolectricTestRunner::class)
class LibraryFragmentTest {

    private fun tabs(library: LibraryFragment): List<String> {
        val tabs = library.requireView().findViewById<TabLayout>(R.id.tabs)
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    @Test
    fun tabsListWhatTheServerHoldsAndTheirCountsFollowASaveElsewhere() {
        val main = startMain(signIn = true)
        val library = openLibrary(main)
        val tabLayout = library.requireView().findViewById<TabLayout>(R.id.tabs)
        // Yields null while no child fragment of that type exists, so the waits below keep polling
        // until the page is created.
        fun page(type: Class<*>) = library.childFragmentManager.fragments.firstOrNull { type.isInstance(it) }?.view

        // Each tab has its own label format, and the playlist label turns singular, as "0
        // Playlist", after the removal below.
        assertTrue(AppHost.runUntil { tabs(library) == listOf("1 Subscriptions", "1 Playlists", "Following (1)") })
        assertTrue(AppHost.runUntil { "Night Tales" in AppHost.texts(page(LibrarySubscriptionFragment::class.java)) })
        (tabLayout.getTabAt(2)!!.view as View).performClick()
        assertTrue(AppHost.runUntil { "Ravi Kumar" in AppHost.texts(page(FollowedProfileFragment::class.java)) })
        (tabLayout.getTabAt(1)!!.view as View).performClick()
        assertTrue(AppHost.runUntil { "Best of Night Tales" in AppHost.texts(page(LibraryPlaylistFragment::class.java)) })

        // The playlist opened from its tab is removed there: the library's tab and list follow.
        AppHost.tap(page(LibraryPlaylistFragment::class.java)!!, "Best of Night Tales")
        AppHost.run(100)
        // The playlist screen is a child of the outer library fragment, not of the inner one whose
        // pages page() searches.
        val container = main.getLibraryFragment()!!.childFragmentManager
        assertTrue(AppHost.runUntil { "Saved" in AppHost.texts(container.fragments.firstOrNull { it is PlaylistFragment }?.view) })
        AppHost.tap(container.fragments.first { it is PlaylistFragment }.requireView(), "Saved")
        AppHost.run(100)
        // Yes in the confirmation dialog removes the saved playlist.
        AppHost.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Yes")
        AppHost.run(100)
        // Only the label change is waited for; the list and the other labels are checked right
        // after it.
        assertTrue(AppHost.runUntil { tabs(library)[1] == "0 Playlist" })
        assertFalse("Best of Night Tales" in AppHost.texts(page(LibraryPlaylistFragment::class.java)))
        // The other two tabs keep their labels after the removal.
        assertEquals(listOf("1 Subscriptions", "0 Playlist", "Following (1)"), tabs(library))
    }

    @Test
    fun theSearchBarFiltersTheLibraryThroughTheServer() {
        val main = startMain(signIn = true)
        val library = openLibrary(main)
        fun page(type: Class<*>) = library.childFragmentManager.fragments.firstOrNull { type.isInstance(it) }?.view
        assertTrue(AppHost.runUntil { "Night Tales" in AppHost.texts(page(LibrarySubscriptionFragment::class.java)) })
        val searchView = library.requireView().findViewById<SearchView>(R.id.searchView)

        // With submit false, only the query text changes, so the filtering must follow from the
        // text change alone.
        searchView.setQuery("prayers", false)
        assertTrue(AppHost.runUntil { "Night Tales" !in AppHost.texts(page(LibrarySubscriptionFragment::class.java)) })
        searchView.setQuery("dark", false)
        // Night Tales leaving for one query and coming back for the next shows the list follows
        // each new query, not just the first.
        assertTrue(AppHost.runUntil { "Night Tales" in AppHost.texts(page(LibrarySubscriptionFragment::class.java)) })
        // The fragment's queryText holds the latest query.
        assertEquals("dark", library.queryText)
    }
}
