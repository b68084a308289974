/*
 * Sends 60 claps to one episode while the network has no capabilities. It then reads the clap
 * table until all 60 are stored and checks that each of the 20 positions has one row holding three
 * timestamps.
 */
package com.melvelio.aravali.managers

import android.net.ConnectivityManager
import com.google.gson.Gson
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.database.KukuFMDatabase
import com.melvelio.aravali.database.entities.EpisodeClapEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.Executors

/** EpisodeClapManager's rule: claps stored at once keep one row per episode and position, and none is lost. */
@RunWith(RobolectricTestRunner::class)
class EpisodeClapManagerTest {

    @Test
    fun clapsStoredAtOnceAreAllKeptInOneRowPerPosition() {
        AppHost.boot()
        // The network is down, so the claps stay stored for the worker.
        val connectivity = AppHost.app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        // There are 20 positions with 3 claps each, all for episode 101, so 60 claps in all.
        repeat(20) { position -> repeat(3) { EpisodeClapManager.sendClap(101, position, System.currentTimeMillis()) } }

        val dao = KukuFMDatabase.getInstance(AppHost.app)!!.episodeClapDao()
        // DAO reads run on their own thread, not on the test's main thread.
        val reader = Executors.newSingleThreadExecutor()
        // Each row becomes its position paired with the number of timestamps in its JSON array.
        val counts = { reader.submit<List<EpisodeClapEntity>> { dao.all }.get().map { it.seekPosition to Gson().fromJson(it.clapTimestamps, List::class.java).size } }
        AppHost.runUntil { counts().sumOf { it.second } >= 60 }
        // A second row for one position, or a lost clap, would change this list.
        assertEquals((0 until 20).map { it to 3 }, counts().sortedBy { it.first })
    }
}
