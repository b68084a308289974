/*
 * Builds and opens the app's local SQLite database through the Room library: eight tables for
 * downloaded episodes, channels, player events, notifications, searches, uploads, deep links and
 * episode claps. createOpenHelper hands Room an open-helper callback that creates, drops and
 * validates those tables, and Room calls back into it when the file is first created, opened or
 * migrated. createInvalidationTracker registers the same eight table names so that observers learn
 * of writes. clearAllTables empties every table in one transaction. Each DAO getter builds its
 * implementation once, on first call, and then reuses it, so the whole process shares one DAO
 * instance per type.
 */
package com.melvelio.aravali.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.melvelio.aravali.database.dao.ChannelDao;
import com.melvelio.aravali.database.dao.ChannelDao_Impl;
import com.melvelio.aravali.database.dao.DeepLinkDao;
import com.melvelio.aravali.database.dao.DeepLinkDao_Impl;
import com.melvelio.aravali.database.dao.EpisodeClapDao;
import com.melvelio.aravali.database.dao.EpisodeClapDao_Impl;
import com.melvelio.aravali.database.dao.EpisodeDownloadDao;
import com.melvelio.aravali.database.dao.EpisodeDownloadDao_Impl;
import com.melvelio.aravali.database.dao.EpisodeUploadDao;
import com.melvelio.aravali.database.dao.EpisodeUploadDao_Impl;
import com.melvelio.aravali.database.dao.NotificationDao;
import com.melvelio.aravali.database.dao.NotificationDao_Impl;
import com.melvelio.aravali.database.dao.PlayerEventsDao;
import com.melvelio.aravali.database.dao.PlayerEventsDao_Impl;
import com.melvelio.aravali.database.dao.SearchDao;
import com.melvelio.aravali.database.dao.SearchDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database class. Its table DDL, its validation schemas, its invalidation-tracker table
 * list and its clear-all list each name the same eight tables, so adding, renaming or removing a
 * table means editing all four places in step.
 */
public final class KukuFMDatabase_Impl extends KukuFMDatabase {
  /**
   * Cached DAO instances, one per field, all null until the matching getter first runs. They are
   * volatile so that a thread reading a non-null value outside the lock also sees a fully
   * constructed object.
   */
  private volatile EpisodeDownloadDao _episodeDownloadDao;

  private volatile ChannelDao _channelDao;

  private volatile PlayerEventsDao _playerEventsDao;

  private volatile NotificationDao _notificationDao;

  private volatile SearchDao _searchDao;

  private volatile EpisodeUploadDao _episodeUploadDao;

  private volatile DeepLinkDao _deepLinkDao;

  private volatile EpisodeClapDao _episodeClapDao;

