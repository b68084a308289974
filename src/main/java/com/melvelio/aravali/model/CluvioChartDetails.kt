/*
 * Carries a chart URL with its expiry time and sharing secret, read by Gson from snake_case keys
 * and passed between Android components as a Parcelable.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CluvioChartDetails(
    @SerializedName("chart_url") var chartUrl: String?,
    @SerializedName("expiry_time") var expiryTime: String?,
    @SerializedName("sharing_secret") var sharingSecret: String?
) : Parcelable
