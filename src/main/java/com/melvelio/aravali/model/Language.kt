/*
 * Describes a language choice, read by Gson or built from a LanguageEnum, with a mutable selection
 * flag.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.enums.LanguageEnum
import kotlinx.android.parcel.Parcelize

@Parcelize
class Language(
    val id: Int?,
    val title: String?,
    val slug: String?,
    @SerializedName("lang")
    var language: String?,
    @SerializedName("is_selected")
    var isSelected: Boolean = false
) : Parcelable {
    /**
     * Copies id, title and slug from the enum, leaving the lang value null and the entry
     * unselected.
     */
    constructor(languageEnum: LanguageEnum) : this(
        languageEnum.id,
        languageEnum.title,
        languageEnum.slug,
        null,
        false
    )
}
