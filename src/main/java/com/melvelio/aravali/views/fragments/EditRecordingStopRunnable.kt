/*
 * Runs on the main thread after the recorder stops. When the saved recording file exists, it
 * restores the next button. It then wraps the file as a recorded LocalAudio and hands it to the
 * activity to open the create-and-edit episode screen.
 */
package com.melvelio.aravali.views.fragments

import android.net.Uri
import com.melvelio.aravali.model.LocalAudio
import com.melvelio.aravali.views.activities.InitiateNewEpisodeActivity
import java.io.File

class EditRecordingStopRunnable(val stopListener: EditRecordingStopListener) : Runnable {
    override fun run() {
        val doneListener = stopListener.doneListener
        // Returns early when no path was stored or the fragment is no longer attached.
        if (doneListener.fragment.recordedFilePath == null || !doneListener.fragment.isAdded) return

        // The stored path is parsed as a URI, and its path part is used both to find the file and
        // as the audio URI.
        val localUri = Uri.parse(doneListener.fragment.recordedFilePath)
        val file = File(localUri?.path)
        if (file.exists()) {
            (doneListener.fragment.activity?.runOnUiThread(EditRecordingStopProgressRunnable(this)))
            // The activity is cast to InitiateNewEpisodeActivity, so this runnable only works when
            // hosted there.
            val localAudio: LocalAudio = LocalAudio()
            localAudio.audioTitle = file.name
            localAudio.audioUri = localUri?.path
            localAudio.recorded = true
            localAudio.audioDuration = 0L
            (doneListener.fragment.activity as InitiateNewEpisodeActivity).addCreateAndEditEpisodeFragment(
                localAudio
            )
        }
    }
}
