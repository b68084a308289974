/*
 * Gson fills the channel field from the JSON key playlist, alongside that playlist's episodes and
 * the has_more paging flag.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.Playlist

data class PlaylistResponse(
    @SerializedName("playlist")
    val channel: Playlist?,
    val episodes: ArrayList<Episode>?,
    @SerializedName("has_more")
    val hasMore: Boolean = false
)
