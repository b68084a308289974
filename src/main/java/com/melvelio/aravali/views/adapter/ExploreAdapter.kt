/*
 * Builds a vertical list of explore sections from an ExploreDataResponse, where each section of
 * type "mixed_items" becomes a header over a nested three-column grid backed by MixedItemAdapter.
 * A click in the nested grid passes the clicked item and its index to the listener, then sends an
 * "explore_box_clicked" event through EventsManager with details of the box and its section.
 * GridItemDecoration splits the spacing between the columns of that grid.
 * WrapContentGridLayoutManager runs the normal grid layout but logs an IndexOutOfBoundsException
 * instead of letting it propagate. ItemDecoration applies fixed margins, with separate spacing for
 * the first and last rows.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.ExploreDataItem
import com.melvelio.aravali.model.response.ExploreDataResponse
import com.melvelio.aravali.utils.DebugLogger

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_explore_grid.*

class ExploreAdapter(val context: Context, exploreDataResponse: ExploreDataResponse, val listener:(Any, Int)->Unit) : RecyclerView.Adapter<ExploreAdapter.ViewHolder>() {
    // Rows are stored as Any and their kind is checked in getItemViewType.
    private val commonItemLists = arrayListOf<Any>()
    var pageNo: Int = 1

    companion object {
        const val PROGRESS_VIEW = 0
        const val MIXED_ITEMS = 1
    }

    // A null or empty dataItems leaves the list empty, so the adapter reports zero rows.
    init {
        exploreDataResponse.dataItems?.let {
            if (it.isNotEmpty())
                commonItemLists.addAll(it)
        }
    }

    override fun getItemViewType(position: Int): Int {
        if(commonItemLists[position] is ExploreDataItem){
            val data = (commonItemLists[position] as ExploreDataItem)
            // Only the exact type "mixed_items" gives MIXED_ITEMS; every other row falls through
            // to -1.
            if(data.type?.equals("mixed_items")!!){
                return MIXED_ITEMS
            }
        }
        return -1
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_explore_grid, parent, false), viewType)
    }

    override fun getItemCount(): Int {
        return commonItemLists.size
    }

    // Rows of any other view type are inflated from the same layout but nothing is bound to them.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder.itemViewType) {
            MIXED_ITEMS -> setMixedView(holder)
        }
    }

    private fun setMixedView(holder: ViewHolder) {
        val item = commonItemLists[holder.adapterPosition] as ExploreDataItem?
        holder.channelsHeaderTv.text = item?.title
        holder.channelsHeaderMore.visibility = View.GONE

        if (item?.mixedItems != null) {
            // A new nested adapter is built on every bind, and its click lambda captures this
            // section's item, so the event reports the section that is currently bound to the
            // holder.
            val adapter = MixedItemAdapter(
                context,
                item?.mixedItems!!
            ) { it, position ->
                listener.invoke(it, position)
                EventsManager.setEventName("explore_box_clicked")
                    .addProperty("box_type", item?.type)
                    .addProperty("box_slug", it.slug)
                    .addProperty("box_title", it.title)
                    .addProperty("section_name", item?.title)
                    .addProperty("section_slug", item?.slug)
                    .addProperty("box_index", position)
                    .addProperty("box_uri", it.uri)
                    .send()
            }
            holder.channelsRcv.layoutManager = WrapContentGridLayoutManager(context, 3)
            // Holders are recycled, so the decoration is added only when none is present;
            // otherwise the offsets would stack on every bind.
            if (holder.channelsRcv.itemDecorationCount == 0)
                holder.channelsRcv.addItemDecoration(
                    GridItemDecoration(
                        context.resources.getDimensionPixelSize(R.dimen.dp_15),
                        3
                    )
                )
            holder.channelsRcv.adapter = adapter
        }
    }

    class ViewHolder(override val containerView: View?, val viewType: Int) : RecyclerView.ViewHolder(containerView!!), LayoutContainer

    // Left and right margins are fixed. Adapter position 0 gets firstItemSpace on top, and the
    // last position gets lastItemSpace at the bottom when lastItemSpace is nonzero. For example,
    // with topMargin 8 and firstItemSpace 20, the first row gets a top offset of 20 and every
    // other row gets 8.
    class ItemDecoration(
        val leftMargin: Int,
        val topMargin: Int,
        val rightMargin: Int,
        val bottomMargin: Int,
        val lastItemSpace: Int,
        val firstItemSpace: Int
    ) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            outRect.left = leftMargin
            outRect.right = rightMargin
            if (lastItemSpace != 0) {
                outRect.bottom = if (parent.getChildAdapterPosition(view) == parent.adapter!!.itemCount - 1) {
                    lastItemSpace
                } else {
                    bottomMargin
                }
            } else
                outRect.bottom = bottomMargin

            outRect.top = if (parent.getChildAdapterPosition(view) == 0) {
                firstItemSpace
            } else {
                topMargin
            }
        }
    }

    class GridItemDecoration(
        private var mSizeGridSpacingPx: Int,
        private var mGridSize: Int
    ) : RecyclerView.ItemDecoration() {


        /**
         * This flag carries over between calls, so the result for a middle column depends on
         * whether the call before it was for a first column.
         */
        private var mNeedLeftSpacing = false

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {

            // This is how much each column must give up so that the gaps sum to the spacing. For
            // example, with width 300, 3 columns and 15px spacing, it is 300/3 − (300 − 30)/3 =
            // 100 − 90 = 10.
            val frameWidth = (parent.width / mGridSize) - ((parent.width.toFloat() - (mSizeGridSpacingPx.toFloat() * (mGridSize - 1))) / mGridSize).toInt()

            val mItemPosition = (view.layoutParams as RecyclerView.LayoutParams).viewAdapterPosition

            // The first row has no top offset; every later row gets half the spacing above it.
            if (mItemPosition < mGridSize) {
                outRect.top = 0
            } else {
                outRect.top = mSizeGridSpacingPx / 2
            }

            when {
                // Continuing the example, column 0 gets right 10, column 2 gets left 10, and the
                // middle column takes the mNeedLeftSpacing branch with left 5 and right 5. The
                // gaps are 10+5 and 5+10, both 15, and each item loses 10px.
                mItemPosition % mGridSize == 0 -> {
                    outRect.left = 0
                    outRect.right = frameWidth
                    mNeedLeftSpacing = true
                }
                (mItemPosition + 1) % mGridSize == 0 -> {
                    mNeedLeftSpacing = false
                    outRect.right = 0
                    outRect.left = frameWidth
                }
                mNeedLeftSpacing -> {
                    mNeedLeftSpacing = false
                    outRect.left = mSizeGridSpacingPx - frameWidth
                    if ((mItemPosition + 2) % mGridSize == 0) {
                        outRect.right = mSizeGridSpacingPx - frameWidth
                    } else {
                        outRect.right = mSizeGridSpacingPx / 2
                    }
                }
                (mItemPosition + 2) % mGridSize == 0 -> {
                    mNeedLeftSpacing = false
                    outRect.left = mSizeGridSpacingPx / 2
                    outRect.right = mSizeGridSpacingPx - frameWidth
                }
                else -> {
                    mNeedLeftSpacing = false
                    outRect.left = mSizeGridSpacingPx / 2
                    outRect.right = mSizeGridSpacingPx / 2
                }
            }
            // No bottom offset is set, so the vertical gap between rows comes only from the top
            // offsets.
            outRect.bottom = 0
        }

    }

    inner class WrapContentGridLayoutManager(mContext: Context, spanCount: Int) : GridLayoutManager(
        mContext,
        spanCount
    ) {

        override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
            // An IndexOutOfBoundsException thrown during layout is logged and swallowed, so it
            // does not propagate out of this layout pass.
            try {
                super.onLayoutChildren(recycler, state)
            } catch ( e: IndexOutOfBoundsException) {
                DebugLogger.e("Error", "IndexOutOfBoundsException in RecyclerView happens")
            }
        }

    }
}
