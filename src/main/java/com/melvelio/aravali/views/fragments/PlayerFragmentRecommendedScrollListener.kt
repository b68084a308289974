/*
 * Scroll listener for the recommendations list that logs a "player_reco_swiped" event each time
 * scrolling enters the settling state, as after a fling; a drag released without settling logs
 * nothing.
 */
package com.melvelio.aravali.views.fragments

import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.managers.EventsManager

class PlayerFragmentRecommendedScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            EventsManager.sendCommonPlayerScreenEvents("player_reco_swiped")
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
    }
}
