package com.melvelio.aravali.model.appConfig

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The texts of the forced-update screen shown below the minimum version. Any key missing from the
 * JSON arrives as null.
 */
@Parcelize
data class MinimumVersionInfo(
    @SerializedName("image")
    val image: String?,

    @SerializedName("title")
    val title: String?,

    @SerializedName("description")
    val description: String?,

    @SerializedName("btn_text")
    val btnText: String?
) : Parcelable
