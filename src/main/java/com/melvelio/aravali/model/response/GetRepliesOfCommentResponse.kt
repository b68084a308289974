/*
 * Holds a page of replies to a comment and the server's has_more_server flag for fetching more.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.comment.Comment

class GetRepliesOfCommentResponse(
    @SerializedName("replies") val replies: List<Comment>?,
    @SerializedName("has_more_server") val hasMoreServer: Boolean?
)
