/*
 * Downloads one episode's audio file, and its cover image when none is saved yet, inside a
 * WorkManager worker, then records the outcome in the episode-download table. doWork loads the row
 * named by the "episode_id" input and starts an asynchronous download. It then blocks on the latch
 * until a completion, error or cancel callback counts it down. While bytes arrive, the progress
 * callback fills shared fields, and a one-second timer copies them into the database and the
 * progress notification. After the wait, the success, cancelled and connectionError flags decide
 * the analytics status, the row's final state, the worker result and whether the next queued
 * episode is scheduled.
 */
package com.melvelio.aravali.managers.worker

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.work.WorkerParameters

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.google.gson.Gson
import com.melvelio.aravali.constants.Constants
import com.melvelio.aravali.database.MapDbEntities
import com.melvelio.aravali.database.dao.EpisodeDownloadDao
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.database.repo.EpisodeDownloadRepo
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.notifications.WorkerNotification
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.services.player.service.contentcatalogs.MusicLibrary
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.DebugLogger
import com.melvelio.aravali.utils.FileUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

class DownloadWorker(var context: Context, params: WorkerParameters) : BaseWorker(context, params) {

    /**
     * Set only by the downloader's cancel callback; it reports "cancelled" in analytics and, with
     * isStopped, stops progress handling.
     */
    private var cancelled = false
    /**
     * Chooses between keeping the row as FAILED (true) and deleting it (false) when the download
     * did not succeed.
     */
    private var connectionError = false
    private val TAG = DownloadWorker::class.java.simpleName
    private var errorMessage = ""
    private var episodeDownloadRepo: EpisodeDownloadRepo? = null
    var episodeTimer: Timer? = null
    /**
     * Total download size in kilobytes, taken from the last progress event and sent as
     * "media_size".
     */
    private var fileSize: Int = 0
    private var progresiveNotification: NotificationCompat.Builder? = null
    /**
     * Becomes true only when the download completes with progress at 100 or more.
     */
    private var success = false
    private var episodeDownloadDao: EpisodeDownloadDao? = null
    private var episodeDownloadEntity: EpisodeDownloadEntity? = null

