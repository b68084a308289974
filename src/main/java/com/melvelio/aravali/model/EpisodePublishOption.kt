/*
 * Parcelable model that Gson fills from JSON, mapping the "time_options" array to its list of time
 * choices.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class EpisodePublishOption(
    @SerializedName("time_options") var timeOptions: ArrayList<EpisodeTimePublishOption>
) : Parcelable
