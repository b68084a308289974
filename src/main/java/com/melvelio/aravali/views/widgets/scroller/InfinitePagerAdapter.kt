package com.melvelio.aravali.views.widgets.scroller

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * A pager adapter that repeats its items, so the pager can be swiped (and auto-scrolled) on past
 * the last item back to the first. Subclasses give the real item count and build each item's view;
 * getItemView adds the view to the container itself.
 */
abstract class InfinitePagerAdapter : PagerAdapter() {

    abstract fun getItemCount(): Int

    abstract fun getItemView(position: Int, convertView: View?, container: ViewGroup?): View

    /**
     * One item is shown once; more items are repeated LOOPS times.
     */
    override fun getCount(): Int {
        val count = getItemCount()
        return if (count > 1) count * LOOPS else count
    }

    /**
     * The virtual position in the middle of the repeats that shows the first item.
     */
    fun getMiddlePosition(): Int {
        val count = getItemCount()
        return if (count > 1) count * (LOOPS / 2) else 0
    }

    fun getRealPosition(position: Int): Int {
        val count = getItemCount()
        return if (count == 0) 0 else position % count
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return getItemView(getRealPosition(position), null, container)
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    companion object {
        private const val LOOPS = 1000
    }
}
