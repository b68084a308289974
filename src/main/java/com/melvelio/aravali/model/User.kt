/*
 * Holds a user profile that Gson fills from JSON under the keys given in each SerializedName and
 * that Android passes between components as a Parcelable generated by Parcelize. Both check
 * methods read mutable fields, so their results follow later edits to name, email, mobile or
 * avatar.
 */
package com.melvelio.aravali.model

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Nearly every field is nullable, so absent JSON keys leave null. entryDate has no SerializedName,
 * so Gson matches it by its property name.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class User(
    @SerializedName("id") val id: Int?,
    @SerializedName("name") var name: String?,
    @SerializedName("sign_up_source") var signUpSource: String?,
    @SerializedName("avatar") var avatar: Avatar?,
    @SerializedName("avatar_cdn") var originalAvatar: String?,
    @SerializedName("n_followed_channels") var subscribedChannelsCount: Int?,
    @SerializedName("channels") var channels: List<Channel>?,
    @SerializedName("activity") val activity: UserProfileActivity?,
    @SerializedName("email") var email: String?,
    @SerializedName("phone") var mobile: String?,
    @SerializedName("followed_on") val followedOn: String?,
    @SerializedName("is_followed") var isFollowed: Boolean?,
    @SerializedName("followed_channels") val followedChannels: FollowedChannels?,
    @SerializedName("n_fans") var nFans: Int?,
    @SerializedName("is_self") var isSelf: Boolean? = false,
    var entryDate: String?,
    @SerializedName("insta_handle") var instaHandle: String?,
    @SerializedName("facebook_profile") var facebookProfile: String?,
    @SerializedName("youtube_channel") var youtubeChannel: String?,
    @SerializedName("payment_details_required") var paymentDetailsRequired: Boolean = false,
    @SerializedName("verification_details_required") var verificationDetailsRequired: Boolean = false,
    @SerializedName("creator_policy_accepted") var creatorPolicyAccepted: Boolean = false,
    @SerializedName("n_followers") var nFollowers: Int? = null,
) : Parcelable {
    /**
     * isNullOrBlank treats whitespace as absent, so a name of "  " gives false.
     */
    fun hasName(): Boolean = !name.isNullOrBlank()

    fun hasRequiredDetails(): Boolean {
        // isNullOrEmpty accepts whitespace, so a name of "  " passes here although hasName rejects
        // it. All four values must be present, and avatar only needs to be non-null.
        return !name.isNullOrEmpty() &&
                !email.isNullOrEmpty() &&
                !mobile.isNullOrEmpty() &&
                avatar != null
    }
}
