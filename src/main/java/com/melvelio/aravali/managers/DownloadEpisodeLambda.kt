/*
 * Queues one episode for download on an Anko background context. It stores the channel when one is
 * given, inserts a new download row or resets an existing one to INQUEUE, and marks the episode
 * active in the adapter. It schedules a work job only when no row is already in PROGRESS. The
 * affected-row count is then handed to DownloadEpisodeUiLambda on the UI thread.
 */
package com.melvelio.aravali.managers

import android.util.Log
import com.melvelio.aravali.database.MapDbEntities
import com.melvelio.aravali.database.entities.ChannelEntity
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.managers.worker.ScheduleWorkManager
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.views.adapter.BaseEpisodeAdapter
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class DownloadEpisodeLambda internal constructor(internal val adapter: ManagerForEpisodeAdapter, private val parentItem: Any?, private val item: Episode, private val pos: Int) : (AnkoAsyncContext<ManagerForEpisodeAdapter>) -> Unit {
    override fun invoke(context: AnkoAsyncContext<ManagerForEpisodeAdapter>) {
        var effectedRows: Int? = 0
        var channelEntity: ChannelEntity? = null
        // channelEntity stays null when parentItem is null. A first-time download (the insert
        // branch below) then throws on channelId, so it needs a parent item.
        if (parentItem != null) {
            channelEntity = adapter.insertChannel(parentItem)
        }
        val episode = adapter.databaseEntityViewModel?.getEpisodeDownloadEntityById(item.id!!)
        Log.d("Download step2", pos.toString() + ", " + item.title + ", channelId: " + channelEntity?.id)
        val entity: EpisodeDownloadEntity
        // An existing row means a retry. Only its status is reset to INQUEUE; its timestamp and
        // channel fields are kept.
        if (episode == null) {
            entity = MapDbEntities.episodeToEpisodeDownloadEntity(item)
            Log.d("Download step3", pos.toString() + ", " + item.title + ", channelId: " + channelEntity?.id)
            entity.fileStreamingStatus = FileStreamingStatus.INQUEUE.name
            entity.timestamp = System.currentTimeMillis()
            entity.channelId = channelEntity?.id!!
            entity.channelName = channelEntity?.title!!
            effectedRows = adapter.databaseEntityViewModel?.insertEpisodeDownloadEntity(entity)
        } else {
            Log.d("Download step4", "retry download")
            entity = episode
            entity.fileStreamingStatus = FileStreamingStatus.INQUEUE.name
            effectedRows = adapter.databaseEntityViewModel?.updateEpisodeDownloadEntity(entity)
        }

        // effectedRows is the count from the insert or update. Null (no view model) or 0 skips the
        // queuing here and also the refresh in the UI step.
        if (effectedRows != null && effectedRows > 0) {

            Log.d("Download step5", "effected rows $effectedRows")
            (adapter.episodeAdapter as BaseEpisodeAdapter<*>).addActiveEpisodeId(pos, item.id!!)
            // Only one download is started at a time. If any row is already PROGRESS, this episode
            // stays INQUEUE. Otherwise a job is scheduled and this row is switched to PROGRESS.
            val job = adapter.databaseEntityViewModel?.getEpisodeDownloadEntityByStatus(FileStreamingStatus.PROGRESS.name)
            if (job == null) {
                Log.d("Download step6", "no job found, starting new job ")
                // The scheduler receives the row id, and the returned UUID is saved on the row.
                // That saved UUID is what DeletePendingEpisodesLambda later uses to cancel the
                // work.
                entity.uuid = ScheduleWorkManager.getInstance().scheduleDownloadJob(entity.id)
                entity.fileStreamingStatus = FileStreamingStatus.PROGRESS.name
                adapter.databaseEntityViewModel?.updateEpisodeDownloadEntity(entity)
            } else {
                Log.d("Download step7", "job is ther already")
            }
        } else Log.d("Download step8", "not a single row effected")




        context.uiThread(DownloadEpisodeUiLambda(this, effectedRows))
    }
}
