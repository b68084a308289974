package com.melvelio.aravali.services.player.client;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects the UI to the playback service: onStart() binds to it and, once connected, makes a
 * MediaController whose changes reach every registered callback, and loads the service's root
 * children. onStop() disconnects. Subclasses react in onConnected and onChildrenLoaded.
 */
public class MediaBrowserHelper {
    private final Context mContext;
    private final Class<? extends MediaBrowserServiceCompat> mMediaBrowserServiceClass;
    private final List<MediaControllerCompat.Callback> mCallbackList = new ArrayList<>();
    private final MediaControllerCompat.Callback mMediaControllerCallback = new ControllerCallback();
    private final MediaBrowserCompat.SubscriptionCallback mSubscriptionCallback = new SubscriptionCallback();

    private MediaBrowserCompat mMediaBrowser;
    @Nullable
    private MediaControllerCompat mMediaController;

    public MediaBrowserHelper(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        mContext = context;
        mMediaBrowserServiceClass = serviceClass;
    }

    /** Connects to the service, unless a connection is already made or under way; once made, onConnected hears it again. */
    public void onStart() {
        if (mMediaBrowser == null) {
            mMediaBrowser = new MediaBrowserCompat(mContext, new ComponentName(mContext, mMediaBrowserServiceClass),
                    new ConnectionCallback(), null);
            mMediaBrowser.connect();
        } else if (mMediaController != null) {
            onConnected(mMediaController);
        }
    }

    public void onStop() {
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mMediaControllerCallback);
            mMediaController = null;
        }
        if (mMediaBrowser != null) {
            mMediaBrowser.disconnect();
        }
        mMediaBrowser = null;
        resetState();
    }

    /** Called once the controller exists; the service's session can be driven from here on. */
    protected void onConnected(@NonNull MediaControllerCompat mediaController) {
    }

    protected void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
    }

    protected void onDisconnected() {
    }

    @NonNull
    protected final MediaControllerCompat getMediaController() {
        if (mMediaController == null) {
            throw new IllegalStateException("MediaController is null!");
        }
        return mMediaController;
    }

    /** The controls of the connected session; null until the connection is made. */
    @Nullable
    public MediaControllerCompat.TransportControls getTransportControls() {
        return mMediaController == null ? null : mMediaController.getTransportControls();
    }

    /** Adds [callback]; when connected it hears the current metadata and state at once. */
    public void registerCallback(MediaControllerCompat.Callback callback) {
        if (callback == null) return;
        mCallbackList.add(callback);
        if (mMediaController != null) {
            MediaMetadataCompat metadata = mMediaController.getMetadata();
            if (metadata != null) callback.onMetadataChanged(metadata);
            PlaybackStateCompat playbackState = mMediaController.getPlaybackState();
            if (playbackState != null) callback.onPlaybackStateChanged(playbackState);
        }
    }

    /** The callbacks hear a stopped state with no metadata, as when nothing is loaded. */
    private void resetState() {
        PlaybackStateCompat stopped = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_NONE, 0, 0f).build();
        for (MediaControllerCompat.Callback callback : mCallbackList) {
            callback.onPlaybackStateChanged(stopped);
            callback.onMetadataChanged(null);
        }
    }

    private class ConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
        @Override
        public void onConnected() {
            mMediaController = new MediaControllerCompat(mContext, mMediaBrowser.getSessionToken());
            mMediaController.registerCallback(mMediaControllerCallback);
            // The callbacks learn the session's state as it is now.
            mMediaControllerCallback.onMetadataChanged(mMediaController.getMetadata());
            mMediaControllerCallback.onPlaybackStateChanged(mMediaController.getPlaybackState());
            MediaBrowserHelper.this.onConnected(mMediaController);
            mMediaBrowser.subscribe(mMediaBrowser.getRoot(), mSubscriptionCallback);
        }

        @Override
        public void onConnectionSuspended() {
            mMediaController = null;
            resetState();
        }
    }

    private class SubscriptionCallback extends MediaBrowserCompat.SubscriptionCallback {
        @Override
        public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
            MediaBrowserHelper.this.onChildrenLoaded(parentId, children);
        }
    }

    /** Hands each change of the session on to every registered callback. */
    private class ControllerCallback extends MediaControllerCompat.Callback {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onMetadataChanged(metadata);
            }
        }

        @Override
        public void onPlaybackStateChanged(@Nullable PlaybackStateCompat state) {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onPlaybackStateChanged(state);
            }
        }

        @Override
        public void onSessionDestroyed() {
            resetState();
            MediaBrowserHelper.this.onDisconnected();
        }
    }
}
