/*
 * Stores claps on episodes in a local table and sends them with a background job. sendClap runs
 * off the main thread: it formats the clap time, then adds a row for the episode and seek position
 * or adds the time to that row's list. It then returns to the main thread to call enqueue. enqueue
 * schedules one network-bound worker and keeps its id in workId, which is shared state, so later
 * calls do nothing while that request is unfinished. The first use of the object reads the DAO and
 * schedules an enqueue two seconds later.
 */
package com.melvelio.aravali.managers

import android.annotation.SuppressLint
import android.os.Handler
import androidx.lifecycle.Observer
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.database.KukuFMDatabase
import com.melvelio.aravali.database.dao.EpisodeClapDao
import com.melvelio.aravali.database.entities.EpisodeClapEntity
import com.melvelio.aravali.managers.worker.EpisodeClapWorker
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

object EpisodeClapManager {
    private val context = KukuFMApplication.instance

    private var workManager: WorkManager? = null
    private var workId: UUID? = null
    private var episodeClapDao: EpisodeClapDao?

    init {
        // The `!!` throws if the database instance is null, so the object fails to initialise.
        episodeClapDao = KukuFMDatabase.getInstance(context = context)!!.episodeClapDao()
        // Handler() with no arguments binds to the looper of the thread that first touches this
        // object, so that thread must have one.
        Handler().postDelayed({ enqueue() }, 2000)
    }

    fun sendClap(episodeId: Int, seekPosition: Int, timestamp: Long) {
        doAsync {
            val date = Date()
            date.time = timestamp
            // XXX prints the zone offset of the device's default time zone, e.g. a UTC device
            // gives "1970-01-01 00:00:00.000Z" for timestamp 0.
            @SuppressLint("SimpleDateFormat") val timestampISO = SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSSXXX", Locale.US
            ).format(date)

            // One row per episode and seek position: a repeat clap at the same position appends to
            // that row's timestamp list instead of adding a row. Claps stored at once take turns, so no
            // row is read by two of them and none is lost.
            synchronized(EpisodeClapManager) {
                var episodeClapEntity = episodeClapDao?.getByEpisodeIdAndSeekPosition(
                    episodeId = episodeId, seekPosition = seekPosition
                )

                if (episodeClapEntity == null) {
                    var timestamps = ArrayList<String>()
                    timestamps.add(timestampISO)
                    var timestampsJson = Gson().toJson(timestamps)

                    // The last field keeps the raw millisecond time of the first clap; later claps
                    // only change the JSON list.
                    val clapEntity = EpisodeClapEntity(
                        0,
                        episodeId,
                        seekPosition,
                        timestampsJson,
                        timestamp
                    )
                    episodeClapDao?.let { episodeClapDao ->
                        episodeClapDao.insert(clapEntity)
                    }
                } else {
                    // The stored column is a JSON array of strings, so it is parsed back, extended
                    // and written out again whole.
                    var timestamps = Gson().fromJson<ArrayList<String>>(
                        episodeClapEntity.clapTimestamps,
                        object : TypeToken<ArrayList<String>>() {}.type
                    )
                    timestamps.add(timestampISO)
                    var timestampsJson = Gson().toJson(timestamps)
                    episodeClapEntity.clapTimestamps = timestampsJson

                    episodeClapDao?.let { episodeClapDao ->
                        episodeClapDao.update(episodeClapEntity)
                    }
                }
            }

            uiThread {
                enqueue()
            }
        }
    }

    fun enqueue() {
        // A previously enqueued request that is still pending is not duplicated
        workManager?.let { wfm ->
            workId?.let { workId ->
                // workId is cleared by the observer below once the request has finished
                return
            }
        }

        val workRequest = OneTimeWorkRequest.Builder(EpisodeClapWorker::class.java)
            .setConstraints(constraints())
            .setBackoffCriteria(BackoffPolicy.LINEAR, 10000L, TimeUnit.MILLISECONDS)
            .build()
        // workId is set before enqueueing, so any enqueue call made after this point sees a
        // pending request and returns.
        workId = workRequest.id
        workManager = workManager ?: WorkManager.getInstance()
        workManager!!.enqueue(workRequest)

        // Clearing workId once the work finishes lets the next call enqueue a fresh
        // request.
        val workInfoLiveData = workManager!!.getWorkInfoByIdLiveData(workId!!)
        // LiveData.observeForever must run on the main thread, which is why sendClap calls enqueue
        // inside uiThread.
        workInfoLiveData.observeForever(object : Observer<WorkInfo> {
            override fun onChanged(workInfo: WorkInfo?) {
                // Only SUCCEEDED, FAILED and CANCELLED count as finished. A worker retrying under
                // the linear backoff stays tracked, so no second request is created meanwhile.
                if (workInfo?.state?.isFinished == true) {
                    workId = null
                    workInfoLiveData.removeObserver(this)
                }
            }
        })
    }

    /**
     * NetworkType.CONNECTED accepts any working connection, metered or not.
     */
    private fun constraints(): Constraints {
        return Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
    }
}
