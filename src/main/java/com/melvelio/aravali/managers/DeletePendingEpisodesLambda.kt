/*
 * Removes a channel's unfinished episode downloads on an Anko background context. It reads the
 * queued, in-progress and failed rows, deletes each row and its episode directory, and then stops
 * the one running download in both the downloader and the scheduled work. The running row is
 * fetched before the loop because the loop deletes it.
 */
package com.melvelio.aravali.managers

import com.downloader.PRDownloader
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.managers.worker.ScheduleWorkManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.utils.FileUtils
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class DeletePendingEpisodesLambda(val adapter: ManagerForEpisodeAdapter, private val channel: Channel?) : (AnkoAsyncContext<ManagerForEpisodeAdapter>) -> Unit {
    override fun invoke(context: AnkoAsyncContext<ManagerForEpisodeAdapter>) {
        // FAILED rows are cleared along with queued and running ones. The enum names are used
        // because the status is stored as its name string.
        val fileStreamInQueOrInProgressStatus = arrayOf(FileStreamingStatus.INQUEUE.name, FileStreamingStatus.PROGRESS.name,
            FileStreamingStatus.FAILED.name)
        // channel!!.id!! throws if no channel or id is given. A null view model leaves both
        // lookups null, so nothing is deleted or cancelled.
        val listEpisodeDownloadEntity = adapter.databaseEntityViewModel?.getEpisodesByChannelIdAndStatus(channel!!.id!!, fileStreamInQueOrInProgressStatus)
        // The running download is looked up before the loop deletes its PROGRESS row.
        val runningEpisodeDownload = adapter.databaseEntityViewModel?.getEpisodeDownloadByChannelIdAndProgress(channel?.id!!)
        if (listEpisodeDownloadEntity != null && listEpisodeDownloadEntity.isNotEmpty()) {
            for (episode in listEpisodeDownloadEntity) {
                adapter.databaseEntityViewModel?.deleteEpisodeDownloadEntity(episode)
                // The directory is built from the activity and the episode. adapter.activity must
                // be non-null here, or the loop throws right after deleting the row.
                val episodeDirectory = FileUtils.getEpisodeDirectory(adapter.activity!!, episode)
                FileUtils.deleteDirectoryAndItsContent(episodeDirectory)
            }
        }
        if (runningEpisodeDownload != null) {
            // The transfer is cancelled by its downloader id, and the scheduled work is cancelled
            // by the UUID stored when the job was scheduled.
            PRDownloader.cancel(runningEpisodeDownload.prDownloadId)
            if (runningEpisodeDownload.uuidAsUUID != null) {
                ScheduleWorkManager.getInstance().cancelWork(runningEpisodeDownload.uuidAsUUID!!)
            }
        }
        context.uiThread {

        }
    }
}
