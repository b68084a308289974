/*
 * Parcelable tag parsed with Gson, where the JSON key "is_selected" fills isSelected, which
 * defaults to false when built in code.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Tag(
    val id: Int?,
    var title: String?,
    val slug: String?,
    @SerializedName("is_selected")
    var isSelected: Boolean = false
): Parcelable {
    /**
     * Builds a tag from a title alone, with id -1 and a null slug.
     */
    constructor(title: String):this(
        -1,
        null,
        null
    ){
        this.title = title
    }
}
