/*
 * Drives deep links through the app under Robolectric. Shared links are made by ShareManager and
 * taken from the chooser's text. They then reach MainActivity either as its launch intent or
 * through newIntent while it runs, and each must end on a fragment showing the expected title.
 * Other tests start the app from a link before sign-in and send a dynamic link to a running app.
 * The last test feeds a table of link paths straight to IntentReceiverManager.process and records
 * which listener method each one calls.
 */
package com.melvelio.aravali.managers

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.fcm.FirebaseMessagingTest.Companion.fragments
import com.melvelio.aravali.fcm.FirebaseMessagingTest.Companion.shows
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.fragments.PlaylistFragment
import com.melvelio.aravali.views.fragments.ChannelRedesignedFragment
import com.melvelio.aravali.views.fragments.EpisodeInfoFragment
import com.melvelio.aravali.views.fragments.TypeFragment
import com.melvelio.aravali.views.fragments.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Deep links: the link the system hands to the app, the screen it lands on, and the table of link paths. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IntentReceiverManagerTest {

    /** The link as the system opens it: the activity whose manifest filter takes it. */
    private fun link(uri: String): Intent {
        // A browser's link carries the browsable category, so only filters that accept it resolve;
        // the resolved activity is then set as the explicit target.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)
        val info = AppHost.app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        return intent.setComponent(ComponentName(info.packageName, info.name))
    }

    /** The link the app shares for [item]: ShareManager's link, shortened, as the chooser gets it. */
    private fun shared(activity: Activity, item: Any): String {
        // The manager is built only for its effect: it starts the chooser, which is read below.
        ShareManager(activity, "", item, listener = null)
        var chooser: Intent? = null
        // check throws IllegalStateException if no activity starts in time.
        check(AppHost.runUntil { chooser = shadowOf(activity).nextStartedActivity; chooser != null })
        val text = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text ends with the link, so everything after its last scheme prefix is kept
        // and the prefix is put back, leaving the link alone.
        return "https://" + text.substringAfterLast("https://")
    }

    @Test
    fun aSharedShortLinkLandsOnItsScreenWhetherTheAppRunsOrNot() {
        AppHost.boot()
        val api = KukuFMApplication.getInstance().getAPIService()
        val sharer = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The episode, channel and playlist come from the API service, as the app would load them.
        val info = api.getEpisodeInfo("night-tales", "the-well").blockingFirst()!!.body()!!
        // Before sharing, the episode is given its channel from the same response.
        val episode = shared(sharer, info.episode!!.apply { channel = info.channel })
        val channel = shared(sharer, api.getChannelBySlug("laugh-daily", mapOf()).blockingFirst()!!.body()!!.channel!!)
        val playlist = shared(sharer, api.getPlaylistBySlug("best-of-night", mapOf()).blockingFirst()!!.body()!!.channel!!)
        // The channel's link must be a short link on the share host, with one path segment of word
        // characters and hyphens.
        assertTrue(channel, Regex("https://share\\.example/[\\w-]+").matches(channel))
        // The first link starts MainActivity, which covers an app not yet running; later links
        // reach the running one through newIntent.
        val controller = Robolectric.buildActivity(MainActivity::class.java, link(episode)).setup()
        val main = controller.get()
        assertTrue(AppHost.runUntil(15_000) { fragments(main.supportFragmentManager).any { it is EpisodeInfoFragment && shows(it, "The Well") } })
        controller.newIntent(link(channel))
        assertTrue(AppHost.runUntil(15_000) { fragments(main.supportFragmentManager).any { it is ChannelRedesignedFragment && shows(it, "Laugh Daily") } })
        controller.newIntent(link(playlist))
        assertTrue(AppHost.runUntil(15_000) { fragments(main.supportFragmentManager).any { it is PlaylistFragment && shows(it, "Best of Night Tales") } })
        controller.newIntent(link("https://app.example/content-type/stories"))
        assertTrue(AppHost.runUntil(15_000) { fragments(main.supportFragmentManager).any { it is TypeFragment && shows(it, "Stories") } })
        // a profile's app bar asks for a layout on each one, which a phone draws at its frame rate
        AppHost.framesAtAPhonesPace()
        controller.newIntent(link("https://app.example/user/4"))
        assertTrue(AppHost.runUntil(15_000) { fragments(main.supportFragmentManager).any { it is ProfileFragment && shows(it, "Kabir Singh") } })
    }

    @Test
    fun anAppLinkStartsTheAppBeforeSignInAndLandsOnThePlaylist() {
        AppHost.boot()
        // The app is started from the link before any sign-in.
        val main = AppHost.show(link("https://app.example/playlists/best-of-night")) as FragmentActivity
        assertTrue(AppHost.runUntil(15_000) {
            fragments(main.supportFragmentManager).any { it is PlaylistFragment && shows(it, "Best of Night Tales") }
        })
    }

    @Test
    fun aDynamicLinkReachingTheRunningAppLandsOnTheChannel() {
        AppHost.boot()
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(AppHost.app, MainActivity::class.java)).setup()
        // Lets the main screen settle for 2 s before the link arrives.
        AppHost.run(2_000)
        // A long dynamic link, whose target is carried percent-encoded in its link parameter.
        controller.newIntent(link("https://share.example/?link=https%3A%2F%2Fapp.example%2Fchannels%2Flaugh-daily&apn=com.storyapp.audiobook"))
        assertTrue(AppHost.runUntil(15_000) {
            fragments(controller.get().supportFragmentManager).any { it is ChannelRedesignedFragment && shows(it, "Laugh Daily") }
        })
    }

    @Test
    fun eachLinkPathReachesItsRoute() {
        AppHost.boot()
        val calls = ArrayList<String>()
        // Each callback appends one line to calls. processNotificationViaIntent writes type,
        // value, quoted extra and source, so the radio link's "radio radio 'lofi' radio" means
        // type radio, value radio, extra lofi and source radio.
        val listener = object : IntentReceiverManager.IntentReceiverListener {
            override fun showPlaylistEpisodeViaIntent(channelSlug: String, episodeSlug: String) { calls.add("playlist-episode $channelSlug $episodeSlug") }
            override fun showPlaylistViaIntent(slug: String) { calls.add("playlist $slug") }
            override fun playEpisodeViaIntent(channelSlug: String, episodeSlug: String) { calls.add("episode $channelSlug $episodeSlug") }
            override fun showOtherProfileViaIntent(userId: Int) { calls.add("profile $userId") }
            override fun processNotificationViaIntent(type: String, typeValue: String, extraParam: String, source: String) { calls.add("$type $typeValue '$extraParam' $source") }
            override fun showChannelViaIntent(channelSlug: String) { calls.add("channel $channelSlug") }
            override fun showRadioViaIntent(radioSlug: String) { calls.add("radios") }
            override fun showLatestUpdatesViaIntent() { calls.add("latest") }
            override fun saveReferrerInfo(referrerId: String) { calls.add("refer $referrerId") }
            override fun showInvite() { calls.add("invite") }
            override fun onfailed() { calls.add("failed") }
        }
        // A plain activity is enough, because the routes are read from the listener, not from the
        // screen.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val manager = IntentReceiverManager(activity)
        // Insertion order keeps the run in table order. The bare root and an unknown short code
        // are expected to reach onfailed.
        val routes = linkedMapOf(
            "https://app.example/playlists/best-of-night" to "playlist best-of-night",
            "https://app.example/playlists/best-of-night/the-well" to "playlist-episode best-of-night the-well",
            "https://app.example/channels/night-tales/episodes/the-well" to "episode night-tales the-well",
            "https://app.example/radios/lofi" to "radio radio 'lofi' radio",
            "https://app.example/radios" to "radios",
            "https://app.example/user/3" to "profile 3",
            "https://app.example/genres/comedy/top" to "genre comedy 'top' grid",
            "https://app.example/content-type/stories" to "content-type stories '' types",
            "https://app.example/group/new" to "group new '' group",
            "https://app.example/x/latest-updates" to "latest",
            "https://app.example/x/refer?refer=7" to "refer 7",
            "https://app.example/x/invite-friend" to "invite",
            "https://app.example/channels/laugh-daily" to "channel laugh-daily",
            "https://app.example/?refer=9" to "refer 9",
            "https://app.example/" to "failed",
            "https://share.example/?link=https%3A%2F%2Fapp.example%2Fchannels%2Fnight-tales" to "channel night-tales",
            "https://share.example/shortcode" to "failed"
        )
        // The invite link the app texts (InviteContactsClickListener), shortened on the second link host.
        CommonUtil.getSavedDynamicLink("https://invite.example/?apn=com.example.app&link=https://referral.example/refer/?refer=7&utm_source=invite_") { routes[it] = "refer 7" }
        // Lets the shortening finish, so its callback adds the invite link's entry.
        AppHost.run(100)
        // There are 17 table entries plus the shortened invite link. A shortened link equal to a
        // table key would overwrite that entry and leave 17.
        assertEquals(18, routes.size)
        for ((uri, route) in routes) {
            // Calls are cleared for each link, so each one is checked alone.
            calls.clear()
            manager.process(Uri.parse(uri), listener)
            AppHost.run(100)
            // Exactly one call, the expected route, must be recorded; the message names the
            // failing link.
            assertEquals(uri, listOfNotNull(route), calls)
        }
    }
}
