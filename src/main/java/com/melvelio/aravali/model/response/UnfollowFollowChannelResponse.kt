/*
 * Holds follower, following and fan counts after a follow change, plus optional recommended
 * channels; only nFans is non-nullable, and recommendedChannels defaults to null.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Channel

data class UnfollowFollowChannelResponse(
    @SerializedName("n_followers")
    var nFollowers: Int?,

    @SerializedName("n_following")
    var nFollowing: Int?,

    @SerializedName("n_fans")
    val nFans: Int,

    @SerializedName("recommended_channels")
    val recommendedChannels: ArrayList<Channel>? = null,
)
