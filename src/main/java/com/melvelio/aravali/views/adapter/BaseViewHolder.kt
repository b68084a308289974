/*
 * A RecyclerView view holder with a mutable isInitialized flag that starts out false.
 */
package com.melvelio.aravali.views.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var isInitialized: Boolean = false
}
