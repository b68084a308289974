package com.melvelio.aravali.services.player.service;

import android.support.v4.media.session.PlaybackStateCompat;

/**
 * An abstract class for notifying the MediaSession.Callback that MediaPlayer
 * has reach particular events during it's playback.
 */

public abstract class PlaybackInfoListener {

    /**
     * Each subclass must implement every callback here, including the timed ones and the requests
     * for more content.
     */
    public abstract void onPlaybackStateChange(PlaybackStateCompat state);

    public abstract void onMinuteEvents();

    public abstract void onEpisodeMinuteEvents();

    public abstract void onTenSecondEvents();

    public abstract void onPlaybackCompleted();

    public abstract void onShowInvite();

    public abstract void getPromotionOrEpisodes();

    public abstract void getRecommendedAndPlay();
}
