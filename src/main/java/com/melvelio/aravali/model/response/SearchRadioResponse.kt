/*
 * Carries one page of radio search results; either field stays null when the response omits its
 * key.
 */
package com.melvelio.aravali.model.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Radio
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SearchRadioResponse(
    val items: List<Radio>?,
    @SerializedName("has_more") val hasMore: Boolean?
) : Parcelable
