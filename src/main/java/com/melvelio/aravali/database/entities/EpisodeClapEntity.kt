/*
 * Room entity recording claps on an episode at a seek position, with clap times held in one
 * string.
 */
package com.melvelio.aravali.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "episode_clap")
data class EpisodeClapEntity(
    @PrimaryKey(autoGenerate = true) var id: Int,
    @ColumnInfo(name = "episode_id") var episodeId: Int,
    @ColumnInfo(name = "seek_position") var seekPosition: Int,
    @ColumnInfo(name = "clap_timestamps") var clapTimestamps: String = "",
    var timestamp: Long
) {
    /**
     * Id 0 lets Room assign the key on insert; other numbers start at zero.
     */
    constructor() : this(0, 0, 0, "", 0L)
}
