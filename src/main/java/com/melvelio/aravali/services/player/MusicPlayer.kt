/*
 * Acts as a process-wide front end that the UI uses to drive playback in MusicService over a media
 * browser connection. Nearly every command is a custom action on the transport controls, usually
 * with a bundle carrying "action_source". The current channel, position and flags are read from
 * and written to MusicLibrary. State changes come back through MediaBrowserListener, which caches
 * the state code and passes each update on to the registered PlayerCallBack listeners. First
 * access connects and, two seconds later, restores the last channel saved in shared preferences;
 * start attaches a seek bar, while stop and detachSeekBar release it.
 */
package com.melvelio.aravali.services.player

import android.os.Bundle
import android.os.Handler
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.content.Context

import androidx.appcompat.widget.AppCompatTextView

import com.scanshop.assists.RxBus
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.Playlist
import com.melvelio.aravali.model.Radio
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.services.player.client.MediaBrowserHelper
import com.melvelio.aravali.services.player.service.MusicService
import com.melvelio.aravali.services.player.service.contentcatalogs.MusicLibrary
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.widgets.MediaSeekBar

object MusicPlayer {

    /**
     * Application instance used as the context for the browser connection and for the connectivity
     * checks in previous and next.
     */
    private val mContext: KukuFMApplication = KukuFMApplication.getInstance()
    private val mMediaBrowserHelper: MediaBrowserConnection
    /**
     * Set by start and cleared by detachSeekBar; onConnected hands the media controller only to a
     * seek bar that is attached at connect time.
     */
    private var mSeekBarAudio: MediaSeekBar? = null
    /**
     * Last state code cached by MediaBrowserListener. It stays -1 until the first non-null state
     * arrives, so resumeOrPause treats that as not playing and resumes.
     */
    private var playbackStateInt: Int = -1
    /**
     * Listeners are notified in the order they were added. add does not check for duplicates, and
     * remove drops only the first match.
     */
    private val playerCallBacks = ArrayList<PlayerCallBack>()
    private var isPlaying: Boolean = false

    /**
     * Default empty bodies let implementers override only the events they need; onReversedPlaylist
     * is never invoked from this object.
     */
    interface PlayerCallBack {
        fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {}
        fun onMetadataChanged(mediaMetadata: MediaMetadataCompat?) {}
        fun onReversedPlaylist() {}
    }

    init {
        // Created before the delayed restore is posted, so the lambda can always reach the
        // connection.
        mMediaBrowserHelper = MediaBrowserConnection(mContext)
        // Restore the last playing channel shortly after start-up
        Handler().postDelayed({
            // Runs 2000 ms after init on the looper of the thread that first touched this object.
            // If no channel was saved, nothing is restored.
            val channel = SharedPreferenceManager.getLastPlayingChannel()
            channel?.let {
                val playingEpisode = MusicLibrary.getPlayingEpisode()
                // A promotion left as the playing episode is removed before the restore, and
                // QUEUE_CHANGED lets subscribers know the queue changed.
                if (playingEpisode?.isPromotion != null && playingEpisode.isPromotion == true) {
                    MusicLibrary.removePromotion()
                    val action = RxEvent.Action(RxEventType.QUEUE_CHANGED)
                    RxBus.publish(action)
                }
                // The saved position is set before the channel, so the service starts from where
                // playback left off rather than from the start.
                MusicLibrary.setPlayingPosition(SharedPreferenceManager.getPlayingPosition())
                MusicLibrary.setChannel(channel)

                val extra = Bundle()
                try {
                    // Sends the restore action first and then connects. If that throws, the catch
                    // tries the reverse order, connecting before sending.
                    mMediaBrowserHelper?.transportControls?.sendCustomAction("action_previous_channel", extra)
                    mMediaBrowserHelper?.onStart()
                } catch (e: Exception) {
                    mMediaBrowserHelper?.onStart()
                    mMediaBrowserHelper?.transportControls?.sendCustomAction("action_previous_channel", extra)
                }

            }

        }, 2000)
        // This runs synchronously inside init, so the listener is registered before the posted
        // restore executes.
        mMediaBrowserHelper.registerCallback(MediaBrowserListener())
        mMediaBrowserHelper.onStart()
    }

    fun addPlayerCallBack(playerCallBack: PlayerCallBack) {
        playerCallBacks.add(playerCallBack)
    }

