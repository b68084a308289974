/*
 * Wraps the channel DAO taken from the shared KukuFMDatabase instance and forwards each call to
 * it. It adds only two things: LIKE wildcards for name search, and a Long-to-Int conversion of the
 * id returned by insert. databaseTask hands one entity to ChannelEntityDatabaseOperation and
 * passes the result on, tagged with its task type.
 */
package com.melvelio.aravali.database.repo

import android.app.Application

import androidx.lifecycle.LiveData

import com.melvelio.aravali.database.ChannelEntityDatabaseOperation
import com.melvelio.aravali.database.KukuFMDatabase
import com.melvelio.aravali.database.dao.ChannelDao
import com.melvelio.aravali.database.entities.ChannelEntity
import com.melvelio.aravali.enums.DatabaseTaskType

class ChannelRepo(application: Application) {
    /**
     * Stays null if the database instance is null; every method then returns null or does nothing.
     */
    var dao: ChannelDao? = null

    init {
        dao = KukuFMDatabase.getInstance(application)?.channelDao()
    }

    fun getById(channelId: Int): ChannelEntity? {
        return dao?.getById(channelId)
    }

    fun getChannelBySlug(slug: String): ChannelEntity? {
        return dao?.getChannelBySlug(slug)
    }

    fun getAll(): LiveData<List<ChannelEntity>>? {
        return dao?.getAll()
    }

    fun searchChannelsByName(name: String): List<ChannelEntity>? {
        // The name is turned into a substring pattern, so "rock" becomes "%rock%".
        return dao?.searchChannelsByName("%$name%")
    }

    fun getLastInserted(): ChannelEntity? {
        return dao?.lastInserted
    }

    fun insert(channelEntity: ChannelEntity): Int? {
        // Room returns the new row id as a Long; toInt narrows it to an Int.
        return dao?.insert(channelEntity)?.toInt()
    }

    fun update(channelEntity: ChannelEntity) {
        dao?.update(channelEntity)
    }

    fun delete(channelEntity: ChannelEntity): Int? {
        return dao?.delete(channelEntity)
    }

    fun databaseTask(
        taskType: DatabaseTaskType,
        entity: ChannelEntity,
        listener: (DatabaseTaskType, Any?) -> Unit,
    ) {
        // The callback pairs each result from the operation with the original taskType.
        val databaseOperation = ChannelEntityDatabaseOperation(taskType, dao) {
            listener(taskType, it)
        }
        databaseOperation.execute(entity)
    }
}
