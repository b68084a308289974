/*
 * Implements ChannelDao against the `channel` table of a Room database, turning ChannelEntity
 * objects into rows and rows back into entities. The constructor builds three statement adapters
 * once: an insert that replaces on conflict, a delete by id and a full-row update by id. Each
 * write method runs one adapter inside its own transaction. Each read takes a query from Room's
 * shared pool, binds its arguments by position, walks the cursor to rebuild entities column by
 * column, and returns the query to the pool. getAll instead returns LiveData whose bound query is
 * kept and re-run whenever the `channel` table changes.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvelio.aravali.database.entities.ChannelEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Holds no state apart from the database handle and the three prebuilt adapters, so one instance
 * can serve every caller of the same database. All writes and reads go through __db.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChannelDao_Impl implements ChannelDao {
  // Every transaction, cursor query and LiveData registration goes through this handle. The
  // invalidation tracker behind getAll comes from it as well, so writes made through any DAO of
  // the same database wake those observers.
  private final RoomDatabase __db;

  // Used by insert and insertAll. Its statement is INSERT OR REPLACE: an existing row whose key
  // conflicts with the new entity is removed and the new row written, so inserting an entity that
  // is already stored works as an overwrite and does not fail.
  private final EntityInsertionAdapter __insertionAdapterOfChannelEntity;

  // Matches rows on `id` only. The other fields of the entity passed to delete play no part, so a
  // copy that holds just the right id removes the stored row.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfChannelEntity;

  // Rewrites every column of the row whose id equals the entity's id. Unlike the insertion
  // adapter, it never creates a row.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfChannelEntity;

  public ChannelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChannelEntity = new EntityInsertionAdapter<ChannelEntity>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the meaning of each placeholder: position 1 is id, 11 is
        // is_followed, 13 is is_self, 14 and 15 are the two counts. bind below must fill the same
        // positions in the same order, or values land in the wrong columns.
        return "INSERT OR REPLACE INTO `channel`(`id`,`title`,`slug`,`bigImage`,`language`,`author`,`description`,`image`,`thumbnail`,`badge`,`is_followed`,`image_sizes`,`is_self`,`n_followers`,`n_listens`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelEntity value) {
        // id is a primitive int and is always bound, never NULL.
        stmt.bindLong(1, value.getId());
        // SQLite statements on Android do not accept a null String in bindString, so each nullable
        // text field is tested first and stored as SQL NULL when absent. The same pattern repeats
        // for positions 2 to 10 and 12.
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getSlug() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSlug());
        }
        if (value.getBigImage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBigImage());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLanguage());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAuthor());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDescription());
        }
        if (value.getImage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImage());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getThumbnail());
        }
        if (value.getBadge() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBadge());
        }
        // followed is a nullable Boolean that is kept as three states: TRUE becomes 1, FALSE
        // becomes 0 and null stays SQL NULL. The read side restores these three states, so an
        // unknown follow state survives a round trip.
        final Integer _tmp;
        _tmp = value.getFollowed() == null ? null : (value.getFollowed() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
        if (value.getImageSize() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getImageSize());
        }
        // is_self follows the same three-state mapping as is_followed: true to 1, false to 0, null
        // to NULL.
        final Integer _tmp_1;
        _tmp_1 = value.getSelf() == null ? null : (value.getSelf() ? 1 : 0);
        if (_tmp_1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_1);
        }
        // Follower and listen counts are primitive ints, so they are always bound as numbers and
        // never NULL.
        stmt.bindLong(14, value.getFollowersCount());
        stmt.bindLong(15, value.getListensCount());
      }
    };
    this.__deletionAdapterOfChannelEntity = new EntityDeletionOrUpdateAdapter<ChannelEntity>(__db) {
      @Override
      public String createQuery() {
        // Deletes at most the row whose id matches. delete returns 0 when no such row exists.
        return "DELETE FROM `channel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfChannelEntity = new EntityDeletionOrUpdateAdapter<ChannelEntity>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT: if the new values break a table constraint, SQLite aborts this
        // statement, undoes its changes and raises an exception. The surrounding transaction in
        // update then ends without success and is rolled back.
        return "UPDATE OR ABORT `channel` SET `id` = ?,`title` = ?,`slug` = ?,`bigImage` = ?,`language` = ?,`author` = ?,`description` = ?,`image` = ?,`thumbnail` = ?,`badge` = ?,`is_followed` = ?,`image_sizes` = ?,`is_self` = ?,`n_followers` = ?,`n_listens` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelEntity value) {
        // The id is bound twice: here as the new value of `id` and again at position 16 for the
        // WHERE clause. Because both come from getId(), the key never changes. For an entity with
        // id 42 the statement runs as SET id = 42, … WHERE id = 42.
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getSlug() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSlug());
        }
        if (value.getBigImage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBigImage());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLanguage());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAuthor());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDescription());
        }
        if (value.getImage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImage());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getThumbnail());
        }
        if (value.getBadge() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBadge());
        }
        final Integer _tmp;
        _tmp = value.getFollowed() == null ? null : (value.getFollowed() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
        if (value.getImageSize() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getImageSize());
        }
        final Integer _tmp_1;
        _tmp_1 = value.getSelf() == null ? null : (value.getSelf() ? 1 : 0);
        if (_tmp_1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_1);
        }
        stmt.bindLong(14, value.getFollowersCount());
        stmt.bindLong(15, value.getListensCount());
        // Position 16 is the `?` in WHERE `id` = ?, the only placeholder outside the SET list.
        stmt.bindLong(16, value.getId());
      }
    };
  }

  // Writes one channel in its own transaction and returns the row id that SQLite reports for the
  // inserted row. Because of OR REPLACE, an entity whose key is already stored overwrites that
  // row.
  @Override
  public long insert(ChannelEntity obj) {
    long _result;
    // Fails fast if the caller is inside a suspending (coroutine) transaction, where this blocking
    // call must not use the connection.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _result = __insertionAdapterOfChannelEntity.insertAndReturnId(obj);
      // Marking the transaction successful only after the write means an exception from the insert
      // skips this line. endTransaction then rolls back.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits when the transaction was marked successful and rolls back
      // otherwise. It sits in finally so the transaction is never left open.
      __db.endTransaction();
    }
    return _result;
  }

  // Inserts every entity in one transaction. If one row fails, the whole batch is rolled back, so
  // nothing is stored. An empty vararg runs an empty transaction and changes nothing.
  @Override
  public void insertAll(ChannelEntity... obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfChannelEntity.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns how many rows were removed: 1 when a row with the entity's id existed, 0 otherwise.
  @Override
  public int delete(ChannelEntity obj) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total += __deletionAdapterOfChannelEntity.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _total;
  }

  // Returns the number of rows changed. It is 0 when no row has the entity's id, and nothing is
  // inserted in that case, so callers that need an upsert use insert.
  @Override
  public int update(ChannelEntity obj) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfChannelEntity.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _total;
  }

  // Returns LiveData over every channel row, in no particular order since the query has no ORDER
  // BY. Observers receive a fresh list each time the table changes.
  @Override
  public LiveData<List<ChannelEntity>> getAll() {
    final String _sql = "select * from channel";
    // The query object is not released when this method returns. The callable below re-runs it on
    // every refresh, so it is returned to the pool only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table list tells the invalidation tracker which table to watch. false means each refresh
    // runs without wrapping the read in a transaction. The callable runs off the main thread
    // whenever the LiveData is active and the `channel` table has changed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"channel"}, false, new Callable<List<ChannelEntity>>() {
      @Override
      public List<ChannelEntity> call() throws Exception {
        // false asks for the cursor as it comes, not a copy held in memory.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column indices are looked up by name once per run, not per row. getColumnIndexOrThrow
          // fails with an exception if the result lacks a column the mapping expects.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
          final int _cursorIndexOfBigImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bigImage");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfBadge = CursorUtil.getColumnIndexOrThrow(_cursor, "badge");
          final int _cursorIndexOfFollowed = CursorUtil.getColumnIndexOrThrow(_cursor, "is_followed");
          final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_sizes");
          final int _cursorIndexOfSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "is_self");
          final int _cursorIndexOfFollowersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_followers");
          final int _cursorIndexOfListensCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_listens");
          // Sizing the list from the cursor's row count avoids regrowing it while rows are added.
          // An empty table yields an empty list, not null.
          final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ChannelEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpSlug;
            _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
            final String _tmpBigImage;
            _tmpBigImage = _cursor.getString(_cursorIndexOfBigImage);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            final String _tmpAuthor;
            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpImage;
            _tmpImage = _cursor.getString(_cursorIndexOfImage);
            final String _tmpThumbnail;
            _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            final String _tmpBadge;
            _tmpBadge = _cursor.getString(_cursorIndexOfBadge);
            final Boolean _tmpFollowed;
            final Integer _tmp;
            // The NULL check comes before getInt because getInt returns 0 for a NULL column.
            // Without this check a stored NULL would be read back as false.
            if (_cursor.isNull(_cursorIndexOfFollowed)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfFollowed);
            }
            // Any nonzero value counts as true. For example 1 gives true, 0 gives false, and NULL
            // stays null.
            _tmpFollowed = _tmp == null ? null : _tmp != 0;
            final String _tmpImageSize;
            _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
            final Boolean _tmpSelf;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfSelf)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfSelf);
            }
            _tmpSelf = _tmp_1 == null ? null : _tmp_1 != 0;
            final int _tmpFollowersCount;
            _tmpFollowersCount = _cursor.getInt(_cursorIndexOfFollowersCount);
            final int _tmpListensCount;
            _tmpListensCount = _cursor.getInt(_cursorIndexOfListensCount);
            // The constructor arguments follow the entity's parameter order, not the cursor's
            // column order. Swapping two String arguments here would still compile but would put
            // values in the wrong fields.
            _item = new ChannelEntity(_tmpId,_tmpTitle,_tmpSlug,_tmpBigImage,_tmpLanguage,_tmpAuthor,_tmpDescription,_tmpImage,_tmpThumbnail,_tmpBadge,_tmpFollowed,_tmpImageSize,_tmpSelf,_tmpFollowersCount,_tmpListensCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Runs only when the garbage collector reclaims this callable, which happens once nothing
        // holds the LiveData any more. Until then the bound query stays out of the pool.
        _statement.release();
      }
    });
  }

  // Returns the channel whose id matches, or null when there is none.
  @Override
  public ChannelEntity getById(int id) {
    final String _sql = "SELECT * FROM channel WHERE id = ?";
    // Takes a query with room for one argument from the pool. It must be released exactly once,
    // which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
      final int _cursorIndexOfBigImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bigImage");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfBadge = CursorUtil.getColumnIndexOrThrow(_cursor, "badge");
      final int _cursorIndexOfFollowed = CursorUtil.getColumnIndexOrThrow(_cursor, "is_followed");
      final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_sizes");
      final int _cursorIndexOfSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "is_self");
      final int _cursorIndexOfFollowersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_followers");
      final int _cursorIndexOfListensCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_listens");
      final ChannelEntity _result;
      // Only the first row is read. The WHERE clause on id selects at most that row for a key
      // column, and an empty cursor leads to the null result.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSlug;
        _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
        final String _tmpBigImage;
        _tmpBigImage = _cursor.getString(_cursorIndexOfBigImage);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        final String _tmpBadge;
        _tmpBadge = _cursor.getString(_cursorIndexOfBadge);
        final Boolean _tmpFollowed;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfFollowed)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfFollowed);
        }
        _tmpFollowed = _tmp == null ? null : _tmp != 0;
        final String _tmpImageSize;
        _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
        final Boolean _tmpSelf;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSelf)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfSelf);
        }
        _tmpSelf = _tmp_1 == null ? null : _tmp_1 != 0;
        final int _tmpFollowersCount;
        _tmpFollowersCount = _cursor.getInt(_cursorIndexOfFollowersCount);
        final int _tmpListensCount;
        _tmpListensCount = _cursor.getInt(_cursorIndexOfListensCount);
        _result = new ChannelEntity(_tmpId,_tmpTitle,_tmpSlug,_tmpBigImage,_tmpLanguage,_tmpAuthor,_tmpDescription,_tmpImage,_tmpThumbnail,_tmpBadge,_tmpFollowed,_tmpImageSize,_tmpSelf,_tmpFollowersCount,_tmpListensCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool. The finally block does both
      // even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks a channel up by slug. If several rows share the slug, the first one the cursor returns
  // wins, since the query has no ORDER BY. No match returns null.
  @Override
  public ChannelEntity getChannelBySlug(String slug) {
    final String _sql = "SELECT * FROM channel WHERE slug = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null slug binds SQL NULL. `slug = NULL` is never true in SQL, so a null argument always
    // yields a null result rather than the rows whose slug is NULL.
    if (slug == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, slug);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
      final int _cursorIndexOfBigImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bigImage");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfBadge = CursorUtil.getColumnIndexOrThrow(_cursor, "badge");
      final int _cursorIndexOfFollowed = CursorUtil.getColumnIndexOrThrow(_cursor, "is_followed");
      final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_sizes");
      final int _cursorIndexOfSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "is_self");
      final int _cursorIndexOfFollowersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_followers");
      final int _cursorIndexOfListensCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_listens");
      final ChannelEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSlug;
        _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
        final String _tmpBigImage;
        _tmpBigImage = _cursor.getString(_cursorIndexOfBigImage);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        final String _tmpBadge;
        _tmpBadge = _cursor.getString(_cursorIndexOfBadge);
        final Boolean _tmpFollowed;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfFollowed)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfFollowed);
        }
        _tmpFollowed = _tmp == null ? null : _tmp != 0;
        final String _tmpImageSize;
        _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
        final Boolean _tmpSelf;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSelf)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfSelf);
        }
        _tmpSelf = _tmp_1 == null ? null : _tmp_1 != 0;
        final int _tmpFollowersCount;
        _tmpFollowersCount = _cursor.getInt(_cursorIndexOfFollowersCount);
        final int _tmpListensCount;
        _tmpListensCount = _cursor.getInt(_cursorIndexOfListensCount);
        _result = new ChannelEntity(_tmpId,_tmpTitle,_tmpSlug,_tmpBigImage,_tmpLanguage,_tmpAuthor,_tmpDescription,_tmpImage,_tmpThumbnail,_tmpBadge,_tmpFollowed,_tmpImageSize,_tmpSelf,_tmpFollowersCount,_tmpListensCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Matches titles with SQL LIKE using the argument exactly as given. The caller supplies any
  // wildcards: "%news%" finds titles containing "news", while "news" matches only a title equal to
  // it, ignoring ASCII case by SQLite's default. A null argument matches nothing and returns an
  // empty list.
  @Override
  public List<ChannelEntity> searchChannelsByName(String name) {
    final String _sql = "SELECT * FROM channel WHERE title LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
      final int _cursorIndexOfBigImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bigImage");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfBadge = CursorUtil.getColumnIndexOrThrow(_cursor, "badge");
      final int _cursorIndexOfFollowed = CursorUtil.getColumnIndexOrThrow(_cursor, "is_followed");
      final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_sizes");
      final int _cursorIndexOfSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "is_self");
      final int _cursorIndexOfFollowersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_followers");
      final int _cursorIndexOfListensCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_listens");
      // Rows are added in the order SQLite returns them. The query has no ORDER BY, so that order
      // is not fixed.
      final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChannelEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSlug;
        _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
        final String _tmpBigImage;
        _tmpBigImage = _cursor.getString(_cursorIndexOfBigImage);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        final String _tmpBadge;
        _tmpBadge = _cursor.getString(_cursorIndexOfBadge);
        final Boolean _tmpFollowed;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfFollowed)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfFollowed);
        }
        _tmpFollowed = _tmp == null ? null : _tmp != 0;
        final String _tmpImageSize;
        _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
        final Boolean _tmpSelf;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSelf)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfSelf);
        }
        _tmpSelf = _tmp_1 == null ? null : _tmp_1 != 0;
        final int _tmpFollowersCount;
        _tmpFollowersCount = _cursor.getInt(_cursorIndexOfFollowersCount);
        final int _tmpListensCount;
        _tmpListensCount = _cursor.getInt(_cursorIndexOfListensCount);
        _item = new ChannelEntity(_tmpId,_tmpTitle,_tmpSlug,_tmpBigImage,_tmpLanguage,_tmpAuthor,_tmpDescription,_tmpImage,_tmpThumbnail,_tmpBadge,_tmpFollowed,_tmpImageSize,_tmpSelf,_tmpFollowersCount,_tmpListensCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the row with the highest id, which stands for the newest channel only as far as ids
  // grow with inserts. An empty table returns null.
  @Override
  public ChannelEntity getLastInserted() {
    final String _sql = "SELECT * FROM channel order by id desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
      final int _cursorIndexOfBigImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bigImage");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfBadge = CursorUtil.getColumnIndexOrThrow(_cursor, "badge");
      final int _cursorIndexOfFollowed = CursorUtil.getColumnIndexOrThrow(_cursor, "is_followed");
      final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_sizes");
      final int _cursorIndexOfSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "is_self");
      final int _cursorIndexOfFollowersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_followers");
      final int _cursorIndexOfListensCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_listens");
      final ChannelEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSlug;
        _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
        final String _tmpBigImage;
        _tmpBigImage = _cursor.getString(_cursorIndexOfBigImage);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        final String _tmpBadge;
        _tmpBadge = _cursor.getString(_cursorIndexOfBadge);
        final Boolean _tmpFollowed;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfFollowed)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfFollowed);
        }
        _tmpFollowed = _tmp == null ? null : _tmp != 0;
        final String _tmpImageSize;
        _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
        final Boolean _tmpSelf;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSelf)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfSelf);
        }
        _tmpSelf = _tmp_1 == null ? null : _tmp_1 != 0;
        final int _tmpFollowersCount;
        _tmpFollowersCount = _cursor.getInt(_cursorIndexOfFollowersCount);
        final int _tmpListensCount;
        _tmpListensCount = _cursor.getInt(_cursorIndexOfListensCount);
        _result = new ChannelEntity(_tmpId,_tmpTitle,_tmpSlug,_tmpBigImage,_tmpLanguage,_tmpAuthor,_tmpDescription,_tmpImage,_tmpThumbnail,_tmpBadge,_tmpFollowed,_tmpImageSize,_tmpSelf,_tmpFollowersCount,_tmpListensCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
