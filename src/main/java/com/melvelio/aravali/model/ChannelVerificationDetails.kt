/*
 * Holds a creator's channel verification profile read by Gson from the snake_case keys named in
 * each SerializedName, and passed between Android components as a Parcelable. Gender and both
 * language fields are held as Int, while languages carries a list of Language objects.
 */
package com.melvelio.aravali.model

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcel code and CREATOR, so lint's missing-CREATOR warning is
 * suppressed; verificationDetailsRequired is the only var, so it alone can change after
 * construction.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class ChannelVerificationDetails(
    @SerializedName("whatsapp_no") val whatsappNo: String?,
    @SerializedName("state") val state: String?,
    @SerializedName("city") val city: String?,
    @SerializedName("gender") val gender: Int?,
    @SerializedName("dob") val dob: String?,
    @SerializedName("first_language") val firstLanguage: Int?,
    @SerializedName("second_language") val secondLanguage: Int?,
    @SerializedName("insta_handle") val instaHandle: String?,
    @SerializedName("youtube_channel") val youtubeChannel: String?,
    @SerializedName("facebook_profile") val facebookProfile: String?,
    @SerializedName("languages") val languages: ArrayList<Language>,
    @SerializedName("creator_policy_accepted") val creatorPolicyAccepted: Boolean = false,
    @SerializedName("verification_details_required") var verificationDetailsRequired: Boolean = false,
) : Parcelable
