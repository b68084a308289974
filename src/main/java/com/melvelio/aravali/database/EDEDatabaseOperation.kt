/*
 * Runs one insert, update or delete of an EpisodeDownloadEntity through EpisodeDownloadDao on a
 * background thread, then resolves a follow-up value on the main thread and hands it to the
 * listener. doInBackground returns the entity's id for insert and update, or the DAO's delete
 * result; onPostExecute turns these into the last inserted row, a fresh read by id, or the delete
 * result unchanged. GET does nothing in either step, so its listener receives null, and a null dao
 * turns every DAO call into a no-op.
 */
package com.melvelio.aravali.database

import android.os.AsyncTask
import android.util.Log

import com.melvelio.aravali.database.dao.EpisodeDownloadDao
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.enums.DatabaseTaskType

class EDEDatabaseOperation(
    var taskType: DatabaseTaskType,
    var dao: EpisodeDownloadDao?,
    val listener: (result: Any?) -> Unit
) : AsyncTask<Any, Void, Any?>() {

    override fun onPreExecute() {}

    override fun doInBackground(vararg params: Any): Any? {
        // The first execute argument must be an EpisodeDownloadEntity; any other type fails with
        // ClassCastException.
        val entity = params[0] as EpisodeDownloadEntity
        var result: Any? = null
        when (taskType) {
            DatabaseTaskType.GET -> {
            }
            DatabaseTaskType.INSERT -> {
                dao?.insert(entity)
                Log.d("EDEDatabaseOperation I", entity.title)
                // For insert this id is not used later: onPostExecute reads lastInserted instead.
                result = entity.id
            }
            DatabaseTaskType.UPDATE -> {
                dao?.update(entity)
                // onPostExecute casts this id to Int and reloads the row with getById.
                result = entity.id
            }
            DatabaseTaskType.DELETE -> {
                result = dao?.delete(entity)
            }
            else -> {}
        }
        return result
    }

    override fun onPostExecute(result: Any?) {
        // GET and DELETE hand the background result through unchanged
        var resultEntity: Any? = result
        when (taskType) {
            DatabaseTaskType.GET -> {
            }
            DatabaseTaskType.INSERT -> {
                val lastInserted = dao?.lastInserted
                resultEntity = lastInserted
                Log.d("EDEDatabaseOperation r", lastInserted?.title)
            }
            DatabaseTaskType.UPDATE -> {
                resultEntity = dao?.getById(result as Int)
            }
            DatabaseTaskType.DELETE -> {
            }
            else -> {}
        }
        listener(resultEntity)
    }

    override fun onProgressUpdate(vararg text: Void) {}
}
