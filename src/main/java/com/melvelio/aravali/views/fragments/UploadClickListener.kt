/*
 * Handles a click for AccountFragment in one of two ways. A logged-out user is sent to login. A
 * logged-in user gets a storage permission check, whose outcome is handled by
 * UploadPermissionListener.
 */
package com.melvelio.aravali.views.fragments

import android.Manifest
import android.view.View
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.utils.DexterUtil
import com.melvelio.aravali.views.activities.MainActivity

internal class UploadClickListener(val fragment: AccountFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // A logged-out click logs "account_zero_case_clicked" and starts MainActivity's login
        // tagged ACCOUNT_UPLOAD_CLICKED.
        if (!FirebaseAuthUserManager.isUserLoggedIn()) {
            EventsManager.setEventName("account_zero_case_clicked").send()
            (fragment.activity as MainActivity).login(1, RxEventType.ACCOUNT_UPLOAD_CLICKED)
        } else {
            // Both read and write external storage permissions are requested. The listener
            // receives this object so it can reach the fragment.
            DexterUtil.with(
                fragment.activity!!,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
                .setListener(UploadPermissionListener(this))
                .check()
        }
    }
}
