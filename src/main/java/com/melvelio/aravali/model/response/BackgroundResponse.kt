/*
 * Holds Background items under a genres field, with Parcelable code generated by @Parcelize.
 */
package com.melvelio.aravali.model.response

import android.os.Parcelable
import com.melvelio.aravali.model.Background
import kotlinx.android.parcel.Parcelize

@Parcelize
data class BackgroundResponse(
    var genres : ArrayList<Background>?
) : Parcelable
