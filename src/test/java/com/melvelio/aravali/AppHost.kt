package com.melvelio.aravali

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.FileProvider
import androidx.media.MediaBrowserServiceCompat
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.WorkManagerInitializer
import androidx.work.impl.constraints.trackers.Trackers
import com.amazonaws.services.s3.AmazonS3Client
import com.karumi.dexter.Dexter
import com.karumi.dexter.DexterActivity
import com.melvelio.aravali.database.KukuFMDatabase
import com.melvelio.aravali.managers.EpisodeClapManager
import com.melvelio.aravali.managers.FollowManager
import com.melvelio.aravali.managers.PlayerEventsDatabaseManager
import com.melvelio.aravali.managers.PlayerEventsManager
import com.melvelio.aravali.managers.SubscribeManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.services.network.APIService
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.services.player.client.MediaBrowserHelper
import com.melvelio.aravali.services.player.service.MusicService
import com.melvelio.aravali.services.player.service.contentcatalogs.MusicLibrary
import com.melvelio.aravali.stubserver.StubServer
import com.melvelio.aravali.utils.FileUtils
import com.melvelio.aravali.views.activities.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import sun.misc.Unsafe
import java.io.File
import java.time.Duration

/**
 * Runs the app as a phone would, under Robolectric: the stand-in server started and the base URL (and the
 * storage endpoint) pointed at it, WorkManager's provider and the media service's binding that Android would
 * give, the launcher activity launched, and each activity that the app starts after it created and shown.
 */
object AppHost {
    lateinit var baseUrl: String
    lateinit var app: Application

    /** The activities shown since the boot, in order (the permission screens the system shows among them). */
    val activities = mutableListOf<Activity>()
    private val controllers = mutableListOf<ActivityController<Activity>>()

