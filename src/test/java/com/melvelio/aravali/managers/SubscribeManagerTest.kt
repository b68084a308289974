/*
 * Registers two plain listeners and one fragment listener with SubscribeManager, subscribes to a
 * known and an unknown channel, then asks to unsubscribe. Both plain listeners must see the same
 * results in the same order, and only the fragment is asked to confirm. The server must still list
 * the channel as followed.
 */
package com.melvelio.aravali.managers

import androidx.fragment.app.Fragment
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.model.response.UnfollowFollowChannelResponse
import com.melvelio.aravali.views.fragments.ChannelUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** SubscribeManager's rules: results reach every listener, a failure carries the server's message, unsubscribing only asks the newest screen to confirm. */
@RunWith(RobolectricTestRunner::class)
class SubscribeManagerTest {

    private class Listener : SubscribeManager.ISubscribeHelperCallBack {
        val seen = mutableListOf<String>()
        override fun onSubscribed(slug: String, unfollowFollowChannelResponse: UnfollowFollowChannelResponse) { seen += "subscribed $slug" }
        override fun onSubscribeFailure(slug: String, msg: String) { seen += "failed $slug" }
        override fun showConfirmation(slug: String) { seen += "confirm $slug" }
    }

    /**
     * Overrides only showConfirmation; the other two callbacks keep the interface's default
     * bodies.
     */
    private class Screen : Fragment(), SubscribeManager.ISubscribeHelperCallBack {
        val seen = mutableListOf<String>()
        override fun showConfirmation(slug: String) { seen += "confirm $slug" }
    }

    @Test
    fun resultsReachEveryListenerAndOnlyTheNewestScreenIsAskedToConfirm() {
        AppHost.boot()
        val first = Listener()
        val screen = Screen()
        val second = Listener()
        listOf(first, screen, second).forEach { SubscribeManager.addListener(it) }
        try {
            SubscribeManager.subscribe("laugh-daily", false, "test")
            SubscribeManager.subscribe("no-such-channel", false, "test")
            // Results come asynchronously, so this waits until the first listener has both.
            AppHost.runUntil { first.seen.size == 2 }
            // The checks below do not wait, so the confirmation is expected within this call.
            SubscribeManager.unSubscribe("laugh-daily")

            assertEquals(setOf("subscribed laugh-daily", "failed no-such-channel"), first.seen.toSet())
            assertEquals(first.seen, second.seen)
            assertEquals(listOf("confirm laugh-daily"), screen.seen)
            assertTrue(ChannelUser.server("/api/v1.1/channels/following/").contains("\"slug\":\"laugh-daily\""))
        } finally {
            // The manager's listener list outlives the test, so all three are removed even when a
            // check fails.
            listOf(first, screen, second).forEach { SubscribeManager.removeListener(it) }
        }
    }
}
