/*
 * Declares the Room database for eight entity types at schema version 12 and hands out one shared
 * instance with a DAO accessor per entity. getInstance builds it lazily under double-checked
 * locking on a volatile field, allows queries on the main thread and registers a chain of
 * migrations that Room applies in order to bring a file at any version from 1 to 11 up to 12.
 * Every migration except 2→3 wraps its SQL in try/catch and only prints the stack trace, so a
 * failed statement leaves that part of the schema unchanged without raising the error out of
 * migrate.
 */
package com.melvelio.aravali.database

import android.content.Context
import android.database.SQLException

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.melvelio.aravali.database.dao.ChannelDao
import com.melvelio.aravali.database.dao.DeepLinkDao
import com.melvelio.aravali.database.dao.EpisodeClapDao
import com.melvelio.aravali.database.dao.EpisodeDownloadDao
import com.melvelio.aravali.database.dao.EpisodeUploadDao
import com.melvelio.aravali.database.dao.NotificationDao
import com.melvelio.aravali.database.dao.PlayerEventsDao
import com.melvelio.aravali.database.dao.SearchDao
import com.melvelio.aravali.database.entities.ChannelEntity
import com.melvelio.aravali.database.entities.DeepLinkEntity
import com.melvelio.aravali.database.entities.EpisodeClapEntity
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.database.entities.EpisodeUploadEntity
import com.melvelio.aravali.database.entities.NotificationEntity
import com.melvelio.aravali.database.entities.PlayerEventsEntity
import com.melvelio.aravali.database.entities.SearchEntity

/**
 * The version must equal the last target in the migration chain; a new schema needs a
 * Migration(12, 13) added to addMigrations, otherwise Room cannot open a version 12 file, as no
 * destructive fallback is configured.
 */
@Database(
    entities = [
        EpisodeDownloadEntity::class, ChannelEntity::class, PlayerEventsEntity::class, NotificationEntity::class,
        SearchEntity::class, EpisodeUploadEntity::class, DeepLinkEntity::class, EpisodeClapEntity::class
    ], version = 12
)
abstract class KukuFMDatabase : RoomDatabase() {

    /**
     * Room generates the implementations of these accessors when it builds the database.
     */
    abstract fun episodeDownloadDao(): EpisodeDownloadDao
    abstract fun channelDao(): ChannelDao
    abstract fun eventsDao(): PlayerEventsDao
    abstract fun searchDao(): SearchDao
    abstract fun notificationDao(): NotificationDao
    abstract fun episodeUploadDao(): EpisodeUploadDao
    abstract fun deepLinkDao(): DeepLinkDao
    abstract fun episodeClapDao(): EpisodeClapDao

