package com.melvelio.aravali.managers.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.services.network.AppDisposable
import java.util.concurrent.CountDownLatch

/**
 * What the download and upload workers share: the episode they work on, its progress (0-100) and
 * local file, the latch doWork waits on until a transfer ends, and the API subscriptions.
 */
abstract class BaseWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    val latch = CountDownLatch(1)
    val appDisposable = AppDisposable()

    @get:JvmName("mKukuFMApplication")
    val mKukuFMApplication: KukuFMApplication = KukuFMApplication.getInstance()

    @get:JvmName("episodeId")
    @set:JvmName("episodeId")
    var episodeId: Int = -1

    private var progress = 0
    private var audioFilePath: String? = null

    fun getMKukuFMApplication(): KukuFMApplication = mKukuFMApplication

    fun getEpisodeId(): Int = episodeId

    fun setEpisodeId(episodeId: Int) {
        this.episodeId = episodeId
    }

    fun getProgress(): Int = progress

    fun setProgress(progress: Int) {
        this.progress = progress
    }

    fun getAudioFilePath(): String? = audioFilePath

    fun setAudioFilePath(audioFilePath: String) {
        this.audioFilePath = audioFilePath
    }

    override fun onStopped() {
        super.onStopped()
        appDisposable.dispose()
    }
}
