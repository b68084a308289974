/*
 * Carries one page of channel search results that Gson decodes; @Parcelize lets it go into a
 * Bundle or Intent.
 */
package com.melvelio.aravali.model.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Channel
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SearchChannelResponse(
    val items: List<Channel>?,
    @SerializedName("has_more")
    val hasMore: Boolean?
) : Parcelable
