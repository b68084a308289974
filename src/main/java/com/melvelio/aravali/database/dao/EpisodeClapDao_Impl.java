package com.melvelio.aravali.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvelio.aravali.database.entities.EpisodeClapEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every write runs in its own transaction that is rolled back if the adapter throws, so no partial
 * batch is committed.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EpisodeClapDao_Impl implements EpisodeClapDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfEpisodeClapEntity;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfEpisodeClapEntity;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfEpisodeClapEntity;

    public EpisodeClapDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEpisodeClapEntity = new EntityInsertionAdapter<EpisodeClapEntity>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE deletes any row that conflicts on a key and inserts this one instead.
                // An id of 0 becomes NULL, so an entity built with id 0 gets a new generated id
                // instead of replacing row 0.
                return "INSERT OR REPLACE INTO `episode_clap`(`id`,`episode_id`,`seek_position`,`clap_timestamps`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EpisodeClapEntity value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getEpisodeId());
                stmt.bindLong(3, value.getSeekPosition());
                if (value.getClapTimestamps() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getClapTimestamps());
                }
                stmt.bindLong(5, value.getTimestamp());
            }
        };
        this.__deletionAdapterOfEpisodeClapEntity = new EntityDeletionOrUpdateAdapter<EpisodeClapEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `episode_clap` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EpisodeClapEntity value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfEpisodeClapEntity = new EntityDeletionOrUpdateAdapter<EpisodeClapEntity>(__db) {
            @Override
            public String createQuery() {
                // The id is bound twice, once as a new value and once in WHERE, so the row keeps
                // its id; OR ABORT aborts the statement on a constraint conflict.
                return "UPDATE OR ABORT `episode_clap` SET `id` = ?,`episode_id` = ?,`seek_position` = ?,`clap_timestamps` = ?,`timestamp` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EpisodeClapEntity value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getEpisodeId());
                stmt.bindLong(3, value.getSeekPosition());
                if (value.getClapTimestamps() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getClapTimestamps());
                }
                stmt.bindLong(5, value.getTimestamp());
                // This sixth parameter is the WHERE id, always the same value as the first.
                stmt.bindLong(6, value.getId());
            }
        };
    }

    @Override
    public long insert(EpisodeClapEntity episodeClapEntity) {
        long _result;
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the rowid of the row written. After a replace that is the new row's id, and
            // for an id of 0 it is the generated one.
            _result = __insertionAdapterOfEpisodeClapEntity.insertAndReturnId(episodeClapEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        return _result;
    }

    @Override
    public void insertAll(EpisodeClapEntity... episodeClaps) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All entities go in one transaction, so one failure rolls back the whole call; an
            // empty array writes nothing.
            __insertionAdapterOfEpisodeClapEntity.insert(episodeClaps);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int delete(EpisodeClapEntity episodeClapEntity) {
        int _total = 0;
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns how many rows matched the id, so 0 means no row had it.
            _total += __deletionAdapterOfEpisodeClapEntity.handle(episodeClapEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        return _total;
    }

    @Override
    public void delete(List<EpisodeClapEntity> episodeClaps) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list shares one transaction and no count is returned; rows whose id is
            // absent are skipped quietly.
            __deletionAdapterOfEpisodeClapEntity.handleMultiple(episodeClaps);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int update(EpisodeClapEntity episodeClapEntity) {
        int _total = 0;
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns 0 when no row has the entity's id; nothing is inserted in that case.
            _total += __updateAdapterOfEpisodeClapEntity.handle(episodeClapEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        return _total;
    }

    @Override
    public EpisodeClapEntity getByEpisodeId(int episodeId) {
        final String _sql = "SELECT * FROM episode_clap WHERE episode_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, episodeId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_id");
            final int _cursorIndexOfSeekPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "seek_position");
            final int _cursorIndexOfClapTimestamps = CursorUtil.getColumnIndexOrThrow(_cursor, "clap_timestamps");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final EpisodeClapEntity _result;
            // Only the first match is read. With no ORDER BY, which row comes back is not fixed
            // when an episode has several; no match gives null.
            if (_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final int _tmpEpisodeId;
                _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
                final int _tmpSeekPosition;
                _tmpSeekPosition = _cursor.getInt(_cursorIndexOfSeekPosition);
                final String _tmpClapTimestamps;
                // May be null, since the insert binds NULL when the entity has no clap timestamps.
                _tmpClapTimestamps = _cursor.getString(_cursorIndexOfClapTimestamps);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _result = new EpisodeClapEntity(_tmpId,_tmpEpisodeId,_tmpSeekPosition,_tmpClapTimestamps,_tmpTimestamp);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public EpisodeClapEntity getByEpisodeIdAndSeekPosition(int episodeId, int seekPosition) {
        // Both values must match exactly, so a seek position off by one finds nothing and returns
        // null.
        final String _sql = "SELECT * FROM episode_clap WHERE episode_id = ? and seek_position = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, episodeId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, seekPosition);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_id");
            final int _cursorIndexOfSeekPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "seek_position");
            final int _cursorIndexOfClapTimestamps = CursorUtil.getColumnIndexOrThrow(_cursor, "clap_timestamps");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final EpisodeClapEntity _result;
            if (_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final int _tmpEpisodeId;
                _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
                final int _tmpSeekPosition;
                _tmpSeekPosition = _cursor.getInt(_cursorIndexOfSeekPosition);
                final String _tmpClapTimestamps;
                _tmpClapTimestamps = _cursor.getString(_cursorIndexOfClapTimestamps);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _result = new EpisodeClapEntity(_tmpId,_tmpEpisodeId,_tmpSeekPosition,_tmpClapTimestamps,_tmpTimestamp);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<EpisodeClapEntity> getAll() {
        final String _sql = "select * from episode_clap";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_id");
            final int _cursorIndexOfSeekPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "seek_position");
            final int _cursorIndexOfClapTimestamps = CursorUtil.getColumnIndexOrThrow(_cursor, "clap_timestamps");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            // Sized from the row count up front. An empty table gives an empty list, never null.
            final List<EpisodeClapEntity> _result = new ArrayList<EpisodeClapEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final EpisodeClapEntity _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final int _tmpEpisodeId;
                _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
                final int _tmpSeekPosition;
                _tmpSeekPosition = _cursor.getInt(_cursorIndexOfSeekPosition);
                final String _tmpClapTimestamps;
                _tmpClapTimestamps = _cursor.getString(_cursorIndexOfClapTimestamps);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item = new EpisodeClapEntity(_tmpId,_tmpEpisodeId,_tmpSeekPosition,_tmpClapTimestamps,_tmpTimestamp);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<EpisodeClapEntity> getByLimit(int limit) {
        // Oldest rows by timestamp come first. A limit of 0 returns an empty list, and in SQLite a
        // negative limit means no limit, so -1 returns every row.
        final String _sql = "select * from episode_clap ORDER BY timestamp LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, limit);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episode_id");
            final int _cursorIndexOfSeekPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "seek_position");
            final int _cursorIndexOfClapTimestamps = CursorUtil.getColumnIndexOrThrow(_cursor, "clap_timestamps");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final List<EpisodeClapEntity> _result = new ArrayList<EpisodeClapEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final EpisodeClapEntity _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final int _tmpEpisodeId;
                _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
                final int _tmpSeekPosition;
                _tmpSeekPosition = _cursor.getInt(_cursorIndexOfSeekPosition);
                final String _tmpClapTimestamps;
                _tmpClapTimestamps = _cursor.getString(_cursorIndexOfClapTimestamps);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item = new EpisodeClapEntity(_tmpId,_tmpEpisodeId,_tmpSeekPosition,_tmpClapTimestamps,_tmpTimestamp);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