    companion object {
        /**
         * Volatile so that a thread reading instance outside the lock sees an instance assigned
         * inside it by another thread.
         */
        @Volatile
        private var instance: KukuFMDatabase? = null

        fun getInstance(context: Context): KukuFMDatabase? {
            // The outer check skips locking once the database exists; the inner check stops two
            // threads that both passed it from building two instances.
            if (instance == null) {
                synchronized(KukuFMDatabase::class) {
                    // The application context keeps the singleton from holding an Activity, and
                    // allowMainThreadQueries lets DAO calls run on the UI thread, as in
                    // EDEDatabaseOperation.onPostExecute.
                    if (instance == null) instance = Room.databaseBuilder(
                        context.applicationContext, KukuFMDatabase::class.java, "kukufm.db"
                    ).allowMainThreadQueries()
                        .addMigrations(
                            MIGRATION_1_TO_2, MIGRATION_2_TO_3, MIGRATION_3_TO_4,
                            MIGRATION_4_TO_5, MIGRATION_5_TO_6, MIGRATION_6_TO_7,
                            MIGRATION_7_TO_8, MIGRATION_8_TO_9, MIGRATION_9_TO_10,
                            MIGRATION_10_TO_11, MIGRATION_11_TO_12
                        ).build()
                }
            }
            return instance
        }

        // DO NOT MAKE CHANGE TO THE EXISTING MIGRATION

        internal val MIGRATION_1_TO_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // If upload_attempt already exists, the ALTER fails and the failure is only
                // printed, leaving the version bump to continue.
                try {
                    // add new column to existing table
                    database.execSQL("ALTER TABLE episodes  ADD COLUMN upload_attempt INTEGER NOT NULL DEFAULT(0)")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Without try/catch, any failure here is thrown out of migrate. The rename carries
         * upload_attempt from 1→2 along, and migrations 4→5, 5→6, 8→9 and 10→11 target the renamed
         * episodes_upload table.
         */
        internal val MIGRATION_2_TO_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // rename existing episodes table to episodes_upload table
                database.execSQL("ALTER TABLE episodes RENAME TO episodes_upload")
                // With IF NOT EXISTS an existing table is kept as it is. At version 12 this table
                // holds these columns plus timestamp from 3→4 and percentage_downloaded and
                // pr_download_id from 8→9.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `episodes_download` " +
                            "(`id` INTEGER NOT NULL," +
                            "`channel_id` INTEGER NOT NULL," +
                            "`title` TEXT, `slug` TEXT, " +
                            "`description` TEXT, " +
                            "`image` TEXT, `image_sizes` TEXT," +
                            " `duration_s` INTEGER NOT NULL DEFAULT(0), " +
                            "`content` TEXT," +
                            " `is_liked` INTEGER NOT NULL, " +
                            "`n_likes` INTEGER NOT NULL DEFAULT(0)," +
                            " `published_on` TEXT," +
                            " `bigImage` TEXT, " +
                            "`published_on_formatted` TEXT, " +
                            "`n_comments` INTEGER NOT NULL DEFAULT(0), " +
                            "`is_shared` INTEGER NOT NULL, " +
                            "`category` TEXT, `channel` TEXT," +
                            " `thumbnail_image` TEXT, " +
                            "`tags` TEXT, " +
                            "`n_plays` INTEGER NOT NULL," +
                            " `playing` INTEGER NOT NULL, " +
                            "`n_counts` INTEGER NOT NULL DEFAULT(0), " +
                            "`audio_path` TEXT, `file_streaming_status` TEXT, " +
                            "`channel_name` TEXT, `audio_local_url` TEXT," +
                            " `image_local_url` TEXT, `uuid` TEXT, " +
                            "PRIMARY KEY(`id`))"
                )
                // is_followed and is_self are nullable integers, while the two counters default to
                // 0.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `channel` " +
                            "(`id` INTEGER NOT NULL, `title` TEXT, `slug` TEXT, " +
                            "`bigImage` TEXT, `language` TEXT, `author` TEXT, " +
                            "`description` TEXT, `image` TEXT, `thumbnail` TEXT, " +
                            "`badge` TEXT, `is_followed` INTEGER, " +
                            "`image_sizes` TEXT, `is_self` INTEGER, " +
                            "`n_followers` INTEGER NOT NULL DEFAULT(0), " +
                            "`n_listens` INTEGER NOT NULL DEFAULT(0), " +
                            "PRIMARY KEY(`id`))"
                )
            }
        }

        internal val MIGRATION_3_TO_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Only android.database.SQLException is caught here; any other exception type from
                // execSQL propagates, unlike the neighbouring migrations, which catch Exception.
                try {
                    // add new column to existing table
                    database.execSQL("ALTER TABLE episodes_download  ADD COLUMN timestamp INTEGER NOT NULL DEFAULT(0)")
                } catch (e: SQLException) {
                    e.printStackTrace()
                }
            }
        }

        internal val MIGRATION_4_TO_5: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing upload rows get percentage_uploaded 0 from the default.
                try {
                    // add new column to existing table
                    database.execSQL("ALTER TABLE episodes_upload  ADD COLUMN percentage_uploaded INTEGER NOT NULL DEFAULT(0)")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        internal val MIGRATION_5_TO_6: Migration = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Both statements share one try, so if adding aws_key fails, file_uploaded is not
                // added; aws_key has no default, so existing rows hold NULL.
                try {
                    database.execSQL("ALTER TABLE episodes_upload  ADD COLUMN aws_key TEXT") // aws_key
                    database.execSQL("ALTER TABLE episodes_upload  ADD COLUMN file_uploaded INTEGER NOT NULL DEFAULT(0)") // file_uploaded
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        internal val MIGRATION_6_TO_7: Migration = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    // Create new table
                    database.execSQL("CREATE TABLE IF NOT EXISTS `events`(`id` INTEGER NOT NULL,`event_name` TEXT,`session_id` TEXT,`timestamp` TEXT,`event_bundle` TEXT,PRIMARY KEY(`id`))")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }

        internal val MIGRATION_7_TO_8: Migration = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // key_word is UNIQUE and NOT NULL, so the table never holds two rows with the same
                // keyword.
                try {
                    // Create new table
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `search`(" +
                                "`id` INTEGER NOT NULL," +
                                "`timestamp` INTEGER NOT NULL," +
                                "`key_word` TEXT NOT NULL UNIQUE," +
                                "PRIMARY KEY(`id`))"
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // A separate try, so a failure creating search does not stop the notification
                // table from being created.
                try {
                    // Create new table
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `notification` (`id` INTEGER NOT NULL," +
                                "`notification_id` TEXT, " +
                                "PRIMARY KEY(`id`))"
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        internal val MIGRATION_8_TO_9: Migration = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The three statements run in sequence, so the first failure skips the rest; for
                // example, if percentage_downloaded already exists, neither pr_download_id nor the
                // episodes_upload timestamp is added.
                try {
                    database.execSQL("ALTER TABLE episodes_download ADD COLUMN percentage_downloaded INTEGER NOT NULL DEFAULT 0")
                    database.execSQL("ALTER TABLE episodes_download ADD COLUMN pr_download_id INTEGER NOT NULL DEFAULT 0")
                    database.execSQL("ALTER TABLE episodes_upload ADD COLUMN timestamp INTEGER NOT NULL DEFAULT 0")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        internal val MIGRATION_9_TO_10: Migration = object : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    // Both link columns are NOT NULL without defaults, which is workable only
                    // because the table starts empty.
                    database.execSQL("CREATE TABLE IF NOT EXISTS `deep_link`(`id` INTEGER NOT NULL,`original_link` TEXT NOT NULL,`short_link` TEXT NOT NULL,PRIMARY KEY(`id`))")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        internal val MIGRATION_10_TO_11: Migration = object : Migration(10, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    // The new column is nullable TEXT, so existing upload rows hold NULL.
                    database.execSQL("ALTER TABLE episodes_upload ADD COLUMN episode_publish_option TEXT")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        internal val MIGRATION_11_TO_12: Migration = object : Migration(11, 12) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    // clap_timestamps is NOT NULL with no default, which suits a new, empty table,
                    // while timestamp defaults to 0.
                    database.execSQL("CREATE TABLE IF NOT EXISTS `episode_clap`(`id` INTEGER NOT NULL,`episode_id` INTEGER NOT NULL,`seek_position` INTEGER NOT NULL,`clap_timestamps` TEXT NOT NULL,`timestamp` INTEGER NOT NULL DEFAULT(0),PRIMARY KEY(`id`))")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
