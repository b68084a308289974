/*
 * Runs one insert, delete or update of a ChannelEntity on a background thread through AsyncTask
 * and hands a result to the listener on the main thread. doInBackground turns the task into an id
 * or whatever dao.delete returns, and onPostExecute turns that value into what the listener
 * receives, so taskType must not change between the two steps.
 */
package com.melvelio.aravali.database

import android.os.AsyncTask
import com.melvelio.aravali.database.dao.ChannelDao
import com.melvelio.aravali.database.entities.ChannelEntity
import com.melvelio.aravali.enums.DatabaseTaskType

class ChannelEntityDatabaseOperation(var taskType : DatabaseTaskType, var dao: ChannelDao?,
                               val listener: ((Any?) -> Unit))
    : AsyncTask<Any, Void, Any?>() {


    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun doInBackground(vararg params: Any?): Any? {
        // The first argument must be a ChannelEntity; another type or a call with no arguments
        // throws before the dao is used.
        val entity: ChannelEntity = params[0] as ChannelEntity

        var id : Int? = null

        // GET and any other type reach the empty branch and return null, and a null dao skips the
        // dao call for every type.
        when(taskType) {
            DatabaseTaskType.INSERT -> {
                dao?.insert(entity)
                id = entity.id
            }

            DatabaseTaskType.DELETE -> {
                id = dao?.delete(entity)
            }

            DatabaseTaskType.UPDATE -> {
                dao?.update(entity)
                id = entity.id
            }

            else -> {}
        }

        return id
    }

    override fun onProgressUpdate(vararg text: Void?) {

    }

    override fun onPostExecute(result: Any?) {

        val finalResult: Any?

        when(taskType) {
            DatabaseTaskType.GET -> {finalResult = result}
            DatabaseTaskType.INSERT -> {
                // For INSERT the listener gets dao.lastInserted, read here in the main-thread
                // callback, not the id computed in the background.
                finalResult = dao?.lastInserted
            }

            DatabaseTaskType.DELETE -> {finalResult = result}

            DatabaseTaskType.UPDATE -> {
                // Reloads the updated row by the id from doInBackground; the cast throws if that
                // id is null.
                finalResult = dao?.getById(result as Int)
            }
            else -> {finalResult = null}
        }

        listener?.invoke(finalResult)
    }
}
