package com.melvelio.aravali.views.widgets.recyclerviewhelper

/**
 * An adapter whose items can be moved and dismissed through [RecyclerItemTouchHelperCallback].
 */
interface RecyclerItemTouchHelperAdapter {

    /**
     * Called for each step of a drag; returns true when the item was moved.
     */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    fun onItemDismiss(position: Int)
}
