package com.melvelio.aravali.model.response

import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode

/**
 * The episode as the server stored it after a create or an edit, with its channel.
 */
data class CreateEpisodeResponse(
    var episode: Episode? = null,
    var channel: Channel? = null
)
