/*
 * Parcelable banner holding a link, an image and a mutable flag for whether that image has loaded.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Banner(
    var uri: String?,
    var image: String?,
    var imageLoaded: Boolean?,
    var id: Int?
) : Parcelable
