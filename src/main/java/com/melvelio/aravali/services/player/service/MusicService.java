/*
 * Runs episode playback as a media browser service that owns one MediaSessionCompat and drives a
 * PlayerAdapter. Commands arrive from three places: session transport callbacks, notification
 * intents in onStartCommand, and named custom actions. MediaSessionCallback turns each into a do*
 * method tagged with a source label, and those methods move a queue index kept in step with the
 * static MusicLibrary. Player callbacks flow back through MediaPlayerListener, which updates the
 * session state, moves the service in and out of the foreground, logs analytics and advances the
 * queue on completion. onCreate must run first, because building the player adapter's listener is
 * what creates mServiceManager.
 */
package com.melvelio.aravali.services.player.service;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.scanshop.assists.RxBus;
import com.melvelio.aravali.KukuFMApplication;
import com.melvelio.aravali.constants.PlayerConstants;
import com.melvelio.aravali.enums.ChannelListType;
import com.melvelio.aravali.enums.RxEventType;
import com.melvelio.aravali.enums.SleepTimer;
import com.melvelio.aravali.events.RxEvent;
import com.melvelio.aravali.managers.EventsManager;
import com.melvelio.aravali.managers.FirebaseRemoteConfigManager;
import com.melvelio.aravali.managers.PlayerEventsManager;
import com.melvelio.aravali.managers.imagemanager.ImageManager;
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager;
import com.melvelio.aravali.model.Channel;
import com.melvelio.aravali.model.Episode;
import com.melvelio.aravali.model.response.ChannelsEpisodeResponse;
import com.melvelio.aravali.model.response.PromotionResponse;
import com.melvelio.aravali.services.network.AppDisposable;
import com.melvelio.aravali.services.network.CallbackWrapper;
import com.melvelio.aravali.services.network.ConnectivityReceiver;
import com.melvelio.aravali.services.player.service.contentcatalogs.MusicLibrary;
import com.melvelio.aravali.services.player.service.notifications.MediaNotificationManager;
import com.melvelio.aravali.services.player.service.players.MediaPlayerAdapter;
import com.melvelio.aravali.services.player.service.players.PlayerAdapter;
import com.melvelio.aravali.utils.CommonUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

public class MusicService extends MediaBrowserServiceCompat {

    private static final String TAG = "MusicService";

    /**
     * Created in onCreate. Every play, pause, seek and stop goes through this adapter, and its
     * listener reports state changes back.
     */
    private PlayerAdapter mPlayback;
    private MediaNotificationManager mMediaNotificationManager;
    private MediaSessionCallback mCallback;
    private MediaSessionCompat mSession;
    /**
     * Set true the first time moveServiceToStartedState starts the service and cleared by
     * moveServiceOutOfStartedState, so startForegroundService is issued at most once per started
     * period.
     */
    private boolean mServiceInStartedState;
    /**
     * Assigned inside the MediaPlayerListener constructor, so it stays null until onCreate has
     * built mPlayback.
     */
    private MediaPlayerListener.ServiceManager mServiceManager;
    /**
     * Makes only the first BUFFERING state after a playing, paused, stopped or completed event
     * promote the service to the foreground, instead of repeating startForeground on every
     * buffering report.
     */
    private boolean updatedNotificationInBuffering = false;
    /**
     * Set by the custom action action_wait_for_comment. While it is true, a completed episode
     * pauses instead of advancing.
     */
    private boolean isWaitForComment = false;
    /**
     * Records that a completion was deferred by isWaitForComment. action_release_wait_for_comment
     * advances only when this is true, and any notification intent clears both flags.
     */
    private boolean isToPlayNextAfterComment = false;
    /**
     * Keeps the latest scheduled promotion fetch so that getPromotion can cancel it before posting
     * a new one.
     */
    private PromotionRunnable promotionRunnable;
    /**
     * Collects the network subscriptions from getMoreQueueItems and PromotionRunnable.
     * getPromotionOrEpisodes calls dispose() on it before it starts a new request.
     */
    private AppDisposable appDisposable = new AppDisposable();
    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * creates the service, which is the main thread for an Android service.
     */
    private Handler promotionHandler = new Handler();
    /**
     * Groups analytics events into one playback session. doPlay replaces it on every fresh start,
     * and recordEpisodeSessionEvents creates one lazily if it is still null.
     */
    private String episodeSessionId;

    @Override
    public void onCreate() {
        super.onCreate();
        mSession = new MediaSessionCompat(this, "MusicService");
        mCallback = new MediaSessionCallback();
        mSession.setCallback(mCallback);
        // Declares that this session handles hardware media buttons, transport controls and queue
        // commands, so the system routes them to mCallback.
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);

        // Publishing the token lets MediaBrowser clients connect to this session.
        setSessionToken(mSession.getSessionToken());

        mMediaNotificationManager = new MediaNotificationManager(this);

        // Constructing MediaPlayerListener also creates mServiceManager, which onStartCommand and
        // the custom actions rely on.
        mPlayback = new MediaPlayerAdapter(this, new MediaPlayerListener());

