/*
 * Gives callers one entry point to episode-upload rows: the status and id lookups call the DAO
 * directly and return its result, while writes and the callback lookup hand the operation type,
 * the DAO and a callback to the shared DatabaseTask. The DAO is fetched once at construction and
 * shared by all methods.
 */
package com.melvelio.aravali.database.repo

import android.app.Application
import androidx.lifecycle.LiveData
import com.melvelio.aravali.database.DatabaseTask
import com.melvelio.aravali.database.KukuFMDatabase
import com.melvelio.aravali.database.dao.EpisodeUploadDao
import com.melvelio.aravali.database.entities.EpisodeUploadEntity
import com.melvelio.aravali.enums.DatabaseTaskType
import com.melvelio.aravali.enums.FileStreamingStatus

class EpisodeUploadRepo(application: Application) {

    /**
     * The !! makes construction throw a NullPointerException if no database instance is returned.
     */
    private val dao: EpisodeUploadDao = KukuFMDatabase.getInstance(application)!!.episodeUploadDao()

    /**
     * Selects uploads in progress, failed, paused or waiting for network, passed to the DAO as
     * enum names.
     */
    fun pendingEpisodesForForceStart(): List<EpisodeUploadEntity>{
        return dao.getByStatusForForceStart(
            arrayOf(
                FileStreamingStatus.PROGRESS.name,
                FileStreamingStatus.FAILED.name,
                FileStreamingStatus.PAUSED.name,
                FileStreamingStatus.WAITING_FOR_NETWORK.name
            )
        )
    }

    fun getByChannelIdAndStatus(status: Array<String>, channelId: Int): LiveData<List<EpisodeUploadEntity>?> {
        // The DAO takes the channel id first, so the arguments are swapped here.
        return dao.getByChannelIdAndStatus(channelId,status)
    }

    fun getById(episodeId: Int): EpisodeUploadEntity{
        return dao.getByEpisodeId(episodeId)
    }

    fun getEpisodeByStatus(status: String): EpisodeUploadEntity? {
        return dao?.getEpisodeByStatus(status)
    }

    fun databaseTask(
        taskType: DatabaseTaskType, entity: EpisodeUploadEntity,
        listener: (DatabaseTaskType, Any?) -> Unit
    ) {
        // The callback is wrapped so the listener also gets the task type, letting one listener
        // handle several operations.
        DatabaseTask(taskType, dao) { any ->
            listener(taskType, any)
        }.execute(entity)
    }

    fun databaseTask(taskType: DatabaseTaskType, entity: EpisodeUploadEntity) {
        // The empty callback means the caller never sees the result.
        DatabaseTask(taskType, dao) {

        }.execute(entity)
    }

    fun getTask(
        id: Int,
        listener: (EpisodeUploadEntity) -> Unit
    ) {
        // The id is executed in place of an entity, and a null or non-entity result makes the cast
        // throw.
        DatabaseTask(DatabaseTaskType.GET, dao) { any ->
            listener(any as EpisodeUploadEntity)
        }.execute(id)

    }

}
