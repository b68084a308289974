/*
 * Models one home feed section parsed by Gson, carrying optional lists of channels, radios,
 * playlists, episodes or mixed items, plus active and has-next flags. Properties without
 * @SerializedName match JSON keys by name, and @Parcelize writes each primary constructor property
 * to a Parcel.
 */
package com.melvelio.aravali.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class HomeDataItem(
    var type: String?,
    var id: Int?,
    var title: String?,
    var slug: String?,
    @SerializedName("icon_sizes") var iconSize: IconSize?,
    var channels: ArrayList<Channel>?,
    @SerializedName("radio_channels") var radioChannels: ArrayList<Radio>?,
    @SerializedName("svg_icon") var svgIcon: String?,
    var description: String?,
    @SerializedName("is_active") var isActive: Boolean?,
    @SerializedName("content_types") var contentType: ArrayList<ContentType>?,
    @SerializedName("playlists") var playlists: ArrayList<Playlist>?,
    @SerializedName("mixed_items") var mixedItems: ArrayList<MixedDataItem>?,
    @SerializedName("has_next") val hasNext: Boolean?,
    var genre: Genre? = null,
    @SerializedName("subcontent_type") val subContentType: SubType? = null,
    var episodes: ArrayList<Episode>? = null
) : Parcelable {

    /**
     * Gives a placeholder item with empty strings, id -1, isActive and hasNext false, and null for
     * every list and nested object.
     */
    constructor() : this(
        "", -1, "", "", null, null, null, "", "", false, null, null, null, false, null, null, null
    )

    override fun describeContents(): Int {
        return 0
    }
}
