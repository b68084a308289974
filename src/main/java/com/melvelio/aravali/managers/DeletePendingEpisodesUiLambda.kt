package com.melvelio.aravali.managers

import com.melvelio.aravali.views.adapter.BaseEpisodeAdapter

internal class DeletePendingEpisodesUiLambda(private val parent: DeletePendingEpisodesLambda) :
    (ManagerForEpisodeAdapter) -> Unit {
    override fun invoke(it: ManagerForEpisodeAdapter) {
        // Refreshes active-episode marks on the UI thread. Other adapter types are left unchanged.
        if (parent.manager.episodeAdapter != null && parent.manager.episodeAdapter is BaseEpisodeAdapter<*>)
            (parent.manager.episodeAdapter as BaseEpisodeAdapter<*>).updateActiveEpisodes()
    }
}
