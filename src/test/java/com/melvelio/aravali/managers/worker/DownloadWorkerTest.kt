/*
 * Tests episode downloads through DownloadWorker, reaching it either as a user does from the
 * library's channel screen or by queuing rows directly. The top-level helpers set the free space
 * StatFs reports, give the download DAO, open a channel from the library subscriptions and scroll
 * an episode list to a row. Each test then checks the download table's rows by status, the stored
 * file, notifications, dialogs and the row's shown state.
 */
package com.melvelio.aravali.managers.worker

import android.app.Notification
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.R
import com.melvelio.aravali.database.MapDbEntities
import com.melvelio.aravali.database.dao.EpisodeDownloadDao
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.utils.FileUtils
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.fragments.ChannelRedesignedFragment
import com.melvelio.aravali.views.fragments.LibrarySubscriptionFragment
import com.melvelio.aravali.views.fragments.openLibrary
import com.melvelio.aravali.views.fragments.startMain
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.net.URL

/** The phone has [blocks] free blocks where the app keeps its files (AppHost.boot gives room and the storage permissions). */
internal fun phoneWithSpace(blocks: Int) {
    // Registers 1000 blocks with the given number free and available; phoneWithSpace(0) leaves no
    // room at all.
    ShadowStatFs.registerStats(FileUtils.getAppsFileDirectory(AppHost.app), 1000, blocks, blocks)
}

internal fun downloads(): EpisodeDownloadDao = (AppHost.app as KukuFMApplication).kukuFMDatabase!!.episodeDownloadDao()

/**
 * The four statuses the tests query, used to fetch rows in any of them.
 */
internal val ALL = arrayOf("INQUEUE", "PROGRESS", "FAILED", "FINISHED")

/** Opens [channel] from the library's subscriptions, as a user taps it; returns its episode list. */
internal fun openChannelFromLibrary(main: MainActivity, channel: String): RecyclerView {
    val library = openLibrary(main)
    // Views are looked up on each call, since fragments may recreate them while the test waits.
    val subscriptions = { library.childFragmentManager.fragments.first { it is LibrarySubscriptionFragment }.view }
    // The channel's name must show in the subscriptions before it can be tapped.
    AppHost.runUntil { channel in AppHost.texts(subscriptions()) }
    AppHost.tap(subscriptions()!!, channel)
    val container = main.getLibraryFragment()!!.childFragmentManager
    // The newest channel screen among the library's child fragments, or null until one is added.
    val screen = { container.fragments.lastOrNull { it is ChannelRedesignedFragment }?.view }
    AppHost.runUntil { screen()?.findViewById<View>(R.id.commonRcv)?.isShown == true }
    return screen()!!.findViewById(R.id.commonRcv)
}

