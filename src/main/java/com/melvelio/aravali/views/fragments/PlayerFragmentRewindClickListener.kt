/*
 * Stateless click handler that asks MusicPlayer to rewind, with "player" as the source.
 */
package com.melvelio.aravali.views.fragments

import android.view.View
import com.melvelio.aravali.services.player.MusicPlayer

internal object PlayerFragmentRewindClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        MusicPlayer.rewind("player")
    }
}
