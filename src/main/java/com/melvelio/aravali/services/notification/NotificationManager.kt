/*
 * Schedules and cancels a wake-up alarm that broadcasts to NotificationScheduler: setAlarm starts
 * it firing now and then every half hour, and cancelAlarm removes it by rebuilding the same
 * broadcast PendingIntent.
 */
package com.melvelio.aravali.services.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import com.melvelio.aravali.utils.DebugLogger

class NotificationManager {
    val TAG = DebugLogger.makeLogTag(NotificationManager::class.java)

    /**
     * Returns the manager held in this object's own INSTANCE field, creating and storing one on
     * the first call so later calls on the same object return it.
     */
    fun getInstance(): NotificationManager {
        if (INSTANCE == null)
            INSTANCE = NotificationManager()
        return INSTANCE!!
    }

    private var INSTANCE: NotificationManager? = null

    fun setAlarm(context: Context) {
        Log.d(TAG, "setAlarm")
        val _alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, NotificationScheduler::class.java)
        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            _alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent)
            _alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent)
        }
        // RTC_WAKEUP with a start time of now fires at once, waking the device if needed, then
        // repeats about every 30 minutes.
        _alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent)
    }

    fun cancelAlarm(context: Context) {
        val intent = Intent(context, NotificationScheduler::class.java)
        // Same target class and request code 0 as setAlarm, so this PendingIntent matches the
        // registered one and cancel removes that alarm.
        val sender = PendingIntent.getBroadcast(context, 0, intent, 0)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(sender)
    }
}
