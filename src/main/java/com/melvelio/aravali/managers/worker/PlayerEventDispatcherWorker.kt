/*
 * Runs under WorkManager: it reads up to 50 event rows, turns each stored bundle back into a
 * string map, and posts the batch in one request, blocking until the answer comes. It then deletes
 * exactly those rows and reads the next batch. The loop ends with success once the table is empty.
 */
package com.melvelio.aravali.managers.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.database.KukuFMDatabase
import com.melvelio.aravali.model.player.PlayerEventsEntityForRequest
import com.melvelio.aravali.model.player.PlayerEventsEntityWrapper

/**
 * Sends the player events PlayerEventsManager stored, oldest first in batches, and deletes each
 * batch the server accepts. A failed batch leaves the rest stored and the work is retried.
 */
class PlayerEventDispatcherWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        // Without a database the work ends in failure rather than retry, so WorkManager does not
        // run it again.
        val eventsDao = KukuFMDatabase.getInstance(applicationContext)?.eventsDao() ?: return Result.failure()
        val apiService = KukuFMApplication.getInstance().getAPIService()
        val mapType = object : TypeToken<HashMap<String, String>>() {}.type
        while (true) {
            val events = eventsDao.selectEventsByLimit(BATCH_SIZE)
            if (events.isEmpty()) return Result.success()
            val requestEvents = events.map {
                // The bundle is stored as JSON and parsed as string keys and values, so the
                // request carries it as an object rather than a string.
                PlayerEventsEntityForRequest(it.eventName, it.sessionId, it.timestamp, Gson().fromJson(it.eventBundle, mapType))
            }
            val sent = try {
                apiService.sendEvent(PlayerEventsEntityWrapper(requestEvents)).blockingFirst().isSuccessful
            } catch (e: RuntimeException) {
                false
            }
            // Rows are deleted only after a successful status, so a non-2xx answer or a thrown
            // error keeps this batch stored for the retry.
            if (!sent) return Result.retry()
            eventsDao.delete(events)
        }
    }

    companion object {
        private const val BATCH_SIZE = 50
    }
}
