/*
 * Backs a drag-to-reorder list of episodes: the adapter keeps its own list of the given Episode
 * objects, numbering each from 1 when loaded, and every move, dismiss or reverse edits that list
 * and then notifies the RecyclerView. A press on a row's handle asks the Listener to start a drag,
 * while the touch helper reports moves and row highlighting through the RecyclerItemTouchHelper
 * interfaces. getIds reads the resulting order back out. A nested ItemDecoration spaces the rows
 * and can give the last row extra room below.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.core.view.MotionEventCompat
import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.TimeUtils
import com.melvelio.aravali.views.widgets.recyclerviewhelper.RecyclerItemTouchHelperAdapter
import com.melvelio.aravali.views.widgets.recyclerviewhelper.RecyclerItemTouchHelperViewHolder

import java.util.Collections

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_reorder_episode.*

class ReorderEpisodeAdapter(
    val context: Context,
    var items: ArrayList<Episode>,
    val listener: Listener
) : RecyclerView.Adapter<ReorderEpisodeAdapter.ViewHolder>(), RecyclerItemTouchHelperAdapter {

    private val TAG = ReorderEpisodeAdapter::class.java.simpleName
    // Working order that the adapter shows and edits; it holds the same Episode objects as the
    // passed list, so moves here don't reorder the caller's list, but the numbering in cloneItems
    // does write into those objects.
    private val ownItems: ArrayList<Episode> = ArrayList()

    init {
        cloneItems(items)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Exchanges only the two entries; entries between the two positions are not shifted.
        Collections.swap(ownItems, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun onItemDismiss(position: Int) {
        ownItems.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_reorder_episode, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return ownItems.size
    }

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer,
        RecyclerItemTouchHelperViewHolder {
        override fun onItemSelected() {
            llRoot.setBackgroundColor(CommonUtil.getColorFromAttr(R.attr.white))
        }

        override fun onItemClear() {
            llRoot.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: Episode = ownItems[position]

        // Reset because a recycled holder may still carry the highlight set by onItemSelected.
        holder.llRoot.setBackgroundColor(Color.TRANSPARENT)
        holder.episodeTitleTv.text = item.title
        // The number comes from cloneItems and is not renumbered by onItemMove or reverse.
        holder.sequence.text = "${item.sequencNumber}"
        holder.episodeImageIv.setImageResource(R.drawable.ic_place_holder_episode)
        ImageManager.loadImage(holder.episodeImageIv, item.imageSize?.size_300)
        holder.episodeTimestampTv.text = "${TimeUtils.getDisplayDate(context, item.publishedOn)}"

        // Start dragging as soon as the handle is pressed
        holder.action.setOnTouchListener { v, event ->
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                listener.onStartDrag(holder)
            }
            // Returning false leaves the touch unconsumed, so the handle's other touch handling
            // still runs after the drag is requested.
            false
        }
    }

    fun resetItems(items: ArrayList<Episode>) {
        cloneItems(items)
        notifyDataSetChanged()
    }

    fun getIds(): ArrayList<Int> {
        val nIds: ArrayList<Int> = ArrayList()
        // Ids come out in current display order; an episode with a null id throws here.
        for (i in ownItems.indices) nIds.add(ownItems[i].id!!)
        return nIds
    }


    fun reverse() {
        ownItems.reverse()
        notifyDataSetChanged()
    }

    private fun cloneItems(items: ArrayList<Episode>) {
        ownItems.clear()
        for (i in items.indices) {
            // Numbers from 1 in the given order, e.g. three episodes get 1, 2 and 3; this writes
            // into the caller's Episode objects.
            items[i].sequencNumber = i + 1
            ownItems.add(items[i])
        }
    }

    class ChannelEpisodeItemDecoration(
        private val leftMargin: Int,
        private val topMargin: Int,
        private val rightMargin: Int,
        private val verticalSpaceHeight: Int,
        private val lastItemSpace: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.top = topMargin
            outRect.left = leftMargin
            outRect.right = rightMargin
            // With 5 items, the view at position 4 gets lastItemSpace below it; a lastItemSpace of
            // 0 falls back to verticalSpaceHeight for every row.
            if (lastItemSpace != 0 && parent.getChildAdapterPosition(view) == parent.adapter!!.itemCount - 1)
                outRect.bottom = lastItemSpace
            else
                outRect.bottom = verticalSpaceHeight
        }
    }

    interface Listener {
        fun onStartDrag(holder: RecyclerView.ViewHolder)
    }
}
