package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.comment.Comment

/**
 * One page of an episode's or channel's comments; isHasMoreServer tells whether another page follows.
 */
data class EpisodeCommentsResponse(
    @SerializedName("comments") val commentList: List<Comment>? = null,
    @SerializedName("has_more") val isHasMoreServer: Boolean? = null
)
