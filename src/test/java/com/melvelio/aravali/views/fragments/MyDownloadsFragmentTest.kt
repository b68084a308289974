/*
 * Robolectric tests of the downloads screen that is opened from the library. Each test signs in,
 * opens the Night Tales channel and starts one download or all of them from the channel's rows. It
 * then polls the downloads store through downloads().getEpisodeByStatus before it touches the
 * screen. downloadsScreen backs out to the library, opens the downloads entry and returns a lookup
 * that is evaluated again on every call. The tests cover playback from the local file, deleting
 * one episode or a whole channel, search filtering against the player's queue, and cancelling work
 * that is still queued.
 */
package com.melvelio.aravali.views.fragments

import android.net.ConnectivityManager
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.worker.ALL
import com.melvelio.aravali.managers.worker.downloads
import com.melvelio.aravali.managers.worker.openChannelFromLibrary
import com.melvelio.aravali.managers.worker.rowView
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.utils.FileUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MyDownloadsFragmentTest {

    /** From the channel screen in [main], back to the library and on to its downloads screen; the library's fragments and that screen's view. */
    private fun downloadsScreen(main: MainActivity): Pair<FragmentManager, () -> View?> {
        // Assumes the channel screen is on top, so one back press returns to the library; the
        // pause lets it come back before its fragment is looked up.
        main.onBackPressed()
        AppHost.run(300)
        main.getLibraryFragment()!!.libraryFragment!!.requireView().findViewById<View>(R.id.myDownloadLl).performClick()
        val container = main.getLibraryFragment()!!.childFragmentManager
        // A lambda, not a view: each call searches the fragments again, so it gives null until a
        // MyDownloadsFragment exists, and lastOrNull takes the most recently added one.
        return container to { container.fragments.lastOrNull { it is MyDownloadsFragment }?.view }
    }

    @Test
    fun aDownloadedEpisodeIsListedPlaysFromItsFileAndIsDeleted() {
        val main = startMain(signIn = true)
        val channel = openChannelFromLibrary(main, "Night Tales")
        // The row's download control starts a single-episode download.
        rowView(channel, "The Locked Door", R.id.download).findViewById<View>(R.id.episodeDownloadCont).performClick()
        // The store is polled until a FINISHED row exists; only then is the file path read.
        assertTrue(AppHost.runUntil { downloads().getEpisodeByStatus(arrayOf("FINISHED")).isNotEmpty() })
        // single() also requires exactly one stored row of any status; its local path is kept so
        // that playback and deletion can be checked against it.
        val file = File(downloads().getEpisodeByStatus(ALL).single().audioLocalUrl!!)

        val (_, screen) = downloadsScreen(main)
        // screen() is null until the fragment is added and the list fills later, so both titles
        // are waited for.
        assertTrue(AppHost.runUntil { AppHost.texts(screen()).containsAll(listOf("Night Tales", "The Locked Door")) })

        val items = screen()!!.findViewById<RecyclerView>(R.id.items)
        // The returned row is discarded; the call only makes rowView locate the row in this list
        // before the tap.
        rowView(items, "The Locked Door", R.id.download)
        AppHost.tap(items, "The Locked Door")
        // Id 101 is the tapped episode; playback starts asynchronously, hence the wait.
        assertTrue(AppHost.runUntil { MusicPlayer.getPlayingEpisode()?.id == 101 })
        assertEquals(file.path, MusicPlayer.getPlayingEpisode()!!.audioLocalUrl)

        // Once the episode is downloaded, the row's control is episodeDownloadedCont rather than
        // episodeDownloadCont, and clicking it opens the dialog with Delete.
        rowView(items, "The Locked Door", R.id.download).findViewById<View>(R.id.episodeDownloadedCont).performClick()
        AppHost.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Delete")
        assertTrue(AppHost.runUntil { downloads().getEpisodeByStatus(ALL).isEmpty() })
        // Deleting the episode removes both the store row and the file at the path kept above.
        assertFalse(file.exists())
        assertTrue(AppHost.runUntil { "No downloads yet" in AppHost.texts(screen()) })
    }

    /** Signed in, the three episodes of Night Tales downloaded from its channel screen with "Download all". */
    private fun nightTalesDownloaded(): MainActivity {
        val main = startMain(signIn = true)
        val channel = openChannelFromLibrary(main, "Night Tales")
        // The Download all control is the row that rowView finds with a null title.
        rowView(channel, null, R.id.downloadAll).findViewById<View>(R.id.episodeDownloadCont).performClick()
        // Three episodes must each finish, so this wait is given a longer limit than the others.
        assertTrue(AppHost.runUntil(20_000) { downloads().getEpisodeByStatus(arrayOf("FINISHED")).size == 3 })
        return main
    }

    @Test
    fun downloadAllStoresTheChannelAndDeleteAllRemovesIt() {
        val main = nightTalesDownloaded()
        // The channel with id 1 has one file per downloaded episode in its folder, three in all.
        val directory = FileUtils.getChannelsDirectory(AppHost.app, 1)
        assertEquals(3, directory.listFiles()!!.size)

        // the channel opened again from the downloads screen, which lists its episodes
        val (container, screen) = downloadsScreen(main)
        assertTrue(AppHost.runUntil { AppHost.texts(screen()).containsAll(listOf("The Locked Door", "The Well")) })
        AppHost.tap(screen()!!.findViewById<RecyclerView>(R.id.channelsRcv), "Night Tales")
        // Evaluated again on each call, like screen(), so it follows the ChannelRedesignedFragment
        // that the tap adds to the same container.
        val again = { container.fragments.lastOrNull { it is ChannelRedesignedFragment }?.view?.findViewById<RecyclerView>(R.id.commonRcv) }
        // Both the list and the row's downloaded control must be shown before the control is
        // clicked.
        assertTrue(AppHost.runUntil { again()?.isShown == true && rowView(again()!!, null, R.id.downloadAll).findViewById<View>(R.id.episodeDownloadedCont).isShown })
        rowView(again()!!, null, R.id.downloadAll).findViewById<View>(R.id.episodeDownloadedCont).performClick()
        AppHost.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Delete all")
        assertTrue(AppHost.runUntil { downloads().getEpisodeByStatus(ALL).isEmpty() })
        // The rows go first, then the folder, on the same background task.
        assertTrue(AppHost.runUntil { !directory.exists() })
        // back on the downloads screen, the episodes are gone
        main.onBackPressed()
        // After the back press, screen() reads the downloads fragment's current view, and none of
        // the three titles may remain.
        assertTrue(AppHost.runUntil { AppHost.texts(screen()).none { it in listOf("The Locked Door", "Midnight Train", "The Well") } })
    }

    @Test
    fun aSearchListsItsMatchesAndLeavesThePlayersQueue() {
        val main = nightTalesDownloaded()
        val (_, screen) = downloadsScreen(main)
        assertTrue(AppHost.runUntil { AppHost.texts(screen()).containsAll(listOf("The Locked Door", "The Well")) })
        val items = screen()!!.findViewById<RecyclerView>(R.id.items)
        // Playing an episode from this list puts the channel's episodes in the player before any
        // search is typed.
        AppHost.tap(items, "The Locked Door")
        assertTrue(AppHost.runUntil { MusicPlayer.getPlayingEpisode()?.id == 101 })

        // two searches with one match each: the second one's match is listed
        val search = AppHost.views(screen()!!).filterIsInstance<SearchView>().single()
        // setQuery with submit false only changes the text; each pause lets the filter apply
        // before the next query replaces it.
        search.setQuery("Locked", false)
        AppHost.run(300)
        search.setQuery("Well", false)
        AppHost.run(300)
        assertTrue(AppHost.texts(items).toString(), "The Well" in AppHost.texts(items) && "The Locked Door" !in AppHost.texts(items))
        // Filtering the list leaves the player's queue unchanged: all three of the channel's
        // episodes stay in it.
        assertEquals(3, MusicPlayer.getOnlyPlayingChannel()!!.episodes!!.size)
    }

    @Test
    fun pendingDownloadsOfAChannelAreCancelled() {
        val main = startMain(signIn = true)
        val channel = openChannelFromLibrary(main, "Night Tales")
        // The network drops its validation: the queued work waits for it.
        val connectivity = AppHost.app.getSystemService(ConnectivityManager::class.java)
        // ShadowNetworkCapabilities.newInstance() carries no capabilities, and setting it on the
        // active network keeps the queued downloads from running.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        rowView(channel, null, R.id.downloadAll).findViewById<View>(R.id.episodeDownloadCont).performClick()
        // All three rows exist but none has finished: one is in PROGRESS or each is in INQUEUE.
        assertTrue(AppHost.runUntil { downloads().getEpisodeByStatus(arrayOf("PROGRESS", "INQUEUE")).size == 3 })

        assertTrue(AppHost.runUntil { rowView(channel, null, R.id.downloadAll).findViewById<View>(R.id.episodeProgressCont).isShown })
        // Exactly one row is in PROGRESS; its work UUID is kept because the row itself is gone
        // after the cancel.
        val running = downloads().getEpisodeByStatus(arrayOf("PROGRESS")).single().uuidAsUUID!!
        // Clicking the progress control of the Download all row cancels the whole channel.
        rowView(channel, null, R.id.downloadAll).findViewById<View>(R.id.episodeProgressCont).performClick()
        assertTrue(AppHost.runUntil { downloads().getEpisodeByStatus(ALL).isEmpty() })
        // the waiting work of the running download is cancelled too
        assertTrue(AppHost.runUntil { WorkManager.getInstance(AppHost.app).getWorkInfoById(running).get().state == WorkInfo.State.CANCELLED })
    }
}
