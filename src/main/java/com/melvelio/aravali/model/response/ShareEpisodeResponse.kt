/*
 * Carries an episode's share count after sharing, read from the n_shares key.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName

data class ShareEpisodeResponse(
    @SerializedName("n_shares")
    var shareCount: Int?
)
