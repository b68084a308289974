/*
 * Carries one parcelable item with id, title, uri, slug and icon data; Gson reads the JSON keys
 * icon_sizes, svg_icon and icon_info into iconSize, svgIcon and gradientIcon.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MixedDataItem(
    var id: Int?,
    var icon: String?,
    var title: String?,
    var uri: String?,
    var slug: String?,
    @SerializedName("icon_sizes") var iconSize: IconSize? = null,
    @SerializedName("svg_icon") var svgIcon: String?,
    @SerializedName("icon_info") var gradientIcon: GradientIcon?
) : Parcelable
