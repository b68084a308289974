package com.melvelio.aravali.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationManagerCompat
import com.melvelio.aravali.services.player.service.MusicService

/**
 * Started with the main screen, it learns when the user swipes the app away from the recent
 * tasks: the player stops and the app's notifications go, so no dead player notification stays.
 */
class NotificationListenerService : Service() {

    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        stopService(Intent(this, MusicService::class.java))
        NotificationManagerCompat.from(this).cancelAll()
        stopSelf()
    }
}
