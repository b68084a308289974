package com.melvelio.aravali.views.fragments

import android.app.Activity
import android.app.Dialog
import android.os.LocaleList
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.melvelio.aravali.managers.FollowManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.managers.SubscribeManager
import com.scanshop.assists.RxBus
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicReference
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputEditText
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.widgets.UIComponentOtp
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.Locale
import org.robolectric.Shadows.shadowOf

/**
 * Reaches the account tab as a user does: the app launched, signed in with a phone number and its code (or
 * skipped), the suggested channels done, the Account tab tapped; and reads and taps the views of a screen part.
 */
@Suppress("UNCHECKED_CAST")
object AccountHost {

    /** AppHost.boot() for each test of a run. */
    fun boot() {
        // The app-wide bus and the follow listeners outlive a test's application (AppHost.boot() renews the rest): the screens of an earlier test would get this one's events
        val bus = RxBus::class.java.getDeclaredField("publisher").apply { isAccessible = true }.get(null)
        val subject = bus.javaClass.getDeclaredField("actual").apply { isAccessible = true }.get(bus)
        val empty = PublishSubject::class.java.getDeclaredField("EMPTY").apply { isAccessible = true }.get(null)
        (PublishSubject::class.java.getDeclaredField("subscribers").apply { isAccessible = true }.get(subject) as AtomicReference<Any>).set(empty)
        // what an earlier test's screens left queued on the main looper ran in its app, not in this one
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        } catch (e: Throwable) {
        }
        // and the locale that an app-language test set for the process
        LocaleList.setDefault(LocaleList(Locale.US))
        Locale.setDefault(Locale.US)
        AppHost.boot()
        // (after the boot: their first use builds their API client for this server)
        (FollowManager::class.java.getDeclaredField("iCallBack").apply { isAccessible = true }.get(null) as ArrayList<*>).clear()
        SubscribeManager.mISubscribeHelperCallBacks.clear()
    }

    fun main(signIn: Boolean): MainActivity {
        boot()
        AppHost.launch()
        val login = AppHost.next()!!
        if (signIn) {
            phoneSignIn(login, "9800000001")
            // a user taps again when the first try answers "No internet connection"
            if (!AppHost.runUntil(20_000) { login.isFinishing }) AppHost.tap(login, "Verify")
        } else {
            AppHost.runUntil(30_000) { AppHost.find(login, "Skip") != null }
            AppHost.tap(login, "Skip")
        }
        var activity = AppHost.next(60_000) ?: error("stays on ${AppHost.texts(login)}, ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}, ${com.google.firebase.auth.FirebaseAuth.getInstance().currentUser?.isAnonymous}")
        if (activity !is MainActivity) {
            AppHost.runUntil(30_000) { AppHost.find(activity, "Done") != null }
            AppHost.tap(activity, "Done")
            // as with Verify, a user taps again when nothing follows
            activity = AppHost.next(30_000) ?: AppHost.tap(activity, "Done").let { AppHost.next(30_000)!! }
        }
        // the main screen looks for a deferred link half a second on, on a background timer: here, not in the next test's app
        AppHost.runUntil { SharedPreferenceManager.isFbLinkProcessed() }
        return activity as MainActivity
    }

    /** On the login screen [login], types [number], Continue, then the code sent to it, Verify. */
    fun phoneSignIn(login: Activity, number: String) {
        AppHost.runUntil(30_000) { login.findViewById<View>(R.id.phoneLoginBtn)?.isShown == true }
        login.findViewById<TextInputEditText>(R.id.inputEt).setText(number)
        login.findViewById<View>(R.id.phoneLoginBtn).performClick()
        AppHost.runUntil(30_000) { login.findViewById<UIComponentOtp>(R.id.otpView)?.isShown == true }
        login.findViewById<UIComponentOtp>(R.id.otpView).setText("123456")
        AppHost.tap(login, "Verify")
    }

    /** Taps the Account tab; returns the account screen once it shows the user. */
    fun account(main: MainActivity): AccountFragment {
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_profile
        var account: AccountFragment? = null
        AppHost.runUntil(30_000) {
            account = main.getAccountFragment()?.childFragmentManager?.fragments?.firstOrNull { it is AccountFragment } as AccountFragment?
            account?.view != null && AppHost.texts(account!!.requireView()).contains("v1.6.42")
        }
        return account!!
    }

    /** The fragment on top of the account tab's stack. */
    fun top(main: MainActivity): Fragment = main.getAccountFragment()!!.childFragmentManager.fragments.last()

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** Asks the stand-in server for [path] as the app would; returns the status and the body. */
    fun server(method: String, path: String, form: String? = null): Pair<Int, String> {
        val connection = URL(AppHost.baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (form != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { it.write(form.toByteArray()) }
        }
        val code = connection.responseCode
        val body = (if (code < 400) connection.inputStream else connection.errorStream).bufferedReader().readText()
        return code to body
    }
}
