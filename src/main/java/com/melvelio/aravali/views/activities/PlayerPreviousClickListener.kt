/*
 * A click listener for the previous button that steps back on radio channels and rewinds on
 * anything else.
 */
package com.melvelio.aravali.views.activities

import android.view.View
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.services.player.MusicPlayer

class PlayerPreviousClickListener(
    private val channel: Channel,
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The channel is fixed at construction, so the choice reflects the channel given when the
        // listener was built, not any later one.
        if (channel.type != null && channel.type?.type == "radio")
            MusicPlayer.previous("bottom_player")
        else
            MusicPlayer.rewind("bottom_player")
    }
}
