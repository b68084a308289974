/*
 * Holds one nullable string per icon size, filled by Gson and passed between Android components as
 * a Parcelable.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Gson maps numeric JSON keys such as "16" onto these fields.
 */
@Parcelize
data class IconSize(
    @SerializedName("16")
    val size_16: String?,
    @SerializedName("32")
    val size_32: String?,
    @SerializedName("64")
    val size_64: String?,
    @SerializedName("128")
    val size_128: String?,
    @SerializedName("256")
    val size_256: String?
) : Parcelable
