/*
 * Click handler for the now-listening badge that hides the badge, scrolls the episodes list to
 * MusicPlayer's playing position and logs an analytics event. It raises the fragment's scrollCount
 * and posts a PlayerFragmentScrollCountRunnable that lowers it again 500 ms later.
 */
package com.melvelio.aravali.views.fragments

import android.os.Handler
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.services.player.MusicPlayer

internal class PlayerFragmentNowListeningClickListener(
    internal val fragment: PlayerFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.requireView().findViewById<AppCompatImageView>(R.id.nowListeningToImage)?.visibility = View.GONE
        fragment.scrollCount++
        fragment.requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)?.scrollToPosition(MusicPlayer.getPlayingPosition())
        // Handler() binds to the calling thread's looper, which is the main thread inside a click
        // callback.
        Handler().postDelayed(PlayerFragmentScrollCountRunnable(this), 500)
        EventsManager.sendCommonPlayerScreenEvents("player_now_listening_clicked")
    }
}
