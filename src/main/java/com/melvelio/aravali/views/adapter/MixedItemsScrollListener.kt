/*
 * Sends the "top_bar_boxes_swiped" analytics event through EventsManager each time the
 * RecyclerView it listens to enters the settling state; dragging and idle states send nothing.
 */
package com.melvelio.aravali.views.adapter

import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.managers.EventsManager

class MixedItemsScrollListener : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        when (newState) {
            RecyclerView.SCROLL_STATE_SETTLING -> {
                EventsManager
                    .setEventName("top_bar_boxes_swiped")
                    .send()
            }
        }
    }
}