    /**
     * Runs on the worker thread and does not return until a downloader callback or an interrupt
     * releases the latch. initRequirements must run before getEpisodeDownloadEntity, because the
     * DAO is still null until then and the lookup would yield null and fail the work.
     */
    override fun doWork(): Result {
        // When the input has no episode id, -1 is what gets looked up.
        setEpisodeId(inputData.getInt("episode_id", -1))
        initRequirements()
        getEpisodeDownloadEntity()
        if (episodeDownloadEntity == null)
            return Result.failure()

        // Cancels every request the downloader holds before this one is queued.
        PRDownloader.cancelAll()
        val startTime = System.currentTimeMillis()

        val episodeDirectory =
            FileUtils.getEpisodeDirectory(context, episodeDownloadEntity)
        // The cover is fetched only when no local image path is stored; it loads asynchronously
        // and does not hold up the audio download.
        if (CommonUtil.textIsEmpty(episodeDownloadEntity?.imageLocalUrl)) {
            Glide.with(context).asBitmap()
                .load(episodeDownloadEntity?.imageSizeAsObject?.size_300)
                .into(object : SimpleTarget<Bitmap?>(500, 500) {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap?>?
                    ) {

                        // The worker may have been cancelled or stopped before the bitmap arrived,
                        // so nothing is written in that case.
                        if (cancelled || isStopped) return

                        val imageLocalUrl = try {
                            saveImageFromBitmap(
                                resource,
                                episodeDirectory,
                                episodeDownloadEntity?.imageSizeAsObject?.size_300!!
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ""
                        }
                        // An empty path means saving failed, so the row keeps no image path.
                        if (!CommonUtil.textIsEmpty(imageLocalUrl)) {

                            episodeDownloadEntity?.imageLocalUrl = imageLocalUrl
                            episodeDownloadDao?.update(episodeDownloadEntity!!)
                        }
                    }
                })
        }

        // The URL is wrapped in a File only to take its last segment as a name. For example,
        // ".../audio/ep1.mp3?x=1" gives "ep1.mp3?x=1".
        val audioFile: File = File(episodeDownloadEntity?.contentAsObject?.url!!)
        val duration = System.currentTimeMillis()
        // A timestamp prefix keeps names unique within the episode directory. For example, 1234
        // and "ep1.mp3?x=1" give "1234_ep1.mp3".
        val audioFileLocalPath = "${duration}_${trimFileName(audioFile.name)}"
        val audioFileInDownloadsFolder = File(episodeDirectory, audioFileLocalPath)
        setAudioFilePath(audioFileInDownloadsFolder.path)

        progresiveNotification =
            WorkerNotification.notification(context, episodeDownloadEntity!!)
        val downloadId = PRDownloader.download(
            episodeDownloadEntity?.contentAsObject?.url!!,
            episodeDirectory.absolutePath,
            audioFileLocalPath
        ).build().setOnStartOrResumeListener(object : OnStartOrResumeListener {
            override fun onStartOrResume() {
                EventsManager.setEventName("download_started")
                    .addProperty(
                        "episode_id",
                        episodeDownloadEntity?.id
                    )
                    .addProperty(
                        "episode_slug",
                        episodeDownloadEntity?.slug
                    )
                    .addProperty(
                        "channel_id",
                        episodeDownloadEntity?.channelId
                    )
                    .send()

            }

        }).setOnPauseListener(object : OnPauseListener {
            override fun onPause() {
                Log.d(TAG, "OnPause from PRDownloader")
            }
        }).setOnCancelListener(object : OnCancelListener {
            override fun onCancel() {
                // The cancel flag must be set before the latch is released, so the code after the
                // wait reads it.
                cancelled = true
                latch.countDown()

                EventsManager.setEventName("downloads_episode_cancelled")
                    .addProperty(
                        "episode_id",
                        episodeDownloadEntity?.id
                    )
                    .addProperty(
                        "episode_slug",
                        episodeDownloadEntity?.slug
                    )
                    .addProperty(
                        "channel_id",
                        episodeDownloadEntity?.channelId
                    )
                    .send()

            }
        }).setOnProgressListener(object : OnProgressListener {
            override fun onProgress(progress: Progress?) {
                // A stopped and cancelled run only tears down the timer and the notification and
                // records no further progress.
                if (isStopped && cancelled) {
                    cancelTimer()
                    WorkerNotification.cancelNotification(context, Constants.DOWNLOAD_PROGRESS_NOTIFICATION_ID)
                } else {
                    // size in kilobytes
                    fileSize = (progress?.totalBytes!! / 1000).toInt()
                    // Percentage rounded down, for example 2,500,000 of 10,000,000 bytes gives 25.
                    setProgress(
                        (100.0 * (progress.currentBytes.toDouble() / progress.totalBytes.toDouble())).toInt()
                    )
                    episodeDownloadEntity?.percentageDownload = getProgress()
                    // The timer is created once, on the first progress event. After cancelTimer
                    // sets it back to null, a later event would start a new one.
                    if (episodeTimer == null) {
                        episodeTimer = Timer()
                        // persists the progress and refreshes the notification every second
                        episodeTimer?.scheduleAtFixedRate(object : TimerTask() {
                            override fun run() {
                                // The write is skipped while the DAO, the id or the status is
                                // missing, so that the non-null assertions below hold.
                                if (episodeDownloadDao != null && episodeDownloadEntity?.id != null &&
                                    episodeDownloadEntity?.fileStreamingStatus != null
                                ) {
                                    episodeDownloadDao?.updateDownloadedEpisode(
                                        episodeDownloadEntity!!.id,
                                        getProgress(),
                                        episodeDownloadEntity?.fileStreamingStatus!!
                                    )

                                    // The first tick builds the notification if none exists; later
                                    // ticks only update its percentage.
                                    if (progresiveNotification == null) {
                                        progresiveNotification = WorkerNotification.notification(
                                            context,
                                            episodeDownloadEntity!!
                                        )
                                    } else {
                                        WorkerNotification.updateDownloadProgressiveNotification(
                                            context,
                                            progresiveNotification!!,
                                            getProgress()
                                        )
                                    }
                                }
                            }

                        }, 0, 1000)
                    }
                }
            }
        }).start(object : OnDownloadListener {
            override fun onDownloadComplete() {
                // The timer is stopped first, so no tick can overwrite the final state written
                // after the wait.
                cancelTimer()

                // Completion alone does not count as success; the last reported progress must have
                // reached 100.
                if (getProgress() >= 100)
                    success = true

                val playingChannel = MusicLibrary.getPlayingChannel()
                val playingEpisode = MusicLibrary.getPlayingEpisode()


                val episodes = playingChannel?.episodes
                // When the player is showing the downloaded list, the finished episode is appended
                // to it. Otherwise the matching episode in the playing list gets the local audio
                // and image paths.
                if (playingChannel != null && playingChannel.type == ChannelListType.DOWNLOADED) {
                    episodes?.add(
                        MapDbEntities.episodeDownloadEntityToEpisode(
                            episodeDownloadEntity!!
                        )
                    )
                    playingChannel.episodes = episodes
                    MusicPlayer.setPlayingChannel(playingChannel)
                } else if (episodes != null && episodes.size > 0) {
                    for (i in 0 until episodes.size) {
                        val episode = episodes[i]
                        if (episode.id == episodeDownloadEntity?.id) {
                            episodes[i].audioLocalUrl = getAudioFilePath()
                            episodes[i].imageLocalUrl = episodeDownloadEntity?.imageLocalUrl
                            playingChannel?.episodes = episodes
                            MusicPlayer.setPlayingChannel(playingChannel)
                            break
                        }
                    }
                }
                // Tells the player when the episode that just downloaded is the one now playing.
                if (playingEpisode != null && playingEpisode.id == episodeDownloadEntity?.id)
                    MusicPlayer.updateDownloaded("")

                latch.countDown()
            }

            override fun onError(error: com.downloader.Error) {
                cancelTimer()
                // Connection errors keep the row as FAILED; any other error deletes it after the
                // wait.
                connectionError = error.isConnectionError
                // The whole error object is serialised to JSON and sent as the "message" analytics
                // property.
                errorMessage = Gson().toJson(error)
                Log.e(TAG, "onError - $errorMessage")
                latch.countDown()
            }
        })

        // The downloader's id for this request is saved on the row once start has returned it.
        episodeDownloadEntity?.prDownloadId = downloadId
        Log.d(TAG, "PRDownloaderId $downloadId")
        episodeDownloadDao?.update(episodeDownloadEntity!!)

        try {
            latch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
            PRDownloader.cancel(downloadId)
            connectionError = true
        }

        cancelTimer()

        EventsManager.setEventName("download_status")
            .addProperty(
                "episode_id",
                episodeDownloadEntity?.id
            )
            .addProperty(
                "episode_slug",
                episodeDownloadEntity?.slug
            )
            .addProperty(
                "channel_id",
                episodeDownloadEntity?.channelId
            )
            .addProperty(
                "channel_slug",
                episodeDownloadEntity?.channelAsObject?.slug
            )
            .addProperty(
                "process_duration",
                (System.currentTimeMillis() - startTime) / 1000
            )
            .addProperty(
                "media_size",
                fileSize
            )
            .also {

                // Success is checked before cancelled, so a download that completed is never
                // reported as cancelled; every other outcome is "failed" and carries the error
                // message.
                if (success) {
                    it.addProperty(
                        "downloads_status",
                        "success"
                    )
                } else if (cancelled) {
                    it.addProperty(
                        "downloads_status",
                        "cancelled"
                    )
                } else {
                    it.addProperty(
                        "downloads_status",
                        "failed"
                    )
                        .addProperty(
                            "message", errorMessage
                        )
                }
            }
            .send()
        Log.d(TAG, "done with blocking ------------ ")
        Log.d(TAG, "params{isStopped - $isStopped, success - $success, cancelled-$cancelled" +
                    " , connectionError-$connectionError, audioFileExist-${audioFileInDownloadsFolder.exists()}" +
                    ", audioFilePath-${getAudioFilePath()}}")
        Log.d(TAG, "--------------------------------")
        // There are four outcomes. Success with the file present marks the row FINISHED. Success
        // without the file and a connection error both mark it FAILED at 0%. Any other failure,
        // including a cancel without a connection error, deletes the row. Every branch except the
        // connection error schedules the next episode.
        return if (success) {
            if (audioFileInDownloadsFolder.exists()) {
                Log.d(TAG, "in success block")
                episodeDownloadEntity?.audioLocalUrl = getAudioFilePath()
                episodeDownloadEntity?.fileStreamingStatus = FileStreamingStatus.FINISHED.name
                episodeDownloadEntity?.percentageDownload = getProgress()
                episodeDownloadDao?.update(episodeDownloadEntity!!)
                WorkerNotification.notification(context, episodeDownloadEntity!!)
                WorkerNotification.cancelNotification(context, Constants.DOWNLOAD_PROGRESS_NOTIFICATION_ID)
                nextEpisodeToDownload()

                Result.success()
            } else {
                Log.d(TAG, "in success but file doesnt exists")
                episodeDownloadEntity?.fileStreamingStatus = FileStreamingStatus.FAILED.name
                episodeDownloadEntity?.percentageDownload = 0
                episodeDownloadDao?.update(episodeDownloadEntity!!)
                WorkerNotification.cancelNotification(context, Constants.DOWNLOAD_PROGRESS_NOTIFICATION_ID)
                nextEpisodeToDownload()
                Result.failure()
            }
        } else {
            Log.d(TAG, "in failure block")
            if (connectionError)
                Log.d(TAG, "There was connection error")
            else
                Log.d(TAG, "There was some error")

            if (connectionError) {
                episodeDownloadEntity?.fileStreamingStatus = FileStreamingStatus.FAILED.name
                episodeDownloadEntity?.percentageDownload = 0
                episodeDownloadDao?.update(episodeDownloadEntity!!)
                WorkerNotification.cancelNotification(context, Constants.DOWNLOAD_PROGRESS_NOTIFICATION_ID)
                Result.failure()
            } else {
                episodeDownloadDao?.delete(episodeDownloadEntity!!)
                WorkerNotification.cancelNotification(context, Constants.DOWNLOAD_PROGRESS_NOTIFICATION_ID)
                // Once the row is deleted, clearing the entity turns off the self-skip in
                // nextEpisodeToDownload.
                episodeDownloadEntity = null
                nextEpisodeToDownload()
                Result.failure()
            }
        }
    }

