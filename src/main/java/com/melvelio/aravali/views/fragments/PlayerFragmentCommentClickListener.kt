/*
 * Click handler for the player's comment entry that logs an analytics event with the playing
 * episode's comment count and then smoothly scrolls the bottom player down to the comment section.
 */
package com.melvelio.aravali.views.fragments

import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.services.player.MusicPlayer

internal class PlayerFragmentCommentClickListener(
    private val fragment: PlayerFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        /** `canCommentClick` is set to false so repeated clicks are ignored **/
        if (fragment.canCommentClick) {
            // comment_count is sent as null when no episode is playing.
            EventsManager.sendCommonPlayerScreenEvents(
                EventsManager
                    .setEventName("player_comments_clicked")
                    .addProperty("comment_count", MusicPlayer.getPlayingEpisode()?.commentCount)
            )

            fragment.canCommentClick = false
            // The target y is the comment container's top within its parent, so the scroll stops
            // where the comments begin; nothing in this listener sets canCommentClick back to
            // true.
            fragment.requireView().findViewById<NestedScrollView>(R.id.svBottomPlayer).smoothScrollTo(
                0,
                fragment.requireView().findViewById<LinearLayout>(R.id.commentCont).top
            )
        }
    }
}
