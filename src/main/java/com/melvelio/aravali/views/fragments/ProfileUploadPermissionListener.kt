/*
 * Acts on the result of a DexterUtil permission check and reaches the AccountFragment through its
 * UploadClickListener owner. When permission is granted, the stored user's profile decides whether
 * the user goes straight into episode creation or to profile editing first. When it is denied, the
 * fragment shows a dialog with the files permission message.
 */
package com.melvelio.aravali.views.fragments

import android.content.Intent
import com.karumi.dexter.PermissionToken
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.utils.DexterUtil
import com.melvelio.aravali.views.activities.EditProfileActivity
import com.melvelio.aravali.views.activities.InitiateNewEpisodeActivity

internal class ProfileUploadPermissionListener(val owner: UploadClickListener) : DexterUtil.DexterUtilListener {

    override fun permissionGranted() {
        // Users whose stored profile has the required details open InitiateNewEpisodeActivity with
        // the "profile_upload" action. All other users are sent to EditProfileActivity instead.
        if (SharedPreferenceManager.getUser()?.hasRequiredDetails()!!) {
            val intent = Intent(owner.fragment.activity, InitiateNewEpisodeActivity::class.java)
            intent.action = "profile_upload"
            owner.fragment.startActivity(intent)
        } else {
            val intent = Intent(owner.fragment.context, EditProfileActivity::class.java)
            // The extras mark the edit as "creator" and carry "create_episode_flow" under "goto"
            // for EditProfileActivity to read.
            intent.putExtra("to_edit_profile", "creator")
            intent.putExtra("goto", "create_episode_flow")
            intent.putExtra("user", "user")
            owner.fragment.startActivity(intent)
        }
    }

    override fun permissionDenied(token: PermissionToken?) {
        // The token is never used, so this listener neither continues nor cancels the permission
        // request.
        owner.fragment.showPermissionRequiredDialog(owner.fragment.getString(R.string.files_permission_message))
    }
}
