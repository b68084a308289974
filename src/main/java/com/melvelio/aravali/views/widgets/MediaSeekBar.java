/*
 * Shows playback position on a seek bar driven by a media controller. The bar's progress and max
 * are held in whole seconds, while the progress animator counts in milliseconds. The controller
 * callback sets max and position from metadata and playback-state updates. While the player is
 * playing, the callback runs a linear animator toward the end of the track, scaled by the player's
 * speed. Bus subscriptions set the buffered amount as secondary progress and restart the animator
 * when the speed changes. disconnect releases the controller, the animator and the subscriptions.
 */
package com.melvelio.aravali.views.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;

import com.scanshop.assists.RxBus;
import com.melvelio.aravali.enums.RxEventType;
import com.melvelio.aravali.events.RxEvent;
import com.melvelio.aravali.services.network.AppDisposable;
import com.melvelio.aravali.services.player.MusicPlayer;
import com.melvelio.aravali.utils.TimeUtils;

import java.util.concurrent.TimeUnit;

public class MediaSeekBar extends AppCompatSeekBar {
    /**
     * Replaced on each setMediaController call and nulled on disconnect; the speed-change
     * subscription calls into whichever instance is current.
     */
    public ControllerCallback mControllerCallback;
    private AppDisposable appDisposable = new AppDisposable();
    private String TAG = MediaSeekBar.class.getSimpleName();
    private boolean isRxRegistered = false;

    private MediaControllerCompat mMediaController;
    private ValueAnimator mProgressAnimator;

    /**
     * Set while the user drags the thumb so that animator updates stop moving the bar under the
     * finger.
     */
    private boolean mIsTracking = false;
    private AppCompatTextView playingDuration, totalDuration;

    /**
     * Attached through super in every constructor, because this class's own
     * setOnSeekBarChangeListener always throws.
     */
    private OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
            // Progress is in seconds, so it is turned into milliseconds before formatting the
            // elapsed-time label.
            if (playingDuration != null)
                playingDuration.setText(TimeUtils.milliSecondsToTimer(TimeUnit.SECONDS.toMillis(progress)));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mIsTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Converts the dropped position from seconds to milliseconds for seekTo; the tracking
            // flag is cleared only when a controller is present.
            int progress = getProgress();

