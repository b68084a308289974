/*
 * Drives the record screen's file-upload path end to end: with storage permissions granted and two
 * audio files on the device, the picker list is expected to show them in reverse of the order they
 * were added, a preview tap sets the player's title, and a row tap hands the chosen file to the
 * episode editor. The main looper is run between steps because the list, the player and the
 * fragment swap all arrive asynchronously.
 */
package com.melvelio.aravali.views.fragments

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.melvelio.aravali.model.LocalAudio
import com.melvelio.aravali.views.activities.InitiateNewEpisodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Picking an audio file: the device's files listed newest first, a preview playing one at a time, one chosen. */
@RunWith(RobolectricTestRunner::class)
class AudioPickerFragmentTest {

    @Test
    fun theDevicesFilesAreListedPreviewedAndOneIsChosen() {
        val app = signIn()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val files = DeviceMedia.add("Old talk.m4a", "Rain story.m4a")
        // The record screen's "upload a file".
        val activity = AppHost.show(Intent(app, InitiateNewEpisodeActivity::class.java).putExtra("source", ""))
        AppHost.run(300)
        activity.findViewById<View>(R.id.uploadSecondary).performClick()
        // Waits for both rows to be laid out; without the childCount check, getChildAt below could
        // return null.
        assertTrue(AppHost.runUntil { activity.findViewById<RecyclerView>(R.id.recyclerView)?.let { it.isShown && it.childCount == 2 } == true })
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        AppHost.run(200)
        // The second file added comes first, so row 0 is files[1] and row 1 is files[0].
        assertEquals(listOf("Rain story.m4a", "Old talk.m4a"), (0..1).map { list.getChildAt(it).findViewById<TextView>(R.id.audioTitleTv).text.toString() })

        // Previews: the second replaces the first.
        list.getChildAt(0).findViewById<View>(R.id.actionFl).performClick()
        AppHost.run(300)
        assertEquals("Rain story.m4a", activity.findViewById<TextView>(R.id.titleTv).text)
        list.getChildAt(1).findViewById<View>(R.id.actionFl).performClick()
        AppHost.run(300)
        assertEquals("Old talk.m4a", activity.findViewById<TextView>(R.id.titleTv).text)

        // Tapping the row itself, not its action area, chooses the file; row 0 is the second file
        // added, which is why the argument is compared with files[1].
        list.getChildAt(0).performClick()
        assertTrue(AppHost.runUntil { activity.shown() is CreateAndEditEpisodeFragment })
        val audio = activity.shown()!!.requireArguments().getParcelable<LocalAudio>("audio")!!
        assertEquals(files[1].path, audio.audioUri)
    }
}
