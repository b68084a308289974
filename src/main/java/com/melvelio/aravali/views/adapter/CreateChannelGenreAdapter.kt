/*
 * Shows Genre chips that the user can toggle, one at a time or several depending on multiSelect. A
 * chip's state lives both in the Genre's selected flag and in selectedHashMaps, keyed by adapter
 * position, which feeds the id and title getters. The init step clears every flag, then
 * setSelectedGenreItmes marks preset genres by id, and binding puts a selected preset into the map
 * once its row is bound. In single-select mode a tap first clears every other map entry and
 * refreshes those rows.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R
import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.utils.CommonUtil

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_chips.*
import kotlinx.android.synthetic.main.item_chips.view.*

class CreateChannelGenreAdapter(
    val context: Context,
    private val reasonList: ArrayList<Genre>,
    var multiSelect: Boolean,
    val listener: (Any) -> Unit
) :
    RecyclerView.Adapter<CreateChannelGenreAdapter.ViewHolder>() {

    // Preset genres, matched against rows by id during bind.
    private var selectedGenreItems = arrayListOf<Genre>()
    // Map iteration order, not tap order, decides the order of selectedIds and selectedItemsTitle.
    private val selectedHashMaps = hashMapOf<Int, Genre>()

    init {
        // Every sheet gets the same Genre objects, so each starts with none selected;
        // setSelectedGenreItmes then marks the preset ones.
        for (item in reasonList) item.selected = false
    }

    class ViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_chips, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return reasonList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        setReportData(holder)
    }

    private fun setReportData(holder: ViewHolder) {
        val item = reasonList[holder.adapterPosition]
        holder.containerView.titleTv.text = item.title
        holder.containerView.titleTv2.text = item.title
        holder.parent.isSelected = item.selected
        holder.containerView.titleTv.setTextColor(CommonUtil.getColorFromAttr(if (item.selected) R.attr.orange else R.attr.textHeading))
        // Puts a preset row into the map only while its flag is still set, so a preset the user
        // has since turned off stays out.
        for (genre in selectedGenreItems) {
            if (genre.id == item.id && item.selected) {
                holder.parent.isSelected = true
                holder.containerView.titleTv.setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
                selectedHashMaps[holder.adapterPosition] = item
                break
            }
        }
        holder.parent.setOnClickListener {
            // Example: chips 0 and 2 with 0 on; tapping 2 drops key 0, clears its flag and rebinds
            // row 0, then turns 2 on.
            if (!multiSelect) {
                deselectPrevious(holder.adapterPosition)
            }
            item.selected = !item.selected

            holder.parent.isSelected = item.selected
            holder.containerView.titleTv.setTextColor(CommonUtil.getColorFromAttr(if (item.selected) R.attr.orange else R.attr.textHeading))

            if (item.selected) {
                selectedHashMaps[holder.adapterPosition] = item
            } else {
                selectedHashMaps.remove(holder.adapterPosition)
            }
            listener.invoke(item)
        }
    }

    // Sets flags but notifies nothing, so it must run before the rows are bound to show up on
    // screen.
    fun setSelectedGenreItmes(genreItems: ArrayList<Genre>) {
        this.selectedGenreItems = genreItems
        for (item in reasonList) {
            if (genreItems.any { it.id == item.id }) item.selected = true
        }
    }

    val selectedIds: ArrayList<Int> get() {
        val ids = arrayListOf<Int>()
        // Each selected genre needs a non-null id, or !! throws.
        for ((_, value) in selectedHashMaps) {
            ids.add(value.id!!)
        }
        return ids
    }

    val selectedIdsInString: String get() {
        val ids = selectedIds
        // Ids [3, 7] give "3,7"; an empty selection gives an empty string.
        return TextUtils.join(",", ids)
    }

    val selectedItemsTitle: String get() {
        var selectedTitleString = StringBuilder()
        // Titles are separated by a comma and a space, unlike the plain comma used for ids.
        selectedHashMaps.forEach {
            if (selectedTitleString.isNotEmpty()) {
                selectedTitleString.append(", " + it.value.title)
            } else {
                selectedTitleString.append(it.value.title)
            }
        }
        return selectedTitleString.toString()
    }

    // Removes entries through the iterator so the map can change while it is being walked; each
    // removed row's flag is cleared and the row is rebound to show it off.
    fun deselectPrevious(currentPos: Int) {
        val iterator = selectedHashMaps.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (currentPos != entry.key) {
                iterator.remove()
                reasonList[entry.key].selected = false
                notifyItemChanged(entry.key)
            }
        }
    }
}
