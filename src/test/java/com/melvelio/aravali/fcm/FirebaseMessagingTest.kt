/*
 * Feeds push messages to the app's FirebaseMessaging service the same way the platform does: an
 * intent with the messaging-event action carries the data as string extras, and Robolectric
 * creates and starts the service. The tests then read the results from the shadow
 * NotificationManager, from NotificationRepo and from the activity that AppHost opens for a
 * notification's content intent. Every test calls AppHost.boot first. The service works
 * asynchronously, so the tests poll with AppHost.runUntil, or wait a fixed time where they expect
 * nothing to happen. The token test signs in anonymously, takes the new-token intent the push
 * package started, and checks through the API that the service registers that token with the
 * server again.
 */
package com.melvelio.aravali.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.service.media.MediaBrowserService
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.database.repo.NotificationRepo
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.managers.AuthManager
import com.google.firebase.auth.FirebaseAuth
import com.melvelio.aravali.views.fragments.ChannelRedesignedFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Push messages as the push package delivers them to the app's service, and the push token. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FirebaseMessagingTest {

    /**
     * Each pair becomes a string extra, and every message carries the same sender. startCommand
     * passes the intent to the service the way a system start would.
     */
    private fun deliver(vararg data: Pair<String, String>) {
        val intent = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
        data.forEach { intent.putExtra(it.first, it.second) }
        intent.putExtra("from", "push-sender")
        Robolectric.buildService(FirebaseMessaging::class.java, intent).create().startCommand(0, 1)
    }

    /**
     * Reads every notification posted so far from the shadow, including those posted by earlier
     * deliveries in the same test.
     */
    private fun notifications(): List<Notification> =
        shadowOf(AppHost.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun aPushMessageIsShownStoredAndItsTapOpensTheChannel() {
        AppHost.boot()
        deliver(
            "notification_id" to "push-1", "type" to "uri", "message" to "Night Tales is back",
            "description" to "A new story tonight", "uri" to "https://app.example/channels/night-tales",
            "image" to "${AppHost.baseUrl}/media/night-tales.png"
        )
        // The notification appears only after the service has processed the message, including the
        // image hosted at AppHost.baseUrl, so the test polls instead of checking once.
        assertTrue(AppHost.runUntil { notifications().isNotEmpty() })
        val shown = notifications().single()
        assertEquals("Night Tales is back", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("A new story tonight", shown.extras.getString(Notification.EXTRA_TEXT))
        // A picture extra is present, so the image was fetched and attached.
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE))
        // The message is also stored under its notification_id.
        assertNotNull(NotificationRepo(AppHost.app).getByNotificationId("push-1"))

        // The PendingIntent's saved intent is started the way a tap would start it, and the
        // activity it opens is returned.
        val main = AppHost.show(shadowOf(shown.contentIntent).savedIntent) as FragmentActivity
        // Waits, up to 15 seconds, until some fragment in the whole tree is a
        // ChannelRedesignedFragment showing the "Night Tales" title.
        assertTrue(AppHost.runUntil(15_000) {
            fragments(main.supportFragmentManager).any { it is ChannelRedesignedFragment && shows(it, "Night Tales") }
        })
    }

    @Test
    fun aRedeliveredOrUnnumberedMessageIsNotShownAgain() {
        AppHost.boot()
        deliver("notification_id" to "push-2", "type" to "uri", "message" to "First", "uri" to "https://app.example/channels/laugh-daily")
        assertTrue(AppHost.runUntil { notifications().size == 1 })
        deliver("notification_id" to "push-2", "type" to "uri", "message" to "Again", "uri" to "https://app.example/channels/laugh-daily")
        deliver("type" to "uri", "message" to "No id", "uri" to "https://app.example/channels/laugh-daily")
        // A fixed wait is used because nothing new should appear, so there is no condition to poll
        // for.
        AppHost.run(1_500)
        // Only the first message shows: the repeated id and the message with no id both produce
        // nothing.
        assertEquals(listOf("First"), notifications().map { it.extras.getString(Notification.EXTRA_TITLE) })
    }

    @Test
    fun aNewTokenIsRegisteredWithTheServerAgain() {
        AppHost.boot()
        var signedIn = false
        AuthManager.signInAnonymously(object : AuthManager.IAuthCredentialAnonymouslyLoginCallback {
            override fun onSignInAnonymously() {
                signedIn = true
            }
        })
        // Waits until sign-in has finished and the preferences mark the token as registered for
        // this user's uid.
        assertTrue(AppHost.runUntil { signedIn && SharedPreferenceManager.isFCMRegisteredOnserver(FirebaseAuth.getInstance().currentUser!!.uid) })
        // The token the push package made at sign-in is handed to the app's service, as the system would start it (the
        // player, made by an earlier app of this JVM, binds its media service first).
        var newToken = shadowOf(AppHost.app).nextStartedService
        // Media browser starts queued earlier are skipped so that the next intent is the token
        // one.
        while (newToken?.action == MediaBrowserService.SERVICE_INTERFACE) newToken = shadowOf(AppHost.app).nextStartedService
        assertEquals(FirebaseMessagingService.ACTION_NEW_TOKEN, newToken!!.action)
        val token = newToken.getStringExtra("token")!!
        val api = KukuFMApplication.getInstance().getAPIService()
        // This call removes the token from the server. The loop below repeats it until it returns
        // 200 again, which the test takes as the service having registered the token anew.
        assertEquals(200, api.unregisterFCM(token).blockingFirst()!!.code())
        Robolectric.buildService(FirebaseMessaging::class.java, newToken).create().startCommand(0, 1)
        assertTrue(AppHost.runUntil { api.unregisterFCM(token).blockingFirst()!!.code() == 200 })
    }

    @Test
    fun aMessageNamesItsChannelAndButtonAndHalfAChannelFallsBackToTheDefault() {
        AppHost.boot()
        deliver(
            "notification_id" to "push-3", "notification_type" to "title_description", "message" to "Offer", "description" to "Free week",
            "uri" to "https://app.example/channels/night-tales", "button_label" to "Listen now",
            "n_channel_id" to "offers", "n_channel_name" to "Offers", "n_channel_priority" to "${NotificationManager.IMPORTANCE_LOW}"
        )
        // push-4 names a channel id but no channel name, and has no type.
        deliver("notification_id" to "push-4", "message" to "Plain", "description" to "No channel name", "uri" to "https://app.example/channels/night-tales", "n_channel_id" to "orphan")
        assertTrue(AppHost.runUntil { notifications().size == 2 })
        // Sorting by title puts "Offer" before "Plain".
        val (offer, plain) = notifications().sortedBy { it.extras.getString(Notification.EXTRA_TITLE) }
        assertEquals("offers", offer.channelId)
        val manager = AppHost.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // n_channel_priority becomes the importance of the new "offers" channel.
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("offers").importance)
        assertEquals("Listen now", offer.actions.single().title)
        // The single action is labelled with button_label, and its intent carries the message's
        // uri as its data.
        assertEquals("https://app.example/channels/night-tales", shadowOf(offer.actions.single().actionIntent).savedIntent.dataString)
        // Without n_channel_name, the notification goes to the default channel.
        assertEquals("notification_podcast_channel", plain.channelId)
        // The message without a type posts no tap intent.
        assertEquals(null, plain.contentIntent)
    }

    companion object {
        /**
         * Collects the fragments depth-first, each followed by its descendants. It opens a child
         * manager only for fragments that are added.
         */
        fun fragments(fm: FragmentManager): List<Fragment> =
            fm.fragments.flatMap { listOf(it) + if (it.isAdded) fragments(it.childFragmentManager) else listOf() }

        /**
         * A fragment whose view is null shows nothing. A TextView counts only if it is shown on
         * screen and its text equals the given text exactly.
         */
        fun shows(fragment: Fragment, text: String): Boolean =
            fragment.view?.let { v -> AppHost.views(v).any { it is TextView && it.isShown && it.text.toString() == text } } == true
    }
}
