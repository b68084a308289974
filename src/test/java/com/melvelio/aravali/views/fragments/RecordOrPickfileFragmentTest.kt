package com.melvelio.aravali.views.fragments

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import com.karumi.dexter.DexterActivity
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.melvelio.aravali.views.activities.InitiateNewEpisodeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The device's microphone under Robolectric: a 440 Hz tone at 44.1 kHz, given as fast as a microphone gives it from the
 * moment it is first read.
 */
class Microphone : ShadowAudioRecord.AudioRecordSource {
    private var sample = 0L
    private var start = 0L

    override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
        if (sample == 0L) start = System.nanoTime()
        val due = (sample + sizeInShorts) * 1_000_000_000L / 44100 - (System.nanoTime() - start)
        if (due > 0) Thread.sleep(due / 1_000_000)
        for (i in 0 until sizeInShorts) audioData[offsetInShorts + i] = (Math.sin(2 * Math.PI * 440 * sample++ / 44100) * 8000).toInt().toShort()
        return sizeInShorts
    }
}

/**
 * Recording an episode: the microphone allowed on Dexter's screen, start, the timer, pause, resume, Done under ten
 * seconds refused, Done opening the editor.
 */
@RunWith(RobolectricTestRunner::class)
class RecordOrPickfileFragmentTest {

    @After
    fun clearMicrophone() = ShadowAudioRecord.clearSource()

    @Test
    fun recordPauseResumeAndDoneHandTheRecordingToTheEditor() {
        val app = AppHost.boot()
        ShadowAudioRecord.setSource(Microphone())
        // The account screen's "add episode" starts the screen so.
        val activity = AppHost.show(Intent(app, InitiateNewEpisodeActivity::class.java).putExtra("source", "")) as InitiateNewEpisodeActivity
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as RecordOrPickfileFragment
        val record = activity.findViewById<TextView>(R.id.record)
        AppHost.run(500)
        assertEquals("Start recording", record.text)

        activity.findViewById<android.view.View>(R.id.flRecordButton).performClick()
        // The system asks the user for the microphone on Dexter's screen, and the user allows it.
        assertTrue(AppHost.runUntil { AppHost.activities.last() is DexterActivity })
        val request = shadowOf(AppHost.activities.last()).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        AppHost.activities.last().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(AppHost.runUntil { record.text == "Pause" && fragment.audioRecordedTime >= 2000 })
        activity.findViewById<android.view.View>(R.id.recorderDone).performClick()
        assertEquals("The recording must be at least 10 seconds long", ShadowToast.getTextOfLatestToast())

        activity.findViewById<android.view.View>(R.id.flRecordButton).performClick()
        assertEquals("Resume", record.text)
        val paused = fragment.audioRecordedTime
        AppHost.run(1500)
        assertEquals(paused, fragment.audioRecordedTime)

        activity.findViewById<android.view.View>(R.id.flRecordButton).performClick()
        assertTrue(AppHost.runUntil(15_000) { fragment.audioRecordedTime >= 10_000 })
        val timer = activity.findViewById<TextView>(R.id.recordingTimer)
        assertTrue(timer.text.toString(), AppHost.runUntil { timer.text == "0:10" })
        activity.findViewById<android.view.View>(R.id.recorderDone).performClick()

        assertTrue(AppHost.runUntil { activity.supportFragmentManager.findFragmentById(R.id.container) is EditRecordingFragment })
        // What was recorded is the microphone's audio, for the time it recorded and not while paused (2 bytes a sample):
        // at least the ten seconds the timer shows.
        val pcm = File(activity.audioManager.temporaryFileName)
        val seconds = pcm.length() / 88200.0
        assertTrue("recorded $seconds s", seconds >= 10 && seconds < 11.5)
    }
}
