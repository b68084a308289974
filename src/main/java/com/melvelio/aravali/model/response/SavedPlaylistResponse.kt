/*
 * Holds one page of saved playlists, with Gson mapping the JSON keys "playlists" and "has_more"
 * onto these nullable fields.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Playlist

data class SavedPlaylistResponse(
    @SerializedName("playlists")
    var playlist: ArrayList<Playlist>?,
    @SerializedName("has_more")
    var hasNext:Boolean?
)
