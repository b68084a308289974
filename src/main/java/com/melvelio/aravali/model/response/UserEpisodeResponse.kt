/*
 * Gson model for one page of a user's episodes, with a flag for whether more pages remain.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Episode
import java.util.ArrayList

class UserEpisodeResponse (
    @SerializedName("has_more" ) val hasMore: Boolean?,
    @SerializedName("episodes" ) var episodes: ArrayList<Episode>?)
