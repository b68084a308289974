/*
 * Runs one queued episode upload as a WorkManager job. It loads the episode's upload row by the
 * episode_id input, encodes a raw recording to mp3 when needed, uploads the audio to an S3 bucket
 * through the AWS transfer utility, and then sends the file's URL and key to the API with
 * updateEpisode. The upload row is the shared state: the encoder, the transfer listener and the
 * API callbacks write its status, percentage and path back through the DAO, and the progress
 * notification is drawn from it. doWork blocks on latch until a terminal callback counts it down,
 * then returns the result that callback chose. Once the row is found, outcomes are recorded by
 * finishJob, which also schedules the next waiting episode.
 */
package com.melvelio.aravali.managers.worker

import android.app.Application
import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.WorkerParameters
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.scanshop.assists.RxBus
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.constants.Constants
import com.melvelio.aravali.database.dao.EpisodeUploadDao
import com.melvelio.aravali.database.entities.EpisodeUploadEntity
import com.melvelio.aravali.database.repo.EpisodeUploadRepo
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.notifications.WorkerNotification
import com.melvelio.aravali.services.network.APIService
import com.melvelio.aravali.services.network.CallbackWrapper
import com.melvelio.aravali.services.network.IAPIService
import com.melvelio.aravali.utils.AWSUtil
import com.melvelio.aravali.utils.FileUtils
import com.melvelio.aravali.utils.recorder.KuKuMediaRecorder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.Timer
import retrofit2.Response

class UploadWorker(var context: Context, params: WorkerParameters) : BaseWorker(context, params) {
    val TAG: String = this.javaClass.simpleName

