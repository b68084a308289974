/*
 * Opens the library's recently listened list while signed in. Checks that its rows, and those of
 * the new-updates list, come from the server and start playing when tapped. Also checks that a
 * row's comment button opens the episode's info. A shared helper returns the main screen, the
 * library fragment and a lambda that finds the list's current view, and both tests use it.
 */
package com.melvelio.aravali.views.fragments

import android.view.View
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.views.activities.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdatesAndRecentlyListenedFragmentTest {

    /** Signed in, the library's recently listened list open and showing Midnight Train: the main screen, the library, the list's view. */
    private fun recentlyListened(): Triple<MainActivity, LibraryFragment, () -> View?> {
        val main = startMain(signIn = true)
        val library = openLibrary(main)
        val container = main.getLibraryFragment()!!.childFragmentManager
        // The lambda looks the fragment up on each call, so after going back and opening new
        // updates it yields the newer fragment's view. It gives null when no such fragment is
        // attached.
        val screen = { container.fragments.lastOrNull { it is UpdatesAndRecentlyListenedFragment }?.view }

        library.requireView().findViewById<View>(R.id.recentlyUpdatedLl).performClick()
        assertTrue(AppHost.runUntil { "Midnight Train" in AppHost.texts(screen()) })
        return Triple(main, library, screen)
    }

    @Test
    fun recentlyListenedAndNewUpdatesLoadFromTheServerAndPlay() {
        val (main, library, screen) = recentlyListened()
        AppHost.tap(screen()!!, "Midnight Train")
        // Playback is checked by the playing episode's id, 102 for the tapped row.
        assertTrue(AppHost.runUntil { MusicPlayer.getPlayingEpisode()?.id == 102 })

        // Going back leaves the recently listened list, so the library's new-updates entry can be
        // tapped.
        main.onBackPressed()
        AppHost.run(300)
        library.requireView().findViewById<View>(R.id.newUpdatesLl).performClick()
        assertTrue(AppHost.runUntil { AppHost.texts(screen()).containsAll(listOf("Night Tales", "The Well")) })
        AppHost.tap(screen()!!, "The Well")
        assertTrue(AppHost.runUntil { MusicPlayer.getPlayingEpisode()?.id == 103 })
    }

    @Test
    fun theCommentButtonOfAListenedEpisodeOpensItsInfo() {
        val (main, _, screen) = recentlyListened()
        var row: View = AppHost.find(screen()!!, "Midnight Train")!!
        // Climbs from the title text up through its parents to the first view that contains the
        // comment button, which is the row. The cast throws if the top is reached without finding
        // one.
        while (row.findViewById<View>(R.id.btmCommentIv) == null) row = row.parent as View
        row.findViewById<View>(R.id.btmCommentIv).performClick()
        // The info screen is expected among the library fragment's child fragments.
        assertTrue(AppHost.runUntil { main.getLibraryFragment()!!.childFragmentManager.fragments.any { it is EpisodeInfoFragment } })
    }
}
