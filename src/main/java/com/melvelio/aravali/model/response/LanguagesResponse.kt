/*
 * Carries the language list and the should_show_languages flag, parsed by Gson and passed as a
 * Parcelable.
 */
package com.melvelio.aravali.model.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Language
import kotlinx.android.parcel.Parcelize

/**
 * Both fields are non-null types, but Gson can still leave them null when the JSON omits them.
 */
@Parcelize
data class LanguagesResponse(
    @SerializedName("languages")
    var languages: ArrayList<Language>,

    @SerializedName("should_show_languages")
    var shouldShowLanguageCard: Boolean
) : Parcelable
