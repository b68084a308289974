/*
 * Lists downloaded Episode items as image-and-title cells. setItems replaces the whole list and
 * redraws it. The nested ItemDecoration spaces the cells in a row: startMargin before the first,
 * endMargin after the last, and half of betweenMargin on each inner edge, so neighbouring cells
 * end up betweenMargin apart.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.utils.CommonUtil
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_my_downloads.view.*

class MyDownloadsAdapter(
    val context: Context,
    var episodes: ArrayList<Episode>,
    val listener: (Episode, Int, View) -> Unit
) : RecyclerView.Adapter<MyDownloadsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_my_downloads, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return episodes.size
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        val item = episodes[pos]
        // Prefer the locally stored image, fall back to the remote one
        ImageManager.loadImage(
            holder.containerView.imageIv,
            if (!CommonUtil.textIsEmpty(item.imageLocalUrl)) item.imageLocalUrl else item.imageSize?.size_300
        )
        holder.containerView.titleTv.text = item.title
        // The tap sends the item, its position at bind time and the whole row view.
        holder.containerView.setOnClickListener { listener.invoke(item, pos, holder.containerView) }
    }

    fun setItems(items: ArrayList<Episode>) {
        // Keeps the caller's list object without copying it.
        episodes = items
        notifyDataSetChanged()
    }

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer

    class ItemDecoration(
        val startMargin: Int,
        val betweenMargin: Int,
        val endMargin: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // During removal animations the position can be NO_POSITION. In that case the offsets
            // are left as they are.
            val pos = parent.getChildAdapterPosition(view)
            // This cast only works if the decoration is attached to a RecyclerView whose adapter
            // is a MyDownloadsAdapter.
            val adapter = parent.adapter as MyDownloadsAdapter
            if (pos != RecyclerView.NO_POSITION) {
                // Example with start 16, between 8, end 16 and three items: item 0 gets left 16
                // and right 4, item 1 gets 4 and 4, and item 2 gets left 4 and right 16. A single
                // item matches position 0 first, so its right side gets 4 instead of endMargin. An
                // odd betweenMargin is rounded down when halved.
                when (pos) {
                    0 -> {
                        outRect.left = startMargin
                        outRect.right = betweenMargin / 2
                    }
                    adapter.itemCount - 1 -> {
                        outRect.right = endMargin
                        outRect.left = betweenMargin / 2
                    }
                    else -> {
                        outRect.right = betweenMargin / 2
                        outRect.left = betweenMargin / 2
                    }
                }
            }
        }
    }
}
