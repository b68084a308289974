/*
 * Gson-parsed notification envelope: an optional id and time-to-live around a payload read from
 * the JSON key data.
 */
package com.melvelio.aravali.model.notification

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class KukuFMNotification(
    @SerializedName("notification_id")
    var notification_id: String?,
    @SerializedName("data")
    var notificationDataItem: KukuFMNotificationItem,
    @SerializedName("time_to_live")
    var time_to_live: Int?
) : Parcelable
