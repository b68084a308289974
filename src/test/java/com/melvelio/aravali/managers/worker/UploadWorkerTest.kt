package com.melvelio.aravali.managers.worker

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.R
import com.melvelio.aravali.database.MapDbEntities
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.views.fragments.DeviceMedia
import com.melvelio.aravali.views.fragments.episodeScreen
import com.melvelio.aravali.views.fragments.serverEpisodes
import com.melvelio.aravali.views.fragments.uploadsSettled
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/**
 * Uploading in the background: the created episode's audio reaches the storage server, the episode goes live with it
 * and the notification says so; an upload whose file is gone is kept as failed.
 */
@RunWith(RobolectricTestRunner::class)
class UploadWorkerTest {

    @Test
    fun theAudioIsUploadedAndTheEpisodeGoesLiveWithIt() {
        val activity = episodeScreen("Rain story.m4a", "My first story")
        activity.findViewById<View>(R.id.confirmBtn).performClick()
        assertTrue(AppHost.runUntil(20_000) { serverEpisodes().any { it["title"].asString == "My first story" && it["status"].asString == "live" } })
        val episode = serverEpisodes().single { it["title"].asString == "My first story" }
        val url = episode.getAsJsonObject("content")["url"].asString
        assertTrue(url, url.startsWith("${AppHost.baseUrl}/s3/"))
        assertArrayEquals(DeviceMedia.files[0].readBytes(), URL(url).readBytes())
        // The upload's row is gone once it has succeeded.
        val dao = KukuFMApplication.getInstance().getKukuFMDatabase()!!.episodeUploadDao()
        assertTrue(AppHost.runUntil { dao.getByEpisodeId(episode["id"].asInt) == null })
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        assertTrue(AppHost.runUntil { notifications.getNotification(-1000005) != null })
        assertEquals("Uploaded My first story", notifications.getNotification(-1000005).extras.getString(Notification.EXTRA_TITLE))
        uploadsSettled()
    }

    @Test
    fun anUploadWhoseFileIsGoneIsMarkedFailedAndNotSent() {
        val app = AppHost.boot()
        val dao = KukuFMApplication.getInstance().getKukuFMDatabase()!!.episodeUploadDao()
        val gone = MapDbEntities.createEpisode(901, 4, 2, "Lost", "", "cover.png", File(app.cacheDir, "gone.m4a").path, "", "key-901")
        gone.status = FileStreamingStatus.INQUEUE.name
        dao.insert(gone)
        ScheduleWorkManager.getInstance().scheduleUploadJob(901)
        assertTrue(AppHost.runUntil { dao.getByEpisodeId(901)?.status == FileStreamingStatus.FAILED.name })
        assertEquals(1, dao.getByEpisodeId(901).uploadAttempt)
        assertEquals(false, dao.getByEpisodeId(901).isFileUploaded)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertTrue(AppHost.runUntil { notifications.getNotification(-1000006) != null })
        assertEquals("Uploading Failed Lost", notifications.getNotification(-1000006).extras.getString(Notification.EXTRA_TITLE))
        uploadsSettled()
    }
}
