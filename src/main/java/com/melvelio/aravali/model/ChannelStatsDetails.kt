/*
 * Four channel counters for one period, filled by Gson from the annotated keys and made Parcelable
 * so they can travel in Android bundles.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ChannelStatsDetails(
    @SerializedName("n_followers") var nFollowers: Int,
    @SerializedName("n_likes") var nLikes: Int,
    @SerializedName("n_claps") var nClaps: Int,
    @SerializedName("n_listens") var nListens: Int,
) : Parcelable
