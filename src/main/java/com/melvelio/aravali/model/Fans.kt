/*
 * Parcelable list of User fans filled by Gson, with the "n_fans" count and a "has_next" flag.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Every parameter defaults to null, so Fans() builds an empty instance.
 */
@Parcelize
data class Fans(
    @SerializedName("n_fans") var nFans: Int? = null,
    var fans: ArrayList<User>? = null,
    @SerializedName("has_next") val hasNext: Boolean? = null
) : Parcelable
