package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.ContentType
import com.melvelio.aravali.model.DataItem
import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.model.HomeDataItem

/**
 * One page of the channels of a content type or a group, with the genres to filter by and an
 * optional strip of newly released channels in item.
 */
data class ContentTypeGroupResponse(
    var genres: List<Genre>? = null,
    var group: DataItem? = null,
    @SerializedName("content_type") var contentType: ContentType? = null,
    var channels: List<Channel>? = null,
    @SerializedName("has_more") var hasMore: Boolean? = null,
    var item: HomeDataItem? = null
)
