package com.melvelio.aravali.views.activities

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.InAppUpdateManager
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.module.MainActivityModule
import com.wang.avi.AVLoadingIndicatorView

class MainActivity : BaseActivity(), MainActivityModule.IModuleListener,
    InAppUpdateManager.AppUpdateTaskListener {

    // Refreshes the bottom player bar from the currently playing episode and channel: its artwork,
    // colours, titles, play/pause and skip controls, and the close action.
    fun setOrUpdatePlayerData() {
        // Both values are force-unwrapped, so this method throws unless the player already has a
        // channel and an episode. Callers must only invoke it while something is loaded.
        val playingChannel = MusicPlayer.playingChannel!!
        val playingEpisode = MusicPlayer.playingEpisode!!

        // Show the spinner and placeholder first. Each load callback hides the spinner only when
        // the image turns out to be available.
        findViewById<AVLoadingIndicatorView>(R.id.progressDots).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.episodeImage).setImageResource(R.drawable.ic_place_holder_episode)

        // A non-empty local image path is used before the remote size_300 image.
        if (!CommonUtil.textIsEmpty(playingEpisode.imageLocalUrl)) {
            // Radio channels get a circular image, 10dp inset and the gradient background. Every
            // other type resets padding to zero and uses the theme colour, which undoes any radio
            // styling left on these views.
            if (playingChannel.type != null && playingChannel.type!!.type == "radio") {
                ImageManager.loadImageCircularBottom(
                    findViewById<AppCompatImageView>(R.id.episodeImage),
                    playingEpisode.imageLocalUrl
                ) { isAvailable: Boolean ->
                    if (isAvailable) findViewById<AVLoadingIndicatorView>(R.id.progressDots).visibility =
                        View.GONE else findViewById<AVLoadingIndicatorView>(R.id.progressDots).visibility =
                        View.VISIBLE
                }
                val padding: Int = resources.getDimensionPixelSize(R.dimen.dp_10)
                findViewById<AppCompatImageView>(R.id.episodeImage).setPadding(
                    padding,
                    padding,
                    padding,
                    padding
                )
                findViewById<LinearLayout>(R.id.llBottomPlayer).background = ContextCompat.getDrawable(
                    this,
                    R.drawable.purple_gradient
                )
            } else {
                ImageManager.loadImageBottom(
                    findViewById<AppCompatImageView>(R.id.episodeImage),
                    playingEpisode.imageLocalUrl
                ) { isAvailable: Boolean ->
                    if (isAvailable) findViewById<AVLoadingIndicatorView>(R.id.progressDots).visibility =
                        View.GONE else findViewById<AVLoadingIndicatorView>(R.id.progressDots).visibility =
                        View.VISIBLE
                }
                findViewById<AppCompatImageView>(R.id.episodeImage).setPadding(0, 0, 0, 0)
                findViewById<LinearLayout>(R.id.llBottomPlayer).setBackgroundColor(
                    CommonUtil.getColorFromAttr(R.attr.bottom_player_bg)
                )
            }
        } else {
            if (playingChannel.type != null && playingChannel.type!!.type == "radio") {
                ImageManager.loadImageCircularBottom(
                    findViewById<AppCompatImageView>(R.id.episodeImage),
                    playingEpisode.imageSize?.size_300
                ) { isAvailable: Boolean ->
                    if (isAvailable) findViewById<AVLoadingIndicatorView>(R.id.progressDots).visibility =
                        View.GONE else findViewById<AVLoadingIndicatorView>(R.id.progressDots).visibility = View.VISIBLE
                }
                val padding: Int = resources.getDimensionPixelSize(R.dimen.dp_10)
                findViewById<AppCompatImageView>(R.id.episodeImage).setPadding(
                    padding,
                    padding,
                    padding,
                    padding
                )
                findViewById<LinearLayout>(R.id.llBottomPlayer).background = ContextCompat.getDrawable(
                    this,
                    R.drawable.purple_gradient
                )
            } else {
                ImageManager.loadImageBottom(
                    findViewById<AppCompatImageView>(R.id.episodeImage),
                    playingEpisode.imageSize?.size_300
                ) { isAvailable: Boolean ->
                    if (isAvailable) findViewById<AVLoadingIndicatorView>(R.id.progressDots).visibility =
                        View.GONE else findViewById<AVLoadingIndicatorView>(R.id.progressDots).visibility = View.VISIBLE
                }
                findViewById<AppCompatImageView>(R.id.episodeImage).setPadding(0, 0, 0, 0)
                findViewById<LinearLayout>(R.id.llBottomPlayer).setBackgroundColor(
                    CommonUtil.getColorFromAttr(R.attr.bottom_player_bg)
                )
            }
        }

        // A promotional episode replaces every channel-based title.
        if (playingEpisode.isPromotion != null && playingEpisode.isPromotion!!) {
            findViewById<AppCompatTextView>(R.id.channelTitle).text = resources
                .getString(R.string.channel_promo)
        } else {
            if (playingChannel.type != null && playingChannel.type!!.type == "radio") {
                // The radio title uses the first genre's title and falls back to the channel title
                // when there are no genres.
                if (playingEpisode.genres != null && playingEpisode.genres!!.isNotEmpty()) {
                    findViewById<AppCompatTextView>(R.id.channelTitle).text = resources
                        .getString(
                            R.string.title_radio_player,
                            playingEpisode.genres!![0].title
                        )
                } else {
                    findViewById<AppCompatTextView>(R.id.channelTitle).text = resources
                        .getString(R.string.title_radio_player, playingChannel.title)
                }
            } else if (playingChannel.type != null && playingChannel.type == ChannelListType.PLAYLIST) {
                findViewById<AppCompatTextView>(R.id.channelTitle)?.text = playingEpisode.channel?.title
            } else {
                findViewById<AppCompatTextView>(R.id.channelTitle)?.text = playingChannel.title
            }
        }
        findViewById<AppCompatTextView>(R.id.episodeTitle).text = playingEpisode.title

        // Only the playing state re-shows the bar. While playing, next is offered and close is
        // hidden; while paused, the reverse.
        if (MusicPlayer.isPlaying) {
            showBottomPlayer()
            findViewById<AppCompatImageView>(R.id.btmPlayPause).setImageResource(R.drawable.ic_pause_white)
            findViewById<AppCompatImageView>(R.id.forwardNext).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.close).visibility = View.GONE
        } else {
            findViewById<AppCompatImageView>(R.id.btmPlayPause).setImageResource(R.drawable.ic_play_white)
            findViewById<AppCompatImageView>(R.id.forwardNext).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.close).visibility = View.VISIBLE
        }
        setPlayerTouchListener()
        // The click handlers capture this call's playingChannel. After a channel change the method
        // has to run again, or previous/rewind will act on the old channel's type.
        findViewById<AppCompatImageView>(R.id.rewindPrevious).setOnClickListener {
            if (playingChannel.type != null && playingChannel.type!!.type == "radio") {
                MusicPlayer.playPreviousEpisode()
            } else {
                MusicPlayer.seekBackward()
            }
        }
        findViewById<AppCompatImageView>(R.id.btmPlayPause).setOnClickListener {
            // isPlaying is read at click time, so the toggle follows the current state rather than
            // the state when the bar was built.
            if (MusicPlayer.isPlaying) {
                MusicPlayer.pause()
            } else MusicPlayer.play()
        }
        findViewById<AppCompatImageView>(R.id.forwardNext).setOnClickListener {
            MusicPlayer.playNextEpisode()
        }
        findViewById<AppCompatImageView>(R.id.close).setOnClickListener {
            hideBottomPlayer()
            // This records the dismissal in the player as well as hiding the view.
            MusicPlayer.setIsToHideBottomPlayer(true)
            EventsManager.sendCommonPlayerScreenEvents("bottom_player_dismissed")
        }

        // The icon matches the click behaviour above: previous episode for radio, seek backward
        // otherwise.
        if (playingChannel.type != null && playingChannel.type!!.type == "radio") {
            findViewById<AppCompatImageView>(R.id.rewindPrevious)
                .setImageResource(R.drawable.ic_previous_white)
        } else {
            findViewById<AppCompatImageView>(R.id.rewindPrevious)
                .setImageResource(R.drawable.ic_10_backward_white)
        }
        // Both buttons are re-enabled on every call because the views outlive episodes. Without
        // this, a disabled state left by a promotional episode would stay on the next episode.
        findViewById<AppCompatImageView>(R.id.rewindPrevious).isEnabled = true
        findViewById<AppCompatImageView>(R.id.forwardNext).isEnabled = true
        // For promotions, previous is always disabled, but next is disabled only when canSkip is
        // explicitly false.
        if (MusicPlayer.playingEpisode != null && MusicPlayer.playingEpisode!!.isPromotion != null && MusicPlayer.playingEpisode!!.isPromotion!!) {
            findViewById<AppCompatImageView>(R.id.rewindPrevious).isEnabled = false
            // If canSkip value is null, allow skipping (defaults to allowed)
            if (MusicPlayer.playingEpisode!!.canSkip != null && !MusicPlayer.playingEpisode!!.canSkip!!)
                findViewById<AppCompatImageView>(R.id.forwardNext).isEnabled = false
        }
    }
}
