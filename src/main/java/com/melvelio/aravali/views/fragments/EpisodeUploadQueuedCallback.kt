/*
 * Runs as a database-task callback and ignores both of its arguments. It reloads the episode's
 * upload record. If no record is already in PROGRESS, it schedules a background upload job, marks
 * this record PROGRESS with the job's uuid, and saves it. In every case where the record exists,
 * it then returns to the channel screen and finishes the activity.
 */
package com.melvelio.aravali.views.fragments

import android.content.Intent
import android.net.Uri
import com.scanshop.assists.RxBus
import com.melvelio.aravali.enums.DatabaseTaskType
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.worker.ScheduleWorkManager
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.views.activities.MainActivity

internal class EpisodeUploadQueuedCallback(
    private val fragment: CreateAndEditEpisodeFragment,
    private val episode: Episode
) : (DatabaseTaskType, Any?) -> Unit {
    override fun invoke(type: DatabaseTaskType, any: Any?) {
        // If no record exists for this episode id, nothing happens, and there is no navigation
        // either.
        val entity = fragment.episodeUploadRepo!!.getById(episode.id!!)
        if (entity != null) {
            // Only schedule a new upload when no other upload is in progress
            if (fragment.episodeUploadRepo?.getEpisodeByStatus(FileStreamingStatus.PROGRESS.name) == null) {
                val uuid = ScheduleWorkManager.getInstance().scheduleUploadJob(entity.episodeId)
                entity.status = FileStreamingStatus.PROGRESS.name
                entity.uuid = uuid
                // Navigation waits for the update callback, so the new status and uuid are saved
                // before the activity finishes.
                fragment.episodeUploadRepo?.databaseTask(DatabaseTaskType.UPDATE, entity) { _, _ ->
                    navigateToChannel()
                }
            } else {
                navigateToChannel()
            }
        }
    }

    private fun navigateToChannel() {
        fragment.clearSomeTasks()
        RxBus.publish(RxEvent.Action(RxEventType.NAVIGATE_TO_CHANNEL, fragment.activeChannel!!))
        // For generic shared audio, MainActivity is also started with a deep-link URI built from
        // the channel slug.
        if (fragment.isGenericSharedAudio) {
            val intent = Intent(fragment.activity, MainActivity::class.java)
            intent.data = Uri.parse("app://audio.example/channels/" + fragment.activeChannel!!.slug + "/")
            intent.action = "navigate_to_channel"
            fragment.startActivity(intent)
        }
        fragment.activity?.finish()
    }
}
