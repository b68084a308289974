/*
 * Carries a channel, its episodes, a play position, and offline, download-all and paging flags.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode

/**
 * downloadAllEpisodes reads can_download_all and hasMore reads has_more, and both default to
 * false.
 */
data class ChannelsEpisodeResponse(
    val channel: Channel?,
    val episodes: ArrayList<Episode>?,
    @SerializedName("episode_play_position") val episodePlayPosition: Int?,
    val offline: Boolean?,
    @SerializedName("can_download_all") val downloadAllEpisodes: Boolean = false,
    @SerializedName("has_more") val hasMore: Boolean = false,
)
