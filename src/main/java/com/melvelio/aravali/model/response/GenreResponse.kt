/*
 * Holds a genre with its content types and channels, plus a has_more paging flag.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.ContentType
import com.melvelio.aravali.model.Genre

/**
 * Every field defaults to null, so any absent key stays null.
 */
data class GenreResponse(
    @SerializedName("content_types") var contentTypes: ArrayList<ContentType>? = null,
    var channels: List<Channel>? = null,
    var genre: Genre? = null,
    @SerializedName("has_more") var hasMore: Boolean? = null
)
