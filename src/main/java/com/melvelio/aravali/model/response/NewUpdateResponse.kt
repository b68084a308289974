/*
 * Wraps a page of updates read from the JSON "feed" key, with has_more marking whether more pages
 * follow.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.NewUpdate
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

@Parcelize
data class NewUpdateResponse(
    @SerializedName("feed")
    var list: ArrayList<NewUpdate>?,
    @SerializedName("has_more")
    val hasMore: Boolean? = false,
) : Parcelable
