/*
 * Holds one page of followed users and whether another page exists.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.User

data class FollowingResponse(
    val following: List<User>?,
    @SerializedName("has_next") val hasNext: Boolean?
)
