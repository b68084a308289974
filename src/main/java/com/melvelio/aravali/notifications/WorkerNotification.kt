/*
 * Builds and posts status notifications for episode downloads and uploads. Each entry function
 * maps the entity's streaming status to a title, icon, notification ID and ongoing flag. It then
 * makes sure a channel exists on Android O and later, adds a Cancel broadcast action while the
 * transfer is in progress, posts the notification and returns the builder. The matching update
 * function reuses that builder to re-post new percentages under the same progress ID, so the entry
 * function must run first. Finished and failed states use their own IDs, so they appear beside the
 * progress notification instead of replacing it.
 */
package com.melvelio.aravali.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.melvelio.aravali.R
import com.melvelio.aravali.constants.Constants
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.database.entities.EpisodeUploadEntity
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.fcm.NotificationBroadcastReceiver
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.activities.MainActivity

object WorkerNotification {

    /**
     * Fallback channel ID for downloads whose entity has no usable channel ID or name.
     */
    private var NOTIFICATION_EPISODE_DOWNLOAD = "notification_episode_download"

    /**
     * Fallback channel ID that every upload notification ends up using.
     */
    private var NOTIFICATION_EPISODE_UPLOAD = "notification_episode_upload"

    /**
     * Posts the notification for one download's current status and returns the builder, so
     * progress updates can re-post it without building it again.
     */
    fun notification(
        context: Context,
        entity: EpisodeDownloadEntity
    ): NotificationCompat.Builder? {
        var title = ""
        val percentage = entity.percentageDownload
        var notificationID = 0
        val res: Int
        val ongoing: Boolean
        // Picks icon, ID and title from the status. For example, PROGRESS on an entity titled Ep 3
        // gives "Downloading Ep 3" under the progress ID with the system download icon. A null
        // title throws for these three statuses.
        title = when (entity.fileStreamingStatusAsEnum) {
            FileStreamingStatus.PROGRESS -> {
                res = android.R.drawable.stat_sys_download
                ongoing = true
                notificationID = Constants.DOWNLOAD_PROGRESS_NOTIFICATION_ID
                "Downloading ${entity.title!!}"
            }
            FileStreamingStatus.FINISHED -> {
                res = R.drawable.notification_icon_transparent
                ongoing = false
                notificationID = Constants.DOWNLOAD_SUCCESS_NOTIFICATION_ID
                "Downloaded ${entity.title!!}"
            }
            FileStreamingStatus.FAILED -> {
                res = R.drawable.notification_icon_transparent
                ongoing = false
                notificationID = Constants.DOWNLOAD_FAILED_NOTIFICATION_ID
                "Downloading Failed ${entity.title!!}"
            }
            else -> {
                // Any other status keeps an empty title and leaves notificationID at 0.
                ongoing = true
                res = R.drawable.notification_icon_transparent
                ""
            }
        }
        Log.d("WorkerNotification", "$percentage - $notificationID")
        val message: String? = entity.title
        var channel_id = entity.channelId.toString()
        var channel_name = entity.channelName
        val description = entity.description
        // Falls back to the shared download channel when the ID string is empty or the name is
        // null or empty, so setupChannels always receives a non-null name.
        if (TextUtils.isEmpty(channel_id) || channel_name == null || TextUtils.isEmpty(channel_name)) {
            channel_id = NOTIFICATION_EPISODE_DOWNLOAD
            channel_name = context.getString(R.string.notification_episode_download_channel)
        }
        // Notification channels exist only from Android O onward, so older versions skip channel
        // setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WorkerNotification.setupChannels(context, channel_id, channel_name!!, description)
        }

        val broadcastIntent = Intent(context.applicationContext, NotificationBroadcastReceiver::class.java)
        broadcastIntent.action = NotificationBroadcastReceiver.Commands.DOWNLOAD_CANCEL
        broadcastIntent.putExtra("episode_id", entity.id)
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier download cancel intent, so
        // the button carries the latest episode_id. Uploads use code 1, so the two never overwrite
        // each other.
        val actionIntent = PendingIntent.getBroadcast(
            context,
            0,
            broadcastIntent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )

