package com.melvelio.aravali.model

import android.os.Parcel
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
     * No-arg form: type, title, slug, svgIcon and description are empty, id is -1, isActive and
     * hasNext are false, and the rest are null.
     */
    constructor() : this(
        "", -1, "", "", null, null, null, "", "", false, null, null, null, false, null, null, null
    )

    /**
     * The field order here fixes the parcel layout, and reading must follow it exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(type)
            // A nullable value is written as a flag, then the value only when the flag is 1. For
            // example, id 7 gives 1,7 and null gives 0.
            id?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)

            writeString(title)
            writeString(slug)

            // No flag here because writeParcelable records a null on its own.
            writeParcelable(iconSize, flags)

            // Lists write the flag, then the size, then each element, so an empty list gives 1,0.
            channels?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach { obj ->
                    writeParcelable(obj, flags)
                }
            } ?: writeInt(0)

            radioChannels?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach { obj ->
                    writeParcelable(obj, flags)
                }
            } ?: writeInt(0)

            writeString(svgIcon)
            writeString(description)

            isActive?.let {
                writeInt(1)
                writeInt(if (it) 1 else 0)
            } ?: writeInt(0)

            contentType?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach { obj ->
                    writeParcelable(obj, flags)
                }
            } ?: writeInt(0)

            // Playlists and episodes use their own writeToParcel with flags 0, so no class name
            // precedes each element.
            playlists?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach { obj ->
                    obj.writeToParcel(this, 0)
                }
            } ?: writeInt(0)

            mixedItems?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach { obj ->
                    writeParcelable(obj, flags)
                }
            } ?: writeInt(0)

            hasNext?.let {
                writeInt(1)
                writeInt(if (it) 1 else 0)
            } ?: writeInt(0)

            writeParcelable(genre, flags)
            writeParcelable(subContentType, flags)
            episodes?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach { obj ->
                    obj.writeToParcel(this, 0)
                }
            } ?: writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
