package com.melvelio.aravali.views.fragments

import android.os.Handler
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.services.player.service.contentcatalogs.MusicLibrary
import com.melvelio.aravali.utils.TimeUtils
import com.melvelio.aravali.views.adapter.PlayingEpisodeAdapter
import com.melvelio.aravali.views.module.PlayerFragmentModule
import com.melvelio.aravali.views.widgets.MediaSeekBar

class PlayerFragment : BottomSheetBaseFragment(), PlayerFragmentModule.IPlayerFragmentModuleCallBack {
    private var showPlayerOnActivityStart: Boolean = false
    var scrollCount = 1
    var channel: Channel? = null
    private var playingPosition = -1
    var playingEpisode: Episode? = null
    lateinit var episodes: ArrayList<Episode>
    var promotionCounter = 0

    // Refreshes the channel, episodes, play/pause button, loader and promotion timer
    // for the new playback state.
    override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {
        // State callbacks can arrive while the fragment is detached, and requireView() below would
        // then throw.
        if (!isAdded)
            return
        if (MusicPlayer.playingChannel != null) {
            // Same channel: only the local copies are refreshed from MusicPlayer. A different
            // channel goes through setOrUpdatePlayerData for a full rebuild.
            if (channel != null && channel!!.id == MusicPlayer.playingChannel!!.id) {
                channel = MusicPlayer.playingChannel!!
                episodes = channel!!.episodes!!
                playingEpisode = MusicPlayer.playingEpisode!!
                playingPosition = MusicPlayer.playingPosition
            } else {
                setOrUpdatePlayerData()
            }
        }
        var adapter: RecyclerView.Adapter<*>? = null
        playbackState?.let {
            if (playingEpisode != null && playingEpisode!!.isPromotion != null && playingEpisode!!.isPromotion!!) {
                val extras = it.extras
                if (extras != null) {
                    // A max of 0 or less means the promotion bar is not set up yet, so only the
                    // first state with extras does this. Elapsed seconds go into promotionCounter
                    // and the label shows the seconds left, e.g. 30 s total with 12 s played shows
                    // 18.
                    if (requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).max <= 0) {
                        extras.getLong("total_duration", 0)
                        promotionCounter = TimeUtils.milliSecondsToSeconds(MusicPlayer.seekPosition).toInt()
                        (requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion)).max =
                            TimeUtils.milliSecondsToSeconds(MusicLibrary.getTotalDuration()).toInt()
                        requireView().findViewById<AppCompatTextView>(R.id.tvPromotion).text =
                            String.format(
                                resources.getString(R.string.promotion_timer_text),
                                requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).max - promotionCounter)
                        requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).progress =
                            promotionCounter
                        requireView().findViewById<AppCompatTextView>(R.id.tvPromotion).visibility =
                            View.VISIBLE
                        // Because of the max guard, "promotion_shown" is sent once per set-up bar,
                        // not on every state change.
                        EventsManager.sendCommonPlayerScreenPromotionEvents("promotion_shown", requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).progress,
                            requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).max,
                            playingEpisode?.actionText)
                    }
                }
            }
            // The promotion timer runs only while a promotion is playing; any other state stops
            // it.
            if (it.state == PlaybackStateCompat.STATE_PLAYING) {
                if (SharedPreferenceManager.isNightMode())
                    requireView().findViewById<AppCompatImageView>(R.id.ivPlayBtn)?.setImageResource(R.drawable.ic_pause_black)
                else
                    requireView().findViewById<AppCompatImageView>(R.id.ivPlayBtn)?.setImageResource(R.drawable.ic_pause_white)
                requireView().findViewById<AppCompatImageView>(R.id.ivPlayBtn)?.setPadding(0, 0, 0, 0)
                if (playingEpisode != null && playingEpisode!!.isPromotion != null && playingEpisode!!.isPromotion!!) {
                    startPromotionTimer()
                }
            } else {
                if (SharedPreferenceManager.isNightMode())
                    requireView().findViewById<AppCompatImageView>(R.id.ivPlayBtn)?.setImageResource(R.drawable.ic_play_black)
                else
                    requireView().findViewById<AppCompatImageView>(R.id.ivPlayBtn)?.setImageResource(R.drawable.ic_play_white)
                // The play icon gets dp_5 of left padding, while the pause icon gets none.
                requireView().findViewById<AppCompatImageView>(R.id.ivPlayBtn)?.setPadding(resources.getDimensionPixelSize(R.dimen.dp_5), 0, 0, 0)
                if (playingEpisode != null && playingEpisode!!.isPromotion != null && playingEpisode!!.isPromotion!!) {
                    stopPromotionTimer()
                }
            }
            // While buffering, the loader shows and play/pause is disabled so taps are ignored.
            if (it.state == PlaybackStateCompat.STATE_BUFFERING) {
                requireView().findViewById<ProgressBar>(R.id.progressLoader)?.visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.playPause)?.isEnabled = false
            } else {
                requireView().findViewById<ProgressBar>(R.id.progressLoader)?.visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.playPause)?.isEnabled = true
            }
        }

        if (MusicPlayer.playingPosition >= 0) {
            requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)?.let { rv -> adapter = rv.adapter }
            // scrollCount is raised for 500 ms around this programmatic scroll to the playing
            // item.
            scrollCount++
            requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)?.scrollToPosition(MusicPlayer.playingPosition)
            Handler().postDelayed({
                scrollCount--
            }, 500)
            // The adapter must be a PlayingEpisodeAdapter, or the cast throws.
            adapter?.let { (adapter as PlayingEpisodeAdapter).notifyItems() }
        }
        // The flag is cleared on the first state update, so it applies once.
        if (showPlayerOnActivityStart) {
            showPlayerOnActivityStart = false
        }
        updateEpisodeAdapterIfReversed()

        // After 2 s, episode clicks are turned off while a promotion is playing.
        Handler().postDelayed({
            if (requireView().findViewById<RecyclerView>(R.id.rcvEpisodes) != null) {
                if (requireView().findViewById<RecyclerView>(R.id.rcvEpisodes).adapter != null && playingEpisode != null && playingEpisode!!.isPromotion != null && playingEpisode!!.isPromotion!!) {
                    (requireView().findViewById<RecyclerView>(R.id.rcvEpisodes).adapter as PlayingEpisodeAdapter).setCanClick(false)
                }
            }
        }, 2000)
    }

}
