/*
 * Starts sharing an episode once file permission is granted. It builds a ShareManager with a
 * progress listener that reports back to the same fragment. If permission is denied, it shows an
 * explanatory dialog instead.
 */
package com.melvelio.aravali.views.fragments

import com.google.gson.Gson
import com.karumi.dexter.PermissionToken
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.ShareManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.utils.DexterUtil

class EpisodeInfoShareCallback(val fragment: EpisodeInfoFragment, val packageType: String) :
    DexterUtil.DexterUtilListener {
    override fun permissionGranted() {
        // A Gson round trip makes separate Episode and Channel objects, so attaching the channel
        // changes the copy and not fragment.episode.
        val gson = Gson()
        val jsonString = gson.toJson(fragment.episode)
        val episodeCopy: Episode = gson.fromJson(jsonString, Episode::class.java)
        val jsonChannelString = gson.toJson(fragment.channel)
        val channelCopy = gson.fromJson(jsonChannelString, Channel::class.java)
        episodeCopy.channel = channelCopy
        // The task is stored on the fragment, and its progress callbacks go through
        // EpisodeInfoShareProgressListener back to this fragment.
        fragment.shareTask = ShareManager(
            fragment.context,
            packageType,
            episodeCopy,
            fragment.isPlaylist,
            EpisodeInfoShareProgressListener(this)
        )
    }

    override fun permissionDenied(token: PermissionToken?) {
        // With a null token no dialog is shown.
        if (token != null) {
            val message = fragment.getString(R.string.files_permission_message)
            fragment.showPermissionRequiredDialog(message)
        }
    }

}
