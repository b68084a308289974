package com.melvelio.aravali.views.fragments

import com.melvelio.aravali.events.RxEvent
import io.reactivex.functions.Consumer

/**
 * Receives like/unlike update events and ignores each one.
 */
object EpisodeInfoLikeConsumer : Consumer<RxEvent.UpdateLikeUnLike> {
    override fun accept(like: RxEvent.UpdateLikeUnLike?) {
    }
}
