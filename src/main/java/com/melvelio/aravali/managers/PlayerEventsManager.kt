/*
 * Stores player events as local database rows and schedules a one-time background job, run only
 * with a network connection, to dispatch them. Each sendEvent with a Bundle inserts a row, and the
 * insert result comes back through onInsert, which calls enqueue. workId is the shared state that
 * keeps a second request from being scheduled while one is tracked; a LiveData observer clears it
 * once the job reaches a finished state. The second sendEvent overload builds an analytics event
 * about the episode and channel now playing and sends it through EventsManager, renaming episode
 * events to promotion events for promotional episodes.
 */
package com.melvelio.aravali.managers

import android.os.Bundle
import android.os.Handler
import androidx.lifecycle.Observer
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.gson.Gson
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.database.entities.PlayerEventsEntity
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.listeners.DatabaseListener
import com.melvelio.aravali.managers.worker.PlayerEventDispatcherWorker
import com.melvelio.aravali.services.player.service.contentcatalogs.MusicLibrary
import com.melvelio.aravali.utils.CommonUtil
import java.util.UUID
import java.util.concurrent.TimeUnit

object PlayerEventsManager : DatabaseListener<PlayerEventsEntity> {

    /**
     * Id of the request currently tracked. While it is non-null, enqueue schedules nothing; it
     * returns to null only when the observed job finishes.
     */
    internal var workId: UUID? = null
    private val context = KukuFMApplication.getInstance()
    private var workManager: WorkManager? = null
    /**
     * This object is passed in as the listener, so insert results arrive in onInsert.
     */
    private val eventsDatabaseManager = PlayerEventsDatabaseManager(context, this)

    init {
        // Handler() binds to the looper of whichever thread first touches this object, so that
        // thread must have one. Two seconds later a dispatch job is scheduled without waiting for
        // a new insert.
        Handler().postDelayed({
            enqueue()
        }, 2000)
    }

    /**
     * Each value is turned into text with toString(), so {count=3} is stored as {"count":"3"} and
     * a null value becomes the text "null". The timestamp is stored as epoch milliseconds in text
     * form.
     */
    fun sendEvent(eventName: String, eventSessionId: String, bundle: Bundle) {
        val bundleMap = HashMap<String, String>()
        for (key in bundle.keySet()) {
            bundleMap[key] = bundle[key].toString()
        }
        val dataString = Gson().toJson(bundleMap)
        val data = PlayerEventsEntity(0, eventName, eventSessionId, System.currentTimeMillis().toString(), dataString)
        eventsDatabaseManager.insert(data)
    }

    override fun onInsert(inserted: Boolean) {
        // The inserted flag is not checked, so a job is scheduled even when the insert reports
        // failure.
        enqueue()
    }

    override fun onSelect(data: List<PlayerEventsEntity>) {

    }

    override fun onDelete(deleted: Boolean) {
    }

