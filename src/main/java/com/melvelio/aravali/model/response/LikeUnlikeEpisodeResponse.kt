/*
 * Reads n_likes into likesCount, which stays null when the key is missing.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName

data class LikeUnlikeEpisodeResponse(

  @SerializedName("n_likes")
  var likesCount: Int?
)
