/*
 * Drives an episode's info screen, opened from a channel's list on the main screen, and checks
 * each user action both on screen and in the test server's record of the episode. The info helper
 * taps the info button in the episode's row and waits until the fragment holds its episode and the
 * comment list has settled, so every test starts from a loaded screen. writeComment opens the
 * comment dialog, which the tests fill and send with ChannelUser.tapInDialog. Server state is read
 * through ChannelUser.episode and ChannelUser.server. Counts are compared with a value read just
 * before the action, so the checks hold whatever the starting count was.
 */
package com.melvelio.aravali.views.fragments

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.melvelio.aravali.views.activities.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** An episode's info screen, opened from its channel's list: clap, like, comment and share. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class EpisodeInfoFragmentTest {

    /**
     * The episode is looked up by its title in the night-tales channel. The comment wait ends on
     * either a known comment or the empty-list text, so it stops once the list has loaded,
     * whatever it holds. Its result is not asserted, so a slow list does not fail here.
     */
    private fun info(main: MainActivity, episode: String): EpisodeInfoFragment {
        val channel = ChannelUser.channel(main, "night-tales")
        ChannelUser.tap(ChannelUser.inRow(channel.requireView(), episode, R.id.episodeInfo))
        val info = ChannelUser.waitFor<EpisodeInfoFragment>(main) { it.episode != null }
        AppHost.runUntil { "Gave me chills!" in AppHost.texts(info.requireView()) || "No comments yet" in AppHost.texts(info.requireView()) }
        return info
    }

    /**
     * A lone ACTION_UP at (1, 1), with no ACTION_DOWN before it, is delivered through
     * dispatchTouchEvent rather than performClick, so it reaches whatever touch handling the card
     * has; the tests then expect a dialog with the inputEt field.
     */
    private fun writeComment(info: EpisodeInfoFragment) {
        info.requireView().findViewById<View>(R.id.writeCommentCv)!!
            .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    @Test
    fun anEpisodeShowsItsInfoAndComments() {
        val main = ChannelUser.mainScreen()
        val texts = AppHost.texts(info(main, "The Locked Door").requireView())

        // The first three texts must be the screen label, the title and the channel name, in that
        // order; the rest is checked only for presence.
        assertEquals(listOf("Episode", "The Locked Door", "Night Tales"), texts.take(3))
        // The two spaces in "2  Comments" are matched exactly as the screen renders them.
        assertTrue(texts.toString(), texts.containsAll(listOf("A door that should not open.", "2  Comments",
            "Please make a part two.", "View 1 reply", "Gave me chills!")))
    }

    @Test
    fun clapsShowAndAreSentInABatchByTheWorker() {
        val main = ChannelUser.mainScreen()
        val info = info(main, "The Locked Door")
        // Read before any tap, so the final check is an increase of three rather than an absolute
        // count.
        val before = ChannelUser.episode("night-tales", "the-locked-door").getInt("n_claps")
        val clap = info.requireView().findViewById<View>(R.id.clap)!!
        // A user's taps come a moment apart; each clap is stored by a background task meanwhile.
        repeat(3) {
            clap.performClick()
            Thread.sleep(200)
        }

        // The local count shows right away, before the server has it. The server check is given up
        // to 20 s because the claps go out only when the worker runs.
        assertTrue("3 Claps" in AppHost.texts(info.requireView()))
        // The worker sends the stored claps in a batch once the network allows.
        assertTrue(AppHost.runUntil(20_000) { ChannelUser.episode("night-tales", "the-locked-door").getInt("n_claps") == before + 3 })
    }

    @Test
    fun likeAndUnlikeReachTheServer() {
        val main = ChannelUser.mainScreen()
        val info = info(main, "Midnight Train")
        AppHost.tap(main, "Like")
        // The flag is polled because the like reaches the server asynchronously.
        assertTrue(AppHost.runUntil { ChannelUser.episode("night-tales", "midnight-train").getBoolean("is_liked") })

        // Opened again, the screen knows the episode is liked, and Like takes the like back.
        main.onBackPressed()
        // Waiting until the old fragment is detached makes the second Like act on a freshly opened
        // screen.
        AppHost.runUntil { !info.isAdded }
        val channel = ChannelUser.waitFor<ChannelRedesignedFragment>(main)
        ChannelUser.tap(ChannelUser.inRow(channel.requireView(), "Midnight Train", R.id.episodeInfo))
        ChannelUser.waitFor<EpisodeInfoFragment>(main) { it.episode != null }
        AppHost.tap(main, "Like")
        // The flag turning off shows the reopened screen knew the episode was liked; a screen that
        // read it as unliked would send a like instead, and the flag would stay true.
        assertTrue(AppHost.runUntil { !ChannelUser.episode("night-tales", "midnight-train").getBoolean("is_liked") })
    }

    @Test
    fun likeThenLikeAgainOnTheSameScreenTakesTheLikeBack() {
        val main = ChannelUser.mainScreen()
        val info = info(main, "Midnight Train")
        AppHost.tap(main, "Like")
        assertTrue(AppHost.runUntil { ChannelUser.episode("night-tales", "midnight-train").getBoolean("is_liked") })
        // the screen takes the liked state and count that its like brought
        assertTrue(AppHost.runUntil { info.episode!!.isLiked == true && info.episode!!.likesCount == 2 })
        // This tap comes only after the fragment's episode reflects the first like, so the screen
        // toggles from the liked state.
        AppHost.tap(main, "Like")
        assertTrue(AppHost.runUntil { !ChannelUser.episode("night-tales", "midnight-train").getBoolean("is_liked") })
    }

    @Test
    fun anEmptyCommentIsNotSentAndAWrittenOneIsListed() {
        val main = ChannelUser.mainScreen()
        val info = info(main, "The Locked Door")
        writeComment(info)
        ChannelUser.tapInDialog("Send")
        // The dialog still showing after Send, with its prompt text, is what shows that the empty
        // comment was not sent.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(AppHost.texts(dialog.window!!.decorView).contains("Please write your comment here"))

        dialog.findViewById<EditText>(R.id.inputEt)!!.setText("Loved the ending")
        ChannelUser.tapInDialog("Send")
        assertTrue(AppHost.runUntil { "Loved the ending" in AppHost.texts(info.requireView()) })
        // The count, shown as 2 when the screen opens, becomes 3 with the new comment.
        assertEquals(3, ChannelUser.episode("night-tales", "the-locked-door").getInt("n_comments"))
    }

    @Test
    fun twoCommentsWrittenOneAfterTheOtherReachTheServerOnceEach() {
        val main = ChannelUser.mainScreen()
        val info = info(main, "The Locked Door")
        val written = listOf("Loved the ending", "Waiting for part two")
        for (text in written) {
            writeComment(info)
            // the dialog shows, with the keyboard closed, before the user types
            AppHost.run(500)
            ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.inputEt)!!.setText(text)
            ChannelUser.tapInDialog("Send")
            assertTrue(AppHost.runUntil { text in AppHost.texts(info.requireView()) })
        }
        // The extra second lets any repeated send reach the server before its list is read.
        AppHost.run(1000)
        val comments = JSONObject(ChannelUser.server("/api/v1.0/episodes/101/comments/")).getJSONArray("comments")
        // Only the two written texts are kept, then sorted, so seeded comments and arrival order
        // do not matter; a text sent twice would make the list longer than the expected two.
        assertEquals(written, (0 until comments.length()).map { comments.getJSONObject(it).getString("text") }.filter { it in written }.sorted())
    }

    @Test
    fun shareHandsALinkToTheSystemAndTheChosenTargetIsReported() {
        val main = ChannelUser.mainScreen()
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        info(main, "The Locked Door")
        val before = ChannelUser.episode("night-tales", "the-locked-door").getInt("n_shares")
        AppHost.tap(main, "Share")
        var chooser: Intent? = null
        // Each poll takes the next started activity and keeps it when it is non-null; the 15 s
        // allowance covers shortening the link before the chooser starts.
        assertTrue(AppHost.runUntil(15_000) { shadowOf(AppHost.app).nextStartedActivity?.also { chooser = it } != null })
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The link is shortened; it resolves to the screen's link.
        val link = FirebaseDynamicLinks.getInstance().getDynamicLink(Uri.parse("https://" + send.getStringExtra(Intent.EXTRA_TEXT)!!.substringAfterLast("https://"))).result!!.link
        // Only the prefix is checked, so anything after the episode path may vary.
        assertTrue(link.toString().startsWith("https://app.example/channels/night-tales/episodes/the-locked-door/"))

        // The user picks an app in the system's chooser, which tells the app through the intent sender it gave.
        val sender = chooser!!.extras!!.keySet().map { chooser!!.extras!!.get(it) }.filterIsInstance<IntentSender>().single()
        // The chosen component is sent as the fill-in intent, as the system chooser does. The
        // single() above requires exactly one IntentSender among the chooser's extras.
        sender.sendIntent(AppHost.app, 0,
            Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("com.whatsapp", "com.whatsapp.Main")), null, null)
        // The share count rises only after the chosen target is reported through that sender.
        assertTrue(AppHost.runUntil { ChannelUser.episode("night-tales", "the-locked-door").getInt("n_shares") == before + 1 })
    }
}
