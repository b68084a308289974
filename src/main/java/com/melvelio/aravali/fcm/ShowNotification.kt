/*
 * Turns a string-keyed payload into a posted Android notification. handleURINotification first
 * fetches the optional image with Glide and then hands over to showNotification. showNotification
 * picks the channel, sound and priority, and chooses one of several layouts from the
 * "notification_type" and "type" keys. Taps open MainActivity and dismissals broadcast to
 * NotificationBroadcastReceiver, both through PendingIntents that carry the payload's id, uri and
 * delivery medium. The delivery medium is held per instance and is set at the start of
 * showNotification before any intent is built, while the NotificationManager and both counters
 * live in the companion object and are shared by every instance.
 */
package com.melvelio.aravali.fcm

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.DebugLogger
import com.melvelio.aravali.views.activities.MainActivity

import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicInteger

class ShowNotification {
    private var mContext : Context?= null
    /**
     * Set from the payload's "delivery_medium" at the start of each showNotification call and read
     * by getDeleteIntent and getContentIntent, so every PendingIntent built during that call
     * carries the same value; when it is null the key is left out of their bundles.
     */
    private var deliveryMedium : String ?= null


    /**
     * Everything here is static, so the counters and the cached manager are shared by all
     * ShowNotification objects, however they were created.
     */
    companion object {
        /**
         * Stored by showNotification and by the context overload of dismissNotification; the
         * id-only dismissNotification relies on it and cancels nothing while it is still null.
         */
        private var notificationManager: NotificationManager?= null
        /**
         * incrementAndGet makes the first notification id 1, and each later notification gets the
         * next number, so notifications posted in one process never replace one another.
         */
        private val NOTIFICATION_ID = AtomicInteger(0)
        /**
         * Gives every PendingIntent built here its own request code.
         */
        private val REQUEST_CODE = AtomicInteger(0)
        val TAG : String = DebugLogger.makeLogTag(ShowNotification::class.java)
        /**
         * Each read constructs a fresh object, so a deliveryMedium set through one read is not
         * visible through a later one.
         */
        val instance
            get() = ShowNotification()

    }

