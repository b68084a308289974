/*
 * Parcelable background entry with an optional id, title and icon, plus its list of Music items.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Background(
    var id: Int?,
    var title: String?,
    var icon: String?,
    val musics: ArrayList<Music>?
) : Parcelable
