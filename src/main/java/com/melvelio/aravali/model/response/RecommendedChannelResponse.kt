/*
 * Describes one recommended channel section with its title, an svg_icon string and a has_more
 * paging flag.
 */
package com.melvelio.aravali.model.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Channel
import kotlinx.android.parcel.Parcelize

/**
 * Every field is nullable and mutable, the channel list may hold null entries, and Parcelize makes
 * the class parcelable.
 */
@Parcelize
data class RecommendedChannelResponse(
    @SerializedName("has_more")
    var hasMore: Boolean?,
    var channels: ArrayList<Channel?>?,
    var title: String?,
    @SerializedName("svg_icon")
    var svgIcon: String?,
) : Parcelable