        val nb: NotificationCompat.Builder = NotificationCompat.Builder(context, channel_id)
            .setSmallIcon(res)
            .setContentTitle(title)
            .setAutoCancel(ongoing)
            .setCategory(Notification.CATEGORY_PROGRESS)
            .setColor(CommonUtil.getColorFromAttr(R.attr.orange))
        // Only in-progress downloads get a determinate bar out of 100 (a percentage of 42 fills
        // 42%) and the Cancel button. Finished and failed downloads show neither.
        when(entity.fileStreamingStatusAsEnum) {
            FileStreamingStatus.PROGRESS -> {
                nb.setProgress(100, percentage, ongoing.not())
                nb.addAction(0, "Cancel", actionIntent)
            }
            else -> {}
        }

        if(message != null){
            nb.setContentText(message)
        }

        // A tap opens MainActivity with open_library_downloads set. CLEAR_TOP clears any
        // activities above an existing instance, and FLAG_ONE_SHOT lets the intent fire only once.
        val intent = Intent(context, MainActivity::class.java)
        intent.apply {
            putExtra("open_library_downloads", true)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val contentIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_ONE_SHOT
        )
        nb.setContentIntent(contentIntent)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager?.let { notificationManager ->
            val notification = nb.build()
            // In-progress notifications are pinned so the user cannot swipe them away. Otherwise
            // the flags are replaced by auto-cancel alone, so a finished or failed notification
            // disappears when tapped.
            if(ongoing){
                notification.flags =
                    notification.flags or Notification.FLAG_ONGOING_EVENT or Notification.FLAG_NO_CLEAR
            }
            else{
                notification.flags = Notification.FLAG_AUTO_CANCEL
            }
            notificationManager.notify(notificationID, notification)
        }

