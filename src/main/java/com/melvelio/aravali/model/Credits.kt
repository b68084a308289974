/*
 * Groups credited people into four lists of DataItem, each read from the JSON key of the same
 * role.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Each list defaults to null, so callers must handle null as well as an empty list.
 */
@Parcelize
data class Credits(
    val authors: ArrayList<DataItem>? = null,
    val writers: ArrayList<DataItem>? = null,
    val producers: ArrayList<DataItem>? = null,
    @SerializedName("voice_artists")
    val voiceArtists: ArrayList<DataItem>? = null
) : Parcelable
