/*
 * Drives the channel screen through ChannelUser: each test signs in afresh, opens a channel by
 * slug and reads the fragment's view texts in layout order. Subscribing, sorting, deleting and
 * sharing are done through the UI and checked both on screen and against the server's JSON or the
 * analytics log. The channel a test opens decides the user's role: the signed-in user owns one
 * channel and already follows another, so the owner-only controls and the "Subscribed" state come
 * from that fixture data.
 */
package com.melvelio.aravali.views.fragments

import android.view.View
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import android.content.IntentSender
import org.robolectric.shadows.ShadowLog
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.views.widgets.UIComponentToolbar
import org.robolectric.Shadows.shadowOf
import com.melvelio.aravali.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The channel screen as a user opens it from the main screen: its header and tabs, sorting, subscribing, its owner's stats. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ChannelRedesignedFragmentTest {

    @Test
    fun aChannelShowsItsHeaderEpisodesDetailsAndComments() {
        val main = ChannelUser.mainScreen()
        val channel = ChannelUser.channel(main, "night-tales")
        val texts = AppHost.texts(channel.requireView())

        // texts lists views in layout order, so the first three are the title, the languages and
        // genres line, and the creator's name.
        assertEquals(listOf("Night Tales", "English | Short | Thriller", "Ravi Kumar"), texts.take(3))
        assertEquals(listOf("The Locked Door", "Midnight Train", "The Well"), ChannelUser.episodeTitles(channel))
        assertTrue(texts.toString(), "Short thrillers told after dark." in texts)
        AppHost.tap(main, "2 Comments")
        // The result of runUntil is ignored here; the assertion after it reports the screen's
        // texts if the comment never showed.
        AppHost.runUntil { "Gave me chills!" in AppHost.texts(channel.requireView()) }
        assertTrue(AppHost.texts(channel.requireView()).toString(), "Gave me chills!" in AppHost.texts(channel.requireView()))
    }

    @Test
    fun subscribeAndUnsubscribeChangeTheButtonTheCountAndTheServer() {
        val main = ChannelUser.mainScreen()
        val channel = ChannelUser.channel(main, "laugh-daily")
        // The count sits right after the button text, so dropWhile then take(2) pairs the button
        // with the subscriber count: 1 before subscribing, 2 after.
        assertEquals(listOf("Subscribe", "1"), AppHost.texts(channel.requireView()).dropWhile { it != "Subscribe" }.take(2))

        AppHost.tap(main, "Subscribe")
        AppHost.runUntil { "Subscribed" in AppHost.texts(channel.requireView()) }
        assertEquals(listOf("Subscribed", "2"), AppHost.texts(channel.requireView()).dropWhile { it != "Subscribed" }.take(2))
        // The server's followed list is checked for the slug as raw JSON text.
        assertTrue(ChannelUser.server("/api/v1.1/channels/following/").contains("\"slug\":\"laugh-daily\""))

        AppHost.tap(main, "Subscribed")
        // Unsubscribing asks for confirmation and only "Yes" goes through; the last test covers
        // "No".
        ChannelUser.tapInDialog("Yes")
        AppHost.runUntil { "Subscribe" in AppHost.texts(channel.requireView()) }
        assertEquals(listOf("Subscribe", "1"), AppHost.texts(channel.requireView()).dropWhile { it != "Subscribe" }.take(2))
        assertTrue(!ChannelUser.server("/api/v1.1/channels/following/").contains("\"slug\":\"laugh-daily\""))
    }

    @Test
    fun episodesComeInPagesAndSortReversesThemRememberedForTheChannel() {
        val main = ChannelUser.mainScreen()
        // Set before the channel opens, so its three episodes load as two pages of two; the wait
        // for size 3 covers the second page.
        ChannelUser.pageSize(2)
        val channel = ChannelUser.channel(main, "night-tales")
        assertTrue(AppHost.runUntil { ChannelUser.episodeTitles(channel).size == 3 })
        assertEquals(listOf("The Locked Door", "Midnight Train", "The Well"), ChannelUser.episodeTitles(channel))
        AppHost.tap(main, "Sort")
        AppHost.runUntil { ChannelUser.episodeTitles(channel).firstOrNull() == "The Well" }
        assertEquals(listOf("The Well", "Midnight Train", "The Locked Door"), ChannelUser.episodeTitles(channel))

        // Going back and reopening checks that the reversed order is remembered for the channel
        // and not only held by the fragment instance.
        main.onBackPressed()
        AppHost.runUntil { !channel.isAdded }
        val again = ChannelUser.channel(main, "night-tales")
        AppHost.runUntil { ChannelUser.episodeTitles(again).size == 3 }
        assertEquals(listOf("The Well", "Midnight Train", "The Locked Door"), ChannelUser.episodeTitles(again))
    }

    @Test
    fun theOwnerSeesEditControlsAndStats() {
        val main = ChannelUser.mainScreen()
        val channel = ChannelUser.channel(main, "ashas-diary")
        // The stats block arrives after the header, so the texts are read only once "Overall"
        // shows.
        AppHost.runUntil { "Overall" in AppHost.texts(channel.requireView()) }
        val texts = AppHost.texts(channel.requireView())
        assertTrue(texts.toString(), texts.containsAll(listOf("New episode", "Edit channel", "Change order", "Overall", "See details")))
        assertTrue("Subscribe" !in texts)
    }

    @Test
    fun theOwnerDeletesTheChannelAfterConfirming() {
        val main = ChannelUser.mainScreen()
        val channel = ChannelUser.channel(main, "ashas-diary")
        AppHost.tap(main, "Edit channel")
        val edit = ChannelUser.waitFor<CreateAndEditChannelFragment>(main)
        AppHost.run(500)
        ChannelUser.tap(edit.requireView().findViewById<View>(R.id.delete)!!)
        // The confirmation dialog's own text is checked before confirming.
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Are you sure you want to delete this channel?"))
        ChannelUser.tapInDialog("Yes")

        assertTrue(AppHost.runUntil { !channel.isAdded })
        // URL.readText throws on an error status, so a deleted channel makes the GET fail.
        assertTrue(runCatching { ChannelUser.server("/api/v1.4/channels/ashas-diary/") }.isFailure)
    }

    @Test
    fun shareHandsTheChannelsLinkToTheSystem() {
        val main = ChannelUser.mainScreen()
        val channel = ChannelUser.channel(main, "night-tales")
        val toolbar = channel.requireView().findViewById<UIComponentToolbar>(R.id.toolbar)!!
        // The share icon lives in the toolbar menu item's action view, so it is clicked directly
        // rather than found by text.
        toolbar.menu.findItem(R.id.common_share).actionView!!.findViewById<View>(R.id.icon_episode_share)!!.performClick()
        var chooser: Intent? = null
        // The chooser is the next started activity recorded on the application's shadow, captured
        // inside the wait.
        assertTrue(AppHost.runUntil { shadowOf(AppHost.app).nextStartedActivity?.also { chooser = it } != null })

        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The link is shortened; it resolves to the screen's link.
        val link = FirebaseDynamicLinks.getInstance().getDynamicLink(Uri.parse("https://" + send.getStringExtra(Intent.EXTRA_TEXT)!!.substringAfterLast("https://"))).result!!.link
        assertTrue(link.toString().startsWith("https://app.example/channels/night-tales/"))

        // The user picks an app in the chooser; the share is reported with the channel.
        val sender = chooser!!.extras!!.keySet().map { chooser!!.extras!!.get(it) }.filterIsInstance<IntentSender>().single()
        // Sending it with a chosen component is what happens when the user picks an app; the
        // callback then logs the share event.
        sender.sendIntent(AppHost.app, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("com.whatsapp", "com.whatsapp.Main")), null, null)
        // Analytics events show under the "FA" log tag; the regex requires channel_id=1 followed
        // by a comma or a closing brace, so an id such as 10 does not match.
        assertTrue(AppHost.runUntil { ShadowLog.getLogsForTag("FA").any { "share_popup_medium_clicked" in it.msg && it.msg.contains(Regex("channel_id=1[,}]")) } })
    }

    @Test
    fun aChannelTheServerDoesNotKnowShowsItIsNotAvailable() {
        val main = ChannelUser.mainScreen()
        // Opened directly with an unknown slug; waitFor without a condition accepts the fragment
        // before any channel loads.
        main.openChannelFragment("no-such-channel")
        val fragment = ChannelUser.waitFor<ChannelRedesignedFragment>(main)
        assertTrue(AppHost.runUntil { "This channel is not available" in AppHost.texts(fragment.requireView()) })
    }

    @Test
    fun unsubscribeCancelledKeepsTheSubscription() {
        val main = ChannelUser.mainScreen()
        val channel = ChannelUser.channel(main, "night-tales")
        AppHost.tap(main, "Subscribed")
        ChannelUser.tapInDialog("No")
        // A fixed second is run, because nothing on screen changes after "No" that could be waited
        // for.
        AppHost.run(1000)
        // This channel starts followed with three subscribers, and both the button and the count
        // stay as they were.
        assertEquals(listOf("Subscribed", "3"), AppHost.texts(channel.requireView()).dropWhile { it != "Subscribed" }.take(2))
        assertTrue(ChannelUser.server("/api/v1.1/channels/following/").contains("\"slug\":\"night-tales\""))
    }
}
