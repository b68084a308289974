/*
 * Wraps the items list of an explore response; @Parcelize generates the Parcelable code, so it can
 * be put in a Bundle or Intent.
 */
package com.melvelio.aravali.model.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.ExploreDataItem
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ExploreDataResponse(
    @SerializedName("items") var dataItems : ArrayList<ExploreDataItem>?
): Parcelable