    /**
     * Holds either an earlier transfer found under the same S3 key, so a rerun resumes it, or a
     * newly started upload.
     */
    private var transferObserver: TransferObserver? = null
    /**
     * Loaded once by getEpisodeEntity; the encoder, listener and API callbacks all change this
     * same instance and persist it with episodeUploadDao.update.
     */
    private var episodeUploadEntity: EpisodeUploadEntity? = null
    var awsUtil: AWSUtil? = null
    var episodeUploadDao: EpisodeUploadDao? = null
    private var episodeUploadRepo: EpisodeUploadRepo? = null
    var mIAPIService: IAPIService? = null
    var episodeTimer: Timer? = null
    /**
     * Created on the first progress report from either encoding or upload, and only updated after
     * that, so both phases share one notification.
     */
    var progresiveNotification: NotificationCompat.Builder? = null
    /**
     * Returns the Result set by the callbacks. workerAction starts as retry, so paths that never
     * set it end in retry: a FAILED transfer state, onError, or an interrupted wait.
     */
    override fun doWork(): Result {
        initRequirements()
        var workerAction: Result = Result.retry()
        Log.d(TAG, "Init Upload")
        // A missing episode_id gives -1, which is passed to the DAO lookup as is.
        episodeId = inputData.getInt("episode_id", -1)
        Log.d(TAG, "Upload episode id $episodeId")
        getEpisodeEntity()
        // Without a row there is nothing to record, so this returns failure without calling
        // finishJob or scheduling the next episode.
        if (episodeUploadEntity == null) {
            Log.d(TAG, "Upload episode is null")
            return Result.failure()
        }
        val startTime = System.currentTimeMillis()
        val awsKey = episodeUploadEntity?.awsKey
        var path = episodeUploadEntity?.audioPath
        // audioPath is stored as a URI string, and its path part names the local file.
        val audioUri = Uri.parse(path)
        val fileName: String
        var file = File(audioUri.path!!)
        if (file.exists() && file.length() > 0) {
            Log.d(TAG, "Upload episode file exist")
            // A rerun after a failure goes back to PROGRESS. The percentage resets only when the
            // audio is not yet on S3, so a run that only has to call updateEpisode keeps its
            // value.
            if (episodeUploadEntity?.statusAsEnum == FileStreamingStatus.FAILED) {
                episodeUploadEntity?.status = FileStreamingStatus.PROGRESS.name
                if (!episodeUploadEntity?.isFileUploaded!!) {
                    episodeUploadEntity?.percentageUploaded = 0
                }
                episodeUploadDao?.update(episodeUploadEntity!!)
            }
            // progress is added to the upload percentage and progressDivider scales it. For raw
            // input they become 50 and 2, so the upload fills 50–100.
            var progress = 0
            var progressDivider = 1
            try {
                val metaRetriver: MediaMetadataRetriever
                val mediaExtractor = MediaExtractor()
                // Reads the format of track 0 only. The finally block releases the extractor even
                // if setDataSource throws, and the outer try catches that IOException.
                val mediaFormat = try {
                    mediaExtractor.setDataSource(path!!)
                    mediaExtractor.getTrackFormat(0)
                } finally {
                    mediaExtractor.release()
                }
                val duration: String
                val durationMs: Int
                var sampleRate = 48000
                var channelCount = 1
                // Raw recordings are encoded to mp3 first; encoding fills the first half of the progress
                if (mediaFormat.getString(MediaFormat.KEY_MIME) == "audio/raw") {
                    progressDivider = 2
                    metaRetriver = MediaMetadataRetriever()
                    duration = try {
                        metaRetriver.setDataSource(path!!)
                        metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    } finally {
                        metaRetriver.release()
                    }
                    // Duration in milliseconds becomes a float in seconds below. For example,
                    // 90500 ms is passed to the encoder as an end time of 90.5.
                    durationMs = duration.toInt()
                    try {
                        // Falls back to 48000 Hz mono when the format lacks either key.
                        sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                        channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        sampleRate = 48000
                        channelCount = 1
                    }

                    val extension = "${FileUtils.getExtension(path!!)}"
                    // String.replace swaps every occurrence of the extension text in the path, so
                    // the output file sits beside the input.
                    var newFileName = path!!.replace(extension, "_enc.mp3")
                    var success = false
                    val totalDurationInSeconds: Float = (durationMs * 1.0f / 1000)
                    // Maps the encoder's fraction into 0–50. Each report is saved through the DAO
                    // and pushed to the notification, and the listener always returns
                    // STATUS_RECORDING.
                    val progressListener =
                        object : KuKuMediaRecorder.ProgressListener {
                            override fun reportProgress(fractionComplete: Double): KuKuMediaRecorder.Status {
                                var percentCompletion =
                                    (100 * ((fractionComplete * 1.0) / progressDivider))
                                val pro = percentCompletion.toInt()
                                // Encoding owns 0–50 of the combined percentage, so anything from
                                // 49 up is pinned to 50. For example, fractionComplete = 0.98 gives 100 *
                                // 0.98 / 2 = 49, which is stored as 50.
                                if (pro >= 49) {
                                    percentCompletion = 50.0
                                }
                                episodeUploadEntity?.percentageUploaded = percentCompletion.toInt()
                                episodeUploadDao?.update(episodeUploadEntity!!)
                                if (progresiveNotification == null) {
                                    Log.d(TAG, "Convert 1 ${percentCompletion.toInt()}")
                                    progresiveNotification =
                                        WorkerNotification.uploadNotification(context, episodeUploadEntity!!)
                                } else {
                                    WorkerNotification.updateUploadProgressiveNotification(
                                        context,
                                        progresiveNotification!!,
                                        episodeUploadEntity?.percentageUploaded!!
                                    )
                                    Log.d(TAG, "Convert 2 ${percentCompletion.toInt()}")
                                }
                                return KuKuMediaRecorder.Status.STATUS_RECORDING
                            }

                            override fun onStarted() {}

                            override fun onException(e: Exception) {}

                            override fun onRecordingCompleted() {}
                        }
                    try {
                        // Multithreaded encoding is tried first. An exception from it is swallowed
                        // and leaves success false, so the single-threaded encode below runs
                        // instead.
                        try {
                            Log.e(TAG, "Starting Native Encoding: Info:  : $sampleRate : $channelCount")
                            success =
                                KuKuMediaRecorder.encodeMultiThreaded(
                                    context,
                                    path,
                                    newFileName,
                                    0.0f,
                                    totalDurationInSeconds,
                                    sampleRate,
                                    channelCount,
                                    progressListener
                                ).result
                            Log.e(TAG, "Completed Native Encoding: Info:  : $sampleRate : $channelCount")
                        } catch (e: Exception) {

                        }
                        if (!success) {
                            try {
                                Log.d(TAG, "Started default Encoding: Info:  : $sampleRate : $channelCount")
                                success =
                                    KuKuMediaRecorder.encode(
                                        context,
                                        path,
                                        newFileName,
                                        0.0f,
                                        totalDurationInSeconds,
                                        sampleRate,
                                        channelCount,
                                        object : KuKuMediaRecorder.ProgressListener {
                                            // Same mapping as progressListener: the fraction is
                                            // halved into 0–50 and pinned to 50 from 49 up.
                                            override fun reportProgress(fractionComplete: Double): KuKuMediaRecorder.Status {
                                                var percentCompletion =
                                                    (100 * ((fractionComplete * 1.0) / progressDivider))
                                                val pro = percentCompletion.toInt()
                                                if (pro >= 49) {
                                                    percentCompletion = 50.0
                                                }
                                                episodeUploadEntity?.percentageUploaded = percentCompletion.toInt()
                                                episodeUploadDao?.update(episodeUploadEntity!!)
                                                if (progresiveNotification == null) {
                                                    Log.d(TAG, "Convert 1 ${percentCompletion.toInt()}")
                                                    progresiveNotification =
                                                        WorkerNotification.uploadNotification(context, episodeUploadEntity!!)
                                                } else {
                                                    WorkerNotification.updateUploadProgressiveNotification(
                                                        context,
                                                        progresiveNotification!!,
                                                        episodeUploadEntity?.percentageUploaded!!
                                                    )
                                                    Log.d(TAG, "Convert 2 ${percentCompletion.toInt()}")
                                                }
                                                return KuKuMediaRecorder.Status.STATUS_RECORDING
                                            }

                                            override fun onStarted() {}

                                            override fun onException(e: Exception) {}

                                            override fun onRecordingCompleted() {}
                                        }
                                    ).result
                                Log.d(TAG, "Completed default Encoding: Info:  : $sampleRate : $channelCount")

                            } catch (e: Exception) {
                                success = false
                            }
                        }
                        // Only a successful encode points audioPath, path and file at the mp3, so
                        // a failed encode uploads the original raw file.
                        if (success) {
                            episodeUploadEntity?.let {
                                it.audioPath = newFileName
                            }
                            episodeUploadDao?.let {
                                it.update(episodeUploadEntity ?: throw NullPointerException())
                            }
                            path = episodeUploadEntity?.audioPath
                            file = File(Uri.parse(path).path!!)
                        }
                        // Set whether or not encoding succeeded, so for raw input the upload
                        // percentages always start at 50.
                        progress = 50
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            fileSize = file.length()
            // The S3 key is awsKey plus the extension of the current path, which is the mp3's
            // after a successful encode.
            fileName = awsKey + FileUtils.getExtension(path!!)
            // Looks for an earlier transfer under the same key, so a retried worker resumes it
            // instead of starting a second upload.
            transferObserver = awsUtil?.getTransferObserverByUploadAndKey(fileName)
            WorkerNotification.uploadNotification(context, episodeUploadEntity ?: throw NullPointerException())
            // isFileUploaded splits the flow. When false, the file is uploaded and the episode is
            // updated on COMPLETED. When true, the code goes straight to updateEpisode.
            if (!episodeUploadEntity?.isFileUploaded!!) {
                if (transferObserver != null) {
                    awsUtil?.getTransferUtility()?.resume(transferObserver!!.id)
                } else {
                    transferObserver = awsUtil?.getTransferUtility()?.upload(
                        awsUtil?.audioBucket,
                        fileName,
                        file,
                        CannedAccessControlList.PublicRead
                    )
                }
                // These callbacks run while doWork waits on latch. Only FAILED, the API callbacks
                // started from COMPLETED, and onError count the latch down.
                transferObserver?.setTransferListener(object : TransferListener {
                    override fun onStateChanged(id: Int, state: TransferState?) {
                        when (state) {
                            // Both waiting states are recorded as WAITING_FOR_NETWORK.
                            TransferState.WAITING_FOR_NETWORK, TransferState.WAITING -> {
                                episodeUploadEntity?.status = FileStreamingStatus.WAITING_FOR_NETWORK.name
                                episodeUploadDao?.update(episodeUploadEntity!!)
                            }
                            TransferState.FAILED -> {
                                cancelTimer()
                                finishJob(null, "", UploadStatus.AWS_UPLOAD_FAILED)
                                latch.countDown()
                            }
                            TransferState.COMPLETED -> {
                                cancelTimer()
                                // Marked uploaded and saved before the API call, so if
                                // updateEpisode fails, a later run takes the else branch and only
                                // repeats the update.
                                episodeUploadEntity?.isFileUploaded = true
                                episodeUploadDao?.update(episodeUploadEntity!!)
                                val source =
                                    "https://s3.ap-south-1.amazonaws.com/${awsUtil?.audioBucket}/$fileName"
                                val publishOption = episodeUploadEntity?.getEpisodeTimePublishOption
                                // Runs on the io scheduler and delivers on the main thread; the
                                // subscription is added to appDisposable.
                                appDisposable.add(mIAPIService!!.updateEpisode(
                                    episodeUploadEntity?.episodeId!!,
                                    source,
                                    fileName,
                                    publishOption?.slug ?: "",
                                    publishOption?.time ?: ""
                                ).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeWith(object :
                                        CallbackWrapper<Response<Episode>>() {
                                        override fun onSuccess(response: Response<Episode>) {
                                            val episode = response.body()
                                            if (episode != null) {
                                                finishJob(episode, "", UploadStatus.SUCCESS)
                                                // Set after finishJob; doWork reads it only after
                                                // latch.countDown below releases the wait.
                                                workerAction = Result.success()
                                            } else {
                                                finishJob(null, "", UploadStatus.EMPTY_RESPONSE)
                                                workerAction = Result.failure()
                                            }
                                            latch.countDown()
                                        }

                                        override fun onFailure(code: Int, message: String) {
                                            workerAction = Result.failure()
                                            finishJob(null, "", UploadStatus.UPDATE_ERROR)
                                            latch.countDown()
                                        }
                                    }))
                            }
                            TransferState.IN_PROGRESS -> {
                                episodeUploadEntity?.status = FileStreamingStatus.PROGRESS.name
                                episodeUploadDao?.update(episodeUploadEntity!!)
                            }
                            else -> {
                            }
                        }
                    }

                    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                        // After the worker is stopped, progress reports only remove the progress
                        // notification.
                        if (!isStopped) {
                            // Example: raw input with divider 2 and progress 50, half the bytes
                            // sent, gives 100 × 0.5 / 2 + 50 = 75. For non-raw input it gives 100
                            // × 0.5 / 1 + 0 = 50.
                            val percentageCompletion = ((bytesCurrent * 1.0) / bytesTotal)
                            val percentage = (100 * percentageCompletion) / progressDivider + progress
                            val uploaded = percentage.toInt()
                            episodeUploadEntity?.percentageUploaded = uploaded
                            episodeUploadDao?.update(episodeUploadEntity!!)
                            if (progresiveNotification == null) {
                                Log.d(TAG, "Uploaded 1 $uploaded")
                                progresiveNotification =
                                    WorkerNotification.uploadNotification(context, episodeUploadEntity!!)
                            } else {
                                WorkerNotification.updateUploadProgressiveNotification(
                                    context,
                                    progresiveNotification!!,
                                    episodeUploadEntity?.percentageUploaded!!
                                )
                                Log.d(TAG, "Uploaded 2 $uploaded")
                            }
                        } else {
                            WorkerNotification.cancelNotification(context, Constants.UPLOAD_PROGRESS_NOTIFICATION_ID)
                        }
                    }

                    override fun onError(id: Int, ex: Exception?) {
                        finishJob(null, "", UploadStatus.AWS_UPLOAD_FAILED)
                        latch.countDown()
                    }
                })
            } else {
                // File is already on S3, only the episode still needs updating
                val source =
                    "https://s3.ap-south-1.amazonaws.com/${awsUtil?.audioBucket}/$fileName"
                val publishOption = episodeUploadEntity?.getEpisodeTimePublishOption
                appDisposable.add(mIAPIService!!.updateEpisode(
                    episodeUploadEntity?.episodeId!!,
                    source,
                    fileName,
                    publishOption?.slug ?: "",
                    publishOption?.time ?: ""
                ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object :
                        CallbackWrapper<Response<Episode>>() {
                        override fun onSuccess(response: Response<Episode>) {
                            val episode = response.body()
                            if (episode != null) {
                                finishJob(episode, "", UploadStatus.SUCCESS)
                                workerAction = Result.success()
                            } else {
                                finishJob(null, "", UploadStatus.EMPTY_RESPONSE)
                                workerAction = Result.failure()
                            }
                            latch.countDown()
                        }

                        override fun onFailure(code: Int, message: String) {
                            workerAction = Result.failure()
                            finishJob(null, "", UploadStatus.UPDATE_ERROR)
                            latch.countDown()
                        }
                    }))
            }
            // Blocks the worker thread until a terminal callback counts the latch down. An
            // interrupt falls through with workerAction as last set.
            try {
                latch.await()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        } else {
            Log.d(TAG, "Upload episode file not exist")
            // An existing empty file and a missing file are reported with different statuses; both
            // return failure.
            if (file.exists() && file.length() == 0L) {
                finishJob(null, "", UploadStatus.FILE_LENGTH_EMPTY)
            } else {
                finishJob(null, "", UploadStatus.FILE_NOT_FOUND)
            }
            workerAction = Result.failure()
        }
        // Stops episodeTimer, if one is set, on every path that reaches here.
        cancelTimer()
        return workerAction
    }

    private var fileSize: Long = 0

    /**
     * Must run first in doWork, because the DAO, repository, AWS helper and API client are all
     * null until set here. The DAO comes from the database of mKukuFMApplication.
     */
    fun initRequirements() {
        episodeUploadDao = (mKukuFMApplication as KukuFMApplication?)?.getKukuFMDatabase()?.episodeUploadDao()
        episodeUploadRepo = EpisodeUploadRepo(mKukuFMApplication as Application)
        awsUtil = AWSUtil(context)
        mIAPIService = APIService.build(600L, true)
    }

    fun getEpisodeEntity() {
        episodeUploadEntity = episodeUploadDao?.getByEpisodeId(episodeId)
    }

    /**
     * uploadAttempt goes up on every outcome, success included. Status is written before
     * nextEpisodeToUpload, so this row no longer reads as PROGRESS and does not block the next
     * upload.
     */
    fun finishJob(episode: Episode?, message: String, status: UploadStatus) {
        episodeUploadEntity?.uploadAttempt = episodeUploadEntity?.uploadAttempt!! + 1
        when (status) {
            UploadStatus.SUCCESS -> {
                // The ?: null!! forms throw NullPointerException if channelId or episode is null,
                // so SUCCESS needs both.
                RxBus.publish(RxEvent.Action(RxEventType.EPISODE_ADDED, episodeUploadEntity?.channelId ?: null!!, episode ?: null!!))
                episodeUploadEntity?.status = FileStreamingStatus.FINISHED.name
                // A finished upload's row is deleted rather than updated.
                episodeUploadDao?.delete(episodeUploadEntity!!)
            }
            UploadStatus.FILE_NOT_FOUND, UploadStatus.FILE_LENGTH_EMPTY, UploadStatus.EMPTY_RESPONSE, UploadStatus.AWS_UPLOAD_FAILED, UploadStatus.UPDATE_ERROR -> {
                episodeUploadEntity?.status = FileStreamingStatus.FAILED.name
                episodeUploadDao?.update(episodeUploadEntity!!)
            }
        }
        // Posts the final upload notification from the row, then removes the separate progress
        // notification.
        WorkerNotification.uploadNotification(context, episodeUploadEntity!!)
        WorkerNotification.cancelNotification(context, Constants.UPLOAD_PROGRESS_NOTIFICATION_ID)
        nextEpisodeToUpload()
    }

    private fun calculateSeconds(startTime: Long): Int {
        return ((System.currentTimeMillis() - startTime) / 1000).toInt()
    }

    /**
     * SUCCESS deletes the row. Every other value marks it FAILED, which nextEpisodeToUpload counts
     * as a candidate for another try.
     */
    enum class UploadStatus {
        SUCCESS,
        FILE_NOT_FOUND,
        FILE_LENGTH_EMPTY,
        EMPTY_RESPONSE,
        AWS_UPLOAD_FAILED,
        UPDATE_ERROR
    }

    fun nextEpisodeToUpload() {
        // Candidates are queued or failed rows. A new job starts only when the PROGRESS lookup
        // returns null.
        val episodesForUpload = episodeUploadDao?.getEpisodeByStatus(arrayOf(FileStreamingStatus.INQUEUE.name, FileStreamingStatus.FAILED.name))
        val anyUploading = episodeUploadDao?.getEpisodeByStatus(FileStreamingStatus.PROGRESS.name)
        if (anyUploading == null) {
            if (episodesForUpload != null && episodesForUpload.isNotEmpty()) {
                for (episode in episodesForUpload) {
                    // Skips this worker's own episode, which is FAILED after a failed run. Only
                    // the first other candidate is scheduled, and its work uuid and PROGRESS
                    // status are saved.
                    if (episodeUploadEntity?.episodeId != episode.episodeId) {
                        episode.uuid =
                            ScheduleWorkManager.getInstance().scheduleUploadJob(episode.episodeId)
                        episode.status = FileStreamingStatus.PROGRESS.name
                        episodeUploadDao?.update(episode)
                        break
                    }
                }
            }
        }
    }

    /**
     * Cancels, purges and clears the timer. A second call finds null and does nothing.
     */
    internal fun cancelTimer() {
        if (episodeTimer != null) {
            episodeTimer?.cancel()
            episodeTimer?.purge()
            episodeTimer = null
        }
    }

    override fun onStopped() {
        super.onStopped()
    }
}
