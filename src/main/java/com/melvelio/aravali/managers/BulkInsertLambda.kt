/*
 * Runs on Anko's background context and queues downloads for a channel's episodes. Each episode
 * whose id is not yet a key in the adapter's activeEpisodeIds becomes an INQUEUE entity tagged
 * with the channel and is marked active in the adapter. All new entities are stored in one bulk
 * insert. Jobs are then tried in list order until one starts. BulkInsertUiLambda is always handed
 * to uiThread afterwards.
 */
package com.melvelio.aravali.managers

import com.melvelio.aravali.database.MapDbEntities
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.views.adapter.BaseEpisodeAdapter
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class BulkInsertLambda(
    val manager: ManagerForEpisodeAdapter,
    val tempEpisodes: ArrayList<Episode>,
    val channel: Channel
) : (AnkoAsyncContext<ManagerForEpisodeAdapter>) -> Unit {
    override fun invoke(it: AnkoAsyncContext<ManagerForEpisodeAdapter>) {
        val bulkEpisodeDownloadEntities: ArrayList<EpisodeDownloadEntity> = arrayListOf()
        for ((dataPosition, episode) in tempEpisodes.withIndex()) {
            // Already-active ids are skipped, so they are never queued a second time from this
            // list.
            if (!(manager.episodeAdapter as BaseEpisodeAdapter<*>).activeEpisodeIds.containsKey(
                    episode.id
                )
            ) {
                val episodeDownloadEntity =
                    MapDbEntities.episodeToEpisodeDownloadEntity(episode)
                episodeDownloadEntity.let {
                    it.fileStreamingStatus = FileStreamingStatus.INQUEUE.name
                    it.timestamp = System.currentTimeMillis()
                }
                // channel.id!! throws when the channel has no id, which ends the batch before any
                // insert or job start.
                episodeDownloadEntity.channelId = this.channel.id!!
                episodeDownloadEntity.channelName = this.channel.title
                bulkEpisodeDownloadEntities.add(episodeDownloadEntity)
                // dataPosition indexes tempEpisodes and is converted to the adapter's list
                // position before the id is recorded there.
                val posInRv =
                    (manager.episodeAdapter as BaseEpisodeAdapter<*>).getPosInCommonItemList(
                        dataPosition
                    )
                (manager.episodeAdapter as BaseEpisodeAdapter<*>).addActiveEpisodeId(
                    posInRv,
                    episode.id!!
                )
            }
        }
        // If the batch is empty, no insert or job start happens, but the UI refresh below still
        // runs.
        if (bulkEpisodeDownloadEntities.size > 0) {
            // The rows are inserted before startJob is tried on any of them.
            manager.databaseEntityViewModel?.insertBulkEpisodeDownloadEntity(
                bulkEpisodeDownloadEntities
            )
            // Try the queued entities in order until one job is started
            for (episodeDownloadEntity in bulkEpisodeDownloadEntities) {
                val status: Boolean = manager.startJob(episodeDownloadEntity)
                if (status) {
                    break
                }
            }
        }

        it.uiThread(BulkInsertUiLambda(this))
    }
}
