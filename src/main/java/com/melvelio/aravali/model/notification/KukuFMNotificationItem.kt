/*
 * Notification payload parsed by Gson, where the channel fields and notification_type map from
 * n_-prefixed or snake_case JSON keys, while image, message, uri, type and description use their
 * property names.
 */
package com.melvelio.aravali.model.notification

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class KukuFMNotificationItem(
    @SerializedName("n_channel_name")
    val channel_name: String?,
    @SerializedName("n_channel_description")
    val channel_description: String?,
    val image: String?,
    val message: String?,
    @SerializedName("n_channel_priority")
    val channel_priority: Int?,
    val uri: String?,
    @SerializedName("n_channel_id")
    val channel_id: String?,
    @SerializedName("notification_type")
    val notification_type: String?,
    val type: String?,
    val description: String?,
    @SerializedName("notification_sound")
    val notification_sound: String?
) : Parcelable
