/*
 * Stateless click handler that asks MusicPlayer to skip forward, with "player" as the source.
 */
package com.melvelio.aravali.views.fragments

import android.view.View
import com.melvelio.aravali.services.player.MusicPlayer

internal object PlayerFragmentForwardClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        MusicPlayer.forward("player")
    }
}
