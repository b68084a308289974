/*
 * Holds one page of a content type's data parsed from JSON: its items, genres, sub-types and
 * banners, with has_more telling whether further pages exist.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Banner
import com.melvelio.aravali.model.ContentType
import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.model.HomeDataItem
import com.melvelio.aravali.model.SubType
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

/**
 * Genres and banners carry no SerializedName, so Gson reads them from JSON keys that match their
 * property names.
 */
@Parcelize
data class NewContentTypeResponse(
    @SerializedName("content_type")
    var contentType: ContentType?,
    @SerializedName("items")
    var dataItems: ArrayList<HomeDataItem>?,
    @SerializedName("has_more")
    var hasMore: Boolean?,
    var genres: ArrayList<Genre>?,
    @SerializedName("sub_types")
    var subTypes: ArrayList<SubType>?,
    var banners: ArrayList<Banner>?

) : Parcelable
