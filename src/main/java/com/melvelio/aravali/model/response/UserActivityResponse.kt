/*
 * Holds one parsed page of user activity, with the is_self and has_more flags and the activity
 * list; it is Parcelable so it can be passed between components.
 */
package com.melvelio.aravali.model.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.UserProfileActivity
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UserActivityResponse (
    @SerializedName("is_self" ) var isSelf: Boolean?,
    @SerializedName("has_more" ) var hasMore: Boolean?,
    @SerializedName("activities") var activities: ArrayList<UserProfileActivity>?) : Parcelable
