/*
 * Holds the storage bucket and directory names for audio and image files, filled by Gson from
 * snake_case JSON keys.
 */
package com.melvelio.aravali.model.appConfig

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code from these four constructor properties.
 */
@Parcelize
data class AWSConfig(
    @SerializedName("audio_bucket")
    val audioBucket: String,

    @SerializedName("audio_dir")
    val audioDir: String, 

    @SerializedName("image_bucket")
    val imageBucket: String,

    @SerializedName("image_dir")
    val imageDir: String
):Parcelable
