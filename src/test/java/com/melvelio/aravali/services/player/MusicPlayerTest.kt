package com.melvelio.aravali.services.player

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.SystemClock
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.media.MediaBrowserServiceCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.PlaybackParameters
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.FirebaseRemoteConfigManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.managers.worker.downloads
import com.melvelio.aravali.managers.worker.rowView
import com.melvelio.aravali.services.player.client.MediaBrowserHelper
import com.melvelio.aravali.services.player.service.MusicService
import com.melvelio.aravali.services.player.service.contentcatalogs.MusicLibrary
import com.melvelio.aravali.services.player.service.players.PlayerAdapter
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.fragments.ChannelRedesignedFragment
import com.melvelio.aravali.views.fragments.ChannelUser
import com.melvelio.aravali.views.fragments.PlayerFragment
import com.melvelio.aravali.views.widgets.MediaSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The player as a user runs it: from a channel's "Play all" through the media service, the mini player, the player screen and the notification. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SessionService::class, SessionService.Controller::class])
class MusicPlayerTest {
    private lateinit var service: MusicService
    private lateinit var main: Activity

    @Test
    fun playAllPlaysTheChannelInTheMiniPlayerThePlayerScreenAndTheNotification() {
        playNightTales(3_000)

        assertEquals("The Locked Door", main.findViewById<TextView>(R.id.episodeTitle).text.toString())
        assertEquals("Night Tales", main.findViewById<TextView>(R.id.channelTitle).text.toString())
        val notification = notification()
        assertEquals("The Locked Door", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Night Tales", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(listOf("Rewind", "Pause", "Forward"), notification.actions.map { it.title.toString() })

        val player = openPlayer()
        assertTrue(AppHost.views(player.requireView()).any { it is TextView && it.text.toString() == "Night Tales" })
        val seekBar = player.requireView().findViewById<MediaSeekBar>(R.id.seekBar)
        assertTrue(AppHost.runUntil { seekBar.max == 3 })
        // the channel's promotion, fetched while the episode plays, plays when it ends, with its own seek bar
        val promotion = player.requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion)
        assertTrue(AppHost.runUntil(8_000) { promotion.isShown && promotion.max == 3 && !seekBar.isShown })
        assertEquals("Listen to Laugh Daily", MusicPlayer.getPlayingEpisode()!!.title)
        assertTrue(AppHost.texts(player.requireView()).any { it.matches(Regex("Your episode starts in [1-3] seconds")) })
        // the next episode brings the episode's seek bar back
        assertTrue(AppHost.runUntil(8_000) { seekBar.isShown && !promotion.isShown && MusicPlayer.getPlayingEpisode()?.title == "Midnight Train" })
    }

    @Test
    fun pauseAndResumeFromTheMiniPlayerThePlayerScreenAndTheNotification() {
        playNightTales(60_000)
        val player = openPlayer().requireView()

        main.findViewById<View>(R.id.btmPlayPause).performClick()
        assertTrue(AppHost.runUntil { MusicPlayer.getPlayBackState() == PlaybackStateCompat.STATE_PAUSED })
        val position = service.position()
        AppHost.run(300)
        assertEquals(position, service.position())
        player.findViewById<View>(R.id.playPause).performClick()
        assertTrue(AppHost.runUntil { MusicPlayer.isPlaying() })
        assertTrue(AppHost.runUntil { service.position() > position })

        tapNotification("Pause")
        assertTrue(AppHost.runUntil { MusicPlayer.getPlayBackState() == PlaybackStateCompat.STATE_PAUSED })
        tapNotification("Play")
        assertTrue(AppHost.runUntil { playing("The Locked Door") })
        // the listening events, stored and sent by their worker: one play of the episode on the server
        assertTrue(AppHost.runUntil(15_000) { plays("the-locked-door") == 43 })
    }

