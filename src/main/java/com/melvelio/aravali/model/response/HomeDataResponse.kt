/*
 * Holds Gson-parsed HomeDataItem entries, a has_more flag, genres and banners, and can be passed
 * in a Bundle as a Parcelable.
 */
package com.melvelio.aravali.model.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Banner
import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.model.HomeDataItem
import kotlinx.android.parcel.Parcelize

/**
 * Genres and banners have no SerializedName, so Gson reads them from same-named JSON keys; any
 * absent key leaves its field null.
 */
@Parcelize
data class HomeDataResponse(
    @SerializedName("items")
    var dataItems: ArrayList<HomeDataItem>?,
    @SerializedName("has_more")
    var hasMore: Boolean?,
    var genres: ArrayList<Genre>?,
    var banners: ArrayList<Banner>?
) : Parcelable
