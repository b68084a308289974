/*
 * Watches the download entities. When a change includes an entity for the fragment's channel, it
 * asks the episode adapter, on the UI thread, to refresh its active episodes.
 */
package com.melvelio.aravali.views.fragments

import androidx.lifecycle.Observer
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity

internal class EpisodeDownloadObserver(private val fragment: ChannelEpisodesFragment) :
    Observer<List<EpisodeDownloadEntity>> {
    override fun onChanged(t: List<EpisodeDownloadEntity>?) {
        // A null or empty list does nothing.
        if (t != null && t.isNotEmpty()) {
            for (it in t) {
                val channelId = it.channelId
                if (channelId == fragment.channel?.id) {
                    fragment.activity?.runOnUiThread {
                        fragment.episodeAdapter?.updateActiveEpisodes()
                    }
                    // One match is enough, so the adapter refreshes at most once per change.
                    break
                }
            }
        }
    }
}
