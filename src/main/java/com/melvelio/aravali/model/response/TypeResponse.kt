/*
 * Holds genres and a page of home items read from the items key, with has_more marking further
 * pages; Parcelize generates the parcel code for passing it between Android components.
 */
package com.melvelio.aravali.model.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.model.HomeDataItem
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TypeResponse(
    var genres: List<Genre>?,

    @SerializedName("items")
    var dataItems: ArrayList<HomeDataItem>?,

    @SerializedName("has_more")
    var hasMore: Boolean?
) : Parcelable
