/*
 * Holds one nullable string per image size, read by Gson from numeric JSON keys and parcelled
 * between Android components.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Null defaults let callers build one with only some sizes.
 */
@Parcelize
data class ImageSize(
    @SerializedName("100")
    val size_100: String? = null,
    @SerializedName("150")
    val size_150: String? = null,
    @SerializedName("200")
    val size_200: String? = null,
    @SerializedName("300")
    val size_300: String? = null
) : Parcelable