    @Test
    fun nextPreviousForwardAndRewindStepThroughTheQueueAndTheEpisode() {
        playNightTales(60_000)
        val player = openPlayer().requireView()

        main.findViewById<View>(R.id.forwardNext).performClick()
        waitPlaying("Midnight Train")
        player.findViewById<View>(R.id.next).performClick()
        waitPlaying("The Well")
        player.findViewById<View>(R.id.previous).performClick()
        waitPlaying("Midnight Train")

        player.findViewById<View>(R.id.forward).performClick()
        assertTrue(AppHost.runUntil { service.position() >= 10_000 })
        assertTrue(service.position() < 12_000)
        main.findViewById<View>(R.id.rewindPrevious).performClick()
        assertTrue(AppHost.runUntil { service.position() < 2_000 })
        assertEquals("Midnight Train", MusicPlayer.getPlayingEpisode()!!.title)
    }

    @Test
    fun theSeekBarSeeksThePlayer() {
        playNightTales(60_000)
        val seekBar = openPlayer().requireView().findViewById<MediaSeekBar>(R.id.seekBar)
        assertTrue(AppHost.runUntil { seekBar.max == 60 })

        // the user drags the thumb to the middle
        val listener = field(seekBar, "mOnSeekBarChangeListener") as SeekBar.OnSeekBarChangeListener
        listener.onStartTrackingTouch(seekBar)
        seekBar.progress = 30
        listener.onProgressChanged(seekBar, 30, true)
        listener.onStopTrackingTouch(seekBar)
        assertTrue(AppHost.runUntil { service.position() >= 30_000 })
        assertTrue(service.position() < 32_000)
        assertTrue(MusicPlayer.isPlaying())
    }

    @Test
    fun anEpisodeThatEndsPlaysTheNextAndTheQueuePagesOnFromTheServer() {
        mainScreen()
        val defaults = field(field(FirebaseRemoteConfigManager, "remoteConfig")!!, "defaults") as MutableMap<String, String>
        defaults["episodes_pagination_size"] = "1"
        try {
            AppHost.tap(main, "Night Tales")
            AppHost.runUntil { AppHost.find(main, "3 Episodes") != null }
            AppHost.tap(main, "Play all")
            assertEquals(1, MusicLibrary.getEpisodesSize())
            waitPlaying("The Locked Door")

            // the queue asks the server for the page after its last episode, and the next one plays when one ends
            waitPlaying("Midnight Train")
            waitPlaying("The Well")
            main.findViewById<View>(R.id.btmPlayPause).performClick()
            assertEquals(listOf("The Locked Door", "Midnight Train", "The Well"), MusicLibrary.getEpisodes().filter { it.isPromotion != true }.map { it.title })
        } finally {
            defaults["episodes_pagination_size"] = "20"
        }
    }

    @Test
    fun downloadedEpisodesPlayOfflineFromTheirFilesSkippingTheOthers() {
        mainScreen(60_000, signIn = true)
        AppHost.tap(main, "Night Tales")
        val list = ChannelUser.waitFor<ChannelRedesignedFragment>(main).requireView().findViewById<RecyclerView>(R.id.commonRcv)
        // rows scrolled back are bound again, not taken unchanged from the view cache: only shown rows are refreshed when a
        // download ends, and on this one-row strip a cached row would keep its old state, and its episode no file
        list.setItemViewCacheSize(0)
        for (title in listOf("The Locked Door", "The Well")) rowView(list, title, R.id.download).findViewById<View>(R.id.episodeDownloadCont).performClick()
        assertTrue(AppHost.runUntil(20_000) { downloads().getEpisodeByStatus(arrayOf("FINISHED")).size == 2 })
        val files = downloads().getEpisodeByStatus(arrayOf("FINISHED")).associate { it.id to it.audioLocalUrl!! }
        // the list, scrolled over again from its top, shows both as downloaded (its rows give their episodes the files);
        // the row that was shown while its download ended may not have been bound again yet
        list.scrollToPosition(0)
        AppHost.run(100)
        rowView(list, "The Well", R.id.download)
        list.scrollToPosition(0)

        // the phone loses its network (the player's objects, made in the first app of this JVM, ask that app's)
        val networks = listOf(AppHost.app, field(MusicPlayer, "mContext") as Context, service, service.applicationContext)
            .map { it.getSystemService(ConnectivityManager::class.java) }.associateWith { it.activeNetworkInfo }
        networks.keys.forEach { shadowOf(it).setActiveNetworkInfo(null) }
        try {
            AppHost.runUntil { AppHost.find(main, "Play all") != null }
            AppHost.tap(main, "Play all")
            waitPlaying("The Locked Door")
            assertEquals(files[101], playingSource())
            main.findViewById<View>(R.id.forwardNext).performClick()
            assertTrue(AppHost.runUntil { playingSource() == files[103] && playing("The Well") })
            main.findViewById<View>(R.id.btmPlayPause).performClick()
        } finally {
            networks.forEach { (manager, network) -> shadowOf(manager).setActiveNetworkInfo(network) }
        }
    }

