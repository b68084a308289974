/*
 * Defines the Room table events, where each row holds a player event's name, session, timestamp
 * and bundle as text; Gson names match the column names except eventBundle, which keeps its field
 * name.
 */
package com.melvelio.aravali.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "events")
data class PlayerEventsEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    @SerializedName("event_name")
    @ColumnInfo(name = "event_name")
    val eventName: String? = null,

    @SerializedName("session_id")
    @ColumnInfo(name = "session_id")
    val sessionId: String? = null,

    @SerializedName("timestamp")
    @ColumnInfo(name = "timestamp")
    val timestamp: String? = null,

    @ColumnInfo(name = "event_bundle")
    val eventBundle: String? = null,
)