/** Scrolls [list] from its top to the row that shows [text] (any row if null) and holds [id]; returns that view. */
internal fun rowView(list: RecyclerView, text: String?, id: Int): View {
    // Checks only the rows attached to the list, that is, those laid out now.
    val row = {
        (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { (text == null || text in AppHost.texts(it)) && it.findViewById<View>(id)?.isShown == true }
    }
    list.scrollToPosition(0)
    // Each failed poll scrolls 100 px further down and yields false, since scrollBy returns Unit.
    // The wait ends once the row is attached or time runs out, and in the second case row()!!
    // throws.
    AppHost.runUntil { row() != null || list.scrollBy(0, 100) == Unit && false }
    return row()!!.findViewById(id)
}

// a tall screen, as the channel screen's tests take: on the default one the episode list is a strip of one row,
// and a row that leaves it while its download ends keeps its old state (only visible rows are refreshed)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class DownloadWorkerTest {

    @Test
    fun anEpisodeTappedForDownloadIsFetchedOverHttpAndStoredAsDownloaded() {
        val main = startMain(signIn = true)
        val list = openChannelFromLibrary(main, "Night Tales")
        rowView(list, "The Locked Door", R.id.download).findViewById<View>(R.id.episodeDownloadCont).performClick()

        // The worker marks the row FINISHED once the file is stored.
        assertTrue(AppHost.runUntil { downloads().getEpisodeByStatus(arrayOf("FINISHED")).isNotEmpty() })
        val row = downloads().getEpisodeByStatus(ALL).single()
        assertEquals(101, row.id)
        assertEquals(100, row.percentageDownload)
        // The stored file must hold exactly the bytes served at the episode's content URL.
        assertArrayEquals(URL(row.contentAsObject!!.url).readBytes(), File(row.audioLocalUrl!!).readBytes())
        val notifications = shadowOf(AppHost.app.getSystemService(NotificationManager::class.java))
        assertTrue(AppHost.runUntil {
            notifications.allNotifications.any { it.extras.getString(Notification.EXTRA_TITLE) == "Downloaded The Locked Door" }
        })
        assertTrue(AppHost.runUntil {
            rowView(list, "The Locked Door", R.id.download).findViewById<View>(R.id.episodeDownloadedCont).isShown
        })
    }

    @Test
    fun notEnoughSpaceIsRefusedWithTheCodesMessage() {
        val main = startMain(signIn = true)
        // Called after startMain, so this registration replaces the room that boot gave.
        phoneWithSpace(0)
        val list = openChannelFromLibrary(main, "Night Tales")
        rowView(list, "The Locked Door", R.id.download).findViewById<View>(R.id.episodeDownloadCont).performClick()
        // Gives the refusal dialog time to appear.
        AppHost.run(500)

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue("Not enough storage space to download" in AppHost.texts(dialog.window!!.decorView))
        AppHost.tap(dialog.window!!.decorView, "OK")
        assertTrue(!dialog.isShowing)
        // A refused download leaves no row behind.
        assertTrue(downloads().getEpisodeByStatus(ALL).isEmpty())
    }

    @Test
    fun aWaitingDownloadTappedAgainIsCancelledWithItsChannel() {
        val main = startMain(signIn = true)
        val list = openChannelFromLibrary(main, "Night Tales")
        // The network drops its validation: the scheduled work waits for it.
        val connectivity = AppHost.app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        rowView(list, "The Locked Door", R.id.download).findViewById<View>(R.id.episodeDownloadCont).performClick()
        // The row is stored as PROGRESS while its work waits for the network.
        assertTrue(AppHost.runUntil { downloads().getEpisodeByStatus(arrayOf("PROGRESS")).isNotEmpty() })

        assertTrue(AppHost.runUntil { rowView(list, "The Locked Door", R.id.download).findViewById<View>(R.id.episodeProgressCont).isShown })
        // Tapping the waiting row's progress view cancels the download.
        rowView(list, "The Locked Door", R.id.download).findViewById<View>(R.id.episodeProgressCont).performClick()
        assertTrue(AppHost.runUntil { downloads().getEpisodeByStatus(ALL).isEmpty() })
        // The LIKE pattern "%" matches any name, so an empty result means the channel was removed
        // along with its only download.
        assertTrue(AppHost.runUntil { (AppHost.app as KukuFMApplication).kukuFMDatabase!!.channelDao().searchChannelsByName("%").isNullOrEmpty() })
    }

    /** A row queued for the worker, for an episode whose audio is at [url]. */
    private fun queued(id: Int, url: String): Int {
        // A minimal episode with just id, slug, title and content URL, mapped to a download row.
        val episode = Gson().fromJson("""{"id": $id, "slug": "e$id", "title": "E$id", "content": {"url": "$url"}}""", Episode::class.java)
        val entity = MapDbEntities.episodeToEpisodeDownloadEntity(episode)
        entity.channelId = 1
        // The row exists as PROGRESS in channel 1 before its job is scheduled.
        entity.fileStreamingStatus = "PROGRESS"
        downloads().insert(entity)
        ScheduleWorkManager.getInstance().scheduleDownloadJob(id)
        return id
    }

    @Test
    fun aServerErrorDropsTheRowAndAConnectionErrorKeepsItAsFailed() {
        startMain()
        // The server answers with an error for a missing file, and the row is deleted.
        queued(901, "${AppHost.baseUrl}/media/no-such-episode.mp3")
        assertTrue(AppHost.runUntil { downloads().getEpisodeByStatus(ALL).isEmpty() })

        // Nothing accepts connections at this address, so the request fails before any answer; the
        // row is kept as FAILED at 0 percent.
        queued(902, "http://127.0.0.1:1/episode.wav")
        assertTrue(AppHost.runUntil { downloads().getEpisodeByStatus(arrayOf("FAILED")).map { it.id } == listOf(902) })
        assertEquals(0, downloads().getEpisodeByStatus(ALL).single().percentageDownload)
    }
}
