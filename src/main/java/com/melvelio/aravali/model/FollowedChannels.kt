/*
 * Gson-mapped page of channels with a page count and has_next flag, passed between Android
 * components as a Parcelable.
 */
package com.melvelio.aravali.model

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class FollowedChannels(
        @SerializedName("channels")
        var channels: List<Channel>?,

        @SerializedName("n_pages")
        var nPages: Int?,

        @SerializedName("has_next")
        var hasNext: Boolean?
) : Parcelable {

}
