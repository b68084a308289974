/*
 * Main-thread step of BulkInsertLambda that makes the parent's adapter refresh its active
 * episodes.
 */
package com.melvelio.aravali.managers

import com.melvelio.aravali.views.adapter.BaseEpisodeAdapter

internal class BulkInsertUiLambda(private val parent: BulkInsertLambda) :
    (ManagerForEpisodeAdapter) -> Unit {
    override fun invoke(it: ManagerForEpisodeAdapter) {
        (parent.manager.episodeAdapter as BaseEpisodeAdapter<*>).updateActiveEpisodes()
    }
}
