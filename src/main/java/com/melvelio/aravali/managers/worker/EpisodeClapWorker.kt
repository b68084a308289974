package com.melvelio.aravali.managers.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.database.KukuFMDatabase

/**
 * Sends the claps stored by EpisodeClapManager, oldest first in batches, and deletes each batch
 * the server accepts. A failed batch leaves the rest stored and the work is retried.
 */
class EpisodeClapWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val episodeClapDao = KukuFMDatabase.getInstance(applicationContext)?.episodeClapDao() ?: return Result.failure()
        val apiService = KukuFMApplication.getInstance().getAPIService()
        while (true) {
            val claps = episodeClapDao.getByLimit(BATCH_SIZE)
            if (claps.isEmpty()) return Result.success()
            val items = JsonArray()
            for (clap in claps) {
                val item = JsonObject()
                item.addProperty("episode_id", clap.episodeId)
                item.addProperty("seek_position", clap.seekPosition)
                item.add("timestamps", JsonParser().parse(clap.clapTimestamps.ifEmpty { "[]" }))
                items.add(item)
            }
            val body = JsonObject()
            body.add("claps", items)
            val sent = try {
                apiService.sendClap(body).blockingFirst()?.isSuccessful == true
            } catch (e: RuntimeException) {
                false
            }
            if (!sent) return Result.retry()
            episodeClapDao.delete(claps)
        }
    }

    companion object {
        private const val BATCH_SIZE = 50
    }
}
