/*
 * Shows MixedDataItem entries as home-tab cells, each with an icon and a title, and reports taps
 * with the item and its position. The icon comes from the first of icon, svgIcon or iconSize that
 * is set. getItemId gives the item's own id for valid positions, and RecyclerView uses it only
 * when stable ids are turned on.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.model.MixedDataItem
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_home_tab.view.*

class MixedItemAdapter(
    val context: Context,
    val list: ArrayList<MixedDataItem>,
    val listener: (MixedDataItem, Int) -> Unit
) : RecyclerView.Adapter<MixedItemAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_home_tab, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        val item = list[holder.adapterPosition]
        if (item != null) {
            // The order sets the priority. If both icon and svgIcon are set, icon wins and the SVG
            // is not loaded. iconSize is used only when neither is set, and then its 32 size is
            // loaded.
            if (item.icon != null) {
                ImageManager.loadImage(holder.containerView.tabImageIv, item.icon)
            } else if (item.svgIcon != null) {
                ImageManager.loadSVGImage(holder.containerView.tabImageIv, item.svgIcon)
            } else if (item.iconSize != null) {
                ImageManager.loadImage(holder.containerView.tabImageIv, item.iconSize?.size_32)
            }
            holder.containerView.tabTitleTv.text = item.title
            // The position is read when the tap happens, not when the row is bound, so it follows
            // the item if rows move.
            holder.containerView.llRoot.setOnClickListener{ listener.invoke(item, holder.adapterPosition) }
        }
    }

    override fun getItemId(position: Int): Long {
        // Positions outside the list fall back to the base implementation, which returns
        // RecyclerView.NO_ID.
        if (position < 0 || position >= list.size) {
            return super.getItemId(position)
        }
        return list[position].id!!.toLong()
    }

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer
}