    @Test
    fun thePlayerScreenShowsCommentsAndRecommendationsAndTakesALikeAndAComment() {
        playNightTales(60_000, signIn = true)
        val player = openPlayer()
        val screen = player.requireView()
        // the episode's description and the recommended episodes come with the screen, its comments on "More comments"
        assertTrue(AppHost.runUntil { AppHost.texts(screen).containsAll(listOf("A door that should not open.", "Recommended", "Midnight Train")) })
        AppHost.tap(screen, "More comments")
        assertTrue(AppHost.runUntil { AppHost.texts(screen).containsAll(listOf("Please make a part two.", "Gave me chills!")) })

        // the episode's options: its like (user 1 likes it already) is taken back
        option(player, main.resources.getQuantityString(R.plurals.no_of_likes, 2, 2))
        assertTrue(AppHost.runUntil { !ChannelUser.episode("night-tales", "the-locked-door").getBoolean("is_liked") })

        screen.findViewById<View>(R.id.writeCommentCv).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        AppHost.runUntil { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.inputEt) != null }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.inputEt).setText("Loved the ending")
        dialog.findViewById<View>(R.id.sendBtn).performClick()
        assertTrue(AppHost.runUntil { "Loved the ending" in AppHost.texts(screen) })
        assertEquals(3, ChannelUser.episode("night-tales", "the-locked-door").getInt("n_comments"))
    }

    @Test
    fun likeThenLikeAgainFromThePlayersOptionsTakesTheLikeBack() {
        playNightTales(60_000, signIn = true)
        val player = openPlayer()
        player.requireView().findViewById<View>(R.id.next).performClick()
        waitPlaying("Midnight Train")
        // one like, not user 1's
        option(player, main.resources.getQuantityString(R.plurals.no_of_likes, 1, 1))
        assertTrue(AppHost.runUntil { ChannelUser.episode("night-tales", "midnight-train").getBoolean("is_liked") })
        assertTrue(AppHost.runUntil { (player as PlayerFragment).playingEpisode!!.isLiked == true })
        option(player, main.resources.getQuantityString(R.plurals.no_of_likes, 2, 2))
        assertTrue(AppHost.runUntil { !ChannelUser.episode("night-tales", "midnight-train").getBoolean("is_liked") })
    }

    @Test
    fun anIssueReportedFromThePlayerReachesTheServerAndShareHandsTheShortLinkToTheSystem() {
        playNightTales(60_000)
        val player = openPlayer()
        option(player, "Report an issue")
        val report = ShadowDialog.getLatestDialog()
        tapInDialog("Poor audio")
        report.findViewById<View>(R.id.done).performClick()
        assertTrue(AppHost.runUntil { ShadowToast.getTextOfLatestToast() == "Thank you for your feedback" })
        assertFalse(report.isShowing)

        shadowOf(AppHost.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val shares = ChannelUser.episode("night-tales", "the-locked-door").getInt("n_shares")
        player.requireView().findViewById<View>(R.id.llBtmShare).performClick()
        var chooser: Intent? = null
        assertTrue(AppHost.runUntil(15_000) { shadowOf(AppHost.app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER }?.also { chooser = it } != null })
        val text = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // the short link resolves to the episode's link
        val link = FirebaseDynamicLinks.getInstance().getDynamicLink(Uri.parse("https://" + text.substringAfterLast("https://"))).result!!.link
        assertTrue(link.toString().startsWith("https://app.example/channels/night-tales/episodes/the-locked-door/"))
        // the user picks an app in the system's chooser; the share is reported
        val sender = chooser!!.extras!!.keySet().map { chooser!!.extras!!.get(it) }.filterIsInstance<IntentSender>().single()
        sender.sendIntent(AppHost.app, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("com.whatsapp", "com.whatsapp.Main")), null, null)
        assertTrue(AppHost.runUntil { ChannelUser.episode("night-tales", "the-locked-door").getInt("n_shares") == shares + 1 })
    }

    @Test
    fun aChosenSpeedIsAppliedAndKeptForTheNextEpisode() {
        playNightTales(60_000)
        val player = openPlayer()
        option(player, "Playback speed")
        tapInDialog("1.5x")
        tapInDialog("Done")

        assertTrue(AppHost.runUntil { MusicPlayer.getPlayingSpeed() == 1.5f })
        assertEquals(1.5f, service.playerSpeed())
        player.requireView().findViewById<View>(R.id.next).performClick()
        assertTrue(AppHost.runUntil { MusicPlayer.isPlaying() && MusicPlayer.getPlayingEpisode()?.title != "The Locked Door" })
        assertEquals(1.5f, service.playerSpeed())
    }

    @Test
    fun theEndOfEpisodeSleepTimerStopsPlaybackWhenTheEpisodeEnds() {
        playNightTales()
        val player = openPlayer()
        option(player, "Sleep timer")
        tapInDialog("WHEN CURRENT EPISODE ENDS")
        tapInDialog("Done")
        val episode = MusicPlayer.getPlayingEpisode()!!.title

        assertTrue(AppHost.runUntil { MusicPlayer.getPlayBackState() == PlaybackStateCompat.STATE_STOPPED })
        AppHost.run(1500)
        assertFalse(MusicPlayer.isPlaying())
        assertEquals(episode, MusicPlayer.getPlayingEpisode()!!.title)
        assertEquals("", SharedPreferenceManager.getSleepTimerSlug())
    }

    @After
    fun animationsBackOn() {
        ValueAnimator::class.java.getMethod("setDurationScale", Float::class.javaPrimitiveType).invoke(null, 1f)
    }

    // ---- the app started as a phone starts it, with the device's parts a test drives ----

    /** The main screen after Splash, Login (Skip) and the suggested channels (Done), in a fresh process of the app. */
    private fun mainScreen(durationMs: Int? = null, signIn: Boolean = false): Activity {
        val app = AppHost.boot()
        // animations off, as the phone's developer options offer: under Robolectric each frame of an animation moves the
        // clock on, so the seek bar's animation to the episode's end would run through the episode at once
        ValueAnimator::class.java.getMethod("setDurationScale", Float::class.javaPrimitiveType).invoke(null, 0f)
        ShadowMediaPlayer.setMediaInfoProvider { source -> ShadowMediaPlayer.MediaInfo(durationMs ?: wavDurationMs(source), 0) }
        // one media service for the JVM's life, as the player's singletons keep it: each app run binds to it
        service = running ?: Robolectric.buildService(MusicService::class.java).create().get().also { running = it }
        // the earlier run's receivers went with it
        setField(service.adapter().javaClass.superclass, "mNoisyReceiverRegistered", false, service.adapter())
        val binder = service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        // the player's singletons, made with the first app of this JVM, bind with that app
        for (context in listOf(app, field(MusicPlayer, "mContext") as Application)) {
            shadowOf(context).setComponentNameAndServiceForBindService(ComponentName(context, MusicService::class.java), binder)
        }
        freshProcess()
        var activity = AppHost.launch()
        while (activity !is MainActivity) {
            val before = activity
            activity = AppHost.next(30_000) ?: error("stuck on ${before.javaClass.simpleName}: ${AppHost.texts(before)}")
            val screen = activity
            AppHost.runUntil { listOf("Skip", "Done").any { AppHost.find(screen, it) != null } || screen is MainActivity }
            AppHost.run(1500)
            if (signIn && AppHost.find(screen, "Skip") != null) {
                // a phone number and the code sent to it
                screen.findViewById<EditText>(R.id.inputEt).setText("9800000001")
                screen.findViewById<View>(R.id.phoneLoginBtn).performClick()
                AppHost.runUntil { screen.findViewById<View?>(R.id.otpView)?.isShown == true }
                screen.findViewById<EditText>(R.id.otpView).setText("123456")
                screen.findViewById<View>(R.id.loginBtn).performClick()
            } else {
                listOf("Skip", "Done").firstOrNull { AppHost.find(screen, it) != null }?.let { AppHost.tap(screen, it) }
            }
        }
        main = activity
        AppHost.runUntil { AppHost.find(main, "Night Tales") != null }
        return main
    }

    /** Plays the channel "Night Tales" from its screen's "Play all". */
    private fun playNightTales(durationMs: Int? = null, signIn: Boolean = false) {
        mainScreen(durationMs, signIn)
        AppHost.tap(main, "Night Tales")
        // "Play all" shows before the channel's episodes have come, and plays nothing until they have
        AppHost.runUntil { AppHost.find(main, "3 Episodes") != null }
        AppHost.tap(main, "Play all")
        assertTrue(AppHost.runUntil { MusicPlayer.isPlaying() })
        // the session's metadata, set once the episode's artwork has loaded
        val controller = field(field(MusicPlayer, "mMediaBrowserHelper")!!, "mMediaController") as MediaControllerCompat
        assertTrue(AppHost.runUntil { controller.metadata != null })
    }

    /** The player's singletons, reset by the boot, connected afresh to the one media service, whose earlier playback stops. */
    private fun freshProcess() {
        val helper = field(MusicPlayer, "mMediaBrowserHelper") as MediaBrowserHelper
        assertTrue(AppHost.runUntil { helper.transportControls != null })
        // a new process connects to the media service afresh
        helper.onStop()
        helper.onStart()
        assertTrue(AppHost.runUntil { helper.transportControls != null })
        helper.transportControls!!.stop()
        AppHost.run(100)
    }

    /** The player screen, opened by touching the mini player. */
    private fun openPlayer(): Fragment {
        main.findViewById<View>(R.id.playerTouchContainer)
            .dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        val manager = (main as AppCompatActivity).supportFragmentManager
        assertTrue(AppHost.runUntil { manager.findFragmentByTag(PlayerFragment.TAG)?.view != null })
        return manager.findFragmentByTag(PlayerFragment.TAG)!!
    }

    /** Picks [text] in the options of the playing episode's row in the player's queue. */
    private fun option(player: Fragment, text: String) {
        val list = player.requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)
        val adapter = list.adapter!!
        val position = MusicPlayer.getPlayingPosition()
        val row = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(row, position)
        AppHost.views(row.itemView.findViewById(R.id.optionBtn)).first { it.hasOnClickListeners() }.performClick()
        AppHost.runUntil { AppHost.find(ShadowDialog.getLatestDialog().window!!.decorView, "Report an issue") != null }
        tapInDialog(text)
    }

    private fun tapInDialog(text: String) {
        var view: View? = null
        AppHost.runUntil {
            view = ShadowDialog.getShownDialogs().asReversed().filter { it.isShowing }.flatMap { AppHost.views(it.window!!.decorView) }
                .firstOrNull { it is TextView && it.isShown && it.text.toString() == text }
            view != null
        }
        var target = view ?: error("no \"$text\" in a dialog: " + ShadowDialog.getShownDialogs().flatMap { AppHost.views(it.window!!.decorView) }.filter { it is TextView }.map { (it as TextView).text })
        while (!target.hasOnClickListeners() && target.parent is View) target = target.parent as View
        target.performClick()
        AppHost.run(100)
    }

    /** Taps the notification's action [title], which the system hands to the running service. */
    private fun tapNotification(title: String) {
        var action: Notification.Action? = null
        assertTrue(AppHost.runUntil { action = notification().actions.firstOrNull { it.title.toString() == title }; action != null })
        action!!.actionIntent.send()
        var intent = shadowOf(AppHost.app).nextStartedService
        while (intent != null && intent.action?.startsWith("action_") != true) intent = shadowOf(AppHost.app).nextStartedService
        service.onStartCommand(intent!!, 0, 1)
    }

    private fun waitPlaying(title: String) = assertTrue(AppHost.runUntil { playing(title) }.toString() + " ${MusicPlayer.getPlayingEpisode()?.title} " +
        "in state ${MusicPlayer.getPlayBackState()}, not $title; queue ${MusicLibrary.getEpisodes().map { it.title }} at ${MusicPlayer.getPlayingPosition()}", playing(title))

    /** The plays that the server counts for the episode of Night Tales. */
    private fun plays(episode: String) = KukuFMApplication.getInstance().getAPIService()
        .getEpisodeInfo("night-tales", episode).blockingFirst()!!.body()!!.episode!!.nPlays

    /** What the platform player under the adapter plays: a file's path or a URL. */
    private fun playingSource() = field(shadowOf(field(field(service.adapter(), "mExoPlayer")!!, "mediaPlayer") as MediaPlayer).dataSource, "dataSource")

    private fun MusicService.position(): Long = (adapter() as PlayerAdapter).currentPosition

    private fun notification(): Notification {
        AppHost.runUntil { shadowOf(notifications()).allNotifications.isNotEmpty() }
        return shadowOf(notifications()).allNotifications.last()
    }

    private fun notifications() = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun playing(title: String) = MusicPlayer.isPlaying() && MusicPlayer.getPlayingEpisode()?.title == title

    private fun MusicService.adapter(): Any = field(this, "mPlayback")!!

    /** The speed that the player under the adapter applies to its media. */
    private fun MusicService.playerSpeed(): Float = (field(field(adapter(), "mExoPlayer")!!, "playbackParameters") as PlaybackParameters).speed

    private fun field(owner: Any, name: String): Any? {
        var type: Class<*>? = owner.javaClass
        while (type != null) {
            type.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it.get(owner) }
            type = type.superclass
        }
        error("no $name in ${owner.javaClass}")
    }

    companion object {
        /** The media service, bound by each app run in this JVM. */
        private var running: MusicService? = null
    }

    private fun setField(owner: Any, name: String, value: Any?, target: Any? = owner) {
        (owner as? Class<*> ?: owner.javaClass).getDeclaredField(name).apply { isAccessible = true }.set(target, value)
    }

    /** The device: the platform player knows a source's length from its WAV header (fetched or read from the file). */
    private fun wavDurationMs(source: DataSource): Int {
        val name = field(source, "dataSource") as String
        val header = (if (name.startsWith("http")) URL(name).openStream() else File(name.removePrefix("file://")).inputStream())
            .use { it.readNBytes(44) }
        val wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN)
        return (wav.getInt(40) * 1000L / wav.getInt(28)).toInt()
    }
}
