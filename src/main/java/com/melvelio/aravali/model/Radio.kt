/*
 * Holds one radio item read by Gson, with snake_case JSON keys mapped through SerializedName and
 * every field nullable, so missing keys stay null.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcel code, so an instance can travel in an Intent or Bundle.
 */
@Parcelize
data class Radio(
    val status: String?,
    val title: String?,
    val image: String?,
    @SerializedName("image_sizes")
    val imageSizes: ImageSize?,
    val id: Int?,
    val slug: String?,
    val language: String?,
    @SerializedName("n_listens")
    val nListens: Int?,
    var lang: Language?,
    val content: EpisodeContent?,
    @SerializedName("content_type")
    val contentType: ContentType?,
    val genres: ArrayList<Genre>?
) : Parcelable
