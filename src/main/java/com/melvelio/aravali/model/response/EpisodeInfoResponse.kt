/*
 * The channel and episode the server returns for one episode.
 */
package com.melvelio.aravali.model.response

import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode

data class EpisodeInfoResponse(
    var channel: Channel? = null,
    var episode: Episode? = null
)
