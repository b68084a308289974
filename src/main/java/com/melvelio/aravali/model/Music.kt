/*
 * Parcelable music record; every field is nullable, so a missing id, title, duration_s or content
 * travels through a Parcel as null.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Music (
        val id : Long?,
        val title : String?,
        val duration_s : Long?,
        val content: Content?
) : Parcelable
