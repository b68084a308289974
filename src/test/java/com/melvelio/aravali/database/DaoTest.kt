/*
 * Tests each DAO of KukuFMDatabase against a real Robolectric SQLite file, by writing rows and
 * reading them back through the same DAOs. setUp swaps in an executor that runs LiveData work at
 * once on the test thread, so each LiveData observer has already been called when the next
 * statement runs. tearDown closes and forgets the shared instance and restores the default
 * executor. Each test is a short sequence of writes followed by reads that pin down conflict
 * handling, generated ids, ordering, status filters and the row counts that updates and deletes
 * return.
 */
package com.melvelio.aravali.database

import android.database.sqlite.SQLiteConstraintException
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import com.melvelio.aravali.database.entities.ChannelEntity
import com.melvelio.aravali.database.entities.DeepLinkEntity
import com.melvelio.aravali.database.entities.EpisodeClapEntity
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.database.entities.EpisodeUploadEntity
import com.melvelio.aravali.database.entities.NotificationEntity
import com.melvelio.aravali.database.entities.PlayerEventsEntity
import com.melvelio.aravali.database.entities.SearchEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DaoTest {
    private lateinit var db: KukuFMDatabase

    /**
     * Builds a download row from the entity's defaults, so only the id, channel, status and
     * timestamp that the queries filter or sort on differ between rows.
     */
    private fun episode(id: Int, channelId: Int, status: String, timestamp: Long) =
        EpisodeDownloadEntity().copy(id = id, channelId = channelId, fileStreamingStatus = status, timestamp = timestamp)

    @Before
    fun setUp() {
        // LiveData queries and their refreshes run at once, on the test's thread.
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
            override fun postToMainThread(runnable: Runnable) = runnable.run()
            override fun isMainThread() = true
        })
        // This works only because tearDown dropped the previous test's instance, so this call
        // builds a fresh database.
        db = KukuFMDatabase.getInstance(RuntimeEnvironment.getApplication())!!
    }

    @After
    fun tearDown() {
        resetDatabase()
        // Clearing the delegate puts the default executors back, so the synchronous one does not
        // carry over into other test classes.
        ArchTaskExecutor.getInstance().setDelegate(null)
    }

    @Test
    fun baseDaoReplacesOnConflictAndCountsUpdatesAndDeletes() {
        val dao = db.channelDao()
        // The second insert with id 5 replaces the whole row rather than merging into it: followed
        // falls back to its default, so the row equals an entity built without it.
        dao.insert(ChannelEntity(id = 5, title = "Old", followed = true, followersCount = 1, listensCount = 0))
        dao.insert(ChannelEntity(id = 5, title = "New", followersCount = 2, listensCount = 0))
        val row = dao.getById(5)
        assertEquals(ChannelEntity(id = 5, title = "New", followersCount = 2, listensCount = 0), row)

        assertEquals(1, dao.update(row.copy(self = false)))
        assertEquals(false, dao.getById(5).self)
        // Updates and deletes match on the primary key and return how many rows they changed, so
        // an id with no row (6) gives 0 and the existing one gives 1.
        assertEquals(0, dao.update(row.copy(id = 6)))
        assertEquals(0, dao.delete(row.copy(id = 6)))
        assertEquals(1, dao.delete(row))
        assertNull(dao.getById(5))
    }

    @Test
    fun zeroIdsAreGeneratedAndPlainInsertsRejectTakenIds() {
        // An id of 0 lets SQLite generate the key, and insert returns the new row id: 1 for the
        // first row and 2 for the second.
        assertEquals(1L, db.episodeUploadDao().insert(EpisodeUploadEntity(episodeId = 10)))
        assertEquals(2L, db.episodeUploadDao().insert(EpisodeUploadEntity(episodeId = 11)))

        val events = db.eventsDao()
        listOf("play", "pause", "seek").forEach { events.insert(PlayerEventsEntity(0, it)) }
        // Unlike the channel DAO, this insert does not replace on conflict: id 1 is already taken
        // by "play", so the insert throws.
        assertThrows(SQLiteConstraintException::class.java) { events.insert(PlayerEventsEntity(1, "again")) }
        // Rows come back in id order, so a limit of 2 gives play and pause.
        val firstTwo = events.selectEventsByLimit(2)
        assertEquals(listOf("play", "pause"), firstTwo.map { it.eventName })
        events.delete(firstTwo)
        // In SQLite a LIMIT of -1 means no limit, so this returns every row that is left, here
        // only id 3.
        assertEquals(listOf(3), events.selectEventsByLimit(-1).map { it.id })
    }

    @Test
    fun clapsComeOldestFirstAndDeepLinksKeepTheirFirstId() {
        val claps = db.episodeClapDao()
        claps.insertAll(EpisodeClapEntity(0, 41, 9, "[1]", 20), EpisodeClapEntity(0, 41, 12, "[2]", 10))
        // The seek-12 clap comes first because its last constructor value (10) is below the seek-9
        // clap's (20).
        assertEquals(listOf(12), claps.getByLimit(1).map { it.seekPosition })
        val clap = claps.getByEpisodeIdAndSeekPosition(41, 9)
        assertEquals(1, claps.update(clap.copy(clapTimestamps = "[1,3]")))
        assertEquals("[1,3]", claps.getByEpisodeIdAndSeekPosition(41, 9).clapTimestamps)
        // Episode 41 has no clap at seek position 10, so the lookup returns null instead of
        // throwing.
        assertNull(claps.getByEpisodeIdAndSeekPosition(41, 10))

        db.deepLinkDao().insert(DeepLinkEntity(0, "https://a", "https://s"))
        // A second row with the same original link is rejected even though its id differs, so the
        // lookup still returns the first short link.
        assertThrows(SQLiteConstraintException::class.java) { db.deepLinkDao().insert(DeepLinkEntity(1, "https://a", "https://t")) }
        assertEquals("https://s", db.deepLinkDao().getByOriginalLink("https://a").shortLink)
    }

    @Test
    fun downloadsAreCountedAndPickedByStatus() {
        val dao = db.episodeDownloadDao()
        dao.insertAll(
            episode(1, 7, "FINISHED", 30), episode(2, 7, "INQUEUE", 20), episode(3, 7, "PROGRESS", 10),
            episode(4, 7, "PAUSED", 5), episode(5, 8, "INQUEUE", 1)
        )
        // Channel 7 has four rows (ids 1 to 4) in any status, and only id 1 is FINISHED, which is
        // what the downloaded count includes.
        assertEquals(4, dao.getTotalEpisodesInChannel(7))
        assertEquals(1, dao.getTotalDownloadedEpisodesInChannel(7))
        // The queued row with timestamp 1 (id 5, channel 8) wins over id 2 at timestamp 20, so the
        // pick is not limited to one channel.
        assertEquals(5, dao.nextEpisodeForDownload.id)
        // Results are sorted by ascending timestamp: 3 (10), 2 (20), 1 (30). The PAUSED id 4 is
        // left out.
        assertEquals(listOf(3, 2, 1), dao.getEpisodesByChannelIdAndStatus(7, arrayOf("FINISHED", "INQUEUE", "PROGRESS")).map { it.id })
        assertEquals(listOf(4, 3), dao.getEpisodeByStatus(arrayOf("PAUSED", "PROGRESS")).map { it.id })
        // An empty status array matches nothing and does not raise an error.
        assertTrue(dao.getEpisodeByStatus(arrayOf()).isEmpty())

        dao.updateDownloadedEpisode(2, 55, "PROGRESS")
        // Only the percentage and the status change; the timestamp, 20, and every other field keep
        // their values.
        assertEquals(episode(2, 7, "PROGRESS", 20).copy(percentageDownload = 55), dao.getById(2))
        // The delete returns the four rows of channel 7, which leaves only id 5 in the table.
        assertEquals(4, dao.deleteDownloadedEpisodeInChannel(7))
        assertEquals(listOf(5), dao.select().map { it.id })
    }

    @Test
    fun liveQueriesEmitAgainWhenTheirTableChanges() {
        val dao = db.episodeDownloadDao()
        var failed: List<Int>? = null
        // Starting from a non-null value lets the assertNull below prove that the observer really
        // fired, with null for the missing id 2.
        var single: EpisodeDownloadEntity? = episode(0, 0, "", 0)
        var uploads: List<Int>? = null
        dao.getEpisodeByStatusLive(arrayOf("FAILED")).observeForever { list -> failed = list.map { it.id } }
        dao.getEpisodeLiveData(2).observeForever { single = it }
        db.episodeUploadDao().getByChannelIdAndStatus(7, arrayOf("PROGRESS")).observeForever { list -> uploads = list!!.map { it.episodeId } }
        assertEquals(emptyList<Int>(), failed)
        assertNull(single)

        dao.insert(episode(1, 7, "FAILED", 1))
        dao.insert(episode(2, 7, "FINISHED", 2))
        db.episodeUploadDao().insert(EpisodeUploadEntity(episodeId = 41, channelId = 7, status = "PROGRESS"))
        // Each insert invalidates its table, and with the synchronous executor every observer is
        // called again before these asserts.
        assertEquals(listOf(1), failed)
        assertEquals(2, single!!.id)
        assertEquals(listOf(41), uploads)
    }

    @Test
    fun searchHistoryKeepsTheFiveNewestKeywords() {
        val dao = db.searchDao()
        (1..7).forEach { dao.insert(SearchEntity(0, it.toLong(), "word$it")) }
        // The 100 passed here moves word1 ahead of word7 in the newest-first order.
        dao.update(dao.selectByKeyWord("word1").single(), 100)
        // Despite its name, this trim keeps five rows, the five highest (100, 7, 6, 5, 4), and
        // drops word2 and word3.
        dao.deleteMoreThenTenItems()
        assertEquals(listOf("word1", "word7", "word6", "word5", "word4"), dao.select().map { it.keyWord })
        // selectByWord takes a LIKE pattern, so the caller supplies the % wildcards.
        assertEquals(listOf("word1"), dao.selectByWord("%1%").map { it.keyWord })
        dao.deleteAll()
        assertTrue(dao.select().isEmpty())
    }

    @Test
    fun notificationsAreFoundByTheirNotificationIdsAndReplacedByKey() {
        val dao = db.notificationDao()
        dao.insert(*listOf("a", "b", "c").map { NotificationEntity().apply { notificationId = it } }.toTypedArray())
        // The unknown id "z" is skipped, and the result order is not relied on, so it is sorted
        // first.
        assertEquals(listOf("a", "c"), dao.getByNotificationIds(arrayOf("a", "c", "z")).mapNotNull { it.notificationId }.sorted())

        val b = dao.getByNotificationId("b")
        // Inserting with b's generated id replaces that row, so the key "b" no longer finds
        // anything.
        dao.insert(NotificationEntity().apply { id = b.id; notificationId = "b2" })
        assertNull(dao.getByNotificationId("b"))
        // update takes several entities and counts only the rows it matched: b's row counts, and
        // id 99 has no row, so the result is 1.
        assertEquals(1, dao.update(b.apply { notificationId = "b3" }, NotificationEntity().apply { id = 99 }))
        assertEquals("b3", dao.getById(b.id).notificationId)
    }
}