    /**
     * Unlike the start-up restore, this always starts the new channel at position 0.
     */
    fun updateChannelAndEpisodes(channel: Channel) {
        MusicLibrary.setPlayingPosition(0)
        MusicLibrary.setChannel(channel)

        val extra = Bundle()

        mMediaBrowserHelper?.transportControls?.sendCustomAction("action_previous_channel", extra)
        mMediaBrowserHelper?.onStart()
    }

    fun removePlayerCallBack(playerCallBack: PlayerCallBack) {
        playerCallBacks.remove(playerCallBack)
    }

    /**
     * Binds the browser connection to MusicService and adds the UI and queue work to its connect
     * and load hooks.
     */
    internal class MediaBrowserConnection(context: Context) : MediaBrowserHelper(context, MusicService::class.java) {

        override fun onConnected(mediaController: MediaControllerCompat) {
            mSeekBarAudio?.setMediaController(mediaController)
            // Pushes the current state straight away so an attached seek bar shows the right state
            // without waiting for the next change.
            mediaController.playbackState?.let { (mSeekBarAudio?.mControllerCallback)?.onPlaybackStateChanged(it) }
        }

        /**
         * Adds each child's description to the controller queue in the order received, then calls
         * prepare once so the service can get ready without starting playback.
         */
        override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
            super.onChildrenLoaded(parentId, children)

            val mediaController = mediaController
            // Queue up all media items.
            for (mediaItem in children) {
                mediaController.addQueueItem(mediaItem.description)
            }