  /**
   * Wraps the schema logic in a RoomOpenHelper callback and hands it to the configured SQLite
   * open-helper factory. Room then calls the delegate methods below at the matching points in the
   * database lifecycle.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with schema version 12. Room compares this with the version stored in
    // the database file to decide whether migrations must run before the database is usable.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(12) {
      // Runs only when the database file is new. Every statement uses IF NOT EXISTS, so running it
      // again over existing tables changes nothing.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The id here is a plain INTEGER primary key without AUTOINCREMENT, so callers must supply
        // it. Inserting an id that already exists conflicts rather than getting a fresh key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `episodes_download` (`id` INTEGER NOT NULL, `channel_id` INTEGER NOT NULL, `title` TEXT, `slug` TEXT, `description` TEXT, `image` TEXT, `image_sizes` TEXT, `duration_s` INTEGER NOT NULL, `content` TEXT, `is_liked` INTEGER NOT NULL, `n_likes` INTEGER NOT NULL, `published_on` TEXT, `bigImage` TEXT, `published_on_formatted` TEXT, `n_comments` INTEGER NOT NULL, `is_shared` INTEGER NOT NULL, `category` TEXT, `channel` TEXT, `thumbnail_image` TEXT, `tags` TEXT, `n_plays` INTEGER NOT NULL, `playing` INTEGER NOT NULL, `n_counts` INTEGER NOT NULL, `audio_path` TEXT, `file_streaming_status` TEXT, `channel_name` TEXT, `audio_local_url` TEXT, `image_local_url` TEXT, `uuid` TEXT, `timestamp` INTEGER NOT NULL, `percentage_downloaded` INTEGER NOT NULL, `pr_download_id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Same explicit-id scheme as the downloads table. is_followed and is_self are INTEGER
        // columns without NOT NULL, so they can hold null, while the two counters cannot.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `channel` (`id` INTEGER NOT NULL, `title` TEXT, `slug` TEXT, `bigImage` TEXT, `language` TEXT, `author` TEXT, `description` TEXT, `image` TEXT, `thumbnail` TEXT, `badge` TEXT, `is_followed` INTEGER, `image_sizes` TEXT, `is_self` INTEGER, `n_followers` INTEGER NOT NULL, `n_listens` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // This and the remaining tables use AUTOINCREMENT ids, so SQLite assigns the key when a
        // row is inserted with no id. In this table timestamp is TEXT, whereas the other tables
        // store timestamp as INTEGER NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_name` TEXT, `session_id` TEXT, `timestamp` TEXT, `event_bundle` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notification` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `notification_id` TEXT)");
        // key_word is NOT NULL, so inserting a search row whose key_word is null fails with a
        // constraint error.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `search` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `key_word` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `episodes_upload` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `episode_id` INTEGER NOT NULL, `channel_id` INTEGER NOT NULL, `language_id` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `tags` TEXT, `iconPath` TEXT, `audioPath` TEXT, `status` TEXT, `uuid` TEXT, `upload_attempt` INTEGER NOT NULL, `percentage_uploaded` INTEGER NOT NULL, `aws_key` TEXT, `file_uploaded` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `episode_publish_option` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `deep_link` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `original_link` TEXT NOT NULL, `short_link` TEXT NOT NULL)");
        // clap_timestamps is a single NOT NULL TEXT column rather than a child table, so any list
        // it holds must be encoded into one string.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `episode_clap` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `episode_id` INTEGER NOT NULL, `seek_position` INTEGER NOT NULL, `clap_timestamps` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)");
        // Room's bookkeeping table. RoomOpenHelper reads the stored hash on open and checks it
        // against the identity hash passed to the constructor below, so the string inserted on the
        // next line must equal that first constructor argument.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps a single bookkeeping row, overwriting any
        // earlier hash rather than adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5f23a858e3bff2125f26e20590511693\")");
      }

      // Drops the eight app tables but not room_master_table. Room uses this during destructive
      // migration and then recreates the tables through createAllTables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `episodes_download`");
        _db.execSQL("DROP TABLE IF EXISTS `channel`");
        _db.execSQL("DROP TABLE IF EXISTS `events`");
        _db.execSQL("DROP TABLE IF EXISTS `notification`");
        _db.execSQL("DROP TABLE IF EXISTS `search`");
        _db.execSQL("DROP TABLE IF EXISTS `episodes_upload`");
        _db.execSQL("DROP TABLE IF EXISTS `deep_link`");
        _db.execSQL("DROP TABLE IF EXISTS `episode_clap`");
      }

      // Runs after createAllTables on a brand-new database and forwards the event to each callback
      // registered on the database builder, in registration order. mCallbacks is null when none
      // were added.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase must be set before the invalidation tracker is initialised and before user
      // callbacks run, because both may query through this handle. Registered callbacks therefore
      // see a fully usable database in onOpen.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before migrations and removes Room's FTS sync triggers. No FTS tables are declared
      // here, so onPostMigrate has nothing to recreate and stays empty.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // After a migration, builds the schema this code expects for each table and compares it with
      // what SQLite reports, throwing on the first mismatch. Each Column takes name, type
      // affinity, whether it is NOT NULL, and its position in the primary key (0 if it is not part
      // of the key). For example, timestamp INTEGER NOT NULL becomes Column("timestamp",
      // "INTEGER", true, 0).
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Capacity 32 equals the number of columns in the episodes_download DDL. The expected map
        // has to list exactly the same columns as the CREATE statement, or a freshly created table
        // would fail validation after a migration.
        final HashMap<String, TableInfo.Column> _columnsEpisodesDownload = new HashMap<String, TableInfo.Column>(32);
        // Primary-key position 1 marks id as the first and only key column. This matches PRIMARY
        // KEY(`id`) in the DDL.
        _columnsEpisodesDownload.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsEpisodesDownload.put("channel_id", new TableInfo.Column("channel_id", "INTEGER", true, 0));
        _columnsEpisodesDownload.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsEpisodesDownload.put("slug", new TableInfo.Column("slug", "TEXT", false, 0));
        _columnsEpisodesDownload.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsEpisodesDownload.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsEpisodesDownload.put("image_sizes", new TableInfo.Column("image_sizes", "TEXT", false, 0));
        _columnsEpisodesDownload.put("duration_s", new TableInfo.Column("duration_s", "INTEGER", true, 0));
        _columnsEpisodesDownload.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsEpisodesDownload.put("is_liked", new TableInfo.Column("is_liked", "INTEGER", true, 0));
        _columnsEpisodesDownload.put("n_likes", new TableInfo.Column("n_likes", "INTEGER", true, 0));
        _columnsEpisodesDownload.put("published_on", new TableInfo.Column("published_on", "TEXT", false, 0));
        _columnsEpisodesDownload.put("bigImage", new TableInfo.Column("bigImage", "TEXT", false, 0));
        _columnsEpisodesDownload.put("published_on_formatted", new TableInfo.Column("published_on_formatted", "TEXT", false, 0));
        _columnsEpisodesDownload.put("n_comments", new TableInfo.Column("n_comments", "INTEGER", true, 0));
        _columnsEpisodesDownload.put("is_shared", new TableInfo.Column("is_shared", "INTEGER", true, 0));
        _columnsEpisodesDownload.put("category", new TableInfo.Column("category", "TEXT", false, 0));
        _columnsEpisodesDownload.put("channel", new TableInfo.Column("channel", "TEXT", false, 0));
        _columnsEpisodesDownload.put("thumbnail_image", new TableInfo.Column("thumbnail_image", "TEXT", false, 0));
        _columnsEpisodesDownload.put("tags", new TableInfo.Column("tags", "TEXT", false, 0));
        _columnsEpisodesDownload.put("n_plays", new TableInfo.Column("n_plays", "INTEGER", true, 0));
        _columnsEpisodesDownload.put("playing", new TableInfo.Column("playing", "INTEGER", true, 0));
        _columnsEpisodesDownload.put("n_counts", new TableInfo.Column("n_counts", "INTEGER", true, 0));
        _columnsEpisodesDownload.put("audio_path", new TableInfo.Column("audio_path", "TEXT", false, 0));
        _columnsEpisodesDownload.put("file_streaming_status", new TableInfo.Column("file_streaming_status", "TEXT", false, 0));
        _columnsEpisodesDownload.put("channel_name", new TableInfo.Column("channel_name", "TEXT", false, 0));
        _columnsEpisodesDownload.put("audio_local_url", new TableInfo.Column("audio_local_url", "TEXT", false, 0));
        _columnsEpisodesDownload.put("image_local_url", new TableInfo.Column("image_local_url", "TEXT", false, 0));
        _columnsEpisodesDownload.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0));
        _columnsEpisodesDownload.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsEpisodesDownload.put("percentage_downloaded", new TableInfo.Column("percentage_downloaded", "INTEGER", true, 0));
        _columnsEpisodesDownload.put("pr_download_id", new TableInfo.Column("pr_download_id", "INTEGER", true, 0));
        // Both sets are empty because the DDL declares no foreign keys or indices. An index or
        // foreign key added to the table would need adding here as well, or validation would fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysEpisodesDownload = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEpisodesDownload = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEpisodesDownload = new TableInfo("episodes_download", _columnsEpisodesDownload, _foreignKeysEpisodesDownload, _indicesEpisodesDownload);
        // Reads the live table's columns, foreign keys and indices from the migrated database. The
        // equality check below compares them with the expected schema, and the exception prints
        // both so the difference can be seen.
        final TableInfo _existingEpisodesDownload = TableInfo.read(_db, "episodes_download");
        if (! _infoEpisodesDownload.equals(_existingEpisodesDownload)) {
          throw new IllegalStateException("Migration didn't properly handle episodes_download(com.melvelio.aravali.database.entities.EpisodeDownloadEntity).\n"
                  + " Expected:\n" + _infoEpisodesDownload + "\n"
                  + " Found:\n" + _existingEpisodesDownload);
        }
        // Capacity 15 for 15 columns. is_followed and is_self use notNull false, mirroring the
        // nullable INTEGER columns in the channel DDL.
        final HashMap<String, TableInfo.Column> _columnsChannel = new HashMap<String, TableInfo.Column>(15);
        _columnsChannel.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsChannel.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsChannel.put("slug", new TableInfo.Column("slug", "TEXT", false, 0));
        _columnsChannel.put("bigImage", new TableInfo.Column("bigImage", "TEXT", false, 0));
        _columnsChannel.put("language", new TableInfo.Column("language", "TEXT", false, 0));
        _columnsChannel.put("author", new TableInfo.Column("author", "TEXT", false, 0));
        _columnsChannel.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsChannel.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsChannel.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0));
        _columnsChannel.put("badge", new TableInfo.Column("badge", "TEXT", false, 0));
        _columnsChannel.put("is_followed", new TableInfo.Column("is_followed", "INTEGER", false, 0));
        _columnsChannel.put("image_sizes", new TableInfo.Column("image_sizes", "TEXT", false, 0));
        _columnsChannel.put("is_self", new TableInfo.Column("is_self", "INTEGER", false, 0));
        _columnsChannel.put("n_followers", new TableInfo.Column("n_followers", "INTEGER", true, 0));
        _columnsChannel.put("n_listens", new TableInfo.Column("n_listens", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChannel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChannel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChannel = new TableInfo("channel", _columnsChannel, _foreignKeysChannel, _indicesChannel);
        final TableInfo _existingChannel = TableInfo.read(_db, "channel");
        if (! _infoChannel.equals(_existingChannel)) {
          throw new IllegalStateException("Migration didn't properly handle channel(com.melvelio.aravali.database.entities.ChannelEntity).\n"
                  + " Expected:\n" + _infoChannel + "\n"
                  + " Found:\n" + _existingChannel);
        }
        // timestamp is validated as TEXT here, matching this table's DDL. A migration that turned
        // it into INTEGER would fail this check.
        final HashMap<String, TableInfo.Column> _columnsEvents = new HashMap<String, TableInfo.Column>(5);
        _columnsEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsEvents.put("event_name", new TableInfo.Column("event_name", "TEXT", false, 0));
        _columnsEvents.put("session_id", new TableInfo.Column("session_id", "TEXT", false, 0));
        _columnsEvents.put("timestamp", new TableInfo.Column("timestamp", "TEXT", false, 0));
        _columnsEvents.put("event_bundle", new TableInfo.Column("event_bundle", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEvents = new TableInfo("events", _columnsEvents, _foreignKeysEvents, _indicesEvents);
        final TableInfo _existingEvents = TableInfo.read(_db, "events");
        if (! _infoEvents.equals(_existingEvents)) {
          throw new IllegalStateException("Migration didn't properly handle events(com.melvelio.aravali.database.entities.PlayerEventsEntity).\n"
                  + " Expected:\n" + _infoEvents + "\n"
                  + " Found:\n" + _existingEvents);
        }
        // Two columns: the autoincrement id and a nullable notification_id string.
        final HashMap<String, TableInfo.Column> _columnsNotification = new HashMap<String, TableInfo.Column>(2);
        _columnsNotification.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsNotification.put("notification_id", new TableInfo.Column("notification_id", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotification = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotification = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotification = new TableInfo("notification", _columnsNotification, _foreignKeysNotification, _indicesNotification);
        final TableInfo _existingNotification = TableInfo.read(_db, "notification");
        if (! _infoNotification.equals(_existingNotification)) {
          throw new IllegalStateException("Migration didn't properly handle notification(com.melvelio.aravali.database.entities.NotificationEntity).\n"
                  + " Expected:\n" + _infoNotification + "\n"
                  + " Found:\n" + _existingNotification);
        }
        // Here both timestamp and key_word must be NOT NULL in the migrated table, matching the
        // search DDL.
        final HashMap<String, TableInfo.Column> _columnsSearch = new HashMap<String, TableInfo.Column>(3);
        _columnsSearch.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSearch.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsSearch.put("key_word", new TableInfo.Column("key_word", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearch = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearch = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearch = new TableInfo("search", _columnsSearch, _foreignKeysSearch, _indicesSearch);
        final TableInfo _existingSearch = TableInfo.read(_db, "search");
        if (! _infoSearch.equals(_existingSearch)) {
          throw new IllegalStateException("Migration didn't properly handle search(com.melvelio.aravali.database.entities.SearchEntity).\n"
                  + " Expected:\n" + _infoSearch + "\n"
                  + " Found:\n" + _existingSearch);
        }
        // Capacity 17 for 17 columns. The counters, ids and file_uploaded are NOT NULL, while
        // path, status and key strings are nullable.
        final HashMap<String, TableInfo.Column> _columnsEpisodesUpload = new HashMap<String, TableInfo.Column>(17);
        _columnsEpisodesUpload.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsEpisodesUpload.put("episode_id", new TableInfo.Column("episode_id", "INTEGER", true, 0));
        _columnsEpisodesUpload.put("channel_id", new TableInfo.Column("channel_id", "INTEGER", true, 0));
        _columnsEpisodesUpload.put("language_id", new TableInfo.Column("language_id", "INTEGER", true, 0));
        _columnsEpisodesUpload.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsEpisodesUpload.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsEpisodesUpload.put("tags", new TableInfo.Column("tags", "TEXT", false, 0));
        _columnsEpisodesUpload.put("iconPath", new TableInfo.Column("iconPath", "TEXT", false, 0));
        _columnsEpisodesUpload.put("audioPath", new TableInfo.Column("audioPath", "TEXT", false, 0));
        _columnsEpisodesUpload.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsEpisodesUpload.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0));
        _columnsEpisodesUpload.put("upload_attempt", new TableInfo.Column("upload_attempt", "INTEGER", true, 0));
        _columnsEpisodesUpload.put("percentage_uploaded", new TableInfo.Column("percentage_uploaded", "INTEGER", true, 0));
        _columnsEpisodesUpload.put("aws_key", new TableInfo.Column("aws_key", "TEXT", false, 0));
        _columnsEpisodesUpload.put("file_uploaded", new TableInfo.Column("file_uploaded", "INTEGER", true, 0));
        _columnsEpisodesUpload.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsEpisodesUpload.put("episode_publish_option", new TableInfo.Column("episode_publish_option", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEpisodesUpload = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEpisodesUpload = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEpisodesUpload = new TableInfo("episodes_upload", _columnsEpisodesUpload, _foreignKeysEpisodesUpload, _indicesEpisodesUpload);
        final TableInfo _existingEpisodesUpload = TableInfo.read(_db, "episodes_upload");
        if (! _infoEpisodesUpload.equals(_existingEpisodesUpload)) {
          throw new IllegalStateException("Migration didn't properly handle episodes_upload(com.melvelio.aravali.database.entities.EpisodeUploadEntity).\n"
                  + " Expected:\n" + _infoEpisodesUpload + "\n"
                  + " Found:\n" + _existingEpisodesUpload);
        }
        // Both link columns must be NOT NULL, as in the deep_link DDL.
        final HashMap<String, TableInfo.Column> _columnsDeepLink = new HashMap<String, TableInfo.Column>(3);
        _columnsDeepLink.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsDeepLink.put("original_link", new TableInfo.Column("original_link", "TEXT", true, 0));
        _columnsDeepLink.put("short_link", new TableInfo.Column("short_link", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeepLink = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeepLink = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeepLink = new TableInfo("deep_link", _columnsDeepLink, _foreignKeysDeepLink, _indicesDeepLink);
        final TableInfo _existingDeepLink = TableInfo.read(_db, "deep_link");
        if (! _infoDeepLink.equals(_existingDeepLink)) {
          throw new IllegalStateException("Migration didn't properly handle deep_link(com.melvelio.aravali.database.entities.DeepLinkEntity).\n"
                  + " Expected:\n" + _infoDeepLink + "\n"
                  + " Found:\n" + _existingDeepLink);
        }
        // Every column in episode_clap is NOT NULL, including the TEXT clap_timestamps.
        final HashMap<String, TableInfo.Column> _columnsEpisodeClap = new HashMap<String, TableInfo.Column>(5);
        _columnsEpisodeClap.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsEpisodeClap.put("episode_id", new TableInfo.Column("episode_id", "INTEGER", true, 0));
        _columnsEpisodeClap.put("seek_position", new TableInfo.Column("seek_position", "INTEGER", true, 0));
        _columnsEpisodeClap.put("clap_timestamps", new TableInfo.Column("clap_timestamps", "TEXT", true, 0));
        _columnsEpisodeClap.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEpisodeClap = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEpisodeClap = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEpisodeClap = new TableInfo("episode_clap", _columnsEpisodeClap, _foreignKeysEpisodeClap, _indicesEpisodeClap);
        final TableInfo _existingEpisodeClap = TableInfo.read(_db, "episode_clap");
        if (! _infoEpisodeClap.equals(_existingEpisodeClap)) {
          throw new IllegalStateException("Migration didn't properly handle episode_clap(com.melvelio.aravali.database.entities.EpisodeClapEntity).\n"
                  + " Expected:\n" + _infoEpisodeClap + "\n"
                  + " Found:\n" + _existingEpisodeClap);
        }
      }
    }, "5f23a858e3bff2125f26e20590511693", "0551d13ddf0df22092dde2163a9a0e34");
    // Passes the app context, the database file name and the callback above to the underlying
    // SQLite helper configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The factory comes from the database configuration, so the helper implementation is chosen
    // when the database is built, not here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * No shadow tables and no views are registered, so only writes to the eight listed tables
   * trigger invalidation. A table left out of this list would never notify observers of changes.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "episodes_download","channel","events","notification","search","episodes_upload","deep_link","episode_clap");
  }

  /**
   * Deletes every row from all eight tables but keeps the tables and the schema hash.
   */
  @Override
  public void clearAllTables() {
    // Blocking work, so calling this on the main thread throws.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The deletes run in one transaction, so if any of them fails, none is committed.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `episodes_download`");
      _db.execSQL("DELETE FROM `channel`");
      _db.execSQL("DELETE FROM `events`");
      _db.execSQL("DELETE FROM `notification`");
      _db.execSQL("DELETE FROM `search`");
      _db.execSQL("DELETE FROM `episodes_upload`");
      _db.execSQL("DELETE FROM `deep_link`");
      _db.execSQL("DELETE FROM `episode_clap`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Forces a full checkpoint so that deleted pages are written back to the main file before it
      // is compacted. The cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses to run VACUUM inside a transaction. The check skips compaction when this
      // call is nested inside an outer transaction that is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked lazy creation, a pattern shared by every DAO getter below. The unlocked read
   * returns fast once the DAO exists, and the second null check inside the lock stops two racing
   * threads from each building an instance.
   */
  @Override
  public EpisodeDownloadDao episodeDownloadDao() {
    if (_episodeDownloadDao != null) {
      return _episodeDownloadDao;
    } else {
      synchronized(this) {
        if(_episodeDownloadDao == null) {
          _episodeDownloadDao = new EpisodeDownloadDao_Impl(this);
        }
        return _episodeDownloadDao;
      }
    }
  }

  /**
   * Same lazy single-instance scheme, for the channel DAO.
   */
  @Override
  public ChannelDao channelDao() {
    if (_channelDao != null) {
      return _channelDao;
    } else {
      synchronized(this) {
        if(_channelDao == null) {
          _channelDao = new ChannelDao_Impl(this);
        }
        return _channelDao;
      }
    }
  }

  /**
   * The method name differs from the field name, but it caches and returns the player-events DAO
   * in the same way.
   */
  @Override
  public PlayerEventsDao eventsDao() {
    if (_playerEventsDao != null) {
      return _playerEventsDao;
    } else {
      synchronized(this) {
        if(_playerEventsDao == null) {
          _playerEventsDao = new PlayerEventsDao_Impl(this);
        }
        return _playerEventsDao;
      }
    }
  }

  /**
   * Same lazy single-instance scheme, for the notification DAO.
   */
  @Override
  public NotificationDao notificationDao() {
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        if(_notificationDao == null) {
          _notificationDao = new NotificationDao_Impl(this);
        }
        return _notificationDao;
      }
    }
  }

