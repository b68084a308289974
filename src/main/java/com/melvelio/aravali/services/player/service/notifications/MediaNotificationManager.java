/*
 * Builds the media-style playback notification for MusicService and re-posts it when its artwork
 * arrives. The constructor prepares reusable actions whose PendingIntents send action strings back
 * to MusicService. getNotification turns the current metadata and playback state into a
 * notification through buildNotification, which adds a previous or rewind button chosen from the
 * playing episode, then play or pause, then next. Artwork loads asynchronously, and
 * mLatestBuilder, shared between each build and the load callbacks, lets only the newest builder
 * be re-posted under NOTIFICATION_ID. On Android O and later the channel is created if absent
 * before each build.
 */
package com.melvelio.aravali.services.player.service.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melvelio.aravali.R;
import com.melvelio.aravali.managers.imagemanager.ImageManager;
import com.melvelio.aravali.services.player.service.MusicService;
import com.melvelio.aravali.services.player.service.contentcatalogs.MusicLibrary;
import com.melvelio.aravali.utils.CommonUtil;
import com.melvelio.aravali.views.activities.MainActivity;

public class MediaNotificationManager {
    private static final String CHANNEL_ID = "com.melvelio.aravali.services.player.service.notifications";
    private static final String TAG = "MediaNotificationManager";

    /**
     * Id under which the artwork callback re-posts; notifying with an id that is already shown
     * replaces that notification rather than adding a second one.
     */
    public static final int NOTIFICATION_ID = 412;
    /**
     * Shared by every PendingIntent here; the service intents still stay distinct because each
     * carries a different action, and the activity intent is a different PendingIntent kind from
     * the service ones.
     */
    private static final int REQUEST_CODE = 501;

    private final MusicService mService;

    private final NotificationManager mNotificationManager;

    private final NotificationCompat.Action mPlayAction;
    private final NotificationCompat.Action mPauseAction;
    private final NotificationCompat.Action mNextAction;
    private final NotificationCompat.Action mRewindAction;
    private final NotificationCompat.Action mPreviousAction;

    /**
     * Builder from the most recent buildNotification call; artwork callbacks compare against it,
     * so a load that finishes after a newer build is dropped.
     */
    private NotificationCompat.Builder mLatestBuilder;



    /**
     * Actions are created once and reused by every build; each PendingIntent starts MusicService
     * with an action string and action_source set to notification.
     */
    public MediaNotificationManager(MusicService service) {
        this.mService = service;
        this.mNotificationManager = (NotificationManager)mService.getSystemService(Context.NOTIFICATION_SERVICE);
        this.mPlayAction = new NotificationCompat.Action(R.drawable.ic_play_white,
                mService.getString(R.string.label_play), getPlayNotificationIntent());
        this.mPauseAction = new NotificationCompat.Action(R.drawable.ic_pause_white,
                mService.getString(R.string.label_pause), getPauseNotificationIntent());
        this.mNextAction = new NotificationCompat.Action(R.drawable.ic_next_white,
                mService.getString(R.string.label_forward), getNextNotificationIntent());
        this.mRewindAction = new NotificationCompat.Action(R.drawable.ic_10_backward_white,
                mService.getString(R.string.label_rewind), getRewindNotificationIntent());
        this.mPreviousAction = new NotificationCompat.Action(R.drawable.ic_previous_white,
                mService.getString(R.string.label_rewind), getPreviousNotificationIntent());

        // Clear any notifications left over from earlier.
        mNotificationManager.cancelAll();
    }


