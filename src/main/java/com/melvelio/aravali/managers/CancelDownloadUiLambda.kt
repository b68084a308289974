/*
 * Main-thread step of CancelDownloadLambda. It removes the item's id from the adapter's active set
 * and refreshes it, but only when the adapter is a BaseEpisodeAdapter. It then always publishes
 * DOWNLOADED_EPISODE_DELETED on RxBus with the item, false and whether the channel was deleted.
 */
package com.melvelio.aravali.managers

import android.util.Log
import com.scanshop.assists.RxBus
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.views.adapter.BaseEpisodeAdapter
import kotlin.jvm.internal.Ref

internal class CancelDownloadUiLambda(
    private val parent: CancelDownloadLambda,
    private val deletChannel: Ref.BooleanRef
) :
    (ManagerForEpisodeAdapter) -> Unit {
    override fun invoke(it: ManagerForEpisodeAdapter) {
        if (parent.manager.episodeAdapter != null && parent.manager.episodeAdapter is BaseEpisodeAdapter<*>) {
            Log.d("Delete 10", "----")
            (parent.manager.episodeAdapter as BaseEpisodeAdapter<*>).removeActiveEpisodeId(parent.item.id!!)
            (parent.manager.episodeAdapter as BaseEpisodeAdapter<*>).updateActiveEpisodes()
        }
        // This is published even when no adapter update took place, so listeners hear about every
        // cancel attempt.
        RxBus.publish(
            RxEvent.Action(
                RxEventType.DOWNLOADED_EPISODE_DELETED,
                parent.item,
                false,
                deletChannel.element
            )
        )
    }
}
