/*
 * One entry of the time_options list, parcelable and filled by Gson.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * selected reads the "is_selected" key and is nullable, so null needs handling besides true and
 * false.
 */
@Parcelize
data class EpisodeTimePublishOption(
    var slug: String,
    var title: String,
    var time: String,
    @SerializedName("is_selected") var selected: Boolean?
) : Parcelable
