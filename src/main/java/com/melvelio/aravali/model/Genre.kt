/*
 * Gson-parsed genre with icon data, localized titles and radio channels, parcelable for passing
 * between Android components.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Genre(
        @SerializedName("icon_sizes")
        var iconSize: IconSize?,

        var id: Int?,

        @SerializedName("title_languages")
        var titleLanguages: List<Language>?,

        var title: String?,

        var slug: String?,

        @SerializedName("svg_icon")
        var svgIcon: String?,

        @SerializedName("radio_channels")
        val radios: ArrayList<Radio>?,

        @SerializedName("has_more")
        val hasMore: Boolean?,

        @SerializedName("is_primary")
        val isPrimary: Boolean = false,

        var selected: Boolean = false
) : Parcelable
