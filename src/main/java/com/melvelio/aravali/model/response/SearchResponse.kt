/*
 * Groups the channel, episode, playlist, radio and user result pages of one search, any of which
 * may be null.
 */
package com.melvelio.aravali.model.response

import com.melvelio.aravali.model.UserListResponse

data class SearchResponse(
    val channels: SearchChannelResponse?,
    val episodes: SearchEpisodeResponse?,
    val playlists: SearchPlaylistResponse?,
    val radio_channels: SearchRadioResponse?,
    val users: UserListResponse?
)
