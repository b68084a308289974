package com.melvelio.aravali.model.comment

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.User
import kotlinx.android.parcel.Parcelize

/**
 * A comment on an episode, or a reply to one. The like state and count change in place when the
 * user likes or unlikes it.
 */
@Parcelize
data class Comment(
    @SerializedName("id") var id: Int? = null,
    @SerializedName("text") var text: String? = null,
    @SerializedName("user") var user: User? = null,
    @SerializedName("comment_on") var commentOn: String? = null,
    @SerializedName("n_replies") var noOfReplies: Int? = null,
    @SerializedName("reactions") var reactions: Reactions? = null,
    @SerializedName("is_liked") var isLiked: Boolean? = null,
    @SerializedName("episode") var episode: Episode? = null
) : Parcelable

@Parcelize
data class Reactions(
    @SerializedName("n_likes") var noOfLikes: Int? = 0
) : Parcelable
