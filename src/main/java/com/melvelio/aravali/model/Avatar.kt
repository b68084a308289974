/*
 * Parcelable avatar that holds one image string per size and is filled by Gson.
 */
package com.melvelio.aravali.model

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
@SuppressLint("ParcelCreator")
class Avatar(
    @SerializedName("32")
    val size_32: String,
    @SerializedName("64")
    val size_64: String,
    @SerializedName("128")
    val size_128: String,
    @SerializedName("256")
    val size_256: String
) : Parcelable
