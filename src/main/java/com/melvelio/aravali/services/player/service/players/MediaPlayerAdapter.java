/*
 * Adapts an ExoPlayer instance to the app's PlayerAdapter contract for the episode that
 * MusicLibrary reports as playing. The player is built lazily, and each episode gets a
 * downloaded-file, HLS or progressive media source. Every change is pushed to a
 * PlaybackInfoListener as a PlaybackStateCompat. ExoPlayer state callbacks start and stop
 * java.util.Timer loops that save the seek position, count listening time and publish progress,
 * and playback errors are sent as analytics events. release() nulls mExoPlayer, so most public
 * methods check it first, and initializePlayer must run before preparePlayer, which dereferences
 * the player.
 */
package com.melvelio.aravali.services.player.service.players;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.scanshop.assists.RxBus;
import com.melvelio.aravali.KukuFMApplication;
import com.melvelio.aravali.R;
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity;
import com.melvelio.aravali.database.repo.EpisodeDownloadRepo;
import com.melvelio.aravali.enums.ChannelListType;
import com.melvelio.aravali.enums.RxEventType;
import com.melvelio.aravali.events.RxEvent;
import com.melvelio.aravali.managers.EventsManager;
import com.melvelio.aravali.managers.FirebaseRemoteConfigManager;
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager;
import com.melvelio.aravali.model.Channel;
import com.melvelio.aravali.model.Episode;
import com.melvelio.aravali.services.player.service.PlaybackInfoListener;
import com.melvelio.aravali.services.player.service.contentcatalogs.MusicLibrary;
import com.melvelio.aravali.utils.CommonUtil;
import com.melvelio.aravali.utils.DebugLogger;
import com.melvelio.aravali.utils.TimeUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public final class MediaPlayerAdapter extends PlayerAdapter {
    private String TAG = DebugLogger.INSTANCE.makeLogTag(MediaPlayerAdapter.class);
    private final Context mContext;
    /**
     * Null until initializePlayer and again after release(), which is how the rest of the class
     * tells whether a player exists.
     */
    private SimpleExoPlayer mExoPlayer;
    private ExoPlayerEventListener mEventListener;

    // Position of a seek made while not playing, reported until playback starts.
    private int mSeekWhileNotPlaying = -1;

    // Use to store a reference to the current media.
    private MediaMetadataCompat mCurrentMedia;

    // Indicates the current state.
    private int mState;

    // Indicates if the media's current played to completed.
    private boolean mCurrentMediaPlayedToCompletion;

    /**
     * Title and id of the loaded episode; play(String) compares them with the current episode to
     * choose between resuming and rebuilding, and resetFileName clears them to force a rebuild.
     */
    private String mFilename;
    private int mFileId = 0;
    /**
     * Seconds counters that the ten-second timer advances by 10; durationPlayed is cleared only by
     * stopMinuteTimer, so it carries across pauses, while the other two are cleared by
     * stopSavingTimer.
     */
    private int durationPlayed = 0;
    private int episodeDurationPlayed = 0;
    private int invitePopupTimer = 0;
    private PlaybackInfoListener mPlaybackInfoListener;
    /**
     * Each runs its own background thread once scheduled, so their tasks call MusicLibrary and the
     * listener off the caller's thread.
     */
    private Timer tenSecondstimer, seekTimer, episodeTimer;
    /**
     * Wall-clock start times and positions used only to build the analytics events sent from
     * onPlayerError; resetMeasureValues zeroes them all.
     */
    private long playTimeStamp;
    private long resumeTimeStamp;
    private long initialSeekPosition;
    private long resumeSeekPosition;
    private long loadingTime = 0;
    private String source = "";
    /**
     * When true, an extra one-second timer also publishes UpdateSeekPosition events on the RxBus.
     */
    private boolean seekUpdate;
    /**
     * Set by a source error; seekTo then calls play(String), and play(String) skips its
     * same-episode check so the player is rebuilt.
     */
    private boolean stoppedDueToError = false;
    /**
     * True when preparePlayer started from a saved position; onPlayerError uses it to pick the
     * resume-flavoured event names.
     */
    private boolean isResumed = false;

    public MediaPlayerAdapter(Context context, PlaybackInfoListener listener) {
        super(context);
        // Only the application context is kept, and it is used for data sources and string
        // resources.
        mContext = context.getApplicationContext();
        mPlaybackInfoListener = listener;
    }

    /**
     * Does nothing while a player exists, so repeated calls reuse one instance and its listener.
     */
    private void initializePlayer() {
        if (mExoPlayer == null) {
            // Trimmed allocator handing out 64 KiB buffers to the load control below.
            Allocator allocator = new DefaultAllocator(true, 65536);

            RenderersFactory renderersFactory = new DefaultRenderersFactory(mContext, null, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
            // Buffers between 25 s and one hour of media, starts playback after 3 s, lets the
            // player size the byte target itself (-1), and gives time thresholds priority over
            // size thresholds.
            DefaultLoadControl loadControl = new DefaultLoadControl(
                    allocator, 25000, 60 * 60 * 1000, 3000, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS,
                    -1,
                    true);


            // The adaptive selector only matters for sources with several variants, such as HLS
            // streams.
            DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter();
            TrackSelection.Factory videoTrackSelectionFactory = new
                    AdaptiveTrackSelection.Factory(bandwidthMeterA);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            mExoPlayer = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector, loadControl);
            mEventListener = new ExoPlayerEventListener();
            mExoPlayer.addListener(mEventListener);

            // Marks the stream as music played as media, which ExoPlayer uses when it reports
            // audio attributes to the system.
            final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(C.CONTENT_TYPE_MUSIC)
                    .setUsage(C.USAGE_MEDIA)
                    .build();
            mExoPlayer.setAudioAttributes(audioAttributes);
        }
    }

    /**
     * Builds a media source for the episode and prepares the player with it, restoring the saved
     * position and playback speed.
     */
    private void preparePlayer(Episode episode) {
        isResumed = false;
        boolean isHls = false;

        // HLS detection runs only when the episode has no local audio URL; otherwise isHls stays
        // false, and if the downloaded file is missing the plain content URL is streamed with the
        // extractor source.
        if (CommonUtil.INSTANCE.textIsEmpty(episode.getAudioLocalUrl())) {

            if (episode.getContent() == null) {
                return;
            }

            if (episode.getContent().getHlsUrl() != null) {
                isHls = true;
            } else if (episode.getContent().getUrl() != null) {
                if (episode.getContent().getUrl().contains(".m3u8") ||
                        episode.getContent().getUrl().contains(".hls")) {
                    isHls = true;
                }
            }
        }
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(
                mContext,
                Util.getUserAgent(mContext, mContext.getResources().getString(R.string.app_name)), null
        );

        String result = "";

        // A failed download lookup is logged and ignored, so playback falls back to streaming.
        try {
            EpisodeDownloadRepo episodeDownloadRepo = new EpisodeDownloadRepo(KukuFMApplication.Companion.getInstance());
            EpisodeDownloadEntity episodeDownloadEntity = episodeDownloadRepo.getByIdForAdapter(episode.getId());

            if (episodeDownloadEntity != null) {
                if (!CommonUtil.INSTANCE.textIsEmpty(episodeDownloadEntity.getAudioLocalUrl())) {
                    result = episodeDownloadEntity.getAudioLocalUrl();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MediaSource mediaSource;
        File file = new File(result);
        // A downloaded file takes priority over any remote URL.
        if (file.exists()) {
            final Uri uri = Uri.parse(result);
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            ExtractorMediaSource.Factory factory = new ExtractorMediaSource.Factory(dataSourceFactory);
            factory.setExtractorsFactory(extractorsFactory);

            mediaSource = factory.createMediaSource(uri);
        } else {

            if (episode.getContent() == null) {
                return;
            }

            // An explicit HLS URL is preferred over a content URL that only looks like a playlist.
            if (isHls) {
                Uri uri;
                if (episode.getContent().getHlsUrl() != null) {
                    uri = Uri.parse(episode.getContent().getHlsUrl());
                } else {
                    uri = Uri.parse(episode.getContent().getUrl());
                }

                DefaultHlsDataSourceFactory hlsDataSourceFactory = new DefaultHlsDataSourceFactory(dataSourceFactory);
                HlsExtractorFactory hlsExtractorFactory = HlsExtractorFactory.DEFAULT;
                HlsMediaSource.Factory factory = new HlsMediaSource.Factory(hlsDataSourceFactory);
                factory.setExtractorFactory(hlsExtractorFactory);
                mediaSource = factory.createMediaSource(uri);
            } else {
                final Uri uri = Uri.parse(episode.getContent().getUrl());
                ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                ExtractorMediaSource.Factory factory = new ExtractorMediaSource.Factory(dataSourceFactory);
                factory.setExtractorsFactory(extractorsFactory);
                mediaSource = factory.createMediaSource(uri);
            }
        }

        int lastSeekPosition = 0;

        // The saved position is in seconds and is used only if it is inside the episode; with a
        // 300 s episode, 120 becomes 120000 ms and marks a resume, while 299 fails the check and
        // playback starts at 0.
        if (episode.getLastSeekPosition() > 0 && episode.getLastSeekPosition() < episode.getDurationSeconds() - 1) {
            lastSeekPosition = (int) TimeUnit.SECONDS.toMillis(episode.getLastSeekPosition());
            isResumed = true;
        }

        // Seeking before prepare works because prepare is called with resetPosition false, so the
        // player keeps this position.
        mExoPlayer.seekTo(mExoPlayer.getCurrentWindowIndex(), lastSeekPosition);
        // Applies the speed stored in MusicLibrary, so a speed chosen while no player existed
        // takes effect here.
        mExoPlayer.setPlaybackParameters(new PlaybackParameters(MusicLibrary.getPlayingSpeed(), 1f));
        mExoPlayer.prepare(mediaSource, false, false);
    }

    @Override
    public void playFromMedia(MediaMetadataCompat metadata, String source) {
        this.source = source;
        mCurrentMedia = metadata;
        if (mCurrentMedia != null && mCurrentMedia.getDescription() != null)
            play(metadata.getDescription().getMediaId());
    }

    @Override
    public void setPlayingSpeed(float speed) {
        // The speed is stored even without a player, and the RxBus event and live change happen
        // only when one exists.
        MusicLibrary.setPlayingSpeed(speed);

        if (mExoPlayer != null) {
            RxEvent.Action action = new RxEvent.Action(RxEventType.PLAYING_SPEED);
            RxBus.INSTANCE.publish(action);
            mExoPlayer.setPlaybackParameters(new PlaybackParameters(speed, 1f));
        }
    }

    @Override
    public MediaMetadataCompat getCurrentMedia() {
        return mCurrentMedia;
    }

    /**
     * Starts or resumes the episode MusicLibrary reports as playing; measurement fields are reset
     * first so a later error is timed from this call.
     */
    private void play(String mediaId) {
        resetMeasureValues();
        startMinuteTimer();

        Episode episode = MusicLibrary.getPlayingEpisode();
        if (episode == null)
            return;

        // After a source error this block is skipped, so the player is always rebuilt from
        // scratch.
        if (!stoppedDueToError) {
            boolean isFileChanged = !episode.getTitle().equals(mFilename) ||
                    episode.getId() != mFileId;

            // A finished or stopped episode counts as changed, so replaying the same title reloads
            // it from the start or from its saved position.
            if (mCurrentMediaPlayedToCompletion) {
                mCurrentMediaPlayedToCompletion = false;
                isFileChanged = true;
            }

            // Same episode: resume from the existing source, but only if it is not already
            // playing, and record when the resume began.
            if (!isFileChanged) {
                if (!isPlaying()) {
                    resumeTimeStamp = Calendar.getInstance().getTimeInMillis();
                    initialSeekPosition = episode.getLastSeekPosition();
                    play();
                }
                return;
            } else {
                release();
            }
        }

        // New episode path: record the identity used by the next comparison, then build, prepare
        // and start a fresh player.
        stoppedDueToError = false;
        playTimeStamp = Calendar.getInstance().getTimeInMillis();
        mFilename = episode.getTitle();
        mFileId = episode.getId();
        MusicLibrary.setShowShareOptionsCurrentEpisode(true);

        initializePlayer();
        preparePlayer(episode);
        play();
    }

    @Override
    public void updateDownloadedEpisode() {
        Episode episode = MusicLibrary.getPlayingEpisode();
        initializePlayer();
        preparePlayer(episode);
        if (isPlaying()) {
            play();
        }
    }

    @Override
    public void offlineEpisodeDeleted(int episodeId) {
        Episode episode = MusicLibrary.getPlayingEpisode();
        initializePlayer();
        preparePlayer(episode);
        if (isPlaying()) {
            play();
        }
    }

    @Override
    public void onStop() {
        // Regardless of whether or not the ExoPlayer instance is playing, we
        // want to release it. This ensures that any resources associated with the
        // instance are released.
        if (mExoPlayer != null) {
            stopSavingTimer();
            stopSeekPositionTimer();
            stopEpisodeTimer();
            // STATE_STOPPED is reported while the player still exists, so the final position and
            // duration go out, and it also marks the media as completed so the next play rebuilds.
            setNewState(PlaybackStateCompat.STATE_STOPPED);
            release();
            stopMinuteTimer();
        }
    }

    /**
     * Releasing and nulling the field are paired so later calls see no player and do not reuse a
     * released one.
     */
    private void release() {
        if (mExoPlayer != null) {
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    @Override
    public boolean isPlaying() {
        return getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    @Override
    protected void onPlay() {
        if (mExoPlayer != null && !isPlaying()) {
            mExoPlayer.setPlayWhenReady(true);
        }
        setNewState(getState());
    }

    @Override
    protected void setSource(String source) {
        this.source = source;
    }

    @Override
    protected void onPause(String source) {
        resetMeasureValues();
        this.source = source;
        if (mExoPlayer != null) {
            mExoPlayer.setPlayWhenReady(false);
            setNewState(PlaybackStateCompat.STATE_PAUSED);
            stopSavingTimer();
            stopSeekPositionTimer();
            if (seekUpdate) {
                stopEpisodeTimer();
            }
        }
    }

    /**
     * Stores the state and publishes it to the listener with the position, available actions and,
     * when known, the total duration.
     */
    private void setNewState(@PlaybackStateCompat.State int newPlayerState) {
        mState = newPlayerState;

        // Once stopped, the current media counts as played to completion.
        if (mState == PlaybackStateCompat.STATE_STOPPED) {
            mCurrentMediaPlayedToCompletion = true;
        }

        // Report the pending seek position until playback starts.
        final long reportPosition;
        // A position from a seek made while not playing is reported until the first STATE_PLAYING
        // report, then cleared so live positions are used again.
        if (mSeekWhileNotPlaying >= 0) {
            reportPosition = mSeekWhileNotPlaying;
            if (mState == PlaybackStateCompat.STATE_PLAYING) {
                mSeekWhileNotPlaying = -1;
            }
        } else {
            reportPosition = mExoPlayer == null ? 0 : mExoPlayer.getCurrentPosition();
        }

        final Bundle data;
        // ExoPlayer reports an unknown duration as a negative value, so the extras are attached
        // only for a positive duration.
        if (mExoPlayer != null && mExoPlayer.getDuration() > 0) {
            long totalDuration = mExoPlayer.getDuration();
            data = new Bundle();
            data.putLong("total_duration", totalDuration);
        } else {
            data = null;
        }

        final PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setActions(getAvailableActions());
        if (data != null)
            stateBuilder.setExtras(data);
        // The speed is always reported as 1.0 even when a different playback speed is set.
        stateBuilder.setState(mState, reportPosition, 1.0f, SystemClock.elapsedRealtime());
        mPlaybackInfoListener.onPlaybackStateChange(stateBuilder.build());
    }

    @PlaybackStateCompat.Actions
    private long getAvailableActions() {
        long actions =
                PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                        | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_REWIND
                        | PlaybackStateCompat.ACTION_FAST_FORWARD;

        switch (mState) {

            case PlaybackStateCompat.STATE_STOPPED:
                actions |= PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE;
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                actions |= PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_SEEK_TO;
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                actions |= PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_STOP;
                break;
            default:
                actions |= PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_PAUSE;
        }
        return actions;
    }


    @Override
    public void seekTo(long position) {
        if (mExoPlayer != null) {
            if (!isPlaying()) {
                // Remembered so setNewState reports the requested position instead of a stale
                // player position until playback starts.
                mSeekWhileNotPlaying = (int) position;
            }
            mExoPlayer.seekTo((int) position);

            saveSeekPosition(position);

            // Set the state (to the current state) because the position changed and should
            // be reported to clients.
            setNewState(mState);
        }

        // After a source error a seek also restarts playback, and play(String) then rebuilds the
        // player.
        if (stoppedDueToError) {
            play("");
        }
    }

    @Override
    public long getCurrentPosition() {
        SimpleExoPlayer player = mExoPlayer;
        return player != null ? player.getCurrentPosition() : -1;
    }

    @Override
    public long getTotalDuration() {
        return mExoPlayer != null ? mExoPlayer.getDuration() : -1;
    }

    @Override
    public void setVolume(float volume) {
        if (mExoPlayer != null) {
            mExoPlayer.setVolume(volume);
        }
    }

    /**
     * Maps ExoPlayer states to session states: IDLE and ENDED become PAUSED, READY is PLAYING or
     * PAUSED according to playWhenReady, and no player means STOPPED.
     */
    public int getState() {
        if (mExoPlayer == null) {
            return PlaybackStateCompat.STATE_STOPPED;
        }
        switch (mExoPlayer.getPlaybackState()) {
            case ExoPlayer.STATE_IDLE:
                return PlaybackStateCompat.STATE_PAUSED;
            case ExoPlayer.STATE_BUFFERING:
                return PlaybackStateCompat.STATE_BUFFERING;
            case ExoPlayer.STATE_READY:
                return mExoPlayer.getPlayWhenReady()
                        ? PlaybackStateCompat.STATE_PLAYING
                        : PlaybackStateCompat.STATE_PAUSED;
            case ExoPlayer.STATE_ENDED:
                return PlaybackStateCompat.STATE_PAUSED;
            default:
                return PlaybackStateCompat.STATE_NONE;
        }
    }

    /**
     * Passes the value as given to MusicLibrary, then copies the episode onto the playing channel.
     */
    private void saveSeekPosition(long pos) {
        MusicLibrary.updateEpisodeLastSeekPosition((int) pos);

        Channel channel = MusicLibrary.getPlayingChannel();

        if (channel != null) {
            channel.setEpisode(MusicLibrary.getPlayingEpisode());

            Episode localEpisode = MusicLibrary.getPlayingEpisode();
            // A null promotion flag counts as not a promotion, so only promotions are kept out of
            // the stored playing channel.
            if (localEpisode != null && (localEpisode.isPromotion() == null || !localEpisode.isPromotion())) {
                SharedPreferenceManager.INSTANCE.storePlayingChannel(channel);
            }
        }
    }

    /**
     * Publishes position and buffer percentage only when both the channel and the episode have
     * ids; any exception is logged and dropped so the timer thread keeps running.
     */
    private void notifyEpisodeSeekPosition() {
        try {
            if (MusicLibrary.getPlayingChannel() != null && MusicLibrary.getPlayingChannel().getId() != null &&
                    MusicLibrary.getPlayingEpisode() != null && MusicLibrary.getPlayingEpisode().getId() != null) {

                int cacheSecond = (int) getCurrentPosition();
                int percentage = getBufferPercentage();

                RxEvent.UpdateSeekPosition action = new RxEvent.UpdateSeekPosition(MusicLibrary.getPlayingChannel().getId(),
                        MusicLibrary.getPlayingEpisode().getId(), cacheSecond, percentage);

                RxBus.INSTANCE.publish(action);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so a new one is created each time, and
     * cancelling the old one first keeps only one loop running.
     */
    private void startSeekPositionTimer() {
        if (seekTimer != null) {
            seekTimer.cancel();
        }

        seekTimer = null;
        seekTimer = new Timer();

        // Runs at once and then every second, copying the position into MusicLibrary.
        seekTimer.scheduleAtFixedRate(
                new TimerTask() {
                    @Override
                    public void run() {
                        MusicLibrary.setSeekPosition((int) getCurrentPosition());
                    }
                }, 0, 1000);
    }

    private void stopSeekPositionTimer() {
        if (seekTimer != null)
            seekTimer.cancel();
    }

    /**
     * Same one-second loop as the seek-position timer, plus an UpdateSeekPosition event each tick.
     */
    private void startEpisodeTimer() {
        if (episodeTimer != null) {
            episodeTimer.cancel();
        }

        episodeTimer = null;
        episodeTimer = new Timer();
        episodeTimer.scheduleAtFixedRate(
                new TimerTask() {
                    @Override
                    public void run() {
                        MusicLibrary.setSeekPosition((int) getCurrentPosition());

                        notifyEpisodeSeekPosition();
                    }
                }, 0, 1000);
    }

    private void stopEpisodeTimer() {
        if (episodeTimer != null)
            episodeTimer.cancel();
    }

    /**
     * Only logs; minute counting itself happens in the ten-second timer.
     */
    private void startMinuteTimer() {
        DebugLogger.INSTANCE.d(TAG, "Event: inside startMinuteTimer");
    }

    /**
     * Clears the running minute counter, which stopSavingTimer leaves alone.
     */
    private void stopMinuteTimer() {
        DebugLogger.INSTANCE.d(TAG, "Event: inside stopMinuteTimer");
        durationPlayed = 0;
    }

    /**
     * Cancels any earlier loop, which also clears the episode and invite counters, then counts
     * listening time in 10 s steps and saves the position every tick.
     */
    private void startSavingTimer() {
        DebugLogger.INSTANCE.d(TAG, "Event: inside startSavingTimer - tenSecondstimer - " + tenSecondstimer);
        stopSavingTimer();

        // Remote config is read once per start, so changes apply only after the next READY
        // restarts this timer.
        long inviteRemoteListeningTime = FirebaseRemoteConfigManager.INSTANCE.getLong("invite_remote_listening_time");
        boolean isInviteLayoutVisible = FirebaseRemoteConfigManager.INSTANCE.getBoolean("invite_layout_visibility");
        tenSecondstimer = null;
        tenSecondstimer = new Timer();
        // The first tick comes 10 s after the start, so a pause within the first 10 s counts
        // nothing.
        tenSecondstimer.scheduleAtFixedRate(
                new TimerTask() {
                    @Override
                    public void run() {
                        durationPlayed = durationPlayed + 10;
                        episodeDurationPlayed = episodeDurationPlayed + 10;
                        invitePopupTimer = invitePopupTimer + 10;

                        DebugLogger.INSTANCE.d(TAG, "Event: inside tenSecondstimer: durationPlayed - " + durationPlayed + ", episodeDurationPlayed - " + episodeDurationPlayed);

                        // Each counter fires at 60 s and drops back to its remainder; after six
                        // ticks the counter is 60, 60/60 is 1, it resets to 0 and the minute
                        // callback runs.
                        if (episodeDurationPlayed / 60 > 0) {
                            episodeDurationPlayed = episodeDurationPlayed % 60;
                            mPlaybackInfoListener.onEpisodeMinuteEvents();
                        }

                        if (durationPlayed / 60 > 0) {
                            durationPlayed = durationPlayed % 60;
                            mPlaybackInfoListener.onMinuteEvents();
                        }
                        // Compares whole minutes with the configured limit; with a limit of 5, the
                        // tick that reaches 360 s gives 6 > 5 and 360 % 6 leaves 0, and the popup
                        // checks run on a new thread.
                        if (invitePopupTimer / 60 > inviteRemoteListeningTime && isInviteLayoutVisible) {
                            invitePopupTimer = invitePopupTimer % (invitePopupTimer / 60);
                            new Thread(() -> {
                                if (!CommonUtil.INSTANCE.isDeviceLocked() && !CommonUtil.INSTANCE.isAppIsInBackground() && TimeUtils.isInvitePopupShown()) {
                                    mPlaybackInfoListener.onShowInvite();
                                }
                            }).start();
                        }
                        mPlaybackInfoListener.onTenSecondEvents();

                        saveSeekPosition(getCurrentPosition());
                    }
                }, 10000, 10000);
    }

    /**
     * Resets the per-episode and invite counters but not durationPlayed, so the general minute
     * count survives pauses.
     */
    private void stopSavingTimer() {
        if (tenSecondstimer != null)
            tenSecondstimer.cancel();

        episodeDurationPlayed = 0;
        invitePopupTimer = 0;
    }

    @Override
    public void reverse() {
        setNewState(getState());
    }

    @Override
    public void playRecommended() {
        mPlaybackInfoListener.getRecommendedAndPlay();
    }

    @Override
    public void resetFileName() {
        mFilename = "";
        mFileId = 0;
    }

    @Override
    public void setSeekUpdate(boolean seekUpdate) {
        this.seekUpdate = seekUpdate;

        if (seekUpdate)
            startEpisodeTimer();
        else
            stopEpisodeTimer();
    }

    /**
     * Zero when no player exists.
     */
    public int getBufferPercentage() {
        int bufferPercentage = 0;
        if (mExoPlayer != null)
            bufferPercentage = mExoPlayer.getBufferedPercentage();

        return bufferPercentage;
    }

    public void getPromotionOrEpisodes() {
        mPlaybackInfoListener.getPromotionOrEpisodes();
    }

    /**
     * Only state changes and errors are handled; all other callbacks are empty.
     */
    private final class ExoPlayerEventListener implements Player.EventListener {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onRepeatModeChanged(@Player.RepeatMode int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPositionDiscontinuity(@Player.DiscontinuityReason int reason) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case ExoPlayer.STATE_BUFFERING:
                case ExoPlayer.STATE_IDLE:
                case ExoPlayer.STATE_READY:
                    // 3 is ExoPlayer's STATE_READY value: clear the error flag, record the start
                    // position for analytics, and start the timers.
                    if (3 == playbackState) {
                        stoppedDueToError = false;

                        // The resume position is recorded only while a play or resume timestamp is
                        // still set, that is before resetMeasureValues runs.
                        if (resumeTimeStamp > 0) {
                            resumeSeekPosition = TimeUtils.milliSecondsToSeconds(getCurrentPosition());
                        } else if (playTimeStamp > 0) {
                            resumeSeekPosition = TimeUtils.milliSecondsToSeconds(getCurrentPosition());
                        }

                        // Stores the exact duration under the metadata's media id, which must be
                        // numeric for the parse.
                        if (mCurrentMedia != null) {
                            MusicLibrary.updateExactDuration(Integer.parseInt(mCurrentMedia.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)), mExoPlayer.getDuration());
                        }

                        startSavingTimer();
                        startSeekPositionTimer();
                        if (seekUpdate)
                            startEpisodeTimer();

                        getPromotionOrEpisodes();
                    }
                    // 1 is ExoPlayer's STATE_IDLE value, so the timers stop when the player goes
                    // idle, for example after an error.
                    if (1 == playbackState) {
                        if (seekUpdate)
                            stopEpisodeTimer();
                        stopSeekPositionTimer();
                        stopSavingTimer();
                    }
                    // Buffering, idle and ready all report the live state and refresh the total
                    // duration in MusicLibrary.
                    setNewState(getState());
                    MusicLibrary.setTotalDuration((int) getTotalDuration());
                    break;
                case ExoPlayer.STATE_ENDED:
                    // The media player finished playing the current song.
                    if (mPlaybackInfoListener != null) {
                        stopSavingTimer();
                        stopSeekPositionTimer();
                        if (seekUpdate)
                            stopEpisodeTimer();

                        // Saving the total duration marks the episode as fully played before the
                        // listener moves on.
                        saveSeekPosition(getTotalDuration());

                        mPlaybackInfoListener.onPlaybackCompleted();
                    }
                    break;

                default:
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            String what = "";
            switch (error.type) {
                // Only source errors set the flag, so the next seekTo or play rebuilds the player.
                case ExoPlaybackException.TYPE_SOURCE:
                    what = error.getSourceException().getMessage();
                    stoppedDueToError = true;
                    break;

                case ExoPlaybackException.TYPE_RENDERER:
                    what = error.getRendererException().getMessage();
                    break;

                // The retry seeks before preparing without a position reset, as preparePlayer
                // does, so playback restarts at the saved position.
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    what = error.getUnexpectedException().getMessage();

                    Episode episode = MusicLibrary.getPlayingEpisode();

                    if (episode != null && episode.getContent() != null && !CommonUtil.INSTANCE.textIsEmpty(episode.getContent().getUrl())) {
                        final Uri uri = Uri.parse(episode.getContent().getUrl());
                        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(
                                mContext,
                                Util.getUserAgent(mContext, mContext.getResources().getString(R.string.app_name)), null
                        );
                        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                        ExtractorMediaSource.Factory factory = new ExtractorMediaSource.Factory(dataSourceFactory);
                        factory.setExtractorsFactory(extractorsFactory);
                        MediaSource mediaSource = factory.createMediaSource(uri);

                        // The saved position is treated as seconds here, with no range check
                        // against the duration.
                        int lastSeekPosition = episode.getLastSeekPosition();
                        mExoPlayer.seekTo(mExoPlayer.getCurrentWindowIndex(), TimeUnit.SECONDS.toMillis(lastSeekPosition));
                        mExoPlayer.prepare(mediaSource, false, false);
                    }
                    break;

                default:
                    what = "Unknown: " + error;
                    break;
            }

            // The event is chosen by whether playback was a resume and whether any position was
            // reached; a resume failing at 0 ms becomes resume_failed with loading time measured
            // from resumeTimeStamp.
            if (isResumed) {
                if (getCurrentPosition() > 0) {
                    sendPlayerMeasureEvents("episode_play_interrupted_resumed", error.type, what);
                } else {
                    loadingTime = Calendar.getInstance().getTimeInMillis() - resumeTimeStamp;
                    sendPlayerMeasureEvents("episode_play_resume_failed", error.type, what);
                }
            } else {
                if (getCurrentPosition() > 0) {
                    sendPlayerMeasureEvents("episode_play_interrupted", error.type, what);
                } else {
                    loadingTime = Calendar.getInstance().getTimeInMillis() - playTimeStamp;
                    sendPlayerMeasureEvents("episode_play_start_failed", error.type, what);
                }
            }

            // Clearing the timestamps means later errors are not timed from this attempt.
            resetMeasureValues();
        }
    }

    /**
     * Forwards to the listener's promotion or episode lookup when run.
     */
    public class PromotionRunnable implements Runnable {
        @Override
        public void run() {
            mPlaybackInfoListener.getPromotionOrEpisodes();
        }
    }

    /**
     * A channel of either downloaded type marks the event as downloaded; loadingTime is sent in
     * seconds.
     */
    public void sendPlayerMeasureEvents(String event, int errorType, String errorMessage) {
        boolean isDownloaded = false;
        Channel channel = MusicLibrary.getOnlyPlayingChannel();
        if (channel != null) {
            if (channel.getType() != null) {
                isDownloaded = (channel.getType().getType().equals(ChannelListType.DOWNLOADED_CHANNEL) ||
                        channel.getType().getType().equals(ChannelListType.DOWNLOADED));
            }
        }

        EventsManager.INSTANCE.setEventName(event)
                .addProperty("is_app_bg", CommonUtil.INSTANCE.isAppIsInBackground())
                .addProperty("is_screen_on", CommonUtil.INSTANCE.isDeviceLocked())
                .addProperty("source", source)
                .addProperty("initial_seek_position", initialSeekPosition)
                .addProperty("resume_seek_position", resumeSeekPosition)
                .addProperty("is_app_bg", CommonUtil.INSTANCE.isAppIsInBackground())
                .addProperty("is_screen_on", CommonUtil.INSTANCE.isDeviceLocked())
                .addProperty("error_type", errorType)
                .addProperty("error_message", errorMessage)
                .addProperty("is_downloaded", isDownloaded)
                .addProperty("loading_time", TimeUtils.milliSecondsToSeconds(loadingTime))
                .send();
    }

    /**
     * Zeroes every timing field, which also stops the READY handler from recording a resume
     * position until new timestamps are set.
     */
    public void resetMeasureValues() {
        playTimeStamp = 0;
        resumeTimeStamp = 0;
        initialSeekPosition = 0;
        resumeSeekPosition = 0;
        loadingTime = 0;
    }
}
