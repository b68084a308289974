/*
 * Downloads an episode's share video into the public album directory on an RxJava IO thread,
 * unless a file with that name is already there, and reports progress and the result to
 * ShareVideoTaskListener. The IO thread blocks on a latch until PRDownloader's complete, error or
 * cancel callback, or cancel(), counts it down. Success or failure is then decided on the main
 * thread by whether the local file exists and is non-empty, not by which callback fired. The latch
 * has a count of one and is created once, so after the first release any later wait returns at
 * once.
 */
package com.melvelio.aravali.managers

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.services.network.AppDisposable
import com.melvelio.aravali.utils.FileUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.CountDownLatch

class ShareVideoTask(
        @field:SuppressLint("StaticFieldLeak") var context: Context,
        var episode: Episode, var listener: ShareVideoTaskListener) {

    internal var latch: CountDownLatch = CountDownLatch(1)
    /**
     * Written on the IO thread and read by cancel() on the caller's thread. A value of -1 means no
     * download has been started.
     */
    @Volatile
    private var downloadId: Int = -1
    var appDisposable: AppDisposable = AppDisposable()

    interface ShareVideoTaskListener {
        fun onVideoLoaded(loaclUrl: String)
        fun onVideoLoadFailed(status: Int, error: String)
        fun onVideoLoadProgress(percentage: Int)
    }

    fun initEpisodeVideoCreateRequest() {
        // If shareMediaUrl is null, nothing runs and the listener is never called.
        episode.shareMediaUrl?.let {
            appDisposable.add(videoDownloadTask(it))
        }
    }

    @SuppressLint("MissingPermission")
    fun videoDownloadTask(onlineVideoUrl: String): Disposable {
        return Observable.fromCallable {
            // File(...).name keeps the text after the last '/'. For example, "a/b/clip.mp4?t=1"
            // gives "clip.mp4?t=1", which trimFileName reduces to "clip.mp4".
            val url = File(onlineVideoUrl)
            val dir = FileUtils.getPublicAlbumStorageDir(context)
            val fileName = trimFileName(url.name)
            // If the storage directory is null, this throws inside the callable, and the error
            // reaches the subscriber as onVideoLoadFailed.
            val localUrl = File(dir!!, fileName).path
            if (!File(localUrl).exists()) {

                downloadId = PRDownloader.download(onlineVideoUrl, dir.absolutePath, fileName)
                        .build()
                        .setOnStartOrResumeListener {}
                        .setOnPauseListener {
                            Log.d("videoDownloadTask", "OnPause from PRDownloader")
                        }
                        .setOnCancelListener { latch.countDown() }
                        .setOnProgressListener { progress ->
                            run {
                                // The percentage is 100 * currentBytes / totalBytes, so 2,500,000
                                // of 10,000,000 bytes reports 25. Nothing is reported while the
                                // total is unknown (zero or below).
                                val square = 1000
                                val value1 = (progress.currentBytes).toDouble()
                                val value2 = (progress.totalBytes).toDouble()
                                val value3 = progress.totalBytes / square
                                val percentage = 100
                                val progressWeightedPerc = percentage * (value1 * 1.0 / value2)
                                if (value2 > 0) listener.onVideoLoadProgress(progressWeightedPerc.toInt())
                            }
                        }
                        .start(object : OnDownloadListener {
                            override fun onDownloadComplete() {
                                latch.countDown()
                            }

                            // An error only releases the latch; the file check after the wait
                            // decides what the listener is told.
                            override fun onError(error: com.downloader.Error) {
                                latch.countDown()
                            }
                        })
                try {
                    // Blocks the IO thread until released. If the thread is interrupted, the stack
                    // trace is printed and the path is still returned.
                    latch.await()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            localUrl
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ url ->
                    appDisposable.dispose()
                    if (url != null) {
                        val file = File(url)
                        // A missing or zero-length file is reported as a failure with status 0.
                        if (file.exists() && file.length() > 0) {
                            listener.onVideoLoaded(url)
                        } else {
                            listener.onVideoLoadFailed(0, "Video download, but not able to get it " + url)
                        }
                    } else {
                        listener.onVideoLoadFailed(0, "Video load task completed but not able to get localurl")
                    }
                }, { e ->
                    appDisposable.dispose()
                    listener.onVideoLoadFailed(0, "Video load task failed: " + e.message)
                })
    }

    fun cancel() {
        // Releases the waiting IO thread before disposing, so that thread is not left blocked. The
        // PRDownloader cancel call is made only if a download id was assigned.
        latch.countDown()
        appDisposable.dispose()
        if (downloadId > -1) PRDownloader.cancel(downloadId)
    }

    /**
     * Keeps the text before the first '?', so "clip.mp4?t=1" becomes "clip.mp4". A name with no
     * '?' is returned unchanged.
     */
    internal fun trimFileName(fileName: String): String {
        val fileNameFiltered = fileName.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return fileNameFiltered[0]
    }
}
