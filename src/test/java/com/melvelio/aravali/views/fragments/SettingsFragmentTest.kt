/*
 * Reaches SettingActivity the two ways a user does and checks what a confirmed choice leaves
 * behind. The app-language test starts signed out and picks Hindi. It then expects the saved
 * preference, and the locale of a freshly started settings screen, to follow that choice. The
 * content-language test starts signed in and reads the saved choice back from the server's
 * languages endpoint. In both tests the next button stays disabled until a choice is made, and
 * clicking it must finish the activity.
 */
package com.melvelio.aravali.views.fragments

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.views.activities.SettingActivity
import com.melvelio.aravali.views.fragments.AccountHost.account
import com.melvelio.aravali.views.fragments.AccountHost.main
import com.melvelio.aravali.views.fragments.AccountHost.server
import com.melvelio.aravali.AppHost.tap
import com.melvelio.aravali.AppHost.texts
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The language settings as a user reaches them: the app language from the account tab, the content languages from the settings. */
@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {

    @Test
    fun aChosenAppLanguageIsSavedKeptAndChangesTheTexts() {
        val main = main(signIn = false)
        tap(account(main).requireView(), "App language")
        val settings = AppHost.next() as SettingActivity
        // The result of this wait is not asserted; a missing Hindi row fails at the tap below
        // instead.
        AppHost.runUntil { AppHost.find(settings, "हिंदी") != null }
        assertFalse(settings.findViewById<View>(R.id.nextBtn).isEnabled)
        AppHost.tap(settings, "हिंदी")
        assertTrue(settings.findViewById<View>(R.id.nextBtn).isEnabled)
        settings.findViewById<View>(R.id.nextBtn).performClick()
        // runUntil's result is ignored here and checked by the assertion that follows.
        AppHost.runUntil { settings.isFinishing }

        assertTrue(settings.isFinishing)
        assertEquals("hi", SharedPreferenceManager.getAppLanguage())
        // Starts a new activity with the app_language source, so its resources show whether the
        // saved language reaches activities created afterwards.
        val again = AppHost.show(Intent(AppHost.app, SettingActivity::class.java).putExtra("source", "app_language"))
        AppHost.runUntil { AppHost.find(again, "ऐप की भाषा") != null }
        // locales[0] is the configuration's primary locale.
        assertEquals("hi", again.resources.configuration.locales[0].language)
        assertTrue(AppHost.texts(again).contains("ऐप की भाषा"))
    }

    @Test
    fun contentLanguagesAreListedAndTheChoiceIsSavedButAnEmptyOneIsNotOffered() {
        val main = main(signIn = true)
        main.openAppLanguage()
        val settings = AppHost.next() as SettingActivity
        AppHost.runUntil { AppHost.find(settings, "Content languages") != null }
        AppHost.tap(settings, "Content languages")
        AppHost.runUntil { "తెలుగు" in texts(settings.findViewById<View?>(R.id.languageRcv)) }
        val list = settings.findViewById<RecyclerView>(R.id.languageRcv)
        val next = settings.findViewById<View>(R.id.nextBtn)
        // Asha's one content language, English, tapped off: an empty choice
        tap(list, "English")
        // Deselecting the only chosen language leaves nothing selected, which must disable the
        // button.
        assertFalse(next.isEnabled)
        tap(list, "తెలుగు")
        assertTrue(next.isEnabled)
        next.performClick()
        AppHost.runUntil { settings.isFinishing }
        assertTrue(settings.isFinishing)
        // The second value of the pair holds the response body, parsed as a JSON object with a
        // languages array.
        val languages = JSONObject(server("GET", "/api/v1.1/users/1/languages/").second).getJSONArray("languages")
        val selected = (0 until languages.length()).map { languages.getJSONObject(it) }.filter { it.getBoolean("is_selected") }
        // Exactly one selected slug, so the removal of English was saved as well as the addition
        // of Telugu.
        assertEquals(listOf("telugu"), selected.map { it.getString("slug") })
    }
}
