/*
 * Stateless click handler that asks MusicPlayer for the previous track, with "player" as the
 * source.
 */
package com.melvelio.aravali.views.fragments

import android.view.View
import com.melvelio.aravali.services.player.MusicPlayer

internal object PlayerFragmentPreviousClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        MusicPlayer.previous("player")
    }
}
