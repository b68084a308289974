/*
 * Reacts to action intents from notifications: dismissing one, cancelling an episode download, or
 * cancelling an episode upload. Both cancel paths first call initRequirements, which fills the
 * database, DAO and AWS fields. They then look up the episode's stored row by the "episode_id"
 * extra. A download is cancelled through PRDownloader using the stored download id. An upload is
 * cancelled by finding its transfer, stopping it, clearing its progress notification and scheduled
 * work, and deleting its row.
 */
package com.melvelio.aravali.fcm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.downloader.PRDownloader
import com.melvelio.aravali.constants.Constants
import com.melvelio.aravali.database.KukuFMDatabase
import com.melvelio.aravali.database.dao.EpisodeDownloadDao
import com.melvelio.aravali.database.dao.EpisodeUploadDao
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.database.entities.EpisodeUploadEntity
import com.melvelio.aravali.managers.worker.ScheduleWorkManager
import com.melvelio.aravali.notifications.WorkerNotification
import com.melvelio.aravali.utils.AWSUtil
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.FileUtils

class NotificationBroadcastReceiver : BroadcastReceiver() {

    /**
     * Holds the transfer found for the last upload cancel.
     */
    private var transferObserver: TransferObserver? = null

    override fun onReceive(context: Context, intent: Intent) {
        var action: String? = intent.action
        // A null or empty action is ignored.
        if (!CommonUtil.textIsEmpty(action)) {
            when (action) {
                "notification_dismiss" -> {
                    if (intent.hasExtra("notification_dismiss")) {
                        val bundle: Bundle? = intent.getBundleExtra("notification_dismiss")
                        // -1 marks a missing id; only ids of 0 or more are dismissed, along with
                        // the optional bundle.
                        val id = intent.getIntExtra("notification_dismiss_id", -1)
                        if (id > -1) {
                            ShowNotification.instance.dismissNotification(id, bundle)
                        }
                    }
                }
                Commands.DOWNLOAD_CANCEL -> {
                    // A missing extra gives -1, which is passed to the lookup unchanged.
                    val episodeId = if (intent.hasExtra("episode_id")) {
                        intent.getIntExtra("episode_id", -1)
                    } else -1
                    // Must run before the lookup. Otherwise the DAO fields are null, the safe
                    // calls return null, and nothing is cancelled.
                    initRequirements(context)
                    episodeDownloadEntity = getEpisodeDownloadEntity(
                        episodeId
                    )
                    if (episodeDownloadEntity != null) {
                        // Cancels by the download id stored on the row; a row without one throws
                        // here.
                        PRDownloader.cancel(episodeDownloadEntity!!.prDownloadId!!)
                    }
                }
                Commands.UPLOAD_CANCEL -> {
                    val episodeId = if (intent.hasExtra("episode_id")) {
                        intent.getIntExtra("episode_id", -1)
                    } else -1
                    initRequirements(context)
                    episodeUploadEntity = getEpisodeUploadEntity(episodeId)
                    if (episodeUploadEntity != null) {
                        val key = episodeUploadEntity!!.awsKey
                        val audioPath = episodeUploadEntity!!.audioPath
                        // The transfer key is the stored AWS key with the audio file's extension
                        // appended.
                        transferObserver =
                            awsUtil?.getTransferObserverByUploadAndKey(key + FileUtils.getExtension(audioPath))
                        if (transferObserver != null) {
                            // Pauses every upload transfer, not only this episode's.
                            transferUitlity?.pauseAllWithType(TransferType.UPLOAD)
                            awsUtil?.removeTransfer(transferObserver!!)
                            WorkerNotification.cancelNotification(context, Constants.UPLOAD_PROGRESS_NOTIFICATION_ID)

                            if (!CommonUtil.textIsEmpty(episodeUploadEntity?.uuid)) {
                                // Scheduled work is cancelled only when the row has a uuid.
                                ScheduleWorkManager.instance.cancelWork(episodeUploadEntity?.uuidAsUUID!!)
                            }
                            // The row is deleted only when a transfer was found. When none is
                            // found, the row is kept and only a log line is written.
                            episodeUploadDao?.delete(episodeUploadEntity!!)
                        } else {
                            Log.d("NotificationServ", "Transfer not available")
                        }
                    }
                }
            }
        }
    }

    /**
     * These fields stay null until initRequirements runs, and they are reassigned on every cancel
     * action.
     */
    private var kukuFMDatabase: KukuFMDatabase? = null
    private var episodeDownloadDao: EpisodeDownloadDao? = null
    private var episodeUploadDao: EpisodeUploadDao? = null
    private var awsUtil: AWSUtil? = null
    /**
     * The entity fields keep the row from the most recent lookup.
     */
    private var episodeDownloadEntity: EpisodeDownloadEntity? = null
    private var episodeUploadEntity: EpisodeUploadEntity? = null
    private var transferUitlity: TransferUtility? = null
    private fun initRequirements(context: Context) {
        kukuFMDatabase = KukuFMDatabase.getInstance(context)
        episodeDownloadDao = kukuFMDatabase?.episodeDownloadDao()
        episodeUploadDao = kukuFMDatabase?.episodeUploadDao()
        awsUtil = AWSUtil(context)
        transferUitlity = awsUtil?.getTransferUtility()
    }

    /**
     * Download rows are fetched with getById, while upload rows use getByEpisodeId, both keyed by
     * the same extra.
     */
    private fun getEpisodeDownloadEntity(episodeId: Int): EpisodeDownloadEntity? {
        return episodeDownloadDao?.getById(episodeId)
    }

    private fun getEpisodeUploadEntity(episodeId: Int): EpisodeUploadEntity? {
        return episodeUploadDao?.getByEpisodeId(episodeId)
    }

    /**
     * Action strings matched in onReceive; intents sent to this receiver must use them exactly.
     */
    interface Commands {
        companion object {
            val DOWNLOAD_CANCEL: String = "com.kukufm.audiobook.action.DOWNLOAD_CANCEL"
            val UPLOAD_CANCEL: String = "com.kukufm.audiobook.action.UPLOAD_CANCEL"
        }
    }
}
