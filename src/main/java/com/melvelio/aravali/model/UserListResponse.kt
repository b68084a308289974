/*
 * One page of users from a JSON list; "has_more" fills hasNext, and both fields may be null.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import java.util.ArrayList

@Parcelize
data class UserListResponse(
    var items: ArrayList<User>? = null,
    @SerializedName("has_more")
    var hasNext: Boolean? = null
): Parcelable
