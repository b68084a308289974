/*
 * Stateless click handler that toggles MusicPlayer between resume and pause, with "player" as the
 * source.
 */
package com.melvelio.aravali.views.fragments

import android.view.View
import com.melvelio.aravali.services.player.MusicPlayer

internal object PlayerFragmentPlayPauseClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        MusicPlayer.resumeOrPause("player")
    }
}
