package com.melvelio.aravali.managers.worker

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Schedules the episode downloads and uploads as work that runs once the network is connected.
 * The returned id is stored on the episode's row, to cancel or check the work later.
 */
class ScheduleWorkManager private constructor() {

    fun scheduleDownloadJob(episodeId: Int): String = schedule(DownloadWorker::class.java, episodeId)

    fun scheduleUploadJob(episodeId: Int): String = schedule(UploadWorker::class.java, episodeId)

    fun cancelWork(uuid: UUID) {
        WorkManager.getInstance().cancelWorkById(uuid)
    }

    /** Whether the work is still enqueued or running. */
    fun isWorkRunning(uuid: UUID): Boolean {
        val workInfo = WorkManager.getInstance().getWorkInfoById(uuid).get() ?: return false
        return !workInfo.state.isFinished
    }

    private fun schedule(worker: Class<out ListenableWorker>, episodeId: Int): String {
        val request = OneTimeWorkRequest.Builder(worker)
            .setInputData(Data.Builder().putInt("episode_id", episodeId).build())
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setBackoffCriteria(BackoffPolicy.LINEAR, 10000L, TimeUnit.MILLISECONDS)
            .build()
        WorkManager.getInstance().enqueue(request)
        return request.id.toString()
    }

    companion object {
        private val scheduleWorkManager = ScheduleWorkManager()

        fun getInstance(): ScheduleWorkManager = scheduleWorkManager

        val instance: ScheduleWorkManager
            @JvmName("instance") get() = scheduleWorkManager
    }
}