    fun handleURINotification(data: Map<String, String>, context: Context) {

        // The payload is serialized only so it can be written to the debug log.
        val notificationDataItem = Gson().toJson(data)
        Log.d("NotificationDataItem", notificationDataItem)
        val imageURI= data.get("image")
        // submit(1024, 500).get() blocks the calling thread until Glide finishes, so the
        // notification is posted before this method returns; Glide's get() throws
        // IllegalArgumentException when called on the main thread, and the catch below only prints
        // it.
        try {
        if (!CommonUtil.textIsEmpty(imageURI)) {
            // Notification has an image: load it, then show the notification from the listener
               Glide
                        .with(context)
                        .asBitmap()
                        .load(imageURI)
                        .addListener(object : RequestListener<Bitmap>{
                            // A failed load still shows the notification, just without an image;
                            // returning false lets the failure reach the future, so get() then
                            // throws an ExecutionException that the catch below prints.
                            @SuppressLint("ResourceType")
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any,
                                target: Target<Bitmap>,
                                isFirstResource: Boolean
                            ): Boolean {
                                showNotification(data, context, null)
                                return false
                            }

                            // Returning false lets Glide also complete the future normally; the
                            // bitmap, requested at 1024x500 by submit, goes straight to
                            // showNotification.
                            override fun onResourceReady(
                                resource: Bitmap,
                                model: Any,
                                target: Target<Bitmap>,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                showNotification(data, context, resource)
                                return false
                            }

                        })
                        .submit(1024, 500)
                        .get();


        } else {
            // No image in the notification, just continue showing notification with null image
            showNotification(data, context, null)
        } } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } catch (e: java.lang.IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds and posts one notification; image is a preloaded bitmap or null, and it is used only
     * when the payload also names an "image".
     */
    fun showNotification(data: Map<String, String>, context: Context, image: Bitmap?) {
        val message = data["message"]
        val description = data["description"]
        var imageURI = data["image"]
        val imageUrl = data["uri"]
        val notificationType = data["notification_type"]
        // Stored before any intent is built, because getDeleteIntent and getContentIntent read
        // this field rather than taking it as a parameter.
        deliveryMedium = data["delivery_medium"]
        val type = data["type"]
        // Sent back in every intent bundle as "notification_id"; a payload without that key sends
        // the literal "not available" instead.
        val uriString=  data["notification_id"] ?: "not available"
        // When "uri" is missing an empty Uri is parsed; this value becomes the intent data for
        // MainActivity and the "notification_uri" extra in both kinds of intent.
        val uri :Uri =  Uri.parse(imageUrl ?: "")
        var channelId = data["n_channel_id"]
        var channelName = data["n_channel_name"]
        val channelDescription = data["n_channel_description"]
        // A missing key gives an empty label, which skips the action button in the
        // "title_description" case.
        val buttonLabel = if (data.containsKey("button_label")) data["button_label"] else ""
        // The value is parsed with toInt, so a non-numeric string throws NumberFormatException,
        // which nothing here catches; an absent key falls back to IMPORTANCE_MAX.
        val priority: Int =
            if (data.containsKey("n_channel_priority")) data["n_channel_priority"]!!.toInt() else NotificationManager.IMPORTANCE_MAX

        // Both values are replaced together when either one is empty, so a payload that gives an
        // id but no name still ends up on the default channel.
        if (CommonUtil.textIsEmpty(channelId) || CommonUtil.textIsEmpty(channelName)) {
            channelName = context.getString(R.string.notification_channel_default)
            channelId = "notification_podcast_channel"
        }

        // The image is only used when the payload names one
        var notificationImage: Bitmap? = null
        try {
            if (!CommonUtil.textIsEmpty(imageURI)) {
                notificationImage = image
            }
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

        // Channels exist only from Android O; on older versions the priority and sound are applied
        // only through the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupChannels(channelId!!, channelName!!, channelDescription, priority, context)
        }

        // Used as the notify id and passed into the custom layouts so that their click intents can
        // cancel this exact notification; the builder's own delete intent carries -1 instead.
        val conversationId = NOTIFICATION_ID.incrementAndGet()

        /* Main Notification Builder Object */
        val notificationBuilder =
            NotificationCompat.Builder(context, channelId!!) //Setting value of channel id to builder
                .setAutoCancel(true)
                .setColor(CommonUtil.getColorFromAttr(R.attr.orange))
               .setDeleteIntent(getDeleteIntent(uri,uriString, -1, context))
                .setSmallIcon(R.drawable.notification_icon_transparent)

        var soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        //get sound from notification payload
        val sound = data["notification_sound"]
        // Only a case-insensitive "cuckoo" switches from the default notification tone to a sound
        // packaged with the app; from Android O the channel's sound set in setupChannels takes
        // precedence over this builder value.
        if (sound != null && sound.equals("cuckoo", ignoreCase = true)) {
            soundUri = Uri.parse("android.resource://" + context.packageName + "/2131820545")
            notificationBuilder.setSound(soundUri)
        } else {
            notificationBuilder.setSound(soundUri)
        }

        // Each IMPORTANCE_* value is translated to a NotificationCompat priority, for example "4"
        // is IMPORTANCE_HIGH and gives PRIORITY_HIGH; any other value, such as IMPORTANCE_MIN,
        // leaves the builder's default priority.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            when (priority) {
                NotificationManager.IMPORTANCE_MAX -> notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
                NotificationManager.IMPORTANCE_HIGH -> notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
                NotificationManager.IMPORTANCE_DEFAULT -> notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
                NotificationManager.IMPORTANCE_LOW -> notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW)
            }
        }

        // A missing "description" or "message" leaves that text unset rather than blank.
        if (description != null) {
            notificationBuilder.setContentText(description)
        }
        if (message != null) {
            notificationBuilder.setContentTitle(message)
        }

        // An empty string counts the same as a missing key here; with an image the "uri" case also
        // expands into a big picture and uses the image as the large icon.
        if (notificationType == null || notificationType.isEmpty()) {
            // Without a notification type only "uri" notifications get a content intent
            if (type != null && type == "uri") {
                if (notificationImage != null) {
                    notificationBuilder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(notificationImage))
                        .setLargeIcon(notificationImage)
                        .setContentIntent(getContentIntent(uri, uriString, -1, context))
                } else
                    notificationBuilder.setContentIntent(getContentIntent(uri, uriString, -1, context))
            }
        } else {
            // isAdded is set as soon as a known type matches, before the case checks its data, so
            // a known type whose message, description or image is missing skips the fallback and
            // posts with only title and text and no content intent.
            var isAdded= false
            when (notificationType) {
                "player" -> {
                    // "player" requires a message; the expanded view is added only when there is
                    // an image, while the collapsed view accepts a null bitmap, and every click
                    // target carries conversationId.
                    isAdded= true
                    if (message != null) {
                        if ( notificationImage != null) {
                            notificationBuilder.setCustomContentView(getNotificationLayoutPlayerCollapsed(message, description, notificationImage, uri, uriString,conversationId, context))
                                .setCustomBigContentView(getNotificationLayoutPlayerExpanded(message, description, notificationImage, uri,uriString,conversationId, context))
                        } else
                            notificationBuilder.setCustomContentView(getNotificationLayoutPlayerCollapsed(message, description, notificationImage,uri,uriString,conversationId, context))
                    }
                }
                "title_description_image" -> {
                    // Without an image this case adds no style and no content intent.
                    isAdded= true
                    if (notificationImage != null) {
                        notificationBuilder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(notificationImage))
                            .setLargeIcon(notificationImage)
                            .setContentIntent(getContentIntent(uri, uriString, -1, context))
                    }
                }
                "title_big_image" -> {
                    // Follows the same pattern as "player" but uses the title-and-image layouts,
                    // so the description is not shown.
                    isAdded= true
                    if (message != null) {
                        if ( notificationImage != null) {
                            notificationBuilder.setCustomContentView(getNotificationLayoutTitleBigImageCollapsed(message, notificationImage, uri,uriString,conversationId, context))
                                .setCustomBigContentView(getNotificationLayoutTitleBigImageExpanded(message, notificationImage,uri,uriString,conversationId, context))
                        } else
                            notificationBuilder.setCustomContentView(getNotificationLayoutTitleBigImageCollapsed(message, notificationImage,uri,uriString,conversationId, context))
                    }
                }
                "title_description" -> {
                    // The optional button has icon 0 and leads to the same destination as a tap,
                    // through its own PendingIntent.
                    isAdded= true
                    if (description != null) {
                        notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(description))
                            .setContentIntent(getContentIntent(uri, uriString, -1, context))
                        if (!CommonUtil.textIsEmpty(buttonLabel))
                            notificationBuilder.addAction(0, buttonLabel , getContentIntent(uri, uriString, -1, context))
                        if ( notificationImage != null)
                            notificationBuilder.setLargeIcon(notificationImage)
                    }
                }
                "title_description_image_action" -> {
                    // The collapsed layout never shows the image; only the expanded one does, and
                    // its left button fires the delete intent instead of opening the app.
                    isAdded= true
                    if (message != null) {
                        if ( notificationImage != null) {
                            notificationBuilder.setCustomContentView(getNotificationLayoutCollapsed(message, description,uri,uriString,conversationId, context))
                                .setCustomBigContentView(getNotificationLayoutExpanded(message, description, notificationImage, uri,uriString,conversationId, context))
                        } else
                            notificationBuilder.setCustomContentView(getNotificationLayoutCollapsed(message, description, uri,uriString,conversationId, context))
                    }
                }
            }
            // For unrecognized types the description takes priority over the image, so a payload
            // with both shows expandable text and no picture.
            if (!isAdded) {
                if (description != null) {
                    notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(description))
                        .setContentIntent(getContentIntent(uri, uriString, -1, context))
                } else if (notificationImage != null) {
                    notificationBuilder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(notificationImage))
                        .setLargeIcon(notificationImage)
                        .setContentIntent(getContentIntent(uri, uriString, -1, context))
                } else
                    notificationBuilder.setContentIntent(getContentIntent(uri, uriString, -1, context))
            }

        }


        // Stored in the companion so that the id-only dismissNotification can cancel later.
        notificationManager = (context.getSystemService(Context.NOTIFICATION_SERVICE)) as NotificationManager
        // conversationId is fresh on every call, so this always posts a new notification rather
        // than updating an existing one.
        notificationManager?.notify(conversationId, notificationBuilder.build())
    }

    /**
     * The image, title, text and right button all open the app, while the left button sends the
     * dismiss broadcast; every intent carries notificationId so that the receiving side can cancel
     * this notification.
     */
    private fun getNotificationLayoutExpanded(message: String?, description: String?, image: Bitmap?, uri :Uri,uriString:String, notificationId :Int,context: Context): RemoteViews {
        val notificationLayoutExpanded = RemoteViews(context.packageName, R.layout.notification_expanded_layout)

        notificationLayoutExpanded.setImageViewBitmap(R.id.notification_img, image)
        notificationLayoutExpanded.setTextViewText(R.id.content_title, message)
        notificationLayoutExpanded.setTextViewText(R.id.content_text, description)

        notificationLayoutExpanded.setOnClickPendingIntent(R.id.left_button, getDeleteIntent(uri,uriString, notificationId, context))
        notificationLayoutExpanded.setOnClickPendingIntent(R.id.right_button, getContentIntent(uri,uriString, notificationId, context))
        notificationLayoutExpanded.setOnClickPendingIntent(R.id.notification_img, getContentIntent(uri,uriString, notificationId, context))
        notificationLayoutExpanded.setOnClickPendingIntent(R.id.content_text, getContentIntent(uri,uriString, notificationId, context))
        notificationLayoutExpanded.setOnClickPendingIntent(R.id.content_title, getContentIntent(uri,uriString, notificationId, context))

        return notificationLayoutExpanded
    }

    /**
     * Shows only the title and text, with a single click target on the collapse_notification view.
     */
    private fun getNotificationLayoutCollapsed(message: String?, description: String?, uri :Uri,uriString:String, notificationId :Int,context: Context): RemoteViews {
        val notificationLayoutExpanded = RemoteViews(context.packageName, R.layout.notification_collapsed_layout)

        notificationLayoutExpanded.setTextViewText(R.id.content_title, message)
        notificationLayoutExpanded.setTextViewText(R.id.content_text, description)

        notificationLayoutExpanded.setOnClickPendingIntent(R.id.collapse_notification,  getContentIntent(uri,uriString, notificationId, context))

        return notificationLayoutExpanded
    }

    /**
     * prev, next, play_pause, the parent area and both texts all launch the same content intent;
     * none of these views gets a separate playback action here.
     */
    private fun getNotificationLayoutPlayerExpanded(message: String?, description: String?, image: Bitmap?, uri :Uri, uriString:String, notificationId :Int,context: Context): RemoteViews {
        val notificationLayoutExpanded = RemoteViews(context.packageName, R.layout.notification_player_expanded_layout)

        notificationLayoutExpanded.setImageViewBitmap(R.id.big_icon, image)
        notificationLayoutExpanded.setTextViewText(R.id.content_title, message)
        notificationLayoutExpanded.setTextViewText(R.id.content_text, description)

        notificationLayoutExpanded.setOnClickPendingIntent(R.id.prev, getContentIntent(uri,uriString, notificationId, context))
        notificationLayoutExpanded.setOnClickPendingIntent(R.id.parent, getContentIntent(uri,uriString, notificationId, context))
        notificationLayoutExpanded.setOnClickPendingIntent(R.id.next,  getContentIntent(uri,uriString, notificationId, context))
        notificationLayoutExpanded.setOnClickPendingIntent(R.id.play_pause,  getContentIntent(uri,uriString, notificationId, context))
        notificationLayoutExpanded.setOnClickPendingIntent(R.id.content_text, getContentIntent(uri,uriString, notificationId, context));
        notificationLayoutExpanded.setOnClickPendingIntent(R.id.content_title, getContentIntent( uri,uriString,notificationId, context));

        return notificationLayoutExpanded
    }

    /**
     * image may be null here; play_pause, parent and both texts open the content intent.
     */
    private fun getNotificationLayoutPlayerCollapsed(message: String?, description: String?, image: Bitmap?, uri :Uri, uriString:String, notificationId :Int,context: Context): RemoteViews {
        val notificationLayoutExpanded = RemoteViews(context.packageName, R.layout.notification_player_collapsed_layout)

        notificationLayoutExpanded.setImageViewBitmap(R.id.big_icon, image)
        notificationLayoutExpanded.setTextViewText(R.id.content_title, message)
        notificationLayoutExpanded.setTextViewText(R.id.content_text, description)
        notificationLayoutExpanded.setOnClickPendingIntent(R.id.play_pause,  getContentIntent(uri,uriString, notificationId, context))
        notificationLayoutExpanded.setOnClickPendingIntent(R.id.parent, getContentIntent(uri,uriString, notificationId, context))
        notificationLayoutExpanded.setOnClickPendingIntent(R.id.content_text, getContentIntent(uri,uriString, notificationId, context));
        notificationLayoutExpanded.setOnClickPendingIntent(R.id.content_title, getContentIntent( uri,uriString,notificationId, context));

        return notificationLayoutExpanded
    }

    /**
     * image may be null, because showNotification also uses this view when no bitmap was loaded.
     */
    private fun getNotificationLayoutTitleBigImageCollapsed(message: String?, image: Bitmap?, uri :Uri,uriString:String, notificationId :Int,context: Context): RemoteViews {
        val notificationTitleBigImage = RemoteViews(context.packageName, R.layout.notification_title_bigimage_collapsed_layout)

        notificationTitleBigImage.setImageViewBitmap(R.id.big_icon, image)
        notificationTitleBigImage.setTextViewText(R.id.content_title, message)
        notificationTitleBigImage.setOnClickPendingIntent(R.id.big_icon, getContentIntent(uri, uriString,notificationId, context))
        notificationTitleBigImage.setOnClickPendingIntent(R.id.content_title, getContentIntent(uri,uriString, notificationId, context))
        return notificationTitleBigImage
    }

    /**
     * Takes a non-null Bitmap, so showNotification calls it only inside the branch where an image
     * is present.
     */
    private fun getNotificationLayoutTitleBigImageExpanded(message: String?, image: Bitmap, uri :Uri,uriString:String, notificationId :Int,context: Context): RemoteViews {
        val notificationTitleBigImage = RemoteViews(context.packageName, R.layout.notification_title_bigimage_expanded_layout)

        notificationTitleBigImage.setImageViewBitmap(R.id.big_icon, image)
        notificationTitleBigImage.setTextViewText(R.id.content_title, message)

        notificationTitleBigImage.setOnClickPendingIntent(R.id.content_title, getContentIntent( uri,uriString,notificationId, context))
        notificationTitleBigImage.setOnClickPendingIntent(R.id.big_icon, getContentIntent( uri,uriString, notificationId, context))

        return notificationTitleBigImage
    }

    /**
     * Creates the channel before anything is posted to it; when the id already exists, Android
     * keeps user-facing settings such as importance and sound, so a different priority in a later
     * payload for the same id has no effect.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun setupChannels(channelId: String , channelName : String, channelDescription:String?, priority: Int, context: Context) {
        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()

        // priority is used unchanged as the channel importance, so without "n_channel_priority"
        // the channel is created at IMPORTANCE_MAX.
        val mChannel = NotificationChannel(
            channelId, channelName,
            priority
        )
        mChannel.enableLights(true)
        mChannel.lightColor = Color.RED
        mChannel.enableVibration(true)
        // The channel always uses the default notification tone, whatever the builder chose for
        // "cuckoo".
        mChannel.setSound(
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
            audioAttributes
        )

        if (channelDescription != null) {
            mChannel.description = channelDescription
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        notificationManager.createNotificationChannel(mChannel)
    }


    /**
     * Broadcast fired when the user clears the notification or taps the expanded layout's left
     * button; id is -1 for the builder's delete intent and conversationId for that button.
     */
    private fun getDeleteIntent(uri: Uri, uriString : String,id: Int, context: Context): PendingIntent {
        val bundle = Bundle()
        bundle.putString("notification_uri", uri.toString())
        bundle.putString("notification_id", uriString)

        if (deliveryMedium != null) {
            bundle.putString("delivery_medium", deliveryMedium)
        }

        val intent = Intent(context, com.melvelio.aravali.fcm.NotificationBroadcastReceiver::class.java)
        intent.action = "notification_dismiss"
        intent.putExtra("notification_dismiss", bundle)
        intent.putExtra("notification_dismiss_id", id)


        // Every delete intent gets its own request code, so FLAG_CANCEL_CURRENT does not cancel
        // a PendingIntent held by another notification or button.
        return PendingIntent.getBroadcast(
                context,
                REQUEST_CODE.incrementAndGet(),
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT)

    }

    /**
     * The uri becomes the intent data and is repeated in the bundle, together with the payload's
     * id string and, when it is set, deliveryMedium.
     */
    private fun getContentIntent(uri: Uri,notificationId:String, id: Int, context: Context): PendingIntent {
        val bundle = Bundle()
        bundle.putString("notification_id", notificationId)
        bundle.putString("notification_uri", uri.toString())


        if (deliveryMedium != null) {
            bundle.putString("delivery_medium", deliveryMedium)
        }

        val intent = Intent(context, MainActivity::class.java)

        intent.data = uri

        intent.putExtra("notification_tapped", bundle)
        // onNotificationDismiss reads this value: -1 comes from the standard content intents, and
        // conversationId from the custom layouts.
        intent.putExtra("notification_dismiss_id", id)

        intent.action = "notification_uri"
        // If MainActivity is already in the task, the activities above it are finished before it
        // receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // PendingIntents are matched on action, data and component, not extras. Each call uses its
        // own request code, so content intents for the same uri stay distinct, and FLAG_ONE_SHOT
        // lets each fire once.
        return PendingIntent.getActivity(
            context, REQUEST_CODE.incrementAndGet(),
            intent,
            PendingIntent.FLAG_ONE_SHOT
        )


    }

    /**
     * Cancels through the cached manager, so before any notification has been posted in this
     * process nothing is cancelled; the event is logged only when a bundle is passed.
     */
    fun dismissNotification(id: Int, bundle: Bundle?) {
        if (bundle != null) {
            logNotificationDismissEvent(bundle)
        }
        notificationManager?.cancel(id)
    }

    /**
     * First fetches the manager from context and stores it in the companion, so later id-only
     * calls can use it.
     */
    fun dismissNotification(context: Context?, id: Int, bundle: Bundle?) {
        if (bundle != null) {
            logNotificationDismissEvent(bundle)
        }
        notificationManager = (context?.getSystemService(Context.NOTIFICATION_SERVICE)) as NotificationManager
        notificationManager?.cancel(id)
    }

    /**
     * Adds each of the three keys only when it is present in the bundle, then sends the event;
     * values are read with the untyped get, so whatever type was stored is passed through
     * unchanged.
     */
    private fun logNotificationDismissEvent(bundle: Bundle) {
        val eventBuilder = EventsManager.setEventName("notification_dismiss")
        if (bundle.get("notification_id") != null) {
            eventBuilder.addProperty(
                    "notification_id",
                    bundle.get("notification_id")
            )
        }

        if (bundle.get("notification_uri") != null) {
            eventBuilder.addProperty(
                    "notification_uri",
                    bundle.get("notification_uri")
            )
        }

        if (bundle.get("delivery_medium") != null) {
            eventBuilder.addProperty(
                    "delivery_medium",
                    bundle.get("delivery_medium")
            )
        }

        eventBuilder.send()
    }


    fun onNotificationDismiss(intent: Intent) {
        // Only intents that carry the "notification_tapped" bundle from getContentIntent are
        // processed.
        if (intent.hasExtra("notification_tapped")) {
            // handle on dismiss here
            val bundle = intent.getBundleExtra("notification_tapped")
            // Defaults to 0 when the extra is missing; the -1 from the standard content intents
            // fails the check below, so only clicks from custom layouts (ids from 1 upward) are
            // logged and cancelled.
            val notificationDismissId = intent.getIntExtra("notification_dismiss_id", 0)

            if (notificationDismissId > -1) {
                logNotificationDismissEvent(bundle!!)
                // The event has already been logged from this bundle, so null is passed to avoid
                // logging it a second time.
                dismissNotification(notificationDismissId, null)
            }
        }
    }

}
