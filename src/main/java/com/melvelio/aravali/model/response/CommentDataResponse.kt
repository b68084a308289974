/*
 * Holds one comment, which Gson fills from either the comment or the reply JSON key.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.comment.Comment

data class CommentDataResponse(
    @SerializedName(value = "comment", alternate = ["reply"]) val comment: Comment? = null
)
