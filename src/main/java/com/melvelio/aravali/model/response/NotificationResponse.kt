/*
 * Carries the notification list parsed from the JSON "notifications" key; @Parcelize makes it
 * Parcelable so it can pass between Android components.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.notification.KukuFMNotification
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

@Parcelize
data class NotificationResponse(
    @SerializedName("notifications")
    var data: ArrayList<KukuFMNotification>
) : Parcelable