            if (mMediaController != null) {
                mMediaController.getTransportControls().seekTo(TimeUnit.SECONDS.toMillis(progress));
                mIsTracking = false;
            }
        }
    };

    public MediaSeekBar(Context context) {
        super(context);
        super.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        bufferListener();
    }

    public MediaSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        bufferListener();
    }

    public MediaSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        bufferListener();
    }

    public void setPlayerTimers(AppCompatTextView playingDuration, AppCompatTextView totalDuration) {
        this.playingDuration = playingDuration;
        this.totalDuration = totalDuration;
    }

    @Override
    public final void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        // Any outside listener would displace the internal one that keeps the labels and seeking
        // working, so the public setter refuses.
        throw new UnsupportedOperationException("Cannot add listeners to a MediaSeekBar");
    }

    public void setMediaController(final MediaControllerCompat mediaController) {
        // The callback is unregistered from the old controller first, so it stops delivering
        // updates to this bar.
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mControllerCallback);
            mControllerCallback = null;
        }
        if (mediaController != null) {
            mControllerCallback = new ControllerCallback();
            mediaController.registerCallback(mControllerCallback);
        }
        mMediaController = mediaController;
    }

    public void disconnect() {
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mControllerCallback);
            mControllerCallback = null;
            mMediaController = null;
        }
        if (mProgressAnimator != null) {
            mProgressAnimator.removeAllUpdateListeners();
            mProgressAnimator.cancel();
            mProgressAnimator = null;
        }
        if (appDisposable != null) {
            appDisposable.dispose();
            appDisposable = null;
        }
        // Detaches the internal change listener through super, since the overridden setter would
        // throw.
        super.setOnSeekBarChangeListener(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        disconnect();
    }

    private void bufferListener() {
        if (appDisposable == null)
            appDisposable = new AppDisposable();

        // Clears any earlier subscriptions before new ones are added.
        appDisposable.dispose();

        // Buffer percentage is shown as the secondary progress
        appDisposable.add(RxBus.INSTANCE.listen(RxEvent.UpdateSeekPosition.class)
                .subscribe(updateSeekPosition -> {
                    // The buffer value is a percentage of the track, scaled to the bar's range.
                    // For example, 50 percent of a 600-second max gives 300; multiplying before
                    // dividing keeps integer precision.
                    setSecondaryProgress((updateSeekPosition.getBufferPercentage() * getMax() / 100));
                }));

        appDisposable.add(RxBus.INSTANCE.listen(RxEvent.Action.class)
                .subscribe(action -> {
                    // On a speed change, the animator is rebuilt from the current position so its
                    // remaining duration matches the new speed. This happens only while playing
                    // and only when an animator already exists.
                    if (action.getEventType() == RxEventType.PLAYING_SPEED) {
                        if (MusicPlayer.INSTANCE.isPlaying() && mProgressAnimator != null)
                            mControllerCallback.updateProgressAnimator((int) TimeUnit.SECONDS.toMillis(getMax()), (int) TimeUnit.SECONDS.toMillis(getProgress()));
                    }
                }));
    }

    public class ControllerCallback extends MediaControllerCompat.Callback implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            long tempTotalDuration = getMax();
            // The optional total_duration extra is in milliseconds and is truncated to seconds, so
            // 125500 becomes 125. When it is absent, the current max is kept.
            if (state.getExtras() != null && state.getExtras().getLong("total_duration") > 0) {
                tempTotalDuration = TimeUnit.SECONDS.convert(state.getExtras().getLong("total_duration"), TimeUnit.MILLISECONDS);
                if (totalDuration != null)
                    totalDuration.setText(TimeUtils.milliSecondsToTimer(TimeUnit.SECONDS.toMillis(tempTotalDuration)));
                setMax((int) tempTotalDuration);
            }

            // The running animation is stopped before progress is set from the reported position,
            // so a stale animation cannot overwrite it.
            if (mProgressAnimator != null) {
                mProgressAnimator.removeAllUpdateListeners();
                mProgressAnimator.cancel();
                mProgressAnimator = null;
            }

            long pos = state != null ? TimeUnit.SECONDS.convert(state.getPosition(), TimeUnit.MILLISECONDS) : 0;
            setProgress((int) pos);

            // The animator runs only in the playing state; paused or stopped states leave the bar
            // at the reported position.
            if (state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                updateProgressAnimator((int) TimeUnit.SECONDS.toMillis(tempTotalDuration), (int) TimeUnit.SECONDS.toMillis(pos));
            }
        }

        private void updateProgressAnimator(int tempTotalDuration, int pos) {
            // Remaining real time is the remaining media time divided by speed. For example, a
            // total of 600000 ms, a position of 120000 ms and speed 2.0 give 240000 ms of
            // animation.
            int timeToEnd = (int) ((tempTotalDuration - pos) / MusicPlayer.INSTANCE.getPlayingSpeed());
            if (mProgressAnimator != null) {
                mProgressAnimator.removeAllUpdateListeners();
                mProgressAnimator.cancel();
                mProgressAnimator = null;
            }
            // A negative remaining time, with the position past the total, leaves no animator
            // running.
            if (timeToEnd >= 0) {
                mProgressAnimator = ValueAnimator.ofInt((int) pos, (int) tempTotalDuration).setDuration(timeToEnd);
                mProgressAnimator.setInterpolator(new LinearInterpolator());
                mProgressAnimator.addUpdateListener(this);
                mProgressAnimator.start();
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);

            // Metadata duration is in milliseconds and becomes whole seconds for the bar's max;
            // missing metadata gives a max of 0.
            long totalDur = metadata != null ? TimeUnit.SECONDS.convert(metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION), TimeUnit.MILLISECONDS) : 0;
            setMax((int) totalDur);

            // The starting position comes from the playing episode's last seek position, which is
            // passed straight to setProgress, or 0 when no episode is playing.
            int progress = MusicPlayer.INSTANCE.getPlayingEpisode() != null ? MusicPlayer.INSTANCE.getPlayingEpisode().getLastSeekPosition().intValue() : 0;
            setProgress(progress);
            if (totalDuration != null)
                totalDuration.setText(TimeUtils.milliSecondsToTimer(TimeUnit.SECONDS.toMillis(totalDur)));

            if (playingDuration != null)
                playingDuration.setText(TimeUtils.milliSecondsToTimer(TimeUnit.SECONDS.toMillis(getProgress())));
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // A drag in progress cancels the animation, so the thumb stays where the user holds
            // it.
            if (mIsTracking) {
                animation.cancel();
            } else {
                final int progress = (int) animation.getAnimatedValue();
                // Animated values are in milliseconds. The bar receives truncated seconds, while
                // the label uses the exact millisecond value.
                setProgress((int) TimeUnit.SECONDS.convert(progress, TimeUnit.MILLISECONDS));
                if (playingDuration != null)
                    playingDuration.setText(TimeUtils.milliSecondsToTimer((long) progress));
            }
        }
    }
}
