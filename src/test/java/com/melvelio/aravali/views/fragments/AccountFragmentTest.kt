/*
 * Works the main screen's account tab as a user would, through AccountHost. main(signIn) opens the
 * main screen either after a skip or signed in, account() returns the tab's fragment, dialog() the
 * latest dialog, and server(method, path) gives a pair whose second value the tests search as JSON
 * text. Tests tap rows by their visible text, then check the started intents, the dialogs, the
 * server's saved state and local storage. The night-mode test lets finished activities be
 * destroyed and leaves time for the last restart to settle before the next test.
 */
package com.melvelio.aravali.views.fragments

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.widget.EditText
import com.google.firebase.auth.FirebaseAuth
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.melvelio.aravali.database.KukuFMDatabase
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.database.entities.SearchEntity
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.views.activities.LoginActivity
import com.melvelio.aravali.views.activities.SettingActivity
import com.melvelio.aravali.views.fragments.AccountHost.account
import com.melvelio.aravali.views.fragments.AccountHost.dialog
import com.melvelio.aravali.views.fragments.AccountHost.main
import com.melvelio.aravali.views.fragments.AccountHost.server
import com.melvelio.aravali.AppHost.tap
import com.melvelio.aravali.AppHost.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import android.content.res.Configuration
import android.app.Activity
import android.Manifest
import android.content.pm.PackageManager
import com.karumi.dexter.DexterActivity
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.activities.SplashActivity
import com.melvelio.aravali.views.activities.WhenProcessDiedActivity
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The account tab as a user works it: the card, sign-in, notification groups, feedback, sign out. */
@RunWith(RobolectricTestRunner::class)
class AccountFragmentTest {