    /**
     * Fills episodeDownloadEntity from the DAO, using the id set by doWork, or sets it to null
     * when the DAO is not ready.
     */
    fun getEpisodeDownloadEntity() {
        val id = getEpisodeId()
        episodeDownloadEntity = episodeDownloadDao?.getById(id)
    }

    /**
     * Starts at most one new download, and only when the PROGRESS query returns null. It takes the
     * first INQUEUE or FAILED row that is not the current episode, schedules a job for it, stores
     * the job id on the row and marks the row PROGRESS.
     */
    fun nextEpisodeToDownload() {
        val episodeDownloadFailedOrInQueueItems = episodeDownloadDao?.getEpisodeByStatus(
            arrayOf(
                FileStreamingStatus.INQUEUE.name,
                FileStreamingStatus.FAILED.name
            )
        )
        val episodeDownloadProgressItems =
            episodeDownloadDao?.getEpisodeByStatus(FileStreamingStatus.PROGRESS.name)
        if (episodeDownloadProgressItems == null && episodeDownloadFailedOrInQueueItems != null && episodeDownloadFailedOrInQueueItems?.size!! > 0) {
            for (episodeDownloadFailedOrInQueueItem in episodeDownloadFailedOrInQueueItems) {
                // The current episode can sit in the FAILED list, for example after a success with
                // a missing file, so it is skipped to avoid rescheduling itself.
                if (episodeDownloadEntity != null && episodeDownloadEntity?.id == episodeDownloadFailedOrInQueueItem?.id)
                    continue
                episodeDownloadFailedOrInQueueItem.uuid =
                    ScheduleWorkManager.getInstance()
                        .scheduleDownloadJob(episodeDownloadFailedOrInQueueItem.id)
                episodeDownloadFailedOrInQueueItem.fileStreamingStatus =
                    FileStreamingStatus.PROGRESS.name
                episodeDownloadDao?.update(episodeDownloadFailedOrInQueueItem!!)
                break
            }
        }
    }

