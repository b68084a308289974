/*
 * Handles incoming push data messages and token refreshes. A message is acted on only when it
 * carries a "notification_id" that NotificationRepo has not stored yet. That id is then recorded,
 * the payload is tagged with its delivery medium, an analytics event is sent, and the data map
 * goes to ShowNotification for display. Because of this check, each id is processed at most once,
 * even if it is delivered again.
 */
package com.melvelio.aravali.fcm

import android.app.Application
import android.content.Context
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.melvelio.aravali.database.MapDbEntities
import com.melvelio.aravali.database.repo.NotificationRepo
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.utils.DebugLogger

class FirebaseMessaging : FirebaseMessagingService() {

    private val TAG = FirebaseMessaging::class.java.simpleName

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        val application: Application = application
        // A new repo is built for every message.
        val notificationRepo: NotificationRepo? = NotificationRepo(application as Context)
        // A null message throws here before anything is logged or stored.
        remoteMessage!!.also { message ->
            if (message.data != null && message.data.size == 0) {
                // An empty payload is only logged, so no event is sent and nothing is displayed.
                DebugLogger.d(TAG, "Null value ")
            } else {
                DebugLogger.d(TAG, Gson().toJson(message.data))
                message.data?.also { data ->
                    val notificationId: String? = data["notification_id"]
                    // The lookup runs only when an id is present; otherwise the entity stays null.
                    var notificationEntity = notificationId?.let { notificationRepo!!.getByNotificationId(it) }
                    // The id is stored before display, so a repeat delivery of the same id finds
                    // an entity and returns below. A payload without an id also returns.
                    if (notificationId != null && notificationEntity == null){
                        notificationRepo!!.insert(MapDbEntities.createNotificationEntity(notificationId))
                    } else {
                        return@onMessageReceived
                    }
                    try {
                        // Writes the medium into the same map handed to handleURINotification, so
                        // the display code sees how the message arrived.
                        data["delivery_medium"] = "delivery_medium_fcm"
                        // The event is sent before display. A failure in either is caught below,
                        // after the id is already stored, so that id is not retried.
                        notificationEvent(
                            notification_id = data["notification_id"],
                            notificationUri = data["uri"]
                        )
                        ShowNotification.instance.handleURINotification(
                            data,
                            applicationContext
                        )
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        // The token argument is not passed on; registration is only told that the token changed.
        FirebaseAuthUserManager.registerFCMToken(tokenChanged = true)
    }

    private fun notificationEvent(notification_id: String?, notificationUri: String?) {
        // The id is non-null on the only call path, because the caller returns when it is missing.
        // A missing uri is sent as an empty string.
        EventsManager.setEventName("notification_received")
            .addProperty("notification_uri", notificationUri.orEmpty())
            .addProperty("notification_id", notification_id!!)
            .addProperty("delivery_medium", "delivery_medium_fcm")
            .send()
    }
}