        Log.d(TAG, "onCreate: MusicService creating MediaSession, and MediaNotificationManager");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Captured before dispatch so the rewind and next branches can check whether a promotion
        // is playing.
        Episode mPlayingEpisode = MusicLibrary.getPlayingEpisode();
        // Intents without an action, or arriving while the queue is empty, are ignored, but
        // super.onStartCommand is still returned.
        if (intent != null && intent.getAction() != null && MusicLibrary.getEpisodesSize() > 0) {
            String action = intent.getAction();
            // Any notification action cancels a pending wait for a comment, so a later release
            // action will not trigger a skip.
            isWaitForComment = false;
            isToPlayNextAfterComment = false;
            if (action.equalsIgnoreCase("action_play")) {
                mCallback.doPlay("notification");
            } else if (action.equalsIgnoreCase("action_pause")) {
                mCallback.doPause("notification");
            } else if (action.equalsIgnoreCase("action_rewind") && mPlayingEpisode != null) {
                // Rewind is ignored while a promotion plays; a null isPromotion counts as a normal
                // episode.
                if (mPlayingEpisode.isPromotion() == null || !mPlayingEpisode.isPromotion()) {
                    mCallback.doRewind("notification");
                }
            } else if (action.equalsIgnoreCase("action_forward")) {
                mCallback.doFastForward("notification");
            } else if (action.equalsIgnoreCase("action_previous")) {
                mCallback.doSkipToPrevious("notification");
            } else if (action.equalsIgnoreCase("action_next") && mPlayingEpisode != null) {
                // On a promotion, next works only when getCanSkip is true, and null counts as not
                // skippable. Normal episodes always skip.
                if (mPlayingEpisode.isPromotion() != null && mPlayingEpisode.isPromotion()) {
                    if (mPlayingEpisode.getCanSkip() != null && mPlayingEpisode.getCanSkip()) {
                        mCallback.doSkipToNext("notification");
                    }
                } else {
                    mCallback.doSkipToNext("notification");
                }
            } else if (action.equalsIgnoreCase("action_stop")) {
                // Stops playback, then takes the service out of the foreground with
                // stopForeground(true), which also removes the notification, and stops the
                // service.
                mCallback.doStop("");
                mServiceManager.moveServiceOutOfStartedState(null);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Teardown order: pending promotion work is cancelled, the promotion is cleared, the
        // player stopped, then the session and notification are released.
        promotionHandler.removeCallbacksAndMessages(null);
        MusicLibrary.clearPromotion();
        mPlayback.stop();
        mSession.release();
        mMediaNotificationManager.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root id from MusicLibrary, with no extras.
        return new BrowserRoot(MusicLibrary.getRoot(), null);
    }

    @Override
    public void onLoadChildren(@NonNull final String parentMediaId,
                               @NonNull final Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Browsing returns an empty list for every parent, so the queue is reached only through
        // the session and custom actions.
        result.sendResult(new ArrayList<>());
    }

    /**
     * Each session callback (onPlay, onPause and so on) delegates to a do* method with the source
     * "media_device". The do* methods are also called directly with labels such as "notification",
     * "auto" or a caller-supplied action_source, and the label is passed to analytics and to the
     * player.
     */
    public class MediaSessionCallback extends MediaSessionCompat.Callback {
        /**
         * Metadata of the episode loaded into the player. Null means the next doPlay is a fresh
         * start (prepare, new session id, play_started events) rather than a resume. Skips and
         * position jumps reset it to null for that reason.
         */
        private MediaMetadataCompat mPreparedMedia;
        /**
         * Index into MusicLibrary's episode list. It starts at -1 and is copied from
         * MusicLibrary.getPlayingPosition on the first prepare. After that this callback owns it
         * and writes it back through setPlayingPositionInMusicLibrary.
         */
        private int mQueueIndex = -1;

        @Override
        public void onPrepare() {
            // With an empty queue or no playing episode, prepare does nothing and mPreparedMedia
            // keeps its previous value.
            if (MusicLibrary.getEpisodesSize() == 0) {
                return;
            }
            if (MusicLibrary.getPlayingEpisode() == null) {
                return;
            }

            // The library position is adopted only while the index is unset; later preparations
            // keep the index this callback moved.
            if (mQueueIndex < 0) {
                mQueueIndex = MusicLibrary.getPlayingPosition();
            }
            // The lookup uses the library's playing episode, not mQueueIndex directly. Callers
            // therefore sync the library with setPlayingPositionInMusicLibrary before they call
            // doPlay.
            mPreparedMedia = MusicLibrary.getMetadata(MusicLibrary.getPlayingEpisode().getId());
            if (mPreparedMedia != null) {

                // Without an icon, the image is loaded at 320x320 and the session metadata is
                // published only when the bitmap arrives. Until then the session shows no new
                // metadata.
                if (mPreparedMedia.getBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON) == null) {
                    // The image URL is read from the METADATA_KEY_MEDIA_URI entry of the prepared
                    // metadata.
                    String imgURL = mPreparedMedia.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI);
                    final MediaMetadataCompat requestedMedia = mPreparedMedia;
                    ImageManager.INSTANCE.loadImage(imgURL, 320, 320, new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {

                            // The image loads asynchronously. In the meantime a skip or a new
                            // position may have cleared or replaced mPreparedMedia, and this check
                            // stops the bitmap from being applied then.
                            if (mPreparedMedia != null && mPreparedMedia == requestedMedia) {
                                // Rebuilds the metadata from the existing entries and adds the
                                // bitmap as both album art and display icon. It replaces
                                // mPreparedMedia so later callers see the version with art.
                                mPreparedMedia = new MediaMetadataCompat.Builder(mPreparedMedia)
                                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource)
                                        .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, resource)
                                        .build();
                                mSession.setMetadata(mPreparedMedia);
                                if (!mSession.isActive()) {
                                    mSession.setActive(true);
                                }
                            }
                        }
                    });
                } else {
                    // An icon is already present, so the metadata is published at once and the
                    // session activated.
                    mSession.setMetadata(mPreparedMedia);
                    if (!mSession.isActive()) {
                        mSession.setActive(true);
                    }
                }
            }
        }

        @Override
        public void onPlay() {
            doPlay("media_device");
        }

        /**
         * A fresh start (mPreparedMedia null) prepares, opens a new session id and logs
         * play_started. Otherwise it logs a resume with the current position. Either way
         * playFromMedia receives whatever onPrepare left in mPreparedMedia, which can be null if
         * prepare returned early or the metadata lookup found nothing.
         */
        public void doPlay(String source) {
            // Any play request makes the bottom player visible again; next, previous, rewind and
            // forward do the same.
            MusicLibrary.setIsToHideBottomPlayer(false);
            if (mPreparedMedia == null) {
                onPrepare();
                Bundle bundle = new Bundle();
                // The new id is set before the first event so that play_started and every later
                // event for this episode share it.
                episodeSessionId = UUID.randomUUID().toString();
                setEpisodeId(bundle);
                recordEpisodeSessionEvents("episode_play_started", bundle);
                PlayerEventsManager.INSTANCE.sendEvent("episode_play_started", source, mPlayback.getCurrentPosition(), mPlayback.getCurrentPosition(), mPlayback.getTotalDuration());
                Episode episode = MusicLibrary.getPlayingEpisode();
                if (episode != null) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("fb_level", String.valueOf(episode.getId()));
                    EventsManager.INSTANCE.sendEvent("fb_mobile_level_achieved", bundle1);
                }
            } else {
                Bundle bundle = new Bundle();
                // The position is converted from milliseconds to whole seconds by truncation, e.g.
                // 65432 ms is logged as "65".
                bundle.putString("episode_seek_position", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(mPlayback.getCurrentPosition())));
                setEpisodeId(bundle);
                recordEpisodeSessionEvents("episode_play_resumed", bundle);
                PlayerEventsManager.INSTANCE.sendEvent("episode_play_resumed", source, mPlayback.getCurrentPosition(), mPlayback.getCurrentPosition(), mPlayback.getTotalDuration());
            }
            mPlayback.playFromMedia(mPreparedMedia, source);
            // With the source "promotion", playback is started and paused at once, so the media is
            // loaded but left paused.
            if (source != null && source.equalsIgnoreCase("promotion")) {
                doPause(source);
            }
        }

        @Override
        public void onPause() {
            doPause("media_device");
        }

        public void doPause(String source) {
            // Pausing comes first so the logged position is the one the player stopped at.
            mPlayback.pause(source);
            Bundle bundle = new Bundle();
            bundle.putString("episode_seek_position", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(mPlayback.getCurrentPosition())));
            setEpisodeId(bundle);
            recordEpisodeSessionEvents("episode_play_paused", bundle);
            PlayerEventsManager.INSTANCE.sendEvent("episode_play_paused", source, mPlayback.getCurrentPosition(), mPlayback.getCurrentPosition(), mPlayback.getTotalDuration());
        }

        @Override
        public void onStop() {
            // A stop from the session is logged as a notification dismissal before playback stops.
            PlayerEventsManager.INSTANCE.sendEvent("notification_dismiss", "auto", mPlayback.getCurrentPosition(), mPlayback.getCurrentPosition(), mPlayback.getTotalDuration());
            doStop("media_device");
        }

        /**
         * Stops the player and deactivates the session. Leaving the foreground is handled
         * elsewhere, by the listener's STATE_STOPPED branch or by callers such as onStartCommand.
         */
        public void doStop(String source) {
            mPlayback.stop();
            mSession.setActive(false);
        }

        @Override
        public void onSkipToNext() {
            doSkipToNext("media_device");
        }

        /**
         * Advances one step, or fetches recommendations at the end of the queue. Before moving, it
         * removes a playing promotion or, on an automatic advance, inserts a pending one, and
         * publishes QUEUE_CHANGED whenever the queue was edited.
         */
        public void doSkipToNext(String source) {
            MusicLibrary.setIsToHideBottomPlayer(false);
            boolean shouldUpdateQueue = false;
            if (MusicLibrary.getPlayingEpisode().isPromotion()) {
                shouldUpdateQueue = true;
                // After the promotion is removed the index is stepped back one, so the increment
                // below moves from the slot before the promotion. For example, index 1 becomes 0
                // here and 1 again after the increment.
                MusicLibrary.removePromotion();
                mCallback.decrementQueueIndex();
            } else if (source.equalsIgnoreCase("auto") && MusicLibrary.hasPromotion()) {
                shouldUpdateQueue = true;
                MusicLibrary.addPromotion();
            }
            if (shouldUpdateQueue) {
                RxEvent.Action action1 = new RxEvent.Action(RxEventType.QUEUE_CHANGED);
                RxBus.INSTANCE.publish(action1);
            }

            PlayerEventsManager.INSTANCE.sendEvent("episode_play_next", source, mPlayback.getCurrentPosition(), mPlayback.getCurrentPosition(), mPlayback.getTotalDuration());

            // At the last index, a non-radio queue with a connection lets the player fetch a
            // recommendation. Otherwise the index wraps modulo the queue size, e.g. a size of 5 at
            // index 4 gives (4+1)%5 = 0, the first episode.
            if (mQueueIndex == (MusicLibrary.getEpisodesSize() - 1)) {
                if ((CommonUtil.INSTANCE.textIsEmpty(MusicLibrary.getPlayingType()) ||
                        !MusicLibrary.getPlayingType().equals("radio")) &&
                        ConnectivityReceiver.Companion.isConnected(MusicService.this)) {
                    mPlayback.playRecommended();
                } else {
                    mPlayback.resetFileName();
                    mQueueIndex = (mQueueIndex + 1) % MusicLibrary.getEpisodesSize();
                    MusicLibrary.setSeekPosition(0);
                    setPlayingPositionInMusicLibrary();
                    mPreparedMedia = null;
                    if (MusicLibrary.getPlayingEpisode() != null) {
                        MusicLibrary.getPlayingEpisode().setLastSeekPosition(0);
                    }
                    doPlay(source);
                }
            } else {
                // Online, the index simply moves up by one. Offline, the loop finds the first
                // later episode with a non-empty local audio URL. If there is none, the index
                // stays and the current episode restarts from 0.
                if (ConnectivityReceiver.Companion.isConnected(getApplicationContext())) {
                    mQueueIndex = (mQueueIndex + 1) % MusicLibrary.getEpisodesSize();
                } else {
                    // Offline: jump to the next episode that is available locally
                    for (int position = 0; position < MusicLibrary.getEpisodesSize(); position++) {
                        if (position > mQueueIndex) {
                            Episode episode = MusicLibrary.getEpisodes().get(position);
                            if (episode != null && !CommonUtil.INSTANCE.textIsEmpty(episode.getAudioLocalUrl())) {
                                mQueueIndex = position;
                                break;
                            }
                        }
                    }
                }
                // The seek position is reset and the library synced before mPreparedMedia is
                // cleared. That sends doPlay down the fresh-start path for the new index, and
                // clearing the episode's last seek makes it begin at the start.
                MusicLibrary.setSeekPosition(0);
                setPlayingPositionInMusicLibrary();
                mPreparedMedia = null;
                if (MusicLibrary.getPlayingEpisode() != null) {
                    MusicLibrary.getPlayingEpisode().setLastSeekPosition(0);
                }
                doPlay(source);
            }
        }

        @Override
        public void onSkipToPrevious() {
            doSkipToPrevious("media_device");
        }

        /**
         * A playing promotion is removed and QUEUE_CHANGED published. Unlike doSkipToNext, the
         * index is not adjusted first, so the step below starts from the current index.
         */
        public void doSkipToPrevious(String source) {
            MusicLibrary.setIsToHideBottomPlayer(false);
            if (MusicLibrary.getPlayingEpisode().isPromotion()) {
                MusicLibrary.removePromotion();
                RxEvent.Action action1 = new RxEvent.Action(RxEventType.QUEUE_CHANGED);
                RxBus.INSTANCE.publish(action1);
            }
            PlayerEventsManager.INSTANCE.sendEvent("episode_play_prev", source, mPlayback.getCurrentPosition(), mPlayback.getCurrentPosition(), mPlayback.getTotalDuration());
            if (ConnectivityReceiver.Companion.isConnected(getApplicationContext())) {
                // Online, index 0 wraps to the last episode, e.g. a size of 5 gives 4.
                mQueueIndex = (mQueueIndex > 0) ? mQueueIndex - 1 : MusicLibrary.getEpisodesSize() - 1;
            } else {
                // Offline: jump to the previous episode that is available locally
                for (int position = MusicLibrary.getEpisodesSize() - 1; position >= 0; position--) {
                    if (position < mQueueIndex) {
                        Episode episode = MusicLibrary.getEpisodes().get(position);
                        if (episode != null && !CommonUtil.INSTANCE.textIsEmpty(episode.getAudioLocalUrl())) {
                            mQueueIndex = position;
                            break;
                        }
                    }
                }
            }
            MusicLibrary.setSeekPosition(0);
            setPlayingPositionInMusicLibrary();
            mPreparedMedia = null;
            if (MusicLibrary.getPlayingEpisode() != null) {
                MusicLibrary.getPlayingEpisode().setLastSeekPosition(0);
            }
            doPlay(source);
        }

        @Override
        public void onRewind() {
            doRewind("media_device");
        }

        /**
         * Seeks back by PlayerConstants.MILLI_SEC_10 and clamps at 0, so any position not greater
         * than that step goes to the start. The event carries both the old and new positions.
         */
        public void doRewind(String source) {
            MusicLibrary.setIsToHideBottomPlayer(false);
            long previousPosition = mPlayback.getCurrentPosition();
            long seekPosition = 0;
            if (mPlayback.getCurrentPosition() > PlayerConstants.MILLI_SEC_10) {
                seekPosition = mPlayback.getCurrentPosition() - PlayerConstants.MILLI_SEC_10;
            }
            mPlayback.seekTo(seekPosition);
            Bundle bundle = new Bundle();
            bundle.putString("episode_seek_position", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(seekPosition)));
            setEpisodeId(bundle);
            recordEpisodeSessionEvents("episode_play_rewind", bundle);
            PlayerEventsManager.INSTANCE.sendEvent("episode_play_rewind", source, previousPosition, mPlayback.getCurrentPosition(), mPlayback.getTotalDuration());
        }

        @Override
        public void onFastForward() {
            doFastForward("media_device");
        }

        public void doFastForward(String source) {
            MusicLibrary.setIsToHideBottomPlayer(false);
            long previousPosition = mPlayback.getCurrentPosition();
            // The default target is 1000 ms before the end, used when the current position plus
            // the step would reach the total duration. For example, with a duration of 60000 ms
            // and a position whose step lands at or past 60000, the seek goes to 59000.
            long seekPosition = mPlayback.getTotalDuration() - 1000;
            if (mPlayback.getTotalDuration() > (mPlayback.getCurrentPosition() + PlayerConstants.MILLI_SEC_10)) {
                seekPosition = mPlayback.getCurrentPosition() + PlayerConstants.MILLI_SEC_10;
            }
            mPlayback.seekTo(seekPosition);
            Bundle bundle = new Bundle();
            bundle.putString("episode_seek_position", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(seekPosition)));
            setEpisodeId(bundle);
            recordEpisodeSessionEvents("episode_play_forward", bundle);
            PlayerEventsManager.INSTANCE.sendEvent("episode_play_forward", source, previousPosition, mPlayback.getCurrentPosition(), mPlayback.getTotalDuration());
        }

        @Override
        public void onSeekTo(long position) {
            // The position is captured before seeking so the event can report where the seek
            // started.
            long previousPosition = mPlayback.getCurrentPosition();
            mPlayback.seekTo(position);
            Bundle bundle = new Bundle();
            bundle.putString("episode_seek_position", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(mPlayback.getCurrentPosition())));
            setEpisodeId(bundle);
            // The session event is named "seek_position", while the player event uses
            // "player_seek_position_moved".
            recordEpisodeSessionEvents("seek_position", bundle);
            PlayerEventsManager.INSTANCE.sendEvent("player_seek_position_moved", "player", previousPosition, mPlayback.getCurrentPosition(), mPlayback.getTotalDuration());
        }

        /**
         * Selecting a queue item from the session does nothing; jumps go through the custom
         * actions instead.
         */
        @Override
        public void onSkipToQueueItem(long id) {
        }

        /**
         * Must run before doPlay after any index change, because onPrepare reads the playing
         * episode from MusicLibrary.
         */
        public void setPlayingPositionInMusicLibrary() {
            MusicLibrary.setPlayingPosition(mQueueIndex);
        }

        /**
         * Used by doSkipToNext after it removes a promotion.
         */
        public void decrementQueueIndex() {
            mQueueIndex = mQueueIndex - 1;
        }

        /**
         * Forwards to the player's updateDownloadedEpisode.
         */
        public void updateDownloaded(String audioPath) {
            mPlayback.updateDownloadedEpisode();
        }

        public void offlineEpisodeDeleted(int episodeId) {
            mPlayback.offlineEpisodeDeleted(episodeId);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            if (action.equalsIgnoreCase("new_channel_to_play")) {
                // Plays from the given position, defaulting to 0, as a fresh start.
                // getRecommendedAndPlay uses this action after it loads a new channel.
                mQueueIndex = extras.getInt("position_to_play", 0);
                mPreparedMedia = null;
                setPlayingPositionInMusicLibrary();
                doPlay(extras.getString("action_source"));
            } else if (action.equalsIgnoreCase("action_new_position_to_play")) {
                // Unlike new_channel_to_play, this also resets the player's file name. For the
                // episode adapter and play-all sources it clears the episode's saved seek so
                // playback starts at the beginning.
                mQueueIndex = extras.getInt("position_to_play", 0);
                String playingSource = extras.getString("playing_source", null);
                mPreparedMedia = null;
                setPlayingPositionInMusicLibrary();
                if (playingSource != null && (playingSource.equalsIgnoreCase("player_fragment_episode_adapter") || playingSource.equalsIgnoreCase("channel_fragment_play_all")) && MusicLibrary.getPlayingEpisode() != null) {
                    MusicLibrary.getPlayingEpisode().setLastSeekPosition(0);
                }
                mPlayback.resetFileName();
                doPlay(extras.getString("action_source"));
            } else if (action.equalsIgnoreCase("action_previous_channel")) {
                // Re-syncs the index from the library and clears the prepared media without
                // starting playback, so the next play prepares the restored channel.
                mQueueIndex = MusicLibrary.getPlayingPosition();
                mPreparedMedia = null;
            } else if (action.equalsIgnoreCase("action_reverse")) {
                // Reverses the library order first, then re-reads the playing position, which now
                // points into the reversed list.
                MusicLibrary.reverse();
                mQueueIndex = MusicLibrary.getPlayingPosition();
                mPlayback.reverse();
            } else if (action.equalsIgnoreCase("action_start_update_second_seek")) {
                mPlayback.setSeekUpdate(true);
            } else if (action.equalsIgnoreCase("action_stop_update_second_seek")) {
                mPlayback.setSeekUpdate(false);
            } else if (action.equalsIgnoreCase("action_play")) {
                doPlay(extras.getString("action_source"));
            } else if (action.equalsIgnoreCase("action_pause")) {
                doPause(extras.getString("action_source"));
            } else if (action.equalsIgnoreCase("action_forward")) {
                doFastForward(extras.getString("action_source"));
            } else if (action.equalsIgnoreCase("action_rewind")) {
                doRewind(extras.getString("action_source"));
            } else if (action.equalsIgnoreCase("action_next")) {
                doSkipToNext(extras.getString("action_source"));
            } else if (action.equalsIgnoreCase("action_previous")) {
                doSkipToPrevious(extras.getString("action_source"));
            } else if (action.equalsIgnoreCase("action_stop")) {
                // Repeats onDestroy's teardown (clear promotion, stop, release the session,
                // destroy the notification manager) and also leaves the started state.
                MusicLibrary.clearPromotion();
                mPlayback.stop();
                mSession.release();
                mServiceManager.moveServiceOutOfStartedState(null);
                mMediaNotificationManager.onDestroy();
            } else if (action.equalsIgnoreCase("action_playing_speed")) {
                if (extras != null && extras.containsKey("playing_speed")) {
                    // Bundle.getFloat returns the 1.0f default if the stored value is not a float.
                    mPlayback.setPlayingSpeed(extras.getFloat("playing_speed", 1.0f));
                }
            } else if (action.equalsIgnoreCase("action_hide_player")) {
                // Leaves the foreground and stops the service without stopping the player.
                mServiceManager.moveServiceOutOfStartedState(null);
            } else if (action.equalsIgnoreCase("update_downloaded")) {
                updateDownloaded(extras.getString("action_source"));
            } else if (action.equalsIgnoreCase("offline_episode_deleted")) {
                offlineEpisodeDeleted(extras.getInt("episode_id"));
            } else if (action.equalsIgnoreCase("action_wait_for_comment")) {
                isWaitForComment = true;
            } else if (action.equalsIgnoreCase("action_release_wait_for_comment")) {
                // Releasing does something only if a completion was deferred; it then clears both
                // flags and performs the automatic advance that was postponed.
                if (isToPlayNextAfterComment) {
                    isWaitForComment = false;
                    isToPlayNextAfterComment = false;
                    mCallback.doSkipToNext("auto");
                }
            } else if (action.equalsIgnoreCase("load_more_episodes")) {
                // The in-process flag prevents parallel load-more requests. getMoreQueueItems
                // clears it on every path, including failure and skipped requests.
                if (!MusicLibrary.isIsMoreEpisodeRequestInProcess()) {
                    MusicLibrary.setIsMoreEpisodeRequestInProcess(true);
                    getMoreQueueItems();
                }
            }
        }
    }

    /**
     * Receives callbacks from the player adapter. It mirrors state to the session, drives
     * foreground and notification changes through ServiceManager, logs analytics and decides what
     * follows a completed episode.
     */
    public class MediaPlayerListener extends PlaybackInfoListener {

        MediaPlayerListener() {
            mServiceManager = new ServiceManager();
        }

        @Override
        public void onPlaybackStateChange(PlaybackStateCompat state) {
            // Report the state to the MediaSession.
            mSession.setPlaybackState(state);

            // Manage the started state of this service.
            switch (state.getState()) {
                // Playing promotes the service to the foreground and shows the notification.
                case PlaybackStateCompat.STATE_PLAYING:
                    updatedNotificationInBuffering = false;
                    mServiceManager.moveServiceToStartedState(state);
                    break;
                // Paused keeps the notification but lets it be dismissed, because
                // updateNotificationForPause calls stopForeground(false).
                case PlaybackStateCompat.STATE_PAUSED:
                    updatedNotificationInBuffering = false;
                    mServiceManager.updateNotificationForPause(state);
                    break;
                // Stopped removes the notification and stops the service.
                case PlaybackStateCompat.STATE_STOPPED:
                    updatedNotificationInBuffering = false;
                    mServiceManager.moveServiceOutOfStartedState(state);
                    break;
                case PlaybackStateCompat.STATE_BUFFERING:
                    if (!updatedNotificationInBuffering) {
                        updatedNotificationInBuffering = true;
                        mServiceManager.moveServiceToStartedState(state);
                    }
                    break;
            }
        }

        /**
         * Publishes a seek update at the full duration (cast to int) and logs completion, then
         * chooses one path. If the sleep timer is set to end with the episode, playback stops. If
         * a comment is awaited, it pauses. Otherwise it advances with the source "auto".
         */
        @Override
        public void onPlaybackCompleted() {
            updatedNotificationInBuffering = false;
            Channel channel = MusicLibrary.getPlayingChannel();
            Episode episode = MusicLibrary.getPlayingEpisode();
            if (channel != null && episode != null) {
                RxEvent.UpdateSeekPosition updateSeekPosition = new RxEvent.UpdateSeekPosition(channel.getId(), episode.getId(), (int) mPlayback.getTotalDuration(), 0);
                RxBus.INSTANCE.publish(updateSeekPosition);
            }
            Bundle bundle = new Bundle();
            bundle.putString("episode_seek_position", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(mPlayback.getTotalDuration())));
            setEpisodeId(bundle);
            recordEpisodeSessionEvents("episode_play_completed", bundle);
            PlayerEventsManager.INSTANCE.sendEvent("episode_play_completed", "auto", mPlayback.getCurrentPosition(), mPlayback.getCurrentPosition(), mPlayback.getTotalDuration());
            MusicLibrary.setIsPromotionShowed(false);
            // The sleep-timer slug is reset to an empty value with 0 after stopping, so the timer
            // fires only once.
            if (SharedPreferenceManager.INSTANCE.getSleepTimerSlug().equalsIgnoreCase(SleepTimer.EPISODE_ENDS.getSlug())) {
                mCallback.doStop("auto");
                SharedPreferenceManager.INSTANCE.setSleepTimerSlug("", 0);
            } else if (isWaitForComment) {
                isToPlayNextAfterComment = true;
                // Pausing rather than stopping keeps the episode loaded until
                // action_release_wait_for_comment resumes the advance.
                mCallback.doPause("auto");
            } else {
                mCallback.doSkipToNext("auto");
            }
        }

        @Override
        public void getPromotionOrEpisodes() {
            // Earlier pending requests are disposed first, so only the request started here stays
            // attached.
            appDisposable.dispose();
            // When the last queue item is playing, more episodes are loaded; otherwise a promotion
            // fetch is scheduled. The in-process flag is set directly here without checking it
            // first.
            if (MusicLibrary.isLastItemPlayingInQueue()) {
                MusicLibrary.setIsMoreEpisodeRequestInProcess(true);
                getMoreQueueItems();
            } else {
                getPromotion();
            }
        }

        @Override
        public void onTenSecondEvents() {
            // Every ten-second tick records the current position in seconds as a session event and
            // also logs ten_seconds_media_played.
            Bundle bundle = new Bundle();
            bundle.putString("episode_seek_position", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(mPlayback.getCurrentPosition())));
            setEpisodeId(bundle);
            recordEpisodeSessionEvents("seek_position", bundle);
            PlayerEventsManager.INSTANCE.sendEvent("ten_seconds_media_played", "auto", mPlayback.getCurrentPosition(), mPlayback.getCurrentPosition(), mPlayback.getTotalDuration());
        }

        @Override
        public void onEpisodeMinuteEvents() {
            PlayerEventsManager.INSTANCE.sendEvent("episode_play_minute_completed", "auto", mPlayback.getCurrentPosition(), mPlayback.getCurrentPosition(), mPlayback.getTotalDuration());
        }

        @Override
        public void onShowInvite() {
            RxBus.INSTANCE.publish(new RxEvent.Action(RxEventType.SHOW_FULLSCREEN_INVITE));
        }

        @Override
        public void onMinuteEvents() {
            Bundle bundle = new Bundle();
            bundle.putString("episode_seek_position", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(mPlayback.getCurrentPosition())));
            setEpisodeId(bundle);
            recordEpisodeSessionEvents("minute_media_played", bundle);
            PlayerEventsManager.INSTANCE.sendEvent("minute_media_played", "auto", mPlayback.getCurrentPosition(), mPlayback.getCurrentPosition(), mPlayback.getTotalDuration());

            // Each minute tick also sends an event with the episode slug and id when an episode is
            // playing.
            Episode episode = MusicLibrary.getPlayingEpisode();
            if (episode != null) {
                Bundle bFb = new Bundle();
                bFb.putString("fb_content", String.valueOf(episode.getSlug()));
                bFb.putString("fb_content_id", String.valueOf(episode.getId()));
                bFb.putInt("fb_success", 1);
                EventsManager.INSTANCE.sendEvent("fb_mobile_tutorial_completion", bFb);
            }
        }

        @Override
        public void getRecommendedAndPlay() {
            Episode episode = MusicLibrary.getPlayingEpisode();
            if (episode != null) {
                // Fetch a recommended channel and continue playback with it.
                KukuFMApplication.Companion.getInstance().getAPIService()
                        .getRecommendedEpisodeChannel(episode.getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new CallbackWrapper<Response<ChannelsEpisodeResponse>>() {
                            @Override
                            protected void onSuccess(Response<ChannelsEpisodeResponse> response) {
                                if (response.body() != null) {
                                    Channel channel = response.body().getChannel();
                                    List<Episode> episodes = response.body().getEpisodes();
                                    // The server may name the episode to start with; otherwise
                                    // playback starts at position 0.
                                    int episodePosition = (response.body().getEpisodePlayPosition() != null) ? response.body().getEpisodePlayPosition() : 0;
                                    MusicLibrary.setChannel(channel);
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putString("playing_source", "auto_recommended");
                                    bundle1.putInt("position_to_play", episodePosition);

                                    // The first returned episode becomes the channel's current
                                    // episode, and the whole list becomes its episodes before the
                                    // channel is stored in preferences.
                                    channel.setEpisode(episodes.get(0));
                                    channel.setEpisodes((ArrayList<Episode>) episodes);

                                    SharedPreferenceManager.INSTANCE.storePlayingChannel(channel);
                                    mCallback.onCustomAction("new_channel_to_play", bundle1);
                                }
                            }

                            @Override
                            protected void onFailure(int code, @NotNull String response) {

                            }
                        });

            }
        }

        /**
         * Holds the foreground and notification transitions. Each method catches its exceptions,
         * so a failure to build a notification or enter the foreground does not crash the service.
         */
        class ServiceManager {

            /**
             * The notification is built first, then the service is started once per started period
             * and startForeground is called on every entry. updateNotificationForPause posts to
             * the same id 412, so both replace the same notification.
             */
            private void moveServiceToStartedState(PlaybackStateCompat state) {
                try {
                    Notification notification =
                            mMediaNotificationManager.getNotification(
                                    mPlayback.getCurrentMedia(), state, getSessionToken());

                    if (!mServiceInStartedState) {
                        ContextCompat.startForegroundService(
                                MusicService.this,
                                new Intent(MusicService.this, MusicService.class));
                        mServiceInStartedState = true;
                    }

                    startForeground(412, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Leaves the foreground but keeps the notification. If the player has no current
             * media, the metadata is rebuilt from the library's playing episode.
             */
            private void updateNotificationForPause(PlaybackStateCompat state) {
                try {
                    stopForeground(false);
                    MediaMetadataCompat mediaMetadataCompat = mPlayback.getCurrentMedia();
                    if (mediaMetadataCompat == null) {
                        mediaMetadataCompat = MusicLibrary.getMetadata(MusicLibrary.getPlayingEpisode().getId().intValue());
                    }

                    Notification notification =
                            mMediaNotificationManager.getNotification(
                                    mediaMetadataCompat, state, getSessionToken());
                    mMediaNotificationManager.getNotificationManager()
                            .notify(412, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * stopForeground(true) removes the notification before stopSelf. If either call
             * throws, both are tried again in reverse order, and the started flag is cleared in
             * every case.
             */
            private void moveServiceOutOfStartedState(PlaybackStateCompat state) {
                try {
                    stopForeground(true);
                    stopSelf();
                } catch (Exception e) {
                    try {
                        /*Even after calling stopForeground(true), if an internal Service Exception is encountered,
                         * We will make a second try to destroy the service*/
                        stopSelf();
                        stopForeground(true);
                    } catch (Exception exception) {
                        /*Exception in destroying service twice*/
                    }
                }

                mServiceInStartedState = false;
            }
        }
    }

    /**
     * Requests the next page of episodes for the playing channel. Downloaded channels are skipped,
     * and a null channel type counts as not downloaded. The page number is ceil(size / pageSize) +
     * 1, e.g. 25 episodes with a page size of 10 request page 4.
     */
    public void getMoreQueueItems() {
        Channel channel = MusicLibrary.getOnlyPlayingChannel();
        SharedPreferenceManager pref = SharedPreferenceManager.INSTANCE;
        if (channel != null && (channel.getType() == null || (!channel.getType().getType().equals(ChannelListType.DOWNLOADED_CHANNEL.getType()) && !channel.getType().getType().equals(ChannelListType.DOWNLOADED.getType())))) {
            HashMap<String, String> map = new HashMap<>();
            // The slug is captured now so a late response can be checked against the channel
            // playing when it arrives.
            String slug = channel.getSlug();
            long pageSize = FirebaseRemoteConfigManager.INSTANCE.getLong("episodes_pagination_size");
            map.put("lang", pref.getAppLanguageEnum().getSlug());
            // The reverse parameter follows whether this channel's slug is stored as sorted in
            // preferences.
            map.put("reverse", String.valueOf(pref.isChannelsSlugInChannelsSorted(channel.getSlug())));
            map.put("page_size", String.valueOf(pageSize));
            int page = (int) Math.ceil(MusicLibrary.getEpisodesSize() / (pageSize * 1.0)) + 1;
            map.put("page", String.valueOf(page));
            Disposable d = KukuFMApplication.Companion.getInstance().getAPIService()
                    .getEpisodesByChannelSlugPagination(channel.getSlug(), map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new CallbackWrapper<Response<ChannelsEpisodeResponse>>() {
                        @Override
                        protected void onSuccess(@NonNull Response<ChannelsEpisodeResponse> response) {
                            if (response.body() != null) {
                                Channel currentChannel = MusicLibrary.getOnlyPlayingChannel();
                                // Episodes are appended and AddMoreEpisodeItems published only if
                                // the same channel is still playing and the page is non-empty. The
                                // in-process flag is cleared in both success and failure.
                                if (currentChannel != null && currentChannel.getSlug().equals(slug)) {
                                    List<Episode> moreEpisodes = response.body().getEpisodes();
                                    if (moreEpisodes != null && !moreEpisodes.isEmpty()) {
                                        MusicLibrary.addMoreEpisodes(moreEpisodes);
                                        RxEvent.AddMoreEpisodeItems addMoreEpisodeItems = new RxEvent.AddMoreEpisodeItems(moreEpisodes);
                                        RxBus.INSTANCE.publish(addMoreEpisodeItems);
                                    }
                                }
                            }
                            MusicLibrary.setIsMoreEpisodeRequestInProcess(false);
                        }

                        @Override
                        protected void onFailure(int code, @NotNull String response) {
                            MusicLibrary.setIsMoreEpisodeRequestInProcess(false);
                        }
                    });
            // Added to appDisposable, so the next getPromotionOrEpisodes disposes it if it is
            // still pending.
            appDisposable.add(d);
        } else {
            MusicLibrary.setIsMoreEpisodeRequestInProcess(false);
        }
    }

    /**
     * Only when the remote config enables audio promotions and none is pending. Any scheduled
     * runnable is replaced by a new one posted after 2000 ms, so repeated calls within that window
     * result in one fetch.
     */
    private void getPromotion() {
        if (FirebaseRemoteConfigManager.INSTANCE.getBoolean("audio_promotion") && !MusicLibrary.hasPromotion()) {
            if (promotionRunnable != null) {
                promotionHandler.removeCallbacks(promotionRunnable);
            }
            promotionRunnable = new PromotionRunnable();
            promotionHandler.postDelayed(promotionRunnable, 2000);
        }
    }

    public class PromotionRunnable implements Runnable {
        @Override
        public void run() {
            // The conditions are checked again when the runnable fires, since a promotion may have
            // arrived or the config changed during the delay. Radio playback never requests one.
            if (FirebaseRemoteConfigManager.INSTANCE.getBoolean("audio_promotion") && !MusicLibrary.hasPromotion()) {
                int channelId = 0;
                Episode episode = MusicLibrary.getPlayingEpisode();
                Channel channel = MusicLibrary.getPlayingChannel();
                if (episode != null && channel != null) {
                    // Promotions are not requested for radio playback
                    if (CommonUtil.INSTANCE.textIsEmpty(MusicLibrary.getPlayingType()) || !MusicLibrary.getPlayingType().equalsIgnoreCase("radio")) {
                        try {
                            // If reading the channel id throws, the request is sent with channelId
                            // 0.
                            channelId = channel.getId();
                        } catch (Exception e) {

                        }
                        Disposable d = KukuFMApplication.Companion.getInstance().getAPIService()
                                .getPromotions(channelId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeWith(new CallbackWrapper<Response<PromotionResponse>>() {
                                    @Override
                                    protected void onSuccess(@NonNull Response<PromotionResponse> response) {
                                        if (response.body() != null) {
                                            // The stored promotion is inserted into the queue by
                                            // doSkipToNext on the next automatic advance.
                                            MusicLibrary.setPromotion(response.body());
                                        }
                                    }

                                    @Override
                                    protected void onFailure(int code, @NotNull String response) {

                                    }
                                });
                        appDisposable.add(d);
                    }
                }
            }
        }
    }

    /**
     * Creates an id lazily, so events sent before any doPlay still have a session id.
     */
    public void recordEpisodeSessionEvents(String event, Bundle extras) {
        if (episodeSessionId == null) {
            episodeSessionId = UUID.randomUUID().toString();
        }
        PlayerEventsManager.INSTANCE.sendEvent(event, episodeSessionId, extras);
    }

    /**
     * Adds the playing episode's id under radio_channel_id for radio channels and under episode_id
     * otherwise. Nothing is added without a playing channel and episode.
     */
    public void setEpisodeId(Bundle bundle) {
        Channel channel = MusicLibrary.getPlayingChannel();
        if (channel != null) {
            Episode episode = MusicLibrary.getPlayingEpisode();
            if (episode != null) {
                if (channel.getType() == ChannelListType.RADIO) {
                    bundle.putString("radio_channel_id", String.valueOf(episode.getId()));
                } else {
                    bundle.putString("episode_id", String.valueOf(episode.getId()));
                }
            }
        }
    }
}
