/*
 * Carries the parsed episode_session_id, left null when the JSON omits it.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName

data class EpisodeSessionResponse(
    @SerializedName("episode_session_id") val episodeSessionId: Int?
)
