/*
 * Handles a thumbnail tap by first asking DexterUtil for read-external-storage permission. On
 * grant, it sends an analytics event about the episode, its typed title and the active channel,
 * then opens the gallery picker. On denial, it may show a permission-explanation dialog.
 */
package com.melvelio.aravali.views.fragments

import android.view.View
import com.karumi.dexter.PermissionToken
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.utils.DexterUtil
import com.melvelio.aravali.views.widgets.UIComponentInputField

internal class EpisodeThumbnailClickListener(
    private val fragment: CreateAndEditEpisodeFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The fragment must be attached to an activity here, or the non-null assertion throws. The
        // listener's callbacks run only after check() is called.
        DexterUtil.with(fragment.activity!!, "android.permission.READ_EXTERNAL_STORAGE")
            .setListener(object : DexterUtil.DexterUtilListener {
                override fun permissionGranted() {
                    // Editing an existing episode and adding a new one are tracked as different events
                    val eventName = if (fragment.episode != null)
                        "edit_episode_thumbnail_clicked"
                    else
                        "add_episode_details_thumbnail_clicked"
                    // For a new episode, episode is null, so its id and slug are passed as null. A
                    // missing activeChannel likewise yields null channel fields.
                    EventsManager.setEventName(eventName)
                        .addProperty("episode_id", fragment.episode?.id)
                        .addProperty("episode_slug", fragment.episode?.slug)
                        .addProperty(
                            "episode_title",
                            fragment.view!!.findViewById<UIComponentInputField>(R.id.episodeNameEt).getTitle()
                        )
                        .addProperty("channel_id", fragment.activeChannel?.id)
                        .addProperty("channel_title", fragment.activeChannel?.title)
                        .addProperty("channel_slug", fragment.activeChannel?.slug)
                        .send()
                    fragment.choosePhotoFromGallery()
                }

                override fun permissionDenied(token: PermissionToken?) {
                    // A null token gets no dialog, so that denial passes silently.
                    if (token != null) {
                        fragment.showPermissionRequiredDialog(fragment.getString(R.string.files_permission_message))
                    }
                }
            })
            .check()
    }
}
