/*
 * Robolectric tests of PlaylistFragment, opened with LibraryFragment.addPlaylistFragment for the
 * best-of-night slug on a screen 2000dp tall. One test pages the episodes one at a time, then
 * unsaves and saves the playlist, checking the server's following list each time. The other posts
 * a listening event to the test server and checks that the continue-listening card offers that
 * episode and plays it within the playlist.
 */
package com.melvelio.aravali.views.fragments

import android.view.View
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.services.player.service.contentcatalogs.MusicLibrary
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A playlist, opened from the library's playlists: its episodes, removing and saving it, continue listening. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class PlaylistFragmentTest {

    @Test
    fun aPlaylistShowsItsEpisodesInPagesAndIsRemovedAndSavedAgain() {
        val main = ChannelUser.mainScreen()
        // With a page size of 1, the two episodes arrive over more than one page.
        ChannelUser.pageSize(1)
        main.openLibrary(false)
        AppHost.run(500)
        ChannelUser.waitFor<LibraryFragment>(main).addPlaylistFragment("best-of-night")
        val playlist = ChannelUser.waitFor<PlaylistFragment>(main)
        // The result is not asserted here; the assertions below fail instead if The Well never
        // shows.
        AppHost.runUntil { "The Well" in AppHost.texts(playlist.requireView()) }
        val texts = AppHost.texts(playlist.requireView())
        assertTrue(texts.toString(), "Best of Night Tales" in texts)
        assertEquals(listOf("The Locked Door", "The Well"), ChannelUser.episodeTitles(playlist))

        AppHost.tap(main, "Saved")
        // Tapping Saved asks for confirmation, and Yes removes the playlist from the user's
        // following list.
        ChannelUser.tapInDialog("Yes")
        assertTrue(AppHost.runUntil { "Save playlist" in AppHost.texts(playlist.requireView()) })
        // The following list is read back from the server, which no longer holds the slug.
        assertTrue(!ChannelUser.server("/api/v1.0/playlists/following/").contains("best-of-night"))

        AppHost.tap(main, "Save playlist")
        assertTrue(AppHost.runUntil { "Saved" in AppHost.texts(playlist.requireView()) })
        assertTrue(ChannelUser.server("/api/v1.0/playlists/following/").contains("best-of-night"))
    }

    @Test
    fun theCardContinuesTheEpisodeLastListenedInThePlaylist() {
        val main = ChannelUser.mainScreen()
        MusicLibrary.setChannel(null) // nothing plays in a new process
        // The player has reported that the user listened to The Well.
        (URL(AppHost.baseUrl + "/api/v1.0/episodes/record-episode-events/").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            outputStream.write("""{"events": [{"session_id": "s1", "data": {"episode_id": 103}}]}""".toByteArray())
            check(responseCode == 200)
        }
        main.openLibrary(false)
        AppHost.run(500)
        ChannelUser.waitFor<LibraryFragment>(main).addPlaylistFragment("best-of-night")
        val playlist = ChannelUser.waitFor<PlaylistFragment>(main)
        val card = playlist.requireView().findViewById<View>(R.id.llContinueListening)
        // The card is polled because it shows only once the playlist's data has loaded.
        assertTrue(AppHost.runUntil { card.isShown })
        assertTrue(AppHost.texts(card).toString(), "The Well" in AppHost.texts(card))

        card.performClick()
        assertTrue(AppHost.runUntil { MusicPlayer.getPlayingEpisode()?.title == "The Well" })
        // The playlist itself is the playing channel, identified by its slug.
        assertEquals("best-of-night", MusicPlayer.getPlayingChannel()?.slug)
        // The player's channel is cleared again, so no episode is left playing for later tests.
        MusicLibrary.setChannel(null)
    }
}
