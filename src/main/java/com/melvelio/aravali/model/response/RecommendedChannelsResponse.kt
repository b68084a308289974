/*
 * Reads the JSON key recommended_channels into a mutable, nullable channel list whose entries may
 * be null; Parcelize makes it parcelable.
 */
package com.melvelio.aravali.model.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Channel
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RecommendedChannelsResponse(
    @SerializedName("recommended_channels")
    var channels: ArrayList<Channel?>?
) : Parcelable
