/*
 * Checks contact invites under Robolectric, with a fake contacts provider registered under the
 * contacts authority. Two tests open the invite screen through its link. With the contacts
 * permission granted, a tap must end in a succeeded upload work and the sent label. With it
 * denied, no work may exist and the label must return. A third test runs ContactsManagerTask alone
 * and checks the numbers it yields.
 */
package com.melvelio.aravali.managers

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.worker.ContactsUploadWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Inviting the phone's contacts: read, normalised to E.164 and uploaded by the worker for the server to text them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContactsManagerTaskTest {

    /** The phone's contacts, as its contacts provider answers the two queries the app makes. */
    class PhoneContacts : ContentProvider() {
        /**
         * Rows of _ID, DISPLAY_NAME and HAS_PHONE_NUMBER. Contact 3 is flagged 0 yet has a phone
         * row below, and its number is not expected, so the task should skip contacts flagged 0.
         */
        private val contacts = listOf(
            arrayOf<Any>("1", "Asha", 1), arrayOf<Any>("2", "Ravi", 1), arrayOf<Any>("3", "No number", 0), arrayOf<Any>("4", "Typo", 1)
        )
        /**
         * Pairs of contact id and raw number. Contact 1 has one number written two ways, and
         * contact 4 has text that is no number, so two E.164 numbers are expected, each once.
         */
        private val phones = listOf("1" to "98765 43210", "1" to "+91 98765-43210", "2" to "+1 650-555-0100", "3" to "044 2345 6789", "4" to "call me")

        /**
         * Any URI but the contacts table is taken as the phone query, whose first selection
         * argument must be the contact id.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            if (uri == ContactsContract.Contacts.CONTENT_URI) {
                val cursor = MatrixCursor(arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER))
                contacts.forEach { cursor.addRow(it) }
                return cursor
            }
            val cursor = MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER))
            phones.filter { it.first == args!![0] }.forEach { cursor.addRow(arrayOf(it.first, it.second)) }
            return cursor
        }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /** The invite screen, reached through its link, on a phone where storage is granted and [granted] too. */
    private fun inviteScreen(vararg granted: String): Activity {
        AppHost.boot()
        // Permissions are granted and the provider is registered before the screen starts, so the
        // screen's queries reach PhoneContacts.
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, *granted)
        Robolectric.setupContentProvider(PhoneContacts::class.java, ContactsContract.AUTHORITY)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/invite-friend"))
        // Resolving through the manifest and setting the component opens the activity whose filter
        // takes the link.
        val info = AppHost.app.packageManager.resolveActivity(link, 0)!!.activityInfo
        val main = AppHost.show(link.setComponent(ComponentName(info.packageName, info.name)))
        assertTrue(AppHost.runUntil { main.findViewById<View>(R.id.appInviteLayout).isShown })
        return main
    }

    /**
     * WorkManager tags each request with its worker's class name, so this lists every contacts
     * upload; get() blocks until the list is read.
     */
    private fun uploads() = WorkManager.getInstance().getWorkInfosByTag(ContactsUploadWorker::class.java.name).get()

    @Test
    fun invitingAllContactsUploadsThemThroughTheWorker() {
        val main = inviteScreen(Manifest.permission.READ_CONTACTS)
        main.findViewById<View>(R.id.inviteViaContactsBtn).performClick()
        // Waits up to 15 s for an upload to succeed; if none does, the message shows the works.
        assertTrue(uploads().toString(), AppHost.runUntil(15_000) { uploads().any { it.state == WorkInfo.State.SUCCEEDED } })
        assertEquals("Invite sent to all contacts", main.findViewById<TextView>(R.id.contactsBtnTv).text.toString())
    }

    @Test
    fun withContactsDeniedNothingIsUploadedAndTheButtonComesBack() {
        val main = inviteScreen()
        main.findViewById<View>(R.id.inviteViaContactsBtn).performClick()
        // The click starts an activity that asks for the permission, and the test answers it with
        // a denial, as the system would.
        val dexter = AppHost.next()!!
        val request = shadowOf(dexter).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), request.requestedPermissions.toList())
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        AppHost.run(1_000)
        assertEquals(View.GONE, main.findViewById<View>(R.id.inviteContactsPreLoader).visibility)
        assertEquals("Invite all contacts", main.findViewById<TextView>(R.id.contactsBtnTv).text.toString())
        assertTrue(uploads().isEmpty())
    }

    @Test
    fun numbersAreNormalisedOnceEachAndTheUnreadableLeftOut() {
        AppHost.boot()
        Robolectric.setupContentProvider(PhoneContacts::class.java, ContactsContract.AUTHORITY)
        var numbers: List<String>? = null
        // Runs the task without the screen; the callback receives the numbers it read.
        ContactsManagerTask(AppHost.app).callable { numbers = it }
        assertTrue(AppHost.runUntil { numbers != null })
        assertEquals(setOf("+919876543210", "+16505550100"), numbers!!.toSet())
        // The set check alone would pass with duplicates; the size proves each number comes once.
        assertEquals(2, numbers!!.size)
    }
}
