/*
 * Drives the replies screen end to end on a tall (h2000dp) screen, going from a channel's episode
 * row to that episode's info screen and then to its "View 1 reply" link. There a reply is typed
 * into the input dialog and sent, and the comment's like is tapped. Each step waits with
 * AppHost.runUntil for text to appear on screen. The server-side result of each step is checked by
 * reading comment 702 back through comment().
 */
package com.melvelio.aravali.views.fragments

import android.view.View
import android.widget.EditText
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A comment's replies, opened from the episode's info screen: read them, reply, like the comment. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class CommentRepliesFragmentTest {

    /**
     * Fetches episode 101's comment list from the server as JSON and returns the entry whose id
     * matches; first() throws NoSuchElementException when none does, which fails the test.
     */
    private fun comment(id: Int): JSONObject {
        val comments = JSONObject(ChannelUser.server("/api/v1.0/episodes/101/comments/")).getJSONArray("comments")
        return (0 until comments.length()).map { comments.getJSONObject(it) }.first { it.getInt("id") == id }
    }

    @Test
    fun repliesAreListedAReplyIsPostedAndTheCommentLiked() {
        val main = ChannelUser.mainScreen()
        val channel = ChannelUser.channel(main, "night-tales")
        ChannelUser.tap(ChannelUser.inRow(channel.requireView(), "The Locked Door", R.id.episodeInfo))
        val info = ChannelUser.waitFor<EpisodeInfoFragment>(main) { it.episode != null }
        AppHost.runUntil { "View 1 reply" in AppHost.texts(info.requireView()) }
        AppHost.tap(main, "View 1 reply")
        val replies = ChannelUser.waitFor<CommentRepliesFragment>(main)
        AppHost.runUntil { "Part two is coming!" in AppHost.texts(replies.requireView()) }
        assertTrue(AppHost.texts(replies.requireView()).containsAll(listOf("Please make a part two.", "Part two is coming!")))

        // The reply link opens a dialog; the newest dialog's inputEt gets the text and Send is
        // tapped inside it.
        ChannelUser.tap(replies.requireView().findViewById<View>(R.id.tvReply)!!)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.inputEt)!!.setText("Cannot wait")
        ChannelUser.tapInDialog("Send")
        assertTrue(AppHost.runUntil { "Cannot wait" in AppHost.texts(replies.requireView()) })
        // The link read "View 1 reply" before, so the sent reply raises comment 702's server count
        // from 1 to 2.
        assertEquals(2, comment(702).getInt("n_replies"))

        replies.requireView().findViewById<View>(R.id.imgCommentLike)!!.performClick()
        assertTrue(AppHost.runUntil { comment(702).getBoolean("is_liked") })
        // The shown like count becomes 1, matched as any view text that equals "1".
        assertTrue(AppHost.runUntil { "1" in AppHost.texts(replies.requireView()) })
    }
}
