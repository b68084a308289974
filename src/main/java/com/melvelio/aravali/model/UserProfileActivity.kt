/*
 * Parcelable profile activity entry whose nullable text, time and episode list come from the JSON
 * keys activity_text, activity_time and episodes, keeping the time as a raw string.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import java.util.ArrayList

@Parcelize
data class UserProfileActivity(
    @SerializedName("activity_text")
    val activityText: String?,
    @SerializedName("activity_time")
    val activityTime: String?,
    @SerializedName("episodes")
val episodes: ArrayList<Episode>?
): Parcelable
