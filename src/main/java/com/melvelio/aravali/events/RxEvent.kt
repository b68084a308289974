package com.melvelio.aravali.events

import android.content.Intent
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.model.Episode

/**
 * The events published on RxBus.
 */
class RxEvent {
    /** A screen action of [eventType], with the objects it concerns in [items]. */
    class Action(type: RxEventType, vararg val items: Any) {
        val eventType: RxEventType = type
    }

    /** Playback progress of an episode: [seekPosition] in milliseconds, [bufferPercentage] 0-100. */
    data class UpdateSeekPosition(val channelId: Int, val episodeId: Int, val seekPosition: Int, val bufferPercentage: Int)

    data class UpdateLikeUnLike(val isLiked: Boolean, val channelId: Int, val episodeId: Int, val nLikes: Int?)

    /** An activity result, handed on to the fragment that asked for it. */
    data class ActivityResult(val requestCode: Int, val resultCode: Int, val data: Intent?)

    data class NetworkConnectivity(val isConnected: Boolean)

    /** The next page of the playing channel's episodes, added to the player's queue. */
    data class AddMoreEpisodeItems(val episodes: List<Episode>)
}
