package com.melvelio.aravali.views.fragments

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.melvelio.aravali.model.LocalAudio
import com.melvelio.aravali.utils.recorder.KuKuAudioRecorder
import com.melvelio.aravali.utils.recorder.KuKuAudioRecorderBuilder
import com.melvelio.aravali.views.activities.InitiateNewEpisodeActivity
import com.melvelio.aravali.views.widgets.MarkerView
import com.melvelio.aravali.views.widgets.WaveformView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import android.media.MediaFormat
import java.io.File
import java.net.URL
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The recording editor as the record screen opens it once a recording is complete: the waveform, the markers
 * dragged, a selection under ten seconds refused, the selection played, a background track added, played under
 * the voice at the volume set and removed,
 * and Done trimming to the selection for the episode screen.
 */
@RunWith(RobolectricTestRunner::class)
class EditRecordingFragmentTest {

    private fun pcm(file: File, seconds: Int, value: (Int) -> Short) {
        val bytes = ByteBuffer.allocate(seconds * 44100 * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until seconds * 44100) bytes.putShort(value(i))
        file.writeBytes(bytes.array())
    }

    private fun drag(marker: MarkerView, by: Float) {
        val t = SystemClock.uptimeMillis()
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500f, 10f, 0))
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500f + by, 10f, 0))
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 500f + by, 10f, 0))
    }

    /** The record screen with a finished 12-second recording, handed to the editor as the screen hands it. */
    private fun editor(): InitiateNewEpisodeActivity {
        val app = AppHost.boot()
        val activity = AppHost.show(Intent(app, InitiateNewEpisodeActivity::class.java).putExtra("source", "")) as InitiateNewEpisodeActivity
        val record = activity.supportFragmentManager.findFragmentById(R.id.container) as RecordOrPickfileFragment
        val recorder = KuKuAudioRecorderBuilder.with(activity).fileName(File(app.cacheDir, "Record_1.wav").path)
            .config(KuKuAudioRecorder.MediaRecorderConfig.DEFAULT).build()
        pcm(File(recorder.temporaryFileName), 12) { 1000 }
        activity.audioManager = recorder
        activity.addEditRecordingFragment(record.cx)
        assertTrue(AppHost.runUntil { activity.supportFragmentManager.findFragmentById(R.id.container) is EditRecordingFragment })
        AppHost.run(500)
        return activity
    }

    @Test
    fun markersPlayAndDoneTrimTheRecordingForTheEpisodeScreen() {
        val activity = editor()
        val waveform = activity.findViewById<WaveformView>(R.id.editWaveForm)
        val end = activity.findViewById<MarkerView>(R.id.endmarker)
        assertEquals(12.0, waveform.pixelsToSeconds(waveform.maxPos()), 0.1)

        // The end dragged to 6 s: too short a selection.
        drag(end, -(waveform.maxPos() - waveform.secondsToPixels(6.0)).toFloat())
        activity.findViewById<android.view.View>(R.id.editNext).performClick()
        assertEquals("The recording must be at least 10 seconds long", ShadowToast.getTextOfLatestToast())

        // Back to 11 s, and the selection played from its start.
        drag(end, (waveform.secondsToPixels(11.0) - waveform.secondsToPixels(6.0)).toFloat())
        val current = activity.findViewById<TextView>(R.id.currentTime)
        val before = current.text.toString()
        activity.findViewById<android.view.View>(R.id.playPause).performClick()
        assertTrue(AppHost.runUntil(5_000) { current.text.toString() != before })
        activity.findViewById<android.view.View>(R.id.playPause).performClick()

        // A recording that cannot be read back gives the next button back for another try.
        val raw = File(activity.audioManager.temporaryFileName)
        val away = File(raw.path + ".away")
        raw.renameTo(away)
        activity.findViewById<android.view.View>(R.id.editNext).performClick()
        assertTrue(AppHost.runUntil { activity.findViewById<android.view.View>(R.id.editNext).isShown })
        away.renameTo(raw)

        activity.findViewById<android.view.View>(R.id.editNext).performClick()
        assertTrue(AppHost.runUntil { activity.supportFragmentManager.findFragmentById(R.id.container) is CreateAndEditEpisodeFragment })
        val wav = File(activity.cacheDir, "Record_1.wav")
        val seconds = (wav.length() - 44) / 88200.0
        assertEquals(11.0, seconds, 0.1)
        val audio = activity.supportFragmentManager.findFragmentById(R.id.container)!!.requireArguments().getParcelable<LocalAudio>("audio")!!
        assertEquals(wav.path, audio.audioUri)
    }

    /** The first sample the editor's player hands the phone's speaker once play starts. */
    private fun firstPlayedSample(start: () -> Unit): Int {
        val played = java.io.ByteArrayOutputStream()
        val speaker = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, _ -> played.write(data, 0, data.size) }
        ShadowAudioTrack.addAudioDataListener(speaker)
        try {
            start()
            assertTrue(AppHost.runUntil(5_000) { played.size() >= 2 })
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker)
        }
        return ByteBuffer.wrap(played.toByteArray(), 0, 2).order(ByteOrder.LITTLE_ENDIAN).short.toInt()
    }

    @Test
    fun aBackgroundTrackIsPickedSetUnderTheRecordingAndRemoved() {
        val activity = editor()
        // A background used before: its decoded PCM is in the cache, so the picker lists it under "Used".
        pcm(File(activity.cacheDir, "Back_11.pcm"), 1) { 4000 }

        activity.findViewById<android.view.View>(R.id.addBackgroundMusic).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        val picker = AppHost.show(started.intent)
        assertTrue(AppHost.runUntil { AppHost.find(picker, "Rain") != null && AppHost.find(picker, "Used") != null })
        AppHost.tap(picker, "Rain")
        assertTrue(picker.isFinishing)
        val result = shadowOf(picker)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        shadowOf(activity).receiveResult(started.intent, result.resultCode, result.resultIntent)
        AppHost.run(200)
        assertTrue(AppHost.texts(activity).toString(), AppHost.texts(activity).any { it.contains("Rain") })

        // The volume slider, moved from 80 to 40, plays the background under the voice: 1000 + 0.25 x 0.4 x 4000.
        val volume = activity.findViewById<android.widget.SeekBar>(R.id.seekBar)
        assertTrue(volume.isShown)
        assertEquals(80, volume.progress)
        assertEquals(1400.0, firstPlayedSample { volume.progress = 40 }.toDouble(), 2.0)
        activity.findViewById<android.view.View>(R.id.playPause).performClick()

        // Removed, the voice plays alone.
        activity.findViewById<android.view.View>(R.id.cancelBackgroundMusic).performClick()
        assertTrue(AppHost.texts(activity).none { it.contains("Rain") })
        assertEquals(1000, firstPlayedSample { activity.findViewById<android.view.View>(R.id.playPause).performClick() })
        activity.findViewById<android.view.View>(R.id.playPause).performClick()

        // Picked again, it is mixed under the voice at the chosen volume on Done.
        activity.findViewById<android.view.View>(R.id.addBackgroundMusic).performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, result.resultCode, result.resultIntent)
        activity.findViewById<android.view.View>(R.id.editNext).performClick()
        assertTrue(AppHost.runUntil { activity.supportFragmentManager.findFragmentById(R.id.container) is CreateAndEditEpisodeFragment })
        RandomAccessFile(File(activity.cacheDir, "Record_1.wav"), "r").use {
            it.seek(44)
            assertEquals(1400.0, java.lang.Short.reverseBytes(it.readShort()).toDouble(), 2.0)
        }
    }

    @Test
    fun aServerBackgroundIsDownloadedAndDecodedForTheEditor() {
        val activity = editor()
        // The phone's extractor reads the downloaded WAV as raw PCM, which its raw decoder passes on.
        val wav = URL("${AppHost.baseUrl}/media/music-12.wav").readBytes()
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(File(activity.cacheDir, "Back_12.mp3").path),
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 8000, 1), wav.copyOfRange(44, wav.size))
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW, ShadowMediaCodec.CodecConfig(4096, 4096) { input, output -> output.put(input) })

        activity.findViewById<android.view.View>(R.id.addBackgroundMusic).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        val picker = AppHost.show(started.intent)
        assertTrue(AppHost.runUntil { AppHost.find(picker, "Soft piano") != null })
        AppHost.tap(picker, "Soft piano")
        assertTrue(AppHost.runUntil { picker.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val audio = shadowOf(picker).resultIntent.getParcelableExtra<LocalAudio>("LocalAudio")!!
        // One second of the server's tone, decoded and resampled to the recording's 44.1 kHz.
        assertEquals(File(activity.cacheDir, "Back_12.pcm").path, audio.audioUri)
        assertEquals(88200.0, File(audio.audioUri!!).length().toDouble(), 400.0)
    }
}
