/*
 * Room access to recorded episode claps, found by episode alone or by episode and seek position,
 * with batch reads in timestamp order and batch deletes.
 */
package com.melvelio.aravali.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import com.melvelio.aravali.database.entities.EpisodeClapEntity

@Dao
interface EpisodeClapDao : BaseDao<EpisodeClapEntity?> {
    @Query("SELECT * FROM episode_clap WHERE episode_id = :episodeId")
    fun getByEpisodeId(episodeId: Int): EpisodeClapEntity

    @Delete
    fun delete(entities: List<EpisodeClapEntity?>)

    /**
     * Oldest first by timestamp, so a batch read here can be handed straight to the list delete.
     */
    @Query("select * from episode_clap ORDER BY timestamp LIMIT :limit")
    fun getByLimit(limit: Int): List<EpisodeClapEntity>

    @get:Query("select * from episode_clap")
    val all: List<EpisodeClapEntity>

    @Query("SELECT * FROM episode_clap WHERE episode_id = :episodeId and seek_position = :seekPosition")
    fun getByEpisodeIdAndSeekPosition(episodeId: Int, seekPosition: Int): EpisodeClapEntity
}
