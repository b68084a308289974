/*
 * A Robolectric test of a genre's full list. One radio is missing from the radio tab at first, and
 * tapping the Music genre opens a RadioListFragment on top of the tab. MainScreen.scrollUntil
 * scrolls that list until the missing radio shows, while a radio of another genre stays out.
 * Tapping the radio makes it the player's current episode, in a channel of type radio.
 */
package com.melvelio.aravali.views.fragments

import androidx.recyclerview.widget.RecyclerView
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
class RadioListFragmentTest {

    @Test
    fun aGenresSeeAllListsAllItsRadiosAndARadioTappedPlays() {
        val main = AppHost.main()
        MainScreen.tab(main, R.id.nav_radio)
        val radio = main.getRadioFragment()!!
        assertTrue(AppHost.runUntil { "Retro Hits" in AppHost.texts(radio.requireView()) })
        // The radio is absent from the tab's Music row, so finding it later shows that it comes
        // from the full list.
        assertTrue("Film Songs" !in AppHost.texts(radio.requireView()))

        AppHost.tap(radio.requireView(), "Music")
        assertTrue(AppHost.runUntil { MainScreen.top(radio) is RadioListFragment })
        val list = MainScreen.top(radio).requireView().findViewById<RecyclerView>(R.id.rcvRadioList)
        assertTrue(AppHost.runUntil { list.adapter != null })
        // scrollUntil returns the texts it saw while scrolling, so radios that have scrolled out
        // of view still count.
        val shown = MainScreen.scrollUntil(list, "Film Songs")
        assertTrue(shown.toString(), shown.containsAll(listOf("Retro Hits", "Indie Waves", "Lofi Lane", "Film Songs")) && "Bhakti FM" !in shown)

        AppHost.tap(list, "Film Songs")
        assertTrue(AppHost.runUntil { MusicPlayer.getPlayingEpisode()?.title == "Film Songs" })
        assertEquals("radio", MusicPlayer.getPlayingChannel()!!.type!!.type)
    }
}
