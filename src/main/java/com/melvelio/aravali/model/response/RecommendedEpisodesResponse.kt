/*
 * Holds recommended episodes read from the JSON key recommnedations, plus one optional episode;
 * both default to null.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Episode

data class RecommendedEpisodesResponse(
    @SerializedName("recommnedations")
    var episodeList: List<Episode?>? = null,
    var episode: Episode? = null
)
