/*
 * Cancels one episode's download on a background thread. It looks up the episode's entity, cancels
 * its PRDownloader request and any scheduled work, and deletes the row. Only when a row was
 * deleted does it drop the active id, delete the episode directory and delete the channel if the
 * channel has no entities left. The channel result is wrapped for CancelDownloadUiLambda on the UI
 * thread. With no entity found, nothing is deleted and the UI step runs with false.
 */
package com.melvelio.aravali.managers

import com.downloader.PRDownloader
import com.melvelio.aravali.managers.worker.ScheduleWorkManager
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.utils.FileUtils
import com.melvelio.aravali.views.adapter.BaseEpisodeAdapter
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import kotlin.jvm.internal.Ref

internal class CancelDownloadLambda(val manager: ManagerForEpisodeAdapter, val item: Episode) :
    (AnkoAsyncContext<ManagerForEpisodeAdapter>) -> Unit {
    override fun invoke(it: AnkoAsyncContext<ManagerForEpisodeAdapter>) {
        val episodeDownloadEntity =
            manager.databaseEntityViewModel?.getEpisodeDownloadEntityById(item.id!!)
        var deletChannel = false
        // This stays null when there is no view model, which counts as nothing deleted.
        var count: Int? = null
        if (episodeDownloadEntity != null) {
            // The download and the scheduled work are cancelled before the row and files are
            // removed.
            PRDownloader.cancel(episodeDownloadEntity.prDownloadId)
            if (episodeDownloadEntity.uuidAsUUID != null) {
                ScheduleWorkManager.getInstance().cancelWork(episodeDownloadEntity.uuidAsUUID!!)
            }
            count = manager.databaseEntityViewModel?.deleteEpisodeDownloadEntity(
                episodeDownloadEntity
            )
            // A null or zero count leaves the files and the channel untouched.
            if (count != null && count > 0) {
                if (manager.episodeAdapter is BaseEpisodeAdapter<*>)
                    (manager.episodeAdapter as BaseEpisodeAdapter<*>).removeActiveEpisodeId(item.id!!)
                val directory =
                    FileUtils.getEpisodeDirectory(manager.activity!!, episodeDownloadEntity)
                FileUtils.deleteDirectoryAndItsContent(directory)

                val remainingInChannel = manager.databaseEntityViewModel
                    ?.getEpisodeDownloadEntityByChannelId(episodeDownloadEntity.channelId)
                val channel = manager.databaseEntityViewModel?.getChannel(
                    episodeDownloadEntity.channelId
                )
                // The channel goes once its last downloaded episode is removed
                deletChannel = remainingInChannel == null && channel != null
                if (deletChannel) manager.databaseEntityViewModel?.deleteChannel(channel!!)
            }
        }
        // The flag is passed to the UI step as a Ref.BooleanRef holding its final value.
        it.uiThread(CancelDownloadUiLambda(parent = this, deletChannel = Ref.BooleanRef().apply {
            element = deletChannel
        }))
    }
}
