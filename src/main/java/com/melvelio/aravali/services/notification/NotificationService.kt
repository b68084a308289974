/*
 * Service whose every start command registers the repeating notification alarm through
 * NotificationManager, and which asks the system to recreate it after it is killed.
 */
package com.melvelio.aravali.services.notification

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

class NotificationService : Service() {

    /**
     * Member Variables
     */

    private var manager = NotificationManager()

    override fun onCreate() {
        super.onCreate()
        manager = NotificationManager().getInstance()
        Log.d(manager.TAG, "Your Service Oncreate")

    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(manager.TAG, "onStartCommand")
        // Re-registering replaces any alarm with the same PendingIntent, so repeated starts do not
        // stack alarms.
        manager.setAlarm(this)
        return START_STICKY
    }

}
