/*
 * Small record of id, title and slug, used as the list entries in Credits.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DataItem(
    var id: Int?,
    var title: String?,
    var slug: String?
) : Parcelable
