package com.melvelio.aravali.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvelio.aravali.database.entities.DeepLinkEntity;
import com.melvelio.aravali.database.entities.SearchEntity;

public final class DeepLinkDao_Impl implements DeepLinkDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfDeepLinkEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSearchEntity;

  public DeepLinkDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeepLinkEntity = new EntityInsertionAdapter<DeepLinkEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a fresh rowid; a nonzero id that
        // already exists aborts the insert with a constraint exception.
        return "INSERT OR ABORT INTO `deep_link`(`id`,`original_link`,`short_link`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeepLinkEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getOriginalLink() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOriginalLink());
        }
        if (value.getShortLink() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getShortLink());
        }
      }
    };
    // Only the id is bound, so rows are matched on the SearchEntity id alone and its other fields
    // are ignored.
    this.__deletionAdapterOfSearchEntity = new EntityDeletionOrUpdateAdapter<SearchEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `search` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insert(DeepLinkEntity deepLinkEntity) {
    // The work runs in its own transaction; if the insert throws, setTransactionSuccessful is
    // skipped and endTransaction in finally rolls it back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDeepLinkEntity.insert(deepLinkEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(SearchEntity deepLinkEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSearchEntity.handle(deepLinkEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DeepLinkEntity getByOriginalLink(String originalLink) {
    final String _sql = "SELECT * FROM deep_link WHERE original_link = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null link binds NULL, and "= NULL" never matches in SQL, so a null argument always returns
    // null.
    if (originalLink == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, originalLink);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOriginalLink = CursorUtil.getColumnIndexOrThrow(_cursor, "original_link");
      final int _cursorIndexOfShortLink = CursorUtil.getColumnIndexOrThrow(_cursor, "short_link");
      final DeepLinkEntity _result;
      // Only the first row is read; with no ORDER BY, which one comes back is not fixed when
      // several share an original link. No row gives null.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpOriginalLink;
        _tmpOriginalLink = _cursor.getString(_cursorIndexOfOriginalLink);
        final String _tmpShortLink;
        _tmpShortLink = _cursor.getString(_cursorIndexOfShortLink);
        _result = new DeepLinkEntity(_tmpId,_tmpOriginalLink,_tmpShortLink);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even when reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }
}
