/*
 * Holds one page of suggested channels; has_next tells whether another page can be requested.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Channel

data class SuggestChannelResponse(
    var channels: ArrayList<Channel>?,

    @SerializedName("has_next")
    var hasNext: Boolean?
)
