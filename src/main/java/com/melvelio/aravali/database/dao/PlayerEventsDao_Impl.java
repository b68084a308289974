/*
 * Stores player events in the events table and reads them back oldest-first by id. One insert
 * adapter and one delete adapter are built once in the constructor, and each write runs them in
 * its own transaction. selectEventsByLimit returns up to a given number of rows as
 * PlayerEventsEntity objects. Those same objects can be passed to delete, which removes rows by
 * their id.
 */
package com.melvelio.aravali.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvelio.aravali.database.entities.PlayerEventsEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PlayerEventsDao_Impl implements PlayerEventsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPlayerEventsEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPlayerEventsEntity;

  public PlayerEventsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlayerEventsEntity = new EntityInsertionAdapter<PlayerEventsEntity>(__db) {
      @Override
      public String createQuery() {
        // Unlike the notification insert, OR ABORT makes a duplicate id fail the statement instead
        // of replacing the row. An id of 0 still becomes NULL so SQLite assigns a new key.
        return "INSERT OR ABORT INTO `events`(`id`,`event_name`,`session_id`,`timestamp`,`event_bundle`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlayerEventsEntity value) {
        // All non-id fields, including timestamp, are bound as text, and null fields are stored as
        // NULL.
        stmt.bindLong(1, value.getId());
        if (value.getEventName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEventName());
        }
        if (value.getSessionId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSessionId());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTimestamp());
        }
        if (value.getEventBundle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEventBundle());
        }
      }
    };
    this.__deletionAdapterOfPlayerEventsEntity = new EntityDeletionOrUpdateAdapter<PlayerEventsEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `events` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlayerEventsEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insert(PlayerEventsEntity playerEventsEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A single event gets its own transaction, so a failure leaves no partial write.
      __insertionAdapterOfPlayerEventsEntity.insert(playerEventsEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(List<PlayerEventsEntity> dataEventsEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All ids in the list are deleted in one transaction. Ids with no matching row are skipped,
      // and the count is dropped.
      __deletionAdapterOfPlayerEventsEntity.handleMultiple(dataEventsEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PlayerEventsEntity> selectEventsByLimit(int limit) {
    // Ascending id gives the oldest inserts first. For example, with 120 rows and limit 50, the 50
    // smallest ids are returned.
    final String _sql = "SELECT * from events ORDER BY id ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "event_name");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfEventBundle = CursorUtil.getColumnIndexOrThrow(_cursor, "event_bundle");
      final List<PlayerEventsEntity> _result = new ArrayList<PlayerEventsEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PlayerEventsEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpEventName;
        _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
        final String _tmpSessionId;
        _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        final String _tmpTimestamp;
        _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
        final String _tmpEventBundle;
        _tmpEventBundle = _cursor.getString(_cursorIndexOfEventBundle);
        // The entity is built through its constructor in column order, so the arguments must keep
        // this order if columns change.
        _item = new PlayerEventsEntity(_tmpId,_tmpEventName,_tmpSessionId,_tmpTimestamp,_tmpEventBundle);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is always closed and the pooled query released, even when column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
