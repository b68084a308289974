package com.melvelio.aravali.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Category(
    var id: Int? = 0,
    var title: String?,
    @SerializedName("title_language") val titleLanguage: List<Language>?,
    var slug: String?,
    @SerializedName("has_next") val hasNextPage: Boolean?,
    @SerializedName("icon_sizes") val iconSize: IconSize?,
    @SerializedName("svg_icon") var svgIcon: String?,
    val channels: ArrayList<Channel>?,
    var thumbnail: String?,
) : Parcelable {

    fun hasNextPage(): Boolean? = hasNextPage

    // Returns the title of the last matching language entry, or "" if none matches
    fun getTitle(language: String): String {
        var title: String? = ""
        // A null titleLanguage skips the loop, so "" is returned.
        titleLanguage?.forEach {
            // Matching ignores case, so "EN" matches "en"; the loop never stops early, so a later
            // match overwrites an earlier one.
            if (it.language.equals(language, true)) {
                title = it.title
            }
        }
        return title!!
    }
}
