/*
 * Exercises four custom views on Robolectric's application context, without an activity. It covers
 * the clap button's counting and its listener, and the expandable description's line limit. It
 * also covers the banner pager's looping adapter and auto scroll, and the waveform's conversions
 * between pixels, time and frames for a recording read from a temporary file.
 */
package com.melvelio.aravali.views.widgets

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.melvelio.aravali.utils.recorder.KuKuMediaRecorder
import com.melvelio.aravali.views.widgets.clap.ClapFAB
import com.melvelio.aravali.views.widgets.scroller.AutoScrollViewPager
import com.melvelio.aravali.views.widgets.scroller.InfinitePagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {

    private val context = RuntimeEnvironment.getApplication()

    /** Episode rows send a clap only while isMaxReached is false; the count stops at the maximum. */
    @Test
    fun clapStopsAtTheMaximum() {
        val clap = ClapFAB(context)
        val reports = ArrayList<Pair<Int, Boolean>>()
        clap.listener = object : ClapFAB.OnClapListener {
            override fun onFabClapped(clapFab: ClapFAB, count: Int, isMaxReached: Boolean) {
                reports.add(count to isMaxReached)
            }
        }
        // Starting two below MAX_CLAPS, the three clicks report MAX_CLAPS−1 not at max, then
        // MAX_CLAPS not at max, then MAX_CLAPS again with max reached. So a click at the maximum
        // does not raise the count.
        clap.setClapCount(ClapFAB.MAX_CLAPS - 2)
        repeat(3) { clap.performClick() }
        assertEquals(listOf(ClapFAB.MAX_CLAPS - 1 to false, ClapFAB.MAX_CLAPS to false, ClapFAB.MAX_CLAPS to true), reports)
        clap.reset()
        // reset brings the count back to zero.
        assertEquals(0, clap.clapCount)
    }

    @Test
    fun descriptionTogglesBetweenItsFirstLinesAndAll() {
        val text = ExpandableTextView(context)
        val events = ArrayList<String>()
        text.addOnExpandListener(object : ExpandableTextView.OnExpandListener {
            override fun onExpand(view: ExpandableTextView) { events.add("expand") }
            override fun onCollapse(view: ExpandableTextView) { events.add("collapse") }
        })
        // The view is collapsed by default to three lines, and expanding lifts the limit to
        // Int.MAX_VALUE. Each toggle reports exactly one event.
        assertEquals(3, text.maxLines)
        text.toggle()
        assertEquals(Int.MAX_VALUE, text.maxLines)
        text.toggle()
        assertEquals(3, text.maxLines)
        assertEquals(listOf("expand", "collapse"), events)
    }

    /** The banner pager starts on the first banner in the middle of the repeats and moves on by itself. */
    @Test
    fun bannerPagerRepeatsAndScrollsOn() {
        val pager = AutoScrollViewPager(context)
        val adapter = object : InfinitePagerAdapter() {
            override fun getItemCount() = 3
            override fun getItemView(position: Int, convertView: View?, container: ViewGroup?): View {
                val view = TextView(context).apply { text = "$position" }
                container?.addView(view)
                return view
            }
        }
        pager.adapter = adapter
        // count reports more pages than the three real items, which is what lets the pager loop.
        assertTrue(adapter.count > adapter.getItemCount())
        // getRealPosition maps a page back to its item, and the pager starts on a page that maps
        // to item 0.
        assertEquals(0, adapter.getRealPosition(pager.currentItem))
        pager.startAutoScroll()
        // Advances the main looper's clock by one interval, so the scheduled auto-scroll step
        // runs.
        ShadowLooper.idleMainLooper(pager.interval, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(1, adapter.getRealPosition(pager.currentItem))
        // Stopped so that no scroll is left scheduled after the test.
        pager.stopAutoScroll()
    }

    /** The edit screen trims by what the waveform converts: pixels to seconds and to the recorder's frames. */
    @Test
    fun waveformConvertsPixelsToTimeAndFramesOfTheRecording() {
        val file = java.io.File.createTempFile("recording", ".pcm")
        // 44100 × 2 × 2 = 176,400 zero bytes, which the expected maxPos below treats as two
        // seconds.
        file.writeBytes(ByteArray(44100 * 2 * 2))
        val waveform = WaveformView(context)
        waveform.setKuKuMediaRecorder(KuKuMediaRecorder(file.absolutePath, 44100, 1))
        waveform.recomputeHeights(1f)

        assertTrue(waveform.isInitialized)
        // Frames per second are the sample rate divided by the recorder's samples per frame.
        val framesPerSecond = 44100.0 / KuKuMediaRecorder.SAMPLES_PER_FRAME
        // A partial last frame still counts, hence the ceiling.
        assertEquals(Math.ceil(2 * framesPerSecond).toInt(), waveform.maxPos())
        // Round trips are exact only to one frame, so the tolerance is one frame's duration: in
        // seconds here, and in milliseconds below.
        assertEquals(1.0, waveform.pixelsToSeconds(waveform.secondsToPixels(1.0)), 1.0 / framesPerSecond)
        // secondsToFrames truncates.
        assertEquals(framesPerSecond.toInt(), waveform.secondsToFrames(1.0))
        assertEquals(1500.0, waveform.pixelsToMillisecs(waveform.millisecsToPixels(1500)).toDouble(), 1000 / framesPerSecond)
        // Removes the temporary recording.
        file.delete()
    }
}
