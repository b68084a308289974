/*
 * Tests two episode-row actions of the channel screen, each starting from a fresh sign-in as the
 * user who owns a channel. One test downloads an episode on one channel and then deletes the
 * download. The other deletes an owned episode through its edit screen after confirming. Both run
 * on a 2000dp-tall screen configuration.
 */
package com.melvelio.aravali.views.fragments

import android.Manifest
import android.view.View
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The download menu of an episode in the channel's list: download it, then delete the download. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ChannelEpisodesFragmentTest {

    @Test
    fun anEpisodeIsDownloadedFromItsRowAndDeleted() {
        val main = ChannelUser.mainScreen()
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val channel = ChannelUser.channel(main, "night-tales")
        // inRow climbs from the title's text view to the nearest ancestor holding a shown download
        // control, so the tap lands in this episode's row and not another's.
        ChannelUser.tap(ChannelUser.inRow(channel.requireView(), "Midnight Train", R.id.episodeDownloadCont))
        // The download is given up to 20 seconds before the downloaded marker must show.
        assertTrue(AppHost.runUntil(20_000) {
            AppHost.views(channel.requireView()).any { it.id == R.id.episodeDownloadedCont && it.isShown }
        })

        ChannelUser.tap(ChannelUser.inRow(channel.requireView(), "Midnight Train", R.id.episodeDownloadedCont))
        ChannelUser.tapInDialog("Delete")
        assertTrue(AppHost.runUntil {
            AppHost.views(channel.requireView()).none { it.id == R.id.episodeDownloadedCont && it.isShown }
        })
    }

    @Test
    fun theOwnerDeletesAnEpisodeFromItsEditScreenAfterConfirming() {
        val main = ChannelUser.mainScreen()
        val channel = ChannelUser.channel(main, "ashas-diary")
        ChannelUser.tap(ChannelUser.inRow(channel.requireView(), "Week One", R.id.episodeEdit))
        // The edit control opens a new activity, and the edit fragment is awaited inside it rather
        // than in the main screen.
        val initiate = AppHost.next()!!
        val edit = ChannelUser.waitFor<CreateAndEditEpisodeFragment>(initiate)
        AppHost.run(500)
        ChannelUser.tap(edit.requireView().findViewById<View>(R.id.delete)!!)
        ChannelUser.tapInDialog("Yes")

        assertTrue(AppHost.runUntil { "Week One" !in ChannelUser.episodeTitles(channel) })
        assertEquals(listOf("Week Two"), ChannelUser.episodeTitles(channel))
        // The episode is gone from the server too: reading it fails, since readText throws on an
        // error status.
        assertTrue(runCatching { ChannelUser.episode("ashas-diary", "week-one") }.isFailure)
    }
}
