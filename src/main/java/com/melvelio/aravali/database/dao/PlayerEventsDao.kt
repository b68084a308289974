/*
 * Appends player events and reads them back in batches of up to limit rows, lowest id first, with
 * a list delete for removing a batch.
 */
package com.melvelio.aravali.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.melvelio.aravali.database.entities.PlayerEventsEntity

@Dao
interface PlayerEventsDao {
    @Insert
    fun insert(playerEventsEntity: PlayerEventsEntity)

    @Query("SELECT * from events ORDER BY id ASC LIMIT :limit")
    fun selectEventsByLimit(limit: Int): List<PlayerEventsEntity>

    @Delete
    fun delete(dataEventsEntity: List<PlayerEventsEntity?>)
}
