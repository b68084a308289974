/*
 * Describes an episode's media: a url plus a separate hls_url, with type, medium and duration kept
 * as strings.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * This is a plain class, not a data class, so equals and toString fall back to identity, unlike
 * the other models.
 */
@Parcelize
class EpisodeContent(
    val url: String?,
    @SerializedName("hls_url")
    val hlsUrl: String?,
    val type: String?,
    val medium: String?,
    val duration: String?
) : Parcelable
