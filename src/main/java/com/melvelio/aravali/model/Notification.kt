/*
 * Parcelable notification entry whose selection flag Gson maps from the JSON key is_selected; all
 * fields default to null, so absent keys stay null.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Notification(
    var id: Int? = null,
    var title : String? = null,
    var description : String? = null,
    @SerializedName("is_selected")
    var isSelected: Boolean? = null,
):Parcelable
