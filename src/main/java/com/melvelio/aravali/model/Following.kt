/*
 * Gson-mapped Parcelable holding following and follower user lists plus a has_next flag, with
 * every property defaulting to null.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Following(
    var following: ArrayList<User>? = null,
    var followers: ArrayList<User>? = null,
    @SerializedName("has_next")
    var hasNext: Boolean? = null
) : Parcelable