    @Test
    fun anAnonymousUserSeesTheCardAndIsOfferedSignIn() {
        // signIn = false leaves the user anonymous, so the tab shows a new user's empty card.
        val main = main(signIn = false)
        val account = account(main).requireView()

        val texts = texts(account)
        // Skip makes a new user: none of the seeded user's card
        assertTrue(texts.containsAll(listOf("Create your profile", "0 Followers", "App language", "Log in", "Send feedback", "Night mode")))
        assertFalse(texts.contains("Log out") || texts.contains("Asha Rao"))
        tap(account, "Log in")
        // Log in only starts the login screen; the test checks its class and goes no further.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun theAccountsActionsInviteRateExplainAMissingAppAndCall() {
        val main = main(signIn = false)
        val account = account(main).requireView()

        tap(account, "Invite friends")
        // Invite opens a layout on the main screen itself, not a new screen.
        assertTrue(main.findViewById<android.view.View>(R.id.appInviteLayout).isShown)
        assertTrue(texts(main).contains("Invite your friends"))

        tap(account, "Rate us on the app store")
        // Rate us opens a market: URI built from the app's own package name.
        assertEquals("market://details?id=${main.packageName}", shadowOf(main).nextStartedActivity.dataString)

        tap(account, "Follow us on Facebook")
        // With Facebook not installed, the row shows a dialog saying so instead of starting an
        // activity.
        assertTrue(texts(dialog()!!.window!!.decorView).contains("Facebook is not installed"))

        tap(account, "Contact us")
        // Confirming the contact dialog asks for the phone permission before any call is made.
        dialog()!!.findViewById<android.view.View>(R.id.done).performClick()
        // the system asks for the phone permission on Dexter's screen and the user allows it
        assertTrue(AppHost.runUntil { AppHost.activities.last() is DexterActivity })
        val request = shadowOf(AppHost.activities.last()).lastRequestedPermission
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.CALL_PHONE)
        // The grant must be delivered to Dexter's activity along with the request code it asked
        // with, or the call never starts.
        AppHost.activities.last().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        var call: Intent? = null
        // Each poll takes the next started intent off the queue, so any started before the call
        // are skipped until an ACTION_CALL one appears.
        assertTrue(AppHost.runUntil { call = shadowOf(AppHost.app).nextStartedActivity; call?.action == Intent.ACTION_CALL })
        assertEquals("tel:+0000000000", call!!.dataString)
    }

    @Test
    fun theAppLanguageRowOpensTheLanguageSettings() {
        val main = main(signIn = false)
        tap(account(main).requireView(), "App language")
        val started = shadowOf(main).nextStartedActivity
        assertEquals(SettingActivity::class.java.name, started.component!!.className)
        // The language row opens the settings screen with the source "app_language".
        assertEquals("app_language", started.getStringExtra("source"))
    }

    @Test
    fun notificationGroupsAreListedSwitchedAndSaved() {
        val main = main(signIn = true)
        val account = account(main).requireView()
        tap(account, "Notification settings")
        // the sheet among the dialogs shown (the first-language prompt may come up over it)
        val sheet = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && texts(it.window!!.decorView).contains("Recommendations") }?.window?.decorView }
        assertTrue(AppHost.runUntil { sheet() != null })
        assertTrue(texts(sheet()!!).containsAll(listOf("New episodes", "Comments", "Recommendations")))

        // Comments starts selected, so this tap turns it off.
        tap(sheet()!!, "Comments")
        tap(sheet()!!, "Done")
        // Waits until the server holds the saved groups and the tab shows the new subtext; saving
        // and refreshing happen asynchronously after Done.
        AppHost.runUntil { server("GET", "/api/v1.0/social/user-notification/groups/").second.contains("\"is_select_all\":false") && texts(account).contains("New episodes") }
        val groups = server("GET", "/api/v1.0/social/user-notification/groups/").second
        // New episodes is still selected and Comments is now off, as saved on the server.
        assertTrue(groups, groups.contains("\"title\":\"New episodes\",\"description\":\"When a channel you follow publishes\",\"is_selected\":true"))
        assertTrue(groups, groups.contains("\"title\":\"Comments\",\"description\":\"Replies and likes on your comments\",\"is_selected\":false"))
        // The subtext kept locally names the one group still selected.
        assertEquals("New episodes", SharedPreferenceManager.getNotificationSubtext())
    }

    @Test
    fun feedbackRefusesAnEmptyMessageAndMailsOne() {
        val main = main(signIn = false)
        // Registers a mail app for ACTION_SENDTO with mailto, so the feedback intent has an
        // activity to resolve to.
        shadowOf(main.packageManager).addActivityIfNotPresent(ComponentName("mail.app", "mail.app.Compose"))
        shadowOf(main.packageManager).addIntentFilterForActivity(ComponentName("mail.app", "mail.app.Compose"),
            IntentFilter(Intent.ACTION_SENDTO).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mailto") })
        tap(account(main).requireView(), "Send feedback")
        val sheet = dialog()!!.window!!.decorView

        sheet.findViewById<android.view.View>(R.id.sendBtn).performClick()
        // An empty message shows an error inside the sheet and leaves it open.
        assertTrue(texts(sheet).contains(main.getString(R.string.empty_feedback_error_msg)))
        assertTrue(dialog()!!.isShowing)

        sheet.findViewById<EditText>(R.id.inputEt).setText("Love the stories")
        sheet.findViewById<android.view.View>(R.id.sendBtn).performClick()
        val mail = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The message comes last in the mail body, after the "\n \n" that separates it from
        // whatever the app puts before it.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("\n \nLove the stories"))
        assertFalse(dialog()!!.isShowing)
    }

    @Test
    fun signOutSignsTheUserOutClearsLocalDataAndReturnsToSignIn() {
        val main = main(signIn = true)
        val database = KukuFMDatabase.getInstance(main)!!
        // Seeds a search row and a notification subtext so the test can see that sign out clears
        // both.
        database.searchDao().insert(SearchEntity(0, 1L, "tales"))
        SharedPreferenceManager.setNotificationSubtext("Comments")
        val account = account(main).requireView()
        assertTrue(texts(account).contains("Log out"))
        assertFalse(FirebaseAuth.getInstance().currentUser!!.isAnonymous)

        tap(account, "Log out")
        assertEquals(LoginActivity::class.java, AppHost.next()!!.javaClass)
        assertTrue(main.isFinishing)
        assertFalse(FirebaseAuthUserManager.isUserLoggedIn())
        assertTrue(database.searchDao().select().isEmpty())
        // The subtext is gone after sign out; null and empty both count as cleared.
        assertEquals("", SharedPreferenceManager.getNotificationSubtext() ?: "")
    }

    @Test
    fun nightModeRestartsTheAppDarkAndSwitchesBack() {
        // the main screen recreated for the new mode finds its tabs gone and restarts the app from the splash screen
        fun restarted(from: MainActivity): List<Activity> {
            // The tab is taken from the screen passed in before anything is destroyed.
            val account = account(from).requireView()
            // the system destroys the activities that finish (the recreated main screen among them)
            AppHost.destroyFinished()
            tap(account, "Night mode")
            val shown = mutableListOf<Activity>()
            // Collects every screen started after the tap, destroying finished ones each time, and
            // stops at the first MainActivity.
            do shown += AppHost.next()!!.also { AppHost.destroyFinished() } while (shown.last() !is MainActivity)
            return shown
        }
        val dark = restarted(main(signIn = false))
        // Night mode goes through the process-died screen, then the splash, and back to the main
        // screen, in that order.
        assertEquals(listOf(WhenProcessDiedActivity::class.java, SplashActivity::class.java, MainActivity::class.java), dark.map { it.javaClass })
        assertTrue(SharedPreferenceManager.isNightMode())
        // The mask keeps only the night bits of uiMode, so the other mode bits do not affect the
        // check.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, dark.last().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)

        // Switching back starts from the dark main screen, so that the tap turns night mode off.
        val light = restarted(dark.last() as MainActivity).last()
        assertFalse(SharedPreferenceManager.isNightMode())
        assertEquals(Configuration.UI_MODE_NIGHT_NO, light.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        // Robolectric recreates the main screen once for the mode and once for the restart (a phone merges the two):
        // the second round's starts settle here, not in the next test's app
        AppHost.run(2_000)
    }
}
