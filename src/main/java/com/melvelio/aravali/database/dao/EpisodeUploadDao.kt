/*
 * Room queries over episodes_upload, which tracks uploads by a text status column. Callers take
 * the oldest row in one status, list rows for a set of statuses, or observe one channel's uploads
 * through LiveData.
 */
package com.melvelio.aravali.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import com.melvelio.aravali.database.entities.EpisodeUploadEntity

@Dao
interface EpisodeUploadDao : BaseDao<EpisodeUploadEntity?> {
    @get:Query("SELECT * FROM episodes_upload order by timestamp DESC limit 1")
    val lastInserted: EpisodeUploadEntity

    /**
     * Picks the earliest timestamp, so uploads in a status are taken first in, first out.
     */
    @Query("SELECT * FROM episodes_upload WHERE status = :status ORDER BY timestamp ASC limit 1")
    fun getEpisodeByStatus(status: String): EpisodeUploadEntity

    @Query("SELECT * FROM episodes_upload WHERE status IN(:status) ORDER BY timestamp ASC")
    fun getEpisodeByStatus(status: Array<String>): List<EpisodeUploadEntity>

    @Query("SELECT * FROM episodes_upload WHERE channel_id = :channelId AND status IN(:status)")
    fun getByChannelIdAndStatus(channelId: Int, status: Array<String>): LiveData<List<EpisodeUploadEntity>?>

    @Query("SELECT * FROM episodes_upload WHERE status IN(:status)")
    fun getByStatusForForceStart(status: Array<String?>): List<EpisodeUploadEntity>

    /**
     * Fixed set of unfinished statuses: PROGRESS, FAILED, PAUSED and WAITING_FOR_NETWORK. Rows in
     * any other status are not returned.
     */
    @Query("SELECT * FROM episodes_upload WHERE status IN('PROGRESS', 'FAILED', 'PAUSED', 'WAITING_FOR_NETWORK')")
    fun pendingEpisodes(): List<EpisodeUploadEntity>

    @Query("SELECT * FROM episodes_upload WHERE episode_id = :episodeId")
    fun getByEpisodeId(episodeId: Int): EpisodeUploadEntity
}
