/*
 * Holds nullable lists of genres, content types and languages plus a secondary title.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.ContentType
import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.model.Language

/**
 * No field has a default, so all four must be passed when built in Kotlin; contentTypes and
 * secondaryTitle read snake_case keys.
 */
data class ChannelPrerequisiteResponse(
    var genres: ArrayList<Genre>?,
    @SerializedName("content_types") var contentTypes: ArrayList<ContentType>?,
    @SerializedName("languages") var languages: ArrayList<Language>?,
    @SerializedName("secondary_title") var secondaryTitle: String?,
)
