/*
 * Carries one page of followed channels, counts of new updates and of followed channels, playlists
 * and profiles, and a has_next paging flag.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Channel

/**
 * Each count reads as 0 when its JSON key is missing, while channels and hasNext stay null.
 */
data class FollowedChannelResponse(
    var channels: ArrayList<Channel>?,
    @SerializedName("n_new_updates") var nNewsUpdates: Int = 0,
    @SerializedName("n_followed_channels") var nFollowedChannels: Int = 0,
    @SerializedName("n_followed_playlists") var nFollowedPlaylists: Int = 0,
    @SerializedName("n_followed_profiles") var nFollowedProfiles: Int = 0,
    @SerializedName("has_next") var hasNext: Boolean?
)
