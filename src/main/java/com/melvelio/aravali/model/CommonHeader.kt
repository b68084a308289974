/*
 * Groups an optional time, title and Channel as a Parcelable, with every field defaulting to null.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CommonHeader(var time: String? = null, var title: String? = null, var channel: Channel? = null) : Parcelable
