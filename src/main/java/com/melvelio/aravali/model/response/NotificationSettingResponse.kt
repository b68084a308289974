/*
 * Holds the notification setting groups from the JSON "groups" key together with the is_select_all
 * flag, both nullable when the keys are absent.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Notification
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

@Parcelize
data class NotificationSettingResponse(
    @SerializedName("groups")
    var list: ArrayList<Notification>?,
    @SerializedName("is_select_all")
    var isSelectedALl: Boolean?
) : Parcelable
