/*
 * A singleton click listener that toggles play and pause on the music player, tagged as coming
 * from the bottom player.
 */
package com.melvelio.aravali.views.activities

import android.view.View
import com.melvelio.aravali.services.player.MusicPlayer

object PlayPauseClickListener : View.OnClickListener {

    override fun onClick(view: View) {
        MusicPlayer.resumeOrPause("bottom_player")
    }
}