            val transportControls = mediaController.transportControls
            transportControls?.prepare()
        }
    }

    /**
     * Call this with the views that should show progress. It calls onStart again, so onConnected
     * can hand the controller to this seek bar.
     */
    fun start(seekBar: MediaSeekBar, playingDuration: AppCompatTextView, totalDuration: AppCompatTextView) {
        this.mSeekBarAudio = seekBar
        mSeekBarAudio?.setPlayerTimers(playingDuration, totalDuration)
        mMediaBrowserHelper.onStart()
    }

    /**
     * The seek bar is detached first, so it gets no updates for the stop that follows.
     */
    fun stop(actionSource: String) {
        mSeekBarAudio?.disconnect()
        mMediaBrowserHelper.onStop()
        mMediaBrowserHelper.transportControls?.sendCustomAction("action_stop", getBundleWithActionSource(actionSource))
    }

    fun detachSeekBar() {
        mSeekBarAudio?.disconnect()
        mSeekBarAudio = null
    }

    fun resume(actionSource: String) {
        mMediaBrowserHelper.transportControls?.sendCustomAction("action_play", getBundleWithActionSource(actionSource))
    }

    /**
     * Chooses from the cached state code, not from a fresh query, so the choice follows the last
     * update MediaBrowserListener received.
     */
    fun resumeOrPause(actionSource: String) {
        if (playbackStateInt == PlaybackStateCompat.STATE_PLAYING) {
            pause(actionSource)
        } else {
            resume(actionSource)
        }
    }

    fun pause(actionSource: String) {
        mMediaBrowserHelper.transportControls?.sendCustomAction("action_pause", getBundleWithActionSource(actionSource))
    }

    fun forward(actionSource: String) {
        mMediaBrowserHelper.transportControls?.sendCustomAction("action_forward", getBundleWithActionSource(actionSource))
    }

    fun rewind(actionSource: String) {
        mMediaBrowserHelper.transportControls?.sendCustomAction("action_rewind", getBundleWithActionSource(actionSource))
    }

    /**
     * Offline, it moves only between episodes that have a local copy, handled here instead of by
     * the service.
     */
    fun previous(actionSource: String) {
        if (ConnectivityReceiver.isConnected(mContext)) {
            mMediaBrowserHelper.transportControls?.sendCustomAction("action_previous", getBundleWithActionSource(actionSource))
        } else {
            skipForPrevDownloadedEpisode(actionSource)
        }
    }

    fun next(actionSource: String) {
        if (ConnectivityReceiver.isConnected(mContext)) {
            mMediaBrowserHelper.transportControls?.sendCustomAction("action_next", getBundleWithActionSource(actionSource))
        } else {
            skipForNextDownloadedEpisode(actionSource)
        }
    }

    /**
     * Scans forward from position + 1 for the first episode with a non-empty audioLocalUrl.
     * Example: at position 2 with episodes 3 and 5 downloaded, it plays 3. If none is found,
     * nothing happens.
     */
    fun skipForNextDownloadedEpisode(actionSource: String) {
        val currentPlayingPosition = getPlayingPosition()
        val playingChannel = getPlayingChannel()

        playingChannel?.episodes?.let { episodes ->
            if (episodes.size > 0) {
                for (i in 0 until episodes.size) {
                    if (i <= currentPlayingPosition) {
                        continue
                    }
                    if (!CommonUtil.textIsEmpty(episodes[i].audioLocalUrl)) {
                        play(playingChannel, i, "music_player_next", actionSource)
                        break
                    }
                }
            }
        }
    }


    /**
     * For a DOWNLOADED channel the matching entry is removed; for other channels only its local
     * path is cleared. Only the first match is changed.
     */
    fun removeDownloadedEpisodeAndPlayNext(episodeId: Int) {
        val playingChannel = getPlayingChannel()
        val playingEpisode = getPlayingEpisode()
        playingChannel?.episodes?.let { episodes ->
            if (episodes.size > 0) {
                for (i in 0 until episodes.size) {
                    val id = episodes[i].id
                    if (id != null && id == episodeId) {
                        if (playingChannel.type == ChannelListType.DOWNLOADED) {
                            episodes.removeAt(i)
                        } else {
                            episodes[i].audioLocalUrl?.let {
                                if (it.isNotEmpty()) {
                                    episodes[i].audioLocalUrl = ""
                                }
                            }
                        }
                        break
                    }
                }
                // If entries remain, the edited channel is stored again, and the service is told
                // to skip only when the deleted episode is the one playing. If the list is now
                // empty, the player is hidden and stopped with an empty action source.
                if (episodes.size > 0) {
                    playingChannel?.episodes = episodes
                    setPlayingChannel(playingChannel)
                    playingEpisode?.let {
                        val id = playingEpisode.id
                        if (id != null && id == episodeId) {
                            skipToNextDownloaded(episodeId)
                        }
                    }
                } else {
                    // No episodes left: hide the player
                    RxBus.publish(RxEvent.Action(RxEventType.HIDE_BOTTOM_PLAYER))
                    setPlayingChannel(null)
                    stop("")
                }
            }
        }
    }

    fun getNextInQueueEpisode(): Episode? {
        return MusicLibrary.getNextInQueueEpisode()
    }

    /**
     * Mirror of skipForNextDownloadedEpisode, scanning backward from position - 1. Example: at
     * position 4 with episodes 1 and 3 downloaded, it plays 3. It passes the same
     * "music_player_next" source tag.
     */
    fun skipForPrevDownloadedEpisode(actionSource: String) {
        val currentPlayingPosition = getPlayingPosition()
        val playingChannel = getPlayingChannel()

        playingChannel?.episodes?.let {
            if (it.size > 0) {
                for (i in it.size - 1 downTo 0) {
                    if (i >= currentPlayingPosition) {
                        continue
                    }
                    if (!CommonUtil.textIsEmpty(it[i].audioLocalUrl)) {
                        play(playingChannel, i, "music_player_next", actionSource)
                        break
                    }
                }
            }
        }
    }

    fun updateDownloaded(actionSource: String) {
        mMediaBrowserHelper.transportControls?.sendCustomAction("update_downloaded", getBundleWithActionSource(actionSource))
    }

    /**
     * The deleted episode's id travels under "episode_id" so the service knows which one to skip
     * past.
     */
    fun skipToNextDownloaded(episodeId: Int) {
        val extra = Bundle()
        extra.putInt("episode_id", episodeId)
        mMediaBrowserHelper.transportControls?.sendCustomAction("offline_episode_deleted", extra)
    }

    /**
     * Moves on before the promotion is cleared, so the "promotion" action source goes with the
     * skip.
     */
    fun onPromotionClick() {
        next("promotion")
        MusicLibrary.clearPromotion()
    }

    fun isPlaying(): Boolean {
        return isPlaying
    }

    fun getSeekPosition(): Int {
        return MusicLibrary.getSeekPosition()
    }

    /**
     * Precondition: channel.episodes must be non-null, because its size is read with !!. An
     * out-of-range position is clamped to 0; with 5 episodes, a position of 7 or -1 plays index 0.
     */
    fun play(channel: Channel, position: Int, source: String, actionSource: String) {
        val bundle = Bundle()
        bundle.putString("playing_source", source)
        bundle.putString("action_source", actionSource)

        var positionToPlay = position
        val episodeListSize = channel.episodes?.size

        if (episodeListSize!! <= positionToPlay || positionToPlay < 0) {
            positionToPlay = 0
        }

        // Same channel means the same id and the same episode count. For a playlist, the library
        // and saved channel are refreshed with the episode at the target position.
        if (isSameChannelInPlayer(channel)) {
            if (channel.type != null && ChannelListType.PLAYLIST.type == channel.type?.type) {
                MusicLibrary.setChannel(channel)
                channel.episode = channel.episodes!![positionToPlay]
                SharedPreferenceManager.storePlayingChannel(channel)
            }
            // Tapping the episode that is already loaded toggles play/pause, except for
            // "channel_fragment_play_all", which always restarts through the service.
            if (channel.episodes?.let { isSameEpisodeInPlayer(it[positionToPlay]) } == true && source != "channel_fragment_play_all") {
                resumeOrPause(actionSource)
            } else {
                MusicLibrary.setChannel(channel)
                MusicLibrary.setPlayingPosition(positionToPlay)
                bundle.putInt("position_to_play", positionToPlay)
                mMediaBrowserHelper.transportControls?.sendCustomAction("new_channel_to_play", bundle)
                channel.episode = channel.episodes!![positionToPlay]
                SharedPreferenceManager.storePlayingChannel(channel)
            }
        } else {
            // A different channel always replaces the library's channel and position, then asks
            // the service to start at positionToPlay and saves the channel with its episode.
            MusicLibrary.setChannel(channel)
            MusicLibrary.setPlayingPosition(positionToPlay)
            bundle.putInt("position_to_play", positionToPlay)
            mMediaBrowserHelper.transportControls?.sendCustomAction("new_channel_to_play", bundle)
            channel.episode = channel.episodes!![positionToPlay]
            SharedPreferenceManager.storePlayingChannel(channel)
        }
    }

    /**
     * The speed travels with the action source in one bundle; the service is expected to apply it.
     */
    fun setPlayingSpeed(speed: Float, actionSource: String) {
        val extra = getBundleWithActionSource(actionSource)
        extra.putFloat("playing_speed", speed)
        mMediaBrowserHelper.transportControls?.sendCustomAction("action_playing_speed", extra)
    }

    fun getPlayingChannel(): Channel? {
        return MusicLibrary.getPlayingChannel()
    }

    fun getOnlyPlayingChannel(): Channel? {
        return MusicLibrary.getOnlyPlayingChannel()
    }

    fun setPlayingChannel(channel: Channel?) {
        MusicLibrary.setPlayingChannel(channel)
    }

    fun getPlayingEpisode(): Episode? {
        return MusicLibrary.getPlayingEpisode()
    }

    fun getPlayingPosition(): Int {
        return MusicLibrary.getPlayingPosition()

    }

    fun getLastPlayingPosition(): Int {
        return MusicLibrary.getLastPlayingPosition()
    }

    fun getPlayBackState(): Int {
        return playbackStateInt
    }

    /**
     * Because episode counts are compared, a channel that has since gained or lost episodes counts
     * as different, so play reloads it.
     */
    fun isSameChannelInPlayer(channel: Channel): Boolean {
        val playingChannel = getPlayingChannel()
        return playingChannel != null && playingChannel.id == channel.id && playingChannel.episodes?.size == channel.episodes?.size
    }

    /**
     * Matches on id alone, ignoring changes to the episode list.
     */
    fun isSameChannelInPlayerById(channel: Channel): Boolean {
        val playingChannel = getPlayingChannel()
        return playingChannel != null && playingChannel.id == channel.id
    }

    /**
     * Both the playing channel's episodes and the playlist's episodes must be non-null, or the !!
     * calls throw.
     */
    fun isSamePlaylistInPlayer(playlist: Playlist): Boolean {
        return getPlayingChannel() != null && MusicPlayer.getPlayingChannel()!!.id == playlist.id &&
                MusicPlayer.getPlayingChannel()!!.episodes!!.size == playlist.episodes!!.size
    }

    fun isSameEpisodeInPlayer(episode: Episode): Boolean {
        return getPlayingEpisode() != null && getPlayingEpisode()!!.id == episode.id
    }

    /**
     * Compares a radio's id with the playing episode's id, so it is true when a radio with that id
     * is loaded as the episode.
     */
    fun isSameEpisodeInPlayer(radio: Radio): Boolean {
        return getPlayingEpisode() != null && getPlayingEpisode()!!.id == radio.id
    }

    fun startUpdatingSeekPerSecond() {
        mMediaBrowserHelper.transportControls?.sendCustomAction("action_start_update_second_seek", Bundle())
    }

    fun stopUpdatingSeekPerSecond() {
        mMediaBrowserHelper.transportControls?.sendCustomAction("action_stop_update_second_seek", Bundle())

    }

    fun reverse() {
        mMediaBrowserHelper.transportControls?.sendCustomAction("action_reverse", Bundle())

    }

    /**
     * Returns a new bundle on each call, so callers such as setPlayingSpeed can add their own
     * keys.
     */
    fun getBundleWithActionSource(actionSource: String): Bundle {
        val bundle = Bundle()
        bundle.putString("action_source", actionSource)
        return bundle
    }

    fun getPlayingType(): String? {
        return MusicLibrary.getPlayingType()
    }

    fun setIsPromotionShowed(isPromotionShowed: Boolean) {
        MusicLibrary.setIsPromotionShowed(isPromotionShowed)
    }

    fun isPromotionEventSentForThisPromotion(): Boolean {
        return MusicLibrary.isPromotionEventSentForThisPromotion()
    }

    fun getTotalDuration(): Int {
        return MusicLibrary.getTotalDuration()
    }

    fun getPlayingSpeed(): Float {
        return MusicLibrary.getPlayingSpeed()
    }

    fun isIsFirstTimePaused(): Boolean {
        return MusicLibrary.isIsFirstTimePaused()
    }

    fun setIsFirstTimePaused() {
        MusicLibrary.setIsFirstTimePaused()
    }

    fun isIsDontShareEpisode(): Boolean {
        return MusicLibrary.isIsDontShareEpisode()
    }

    fun setIsDontShareEpisode() {
        MusicLibrary.setIsDontShareEpisode()
    }

    fun isIsToHideBottomPlayer(): Boolean {
        return MusicLibrary.isIsToHideBottomPlayer()
    }

    /**
     * The hide action goes to the service before the flag is stored in MusicLibrary.
     */
    fun setIsToHideBottomPlayer(isToHideBottomPlayer: Boolean) {
        mMediaBrowserHelper.transportControls?.sendCustomAction("action_hide_player", Bundle())
        MusicLibrary.setIsToHideBottomPlayer(isToHideBottomPlayer)
    }

    fun isShowShareOptionsCurrentEpisode(): Boolean {
        return MusicLibrary.isShowShareOptionsCurrentEpisode()
    }

    fun setShowShareOptionsCurrentEpisode(showShareOptionsCurrentEpisode: Boolean) {
        MusicLibrary.setShowShareOptionsCurrentEpisode(showShareOptionsCurrentEpisode)
    }

    fun waitForComment() {
        mMediaBrowserHelper.transportControls?.sendCustomAction("action_wait_for_comment", Bundle())
    }

    fun releaseWaitForComment() {
        mMediaBrowserHelper.transportControls?.sendCustomAction("action_release_wait_for_comment", Bundle())
    }

    fun addMoreEpisodes(episodeList: MutableList<Episode>) {
        MusicLibrary.addMoreEpisodes(episodeList)
    }

    fun isIsMoreEpisodeRequestInProcess(): Boolean {
        return MusicLibrary.isIsMoreEpisodeRequestInProcess()
    }

    fun loadMoreEpisodes() {
        mMediaBrowserHelper.transportControls?.sendCustomAction("load_more_episodes", Bundle())
    }

    fun isEpisodePresentInChannel(episode: Episode) : Boolean {
        return MusicLibrary.isEpisodePresentInChannel(episode)
    }

    private class MediaBrowserListener : MediaControllerCompat.Callback() {

        /**
         * If no channel or episode is loaded, the service is told to stop and listeners hear
         * nothing. Otherwise the state is cached only when it is non-null, but listeners get every
         * update, null included.
         */
        override fun onPlaybackStateChanged(playbackState: android.support.v4.media.session.PlaybackStateCompat?) {
            if (MusicPlayer.getPlayingChannel() == null || MusicPlayer.getPlayingEpisode() == null) {
                mMediaBrowserHelper.transportControls?.stop()
            } else {
                playbackState?.let {
                    playbackStateInt = playbackState.state
                    isPlaying = playbackState.state == PlaybackStateCompat.STATE_PLAYING
                }
                playerCallBacks.forEach { callback ->
                    callback.onPlaybackStateChanged(playbackState)
                }
            }
        }

        /**
         * Unlike playback state, metadata reaches listeners even when a missing channel or episode
         * has just triggered a stop.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            if (MusicPlayer.getPlayingChannel() == null || MusicPlayer.getPlayingEpisode() == null) {
                mMediaBrowserHelper.transportControls?.stop()
            }
            playerCallBacks.forEach { callback ->
                callback.onMetadataChanged(metadata)
            }
        }

        override fun onSessionDestroyed() {
            super.onSessionDestroyed()
        }

        override fun onQueueChanged(queue: MutableList<MediaSessionCompat.QueueItem>?) {
            super.onQueueChanged(queue)
        }
    }
}