    /** Starts the stand-in server and readies what the system would give the app; returns the Application. */
    fun boot(): Application {
        baseUrl = StubServer.start()
        activities.clear()
        controllers.clear()
        System.setProperty(APIService.BASE_URL_PROPERTY, baseUrl)
        System.setProperty(AmazonS3Client.ENDPOINT_PROPERTY, "$baseUrl/s3")
        app = RuntimeEnvironment.getApplication()
        // A new process per app: the WorkManager (with its constraint trackers), Dexter, database, FileProvider roots and
        // AppCompat's activities (which a night-mode switch recreates) of an earlier app in this JVM are forgotten.
        for (field in listOf("sDelegatedInstance", "sDefaultInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        Trackers::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Dexter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        KukuFMDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableSet<*>).clear()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        Robolectric.setupContentProvider(WorkManagerInitializer::class.java, "${app.packageName}.workmanager-init")
        val binder = Robolectric.buildService(MusicService::class.java).create().get()
            .onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MusicService::class.java), binder)
        // The phone's network is validated, as a connected phone's is (WorkManager's network constraint reads it).
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // Its storage has room (400 MB), its shared storage holds the public folders (Robolectric puts them apart),
        // and the user has allowed the app to use it.
        ShadowStatFs.registerStats(FileUtils.getAppsFileDirectory(app), 100_000, 100_000, 100_000)
        @Suppress("DEPRECATION")
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).parentFile!!.toPath())
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The app's objects, process-wide as on a phone, get this Application's services as a new process gives them.
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        fun set(type: Class<*>, name: String, value: Any?) {
            val field = type.getDeclaredField(name)
            unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), value)
        }
        val application = KukuFMApplication.getInstance()
        set(SubscribeManager::class.java, "iAPIService", application.aPIService)
        set(FollowManager::class.java, "iAPIService", application.getAPIService())
        set(EpisodeClapManager::class.java, "context", application)
        set(EpisodeClapManager::class.java, "episodeClapDao", KukuFMDatabase.getInstance(application)!!.episodeClapDao())
        set(EpisodeClapManager::class.java, "workManager", null)
        set(EpisodeClapManager::class.java, "workId", null)
        set(PlayerEventsManager::class.java, "context", application)
        set(PlayerEventsManager::class.java, "workManager", null)
        set(PlayerEventsManager::class.java, "eventsDatabaseManager", PlayerEventsDatabaseManager(application, PlayerEventsManager))
        // The player as a new process finds it: no channel, and if an earlier app of this JVM made the player, that player
        // bound to this app's media service, with nothing playing and no screens listening.
        MusicLibrary.setChannel(null)
        MusicLibrary.setPlayingPosition(-1)
        MusicLibrary.setPlayingSpeed(1f)
        MusicLibrary.setIsToHideBottomPlayer(false)
        MusicLibrary.setIsMoreEpisodeRequestInProcess(false)
        @Suppress("DEPRECATION")
        if (!unsafe.shouldBeInitialized(MusicPlayer::class.java)) {
            fun player(name: String) = MusicPlayer::class.java.getDeclaredField(name).apply { isAccessible = true }
            val playerContext = player("mContext").get(null) as Application
            shadowOf(playerContext).setComponentNameAndServiceForBindService(ComponentName(playerContext, MusicService::class.java), binder)
            (player("playerCallBacks").get(null) as MutableList<*>).clear()
            player("playbackStateInt").setInt(null, -1)
            player("isPlaying").setBoolean(null, false)
            (player("mMediaBrowserHelper").get(null) as MediaBrowserHelper).apply { onStop(); onStart() }
        }
        return app
    }

    /**
     * Starts the app and goes on as a user does to the main screen: on the login screen Skip, then Done on the
     * suggested channels; or with [signIn] a phone number and the code sent to it, which signs in user 1, who owns a
     * channel and so goes on to the main screen. [before] runs before the main screen is shown.
     */
    fun main(signIn: Boolean = false, before: () -> Unit = {}): MainActivity {
        boot()
        launch()
        val login = next()!!
        check(runUntil { find(login, "Skip") != null })
        if (signIn) {
            login.findViewById<EditText>(R.id.inputEt).setText("9800000001")
            login.findViewById<View>(R.id.phoneLoginBtn).performClick()
            check(runUntil { login.findViewById<View?>(R.id.otpView)?.isShown == true })
            login.findViewById<EditText>(R.id.otpView).setText("123456")
            login.findViewById<View>(R.id.loginBtn).performClick()
        } else {
            tap(login, "Skip")
            val suggest = next()!!
            check(runUntil { find(suggest, "Laugh Daily") != null })
            tap(suggest, "Done")
        }
        var intent: Intent? = null
        check(runUntil { intent = shadowOf(app).nextStartedActivity; intent != null })
        before()
        // (the main screen looks for a deferred link half a second on, on a background timer: here, not in the next test's app)
        return (show(intent!!) as MainActivity).also { runUntil { SharedPreferenceManager.isFbLinkProcessed() } }
    }

    /** Launches the launcher activity that the manifest names, as the home screen does. */
    fun launch(): Activity = show(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /** Creates, starts and resumes the app's activity that [intent] names. */
    @Suppress("UNCHECKED_CAST")
    fun show(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
            .also { controllers += it }.get().also { activities += it }

    /** Destroys the activities that have finished, as the system does (Robolectric keeps them resumed). */
    fun destroyFinished() = controllers.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }

    /**
     * From here frames come at a phone's pace. A profile's app-bar listener sets the toolbar title on every layout, which
     * asks for the next layout: a phone draws that at its frame rate, Robolectric's unpaced frames never end.
     */
    fun framesAtAPhonesPace() {
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    }

    /** Lets the app run, the clock moving with real time, until [done] holds or [ms] pass; says whether it holds. */
    fun runUntil(ms: Long = 10_000, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + ms
        while (!done()) {
            if (System.currentTimeMillis() > deadline) return false
            // The system shows Dexter's permission screen as soon as the app asks for it.
            if (shadowOf(app).peekNextStartedActivity()?.component?.className == DexterActivity::class.java.name) {
                show(shadowOf(app).nextStartedActivity)
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        return true
    }

    /** Lets the app run for [ms]. */
    fun run(ms: Long) {
        runUntil(ms) { false }
    }

    /** The next activity of this app that the app starts within [ms], shown; null if none. */
    fun next(ms: Long = 10_000): Activity? {
        var started: Intent? = null
        runUntil(ms) {
            started = shadowOf(app).nextStartedActivity
            while (started != null && started!!.component?.packageName != app.packageName) {
                started = shadowOf(app).nextStartedActivity
            }
            started != null
        }
        return started?.let { show(it) }
    }

    /** Every view under [root], itself first. */
    fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf()

    /** The texts shown under [root] (an activity's window, a dialog's, a list), in layout order. */
    fun texts(root: View?): List<String> = if (root == null) listOf() else views(root)
        .filter { it is TextView && it.isShown && it.text.isNotBlank() }
        .map { (it as TextView).text.toString() }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    /** The shown view under [root] with [text], or null. */
    fun find(root: View, text: String): TextView? = views(root)
        .firstOrNull { it is TextView && it.isShown && it.text.toString() == text } as TextView?

    fun find(activity: Activity, text: String) = find(activity.window.decorView, text)

    /** Taps the shown view under [root] with [text] (or the clickable view holding it). */
    fun tap(root: View, text: String) {
        var view: View = find(root, text) ?: error("no \"$text\" in ${texts(root)}")
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
    }

    fun tap(activity: Activity, text: String) = tap(activity.window.decorView, text)

    /** Draws [activity]'s window into [file] as a PNG; false where the graphics cannot draw. */
    fun png(activity: Activity, file: File): Boolean = try {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    } catch (e: Throwable) {
        false
    }
}
