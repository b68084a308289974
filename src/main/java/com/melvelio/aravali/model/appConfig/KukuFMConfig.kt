/*
 * Describes the app version status: the latest version name and code, the minimum version code,
 * and prompt content for each.
 */
package com.melvelio.aravali.model.appConfig

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Both info fields reuse LatestVersionInfo, and minimumVersionInfo maps from the min_version_info
 * key; all fields are nullable and mutable.
 */
@Parcelize
data class KukuFMConfig(
    @SerializedName("latest_version")
    var latestVersion: String?,

    @SerializedName("latest_version_code")
    var latestVersionCode: Int?,

    @SerializedName("min_version_code")
    var minVersionCode: Int?,

    @SerializedName("min_version_info")
    var minimumVersionInfo: LatestVersionInfo?,

    @SerializedName("latest_version_info")
    var latestVersionInfo: LatestVersionInfo?
):Parcelable
