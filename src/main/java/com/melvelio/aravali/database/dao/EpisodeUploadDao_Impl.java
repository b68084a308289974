/*
 * Maps rows of the episodes_upload table to and from EpisodeUploadEntity objects for the
 * EpisodeUploadDao interface, with every call going through the one RoomDatabase passed to the
 * constructor. Writes use three statement adapters built once in the constructor:
 * insert-or-replace, delete by id and update by id. Each write runs inside its own transaction,
 * which commits only when the adapter returns without throwing. Reads acquire a pooled
 * RoomSQLiteQuery, bind arguments by position from 1, walk a cursor and copy the 17 columns into
 * the entity constructor, then close the cursor and release the statement. getByChannelIdAndStatus
 * instead returns LiveData that reruns its query whenever the table is invalidated.
 */
package com.melvelio.aravali.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvelio.aravali.database.entities.EpisodeUploadEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The adapter fields are raw EntityInsertionAdapter and EntityDeletionOrUpdateAdapter types, so
 * calls on them raise unchecked warnings; this annotation silences those warnings together with
 * deprecation warnings.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EpisodeUploadDao_Impl implements EpisodeUploadDao {
  // Every adapter, transaction, query and invalidation tracker in this class comes from this one
  // database. Every method below depends on it, so it must be open before any of them is called.
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE statement. Both insert and insertAll use it.
  private final EntityInsertionAdapter __insertionAdapterOfEpisodeUploadEntity;

  // Deletes by primary key only. Only getId is bound, so the other fields of the entity passed in
  // have no effect on which row goes.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfEpisodeUploadEntity;

  // Rewrites all 17 columns of the row whose id matches the entity's id. update is its only user.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfEpisodeUploadEntity;

  // Builds the three adapters once per DAO instance. Each adapter keeps its SQL from createQuery
  // and reuses the compiled statement across calls instead of recompiling it each time.
  public EpisodeUploadDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The order of the 17 columns listed in createQuery must match the bind positions used below.
    // Adding or moving a column means changing both places together, or values land in the wrong
    // columns.
    this.__insertionAdapterOfEpisodeUploadEntity = new EntityInsertionAdapter<EpisodeUploadEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so an entity with id 0 never stores a
        // literal 0 key. OR REPLACE means a row that clashes on a uniqueness constraint, such as
        // an existing id, is deleted and replaced by this one rather than failing the insert.
        return "INSERT OR REPLACE INTO `episodes_upload`(`id`,`episode_id`,`channel_id`,`language_id`,`title`,`description`,`tags`,`iconPath`,`audioPath`,`status`,`uuid`,`upload_attempt`,`percentage_uploaded`,`aws_key`,`file_uploaded`,`timestamp`,`episode_publish_option`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds one entity into the 17 placeholders of the INSERT, in column order. Numeric fields
      // are bound directly. Each String field is bound as NULL when it is null, because bindString
      // does not take a null value.
      @Override
      public void bind(SupportSQLiteStatement stmt, EpisodeUploadEntity value) {
        // Position 1 feeds nullif, so a new entity with id 0 reaches the table as NULL.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getEpisodeId());
        stmt.bindLong(3, value.getChannelId());
        stmt.bindLong(4, value.getLanguageId());
        // Positions 5 to 11 and 14 and 17 follow the same pattern, binding NULL for a missing
        // string so the column stores SQL NULL rather than text.
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDescription());
        }
        if (value.getTags() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTags());
        }
        if (value.getIconPath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getIconPath());
        }
        if (value.getAudioPath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAudioPath());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getStatus());
        }
        if (value.getUuid() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUuid());
        }
        // The upload attempt and the percentage uploaded are plain integers, bound as longs with
        // no range check. A percentage of 150, for example, would be stored as is.
        stmt.bindLong(12, value.getUploadAttempt());
        stmt.bindLong(13, value.getPercentageUploaded());
        if (value.getAwsKey() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getAwsKey());
        }
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false. The
        // readers below turn any non-zero value back into true.
        final int _tmp;
        _tmp = value.isFileUploaded() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        // Position 16 holds the timestamp. getLastInserted, both getEpisodeByStatus methods and so
        // the upload order all sort on this value.
        stmt.bindLong(16, value.getTimestamp());
        // The entity's episode-time publish option is written to the column named
        // episode_publish_option. The getter name and the column name differ, so only the position
        // ties them together.
        if (value.getEpisodeTimePublishOption() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getEpisodeTimePublishOption());
        }
      }
    };
    // The delete adapter needs just the key. handle returns the number of rows removed, which is 0
    // when no row has that id.
    this.__deletionAdapterOfEpisodeUploadEntity = new EntityDeletionOrUpdateAdapter<EpisodeUploadEntity>(__db) {
      @Override
      public String createQuery() {
        // The match is on id alone, so deleting an entity that was never inserted, or whose id is
        // 0, removes nothing.
        return "DELETE FROM `episodes_upload` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EpisodeUploadEntity value) {
        // getId fills the single WHERE placeholder.
        stmt.bindLong(1, value.getId());
      }
    };
    // The update adapter binds 18 values: the 17 new column values, then the id again for the
    // WHERE clause.
    this.__updateAdapterOfEpisodeUploadEntity = new EntityDeletionOrUpdateAdapter<EpisodeUploadEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation, such as changing id to one already in use, fail
        // the statement and raise an exception instead of replacing the other row.
        return "UPDATE OR ABORT `episodes_upload` SET `id` = ?,`episode_id` = ?,`channel_id` = ?,`language_id` = ?,`title` = ?,`description` = ?,`tags` = ?,`iconPath` = ?,`audioPath` = ?,`status` = ?,`uuid` = ?,`upload_attempt` = ?,`percentage_uploaded` = ?,`aws_key` = ?,`file_uploaded` = ?,`timestamp` = ?,`episode_publish_option` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EpisodeUploadEntity value) {
        // Positions 1 to 17 mirror the insert binding exactly, but with no nullif here. A non-zero
        // id is written back unchanged, since SET id uses the same value that the WHERE clause
        // matches.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getEpisodeId());
        stmt.bindLong(3, value.getChannelId());
        stmt.bindLong(4, value.getLanguageId());
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDescription());
        }
        if (value.getTags() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTags());
        }
        if (value.getIconPath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getIconPath());
        }
        if (value.getAudioPath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAudioPath());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getStatus());
        }
        if (value.getUuid() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUuid());
        }
        stmt.bindLong(12, value.getUploadAttempt());
        stmt.bindLong(13, value.getPercentageUploaded());
        if (value.getAwsKey() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getAwsKey());
        }
        final int _tmp;
        _tmp = value.isFileUploaded() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        stmt.bindLong(16, value.getTimestamp());
        if (value.getEpisodeTimePublishOption() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getEpisodeTimePublishOption());
        }
        // Position 18 is the WHERE id value. For example, an entity with id 12 updates the row
        // whose id is 12 and sets its id to 12 again, so the key does not change.
        stmt.bindLong(18, value.getId());
      }
    };
  }

  // Returns the row id that SQLite reports for the new row. With OR REPLACE this is still the id
  // of the row just written, even when it replaced an older one.
  @Override
  public long insert(EpisodeUploadEntity obj) {
    long _result;
    // Room requires that blocking DAO calls are not made inside a suspending transaction. This
    // check throws when that rule is broken, before any work starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the
      // finally block rolls the transaction back, so no partial row remains.
      _result = __insertionAdapterOfEpisodeUploadEntity.insertAndReturnId(obj);
      // Marking success must come after the write and before endTransaction. Without it,
      // endTransaction would roll back even a successful insert.
      __db.setTransactionSuccessful();
    } finally {
      // This always ends the transaction, even after an exception, so the database is not left
      // inside an open transaction. The result is only returned after the commit.
      __db.endTransaction();
    }
    return _result;
  }

  // Inserts every entity in one transaction, so either all of them are stored or, if any insert
  // throws, none are. The new row ids are not returned.
  @Override
  public void insertAll(EpisodeUploadEntity... obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter runs the same compiled INSERT once per element. An empty varargs array inserts
      // nothing and still commits an empty transaction.
      __insertionAdapterOfEpisodeUploadEntity.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns how many rows were deleted, 0 or 1 for a single entity matched by key. _total starts
  // at 0 and is left unchanged if no row matches.
  @Override
  public int delete(EpisodeUploadEntity obj) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id and runs the DELETE. The number of rows changed is added to _total.
      _total += __deletionAdapterOfEpisodeUploadEntity.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    // A return value of 0 tells the caller that nothing matched. This method throws nothing for a
    // missing row.
    return _total;
  }

  // Returns the number of rows changed, so a caller can tell an update that matched nothing (0)
  // from one that worked (1).
  @Override
  public int update(EpisodeUploadEntity obj) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE with all 18 bound values. A constraint failure throws here, and the
      // finally block then rolls the transaction back.
      _total += __updateAdapterOfEpisodeUploadEntity.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    // _total stays 0 when no row has the entity's id. The update never falls back to an insert.
    return _total;
  }

  // Returns the row with the largest timestamp, or null when the table is empty. When rows share
  // that timestamp, SQLite decides which one comes back.
  @Override
  public EpisodeUploadEntity getLastInserted() {
    // DESC with limit 1 keeps just the single newest row. Rows sorted this way fetch nothing
    // beyond the first.
    final String _sql = "SELECT * FROM episodes_upload order by timestamp DESC limit 1";
    // The statement comes from a shared pool and is sized for 0 arguments. It must be released in
    // the finally block so the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread and returns a cursor that has to be closed after use.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Each column position is looked up by name once, before reading any rows.
      // getColumnIndexOrThrow throws if the table lacks a column, for example after a schema
      // change that leaves this class untouched.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfLanguageId = CursorUtil.getColumnIndexOrThrow(_cursor, "language_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "iconPath");
      final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audioPath");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfUploadAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_attempt");
      final int _cursorIndexOfPercentageUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_uploaded");
      final int _cursorIndexOfAwsKey = CursorUtil.getColumnIndexOrThrow(_cursor, "aws_key");
      final int _cursorIndexOfIsFileUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uploaded");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfEpisodeTimePublishOption = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_publish_option");
      // _result is final and set on both branches, so the compiler checks that every path assigns
      // it exactly once.
      final EpisodeUploadEntity _result;
      // moveToFirst is false when the query returned no rows, and the method then returns null
      // instead of an entity.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpEpisodeId;
        _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
        final int _tmpChannelId;
        _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
        final int _tmpLanguageId;
        _tmpLanguageId = _cursor.getInt(_cursorIndexOfLanguageId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final String _tmpIconPath;
        _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final int _tmpUploadAttempt;
        _tmpUploadAttempt = _cursor.getInt(_cursorIndexOfUploadAttempt);
        final int _tmpPercentageUploaded;
        _tmpPercentageUploaded = _cursor.getInt(_cursorIndexOfPercentageUploaded);
        final String _tmpAwsKey;
        _tmpAwsKey = _cursor.getString(_cursorIndexOfAwsKey);
        final boolean _tmpIsFileUploaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFileUploaded);
        // Any stored non-zero value, not just 1, reads back as true.
        _tmpIsFileUploaded = _tmp != 0;
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpEpisodeTimePublishOption;
        _tmpEpisodeTimePublishOption = _cursor.getString(_cursorIndexOfEpisodeTimePublishOption);
        // The constructor takes the values in column order. If the entity's constructor parameters
        // change, this call and the three others like it must change with them.
        _result = new EpisodeUploadEntity(_tmpId,_tmpEpisodeId,_tmpChannelId,_tmpLanguageId,_tmpTitle,_tmpDescription,_tmpTags,_tmpIconPath,_tmpAudioPath,_tmpStatus,_tmpUuid,_tmpUploadAttempt,_tmpPercentageUploaded,_tmpAwsKey,_tmpIsFileUploaded,_tmpTimestamp,_tmpEpisodeTimePublishOption);
      } else {
        // null is the documented empty result, so callers must check for it before use.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed first and the statement is released second. Both steps run even when
      // a column lookup throws.
      _cursor.close();
      // Returns the RoomSQLiteQuery to Room's pool. Using _statement after this point would touch
      // a statement that may already be serving another query.
      _statement.release();
    }
  }

  // Returns the one row with the given status and the smallest timestamp, or null when no row has
  // that status.
  @Override
  public EpisodeUploadEntity getEpisodeByStatus(String status) {
    // ASC with limit 1 picks the earliest timestamp. For example, FAILED rows stamped 100 and 50
    // give back the one stamped 50.
    final String _sql = "SELECT * FROM episodes_upload WHERE status = ? ORDER BY timestamp ASC limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null status binds SQL NULL. Because status = NULL is never true in SQL, a null argument
    // always returns null here.
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    __db.assertNotSuspendingTransaction();
    // Unlike the LiveData query, this one runs synchronously, and _statement is released in the
    // finally block below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfLanguageId = CursorUtil.getColumnIndexOrThrow(_cursor, "language_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "iconPath");
      final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audioPath");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfUploadAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_attempt");
      final int _cursorIndexOfPercentageUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_uploaded");
      final int _cursorIndexOfAwsKey = CursorUtil.getColumnIndexOrThrow(_cursor, "aws_key");
      final int _cursorIndexOfIsFileUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uploaded");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfEpisodeTimePublishOption = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_publish_option");
      final EpisodeUploadEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpEpisodeId;
        _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
        final int _tmpChannelId;
        _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
        final int _tmpLanguageId;
        _tmpLanguageId = _cursor.getInt(_cursorIndexOfLanguageId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final String _tmpIconPath;
        _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final int _tmpUploadAttempt;
        _tmpUploadAttempt = _cursor.getInt(_cursorIndexOfUploadAttempt);
        final int _tmpPercentageUploaded;
        _tmpPercentageUploaded = _cursor.getInt(_cursorIndexOfPercentageUploaded);
        final String _tmpAwsKey;
        _tmpAwsKey = _cursor.getString(_cursorIndexOfAwsKey);
        final boolean _tmpIsFileUploaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFileUploaded);
        _tmpIsFileUploaded = _tmp != 0;
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpEpisodeTimePublishOption;
        _tmpEpisodeTimePublishOption = _cursor.getString(_cursorIndexOfEpisodeTimePublishOption);
        // Builds the single matched entity the same way getLastInserted does.
        _result = new EpisodeUploadEntity(_tmpId,_tmpEpisodeId,_tmpChannelId,_tmpLanguageId,_tmpTitle,_tmpDescription,_tmpTags,_tmpIconPath,_tmpAudioPath,_tmpStatus,_tmpUuid,_tmpUploadAttempt,_tmpPercentageUploaded,_tmpAwsKey,_tmpIsFileUploaded,_tmpTimestamp,_tmpEpisodeTimePublishOption);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose status is any of the given values, sorted by ascending timestamp, as a
  // new list. The list is empty when nothing matches.
  @Override
  public List<EpisodeUploadEntity> getEpisodeByStatus(String[] status) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // An IN list cannot take an array through one placeholder, so the SQL is built with one ? per
    // array element.
    _stringBuilder.append("SELECT * FROM episodes_upload WHERE status IN(");
    // status.length throws a NullPointerException for a null array before any SQL is built.
    final int _inputSize = status.length;
    // appendPlaceholders writes comma-separated question marks. For two statuses the query becomes
    // IN(?,?) ORDER BY timestamp ASC. For an empty array it writes nothing, giving IN(), which
    // SQLite treats as matching no row.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY timestamp ASC");
    final String _sql = _stringBuilder.toString();
    // The argument count is 0 fixed arguments plus one per status. The pooled statement must be
    // sized to match the placeholders, or binding past its size fails.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Placeholders are filled in array order from index 1. A null element binds NULL and so
    // matches no row, since status IN (NULL) is never true.
    for (String _item : status) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      // The index moves forward after each element so the next status fills the next placeholder.
      // For {FAILED, PAUSED}, FAILED goes to 1 and PAUSED to 2.
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfLanguageId = CursorUtil.getColumnIndexOrThrow(_cursor, "language_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "iconPath");
      final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audioPath");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfUploadAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_attempt");
      final int _cursorIndexOfPercentageUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_uploaded");
      final int _cursorIndexOfAwsKey = CursorUtil.getColumnIndexOrThrow(_cursor, "aws_key");
      final int _cursorIndexOfIsFileUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uploaded");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfEpisodeTimePublishOption = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_publish_option");
      // getCount gives the row total up front, so the list is sized once and does not grow while
      // rows are copied.
      final List<EpisodeUploadEntity> _result = new ArrayList<EpisodeUploadEntity>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits every row, and none at all for
      // an empty cursor.
      while(_cursor.moveToNext()) {
        final EpisodeUploadEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpEpisodeId;
        _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
        final int _tmpChannelId;
        _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
        final int _tmpLanguageId;
        _tmpLanguageId = _cursor.getInt(_cursorIndexOfLanguageId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final String _tmpIconPath;
        _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final int _tmpUploadAttempt;
        _tmpUploadAttempt = _cursor.getInt(_cursorIndexOfUploadAttempt);
        final int _tmpPercentageUploaded;
        _tmpPercentageUploaded = _cursor.getInt(_cursorIndexOfPercentageUploaded);
        final String _tmpAwsKey;
        _tmpAwsKey = _cursor.getString(_cursorIndexOfAwsKey);
        final boolean _tmpIsFileUploaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFileUploaded);
        _tmpIsFileUploaded = _tmp != 0;
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpEpisodeTimePublishOption;
        _tmpEpisodeTimePublishOption = _cursor.getString(_cursorIndexOfEpisodeTimePublishOption);
        // Each row becomes its own new entity, so the objects in the list do not share state with
        // one another.
        _item = new EpisodeUploadEntity(_tmpId,_tmpEpisodeId,_tmpChannelId,_tmpLanguageId,_tmpTitle,_tmpDescription,_tmpTags,_tmpIconPath,_tmpAudioPath,_tmpStatus,_tmpUuid,_tmpUploadAttempt,_tmpPercentageUploaded,_tmpAwsKey,_tmpIsFileUploaded,_tmpTimestamp,_tmpEpisodeTimePublishOption);
        _result.add(_item);
      }
      // The list keeps the ORDER BY order, smallest timestamp first.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns LiveData holding the rows of one channel whose status is in the given set. The rows
  // are in SQLite's own order because there is no ORDER BY.
  @Override
  public LiveData<List<EpisodeUploadEntity>> getByChannelIdAndStatus(int channelId, String[] status) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The fixed channel_id placeholder comes before the IN list, so it takes bind position 1.
    _stringBuilder.append("SELECT * FROM episodes_upload WHERE channel_id = ? AND status IN(");
    final int _inputSize = status.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One channel argument plus one per status. For example, channel 7 with three statuses needs 4
    // arguments, shaped as channel_id = ? AND status IN(?,?,?).
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the channel id at position 1, ahead of the statuses.
    _statement.bindLong(_argIndex, channelId);
    // The status placeholders start at 2 because position 1 already holds the channel id.
    _argIndex = 2;
    for (String _item : status) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The invalidation tracker watches episodes_upload and reruns the Callable whenever that table
    // changes, such as after an insert, update or delete made through this DAO. false means the
    // query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"episodes_upload"}, false, new Callable<List<EpisodeUploadEntity>>() {
      @Override
      public List<EpisodeUploadEntity> call() throws Exception {
        // The same bound _statement is run again on every refresh, so it is not released after a
        // single query here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_id");
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfLanguageId = CursorUtil.getColumnIndexOrThrow(_cursor, "language_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "iconPath");
          final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audioPath");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfUploadAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_attempt");
          final int _cursorIndexOfPercentageUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_uploaded");
          final int _cursorIndexOfAwsKey = CursorUtil.getColumnIndexOrThrow(_cursor, "aws_key");
          final int _cursorIndexOfIsFileUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uploaded");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfEpisodeTimePublishOption = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_publish_option");
          // A fresh list is built on each run, so observers get a new list object after each
          // change rather than the same list modified in place.
          final List<EpisodeUploadEntity> _result = new ArrayList<EpisodeUploadEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EpisodeUploadEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpEpisodeId;
            _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
            final int _tmpChannelId;
            _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
            final int _tmpLanguageId;
            _tmpLanguageId = _cursor.getInt(_cursorIndexOfLanguageId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpTags;
            _tmpTags = _cursor.getString(_cursorIndexOfTags);
            final String _tmpIconPath;
            _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
            final String _tmpAudioPath;
            _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final int _tmpUploadAttempt;
            _tmpUploadAttempt = _cursor.getInt(_cursorIndexOfUploadAttempt);
            final int _tmpPercentageUploaded;
            _tmpPercentageUploaded = _cursor.getInt(_cursorIndexOfPercentageUploaded);
            final String _tmpAwsKey;
            _tmpAwsKey = _cursor.getString(_cursorIndexOfAwsKey);
            final boolean _tmpIsFileUploaded;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFileUploaded);
            _tmpIsFileUploaded = _tmp != 0;
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpEpisodeTimePublishOption;
            _tmpEpisodeTimePublishOption = _cursor.getString(_cursorIndexOfEpisodeTimePublishOption);
            _item = new EpisodeUploadEntity(_tmpId,_tmpEpisodeId,_tmpChannelId,_tmpLanguageId,_tmpTitle,_tmpDescription,_tmpTags,_tmpIconPath,_tmpAudioPath,_tmpStatus,_tmpUuid,_tmpUploadAttempt,_tmpPercentageUploaded,_tmpAwsKey,_tmpIsFileUploaded,_tmpTimestamp,_tmpEpisodeTimePublishOption);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run. The statement stays acquired for the next
          // refresh.
          _cursor.close();
        }
      }

      // The statement goes back to the pool only when the Callable is garbage-collected, once the
      // LiveData no longer holds it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns every row whose status is in the given set, with no ORDER BY, so row order is whatever
  // SQLite produces. Apart from that, it builds and binds the query like the sorted
  // getEpisodeByStatus list method.
  @Override
  public List<EpisodeUploadEntity> getByStatusForForceStart(String[] status) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Placeholders are built per element here as well. An empty array yields IN() and an empty
    // list, and a null array throws at status.length.
    _stringBuilder.append("SELECT * FROM episodes_upload WHERE status IN(");
    final int _inputSize = status.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // The statement ends right after the IN list, so, unlike the sorted list method, it has no
    // ORDER BY.
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : status) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfLanguageId = CursorUtil.getColumnIndexOrThrow(_cursor, "language_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "iconPath");
      final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audioPath");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfUploadAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_attempt");
      final int _cursorIndexOfPercentageUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_uploaded");
      final int _cursorIndexOfAwsKey = CursorUtil.getColumnIndexOrThrow(_cursor, "aws_key");
      final int _cursorIndexOfIsFileUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uploaded");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfEpisodeTimePublishOption = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_publish_option");
      final List<EpisodeUploadEntity> _result = new ArrayList<EpisodeUploadEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EpisodeUploadEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpEpisodeId;
        _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
        final int _tmpChannelId;
        _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
        final int _tmpLanguageId;
        _tmpLanguageId = _cursor.getInt(_cursorIndexOfLanguageId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final String _tmpIconPath;
        _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final int _tmpUploadAttempt;
        _tmpUploadAttempt = _cursor.getInt(_cursorIndexOfUploadAttempt);
        final int _tmpPercentageUploaded;
        _tmpPercentageUploaded = _cursor.getInt(_cursorIndexOfPercentageUploaded);
        final String _tmpAwsKey;
        _tmpAwsKey = _cursor.getString(_cursorIndexOfAwsKey);
        final boolean _tmpIsFileUploaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFileUploaded);
        _tmpIsFileUploaded = _tmp != 0;
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpEpisodeTimePublishOption;
        _tmpEpisodeTimePublishOption = _cursor.getString(_cursorIndexOfEpisodeTimePublishOption);
        _item = new EpisodeUploadEntity(_tmpId,_tmpEpisodeId,_tmpChannelId,_tmpLanguageId,_tmpTitle,_tmpDescription,_tmpTags,_tmpIconPath,_tmpAudioPath,_tmpStatus,_tmpUuid,_tmpUploadAttempt,_tmpPercentageUploaded,_tmpAwsKey,_tmpIsFileUploaded,_tmpTimestamp,_tmpEpisodeTimePublishOption);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows in any of four fixed statuses, unsorted. It takes no arguments, so its SQL is the
  // same on every call.
  @Override
  public List<EpisodeUploadEntity> pendingEpisodes() {
    // The status values are literals compared exactly and case-sensitively, so a row stored as,
    // say, lower-case failed would not be returned.
    final String _sql = "SELECT * FROM episodes_upload WHERE status IN('PROGRESS', 'FAILED', 'PAUSED', 'WAITING_FOR_NETWORK')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // No arguments are bound, which matches the 0 used in acquire above.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfLanguageId = CursorUtil.getColumnIndexOrThrow(_cursor, "language_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "iconPath");
      final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audioPath");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfUploadAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_attempt");
      final int _cursorIndexOfPercentageUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_uploaded");
      final int _cursorIndexOfAwsKey = CursorUtil.getColumnIndexOrThrow(_cursor, "aws_key");
      final int _cursorIndexOfIsFileUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uploaded");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfEpisodeTimePublishOption = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_publish_option");
      // The list holds every matching row. It is empty, not null, when no upload is in one of the
      // four states.
      final List<EpisodeUploadEntity> _result = new ArrayList<EpisodeUploadEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EpisodeUploadEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpEpisodeId;
        _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
        final int _tmpChannelId;
        _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
        final int _tmpLanguageId;
        _tmpLanguageId = _cursor.getInt(_cursorIndexOfLanguageId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final String _tmpIconPath;
        _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final int _tmpUploadAttempt;
        _tmpUploadAttempt = _cursor.getInt(_cursorIndexOfUploadAttempt);
        final int _tmpPercentageUploaded;
        _tmpPercentageUploaded = _cursor.getInt(_cursorIndexOfPercentageUploaded);
        final String _tmpAwsKey;
        _tmpAwsKey = _cursor.getString(_cursorIndexOfAwsKey);
        final boolean _tmpIsFileUploaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFileUploaded);
        _tmpIsFileUploaded = _tmp != 0;
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpEpisodeTimePublishOption;
        _tmpEpisodeTimePublishOption = _cursor.getString(_cursorIndexOfEpisodeTimePublishOption);
        _item = new EpisodeUploadEntity(_tmpId,_tmpEpisodeId,_tmpChannelId,_tmpLanguageId,_tmpTitle,_tmpDescription,_tmpTags,_tmpIconPath,_tmpAudioPath,_tmpStatus,_tmpUuid,_tmpUploadAttempt,_tmpPercentageUploaded,_tmpAwsKey,_tmpIsFileUploaded,_tmpTimestamp,_tmpEpisodeTimePublishOption);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first row whose episode_id equals the argument, or null when there is none.
  @Override
  public EpisodeUploadEntity getByEpisodeId(int episodeId) {
    // Nothing here limits episode_id to one row. When several rows share it, only the one the
    // cursor yields first is returned.
    final String _sql = "SELECT * FROM episodes_upload WHERE episode_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int episode id is bound as a long at the single placeholder.
    _statement.bindLong(_argIndex, episodeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfLanguageId = CursorUtil.getColumnIndexOrThrow(_cursor, "language_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "iconPath");
      final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audioPath");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfUploadAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_attempt");
      final int _cursorIndexOfPercentageUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_uploaded");
      final int _cursorIndexOfAwsKey = CursorUtil.getColumnIndexOrThrow(_cursor, "aws_key");
      final int _cursorIndexOfIsFileUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uploaded");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfEpisodeTimePublishOption = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_publish_option");
      final EpisodeUploadEntity _result;
      // Only the first row is read. Any further matches stay in the cursor and are dropped when it
      // closes.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpEpisodeId;
        _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
        final int _tmpChannelId;
        _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
        final int _tmpLanguageId;
        _tmpLanguageId = _cursor.getInt(_cursorIndexOfLanguageId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final String _tmpIconPath;
        _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final int _tmpUploadAttempt;
        _tmpUploadAttempt = _cursor.getInt(_cursorIndexOfUploadAttempt);
        final int _tmpPercentageUploaded;
        _tmpPercentageUploaded = _cursor.getInt(_cursorIndexOfPercentageUploaded);
        final String _tmpAwsKey;
        _tmpAwsKey = _cursor.getString(_cursorIndexOfAwsKey);
        final boolean _tmpIsFileUploaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFileUploaded);
        _tmpIsFileUploaded = _tmp != 0;
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpEpisodeTimePublishOption;
        _tmpEpisodeTimePublishOption = _cursor.getString(_cursorIndexOfEpisodeTimePublishOption);
        // Copies the first matching row's 17 values into a new entity, in constructor order.
        _result = new EpisodeUploadEntity(_tmpId,_tmpEpisodeId,_tmpChannelId,_tmpLanguageId,_tmpTitle,_tmpDescription,_tmpTags,_tmpIconPath,_tmpAudioPath,_tmpStatus,_tmpUuid,_tmpUploadAttempt,_tmpPercentageUploaded,_tmpAwsKey,_tmpIsFileUploaded,_tmpTimestamp,_tmpEpisodeTimePublishOption);
      } else {
        // No row for that episode id gives null.
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs whether a row was found or a column lookup threw, so the pooled statement is
      // always returned.
      _cursor.close();
      _statement.release();
    }
  }
}
