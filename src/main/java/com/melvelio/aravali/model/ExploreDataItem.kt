/*
 * Parcelable explore section filled by Gson: type, title and slug plus "mixed_items" as
 * MixedDataItem entries and a "has_next" flag, all nullable.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ExploreDataItem(
    var type: String?,
    var title: String?,
    var slug: String?,
    @SerializedName("mixed_items") var mixedItems: ArrayList<MixedDataItem>?,
    @SerializedName("has_next") val hasNext: Boolean?
) : Parcelable
