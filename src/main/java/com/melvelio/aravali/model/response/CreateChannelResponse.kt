package com.melvelio.aravali.model.response

import com.melvelio.aravali.model.Channel

/**
 * The channel as the server stored it after a create or an edit.
 */
data class CreateChannelResponse(
    var channel: Channel? = null
)
