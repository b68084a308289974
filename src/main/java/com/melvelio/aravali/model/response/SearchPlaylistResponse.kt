/*
 * Carries one page of playlist search results, parcelable so it can pass between Android
 * components in a Bundle.
 */
package com.melvelio.aravali.model.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Playlist
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SearchPlaylistResponse(
    val items: List<Playlist>?,
    @SerializedName("has_more") val hasMore: Boolean?
) : Parcelable
