/*
 * Repository over the episode-download DAO from the shared KukuFMDatabase instance, forwarding
 * most calls one-to-one. It adds three pieces of logic. A null channelId selects the DAO's
 * unfiltered variants of the progressive and non-progressive queries. Name search wraps the text
 * in % wildcards. Insert turns a missing DAO or a non-positive row id into 0. databaseTask routes
 * a single entity through EDEDatabaseOperation and reports the result back with its task type.
 */
package com.melvelio.aravali.database.repo

import android.app.Application

import androidx.lifecycle.LiveData

import com.melvelio.aravali.database.EDEDatabaseOperation
import com.melvelio.aravali.database.KukuFMDatabase
import com.melvelio.aravali.database.dao.EpisodeDownloadDao
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.enums.DatabaseTaskType

class EpisodeDownloadRepo(application: Application) {
    /**
     * Stays null if the database instance is null; every method then yields null or does nothing,
     * except insert, which returns 0.
     */
    var dao: EpisodeDownloadDao? = null

    init {
        dao = KukuFMDatabase.getInstance(application)?.episodeDownloadDao()
    }

    /**
     * LiveData version of the array-status query; getEpisodeByStatus below returns a one-time list
     * instead.
     */
    fun getEpisodeByStatusLive(status: Array<String>): LiveData<List<EpisodeDownloadEntity>>? {
        return dao?.getEpisodeByStatusLive(status)
    }

    fun getEpisodeByStatus(status: Array<String>): List<EpisodeDownloadEntity>? {
        return dao?.getEpisodeByStatus(status)
    }

    fun getAllByChannelId(channelId: Int): List<EpisodeDownloadEntity>? {
        return dao?.getAllByChannelId(channelId)
    }

    /**
     * A null channelId runs the query with no channel filter; any other value, including 0, is
     * passed on as a filter.
     */
    fun getProgressiveEpisodes(channelId: Int?): LiveData<List<EpisodeDownloadEntity>>? {
        return if (channelId == null) {
            dao?.getProgressiveEpisodes()
        } else {
            dao?.getProgressiveEpisodes(channelId)
        }
    }

    fun getNonProgressiveEpisodes(channelId: Int?): LiveData<List<EpisodeDownloadEntity>>? {
        return if (channelId == null) {
            dao?.getNonProgressiveEpisodes()
        } else {
            dao?.getNonProgressiveEpisodes(channelId)
        }
    }

    /**
     * Overload that takes a single status and returns one entity rather than a list.
     */
    fun getEpisodeByStatus(status: String): EpisodeDownloadEntity? {
        return dao?.getEpisodeByStatus(status)
    }

    fun searchEpisodesByName(name: String): List<EpisodeDownloadEntity>? {
        // The name "news" becomes the pattern "%news%", which matches it anywhere in the stored
        // text.
        return dao?.searchEpisodesByName("%$name%")
    }

    fun getNextEpisodeForDownload(): EpisodeDownloadEntity? {
        return dao?.nextEpisodeForDownload
    }

    fun getEpisodeLiveData(id: Int): LiveData<EpisodeDownloadEntity>? {
        return dao?.getEpisodeLiveData(id)
    }

    fun getByID(id: Int): EpisodeDownloadEntity? {
        return dao?.getById(id)
    }

    fun getByChannelID(id: Int): EpisodeDownloadEntity? {
        return dao?.getByChannelId(id)
    }

    fun getEpisodesByChannelIdAndStatus(id: Int, status: Array<String>): List<EpisodeDownloadEntity>? {
        return dao?.getEpisodesByChannelIdAndStatus(id, status)
    }

    fun getByChannelIdAndProgress(id: Int): EpisodeDownloadEntity? {
        return dao?.getByChannelIdAndProgress(id)
    }

    fun getTotalEpisodesInChannel(id: Int): Int? {
        return dao?.getTotalEpisodesInChannel(id)
    }

    fun getTotalDownloadedEpisodesInChannel(id: Int): Int? {
        return dao?.getTotalDownloadedEpisodesInChannel(id)
    }

    fun deleteDownloadedEpisodeInChannel(id: Int): Int? {
        return dao?.deleteDownloadedEpisodeInChannel(id)
    }

    fun getByIdForAdapter(id: Int): EpisodeDownloadEntity? {
        return dao?.getByIdForAdapter(id)
    }

    fun insert(entity: EpisodeDownloadEntity): Int? {
        val i = dao?.insert(entity)
        // Never returns null despite the type: a null DAO, or a row id of 0 or below such as -1,
        // gives 0, while row id 57L gives 57.
        return if (i != null && (i > 0)) i.toInt() else 0
    }

    fun insertAll(entities: ArrayList<EpisodeDownloadEntity>) {
        // The list is copied into an array and spread into the DAO's vararg insertAll.
        dao?.insertAll(*entities.toTypedArray())
    }

    fun delete(entity: EpisodeDownloadEntity): Int? {
        return dao?.delete(entity)
    }

    fun update(entity: EpisodeDownloadEntity): Int? {
        return dao?.update(entity)
    }

    fun getLastInserted(): EpisodeDownloadEntity? {
        return dao?.lastInserted
    }

    fun databaseTask(
        taskType: DatabaseTaskType,
        entity: EpisodeDownloadEntity,
        listener: (DatabaseTaskType, Any?) -> Unit,
    ) {
        // The callback pairs each result from the operation with its taskType, so one listener can
        // handle several task types.
        val databaseOperation = EDEDatabaseOperation(taskType, dao) {
            listener(taskType, it)
        }
        databaseOperation.execute(entity)
    }
}
