/*
 * Runs insert, limited select and delete of player events on AsyncTask background threads through
 * the DAO of the app database singleton. Each result is then reported to the DatabaseListener from
 * onPostExecute. Each public method starts a fresh task and returns at once, so callers get
 * results only through onInsert, onSelect or onDelete.
 */
package com.melvelio.aravali.managers

import android.content.Context
import android.os.AsyncTask
import com.melvelio.aravali.database.KukuFMDatabase
import com.melvelio.aravali.database.dao.PlayerEventsDao
import com.melvelio.aravali.database.entities.PlayerEventsEntity
import com.melvelio.aravali.listeners.DatabaseListener

class PlayerEventsDatabaseManager(context: Context, val databaseListener: DatabaseListener<PlayerEventsEntity>) {
    /**
     * getInstance(context)!! throws at construction if the database instance is null.
     */
    private val eventsDao: PlayerEventsDao = KukuFMDatabase.getInstance(context)!!.eventsDao()

    fun insert(playerEventsEntity: PlayerEventsEntity) {
        InsertTask().execute(playerEventsEntity)
    }

    fun selectEventsByLimit(limit: Int) {
        SelectTask().execute(limit)
    }

    fun delete(dataEventsEntity: List<PlayerEventsEntity>) {
        DeleteTask().execute(dataEventsEntity)
    }

    private inner class InsertTask : AsyncTask<PlayerEventsEntity, Void, Boolean>() {
        override fun doInBackground(vararg params: PlayerEventsEntity): Boolean {
            // Only the first vararg element is written, and true is returned unconditionally. A
            // DAO exception is not turned into a false result.
            eventsDao.insert(params[0])
            return true
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            // onPostExecute runs on the main thread, so the listener is called there, not on the
            // background thread.
            databaseListener.onInsert(result!!)
        }
    }

    private inner class DeleteTask : AsyncTask<List<PlayerEventsEntity>, Void, Boolean>() {
        override fun doInBackground(vararg params: List<PlayerEventsEntity>): Boolean {
            // The whole list is passed to the DAO in one call.
            eventsDao.delete(params[0])
            return true
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            databaseListener.onDelete(result!!)
        }
    }

    private inner class SelectTask : AsyncTask<Int, Void, List<PlayerEventsEntity>>() {
        override fun doInBackground(vararg params: Int?): List<PlayerEventsEntity> {
            // The limit arrives boxed as Int? through the vararg, hence the !!.
            return eventsDao.selectEventsByLimit(params[0]!!)
        }

        override fun onPostExecute(result: List<PlayerEventsEntity>) {
            super.onPostExecute(result)
            // The list is handed over exactly as the DAO returned it, which may be empty.
            databaseListener.onSelect(result)
        }
    }
}
