/*
 * Receives the storage permission result started by UploadClickListener and works on that owner's
 * fragment. On a grant, the user goes to episode creation if their stored profile is complete, and
 * otherwise to profile editing. On a denial, a dialog explains that the files permission is
 * needed.
 */
package com.melvelio.aravali.views.fragments

import android.content.Intent
import com.karumi.dexter.PermissionToken
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.utils.DexterUtil
import com.melvelio.aravali.views.activities.EditProfileActivity
import com.melvelio.aravali.views.activities.InitiateNewEpisodeActivity

internal class UploadPermissionListener(val owner: UploadClickListener) : DexterUtil.DexterUtilListener {

    override fun permissionGranted() {
        // A complete stored profile leads to InitiateNewEpisodeActivity with the "profile_upload"
        // action. An incomplete one leads to EditProfileActivity.
        if (SharedPreferenceManager.getUser()?.hasRequiredDetails()!!) {
            val intent = Intent(owner.fragment.activity, InitiateNewEpisodeActivity::class.java)
            intent.action = "profile_upload"
            owner.fragment.startActivity(intent)
        } else {
            val intent = Intent(owner.fragment.context, EditProfileActivity::class.java)
            // The extras ask EditProfileActivity for the "creator" edit and pass
            // "create_episode_flow" under "goto".
            intent.putExtra("to_edit_profile", "creator")
            intent.putExtra("goto", "create_episode_flow")
            intent.putExtra("user", "user")
            owner.fragment.startActivity(intent)
        }
    }

    override fun permissionDenied(token: PermissionToken?) {
        // The PermissionToken is ignored, so the request is left neither continued nor cancelled.
        owner.fragment.showPermissionRequiredDialog(owner.fragment.getString(R.string.files_permission_message))
    }
}
