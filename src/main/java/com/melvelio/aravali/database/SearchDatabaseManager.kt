/*
 * Keeps the recent-search history in the database without blocking the caller. Each public method
 * starts an AsyncTask that runs a SearchDao call in the background. For most tasks, the result is
 * then sent to databaseListener on the main thread through onInsert, onDelete or onSelect. insert
 * also starts a trim task after the insert, and that task reports to no listener.
 */
package com.melvelio.aravali.database

import android.content.Context
import android.os.AsyncTask
import com.melvelio.aravali.database.dao.SearchDao
import com.melvelio.aravali.database.entities.SearchEntity
import com.melvelio.aravali.listeners.DatabaseListener
import com.melvelio.aravali.utils.CommonUtil

class SearchDatabaseManager(context: Context, val databaseListener: DatabaseListener<SearchEntity>) {
    private val searchDao: SearchDao

    init {
        // getInstance is forced non-null, so construction fails at once if no database is
        // returned.
        val db = KukuFMDatabase.getInstance(context)
        searchDao = db!!.searchDao()
    }


    fun insert(searchEntity: SearchEntity) {
        InsertTask().execute(searchEntity)
        // On AsyncTask's default serial executor the insert finishes before this trim runs, so the
        // new entry is already counted when old rows are removed.
        DeleteMoreThenTenItemTask().execute()
    }

    fun select() {
        // An empty string makes SelectTask return every stored search rather than filter them.
        SelectTask().execute("")

    }

    fun select(text: String) {
        SelectTask().execute(text)
    }

    fun delete(searchEntity: SearchEntity) {
        DeleteTask().execute(searchEntity)
    }

    fun deleteAll() {
        DeleteAllTask().execute()
    }


    private inner class InsertTask : AsyncTask<SearchEntity, Void, Boolean>() {
        override fun doInBackground(vararg params: SearchEntity): Boolean? {

            // ids of stored entries with the same keyword
            var searchIds: List<Int>? = null
            // A keyword that is already stored only has its first matching row's timestamp
            // refreshed, so repeated searches never create duplicate rows.
            searchIds = searchDao.selectByKeyWord(params[0].keyWord)
            if (searchIds!=null && !searchIds.isEmpty()) {
                searchDao.update(searchIds[0], params[0].timestamp)
            } else {
                searchDao.insert(params[0])
            }
            return true
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            databaseListener.onInsert(result!!)
        }
    }

    private inner class DeleteAllTask : AsyncTask<Void, Void, Boolean>() {
        override fun doInBackground(vararg params: Void): Boolean? {
            searchDao.deleteAll()
            return true
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            databaseListener.onDelete(result!!)
        }
    }

    private inner class DeleteTask : AsyncTask<SearchEntity, Void, Boolean>() {
        override fun doInBackground(vararg params: SearchEntity): Boolean? {
            searchDao.delete(params[0])
            return true
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            databaseListener.onDelete(result!!)
        }
    }

    private inner class SelectTask : AsyncTask<String, Void, List<SearchEntity>>() {
        override fun doInBackground(vararg params: String): List<SearchEntity>? {
            // A non-empty query is wrapped in % wildcards for a substring match, so "rain" becomes
            // "%rain%" and also matches "brain".
            return if (CommonUtil.textIsEmpty(params[0])) searchDao.select() else searchDao.selectByWord("%" + params[0] + "%")
        }

        override fun onPostExecute(result: List<SearchEntity>?) {
            super.onPostExecute(result)
            databaseListener.onSelect(result!!)
        }

    }


    private inner class DeleteMoreThenTenItemTask : AsyncTask<SearchEntity, Void, Boolean>() {
        override fun doInBackground(vararg params: SearchEntity): Boolean? {
            searchDao.deleteMoreThenTenItems()
            return true
        }

        /**
         * Completion of the trim reports nothing to databaseListener; the insert's own onInsert is
         * the only callback for insert.
         */
        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
        }
    }


}
