/*
 * A singleton click listener that skips to the next item, tagging the call with the bottom player
 * source.
 */
package com.melvelio.aravali.views.activities

import android.view.View
import com.melvelio.aravali.services.player.MusicPlayer

object NextClickListener : View.OnClickListener {

    override fun onClick(view: View) {
        MusicPlayer.next("bottom_player")
    }
}
