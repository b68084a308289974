/*
 * A TimerTask that, on each run, moves to the UI thread and syncs the promotion seek bar and
 * countdown text with the player's position and the library's total duration.
 */
package com.melvelio.aravali.views.fragments

import androidx.appcompat.widget.AppCompatTextView
import com.melvelio.aravali.R
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.services.player.service.contentcatalogs.MusicLibrary
import com.melvelio.aravali.utils.TimeUtils
import com.melvelio.aravali.views.widgets.MediaSeekBar
import java.util.TimerTask

class PromotionTimerTask(private val fragment: PlayerFragment) : TimerTask() {

    override fun run() {
        fragment.activity?.runOnUiThread(object : Runnable {
            override fun run() {
                // Skips the update once the fragment is detached, because requireView throws when
                // there is no view.
                if (fragment.isAdded && fragment.activity != null) {
                    // max is recomputed from the total duration on every tick.
                    fragment.requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).max = TimeUtils.milliSecondsToSeconds(MusicLibrary.getTotalDuration()).toInt()
                    // The counter is stored on the fragment, so other fragment code can read the
                    // latest value.
                    fragment.promotionCounter = TimeUtils.milliSecondsToSeconds(MusicPlayer.getSeekPosition()).toInt()
                    // The text shows the seconds left as max minus counter; for example, max 30
                    // and counter 12 show 18.
                    fragment.requireView().findViewById<AppCompatTextView>(R.id.tvPromotion).text = String.format(fragment.resources.getString(R.string.promotion_timer_text), fragment.requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).max - fragment.promotionCounter)
                    fragment.requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).progress = fragment.promotionCounter
                }
            }

        })
    }
}
