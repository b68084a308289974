/*
 * Carries one page of episode search results; hasMore reads the "has_more" key, and items reads
 * its key by name.
 */
package com.melvelio.aravali.model.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Episode
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SearchEpisodeResponse(
    val items: List<Episode>?,
    @SerializedName("has_more") val hasMore: Boolean?
) : Parcelable
