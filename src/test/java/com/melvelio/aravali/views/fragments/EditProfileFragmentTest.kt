/*
 * Tests profile editing from two entry points. The first is EditProfileActivity, opened from a
 * signed-in user's main screen. The second is the EditProfileFragment that a new phone number
 * lands on after logging in. A photo goes through a two-step chain: a camera or gallery request
 * whose result starts a crop request, and the test answers both with receiveResult in that order.
 * A save is checked in the stored user, in the server's users/me JSON and in the account tab's
 * texts, and a refusal is checked through the latest toast while the screen stays open.
 */
package com.melvelio.aravali.views.fragments

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.views.activities.EditProfileActivity
import com.melvelio.aravali.views.fragments.AccountHost.account
import com.melvelio.aravali.views.fragments.AccountHost.main
import com.melvelio.aravali.views.fragments.AccountHost.server
import com.melvelio.aravali.AppHost.tap
import com.melvelio.aravali.AppHost.texts
import com.melvelio.aravali.views.widgets.UIComponentAddProfilePhoto
import com.melvelio.aravali.views.widgets.UIComponentInputField
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Editing the profile from the own profile page: a photo picked and cropped, the checks, the save. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditProfileFragmentTest {

    /** Signed in, the edit screen opened with the intent the profile page's edit button builds. */
    private fun editProfile(): Pair<com.melvelio.aravali.views.activities.MainActivity, EditProfileActivity> {
        val main = main(signIn = true)
        account(main)
        val edit = AppHost.show(Intent(main, EditProfileActivity::class.java).putExtra("user", "user")) as EditProfileActivity
        // Waits for the save button, which every later click and field lookup in these tests
        // relies on.
        AppHost.runUntil { edit.findViewById<View>(R.id.nextBtn)?.isShown == true }
        return main to edit
    }

    /**
     * Returns the EditText inside an input field; the `!!` fails the test at once if the widget
     * has no input.
     */
    private fun field(activity: Activity, id: Int) = activity.findViewById<UIComponentInputField>(id).mInputEt!!

    /** On the edit screen in [edit], the add-photo sheet's [source] chosen; the request that it starts. */
    private fun photoRequest(edit: Activity, source: Int): ShadowActivity.IntentForResult {
        // The add-photo tap opens a sheet whose choice is matched by the resource's string, so the
        // tap follows the app's language. The choice then gets up to 2 seconds to start its next
        // screen before the pending request for a result is returned.
        edit.findViewById<View>(R.id.addPhoto).performClick()
        AppHost.run(300)
        tap(AccountHost.dialog()!!.window!!.decorView, edit.getString(source))
        AppHost.next(2_000)
        AppHost.run(300)
        return shadowOf(edit).nextStartedActivityForResult
    }

    /** On the edit screen in [edit], a photo is picked from the gallery and cropped. */
    private fun addPhoto(edit: Activity) {
        // Granted before the pick, since the gallery choice reads external storage.
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val photo = File(AppHost.app.cacheDir, "picked.png")
        // A solid blue 300 by 200 PNG, so the cropped result can be checked by its colour alone.
        photo.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val pick = photoRequest(edit, R.string.select_from_gallery)
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The gallery answer carries the file's URI, and the app then starts the crop request,
        // which is taken next.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val cropRequest = shadowOf(edit).nextStartedActivityForResult
        // The crop activity is built directly from the request's intent, and its Crop tap sets the
        // result code and intent that are fed back to the edit screen.
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, cropRequest.intent).setup().get()
        AppHost.tap(crop, "Crop")
        shadowOf(edit).receiveResult(cropRequest.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        // the cropped photo shows, with no "Failed" toast
        val shown = edit.findViewById<UIComponentAddProfilePhoto>(R.id.addPhoto).mImageView!!.drawable as BitmapDrawable
        // The centre pixel of the blue source stays blue after cropping. Blue above 240 with red
        // and green below 16 shows the picked image is displayed while allowing small drift from
        // scaling or compression.
        val middle = shown.bitmap.getPixel(shown.bitmap.width / 2, shown.bitmap.height / 2)
        assertTrue(Color.blue(middle) > 240 && Color.red(middle) < 16 && Color.green(middle) < 16)
        assertNotEquals(edit.getString(R.string.failed), ShadowToast.getTextOfLatestToast())
        // (the crop screen, shown here, is no screen the app goes on to next)
        shadowOf(AppHost.app).clearNextStartedActivities()
    }

    @Test
    fun aPickedAndCroppedPhotoANewNameEmailAndHandlesAreSavedAndShown() {
        val (main, edit) = editProfile()
        addPhoto(edit)
        field(edit, R.id.nameEt).setText("Asha R. Rao")
        // The email and three handles are each keyed by their field id and reused later to check
        // the reopened form.
        val details = mapOf(R.id.emailTv to "asha.rao@example.com", R.id.instaEt to "asha.reads",
            R.id.youtubeEt to "AshaReadsAloud", R.id.facebookEt to "asha.rao.stories")
        details.forEach { (id, text) -> field(edit, id).setText(text) }
        edit.findViewById<View>(R.id.nextBtn).performClick()
        AppHost.runUntil { edit.isFinishing }
        assertTrue(edit.isFinishing)
        assertEquals("Asha R. Rao", SharedPreferenceManager.getUser()!!.name)
        // The second value of the pair is used as the response body; the checks below are
        // substring matches on that JSON.
        val me = server("GET", "/api/v1.2/users/me/").second
        assertTrue(me, me.contains("\"name\":\"Asha R. Rao\""))
        listOf("asha.rao@example.com", "asha.reads", "AshaReadsAloud", "asha.rao.stories").forEach { assertTrue(me, me.contains("\"$it\"")) }
        AppHost.runUntil { texts(account(main).requireView()).contains("Asha R. Rao") }
        assertTrue(texts(account(main).requireView()).contains("Asha R. Rao"))
        // opened again, the edit screen holds what was saved
        val again = AppHost.show(Intent(main, EditProfileActivity::class.java).putExtra("user", "user"))
        AppHost.runUntil { again.findViewById<View>(R.id.nextBtn)?.isShown == true }
        assertEquals("Asha R. Rao", field(again, R.id.nameEt).text.toString())
        details.forEach { (id, text) -> assertEquals(text, field(again, id).text.toString()) }
    }

    // a number that never signed in, from the account tab's Log in: a new user, who completes the profile
    @Test
    fun aNewNumberCompletesItsProfileAndLandsOnTheMainScreen() {
        // Log in on the signed-out account tab starts the login screen, and phoneSignIn drives it
        // on to the profile step.
        tap(account(main(signIn = false)).requireView(), "Log in")
        val login = AppHost.next()!!
        AccountHost.phoneSignIn(login, "9876543210")
        assertTrue(AppHost.runUntil { login.shown() is EditProfileFragment })

        // the camera closed without a photo leaves the profile without one
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.CAMERA)
        // A camera activity is registered so that ACTION_IMAGE_CAPTURE has an activity to resolve
        // to.
        val camera = ComponentName("camera.app", "camera.app.Capture")
        shadowOf(login.packageManager).addActivityIfNotPresent(camera)
        shadowOf(login.packageManager).addIntentFilterForActivity(camera,
            IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val capture = photoRequest(login, R.string.select_from_camera)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        shadowOf(login).receiveResult(capture.intent, Activity.RESULT_CANCELED, null)
        // and so does a gallery photo whose crop is cancelled
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val pick = photoRequest(login, R.string.select_from_gallery)
        // A media content URI is returned as the picked image; the crop request it starts is then
        // cancelled.
        shadowOf(login).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/7")))
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        field(login, R.id.nameEt).setText("Nila Sen")
        login.findViewById<View>(R.id.nextBtn).performClick()
        // With a name set but no photo, the save is refused with the profile-image toast, which
        // shows that neither cancelled path left a photo behind.
        assertEquals(login.getString(R.string.set_profile_image_error), ShadowToast.getTextOfLatestToast())

        addPhoto(login)
        field(login, R.id.nameEt).setText("Nila Sen")
        login.findViewById<View>(R.id.nextBtn).performClick()
        // A completed profile goes on to MainActivity and finishes the login screen.
        val main = AppHost.next() as com.melvelio.aravali.views.activities.MainActivity
        assertTrue(login.isFinishing)
        assertTrue(AppHost.runUntil { texts(account(main).requireView()).contains("Nila Sen") })
        // The name is read through the app's own API service by blocking on its first emission, so
        // it is checked as the server returns it.
        assertEquals("Nila Sen", com.melvelio.aravali.KukuFMApplication.getInstance().getAPIService().getMe().blockingFirst()!!.body()!!.user!!.name)
    }

    @Test
    fun anEmptyNameAndABadEmailAreRefused() {
        val (_, edit) = editProfile()
        field(edit, R.id.nameEt).setText("")
        edit.findViewById<View>(R.id.nextBtn).performClick()
        // Each refusal leaves the save button enabled and the screen open, so the form can be
        // corrected and saved again.
        assertEquals(edit.getString(R.string.set_profile_name_error), ShadowToast.getTextOfLatestToast())
        assertTrue(edit.findViewById<View>(R.id.nextBtn).isEnabled)
        // signed up by phone: the phone is shown read-only and the email is checked
        field(edit, R.id.nameEt).setText("Asha Rao")
        // An email with nothing after the @ is refused with the valid-email toast.
        field(edit, R.id.emailTv).setText("asha@")
        edit.findViewById<View>(R.id.nextBtn).performClick()
        assertEquals(edit.getString(R.string.valid_email_address), ShadowToast.getTextOfLatestToast())
        assertTrue(edit.findViewById<View>(R.id.nextBtn).isEnabled)
        assertTrue(!edit.isFinishing)
    }
}
