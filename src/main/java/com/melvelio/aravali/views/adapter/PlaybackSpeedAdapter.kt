/*
 * Lists playback speeds, labels each row from its slug and shows a tick on the row whose selected
 * flag is set. A tap only reports the item and its bound position to the listener. The caller then
 * uses selectDeselect to leave a single row selected and redraw the list. selectedSlug is
 * refreshed by binding.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R
import com.melvelio.aravali.model.PlaybackSpeedData
import com.melvelio.aravali.model.PlayingSpeed

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_playback_speed.*

class PlaybackSpeedAdapter(
    val context: Context,
    var items: ArrayList<PlaybackSpeedData>,
    val listener: (PlaybackSpeedData, Int) -> Unit
) :
    RecyclerView.Adapter<PlaybackSpeedAdapter.ViewHolder>() {

    // Starts at 1f and is overwritten whenever a selected row binds. It is null from a
    // selectDeselect call until the next bind of a selected row.
    var selectedSlug: Float? = 1f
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
        holder.setView(position)
    }

    private fun ViewHolder.setView(position: Int) {
        val item = items[adapterPosition]
        // The slug must be non-null; ONE_00 is shown with the original-speed label rather than a
        // number.
        val speed = PlayingSpeed.getBySlug(item.slug!!)
        title.text = when (speed) {
            PlayingSpeed.ZERO_75 -> context.resources.getString(R.string.speed_075x)
            PlayingSpeed.ONE_00 -> context.resources.getString(R.string.original_speed)
            PlayingSpeed.ONE_25 -> context.resources.getString(R.string.speed_125x)
            PlayingSpeed.ONE_50 -> context.resources.getString(R.string.speed_150x)
            PlayingSpeed.ONE_75 -> context.resources.getString(R.string.speed_175x)
            PlayingSpeed.TWO_00 -> context.resources.getString(R.string.speed_2x)
        }
        // The position is captured at bind time and passed to the listener unchanged.
        containerView?.setOnClickListener {
            listener.invoke(item, position)
        }

        // Reset first because recycled holders may still show a previous row's tick.
        checked.visibility = View.INVISIBLE
        if (item.selected) {
            selectedSlug = item.slug!!
            checked.visibility = View.VISIBLE
        }
    }

    class ViewHolder(override val containerView: View?) : RecyclerView.ViewHolder(containerView!!),
        LayoutContainer

    // Clears every other item and keeps the given item's selection state at selectedPos
    fun selectDeselect(item: PlaybackSpeedData, selectedPos: Int) {
        // The flag is read from the passed item, not toggled. For 6 items, selectedPos 2 and
        // item.selected true, rows 0, 1, 3, 4 and 5 become false and row 2 true.
        val isSelected = item.selected
        for (pos in 0 until items.size) {
            if (pos != selectedPos) {
                items[pos].selected = false
            }
        }
        items[selectedPos].selected = isSelected
        selectedSlug = null
        // A full rebind runs setView on each row, which restores selectedSlug from the selected
        // row.
        notifyDataSetChanged()
    }
}
