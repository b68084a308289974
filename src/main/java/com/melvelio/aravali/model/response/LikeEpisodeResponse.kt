/*
 * Reads the like count from the n_likes key, defaulting to null.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName

data class LikeEpisodeResponse(

    @SerializedName("n_likes")
    val nLikes: Int? = null
)
