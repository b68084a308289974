/*
 * Parcelable update entry grouping a title, a time string and a channel with its episode list,
 * which Gson reads from the JSON key episodes; every field defaults to null.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class NewUpdate(
    var title : String? = null,
    var time : String? = null,
    var channel : Channel? = null,
    @SerializedName("episodes")
    var episodes: ArrayList<Episode>? = null
) : Parcelable
