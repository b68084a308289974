/*
 * A Robolectric test of the radio tab. It waits for the genre sections to load and checks each
 * genre heading with its radios. It then clicks one radio's card, found through the parent of its
 * title view, and checks that the player plays that radio as an episode of a channel of type
 * radio.
 */
package com.melvelio.aravali.views.fragments

import android.view.View
import android.widget.TextView
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.views.activities.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RadioAllFragmentTest {

    @Test
    fun theRadioTabListsTheRadiosByGenreAndARadioTappedGoesToThePlayer() {
        val main = AppHost.main()
        MainScreen.tab(main, R.id.nav_radio)
        val radio = main.getRadioFragment()!!
        // The last radio in the list is waited for, as the tab fills asynchronously.
        assertTrue(AppHost.runUntil { "Indie Waves" in AppHost.texts(radio.requireView()) })
        val shown = AppHost.texts(radio.requireView())
        assertTrue(shown.toString(), shown.containsAll(listOf("Devotional", "Bhakti FM", "Music", "Retro Hits", "Indie Waves")))

        // the radio's card, above its title
        val title = AppHost.views(radio.requireView()).first { it is TextView && it.text.toString() == "Retro Hits" }
        (title.parent as View).findViewById<View>(R.id.cvRadio).performClick()
        assertTrue(AppHost.runUntil { MusicPlayer.getPlayingEpisode() != null })
        assertEquals("Retro Hits", MusicPlayer.getPlayingEpisode()!!.title)
        assertEquals("radio", MusicPlayer.getPlayingChannel()!!.type!!.type)
    }
}
