/*
 * Room entity pairing an original link with its short link.
 */
package com.melvelio.aravali.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "deep_link")
data class DeepLinkEntity(
    @PrimaryKey(autoGenerate = true) var id: Int,
    @ColumnInfo(name = "original_link") var originalLink: String = "",
    @ColumnInfo(name = "short_link") var shortLink: String = ""
) {
    constructor() : this(0, "", "")
}
