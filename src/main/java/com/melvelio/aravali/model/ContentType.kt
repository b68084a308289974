/*
 * Describes a content type by id, title, slug and icon, with a list of Language entries and a list
 * of SubType entries; Gson maps the snake_case JSON keys onto these fields through SerializedName.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * All six properties are nullable vars without defaults, so a direct Kotlin constructor call must
 * pass every one of them.
 */
@Parcelize
data class ContentType(
    var id: Int?,
    var title: String?,
    @SerializedName("svg_icon")
    var svgIcon: String?,
    var slug: String?,
    @SerializedName("title_languages")
    var titleLanguage: ArrayList<Language>?,
    @SerializedName("sub_types")
    var subTypes: ArrayList<SubType>?
) : Parcelable
