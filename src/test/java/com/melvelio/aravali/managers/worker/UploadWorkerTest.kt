package com.melvelio.aravali.managers.worker

import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.view.View
import android.content.Intent
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import com.melvelio.aravali.utils.recorder.KuKuAudioRecorder
import com.melvelio.aravali.utils.recorder.KuKuAudioRecorderBuilder
import com.melvelio.aravali.views.activities.InitiateNewEpisodeActivity
import com.melvelio.aravali.views.fragments.CreateAndEditEpisodeFragment
import com.melvelio.aravali.views.fragments.EditRecordingFragment
import com.melvelio.aravali.views.fragments.RecordOrPickfileFragment
import com.melvelio.aravali.views.fragments.shown
import com.melvelio.aravali.views.fragments.signIn
import com.melvelio.aravali.views.widgets.UIComponentInputField
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.amazonaws.services.s3.AmazonS3Client
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.R
import com.melvelio.aravali.database.MapDbEntities
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.views.fragments.DeviceMedia
import com.melvelio.aravali.views.fragments.episodeScreen
import com.melvelio.aravali.views.fragments.mainAfterSignIn
import com.melvelio.aravali.views.fragments.serverEpisodes
import com.melvelio.aravali.views.fragments.uploadsSettled
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

/**
 * Uploading in the background: the created episode's audio reaches the storage server (retried after the back-off when
 * it could not be reached), the episode goes live with it and the notification says so; an upload whose file is gone is
 * kept as failed; a failed upload listed on the channel screen and sent again by its Retry; a recording encoded before
 * it is sent.
 */
@RunWith(RobolectricTestRunner::class)
class UploadWorkerTest {