    fun isAnyDownloadInProgress(): Boolean {
        return episodeDownloadDao?.getEpisodeByStatus(FileStreamingStatus.PROGRESS.name) != null
    }

    // Drops the query string from a file name
    private fun trimFileName(fileName: String): String {
        // For example, "ep1.mp3?token=x" gives "ep1.mp3". A name with no "?" is returned
        // unchanged.
        val split = fileName.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val trimedName = split[0]
        return trimedName
    }

    override fun onStopped() {
        super.onStopped()
        Log.d(TAG, "onStopped")
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into dir, under a timestamped name built from the
     * URL's last segment. It returns the file path, or "" when an IOException occurs. Other
     * exceptions propagate to the Glide callback, which catches them.
     */
    @Throws(IOException::class)
    private fun saveImageFromBitmap(
        bitmap: Bitmap,
        dir: File,
        urlForName: String
    ): String {
        return try {
            val imageNameFile = File(urlForName)
            val duration = System.currentTimeMillis()
            val imageFileLocalPath =
                duration.toString() + "_" + trimFileName(imageNameFile.name)
            val imageFileInDownloadsFolder: File? = File(dir, imageFileLocalPath)
            imageFileInDownloadsFolder?.createNewFile()

            val bos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            val bitmapdata = bos.toByteArray()

            val fos = FileOutputStream(imageFileInDownloadsFolder)
            // The finally block closes the stream even when the write or the flush throws.
            try {
                fos.write(bitmapdata)
                fos.flush()
            } finally {
                fos.close()
            }

            imageFileInDownloadsFolder!!.path
        } catch (e: IOException) {
            DebugLogger.e(TAG, "$e Error creating file")
            ""
        }
    }

    /**
     * Safe to call repeatedly: cancel stops future ticks, purge drops the cancelled task, and
     * nulling the field lets a later progress event create a new timer.
     */
    internal fun cancelTimer() {
        episodeTimer?.let {
            it.cancel()
            it.purge()
            episodeTimer = null
        }
    }

    /**
     * Binds the episode-download DAO and the repository from the application's database, and must
     * run before any DAO access in doWork.
     */
    fun initRequirements() {
        val episodeDownloadDao = getMKukuFMApplication()?.kukuFMDatabase?.episodeDownloadDao()
        this.episodeDownloadDao = episodeDownloadDao
        episodeDownloadRepo = EpisodeDownloadRepo(getMKukuFMApplication() as Application)

    }
}