    /**
     * Every intent method below follows this pattern; FLAG_UPDATE_CURRENT keeps one PendingIntent
     * per action and refreshes its extras if it already exists.
     */
    private PendingIntent getPauseNotificationIntent() {
        Intent intent  = new Intent(mService, MusicService.class);
        intent.setAction("action_pause");
        intent.putExtra("action_source", "notification");
        return PendingIntent.getService(mService, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getPlayNotificationIntent() {
        Intent intent  = new Intent(mService, MusicService.class);
        intent.setAction("action_play");
        intent.putExtra("action_source", "notification");
        return PendingIntent.getService(mService, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getFastForwardNotificationIntent() {
        Intent intent  = new Intent(mService, MusicService.class);
        intent.setAction("action_forward");
        intent.putExtra("action_source", "notification");
        return PendingIntent.getService(mService, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getRewindNotificationIntent() {
        Intent intent  = new Intent(mService, MusicService.class);
        intent.setAction("action_rewind");
        intent.putExtra("action_source", "notification");
        return PendingIntent.getService(mService, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getPreviousNotificationIntent() {
        Intent intent  = new Intent(mService, MusicService.class);
        intent.setAction("action_previous");
        intent.putExtra("action_source", "notification");
        return PendingIntent.getService(mService, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getNextNotificationIntent() {
        Intent intent  = new Intent(mService, MusicService.class);
        intent.setAction("action_next");
        intent.putExtra("action_source", "notification");
        return PendingIntent.getService(mService, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getStopNotificationIntent() {
        Intent intent  = new Intent(mService, MusicService.class);
        intent.setAction("action_stop");
        intent.putExtra("action_source", "notification");
        return PendingIntent.getService(mService, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Only logs; posted notifications and artwork loads still in flight are left as they are.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
    }

    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    public Notification getNotification(MediaMetadataCompat metadata,
                                        @NonNull PlaybackStateCompat state, MediaSessionCompat.Token token) {
        // Only STATE_PLAYING counts as playing, so buffering, paused or stopped states all get the
        // play button instead of pause.
        boolean isPlaying = state.getState() == PlaybackStateCompat.STATE_PLAYING;
        return buildNotification(state, token, isPlaying, metadata).build();
    }

    private NotificationCompat.Builder buildNotification(@NonNull PlaybackStateCompat state,
                                                         MediaSessionCompat.Token token, boolean isPlaying, MediaMetadataCompat description) {
        if(isAndroidOOrHigher()) createChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mService, CHANNEL_ID);
        // Must be set before loadImage below is called, since a callback that arrives at once
        // compares its builder against this field.
        mLatestBuilder = builder;

        String fetchArtUrl = null;
        // Despite its name, artUrl holds the album string and becomes the content text;
        // promotional episodes show the channel_promo string instead. isPromotion is checked
        // against null first because unboxing a null Boolean would throw.
        String artUrl = description.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
        if (MusicLibrary.getPlayingEpisode().isPromotion() != null && MusicLibrary.getPlayingEpisode().isPromotion()) {
            artUrl = mService.getResources().getString(R.string.channel_promo);
        }

        // The compact view picks actions by index in the order they are added below. The cancel
        // button and the delete intent both send action_stop to the service, and the small icon
        // drawable serves as the large icon until artwork replaces it.
        builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(token)
                .setShowActionsInCompactView(0,1,2)
                .setShowCancelButton(true)
                .setCancelButtonIntent(getStopNotificationIntent()))
                .setColor(CommonUtil.INSTANCE.getColorFromAttr(R.attr.colorAccent))
                .setSmallIcon(R.drawable.ic_notification_kuku_fm_k)
                .setContentIntent(createContentIntent())
                .setContentTitle(description.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                .setContentText(artUrl)
                .setLargeIcon(BitmapFactory.decodeResource(mService.getResources(), R.drawable.ic_notification_kuku_fm_k))
                .setDeleteIntent(getStopNotificationIntent())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                ;
        // Promotions and radio get a previous button, other content a rewind button, each only if
        // the state's action bitmask allows it. For example PLAY|PAUSE|SKIP_TO_NEXT = 4|2|32 = 38
        // gives 38 & 16 = 0 and 38 & 8 = 0, so no left button, while 38 & 32 = 32 adds next.
        if (MusicLibrary.getPlayingEpisode().isPromotion() != null && MusicLibrary.getPlayingEpisode().isPromotion()) {
            if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0)
                builder.addAction(mPreviousAction);
        } else if (!CommonUtil.INSTANCE.textIsEmpty(MusicLibrary.getPlayingType()) && MusicLibrary.getPlayingType().equalsIgnoreCase("radio")) {
            if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0)
                builder.addAction(mPreviousAction);
        } else {
            if ((state.getActions() & PlaybackStateCompat.ACTION_REWIND) != 0)
                builder.addAction(mRewindAction);
        }

        // Exactly one of play or pause is added, so it is the only action present in every build.
        if (isPlaying)
            builder.addAction(mPauseAction);
        else
            builder.addAction(mPlayAction);

        if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0)
            builder.addAction(mNextAction);

        // Only a missing display icon triggers the load; when a display icon is present, the
        // album-art bitmap, not the icon, is set as the large icon.
        Bitmap artWork = description.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);
        Bitmap icon = description.getBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON);
        // The notification returned now has no artwork from this load; the callback sets the
        // bitmap on the same builder and re-posts under NOTIFICATION_ID, only if that builder is
        // still the latest one built.
        if (icon == null) {
            // The artwork URL is read from the media URI key and requested at 320 by 320.
            fetchArtUrl = description.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI);
            // Load the artwork asynchronously and re-post the notification once it arrives.
            ImageManager.INSTANCE.loadImage(fetchArtUrl, 320, 320, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    try {
                        // Returns when another build has replaced mLatestBuilder, so late artwork
                        // for an earlier track cannot overwrite the newer notification.
                        if (builder != mLatestBuilder) return;
                        builder.setLargeIcon(bitmap);
                        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
                    } catch (Exception e) {

                    }
                }
            });

        } else
            builder.setLargeIcon(artWork);
        return builder;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void createChannel() {
        // The system keeps a channel's importance, light and vibration settings once it exists, so
        // edits to these settings take effect only where the channel is created new.
        if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            // The user-visible name of the channel.
            CharSequence name = "MediaSession";
            // The user-visible description of the channel.
            String description = "MediaSession and MediaPlayer";
            // IMPORTANCE_LOW shows the notification without making a sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            // Configure the notification channel.
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            mNotificationManager.createNotificationChannel(mChannel);

            Log.d(TAG, "createChannel: New channel created");
        } else {
            Log.d(TAG, "createChannel: Existing channel reused");
        }
    }

    /**
     * Guards the createChannel call, since NotificationChannel exists only from API 26.
     */
    private boolean isAndroidOOrHigher() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;
    }

    private PendingIntent createContentIntent() {
        // Taps open MainActivity with action open_player; SINGLE_TOP delivers to an existing top
        // instance through onNewIntent instead of stacking a new one, and FLAG_CANCEL_CURRENT
        // replaces any earlier PendingIntent for this request code.
        Intent openUI = new Intent(mService, MainActivity.class);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openUI.setAction("open_player");
        return PendingIntent.getActivity(mService, REQUEST_CODE, openUI,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
