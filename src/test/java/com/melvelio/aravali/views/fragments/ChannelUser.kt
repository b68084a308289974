package com.melvelio.aravali.views.fragments

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.melvelio.aravali.R
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.views.activities.MainActivity
import org.robolectric.shadows.ShadowDialog
import org.json.JSONObject
import java.net.URL

/** A user of the channel screens: signs in (phone number and code) to the main screen and finds the fragments shown. */
object ChannelUser {

    /** Starts the app and signs in as user 1 (phone number and code), who owns a channel: the main screen. */
    fun mainScreen(): MainActivity {
        AppHost.boot()
        AppHost.launch()
        val login = AppHost.next()!!
        AppHost.runUntil { AppHost.find(login, "Continue") != null }
        login.findViewById<EditText>(R.id.inputEt)!!.setText("9800000001")
        AppHost.tap(login, "Continue")
        AppHost.runUntil { login.findViewById<EditText>(R.id.otpView)?.isShown == true }
        login.findViewById<EditText>(R.id.otpView)!!.setText("123456")
        AppHost.tap(login, "Verify")
        val main = AppHost.next() ?: error("stuck on login: ${AppHost.texts(login)}")
        AppHost.run(500)
        return main as MainActivity
    }

    /** Opens the channel [slug] as the app's lists do, and waits for it to show. */
    fun channel(main: MainActivity, slug: String): ChannelRedesignedFragment {
        main.openChannelFragment(slug)
        val fragment = waitFor<ChannelRedesignedFragment>(main) { it.channel != null }
        AppHost.run(500)
        return fragment
    }

    /** The shown view with [id] nearest to the (last) shown text [text] under [root]: in the list row that shows it. */
    fun inRow(root: View, text: String, id: Int): View {
        var v: View = AppHost.views(root).last { it is TextView && it.isShown && it.text.toString() == text }
        while (AppHost.views(v).none { it.id == id && it.isShown }) v = v.parent as View
        return AppHost.views(v).first { it.id == id && it.isShown }
    }

    /** Taps [text] in the dialog shown last. */
    fun tapInDialog(text: String) {
        val dialog = ShadowDialog.getLatestDialog() ?: error("no dialog")
        tap(AppHost.views(dialog.window!!.decorView).first { it is TextView && it.isShown && it.text.toString() == text })
    }

    /** Remote config gives episode lists pages of [size] (a value its console would set; the stand-in fetches none). */
    @Suppress("UNCHECKED_CAST")
    fun pageSize(size: Int) {
        (FirebaseRemoteConfig::class.java.getDeclaredField("active").apply { isAccessible = true }
            .get(FirebaseRemoteConfig.getInstance()) as MutableMap<String, String>)["episodes_pagination_size"] = "$size"
    }

    /** What the stand-in server answers to GET [path] (for user 1), as text. */
    fun server(path: String): String = URL(AppHost.baseUrl + path).readText()

    /** The episode [slug] of channel [channel] as the stand-in server now holds it. */
    fun episode(channel: String, slug: String): JSONObject =
        JSONObject(server("/api/v1.0/channels/$channel/episodes/$slug/")).getJSONObject("episode")

    /** The titles of the episodes that the episode list of [fragment] shows, in order. */
    fun episodeTitles(fragment: Fragment): List<String> = AppHost.views(fragment.requireView())
        .filter { it.id == R.id.episodeTitleTv && it.isShown }.map { (it as TextView).text.toString() }

    /** Taps [view], or the nearest clickable view holding it. */
    fun tap(view: View) {
        var v = view
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
    }

    /** The shown fragments of [manager] and of their children, depth first. */
    fun fragments(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + if (it.isAdded) fragments(it.childFragmentManager) else listOf() }

    inline fun <reified T : Fragment> waitFor(activity: Activity, ms: Long = 10_000, crossinline done: (T) -> Boolean = { true }): T {
        var found: T? = null
        AppHost.runUntil(ms) {
            found = fragments((activity as FragmentActivity).supportFragmentManager).filterIsInstance<T>().lastOrNull { it.isResumed && done(it) }
            found != null
        }
        return found ?: error("no ${T::class.java.simpleName} on ${activity.javaClass.simpleName}: ${AppHost.texts(activity)}")
    }
}
