package com.melvelio.aravali.views.fragments

import com.melvelio.aravali.AppHost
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
    fun aPlaylistShowsItsEpisodesAndIsRemovedAndSavedAgain() {
        val main = ChannelUser.mainScreen()
        main.openLibrary(false)
        AppHost.run(500)
        ChannelUser.waitFor<LibraryFragment>(main).addPlaylistFragment("best-of-night")
        val playlist = ChannelUser.waitFor<PlaylistFragment>(main)
        AppHost.runUntil { "The Well" in AppHost.texts(playlist.requireView()) }
        val texts = AppHost.texts(playlist.requireView())
        assertTrue(texts.toString(), "Best of Night Tales" in texts)
        assertEquals(listOf("The Locked Door", "The Well"), ChannelUser.episodeTitles(playlist))

        AppHost.tap(main, "Saved")
        ChannelUser.tapInDialog("Yes")
        assertTrue(AppHost.runUntil { "Save playlist" in AppHost.texts(playlist.requireView()) })
        assertTrue(!ChannelUser.server("/api/v1.0/playlists/following/").contains("best-of-night"))

        AppHost.tap(main, "Save playlist")
        assertTrue(AppHost.runUntil { "Saved" in AppHost.texts(playlist.requireView()) })
        assertTrue(ChannelUser.server("/api/v1.0/playlists/following/").contains("best-of-night"))
    }
}
