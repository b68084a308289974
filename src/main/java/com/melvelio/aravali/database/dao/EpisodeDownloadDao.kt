/*
 * Room queries over episodes_download, which tracks each episode's download by channel and by the
 * text status in file_streaming_status (the queries use INQUEUE, PROGRESS, FAILED and FINISHED).
 * Single-row reads serve one-off lookups. LiveData variants let screens observe downloads and
 * re-emit when the table changes. updateDownloadedEpisode writes progress and status in one
 * statement, and nextEpisodeForDownload picks the queue head as the INQUEUE row with the earliest
 * timestamp.
 */
package com.melvelio.aravali.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity

@Dao
interface EpisodeDownloadDao : BaseDao<EpisodeDownloadEntity?> {
    @Query("SELECT * FROM episodes_download WHERE id = :id")
    fun getById(id: Int): EpisodeDownloadEntity

    @Query("SELECT * FROM episodes_download WHERE id = :id")
    fun getEpisodeLiveData(id: Int): LiveData<EpisodeDownloadEntity>

    @Query("SELECT * FROM episodes_download WHERE channel_id = :id")
    fun getByChannelId(id: Int): EpisodeDownloadEntity

    @Query("SELECT * FROM episodes_download WHERE channel_id = :channelId ORDER BY timestamp ASC")
    fun getAllByChannelId(channelId: Int): List<EpisodeDownloadEntity>?

    @Query("SELECT COUNT(*) FROM episodes_download WHERE channel_id = :id")
    fun getTotalEpisodesInChannel(id: Int): Int

    /**
     * Counts only FINISHED rows, while the total count includes rows of any status.
     */
    @Query("SELECT COUNT(*) FROM episodes_download WHERE channel_id = :id and file_streaming_status IN('FINISHED')")
    fun getTotalDownloadedEpisodesInChannel(id: Int): Int

    /**
     * Counts rows in these four statuses only, so rows with any other status value are left out;
     * this is how it can differ from getTotalEpisodesInChannel.
     */
    @Query("SELECT COUNT(*) FROM episodes_download WHERE channel_id = :id and file_streaming_status IN('INQUEUE', 'FAILED', 'FINISHED', 'PROGRESS')")
    fun getActualEpisodesInChannel(id: Int): Int

    /**
     * Removes every download row of the channel and returns how many were deleted.
     */
    @Query("DELETE FROM episodes_download WHERE channel_id = :id")
    fun deleteDownloadedEpisodeInChannel(id: Int): Int

    @get:Query("SELECT * FROM episodes_download WHERE file_streaming_status IN('INQUEUE') ORDER BY timestamp ASC limit 1")
    val nextEpisodeForDownload: EpisodeDownloadEntity

    /**
     * Matches a single status and returns the earliest-timestamp row; for example, PROGRESS gives
     * the oldest active download.
     */
    @Query("SELECT * FROM episodes_download WHERE file_streaming_status = :status ORDER BY timestamp ASC limit 1")
    fun getEpisodeByStatus(status: String): EpisodeDownloadEntity

    @Query("SELECT * FROM episodes_download WHERE id = :id")
    fun getByIdForAdapter(id: Int): EpisodeDownloadEntity

    /**
     * The progressive and non-progressive lists split rows by status, PROGRESS versus INQUEUE,
     * FAILED and FINISHED, each oldest first.
     */
    @Query("SELECT * FROM episodes_download WHERE file_streaming_status IN('PROGRESS') ORDER BY timestamp ASC")
    fun getProgressiveEpisodes(): LiveData<List<EpisodeDownloadEntity>>?

    @Query("SELECT * FROM episodes_download WHERE file_streaming_status IN('INQUEUE', 'FAILED', 'FINISHED') ORDER BY timestamp ASC")
    fun getNonProgressiveEpisodes(): LiveData<List<EpisodeDownloadEntity>>?

    @Query("SELECT * FROM episodes_download WHERE file_streaming_status IN(:status) ORDER BY timestamp ASC")
    fun getEpisodeByStatus(status: Array<String>): List<EpisodeDownloadEntity>

    @Query("SELECT * FROM episodes_download WHERE channel_id = :channelId and file_streaming_status = 'PROGRESS'")
    fun getByChannelIdAndProgress(channelId: Int): EpisodeDownloadEntity

    /**
     * Room expands the array into the IN list, so ["FAILED","INQUEUE"] matches that channel's rows
     * in either status.
     */
    @Query("SELECT * FROM episodes_download WHERE channel_id = :channelId AND file_streaming_status IN(:status) ORDER BY timestamp ASC")
    fun getEpisodesByChannelIdAndStatus(channelId: Int, status: Array<String>): List<EpisodeDownloadEntity>

    /**
     * Observable form of the array status query, which re-queries whenever episodes_download
     * changes.
     */
    @Query("SELECT * FROM episodes_download WHERE file_streaming_status IN(:status) ORDER BY timestamp ASC")
    fun getEpisodeByStatusLive(status: Array<String>): LiveData<List<EpisodeDownloadEntity>>

    @Query("SELECT * FROM episodes_download WHERE file_streaming_status IN('PROGRESS') and channel_id = :channelId ORDER BY timestamp ASC")
    fun getProgressiveEpisodes(channelId: Int): LiveData<List<EpisodeDownloadEntity>>?

    @Query("SELECT * FROM episodes_download WHERE file_streaming_status IN('INQUEUE', 'FAILED', 'FINISHED') and channel_id = :channelId ORDER BY timestamp ASC")
    fun getNonProgressiveEpisodes(channelId: Int): LiveData<List<EpisodeDownloadEntity>>?

    @Query("SELECT * FROM episodes_download WHERE title LIKE :name ORDER BY timestamp ASC")
    fun searchEpisodesByName(name: String): List<EpisodeDownloadEntity>?

    @Query("UPDATE episodes_download SET percentage_downloaded = :progress, file_streaming_status = :status WHERE id = :id")
    fun updateDownloadedEpisode(id: Int, progress: Int, status: String)

    /**
     * select and selectByWord return newest first, unlike the status queries, which sort oldest
     * first.
     */
    @Query("select * from episodes_download order by timestamp desc")
    fun select(): List<EpisodeDownloadEntity>

    /**
     * Takes the newest row by timestamp, not by id.
     */
    @get:Query("SELECT * FROM episodes_download order by timestamp DESC limit 1")
    val lastInserted: EpisodeDownloadEntity

    @Query("select * from episodes_download where title like :keyWord order by timestamp desc")
    fun selectByWord(keyWord: String): List<EpisodeDownloadEntity>
}
