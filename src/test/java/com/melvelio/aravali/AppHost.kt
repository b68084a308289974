package com.melvelio.aravali

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media.MediaBrowserServiceCompat
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.WorkManagerInitializer
import com.amazonaws.services.s3.AmazonS3Client
import com.melvelio.aravali.services.network.APIService
import com.melvelio.aravali.services.player.service.MusicService
import com.melvelio.aravali.stubserver.StubServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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

    /** Starts the stand-in server and readies what the system would give the app; returns the Application. */
    fun boot(): Application {
        baseUrl = StubServer.start()
        System.setProperty(APIService.BASE_URL_PROPERTY, baseUrl)
        System.setProperty(AmazonS3Client.ENDPOINT_PROPERTY, "$baseUrl/s3")
        app = RuntimeEnvironment.getApplication()
        // A new process per app: the WorkManager of an earlier app in this JVM is forgotten.
        for (field in listOf("sDelegatedInstance", "sDefaultInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        Robolectric.setupContentProvider(WorkManagerInitializer::class.java, "${app.packageName}.workmanager-init")
        val binder = Robolectric.buildService(MusicService::class.java).create().get()
            .onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MusicService::class.java), binder)
        return app
    }

    /** Launches the launcher activity that the manifest names, as the home screen does. */
    fun launch(): Activity = show(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /** Creates, starts and resumes the app's activity that [intent] names. */
    @Suppress("UNCHECKED_CAST")
    fun show(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** Lets the app run, the clock moving with real time, until [done] holds or [ms] pass; says whether it holds. */
    fun runUntil(ms: Long = 10_000, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + ms
        while (!done()) {
            if (System.currentTimeMillis() > deadline) return false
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

    /** The texts that [activity] shows, in layout order. */
    fun texts(activity: Activity): List<String> = views(activity.window.decorView)
        .filter { it is TextView && it.isShown && it.text.isNotBlank() }
        .map { (it as TextView).text.toString() }

    /** The shown view of [activity] with [text], or null. */
    fun find(activity: Activity, text: String): TextView? = views(activity.window.decorView)
        .firstOrNull { it is TextView && it.isShown && it.text.toString() == text } as TextView?

    /** Taps the shown view with [text] (or the clickable view holding it). */
    fun tap(activity: Activity, text: String) {
        var view: View = find(activity, text) ?: error("no \"$text\" on ${activity.javaClass.simpleName}: ${texts(activity)}")
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
    }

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
