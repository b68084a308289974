/*
 * Runs a substring search over downloaded episodes off the main thread and reports the matches to
 * a DatabaseListener. The constructor takes the EpisodeDownloadDao from the shared database and
 * throws NullPointerException if it is unavailable; each searchedEpisode call starts a new
 * SelectTask, whose result reaches onSelect on the main thread.
 */
package com.melvelio.aravali.database

import android.content.Context
import android.os.AsyncTask

import com.melvelio.aravali.database.dao.EpisodeDownloadDao
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.listeners.DatabaseListener

class LibrarySearchDatabaseManager(
    context: Context,
    val databaseListener: DatabaseListener<EpisodeDownloadEntity>
) {

    private val episodeDownloadDao: EpisodeDownloadDao

    init {
        val db = KukuFMDatabase.getInstance(context)
        episodeDownloadDao = db?.episodeDownloadDao() ?: throw NullPointerException()
    }

    fun searchedEpisode(text: String) {
        SelectTask().execute(text)
    }

    private inner class SelectTask : AsyncTask<String, Void, List<EpisodeDownloadEntity>>() {
        override fun doInBackground(vararg params: String): List<EpisodeDownloadEntity> {
            // The text is wrapped in percent signs, so "rain" is passed as "%rain%".
            return episodeDownloadDao.selectByWord("%${params[0]}%")
        }

        override fun onPostExecute(result: List<EpisodeDownloadEntity>) {
            super.onPostExecute(result)
            databaseListener.onSelect(result)
        }
    }

}
