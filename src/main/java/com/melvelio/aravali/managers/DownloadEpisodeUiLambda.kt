/*
 * Runs on the UI thread after DownloadEpisodeLambda. When at least one row was inserted or
 * updated, it asks a BaseEpisodeAdapter to refresh its active episodes. A null or zero count, or
 * any other adapter type, does nothing.
 */
package com.melvelio.aravali.managers

import android.util.Log
import com.melvelio.aravali.views.adapter.BaseEpisodeAdapter

internal class DownloadEpisodeUiLambda(private val outer: DownloadEpisodeLambda, private val effectedRows: Int?) : (ManagerForEpisodeAdapter) -> Unit {
    /**
     * The it parameter is unused; the adapter is reached through outer instead.
     */
    override fun invoke(it: ManagerForEpisodeAdapter) {
        if (effectedRows != null && effectedRows > 0) {
            if (outer.adapter.episodeAdapter != null) {
                Log.d("Download step9", "update ui thread")
                if (outer.adapter.episodeAdapter is BaseEpisodeAdapter<*>) {
                    (outer.adapter.episodeAdapter as BaseEpisodeAdapter<*>).updateActiveEpisodes()
                }

            }
        }
    }
}