    @Test
    fun theAudioIsUploadedAndTheEpisodeGoesLiveWithIt() {
        val activity = episodeScreen("Rain story.m4a", "My first story")
        // The storage server cannot be reached at first: the upload fails, and its work waits for its retry.
        System.clearProperty(AmazonS3Client.ENDPOINT_PROPERTY)
        activity.findViewById<View>(R.id.confirmBtn).performClick()
        val works = { WorkManager.getInstance(AppHost.app).getWorkInfosByTag(UploadWorker::class.java.name).get() }
        assertTrue(AppHost.runUntil { works().singleOrNull()?.let { it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount == 1 } == true })
        System.setProperty(AmazonS3Client.ENDPOINT_PROPERTY, "${AppHost.baseUrl}/s3")
        // The phone's job scheduler starts the work again once the back-off the app set has passed, as its job service does.
        val work = works().single().id.toString()
        val job = activity.getSystemService(JobScheduler::class.java).allPendingJobs.single { it.extras.getString("EXTRA_WORK_SPEC_ID") == work }
        AppHost.run(job.minLatencyMillis)
        WorkManagerImpl.getInstance(AppHost.app).startWork(work)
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
        assertTrue(AppHost.runUntil { works().single().state == WorkInfo.State.SUCCEEDED })
        assertEquals(2, works().single().runAttemptCount)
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

    @Test
    fun anUploadOfAnEpisodeThatTheServerDoesNotKnowIsMarkedFailed() {
        val app = signIn()
        val audio = File(app.cacheDir, "unknown.m4a").apply { writeBytes(ByteArray(1000) { 1 }) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(audio.path), MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), ByteArray(0))
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(audio.path), MediaMetadataRetriever.METADATA_KEY_DURATION, "12000")
        val dao = KukuFMApplication.getInstance().getKukuFMDatabase()!!.episodeUploadDao()
        // Its audio is already on the storage server; the episode's update is answered 404.
        val unknown = MapDbEntities.createEpisode(902, 4, 2, "Unknown", "", "cover.png", audio.path, "", "key-902")
        unknown.status = FileStreamingStatus.INQUEUE.name
        unknown.isFileUploaded = true
        dao.insert(unknown)
        ScheduleWorkManager.getInstance().scheduleUploadJob(902)
        assertTrue(AppHost.runUntil { dao.getByEpisodeId(902)?.status == FileStreamingStatus.FAILED.name })
        uploadsSettled()
    }

    @Test
    fun aFailedUploadShowsOnTheChannelScreenAndARetrySendsIt() {
        val activity = episodeScreen("Rain story.m4a", "My first story")
        val main = mainAfterSignIn()
        // The storage server cannot be reached: the upload fails.
        System.clearProperty(AmazonS3Client.ENDPOINT_PROPERTY)
        activity.findViewById<View>(R.id.confirmBtn).performClick()
        // The new episode's channel opens with its upload listed as failed.
        val uploads = { main.findViewById<RecyclerView>(R.id.itemUploads) }
        assertTrue(AppHost.runUntil(15_000) { uploads()?.isShown == true && "Failed" in AppHost.texts(uploads()) })
        assertEquals(listOf("My first story", "Failed"), AppHost.texts(uploads()))

        System.setProperty(AmazonS3Client.ENDPOINT_PROPERTY, "${AppHost.baseUrl}/s3")
        uploads()!!.findViewById<View>(R.id.uploadInfoIv).performClick()
        AppHost.run(300)
        AppHost.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Retry")
        assertTrue(AppHost.runUntil(20_000) { serverEpisodes().any { it["title"].asString == "My first story" && it["status"].asString == "live" } })
        assertTrue(AppHost.runUntil { !uploads()!!.isShown })
        // The failed work itself waits for its retry, which the phone's job scheduler starts after the back-off.
        val works = { WorkManager.getInstance(AppHost.app).getWorkInfosByTag(UploadWorker::class.java.name).get() }
        assertTrue(AppHost.runUntil { works().none { it.state == WorkInfo.State.RUNNING } })
        assertEquals(listOf(WorkInfo.State.ENQUEUED to 1, WorkInfo.State.SUCCEEDED to 1), works().map { it.state to it.runAttemptCount }.sortedBy { it.first })
    }

    @Test
    fun aRecordingIsEncodedBeforeItsAudioIsUploaded() {
        val app = signIn()
        val wav = File(app.cacheDir, "Record_1.wav")
        // The phone's extractor reads a WAV file as raw PCM, and its AAC encoder (here one that hands the samples on) encodes it.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(wav.path), MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 44100, 1), ByteArray(0))
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(wav.path), MediaMetadataRetriever.METADATA_KEY_DURATION, "12000")
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, ShadowMediaCodec.CodecConfig(8192, 8192) { input, output -> output.put(input) })
        // Twelve seconds recorded on the record screen, opened in the editor, and Done.
        val activity = AppHost.show(Intent(app, InitiateNewEpisodeActivity::class.java).putExtra("source", "")) as InitiateNewEpisodeActivity
        val recorder = KuKuAudioRecorderBuilder.with(activity).fileName(wav.path).config(KuKuAudioRecorder.MediaRecorderConfig.DEFAULT).build()
        File(recorder.temporaryFileName).writeBytes(ByteArray(12 * 88200) { (it % 97).toByte() })
        activity.audioManager = recorder
        activity.addEditRecordingFragment((activity.shown() as RecordOrPickfileFragment).cx)
        check(AppHost.runUntil { activity.shown() is EditRecordingFragment })
        AppHost.run(500)
        activity.findViewById<View>(R.id.editNext).performClick()
        check(AppHost.runUntil { activity.shown() is CreateAndEditEpisodeFragment })
        AppHost.run(500)
        activity.findViewById<UIComponentInputField>(R.id.episodeNameEt).mInputEt!!.setText("Recorded story")
        activity.findViewById<View>(R.id.confirmBtn).performClick()

        assertTrue(AppHost.runUntil(20_000) { serverEpisodes().any { it["title"].asString == "Recorded story" && it["status"].asString == "live" } })
        val url = serverEpisodes().single { it["title"].asString == "Recorded story" }.getAsJsonObject("content")["url"].asString
        // What was sent is the encoder's output for the recording's samples, in the file the worker encoded to.
        assertTrue(url, url.endsWith(".mp3"))
        assertTrue(File(app.cacheDir, "Record_1_enc.mp3").exists())
        assertArrayEquals(wav.readBytes().copyOfRange(44, wav.length().toInt()), URL(url).readBytes())
        uploadsSettled()
    }
}
