/*
 * Keeps the seek bar and current-time label in step with the fragment's media player by re-posting
 * itself every 100 ms on mMediaHandler, and stops once that handler becomes null.
 */
package com.melvelio.aravali.views.fragments

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import com.melvelio.aravali.R
import com.melvelio.aravali.utils.TimeUtils

internal class CreateAndEditEpisodeFragmentMediaSeekRunnable(
    private val fragment: CreateAndEditEpisodeFragment
) : Runnable {
    override fun run() {
        if (fragment.mMediaHandler != null) {
            fragment.activity?.runOnUiThread {
                fragment.view!!.findViewById<AppCompatSeekBar>(R.id.seekBar).progress =
                    fragment.mediaPlayer?.currentPosition!!
                fragment.view!!.findViewById<AppCompatTextView>(R.id.currentTime).text =
                    TimeUtils.milliSecondsToTimer(fragment.mediaPlayer?.currentPosition!!.toLong())
            }

            // Reschedules the next tick, so clearing mMediaHandler ends the loop after the current
            // run.
            fragment.mMediaHandler?.postDelayed(this, 100)
        }

    }
}
