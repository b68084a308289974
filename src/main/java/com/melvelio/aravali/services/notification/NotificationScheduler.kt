/*
 * Receives the alarm broadcast, fetches pending notifications from the API for this app instance,
 * and shows those not already stored locally. onReceive holds a partial wake lock and an async
 * broadcast result while the request runs on an IO thread; the response is handled on the main
 * thread, and both are released when the stream ends. Each shown id is written to NotificationRepo
 * first, so a later fetch skips it through checkIfExists. showNotification turns each item into a
 * data map and passes it to ShowNotification after sending an analytics event.
 */
package com.melvelio.aravali.services.notification

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PowerManager
import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.database.MapDbEntities
import com.melvelio.aravali.database.entities.NotificationEntity
import com.melvelio.aravali.database.repo.NotificationRepo
import com.melvelio.aravali.fcm.ShowNotification
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.notification.KukuFMNotification
import com.melvelio.aravali.model.notification.KukuFMNotificationItem
import com.melvelio.aravali.model.response.NotificationResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import com.melvelio.aravali.utils.DebugLogger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class NotificationScheduler : BroadcastReceiver() {
    val TAG = DebugLogger.makeLogTag(NotificationScheduler::class.java)
    private var notificationRepo: NotificationRepo? = null
    /**
     * Filled by onSuccess, which stops adding once it holds three entries.
     */
    private val notificationList: ArrayList<KukuFMNotification> = ArrayList()

    @SuppressLint("CheckResult")
    override fun onReceive(context: Context, intent: Intent?) {
        //  acquire a partial wakelock
        val wl = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG)
        // Acquired without a timeout; its only release is in doFinally, so it stays held until the
        // request stream ends.
        wl.acquire()
        // The broadcast and the wake lock are held until the fetch below ends.
        val pendingResult = goAsync()
        notificationRepo = NotificationRepo(context)
        // Passed as the only argument of the getNotification request.
        val appInstanceId = FirebaseInstanceId.getInstance().id
        DebugLogger.d(TAG, "appInstanceId $appInstanceId")
        KukuFMApplication.getInstance().getAPIService().getNotification(
            appInstanceId.toString()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // Runs after success, failure or disposal, ending the wake lock and the async
                // broadcast together.
                wl.release()
                pendingResult?.finish()
            }
            .subscribeWith(object : CallbackWrapper<Response<NotificationResponse>>() {
                public override fun onSuccess(t: Response<NotificationResponse>) {
                    t.body()?.let {
                        val list = it.data
                        val idList = ArrayList<String>()
                        for (i in list.indices) {
                            // Every item must carry a notification_id; a null one throws here.
                            idList.add(list[i].notification_id!!)
                        }
                        // Returns the stored entities matching any of these ids, which are the
                        // ones inserted on an earlier run.
                        val notificationEntities = notificationRepo!!.getByNotificationIds(idList.toTypedArray())
                        // Keeps response order and stops at three: with five ids of which one is
                        // stored, the first three of the other four are queued.
                        list.forEach { x ->
                            if (!checkIfExists(notificationEntities, x.notification_id!!) && notificationList.size < 3) {
                                notificationList.add(x)
                            }
                        }

                        DebugLogger.d(TAG, "Notification response success")

                        if (notificationList.size > 0) {
                            //SHOW NOTIFICATION AND INSERT INTO THE NOTIFICATION TABLE TO AVOID DUPLICATE NOTIFICATION TO THE USER
                            notificationList.forEach { data ->
                                val notificationEntity = MapDbEntities.createNotificationEntity(data.notification_id!!)

                                // Inserted before showing, so the next fetch treats this id as
                                // already delivered.
                                notificationRepo?.insert(notificationEntity)
                                showNotification(data, context = context)
                            }
                        }
                    }
                }

                // Failure only logs; the next firing of the repeating alarm triggers another
                // fetch.
                public override fun onFailure(code: Int, message: String) {
                    DebugLogger.d(TAG, message)
                }
            })

        // Logged as soon as the request is subscribed, before any response arrives.
        Log.d(TAG, "Alarm onReceive")

    }

    private fun checkIfExists(notificationEntities: List<NotificationEntity>, id: String): Boolean {
        for (i in notificationEntities.indices) {
            // Case-insensitive match, so a stored "AB12" counts as existing for id "ab12".
            if (notificationEntities[i].notificationId.equals(id, true)) return true
        }
        return false
    }

    private fun showNotification(n: KukuFMNotification, context: Context) {
        // Only non-null fields are copied under their keys, so absent fields are simply missing
        // from the bundle; notification_id is always put.
        val bundle: Bundle = Bundle()
        val notificationContent: KukuFMNotificationItem = n.notificationDataItem

        notificationContent.channel_name?.let { bundle.putString("n_channel_name", it) }
        notificationContent.channel_description?.let {
            bundle.putString(
                "n_channel_description",
                it
            )
        }
        notificationContent.image?.let { bundle.putString("image", it) }
        notificationContent.message?.let { bundle.putString("message", it) }
        notificationContent.channel_priority?.let { bundle.putInt("n_channel_priority", it) }
        notificationContent.uri?.let { bundle.putString("uri", it) }
        notificationContent.channel_id?.let { bundle.putString("n_channel_id", it) }
        notificationContent.notification_type?.let {
            bundle.putString(
                "notification_type",
                it
            )
        }
        notificationContent.type?.let { bundle.putString("type", it) }
        notificationContent.description?.let {
            bundle.putString(
                "description",
                it
            )
        }
        notificationContent.notification_sound?.let {
            bundle.putString(
                "notification_sound", it
            )
        }
        bundle.putString("notification_id", n.notification_id)

        // Wraps the bundle as a RemoteMessage and takes its data map, the form
        // handleURINotification accepts.
        val message = RemoteMessage(bundle).data

        // The analytics event is sent before the notification is handed to ShowNotification.
        notificationEvent(n.notification_id, notificationContent.uri)
        ShowNotification.instance.handleURINotification(message, context)
    }

    /**
     * notification_id must be non-null; a notification without a uri is logged with an empty one.
     */
    private fun notificationEvent(notification_id: String?, uri: String?) {

        EventsManager.setEventName("notification_received")
            .addProperty("notification_uri", uri.orEmpty())
            .addProperty("notification_id", notification_id!!)
            .addProperty("delivery_medium", "delivery_medium_backend")
            .send()

    }
}
