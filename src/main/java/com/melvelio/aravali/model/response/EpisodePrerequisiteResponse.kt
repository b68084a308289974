package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.EpisodePublishOption
import com.melvelio.aravali.model.Tag

/**
 * What the episode form offers (tags, publish times) and, when an episode is edited, the episode.
 */
data class EpisodePrerequisiteResponse(
    @SerializedName("episode_tags") var episodeTags: ArrayList<Tag>? = null,
    @SerializedName("publish_options") var publishOptions: EpisodePublishOption? = null,
    var episode: Episode? = null
)
