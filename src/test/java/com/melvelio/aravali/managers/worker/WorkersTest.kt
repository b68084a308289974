/*
 * Checks that the clap and player-event workers send what their managers store, or keep it and
 * retry. Records handed to EpisodeClapManager and PlayerEventsManager go into the app's database
 * and are sent by background work. Each test reads the result from three places: the WorkInfo
 * states found under the worker's tag, the counts that the server returns through the API service,
 * and the rows left in the database. setUp boots the app before each test and clears the managers'
 * WorkManager and work id, so each test begins with none left over from an earlier test.
 */
package com.melvelio.aravali.managers.worker

import android.os.Bundle
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.database.KukuFMDatabase
import com.melvelio.aravali.managers.EpisodeClapManager
import com.melvelio.aravali.managers.PlayerEventsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The clap and player-event workers as their managers schedule them: sent to the server, or kept and retried. */
@RunWith(RobolectricTestRunner::class)
class WorkersTest {

    /**
     * Blocks for the first response from the API service; the !! calls make a missing body or
     * episode throw, which fails the test.
     */
    private fun episode() = KukuFMApplication.getInstance().getAPIService()
        .getEpisodeInfo("night-tales", "the-well").blockingFirst()!!.body()!!.episode!!

    /**
     * WorkManager tags each request with its worker's class name, so this finds all work of that
     * worker; get() blocks until the list is ready.
     */
    private fun works(worker: Class<*>): List<WorkInfo> = WorkManager.getInstance().getWorkInfosByTag(worker.name).get()

    @Before
    fun setUp() {
        AppHost.boot()
        // The managers are app-wide objects: a test before this one in the JVM left them its WorkManager.
        for (manager in listOf(EpisodeClapManager, PlayerEventsManager)) {
            // Both fields are set to null by reflection on each manager's own class, and an
            // unknown name throws here.
            for (name in listOf("workManager", "workId")) {
                manager.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(manager, null)
            }
        }
    }

    @Test
    fun clapsAreSentByTheirWorkerAndThenDeleted() {
        val dao = KukuFMDatabase.getInstance(AppHost.app)!!.episodeClapDao()
        val before = episode().userClaps
        EpisodeClapManager.sendClap(103, 12, System.currentTimeMillis())
        // Waits until the first clap's row is stored before sending a second clap that is one
        // millisecond later.
        AppHost.runUntil { dao.getByLimit(10).isNotEmpty() }
        EpisodeClapManager.sendClap(103, 12, System.currentTimeMillis() + 1)
        // the second clap is stored in the background: it may come after the first one's work has sent and deleted its row
        assertTrue(works(EpisodeClapWorker::class.java).toString() + dao.getByLimit(10).map { it.clapTimestamps }, AppHost.runUntil(15_000) {
            // Passes only when some clap work has SUCCEEDED, no clap rows remain, and the server
            // counts exactly two more claps; otherwise the message shows the work infos and the
            // stored timestamps.
            works(EpisodeClapWorker::class.java).any { it.state == WorkInfo.State.SUCCEEDED } && dao.getByLimit(10).isEmpty() && episode().userClaps == before + 2
        })
    }

    @Test
    fun aClapTheServerRefusesIsKeptAndItsWorkRetried() {
        val dao = KukuFMDatabase.getInstance(AppHost.app)!!.episodeClapDao()
        EpisodeClapManager.sendClap(999, 3, System.currentTimeMillis())
        assertTrue(works(EpisodeClapWorker::class.java).toString(), AppHost.runUntil(15_000) {
            // ENQUEUED with runAttemptCount 1 means the work has run once and been put back to
            // retry.
            works(EpisodeClapWorker::class.java).any { it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount == 1 }
        })
        assertEquals(listOf(999), dao.getByLimit(10).map { it.episodeId })
        // Deletes the kept row so the next test using this database starts with no claps.
        dao.delete(dao.getByLimit(10))
    }

    @Test
    fun playerEventsAreSentByTheirWorker() {
        val before = episode().nPlays
        // A nanoTime session id differs on each run, and episode_id is passed as an int here.
        PlayerEventsManager.sendEvent("episode_played", "session-${System.nanoTime()}", Bundle().apply { putInt("episode_id", 103) })
        assertTrue(works(PlayerEventDispatcherWorker::class.java).toString(),
            AppHost.runUntil(15_000) { works(PlayerEventDispatcherWorker::class.java).any { it.state == WorkInfo.State.SUCCEEDED } && episode().nPlays == before + 1 })
        assertTrue(KukuFMDatabase.getInstance(AppHost.app)!!.eventsDao().selectEventsByLimit(10).isEmpty())
    }

    @Test
    fun playerEventsTheServerFailsOnAreKeptAndTheirWorkRetried() {
        val dao = KukuFMDatabase.getInstance(AppHost.app)!!.eventsDao()
        // Here episode_id is the string slug, not the numeric id, and the test expects the server
        // to fail on it.
        PlayerEventsManager.sendEvent("episode_played", "session-${System.nanoTime()}", Bundle().apply { putString("episode_id", "the-well") })
        assertTrue(works(PlayerEventDispatcherWorker::class.java).toString(), AppHost.runUntil(15_000) {
            works(PlayerEventDispatcherWorker::class.java).any { it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount == 1 }
        })
        assertEquals(listOf("episode_played"), dao.selectEventsByLimit(10).map { it.eventName })
        // Deletes the kept event so the next test starts with an empty table.
        dao.delete(dao.selectEventsByLimit(10))
    }
}
