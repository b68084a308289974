/*
 * Describes one settings item that Parcelize makes parcelable, with all fields nullable and
 * defaulting to null.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SettingItem(
    var title: String? = null,
    var subtitle: String? = null,
    var type: String? = null,
) : Parcelable
{
    // Sets only title and type, so subtitle stays null.
    constructor(title: String?, type : String?) : this() {
        this.title = title
        this.type = type
    }
}
