/*
 * Describes one promotion read from JSON and passed as a Parcelable. Every field defaults to null,
 * so a missing value stays null.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PromotionsItem(

    @SerializedName("max_frequency")
    val maxFrequency: Int? = null,

    val image: String? = null,

    @SerializedName("can_skip")
    val canSkip: Boolean? = null,

    val id: Int? = null,

    val title: String? = null,

    val uri: String? = null,

    val content: Content? = null,

    @SerializedName("action_text")
    val actionText: String? = null

) : Parcelable
