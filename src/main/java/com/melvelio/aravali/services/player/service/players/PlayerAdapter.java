/*
 * Subclasses supply the real player through the abstract hooks. Callers use the final play, pause
 * and stop, which wrap onPlay, onPause and onStop with the focus and receiver handling. A single
 * focus request is used both to request and to abandon focus. mPlayOnAudioFocus records that a
 * transient loss paused playback, and the focus listener reads it to decide whether a regained
 * focus resumes.
 */
package com.melvelio.aravali.services.player.service.players;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.v4.media.MediaMetadataCompat;

import androidx.annotation.NonNull;
import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

/**
 * The player the service drives. play(), pause() and stop() keep the audio focus and the
 * headphones-unplugged receiver in step with playback: losing focus or unplugging pauses, a short
 * loss ducks the volume, and regaining focus after a short loss resumes.
 */
public abstract class PlayerAdapter {
    private static final float MEDIA_VOLUME_DEFAULT = 1.0f;
    /**
     * The volume used while another app briefly holds focus but allows ducking: a fifth of the
     * default.
     */
    private static final float MEDIA_VOLUME_DUCK = 0.2f;
    /**
     * Passed to onPause so the subclass can tell a focus pause or an unplug from a user's pause.
     */
    private static final String SOURCE_AUDIO_FOCUS = "audio_focus";
    private static final String SOURCE_BECOMING_NOISY = "becoming_noisy";

    private final Context mApplicationContext;
    private final AudioManager mAudioManager;
    private final AudioFocusRequestCompat mFocusRequest;
    /**
     * Set only by a transient focus loss while playing. Cleared on any gain and on a permanent
     * loss.
     */
    private boolean mPlayOnAudioFocus = false;
    /**
     * Guards registration so each receiver call acts once. Android throws when unregistering a
     * receiver that is not registered.
     */
    private boolean mNoisyReceiverRegistered = false;

    private final BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When nothing is playing, unplugging changes nothing.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) && isPlaying()) {
                pause(SOURCE_BECOMING_NOISY);
            }
        }
    };

    public PlayerAdapter(@NonNull Context context) {
        mApplicationContext = context.getApplicationContext();
        mAudioManager = (AudioManager) mApplicationContext.getSystemService(Context.AUDIO_SERVICE);
        // Asks for full focus for spoken media, and focus changes arrive at onAudioFocusChange.
        mFocusRequest = new AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributesCompat.Builder()
                        .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                        .setContentType(AudioAttributesCompat.CONTENT_TYPE_SPEECH)
                        .build())
                .setOnAudioFocusChangeListener(this::onAudioFocusChange)
                .build();
    }

    public abstract void playFromMedia(MediaMetadataCompat metadata, String source);

    public abstract MediaMetadataCompat getCurrentMedia();

    public abstract boolean isPlaying();

    public abstract void setPlayingSpeed(float speed);

    public abstract void updateDownloadedEpisode();

    public abstract void offlineEpisodeDeleted(int episodeId);

    public abstract void seekTo(long position);

    public abstract long getCurrentPosition();

    public abstract long getTotalDuration();

    public abstract void setVolume(float volume);

    public abstract void reverse();

    public abstract void playRecommended();

    public abstract void resetFileName();

    public abstract void setSeekUpdate(boolean seekUpdate);

    protected abstract void onPlay();

    protected abstract void onPause(String source);

    protected abstract void onStop();

    protected abstract void setSource(String source);

    /** Starts playback once the audio focus is granted. */
    public final void play() {
        // When focus is denied, neither the receiver is registered nor onPlay called.
        if (AudioManagerCompat.requestAudioFocus(mAudioManager, mFocusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            registerNoisyReceiver();
            onPlay();
        }
    }

    /** Pauses; [source] tells what paused it. The focus is kept so playback can resume. */
    public final void pause(String source) {
        // Focus is abandoned unless this pause came from a transient loss. Only in that case can a
        // later AUDIOFOCUS_GAIN arrive and resume playback.
        if (!mPlayOnAudioFocus) {
            AudioManagerCompat.abandonAudioFocusRequest(mAudioManager, mFocusRequest);
        }
        unregisterNoisyReceiver();
        onPause(source);
    }

    public final void stop() {
        // Unlike pause, stop always gives up focus, so no later gain can restart playback.
        AudioManagerCompat.abandonAudioFocusRequest(mAudioManager, mFocusRequest);
        unregisterNoisyReceiver();
        onStop();
    }

    private void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // For example, a call takes focus transiently while audio plays: the flag is set
                // and playback pauses. On gain, play() requests focus again and resumes. If audio
                // is still playing, the duck is undone instead.
                if (mPlayOnAudioFocus && !isPlaying()) {
                    play();
                } else if (isPlaying()) {
                    setVolume(MEDIA_VOLUME_DEFAULT);
                }
                // Cleared after any gain, so a later unrelated gain does not resume playback.
                mPlayOnAudioFocus = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                setVolume(MEDIA_VOLUME_DUCK);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (isPlaying()) {
                    mPlayOnAudioFocus = true;
                    pause(SOURCE_AUDIO_FOCUS);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                mPlayOnAudioFocus = false;
                // The flag is cleared first, so the pause below abandons focus too and nothing
                // resumes later.
                AudioManagerCompat.abandonAudioFocusRequest(mAudioManager, mFocusRequest);
                if (isPlaying()) pause(SOURCE_AUDIO_FOCUS);
                break;
        }
    }

    private void registerNoisyReceiver() {
        if (!mNoisyReceiverRegistered) {
            mApplicationContext.registerReceiver(mNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            mNoisyReceiverRegistered = true;
        }
    }

    private void unregisterNoisyReceiver() {
        if (mNoisyReceiverRegistered) {
            mApplicationContext.unregisterReceiver(mNoisyReceiver);
            mNoisyReceiverRegistered = false;
        }
    }
}
