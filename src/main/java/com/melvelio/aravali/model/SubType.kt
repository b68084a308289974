/*
 * Holds a parcelable sub type whose id, title and slug may each be null.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SubType(
    var id: Int?,
    var title: String?,
    var slug: String?
) : Parcelable
