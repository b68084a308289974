/*
 * Dexter permission callback for sharing the playing episode. When permission is granted, it
 * copies the episode and the channel by round-tripping each through Gson JSON, attaches the
 * channel copy to the episode copy, and starts a ShareManager whose progress is reported through a
 * PlayerFragmentShareListener. When permission is denied with a token, it shows the
 * files-permission dialog.
 */
package com.melvelio.aravali.views.fragments

import com.google.gson.Gson
import com.karumi.dexter.PermissionToken
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.ShareManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.utils.DexterUtil

class PlayerFragmentShareDexterListener(
    internal val fragment: PlayerFragment,
    private val packageType: String
) : DexterUtil.DexterUtilListener {
    override fun permissionGranted() {
        val gson = Gson()
        // fromJson builds a new Episode, so assigning its channel below leaves
        // fragment.playingEpisode untouched; playingEpisode!! throws if it is null.
        val episodeObject: Episode = gson.fromJson(gson.toJson(fragment.playingEpisode!!), Episode::class.java)
        episodeObject.channel = gson.fromJson(gson.toJson(fragment.channel), Channel::class.java)
        fragment.shareTask = ShareManager(fragment.context, packageType, episodeObject, false, PlayerFragmentShareListener(this))
    }

    override fun permissionDenied(token: PermissionToken?) {
        // A denial with a null token shows no dialog.
        if (token != null) {
            fragment.showPermissionRequiredDialog(fragment.getString(R.string.files_permission_message))
        }
    }
}
