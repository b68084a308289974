/*
 * Carries radio data parsed from JSON: the radio_channels list, a single radio, a genre list and a
 * nullable has_more paging flag.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.model.Radio

data class RadioResponse(
    @SerializedName("radio_channels")
    val radios: List<Radio>?,
    @SerializedName("radio")
    var radio: Radio?,
    val genres: List<Genre>?,
    @SerializedName("has_more")
    val hasMore: Boolean?
)