        // Callers keep this builder to pass to updateDownloadProgressiveNotification.
        return nb
    }

    /**
     * Upload counterpart of notification, with the same steps. It differs in using upload icons
     * and IDs, the episodeId extra, request code 1, the primary colour, and no extra on the tap
     * intent.
     */
    fun uploadNotification(
        context: Context,
        entity: EpisodeUploadEntity
    ): NotificationCompat.Builder? {
        var title = ""
        val percentage = entity.percentageUploaded
        var notificationID = 0
        val res: Int
        val ongoing: Boolean
        title = when (entity.statusAsEnum) {
            FileStreamingStatus.PROGRESS -> {
                res = android.R.drawable.stat_sys_upload
                ongoing = true
                notificationID = Constants.UPLOAD_PROGRESS_NOTIFICATION_ID
                "Uploading ${entity.title!!}"
            }
            FileStreamingStatus.FINISHED -> {
                res = R.drawable.notification_icon_transparent
                ongoing = false
                notificationID = Constants.UPLOAD_SUCCESS_NOTIFICATION_ID
                "Uploaded ${entity.title!!}"
            }
            FileStreamingStatus.FAILED -> {
                res = R.drawable.notification_icon_transparent
                ongoing = false
                notificationID = Constants.UPLOAD_FAILED_NOTIFICATION_ID
                "Uploading Failed ${entity.title!!}"
            }
            else -> {
                ongoing = true
                res = R.drawable.notification_icon_transparent
                ""
            }
        }
        Log.d("WorkerNotification", "$percentage - $notificationID")
        val message: String? = entity.title
        var channel_id = entity.channelId.toString()
        // channel_name starts empty, so the check below always passes and every upload posts to
        // the shared upload channel, whatever channelId holds.
        var channel_name = ""
        val description = entity.description
        if (TextUtils.isEmpty(channel_id) || TextUtils.isEmpty(channel_name)) {
            channel_id = NOTIFICATION_EPISODE_UPLOAD
            channel_name = context.getString(R.string.notification_episode_upload_channel)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WorkerNotification.setupChannels(context, channel_id, channel_name, description)
        }

        val broadcastIntent = Intent(context.applicationContext, NotificationBroadcastReceiver::class.java)
        broadcastIntent.action = NotificationBroadcastReceiver.Commands.UPLOAD_CANCEL
        broadcastIntent.putExtra("episode_id", entity.episodeId)
        val actionIntent = PendingIntent.getBroadcast(
            context,
            1,
            broadcastIntent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )

        val nb: NotificationCompat.Builder = NotificationCompat.Builder(context, channel_id)
            .setSmallIcon(res)
            .setContentTitle(title)
            .setAutoCancel(ongoing)
            .setCategory(Notification.CATEGORY_PROGRESS)
            .setColor(CommonUtil.getColorFromAttr(R.attr.colorPrimary))
        when(entity.statusAsEnum) {
            FileStreamingStatus.PROGRESS -> {
                nb.setProgress(100, percentage, ongoing.not())
                nb.addAction(0, "Cancel", actionIntent)
            }
            else -> {}
        }

        if(message != null){
            nb.setContentText(message)
        }

        val intent = Intent(context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val contentIntent = PendingIntent.getActivity(
            context,
            1,
            intent,
            PendingIntent.FLAG_ONE_SHOT
        )
        nb.setContentIntent(contentIntent)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager?.let { it ->
            val notification = nb.build()
            if(ongoing){
                notification.flags =
                    notification.flags or Notification.FLAG_ONGOING_EVENT or Notification.FLAG_NO_CLEAR
            }
            else{
                notification.flags = Notification.FLAG_AUTO_CANCEL
            }
            notificationManager.notify(notificationID, notification)
        }

        return nb
    }

    /**
     * Re-posts the builder from notification with a new percentage under the download progress ID,
     * which replaces the visible notification in place. Everything set earlier, including the
     * Cancel action, carries over, and the result is always pinned as ongoing.
     */
    fun updateDownloadProgressiveNotification(
        context: Context,
        nb: NotificationCompat.Builder,
        percentage: Int
    ) {
        nb.setProgress(100, percentage, false)

        val notificationID = Constants.DOWNLOAD_PROGRESS_NOTIFICATION_ID
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager?.let { notificationManager ->
            val notification = nb.build()
            notification.flags = notification.flags or Notification.FLAG_ONGOING_EVENT or Notification.FLAG_NO_CLEAR
            notificationManager.notify(notificationID, notification)
        }
    }

    /**
     * Same as the download update, but it re-posts under the upload progress ID, so pass it the
     * builder returned by uploadNotification.
     */
    fun updateUploadProgressiveNotification(
        context: Context,
        nb: NotificationCompat.Builder,
        percentage: Int
    ) {
        nb.setProgress(100, percentage, false)

        val notificationID = Constants.UPLOAD_PROGRESS_NOTIFICATION_ID
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager?.let { notificationManager ->
            val notification = nb.build()
            notification.flags = notification.flags or Notification.FLAG_ONGOING_EVENT or Notification.FLAG_NO_CLEAR
            notificationManager.notify(notificationID, notification)
        }
    }

    /**
     * Registers a low-importance channel, which posts without sound. Calling this again for an
     * existing ID only updates that channel's name and description, so running it before every
     * post does not reset user settings.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun setupChannels(
        context: Context,
        CHANNEL_ID: String,
        channel_name: String,
        channel_description: String?
    ) {
        val notificationChannel = NotificationChannel(
            CHANNEL_ID,
            channel_name,
            NotificationManager.IMPORTANCE_LOW
        )
        notificationChannel.enableLights(true)
        notificationChannel.lightColor = Color.BLUE
        notificationChannel.enableVibration(true)
        if (channel_description != null) notificationChannel.description = channel_description
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Removes a posted notification by ID, such as DOWNLOAD_PROGRESS_NOTIFICATION_ID. This is
     * needed because the finished and failed notifications do not replace the progress one.
     */
    fun cancelNotification(ctx: Context, notifyId: Int) {
        val ns = Context.NOTIFICATION_SERVICE
        val notificationManager = ctx.getSystemService(ns) as NotificationManager
        notificationManager.cancel(notifyId)
    }
}
