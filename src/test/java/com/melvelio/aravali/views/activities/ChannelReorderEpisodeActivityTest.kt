/*
 * Exercises the episode reorder screen end to end. The test opens it from the channel screen,
 * moves a row through the ItemTouchHelper callback and saves. It then checks the fake server's
 * episode list and the channel screen. The h2000dp height gives room for both rows, so
 * findViewHolderForAdapterPosition finds holders for positions 0 and 1.
 */
package com.melvelio.aravali.views.activities

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.melvelio.aravali.views.fragments.ChannelUser
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The owner reorders a channel's episodes: Change order on the channel, a drag, Save; the server and the channel show the new order. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ChannelReorderEpisodeActivityTest {

    private fun serverOrder(): List<String> {
        // Reads the channel as the server now stores it; the titles keep the order of its episodes
        // array.
        val episodes = JSONObject(ChannelUser.server("/api/v1.4/channels/ashas-diary/")).getJSONArray("episodes")
        return (0 until episodes.length()).map { episodes.getJSONObject(it).getString("title") }
    }

    @Test
    fun aDraggedEpisodeIsSavedInItsNewPlace() {
        val main = ChannelUser.mainScreen()
        val channel = ChannelUser.channel(main, "ashas-diary")
        assertEquals(listOf("Week One", "Week Two"), ChannelUser.episodeTitles(channel))
        AppHost.tap(main, "Change order")
        val reorder = AppHost.next() as ChannelReorderEpisodeActivity
        // Lets the reorder screen load its list before rows are looked up.
        AppHost.run(500)
        val rcv = reorder.findViewById<RecyclerView>(R.id.rcv)!!
        // What ItemTouchHelper does while the first row is dragged below the second.
        val first = rcv.findViewHolderForAdapterPosition(0)!!
        val second = rcv.findViewHolderForAdapterPosition(1)!!
        // ItemTouchHelper keeps its callback in a private field, read by reflection so the move
        // needs no touch gesture.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(reorder.mItemTouchHelper) as ItemTouchHelper.Callback
        // onMove returns true when the adapter accepts row 0 moving onto row 1.
        assertTrue(callback.onMove(rcv, first, second))
        AppHost.run(300)
        AppHost.tap(reorder, "Save")

        // Waits for the screen to finish before reading the server's order.
        assertTrue(AppHost.runUntil { reorder.isFinishing })
        assertEquals(listOf("Week Two", "Week One"), serverOrder())
        // The channel screen updates asynchronously, so it is polled.
        assertTrue(AppHost.runUntil { ChannelUser.episodeTitles(channel) == listOf("Week Two", "Week One") })
    }

    @Test
    fun aSecondReorderFromTheSameChannelScreenIsSavedToo() {
        val main = ChannelUser.mainScreen()
        val channel = ChannelUser.channel(main, "ashas-diary")
        // Each round swaps the two episodes, so the list shown first is the target reversed: first
        // Week One, Week Two becomes Week Two, Week One, then back.
        for (order in listOf(listOf("Week Two", "Week One"), listOf("Week One", "Week Two"))) {
            AppHost.tap(main, "Change order")
            val reorder = AppHost.next() as ChannelReorderEpisodeActivity
            AppHost.run(500)
            // each episode listed once, in the channel's present order
            assertEquals(order.reversed(), AppHost.texts(reorder).filter { it.startsWith("Week ") })
            val rcv = reorder.findViewById<RecyclerView>(R.id.rcv)!!
            val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
                .get(reorder.mItemTouchHelper) as ItemTouchHelper.Callback
            assertTrue(callback.onMove(rcv, rcv.findViewHolderForAdapterPosition(0)!!, rcv.findViewHolderForAdapterPosition(1)!!))
            AppHost.run(300)
            AppHost.tap(reorder, "Save")

            assertTrue(AppHost.runUntil { reorder.isFinishing })
            assertEquals(order, serverOrder())
            assertTrue(AppHost.runUntil { ChannelUser.episodeTitles(channel) == order })
        }
    }
}