  /**
   * Same lazy single-instance scheme, for the search DAO.
   */
  @Override
  public SearchDao searchDao() {
    if (_searchDao != null) {
      return _searchDao;
    } else {
      synchronized(this) {
        if(_searchDao == null) {
          _searchDao = new SearchDao_Impl(this);
        }
        return _searchDao;
      }
    }
  }

  /**
   * Same lazy single-instance scheme, for the upload DAO.
   */
  @Override
  public EpisodeUploadDao episodeUploadDao() {
    if (_episodeUploadDao != null) {
      return _episodeUploadDao;
    } else {
      synchronized(this) {
        if(_episodeUploadDao == null) {
          _episodeUploadDao = new EpisodeUploadDao_Impl(this);
        }
        return _episodeUploadDao;
      }
    }
  }

  /**
   * Same lazy single-instance scheme, for the deep-link DAO.
   */
  @Override
  public DeepLinkDao deepLinkDao() {
    if (_deepLinkDao != null) {
      return _deepLinkDao;
    } else {
      synchronized(this) {
        if(_deepLinkDao == null) {
          _deepLinkDao = new DeepLinkDao_Impl(this);
        }
        return _deepLinkDao;
      }
    }
  }

  /**
   * Same lazy single-instance scheme, for the clap DAO. Each DAO is built with this database as
   * its argument.
   */
  @Override
  public EpisodeClapDao episodeClapDao() {
    if (_episodeClapDao != null) {
      return _episodeClapDao;
    } else {
      synchronized(this) {
        if(_episodeClapDao == null) {
          _episodeClapDao = new EpisodeClapDao_Impl(this);
        }
        return _episodeClapDao;
      }
    }
  }
}
