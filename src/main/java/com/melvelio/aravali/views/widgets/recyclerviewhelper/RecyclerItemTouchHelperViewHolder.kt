package com.melvelio.aravali.views.widgets.recyclerviewhelper

/**
 * A view holder that shows when [RecyclerItemTouchHelperCallback] picks it up and drops it.
 */
interface RecyclerItemTouchHelperViewHolder {

    fun onItemSelected()

    fun onItemClear()
}
