// Stand-in for ExoPlayer 2.9's SimpleExoPlayer (ExoPlayer 2.9 is not served): plays one media source with the platform's android.media.MediaPlayer and reports ExoPlayer's states (IDLE, BUFFERING, READY, ENDED), seeks, speed and errors to its listeners on the thread that created it.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {
    private final Context context;
    private final Handler handler;
    private final Set<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long pendingSeekMs;
    private int bufferedPercentage;
    private float volume = 1f;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f, 1f);
    private AudioAttributes audioAttributes;
    private String scheme;

    SimpleExoPlayer(Context context) {
        this.context = context;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Attributes set once the media is prepared reach the platform player only at the next
     * prepare, whereas ExoPlayer passes them to its audio renderers at once.
     */
    public void setAudioAttributes(AudioAttributes audioAttributes) {
        this.audioAttributes = audioAttributes;
        if (mediaPlayer != null && !prepared) mediaPlayer.setAudioAttributes(audioAttributes.getAudioAttributesV21());
    }

    /** Loads the source from the current (or pending seek) position; the player is BUFFERING until the media is prepared. */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        // resetState is ignored here, while ExoPlayer uses it to drop the timeline, manifest and
        // track state.
        releasePlayer();
        if (resetPosition) pendingSeekMs = 0;
        bufferedPercentage = 0;
        scheme = mediaSource.getUri().getScheme();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        if (audioAttributes != null) player.setAudioAttributes(audioAttributes.getAudioAttributesV21());
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) return;
                prepared = true;
                mp.setVolume(volume, volume);
                if (pendingSeekMs > 0) mp.seekTo((int) pendingSeekMs);
                if (playWhenReady) startPlayback();
                setPlaybackState(STATE_READY);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer) setPlaybackState(STATE_ENDED);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp != mediaPlayer) return true;
                String message = "Media player error " + what + " (" + extra + ")";
                // media it cannot decode is a renderer's error; loading failures are the source's
                if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) fail(ExoPlaybackException.createForRenderer(new Exception(message)));
                else fail(new IOException(message));
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mp != mediaPlayer) return false;
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) setPlaybackState(STATE_BUFFERING);
                else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) setPlaybackState(STATE_READY);
                return false;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mp == mediaPlayer) bufferedPercentage = percent;
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mp != mediaPlayer) return;
                for (Player.EventListener listener : listeners) listener.onSeekProcessed();
            }
        });
        try {
            player.setDataSource(context, mediaSource.getUri(), mediaSource.getHeaders());
            setPlaybackState(STATE_BUFFERING);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(e instanceof IOException ? (IOException) e : new IOException(e));
        }
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        if (prepared && playbackState == STATE_READY) {
            if (playWhenReady) startPlayback();
            else if (mediaPlayer.isPlaying()) mediaPlayer.pause();
        }
        for (Player.EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    /**
     * Always 0 here, whereas ExoPlayer returns the current window's index in its timeline.
     */
    public int getCurrentWindowIndex() {
        return 0;
    }

    public void seekTo(long positionMs) {
        seekTo(getCurrentWindowIndex(), positionMs);
    }

    /** Seeks in the one window this player has; before the media is prepared the position is kept for it. */
    public void seekTo(int windowIndex, long positionMs) {
        // windowIndex is ignored here, while ExoPlayer checks it against its timeline and throws
        // IllegalSeekPositionException for a bad index.
        pendingSeekMs = Math.max(0, positionMs);
        if (!prepared) return;
        mediaPlayer.seekTo((int) pendingSeekMs);
        if (playbackState == STATE_ENDED) {
            if (playWhenReady) startPlayback();
            setPlaybackState(STATE_READY);
        }
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : pendingSeekMs;
    }

    public long getDuration() {
        if (!prepared) return C.TIME_UNSET;
        int duration = mediaPlayer.getDuration();
        return duration < 0 ? C.TIME_UNSET : duration;
    }

    public int getBufferedPercentage() {
        if (!prepared) return 0;
        // Outside http and https this reports 100, whereas ExoPlayer derives the percentage from
        // the buffered position and the duration.
        return "http".equals(scheme) || "https".equals(scheme) ? bufferedPercentage : 100;
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        playbackParameters = parameters == null ? new PlaybackParameters(1f, 1f) : parameters;
        if (prepared && mediaPlayer.isPlaying()) applyPlaybackParameters();
        for (Player.EventListener listener : listeners) listener.onPlaybackParametersChanged(playbackParameters);
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) mediaPlayer.setVolume(volume, volume);
    }

    public void release() {
        releasePlayer();
        listeners.clear();
    }

    private void startPlayback() {
        mediaPlayer.start();
        applyPlaybackParameters();
    }

    /** A speed set on a paused platform player would start it, so it is applied only while playing; a speed it refuses is left out. */
    private void applyPlaybackParameters() {
        try {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(playbackParameters.speed).setPitch(playbackParameters.pitch));
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.w("SimpleExoPlayer", "Playback speed " + playbackParameters.speed + " refused", e);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playbackState = STATE_IDLE;
    }

    private void setPlaybackState(int state) {
        if (playbackState == state) return;
        playbackState = state;
        for (Player.EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }

    private void fail(IOException cause) {
        fail(ExoPlaybackException.createForSource(cause));
    }

    private void fail(final ExoPlaybackException error) {
        releasePlayer();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : listeners) listener.onPlayerError(error);
                for (Player.EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, STATE_IDLE);
            }
        });
    }
}
