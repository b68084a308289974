package com.melvelio.aravali.views.widgets.scroller

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that moves to the next page every [interval] ms once startAutoScroll is called. A
 * finger on the pager pauses it; it resumes on release. After the last page it goes back to the
 * first, and with an [InfinitePagerAdapter] it starts in the middle of the repeats so both
 * directions go on.
 */
class AutoScrollViewPager : ViewPager {

    var interval: Long = DEFAULT_INTERVAL
    private var isAutoScroll = false
    private var isStoppedByTouch = false
    private val scrollHandler = Handler(Looper.getMainLooper())

    private val scrollRunnable = object : Runnable {
        override fun run() {
            scrollOnce()
            scrollHandler.postDelayed(this, interval)
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(adapter)
        if (adapter is InfinitePagerAdapter) {
            setCurrentItem(adapter.getMiddlePosition(), false)
        }
    }

    fun startAutoScroll() {
        isAutoScroll = true
        scrollHandler.removeCallbacks(scrollRunnable)
        scrollHandler.postDelayed(scrollRunnable, interval)
    }

    fun stopAutoScroll() {
        isAutoScroll = false
        scrollHandler.removeCallbacks(scrollRunnable)
    }

    private fun scrollOnce() {
        val count = adapter?.count ?: return
        if (count <= 1) return
        val next = currentItem + 1
        if (next >= count) setCurrentItem(0, false) else setCurrentItem(next, true)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> if (isAutoScroll) {
                isStoppedByTouch = true
                stopAutoScroll()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (isStoppedByTouch) {
                isStoppedByTouch = false
                startAutoScroll()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDetachedFromWindow() {
        scrollHandler.removeCallbacks(scrollRunnable)
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isAutoScroll) startAutoScroll()
    }

    companion object {
        private const val DEFAULT_INTERVAL = 4000L
    }
}
