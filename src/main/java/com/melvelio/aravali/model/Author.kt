/*
 * Parcelable author record holding a name, an optional id and an avatar.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Author(
    var name: String?,
    var id: Int?,
    val avatar: Avatar?
) : Parcelable {
    /**
     * The primary constructor gets an empty name and nulls, and then the name is overwritten, so
     * the avatar always stays null.
     */
    constructor(name: String) : this(
        "", null, null
    ) {
        this.name = name
    }

    constructor(name: String, id: Int) : this(
        "", null, null
    ) {
        this.name = name
        this.id = id
    }
}
