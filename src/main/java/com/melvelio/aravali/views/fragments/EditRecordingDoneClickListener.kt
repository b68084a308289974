/*
 * Handles the recording screen's done button. It logs an event, pauses playback and converts the
 * selected waveform range from pixels to seconds, then to frames. Ranges under 10 seconds only
 * show a toast. Otherwise the next button is swapped for a spinner and the recorder is told to
 * stop with that frame range, the background settings and a stop listener.
 */
package com.melvelio.aravali.views.fragments

import android.view.View
import android.widget.Toast
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager

class EditRecordingDoneClickListener(val fragment: EditRecordingFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        EventsManager.setEventName("record_screen_done_clicked").send()
        // Pausing first means the start and end positions read next no longer move.
        fragment.handlePause()
        val startTime = fragment.mWaveformView!!.pixelsToSeconds(fragment.mStartPos)
        val endTime = fragment.mWaveformView!!.pixelsToSeconds(fragment.mEndPos)
        val startFrame = fragment.mWaveformView!!.secondsToFrames(startTime)
        val endFrame = fragment.mWaveformView!!.secondsToFrames(endTime)
        // Example: a start of 2.5 s and an end of 11 s gives 8.5 s, which is under 10, so only the
        // toast is shown.
        if (endTime - startTime < 10) {
            Toast.makeText(
                fragment.activity!!,
                fragment.resources.getString(R.string.recording_minimum_duration_msg),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            fragment.activity?.runOnUiThread(EditRecordingProgressRunnable(this))
            // The second argument is a length in frames, endFrame minus startFrame, not the end
            // frame itself.
            fragment.mAudioRecorder?.stop(
                startFrame,
                endFrame - startFrame,
                fragment.mBackgroundVolume,
                EditRecordingStopListener(this),
                fragment.isBackgroundAdded,
                fragment.mBackgroundFileName
            )
        }
    }
}
