/*
 * Parcelable, mutable tab entry: integer icon, title and active flag, each with a default.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TabItem(var icon: Int = 0,
                        var title: String = "",
                        var active: Boolean = false): Parcelable