    internal fun enqueue() {
        // A new request is built only when nothing is tracked. workId is cleared by the observer
        // below once the worker finishes.
        if (workManager == null || workId == null) {
            // With linear backoff, a retried job waits 10 s, then 20 s, then 30 s, growing by 10 s
            // per attempt.
            val request = OneTimeWorkRequest
                .Builder(PlayerEventDispatcherWorker::class.java)
                .setConstraints(constraints())
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10 * 1000L, TimeUnit.MILLISECONDS)
                .build()

            workId = request.id

            // The WorkManager instance is fetched on the first enqueue and reused after that.
            if (workManager == null) workManager = WorkManager.getInstance()

            workManager!!.enqueue(request)
            //Checking whether worker is success or not
            val liveData = workManager!!.getWorkInfoByIdLiveData(workId!!)
            // observeForever has no lifecycle owner, so the observer has to remove itself. It does
            // this on SUCCEEDED, FAILED or CANCELLED, and clears workId so the next insert can
            // schedule a new job.
            liveData.observeForever(object : Observer<WorkInfo?> {
                override fun onChanged(workInfo: WorkInfo?) {
                    if (workInfo?.state?.isFinished == true) {
                        workId = null
                        liveData.removeObserver(this)
                    }
                }
            })
        }
    }

    /**
     * Jobs stay queued until a connected network is available.
     */
    private fun constraints(): Constraints {
        return Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
    }

    /**
     * Sends nothing unless both a playing episode and a playing channel are known. Positions come
     * in milliseconds and are reported in whole seconds, truncated, so 90500 ms becomes 90.
     */
    fun sendEvent(
        eventName: String,
        source: String?,
        oldSeekPosition: Long,
        newSeekPosition: Long,
        totalDuration: Long
    ) {
        var tempEventName = eventName
        val playingEpisode = MusicLibrary.getPlayingEpisode()
        val playingChannel = MusicLibrary.getPlayingChannel()
        if (playingChannel != null && playingEpisode != null) {
            // isPromotion is nullable, so a null value is treated as not a promotion.
            if (playingEpisode.isPromotion == true) {
                tempEventName = getPromotionEventName(eventName)
            }


            EventsManager
                .setEventName(tempEventName)
                .addProperty("error_value", -1)
                .addProperty("source", source ?: "")
                .addProperty("device_locked", "${CommonUtil.isDeviceLocked}")
                .addProperty("app_background", "${CommonUtil.isAppIsInBackground}")
                .addProperty(
                    "episode_seek_position",
                    TimeUnit.MILLISECONDS.toSeconds(newSeekPosition)
                )
                .addProperty(
                    "seek_position_new",
                    TimeUnit.MILLISECONDS.toSeconds(newSeekPosition)
                )
                .addProperty(
                    "seek_position_old",
                    TimeUnit.MILLISECONDS.toSeconds(oldSeekPosition)
                )
                .apply {
                    // Promotional episodes report their fields under promotion_* keys, along with
                    // the total duration in seconds and how many times a promotion has been shown.
                    if (playingEpisode.isPromotion == true) {
                        addProperty(
                            "promotion_id",
                            playingEpisode.id
                        )
                            .addProperty("promotion_slug", playingEpisode.slug)
                            .addProperty("promotion_title", playingEpisode.title)
                            .addProperty("promotion_uri", playingEpisode.uri)
                            .addProperty("channel_slug", playingChannel.slug)
                            .addProperty("channel_id", playingChannel.id)
                            .addProperty("channel_title", playingChannel.title)
                            .addProperty(
                                "seek_position",
                                TimeUnit.MILLISECONDS.toSeconds(newSeekPosition)
                            )
                            .addProperty(
                                "total_duration",
                                TimeUnit.MILLISECONDS.toSeconds(totalDuration)
                            )
                            .addProperty(
                                "appearance",
                                MusicLibrary.promotionShownCount()
                            )
                    } else {
                        // For radio channels, the radio_channel_* values are read from the
                        // episode, not from the channel.
                        if (playingChannel.type?.type == ChannelListType.RADIO.type) {
                            addProperty(
                                "radio_channel_id",
                                playingEpisode.id
                            )
                                .addProperty(
                                    "radio_channel_slug",
                                    playingEpisode.slug
                                )
                                .addProperty(
                                    "radio_channel_title",
                                    playingEpisode.title
                                )
                        } else {
                            // Regular episodes report both episode and channel identifiers.
                            addProperty("episode_slug", playingEpisode.slug)
                                .addProperty("episode_id", playingEpisode.id)
                                .addProperty("episode_title", playingEpisode.title)
                                .addProperty("channel_slug", playingChannel.slug)
                                .addProperty("channel_id", playingChannel .id)
                                .addProperty("channel_title", playingChannel.title)
                        }
                    }
                }
                .send()
        }
    }

    /**
     * Maps the five episode_play_* names to their promotion_* counterparts. Any other name is
     * returned unchanged, so the promotion check in sendEvent does not always change the event
     * name.
     */
    private fun getPromotionEventName(eventName: String): String {
        return when (eventName) {
            "episode_play_paused" -> {
                "promotion_play_paused"
            }
            "episode_play_started" -> {
                "promotion_play_started"
            }
            "episode_play_next" -> {
                "promotion_play_next"
            }
            "episode_play_prev" -> {
                "promotion_play_prev"
            }
            "episode_play_resumed" -> {
                "promotion_play_resumed"
            }
            else -> eventName
        }
    }
}
