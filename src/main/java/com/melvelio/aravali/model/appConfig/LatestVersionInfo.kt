/*
 * Holds the display content for a version prompt: an image, a title, a description, and the texts
 * for a main button and a skip button.
 */
package com.melvelio.aravali.model.appConfig

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The fields are immutable and all nullable, so any of them may be absent.
 */
@Parcelize
data class LatestVersionInfo(
    @SerializedName("image")
    val image: String?,

    @SerializedName("title")
    val title: String?, 

    @SerializedName("description")
    val description: String?, 

    @SerializedName("btn_text")
    val btnText: String?, 

    @SerializedName("skip_btn_text")
    val skipBtnText: String?
):Parcelable
