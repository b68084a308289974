/*
 * Main-thread step that refreshes the active episodes of parent.adapter's episodeAdapter. It does
 * nothing when that adapter is null or not a BaseEpisodeAdapter.
 */
package com.melvelio.aravali.managers

import com.melvelio.aravali.views.adapter.BaseEpisodeAdapter

internal class DeletePendingEpisodesUiLambda(private val parent: DeletePendingEpisodesLambda) :
    (ManagerForEpisodeAdapter) -> Unit {
    override fun invoke(it: ManagerForEpisodeAdapter) {
        if (parent.adapter.episodeAdapter != null && parent.adapter.episodeAdapter is BaseEpisodeAdapter<*>)
            (parent.adapter.episodeAdapter as BaseEpisodeAdapter<*>).updateActiveEpisodes()
    }
}
