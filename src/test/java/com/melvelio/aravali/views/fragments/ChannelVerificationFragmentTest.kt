/*
 * Fills the channel verification form opened from the profile screen, checks its refusals through
 * toasts, saves it, then reads the server's stored record and reopens the form to see the saved
 * values come back. A second test reaches the form from the account tab and follows its policy
 * link into the web view screen. The form's fields are custom input components, so text is set on
 * their inner edit text and read back through their title.
 */
package com.melvelio.aravali.views.fragments

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.RadioButton
import com.google.gson.JsonParser
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.melvelio.aravali.views.activities.EditProfileActivity
import com.melvelio.aravali.views.activities.WebViewActivity
import com.melvelio.aravali.views.widgets.UIComponentInputField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.util.Calendar

/** Channel verification: the form loads from the server, refuses a bad WhatsApp number and an age under 18, saves, and shows what was saved. */
@RunWith(RobolectricTestRunner::class)
class ChannelVerificationFragmentTest {

    @Test
    fun theFormLoadsRefusesABadNumberAndSaves() {
        val app = signIn()
        // The profile screen opens the form so.
        val activity = AppHost.show(Intent(app, EditProfileActivity::class.java).putExtra("to_channel_verification", "creator"))
        val loader = activity.findViewById<View>(R.id.loaderProgressBar)
        // The form's data comes from the server, and the fields are filled only after the loader
        // hides.
        assertTrue(AppHost.runUntil { loader.visibility == View.GONE })
        fun field(id: Int) = activity.findViewById<UIComponentInputField>(id)

        // A five-digit number is refused with a toast on Next, before any birthday or language is
        // picked.
        field(R.id.whatsAppEt).mInputEt!!.setText("98000")
        field(R.id.stateEt).mInputEt!!.setText("Karnataka")
        field(R.id.cityEt).mInputEt!!.setText("Mysuru")
        activity.findViewById<View>(R.id.femaleRb).performClick()
        activity.findViewById<View>(R.id.nextBtn).performClick()
        assertEquals("Please provide a valid WhatsApp number", ShadowToast.getTextOfLatestToast())
        field(R.id.whatsAppEt).mInputEt!!.setText("9800000001")

        fun pickBirthday(year: Int) {
            field(R.id.dobEt).mInputEt!!.performClick()
            AppHost.run(200)
            val date = ShadowDialog.getLatestDialog() as DatePickerDialog
            // Months are zero-based in DatePickerDialog, so 4 is May: the server stores a date
            // starting 1990-05-17 and the form shows 17 May 1990.
            date.updateDate(year, 4, 17)
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            AppHost.run(200)
        }
        // A birthday ten years back fails the 18-year minimum, and the field's title stays empty,
        // so the refused date is not kept.
        pickBirthday(Calendar.getInstance().get(Calendar.YEAR) - 10)
        assertEquals("minimum age required is 18", ShadowToast.getTextOfLatestToast())
        assertEquals("", field(R.id.dobEt).title)
        pickBirthday(1990)

        field(R.id.firstLanguage).mInputEt!!.performClick()
        AppHost.run(200)
        val sheet = ShadowDialog.getLatestDialog()
        // The language sheet's row is found by its text, and the nearest clickable ancestor is
        // clicked.
        AppHost.views(sheet.window!!.decorView).first { it is android.widget.TextView && it.text == "English" }.let {
            var row: View = it
            while (!row.isClickable) row = row.parent as View
            row.performClick()
        }
        sheet.findViewById<View>(R.id.done).performClick()
        AppHost.run(200)
        assertEquals("English", field(R.id.firstLanguage).title)

        activity.findViewById<View>(R.id.nextBtn).performClick()
        // A valid save finishes the activity; the stored record is then read straight from the
        // server.
        assertTrue(AppHost.runUntil { activity.isFinishing })
        val stored = JsonParser().parse(URL("${AppHost.baseUrl}/api/v1.0/users/user_channel_verify_info/").readText())
            .asJsonObject.getAsJsonObject("user")
        assertEquals("9800000001", stored["whatsapp_no"].asString)
        // The female radio button is stored as gender 2, and English as language 2.
        assertEquals(2, stored["gender"].asInt)
        assertEquals(2, stored["first_language"].asInt)
        assertTrue(stored["dob"].asString.startsWith("1990-05-17"))
        // Saving clears the server's flag that asks for verification details.
        assertEquals(false, stored["verification_details_required"].asBoolean)
        // opened again, the form shows the saved gender, birthday and language
        val again = AppHost.show(Intent(app, EditProfileActivity::class.java).putExtra("to_channel_verification", "creator"))
        assertTrue(AppHost.runUntil { again.findViewById<View>(R.id.loaderProgressBar).visibility == View.GONE })
        assertTrue(again.findViewById<RadioButton>(R.id.femaleRb).isChecked)
        assertEquals("17 May 1990", again.findViewById<UIComponentInputField>(R.id.dobEt).title)
        assertEquals("English", again.findViewById<UIComponentInputField>(R.id.firstLanguage).title)
    }

    @Test
    fun theCreatorPolicyLinkOpensThePolicyPage() {
        val main = AccountHost.main(signIn = true)
        AppHost.tap(AccountHost.account(main).requireView(), "Verify your channel")
        val form = AppHost.next()!!
        assertTrue(AppHost.runUntil { form.findViewById<View>(R.id.loaderProgressBar).visibility == View.GONE })
        val link = form.findViewById<View>(R.id.policyLink)
        // The policy link must be shown before it is clicked.
        assertTrue(link.isShown)
        link.performClick()
        val page = AppHost.next() as WebViewActivity
        // The web view's last loaded URL shows which page the link opened.
        assertEquals("https://app.example/creator-policy", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
