/*
 * Checks how KukuFMDatabase opens its file: getInstance returns one shared instance stored in
 * kukufm.db at schema version 12, and a file left at version 1 is migrated step by step without
 * losing its rows. resetDatabase runs after each test. It closes the instance through its private
 * static field and clears that field, so the next test starts from scratch. The migration test
 * writes an old episodes table by hand with plain SQLiteDatabase before any getInstance call, then
 * reads the result back through the current DAOs.
 */
package com.melvelio.aravali.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.melvelio.aravali.database.entities.ChannelEntity
import com.melvelio.aravali.database.entities.DeepLinkEntity
import com.melvelio.aravali.database.entities.SearchEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Drops the app-wide instance, so that the next getInstance opens this test's own file. */
fun resetDatabase() {
    // The field is private, so reflection is the only way to reach it. It is static, so get and
    // set take null as the receiver.
    val field = KukuFMDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as KukuFMDatabase?)?.close()
    // A cleared field makes the next getInstance build a new database instead of reusing the
    // closed one.
    field.set(null, null)
}

@RunWith(RobolectricTestRunner::class)
class KukuFMDatabaseTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = resetDatabase()

    @Test
    fun getInstanceOpensOneSharedDatabaseInTheAppFile() {
        val db = KukuFMDatabase.getInstance(context)!!
        assertSame(db, KukuFMDatabase.getInstance(context))
        db.channelDao().insert(ChannelEntity(id = 5, title = "Ram Katha", followersCount = 3, listensCount = 0))

        assertEquals("Ram Katha", db.channelDao().getById(5).title)
        // The database's version is the schema version the migrated test below must reach.
        assertEquals(12, db.openHelper.readableDatabase.version)
        assertEquals(context.getDatabasePath("kukufm.db").path, db.openHelper.readableDatabase.path)
    }

    @Test
    fun versionOneFileRunsEveryMigrationAndKeepsItsRows() {
        // The file is created at the same path that getInstance opens, so Room finds an existing
        // database rather than a new one.
        val file = context.getDatabasePath("kukufm.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL(
                "CREATE TABLE episodes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, episode_id INTEGER NOT NULL, " +
                        "channel_id INTEGER NOT NULL, language_id INTEGER NOT NULL, title TEXT, description TEXT, " +
                        "tags TEXT, iconPath TEXT, audioPath TEXT, status TEXT, uuid TEXT)"
            )
            it.execSQL("INSERT INTO episodes (episode_id, channel_id, language_id, title, status) VALUES (41, 7, 1, 'Draft', 'FAILED')")
            // Setting user_version to 1 makes Room run every migration from 1 upward.
            it.version = 1
        }

        // Opening runs 1→2 … 11→12, and validateMigration checks every table against the entities.
        val db = KukuFMDatabase.getInstance(context)!!
        // Reading episode 41 through the upload DAO shows the migrations carried the old episodes
        // row into the upload table. The title is kept, and the columns added later read as 0,
        // false and null.
        val upload = db.episodeUploadDao().getByEpisodeId(41)
        assertEquals("Draft", upload.title)
        assertEquals(0, upload.uploadAttempt)
        assertFalse(upload.isFileUploaded)
        assertNull(upload.episodeTimePublishOption)
        // The migrated row, with status FAILED, is the only row the pending query returns.
        assertEquals(listOf(upload), db.episodeUploadDao().pendingEpisodes())
        assertEquals(12, db.openHelper.readableDatabase.version)

        // The tables the steps created take the DAOs' rows.
        db.searchDao().insert(SearchEntity(0, 1, "ram"))
        db.deepLinkDao().insert(DeepLinkEntity(0, "https://a", "https://s"))
        assertEquals(listOf(1), db.searchDao().selectByKeyWord("ram"))
        assertEquals("https://s", db.deepLinkDao().getByOriginalLink("https://a").shortLink)
    }
}
