/*
 * Sends channel entities to the shared DatabaseTask together with this repo's search DAO.
 */
package com.melvelio.aravali.database.repo

import android.app.Application
import com.melvelio.aravali.database.DatabaseTask
import com.melvelio.aravali.database.KukuFMDatabase
import com.melvelio.aravali.database.dao.SearchDao
import com.melvelio.aravali.database.entities.ChannelEntity
import com.melvelio.aravali.enums.DatabaseTaskType

class SearchRepo(application: Application) {

    /**
     * A null DAO is passed on unchanged if no database instance exists.
     */
    private var dao: SearchDao? = KukuFMDatabase.getInstance(application)?.searchDao()

    fun databaseTask(
        taskType: DatabaseTaskType, entity: ChannelEntity,
        listener: (DatabaseTaskType, Any?) -> Unit
    ) {
        // The wrapper adds the task type to each result.
        DatabaseTask(taskType, dao) { any ->
            listener(taskType, any)
        }.execute(entity)
    }

}
