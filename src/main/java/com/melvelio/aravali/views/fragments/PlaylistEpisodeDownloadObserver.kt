/*
 * Watches the episode download list and refreshes the playlist adapter's active episodes when any
 * entry's channelId matches the playlist id. A null or empty list does nothing.
 */
package com.melvelio.aravali.views.fragments

import androidx.lifecycle.Observer
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity

class PlaylistEpisodeDownloadObserver(private val fragment: PlaylistFragment) : Observer<List<EpisodeDownloadEntity>> {
    override fun onChanged(value: List<EpisodeDownloadEntity>?) {
        value?.let { list ->
            if (list.isNotEmpty()) {
                for (obj in list) {
                    if (obj.channelId == fragment.playlist?.id) {
                        // The refresh is posted to the UI thread.
                        fragment.activity?.runOnUiThread(object : Runnable {
                            override fun run() {
                                fragment.episodeAdapter?.updateActiveEpisodes()
                            }
                        })
                        // Returning after the first match gives at most one refresh per change.
                        return
                    }
                }
            }
        }
    }
}
