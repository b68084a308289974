/*
 * Clears a channel's downloads on a background thread. It fetches the entity that
 * getEpisodeDownloadByChannelIdAndProgress returns and cancels its download request and scheduled
 * work. Then it deletes the channel's downloaded entities and removes the channel directory.
 * DeleteAllEpisodesUiLambda runs afterwards on the UI thread.
 */
package com.melvelio.aravali.managers

import android.util.Log
import com.downloader.PRDownloader
import com.melvelio.aravali.managers.worker.ScheduleWorkManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.utils.FileUtils
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class DeleteAllEpisodesLambda(val manager: ManagerForEpisodeAdapter, val channel: Channel?) :
    (AnkoAsyncContext<ManagerForEpisodeAdapter>) -> Unit {
    override fun invoke(it: AnkoAsyncContext<ManagerForEpisodeAdapter>) {
        val episodeDownloadEntity =
            manager.databaseEntityViewModel?.getEpisodeDownloadByChannelIdAndProgress(channel?.id!!)
        if (episodeDownloadEntity != null) {
            PRDownloader.cancel(episodeDownloadEntity.prDownloadId)
            if (episodeDownloadEntity.uuidAsUUID != null) {
                ScheduleWorkManager.getInstance().cancelWork(episodeDownloadEntity.uuidAsUUID!!)
            }
        }
        val count = manager.databaseEntityViewModel?.deleteDownloadedEpisodeInChannel(channel?.id!!)
        // The count is only logged. The directory is removed whatever it is.
        Log.d("Delete Count", count.toString())
        val directory =
            FileUtils.getChannelsDirectory(manager.activity!!, channel?.id!!)
        FileUtils.deleteDirectoryAndItsContent(directory)
        it.uiThread(DeleteAllEpisodesUiLambda(parent = this))
    }
}
