/*
 * Drives ShareChosenIntentReceiver as the system would after a share. ShareManager starts the
 * chooser, and the test takes the broadcast PendingIntent made for the choice. It adds the chosen
 * component and passes the intent to onReceive. The checks cover the package kept as the last
 * share app and the episode's share count on the server.
 */
package com.melvelio.aravali.managers.sharetask

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.managers.ShareManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The share chooser's report of the app the user shared to. */
@RunWith(RobolectricTestRunner::class)
class ShareChosenIntentReceiverTest {

    /**
     * Fetched anew on each call, so shareCount is read fresh.
     */
    private fun episode() = KukuFMApplication.getInstance().getAPIService()
        .getEpisodeInfo("night-tales", "the-well").blockingFirst()!!.body()!!.episode!!

    /** Shares through the chooser as ShareManager does and answers as the system does once [chosen] is picked. */
    private fun shareTo(activity: Activity, anyType: Any, chosen: String) {
        ShareManager(activity, "", anyType, listener = null).startActivity(activity, "https://app.example/x", null, "Listen", null)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
        // FLAG_NO_CREATE only looks up the PendingIntent the share made for the receiver and
        // returns null if there is none.
        val report = PendingIntent.getBroadcast(activity, 0, Intent(activity, ShareChosenIntentReceiver::class.java), PendingIntent.FLAG_NO_CREATE)
        // The chooser adds the chosen component on delivery; here it is added to a copy of the
        // saved intent.
        val delivered = Intent(shadowOf(report).savedIntent).putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName(chosen, "$chosen.Share"))
        ShareChosenIntentReceiver().onReceive(activity, delivered)
    }

    @Test
    fun theAppChosenForAnEpisodeIsRecordedAndTheShareCounted() {
        AppHost.boot()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val episode = episode()
        shareTo(activity, episode, "com.whatsapp")
        assertEquals("com.whatsapp", SharedPreferenceManager.getLastUsedShareApp())
        // Compared with the count fetched before the share, so exactly one is added.
        assertTrue(AppHost.runUntil { episode().shareCount == episode.shareCount!! + 1 })
    }

    @Test
    fun onlyAHigherRankedAppReplacesTheRecordedOne() {
        AppHost.boot()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val episode = episode()
        shareTo(activity, episode, "com.instagram.android")
        shareTo(activity, episode, "org.example.mail")
        shareTo(activity, episode, "com.facebook.katana")
        // After three shares the third package is kept, and a later share to the first does not
        // replace it.
        assertEquals("com.facebook.katana", SharedPreferenceManager.getLastUsedShareApp())
        shareTo(activity, episode, "com.instagram.android")
        assertEquals("com.facebook.katana", SharedPreferenceManager.getLastUsedShareApp())
    }
}
