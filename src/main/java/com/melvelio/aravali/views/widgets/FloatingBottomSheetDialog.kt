/*
 * Shows a list in a rounded bottom sheet dialog: the given layout resource is inflated, its
 * RecyclerView gets a vertical LinearLayoutManager, a CommonListAdapter over mData and a divider
 * between rows, and the inflated view becomes the dialog's content. All of this runs from the
 * initializer, so the dialog is ready to show once constructed. A tap on a row goes from the
 * adapter's click listener to the listener lambda, with the item and its position.
 */
package com.melvelio.aravali.views.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melvelio.aravali.R
import com.melvelio.aravali.views.adapter.CommonListAdapter

class FloatingBottomSheetDialog(
    var resource: Int,
    var mData: ArrayList<Any>,
    var inflater: LayoutInflater,
    var ct: Context,
    var sleepTimer: Boolean = false,
    var listener: (item: Any, position: Int) -> Unit
) : BottomSheetDialog(ct, R.style.RoundedBottomSheetDialog) {

    init {
        setView()
    }

    private fun setView() {
        val dialogView: View? = inflater.inflate(resource, null)
        val adapter = CommonListAdapter(ct, mData, sleepTimer, true)
        val recyclerView: RecyclerView? = dialogView?.findViewById(com.kukufm.audiobook.R.id.recyclerview)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.setHasFixedSize(true)
        recyclerView?.addItemDecoration(
            DividerItemDecorator(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.separator
                )
            )
        )
        recyclerView?.adapter = adapter
        adapter.setClickListener(object : CommonListAdapter.ItemClickListener {
            override fun onItemClick(item: Any, itemPosition: Int) {
                listener.invoke(item, itemPosition)
            }
        })
        setContentView(dialogView)
    }

    /**
     * Draws a divider below each visible child except the last one, spanning the width between the
     * RecyclerView's left and right padding.
     */
    class DividerItemDecorator(private val mDivider: Drawable?) : RecyclerView.ItemDecoration() {
        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight
            // The loop runs from 0 to childCount - 2 inclusive, which leaves out the last child:
            // with 5 visible children it draws 4 dividers, and with 0 or 1 child the range is
            // empty.
            val childCount = parent.childCount - 2
            for (i in 0..childCount) {
                val child = parent.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams
                // Each divider starts under the child's bottom margin and is as tall as the
                // drawable's intrinsic height.
                val top = child.bottom + params.bottomMargin
                val bottom = top + mDivider!!.intrinsicHeight
                mDivider?.setBounds(left, top, right, bottom)
                mDivider?.draw(canvas)
            }
        }
    }
}
