package com.melvelio.aravali.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.model.SleepTimerData
import kotlinx.android.extensions.LayoutContainer

/**
 * The sleep timer options, one row each with a tick on the selected one. A tap goes to listener,
 * which flips the option and calls selectDeselect.
 */
class SleepTimerAdapter(
    val context: Context,
    var items: ArrayList<SleepTimerData>,
    val listener: (SleepTimerData, Int) -> Unit
) : RecyclerView.Adapter<SleepTimerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_playback_speed, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.containerView.findViewById<TextView>(R.id.title).text = item.title
        holder.containerView.setOnClickListener {
            listener.invoke(item, holder.adapterPosition)
        }
        holder.containerView.findViewById<View>(R.id.checked).visibility =
            if (item.selected) View.VISIBLE else View.INVISIBLE
    }

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

    /**
     * Clears every other option and keeps the given one's state, so at most one is selected.
     */
    fun selectDeselect(item: SleepTimerData, selectedPos: Int) {
        for (pos in 0 until items.size) {
            if (pos != selectedPos) {
                items[pos].selected = false
            }
        }
        items[selectedPos].selected = item.selected
        notifyDataSetChanged()
    }

    /**
     * The slug of the selected option, or null when none is selected.
     */
    fun getSelectedSlug(): String? {
        return items.firstOrNull { it.selected }?.slug
    }
}
