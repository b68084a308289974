/*
 * Holds one optional url and is Parcelable, so it can travel between Android components in a
 * Bundle or Intent.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Content(
    val url: String? = null
) : Parcelable
