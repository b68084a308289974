/*
 * A Robolectric test of the payment details form in EditProfileActivity, opened with the
 * to_payment_verification extra. It fills the form in stages so that each validation toast shows
 * in turn. The PAN photo comes from a gallery pick and a real crop activity whose result is fed
 * back. The saved values are then read straight from the test server's payment-info endpoint as
 * JSON.
 */
package com.melvelio.aravali.views.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import com.google.gson.JsonParser
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.melvelio.aravali.views.activities.EditProfileActivity
import com.melvelio.aravali.views.widgets.UIComponentInputField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** Payment details: an invalid PAN and a missing PAN photo refused; with the photo picked and cropped, saved. */
@RunWith(RobolectricTestRunner::class)
class PaymentVerificationFragmentTest {

    @Test
    fun aBadPanAndAMissingPhotoAreRefusedThenTheDetailsAreSaved() {
        val app = signIn()
        // The storage read permission is granted before the screen starts, ahead of the gallery
        // pick below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = AppHost.show(Intent(app, EditProfileActivity::class.java).putExtra("to_payment_verification", "creator"))
        AppHost.run(1000)
        fun field(id: Int) = activity.findViewById<UIComponentInputField>(id)

        // Eight characters; a PAN has ten (five letters, four digits, one letter, as in the valid
        // value below), so Next stops at the first toast.
        field(R.id.panEt).mInputEt!!.setText("ABCDE123")
        activity.findViewById<View>(R.id.nextBtn).performClick()
        assertEquals("Please enter a valid PAN number", ShadowToast.getTextOfLatestToast())
        field(R.id.panEt).mInputEt!!.setText("ABCDE1234F")
        // The account option is selected before its account number, name, bank and IFSC fields are
        // filled.
        activity.findViewById<View>(R.id.accountRb).performClick()
        field(R.id.accountNoEt).mInputEt!!.setText("001122334455")
        field(R.id.accountNameEt).mInputEt!!.setText("Asha Rao")
        field(R.id.bankNameEt).mInputEt!!.setText("Canara Bank")
        field(R.id.ifscEt).mInputEt!!.setText("CNRB0000001")
        activity.findViewById<View>(R.id.nextBtn).performClick()
        // With every text field valid, the missing photo is the only remaining refusal.
        assertEquals("Please add PAN card photo", ShadowToast.getTextOfLatestToast())

        activity.findViewById<View>(R.id.panIv).performClick()
        AppHost.run(300)
        AppHost.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Choose from gallery")
        AppHost.run(300)
        // The gallery choice starts an activity for result, which is captured here so that its
        // result can be delivered by hand.
        val pick = shadowOf(activity).nextStartedActivityForResult
        val png = File(activity.cacheDir, "pan.png")
        // An 80×50 solid blue PNG in the cache folder is the picked image that the result's data
        // URI points to.
        png.outputStream().use { Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        // Receiving the pick starts the crop for result; that activity is really shown so that its
        // Crop action runs, and its result code and intent are then passed back.
        val cropStart = shadowOf(activity).nextStartedActivityForResult
        val crop = AppHost.show(cropStart.intent)
        AppHost.tap(crop, "Crop")
        shadowOf(activity).receiveResult(cropStart.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)

        activity.findViewById<View>(R.id.nextBtn).performClick()
        // The activity finishes once the save goes through.
        assertTrue(AppHost.runUntil { activity.isFinishing })
        val stored = JsonParser().parse(URL("${AppHost.baseUrl}/api/v1.0/users/user_payment_info/").readText()).asJsonObject.getAsJsonObject("user")
        assertEquals("ABCDE1234F", stored["pan_card_number"].asString)
        assertEquals("CNRB0000001", stored["ifsc_code"].asString)
        // The stored photo is a URL on the test server, not the local file's URI.
        assertTrue(stored["pan_card_photo"].asString.startsWith(AppHost.baseUrl))
    }
}
