/*
 * Follows local notifications from start to finish under Robolectric. Showing MainActivity starts
 * NotificationService, and the service's start command sets a repeating half-hour alarm. That
 * alarm's broadcast reaches NotificationScheduler, which holds a wake lock while it fetches the
 * server's notification and posts it. The test fires the broadcast twice and still expects exactly
 * one notification. It then opens the notification's content intent and waits for the episode
 * screen, using fragment helpers from FirebaseMessagingTest's companion.
 */
package com.melvelio.aravali.services.notification

import android.app.AlarmManager
import android.app.Notification
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.fcm.FirebaseMessagingTest.Companion.fragments
import com.melvelio.aravali.fcm.FirebaseMessagingTest.Companion.shows
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.fragments.EpisodeInfoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPowerManager

/** The local notifications that the main screen schedules: an alarm that fetches the server's notifications. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NotificationSchedulerTest {

    private fun notifications(): List<Notification> =
        shadowOf(AppHost.app.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager).allNotifications

    @Test
    fun theAlarmTheMainScreenSetsShowsTheServersNotificationOnceAndItsTapOpensTheEpisode() {
        AppHost.boot()
        AppHost.show(Intent(AppHost.app, MainActivity::class.java))
        // Takes started-service intents until it reaches NotificationService's, skipping the
        // others; first() throws if the queue runs out before that.
        val start = generateSequence { shadowOf(AppHost.app).nextStartedService }
            .first { it.component?.className == NotificationService::class.java.name }
        // Robolectric only records started services, so the test builds the service from that
        // intent and runs its start command itself.
        Robolectric.buildService(NotificationService::class.java, start).create().startCommand(0, 1)

        val alarm = shadowOf(AppHost.app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
            .first { it.interval == AlarmManager.INTERVAL_HALF_HOUR }
        val fired = shadowOf(alarm.operation).savedIntent
        assertEquals(NotificationScheduler::class.java.name, fired.component!!.className)
        // Calls the receiver directly with the intent saved in the alarm's PendingIntent, as the
        // alarm firing would.
        NotificationScheduler().onReceive(AppHost.app, fired)
        // the device is kept awake until the fetch has ended
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        assertTrue(AppHost.runUntil { notifications().isNotEmpty() })
        assertTrue(AppHost.runUntil { !ShadowPowerManager.getLatestWakeLock().isHeld })
        // Fires the same alarm a second time; after the wait, single() fails if this added another
        // notification.
        NotificationScheduler().onReceive(AppHost.app, fired)
        AppHost.run(1_500)
        val shown = notifications().single()
        assertEquals("Night Tales published The Well", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Something answers from below.", shown.extras.getString(Notification.EXTRA_TEXT))

        // Starts the activity that the content intent names, as a tap on the notification would.
        val main = AppHost.show(shadowOf(shown.contentIntent).savedIntent) as FragmentActivity
        assertTrue(AppHost.runUntil(15_000) {
            fragments(main.supportFragmentManager).any { it is EpisodeInfoFragment && shows(it, "The Well") }
        })
    }
}
