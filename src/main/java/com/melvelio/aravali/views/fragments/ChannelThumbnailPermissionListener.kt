/*
 * Handles the result of the storage permission check for a channel thumbnail. When access is
 * granted, it logs an edit event if the fragment holds a channel. With no channel, it logs an add
 * event only if no image has been updated yet. In both cases it then opens the gallery. When
 * access is denied, it shows a dialog explaining that the permission is required.
 */
package com.melvelio.aravali.views.fragments

import com.karumi.dexter.PermissionToken
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.utils.DexterUtil
import com.melvelio.aravali.views.widgets.UIComponentInputField

class ChannelThumbnailPermissionListener(private val owner: ChannelThumbnailClickListener) :
    DexterUtil.DexterUtilListener {
    override fun permissionGranted() {
        if (owner.fragment.channel != null) {
            EventsManager.setEventName("edit_channel_thumbnail_clicked")
                .addProperty("channel_id", owner.fragment.channel?.id)
                .addProperty("channel_slug", owner.fragment.channel?.slug)
                .addProperty(
                    "channel_title",
                    owner.fragment.view!!.findViewById<UIComponentInputField>(R.id.channelNamePrimaryEt).title
                )
                .send()
        } else {
            // Once channelImageUpdated is true, no add event is sent, but the gallery still opens
            // below.
            if (!owner.fragment.channelImageUpdated) {
                EventsManager.setEventName("add_channel_thumbnail_clicked")
                    .addProperty("is_first_time", true)
                    .send()
            }
        }
        owner.fragment.choosePhotoFromGallery()
    }

    override fun permissionDenied(token: PermissionToken?) {
        // A null token skips the dialog, so nothing is shown.
        token?.let {
            owner.fragment.showPermissionRequiredDialog(owner.fragment.getString(R.string.files_permission_message))
        }
    }

}
