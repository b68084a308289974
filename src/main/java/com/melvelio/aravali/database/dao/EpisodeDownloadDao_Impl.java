/*
 * Implements EpisodeDownloadDao against the `episodes_download` table, which tracks episodes for
 * download by a status text in file_streaming_status ('INQUEUE', 'PROGRESS', 'FAILED' and
 * 'FINISHED' appear in the queries), a download percentage and a timestamp that orders most lists.
 * Whole-entity writes use prebuilt insert, delete and update adapters. Two shared statements
 * handle deletion by channel and a progress-only update. Every write runs in its own transaction.
 * Reads bind arguments to a pooled query, map each cursor row into a 32-argument
 * EpisodeDownloadEntity and release the query. The LiveData methods keep their query until their
 * callable is collected and re-run it after each change to the table.
 */
package com.melvelio.aravali.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvelio.aravali.database.entities.EpisodeDownloadEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * State is limited to the database handle, three entity adapters and two reusable statements, all
 * created once in the constructor. Every method is a self-contained transaction or query on
 * `episodes_download` and needs no call order.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EpisodeDownloadDao_Impl implements EpisodeDownloadDao {
  // All transactions, cursors, shared statements and LiveData registrations use this handle.
  // Writes through it notify the invalidation tracker, which refreshes the LiveData queries below.
  private final RoomDatabase __db;

  // Backs insert and insertAll with INSERT OR REPLACE. Storing an episode whose key already exists
  // overwrites the stored row, which is how a full record can be refreshed without a separate
  // existence check.
  private final EntityInsertionAdapter __insertionAdapterOfEpisodeDownloadEntity;

  // Deletes by `id` alone. Only the id of the entity passed to delete matters.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfEpisodeDownloadEntity;

  // Rewrites all 32 columns of the row with the entity's id. It never creates a row.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfEpisodeDownloadEntity;

  // Reusable compiled statement for deleteDownloadedEpisodeInChannel. acquire lends it out and
  // release returns it, so the SQL is not compiled again on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteDownloadedEpisodeInChannel;

  // Reusable compiled statement for updateDownloadedEpisode. It changes only the percentage and
  // status columns and leaves every other column as stored.
  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadedEpisode;

  public EpisodeDownloadDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEpisodeDownloadEntity = new EntityInsertionAdapter<EpisodeDownloadEntity>(__db) {
      @Override
      public String createQuery() {
        // The 32 columns here fix placeholder positions 1 to 32, and bind must fill them in the
        // same order. For example, position 23 is `n_counts`, which receives getShareCount(), and
        // position 22 is `playing`, which receives isPlaying().
        return "INSERT OR REPLACE INTO `episodes_download`(`id`,`channel_id`,`title`,`slug`,`description`,`image`,`image_sizes`,`duration_s`,`content`,`is_liked`,`n_likes`,`published_on`,`bigImage`,`published_on_formatted`,`n_comments`,`is_shared`,`category`,`channel`,`thumbnail_image`,`tags`,`n_plays`,`playing`,`n_counts`,`audio_path`,`file_streaming_status`,`channel_name`,`audio_local_url`,`image_local_url`,`uuid`,`timestamp`,`percentage_downloaded`,`pr_download_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EpisodeDownloadEntity value) {
        // id and channel id are primitive ints and are always bound. There is no NULL path for
        // them, unlike the text columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getChannelId());
        // bindString does not accept null on Android, so every nullable text field is checked and
        // stored as SQL NULL when absent. The same pattern repeats for each String column below.
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getSlug() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSlug());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        if (value.getImage() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImage());
        }
        if (value.getImageSize() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImageSize());
        }
        // Duration in seconds is a primitive int, so it is bound directly and a missing value
        // arrives as 0 from the entity, never as NULL.
        stmt.bindLong(8, value.getDurationSeconds());
        if (value.getContent() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getContent());
        }
        // Booleans are stored as 1 or 0. Unlike the channel table's flags these are primitive, so
        // there is no NULL case on the write side.
        final int _tmp;
        _tmp = value.isLiked() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        // Likes count is bound as a plain number at position 11, between is_liked and
        // published_on.
        stmt.bindLong(11, value.getLikesCount());
        if (value.getPublishedOn() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPublishedOn());
        }
        if (value.getBigImage() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getBigImage());
        }
        if (value.getPublishedOnFormatted() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPublishedOnFormatted());
        }
        // Comment count goes to `n_comments`, position 15.
        stmt.bindLong(15, value.getCommentCount());
        final int _tmp_1;
        // isShared maps to 1 or 0 in `is_shared`, position 16.
        _tmp_1 = value.isShared() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        if (value.getCategory() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getCategory());
        }
        if (value.getChannel() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getChannel());
        }
        if (value.getThumbnailImage() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getThumbnailImage());
        }
        if (value.getTags() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getTags());
        }
        // Play count goes to `n_plays`, position 21.
        stmt.bindLong(21, value.getPlays());
        final int _tmp_2;
        // isPlaying is written to the column named `playing`, not `is_playing`. The read side
        // looks up the same name.
        _tmp_2 = value.isPlaying() ? 1 : 0;
        stmt.bindLong(22, _tmp_2);
        // getShareCount() is stored in the column `n_counts`. The reading code maps `n_counts`
        // back into the shareCount constructor argument, so the two names must stay paired.
        stmt.bindLong(23, value.getShareCount());
        if (value.getAudioPath() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getAudioPath());
        }
        // The status text is stored as given. The queries in this class compare it with the exact
        // strings 'INQUEUE', 'PROGRESS', 'FAILED' and 'FINISHED', so any other spelling drops the
        // row from those lists and counts.
        if (value.getFileStreamingStatus() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getFileStreamingStatus());
        }
        if (value.getChannelName() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getChannelName());
        }
        if (value.getAudioLocalUrl() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getAudioLocalUrl());
        }
        if (value.getImageLocalUrl() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getImageLocalUrl());
        }
        if (value.getUuid() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getUuid());
        }
        // timestamp is the only long column. It decides the order of every sorted list in this
        // class.
        stmt.bindLong(30, value.getTimestamp());
        // percentage_downloaded and pr_download_id close the list at positions 31 and 32.
        // updateDownloadedEpisode also rewrites the percentage alone.
        stmt.bindLong(31, value.getPercentageDownload());
        stmt.bindLong(32, value.getPrDownloadId());
      }
    };
    this.__deletionAdapterOfEpisodeDownloadEntity = new EntityDeletionOrUpdateAdapter<EpisodeDownloadEntity>(__db) {
      @Override
      public String createQuery() {
        // Removes at most the row whose id matches. Other rows of the same channel stay.
        return "DELETE FROM `episodes_download` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EpisodeDownloadEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfEpisodeDownloadEntity = new EntityDeletionOrUpdateAdapter<EpisodeDownloadEntity>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT: a constraint violation aborts the statement and undoes its changes, and
        // the exception makes update roll back its transaction.
        return "UPDATE OR ABORT `episodes_download` SET `id` = ?,`channel_id` = ?,`title` = ?,`slug` = ?,`description` = ?,`image` = ?,`image_sizes` = ?,`duration_s` = ?,`content` = ?,`is_liked` = ?,`n_likes` = ?,`published_on` = ?,`bigImage` = ?,`published_on_formatted` = ?,`n_comments` = ?,`is_shared` = ?,`category` = ?,`channel` = ?,`thumbnail_image` = ?,`tags` = ?,`n_plays` = ?,`playing` = ?,`n_counts` = ?,`audio_path` = ?,`file_streaming_status` = ?,`channel_name` = ?,`audio_local_url` = ?,`image_local_url` = ?,`uuid` = ?,`timestamp` = ?,`percentage_downloaded` = ?,`pr_download_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EpisodeDownloadEntity value) {
        // As in the insert binding, positions 1 to 32 follow the SET list in order. The id appears
        // both as the first SET value and as the WHERE argument.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getChannelId());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getSlug() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSlug());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        if (value.getImage() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImage());
        }
        if (value.getImageSize() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImageSize());
        }
        stmt.bindLong(8, value.getDurationSeconds());
        if (value.getContent() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getContent());
        }
        final int _tmp;
        _tmp = value.isLiked() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        stmt.bindLong(11, value.getLikesCount());
        if (value.getPublishedOn() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPublishedOn());
        }
        if (value.getBigImage() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getBigImage());
        }
        if (value.getPublishedOnFormatted() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPublishedOnFormatted());
        }
        stmt.bindLong(15, value.getCommentCount());
        final int _tmp_1;
        _tmp_1 = value.isShared() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        if (value.getCategory() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getCategory());
        }
        if (value.getChannel() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getChannel());
        }
        if (value.getThumbnailImage() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getThumbnailImage());
        }
        if (value.getTags() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getTags());
        }
        stmt.bindLong(21, value.getPlays());
        final int _tmp_2;
        _tmp_2 = value.isPlaying() ? 1 : 0;
        stmt.bindLong(22, _tmp_2);
        stmt.bindLong(23, value.getShareCount());
        if (value.getAudioPath() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getAudioPath());
        }
        if (value.getFileStreamingStatus() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getFileStreamingStatus());
        }
        if (value.getChannelName() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getChannelName());
        }
        if (value.getAudioLocalUrl() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getAudioLocalUrl());
        }
        if (value.getImageLocalUrl() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getImageLocalUrl());
        }
        if (value.getUuid() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getUuid());
        }
        stmt.bindLong(30, value.getTimestamp());
        stmt.bindLong(31, value.getPercentageDownload());
        stmt.bindLong(32, value.getPrDownloadId());
        // Position 33 is the WHERE `id` = ? placeholder. Since it and position 1 both come from
        // getId(), the key cannot change. With id 7 the statement reads SET id = 7, … WHERE id =
        // 7.
        stmt.bindLong(33, value.getId());
      }
    };
    this.__preparedStmtOfDeleteDownloadedEpisodeInChannel = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every row of a channel at once, whatever each row's status. The channel id is
        // bound at position 1 for each call.
        final String _query = "DELETE FROM episodes_download WHERE channel_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadedEpisode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only two columns change. Placeholders are ordered percentage (1), status (2), id (3),
        // and updateDownloadedEpisode binds them in that order.
        final String _query = "UPDATE episodes_download SET percentage_downloaded = ?, file_streaming_status = ? WHERE id = ?";
        return _query;
      }
    };
  }

  // Stores one episode in its own transaction and returns the row id that SQLite reports. An
  // existing row with the same key is replaced, not duplicated.
  @Override
  public long insert(EpisodeDownloadEntity obj) {
    long _result;
    // Fails fast when called inside a suspending (coroutine) transaction, where this blocking call
    // may not use the connection.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _result = __insertionAdapterOfEpisodeDownloadEntity.insertAndReturnId(obj);
      // Reached only if the insert did not throw. Without this mark, endTransaction rolls the
      // insert back.
      __db.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, committing when it was marked successful and rolling back
      // when an exception skipped the mark.
      __db.endTransaction();
    }
    return _result;
  }

  // All entities go in one transaction, so either every row is written or, on a failure, none is.
  // Duplicate keys within one batch leave the last one written, because each replaces the previous
  // one.
  @Override
  public void insertAll(EpisodeDownloadEntity... obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEpisodeDownloadEntity.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns 1 when a row with the entity's id was removed and 0 when there was none.
  @Override
  public int delete(EpisodeDownloadEntity obj) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity's id and runs the DELETE, returning the count of affected rows.
      _total += __deletionAdapterOfEpisodeDownloadEntity.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _total;
  }

  // Overwrites the stored row for the entity's id with all its fields. It returns 0 and writes
  // nothing when the id is not stored, so new downloads go through insert.
  @Override
  public int update(EpisodeDownloadEntity obj) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfEpisodeDownloadEntity.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _total;
  }

  // Returns the episode with this id, or null if none is stored. It blocks the calling thread
  // while the query runs.
  @Override
  public EpisodeDownloadEntity getById(int id) {
    final String _sql = "SELECT * FROM episodes_download WHERE id = ?";
    // One-argument query taken from the shared pool. The finally block returns it after the cursor
    // is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are resolved by name once, so the mapping does not depend on the column
      // order of SELECT *. A missing column throws here before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_sizes");
      final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_s");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
      final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_likes");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfBigImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bigImage");
      final int _cursorIndexOfPublishedOnFormatted = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on_formatted");
      final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_comments");
      final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfThumbnailImage = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_image");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPlays = CursorUtil.getColumnIndexOrThrow(_cursor, "n_plays");
      final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "playing");
      final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_counts");
      final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_path");
      final int _cursorIndexOfFileStreamingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "file_streaming_status");
      final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_name");
      final int _cursorIndexOfAudioLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_local_url");
      final int _cursorIndexOfImageLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_url");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfPercentageDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_downloaded");
      final int _cursorIndexOfPrDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_download_id");
      final EpisodeDownloadEntity _result;
      // moveToFirst is false on an empty cursor, and the method then returns null instead of an
      // entity.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChannelId;
        _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSlug;
        _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpImageSize;
        _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
        final int _tmpDurationSeconds;
        _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final boolean _tmpIsLiked;
        final int _tmp;
        // getInt returns 0 for a NULL column, so a NULL is_liked is read as false. Any nonzero
        // value is read as true.
        _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
        _tmpIsLiked = _tmp != 0;
        final int _tmpLikesCount;
        _tmpLikesCount = _cursor.getInt(_cursorIndexOfLikesCount);
        final String _tmpPublishedOn;
        _tmpPublishedOn = _cursor.getString(_cursorIndexOfPublishedOn);
        final String _tmpBigImage;
        _tmpBigImage = _cursor.getString(_cursorIndexOfBigImage);
        final String _tmpPublishedOnFormatted;
        _tmpPublishedOnFormatted = _cursor.getString(_cursorIndexOfPublishedOnFormatted);
        final int _tmpCommentCount;
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        final boolean _tmpIsShared;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsShared);
        _tmpIsShared = _tmp_1 != 0;
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        final String _tmpChannel;
        _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
        final String _tmpThumbnailImage;
        _tmpThumbnailImage = _cursor.getString(_cursorIndexOfThumbnailImage);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final int _tmpPlays;
        _tmpPlays = _cursor.getInt(_cursorIndexOfPlays);
        final boolean _tmpIsPlaying;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPlaying);
        _tmpIsPlaying = _tmp_2 != 0;
        final int _tmpShareCount;
        _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        final String _tmpFileStreamingStatus;
        _tmpFileStreamingStatus = _cursor.getString(_cursorIndexOfFileStreamingStatus);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        final String _tmpAudioLocalUrl;
        _tmpAudioLocalUrl = _cursor.getString(_cursorIndexOfAudioLocalUrl);
        final String _tmpImageLocalUrl;
        _tmpImageLocalUrl = _cursor.getString(_cursorIndexOfImageLocalUrl);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final long _tmpTimestamp;
        // timestamp is read with getLong to keep its full width. The other numeric columns are
        // read as int.
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpPercentageDownload;
        _tmpPercentageDownload = _cursor.getInt(_cursorIndexOfPercentageDownload);
        final int _tmpPrDownloadId;
        _tmpPrDownloadId = _cursor.getInt(_cursorIndexOfPrDownloadId);
        // The 32 constructor arguments must follow the entity's parameter order exactly, matching
        // the write binding. Misplacing two arguments of the same type would compile and silently
        // swap fields.
        _result = new EpisodeDownloadEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpSlug,_tmpDescription,_tmpImage,_tmpImageSize,_tmpDurationSeconds,_tmpContent,_tmpIsLiked,_tmpLikesCount,_tmpPublishedOn,_tmpBigImage,_tmpPublishedOnFormatted,_tmpCommentCount,_tmpIsShared,_tmpCategory,_tmpChannel,_tmpThumbnailImage,_tmpTags,_tmpPlays,_tmpIsPlaying,_tmpShareCount,_tmpAudioPath,_tmpFileStreamingStatus,_tmpChannelName,_tmpAudioLocalUrl,_tmpImageLocalUrl,_tmpUuid,_tmpTimestamp,_tmpPercentageDownload,_tmpPrDownloadId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Live view of one episode by id. Observers receive null while the row does not exist, including
  // after it is deleted, and a new entity after each write to the table.
  @Override
  public LiveData<EpisodeDownloadEntity> getEpisodeLiveData(int id) {
    final String _sql = "SELECT * FROM episodes_download WHERE id = ?";
    // The bound query is held by the LiveData's callable for its whole life instead of being
    // released here, because every refresh re-runs it with the same id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Watches `episodes_download`. A write to any row of the table triggers a re-query, not just a
    // write to this id. false means each run reads without an enclosing transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"episodes_download"}, false, new Callable<EpisodeDownloadEntity>() {
      @Override
      public EpisodeDownloadEntity call() throws Exception {
        // Runs off the main thread each time the LiveData is active and the table has changed. The
        // cursor is opened and closed per run, while the query object is reused.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_sizes");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_s");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
          final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_likes");
          final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
          final int _cursorIndexOfBigImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bigImage");
          final int _cursorIndexOfPublishedOnFormatted = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on_formatted");
          final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_comments");
          final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
          final int _cursorIndexOfThumbnailImage = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_image");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfPlays = CursorUtil.getColumnIndexOrThrow(_cursor, "n_plays");
          final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "playing");
          final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_counts");
          final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_path");
          final int _cursorIndexOfFileStreamingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "file_streaming_status");
          final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_name");
          final int _cursorIndexOfAudioLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_local_url");
          final int _cursorIndexOfImageLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_url");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfPercentageDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_downloaded");
          final int _cursorIndexOfPrDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_download_id");
          final EpisodeDownloadEntity _result;
          // Takes the first matching row, or returns null when the id is absent. A null value
          // reaches observers rather than being skipped.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpChannelId;
            _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpSlug;
            _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpImage;
            _tmpImage = _cursor.getString(_cursorIndexOfImage);
            final String _tmpImageSize;
            _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
            final int _tmpDurationSeconds;
            _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final boolean _tmpIsLiked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
            _tmpIsLiked = _tmp != 0;
            final int _tmpLikesCount;
            _tmpLikesCount = _cursor.getInt(_cursorIndexOfLikesCount);
            final String _tmpPublishedOn;
            _tmpPublishedOn = _cursor.getString(_cursorIndexOfPublishedOn);
            final String _tmpBigImage;
            _tmpBigImage = _cursor.getString(_cursorIndexOfBigImage);
            final String _tmpPublishedOnFormatted;
            _tmpPublishedOnFormatted = _cursor.getString(_cursorIndexOfPublishedOnFormatted);
            final int _tmpCommentCount;
            _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
            final boolean _tmpIsShared;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsShared);
            _tmpIsShared = _tmp_1 != 0;
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final String _tmpChannel;
            _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
            final String _tmpThumbnailImage;
            _tmpThumbnailImage = _cursor.getString(_cursorIndexOfThumbnailImage);
            final String _tmpTags;
            _tmpTags = _cursor.getString(_cursorIndexOfTags);
            final int _tmpPlays;
            _tmpPlays = _cursor.getInt(_cursorIndexOfPlays);
            final boolean _tmpIsPlaying;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPlaying);
            _tmpIsPlaying = _tmp_2 != 0;
            final int _tmpShareCount;
            _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
            final String _tmpAudioPath;
            _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
            final String _tmpFileStreamingStatus;
            _tmpFileStreamingStatus = _cursor.getString(_cursorIndexOfFileStreamingStatus);
            final String _tmpChannelName;
            _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
            final String _tmpAudioLocalUrl;
            _tmpAudioLocalUrl = _cursor.getString(_cursorIndexOfAudioLocalUrl);
            final String _tmpImageLocalUrl;
            _tmpImageLocalUrl = _cursor.getString(_cursorIndexOfImageLocalUrl);
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpPercentageDownload;
            _tmpPercentageDownload = _cursor.getInt(_cursorIndexOfPercentageDownload);
            final int _tmpPrDownloadId;
            _tmpPrDownloadId = _cursor.getInt(_cursorIndexOfPrDownloadId);
            // Built the same way as in getById, so entities from the live and one-shot reads carry
            // the same field mapping.
            _result = new EpisodeDownloadEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpSlug,_tmpDescription,_tmpImage,_tmpImageSize,_tmpDurationSeconds,_tmpContent,_tmpIsLiked,_tmpLikesCount,_tmpPublishedOn,_tmpBigImage,_tmpPublishedOnFormatted,_tmpCommentCount,_tmpIsShared,_tmpCategory,_tmpChannel,_tmpThumbnailImage,_tmpTags,_tmpPlays,_tmpIsPlaying,_tmpShareCount,_tmpAudioPath,_tmpFileStreamingStatus,_tmpChannelName,_tmpAudioLocalUrl,_tmpImageLocalUrl,_tmpUuid,_tmpTimestamp,_tmpPercentageDownload,_tmpPrDownloadId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query goes back to the pool only when the garbage collector reclaims this
      // callable, that is, after the LiveData is no longer referenced.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns one episode of the channel, or null when the channel has none. With several rows for
  // the channel, which one comes back is not fixed, because the query has no ORDER BY.
  // getAllByChannelId gives the full, ordered set.
  @Override
  public EpisodeDownloadEntity getByChannelId(int id) {
    final String _sql = "SELECT * FROM episodes_download WHERE channel_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The channel id fills the only placeholder, in the WHERE clause on channel_id.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_sizes");
      final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_s");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
      final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_likes");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfBigImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bigImage");
      final int _cursorIndexOfPublishedOnFormatted = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on_formatted");
      final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_comments");
      final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfThumbnailImage = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_image");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPlays = CursorUtil.getColumnIndexOrThrow(_cursor, "n_plays");
      final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "playing");
      final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_counts");
      final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_path");
      final int _cursorIndexOfFileStreamingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "file_streaming_status");
      final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_name");
      final int _cursorIndexOfAudioLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_local_url");
      final int _cursorIndexOfImageLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_url");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfPercentageDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_downloaded");
      final int _cursorIndexOfPrDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_download_id");
      final EpisodeDownloadEntity _result;
      // Only the first row of the result is mapped. Any further rows for the same channel are
      // ignored.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChannelId;
        _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSlug;
        _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpImageSize;
        _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
        final int _tmpDurationSeconds;
        _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final boolean _tmpIsLiked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
        _tmpIsLiked = _tmp != 0;
        final int _tmpLikesCount;
        _tmpLikesCount = _cursor.getInt(_cursorIndexOfLikesCount);
        final String _tmpPublishedOn;
        _tmpPublishedOn = _cursor.getString(_cursorIndexOfPublishedOn);
        final String _tmpBigImage;
        _tmpBigImage = _cursor.getString(_cursorIndexOfBigImage);
        final String _tmpPublishedOnFormatted;
        _tmpPublishedOnFormatted = _cursor.getString(_cursorIndexOfPublishedOnFormatted);
        final int _tmpCommentCount;
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        final boolean _tmpIsShared;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsShared);
        _tmpIsShared = _tmp_1 != 0;
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        final String _tmpChannel;
        _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
        final String _tmpThumbnailImage;
        _tmpThumbnailImage = _cursor.getString(_cursorIndexOfThumbnailImage);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final int _tmpPlays;
        _tmpPlays = _cursor.getInt(_cursorIndexOfPlays);
        final boolean _tmpIsPlaying;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPlaying);
        _tmpIsPlaying = _tmp_2 != 0;
        final int _tmpShareCount;
        _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        final String _tmpFileStreamingStatus;
        _tmpFileStreamingStatus = _cursor.getString(_cursorIndexOfFileStreamingStatus);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        final String _tmpAudioLocalUrl;
        _tmpAudioLocalUrl = _cursor.getString(_cursorIndexOfAudioLocalUrl);
        final String _tmpImageLocalUrl;
        _tmpImageLocalUrl = _cursor.getString(_cursorIndexOfImageLocalUrl);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpPercentageDownload;
        _tmpPercentageDownload = _cursor.getInt(_cursorIndexOfPercentageDownload);
        final int _tmpPrDownloadId;
        _tmpPrDownloadId = _cursor.getInt(_cursorIndexOfPrDownloadId);
        _result = new EpisodeDownloadEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpSlug,_tmpDescription,_tmpImage,_tmpImageSize,_tmpDurationSeconds,_tmpContent,_tmpIsLiked,_tmpLikesCount,_tmpPublishedOn,_tmpBigImage,_tmpPublishedOnFormatted,_tmpCommentCount,_tmpIsShared,_tmpCategory,_tmpChannel,_tmpThumbnailImage,_tmpTags,_tmpPlays,_tmpIsPlaying,_tmpShareCount,_tmpAudioPath,_tmpFileStreamingStatus,_tmpChannelName,_tmpAudioLocalUrl,_tmpImageLocalUrl,_tmpUuid,_tmpTimestamp,_tmpPercentageDownload,_tmpPrDownloadId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every episode of the channel, oldest timestamp first. A channel with no rows gives an
  // empty list, never null.
  @Override
  public List<EpisodeDownloadEntity> getAllByChannelId(int channelId) {
    // ORDER BY timestamp ASC puts earlier entries first. Rows with equal timestamps have no fixed
    // order among themselves.
    final String _sql = "SELECT * FROM episodes_download WHERE channel_id = ? ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, channelId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_sizes");
      final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_s");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
      final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_likes");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfBigImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bigImage");
      final int _cursorIndexOfPublishedOnFormatted = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on_formatted");
      final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_comments");
      final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfThumbnailImage = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_image");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPlays = CursorUtil.getColumnIndexOrThrow(_cursor, "n_plays");
      final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "playing");
      final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_counts");
      final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_path");
      final int _cursorIndexOfFileStreamingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "file_streaming_status");
      final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_name");
      final int _cursorIndexOfAudioLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_local_url");
      final int _cursorIndexOfImageLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_url");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfPercentageDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_downloaded");
      final int _cursorIndexOfPrDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_download_id");
      // Presizing from getCount avoids regrowing the list. The count equals the number of rows the
      // loop then adds.
      final List<EpisodeDownloadEntity> _result = new ArrayList<EpisodeDownloadEntity>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits every row once and does not run
      // for an empty result.
      while(_cursor.moveToNext()) {
        final EpisodeDownloadEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChannelId;
        _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSlug;
        _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpImageSize;
        _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
        final int _tmpDurationSeconds;
        _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final boolean _tmpIsLiked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
        _tmpIsLiked = _tmp != 0;
        final int _tmpLikesCount;
        _tmpLikesCount = _cursor.getInt(_cursorIndexOfLikesCount);
        final String _tmpPublishedOn;
        _tmpPublishedOn = _cursor.getString(_cursorIndexOfPublishedOn);
        final String _tmpBigImage;
        _tmpBigImage = _cursor.getString(_cursorIndexOfBigImage);
        final String _tmpPublishedOnFormatted;
        _tmpPublishedOnFormatted = _cursor.getString(_cursorIndexOfPublishedOnFormatted);
        final int _tmpCommentCount;
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        final boolean _tmpIsShared;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsShared);
        _tmpIsShared = _tmp_1 != 0;
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        final String _tmpChannel;
        _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
        final String _tmpThumbnailImage;
        _tmpThumbnailImage = _cursor.getString(_cursorIndexOfThumbnailImage);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final int _tmpPlays;
        _tmpPlays = _cursor.getInt(_cursorIndexOfPlays);
        final boolean _tmpIsPlaying;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPlaying);
        _tmpIsPlaying = _tmp_2 != 0;
        final int _tmpShareCount;
        _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        final String _tmpFileStreamingStatus;
        _tmpFileStreamingStatus = _cursor.getString(_cursorIndexOfFileStreamingStatus);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        final String _tmpAudioLocalUrl;
        _tmpAudioLocalUrl = _cursor.getString(_cursorIndexOfAudioLocalUrl);
        final String _tmpImageLocalUrl;
        _tmpImageLocalUrl = _cursor.getString(_cursorIndexOfImageLocalUrl);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpPercentageDownload;
        _tmpPercentageDownload = _cursor.getInt(_cursorIndexOfPercentageDownload);
        final int _tmpPrDownloadId;
        _tmpPrDownloadId = _cursor.getInt(_cursorIndexOfPrDownloadId);
        // Each row becomes a new entity. The list holds independent objects that no longer depend
        // on the cursor after it is closed.
        _item = new EpisodeDownloadEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpSlug,_tmpDescription,_tmpImage,_tmpImageSize,_tmpDurationSeconds,_tmpContent,_tmpIsLiked,_tmpLikesCount,_tmpPublishedOn,_tmpBigImage,_tmpPublishedOnFormatted,_tmpCommentCount,_tmpIsShared,_tmpCategory,_tmpChannel,_tmpThumbnailImage,_tmpTags,_tmpPlays,_tmpIsPlaying,_tmpShareCount,_tmpAudioPath,_tmpFileStreamingStatus,_tmpChannelName,_tmpAudioLocalUrl,_tmpImageLocalUrl,_tmpUuid,_tmpTimestamp,_tmpPercentageDownload,_tmpPrDownloadId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts all rows stored for the channel, whatever their status or whether the status is NULL.
  @Override
  public int getTotalEpisodesInChannel(int id) {
    final String _sql = "SELECT COUNT(*) FROM episodes_download WHERE channel_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) always yields exactly one row, so the 0 branch is only a fallback. A channel with
      // no rows produces a count of 0 through the first branch.
      if(_cursor.moveToFirst()) {
        // Column 0 is the single COUNT(*) value. It is read as int.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts only the channel's rows whose status is exactly 'FINISHED'. For a channel with rows
  // FINISHED, FINISHED and PROGRESS it returns 2, while getTotalEpisodesInChannel returns 3.
  @Override
  public int getTotalDownloadedEpisodesInChannel(int id) {
    final String _sql = "SELECT COUNT(*) FROM episodes_download WHERE channel_id = ? and file_streaming_status IN('FINISHED')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts the channel's rows in any of the four known statuses. Rows with NULL or any other
  // status text are left out, so the result can be lower than getTotalEpisodesInChannel for the
  // same channel.
  @Override
  public int getActualEpisodesInChannel(int id) {
    final String _sql = "SELECT COUNT(*) FROM episodes_download WHERE channel_id = ? and file_streaming_status IN('INQUEUE', 'FAILED', 'FINISHED', 'PROGRESS')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Deletes every row of the channel in one transaction and returns how many were removed. It
  // deletes rows in any status, not only finished ones, and returns 0 for a channel with no rows.
  @Override
  public int deleteDownloadedEpisodeInChannel(int id) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled DELETE. The finally block gives it back after the transaction
    // ends, so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDownloadedEpisodeInChannel.acquire();
    int _argIndex = 1;
    // Binding happens before the transaction starts. The statement keeps the binding until it
    // runs.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows deleted, which becomes the method's result
      // once the transaction is marked successful.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The statement is returned after endTransaction even when the delete threw, so it is never
      // left checked out.
      __preparedStmtOfDeleteDownloadedEpisodeInChannel.release(_stmt);
    }
  }

  // Picks the queued episode with the smallest timestamp, the oldest 'INQUEUE' entry, or returns
  // null when nothing is queued. Calling it again returns the same row until that row's status
  // changes, for example through updateDownloadedEpisode.
  @Override
  public EpisodeDownloadEntity getNextEpisodeForDownload() {
    // The status is fixed in the SQL, so this query takes no arguments. limit 1 returns at most
    // one row after ordering.
    final String _sql = "SELECT * FROM episodes_download WHERE file_streaming_status IN('INQUEUE') ORDER BY timestamp ASC limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_sizes");
      final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_s");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
      final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_likes");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfBigImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bigImage");
      final int _cursorIndexOfPublishedOnFormatted = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on_formatted");
      final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_comments");
      final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfThumbnailImage = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_image");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPlays = CursorUtil.getColumnIndexOrThrow(_cursor, "n_plays");
      final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "playing");
      final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_counts");
      final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_path");
      final int _cursorIndexOfFileStreamingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "file_streaming_status");
      final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_name");
      final int _cursorIndexOfAudioLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_local_url");
      final int _cursorIndexOfImageLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_url");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfPercentageDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_downloaded");
      final int _cursorIndexOfPrDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_download_id");
      final EpisodeDownloadEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChannelId;
        _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSlug;
        _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpImageSize;
        _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
        final int _tmpDurationSeconds;
        _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final boolean _tmpIsLiked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
        _tmpIsLiked = _tmp != 0;
        final int _tmpLikesCount;
        _tmpLikesCount = _cursor.getInt(_cursorIndexOfLikesCount);
        final String _tmpPublishedOn;
        _tmpPublishedOn = _cursor.getString(_cursorIndexOfPublishedOn);
        final String _tmpBigImage;
        _tmpBigImage = _cursor.getString(_cursorIndexOfBigImage);
        final String _tmpPublishedOnFormatted;
        _tmpPublishedOnFormatted = _cursor.getString(_cursorIndexOfPublishedOnFormatted);
        final int _tmpCommentCount;
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        final boolean _tmpIsShared;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsShared);
        _tmpIsShared = _tmp_1 != 0;
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        final String _tmpChannel;
        _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
        final String _tmpThumbnailImage;
        _tmpThumbnailImage = _cursor.getString(_cursorIndexOfThumbnailImage);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final int _tmpPlays;
        _tmpPlays = _cursor.getInt(_cursorIndexOfPlays);
        final boolean _tmpIsPlaying;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPlaying);
        _tmpIsPlaying = _tmp_2 != 0;
        final int _tmpShareCount;
        _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        final String _tmpFileStreamingStatus;
        _tmpFileStreamingStatus = _cursor.getString(_cursorIndexOfFileStreamingStatus);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        final String _tmpAudioLocalUrl;
        _tmpAudioLocalUrl = _cursor.getString(_cursorIndexOfAudioLocalUrl);
        final String _tmpImageLocalUrl;
        _tmpImageLocalUrl = _cursor.getString(_cursorIndexOfImageLocalUrl);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpPercentageDownload;
        _tmpPercentageDownload = _cursor.getInt(_cursorIndexOfPercentageDownload);
        final int _tmpPrDownloadId;
        _tmpPrDownloadId = _cursor.getInt(_cursorIndexOfPrDownloadId);
        _result = new EpisodeDownloadEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpSlug,_tmpDescription,_tmpImage,_tmpImageSize,_tmpDurationSeconds,_tmpContent,_tmpIsLiked,_tmpLikesCount,_tmpPublishedOn,_tmpBigImage,_tmpPublishedOnFormatted,_tmpCommentCount,_tmpIsShared,_tmpCategory,_tmpChannel,_tmpThumbnailImage,_tmpTags,_tmpPlays,_tmpIsPlaying,_tmpShareCount,_tmpAudioPath,_tmpFileStreamingStatus,_tmpChannelName,_tmpAudioLocalUrl,_tmpImageLocalUrl,_tmpUuid,_tmpTimestamp,_tmpPercentageDownload,_tmpPrDownloadId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the oldest episode whose status equals the given text, or null when none match. A null
  // status binds NULL, and `= NULL` is never true in SQL, so null always returns null, even for
  // rows whose status is NULL.
  @Override
  public EpisodeDownloadEntity getEpisodeByStatus(String status) {
    final String _sql = "SELECT * FROM episodes_download WHERE file_streaming_status = ? ORDER BY timestamp ASC limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_sizes");
      final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_s");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
      final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_likes");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfBigImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bigImage");
      final int _cursorIndexOfPublishedOnFormatted = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on_formatted");
      final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_comments");
      final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfThumbnailImage = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_image");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPlays = CursorUtil.getColumnIndexOrThrow(_cursor, "n_plays");
      final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "playing");
      final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_counts");
      final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_path");
      final int _cursorIndexOfFileStreamingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "file_streaming_status");
      final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_name");
      final int _cursorIndexOfAudioLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_local_url");
      final int _cursorIndexOfImageLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_url");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfPercentageDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_downloaded");
      final int _cursorIndexOfPrDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_download_id");
      final EpisodeDownloadEntity _result;
      // With limit 1 and ORDER BY timestamp ASC, the first row is the one with the earliest
      // timestamp among the matches.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChannelId;
        _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSlug;
        _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpImageSize;
        _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
        final int _tmpDurationSeconds;
        _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final boolean _tmpIsLiked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
        _tmpIsLiked = _tmp != 0;
        final int _tmpLikesCount;
        _tmpLikesCount = _cursor.getInt(_cursorIndexOfLikesCount);
        final String _tmpPublishedOn;
        _tmpPublishedOn = _cursor.getString(_cursorIndexOfPublishedOn);
        final String _tmpBigImage;
        _tmpBigImage = _cursor.getString(_cursorIndexOfBigImage);
        final String _tmpPublishedOnFormatted;
        _tmpPublishedOnFormatted = _cursor.getString(_cursorIndexOfPublishedOnFormatted);
        final int _tmpCommentCount;
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        final boolean _tmpIsShared;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsShared);
        _tmpIsShared = _tmp_1 != 0;
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        final String _tmpChannel;
        _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
        final String _tmpThumbnailImage;
        _tmpThumbnailImage = _cursor.getString(_cursorIndexOfThumbnailImage);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final int _tmpPlays;
        _tmpPlays = _cursor.getInt(_cursorIndexOfPlays);
        final boolean _tmpIsPlaying;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPlaying);
        _tmpIsPlaying = _tmp_2 != 0;
        final int _tmpShareCount;
        _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        final String _tmpFileStreamingStatus;
        _tmpFileStreamingStatus = _cursor.getString(_cursorIndexOfFileStreamingStatus);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        final String _tmpAudioLocalUrl;
        _tmpAudioLocalUrl = _cursor.getString(_cursorIndexOfAudioLocalUrl);
        final String _tmpImageLocalUrl;
        _tmpImageLocalUrl = _cursor.getString(_cursorIndexOfImageLocalUrl);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpPercentageDownload;
        _tmpPercentageDownload = _cursor.getInt(_cursorIndexOfPercentageDownload);
        final int _tmpPrDownloadId;
        _tmpPrDownloadId = _cursor.getInt(_cursorIndexOfPrDownloadId);
        _result = new EpisodeDownloadEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpSlug,_tmpDescription,_tmpImage,_tmpImageSize,_tmpDurationSeconds,_tmpContent,_tmpIsLiked,_tmpLikesCount,_tmpPublishedOn,_tmpBigImage,_tmpPublishedOnFormatted,_tmpCommentCount,_tmpIsShared,_tmpCategory,_tmpChannel,_tmpThumbnailImage,_tmpTags,_tmpPlays,_tmpIsPlaying,_tmpShareCount,_tmpAudioPath,_tmpFileStreamingStatus,_tmpChannelName,_tmpAudioLocalUrl,_tmpImageLocalUrl,_tmpUuid,_tmpTimestamp,_tmpPercentageDownload,_tmpPrDownloadId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Runs the same query as getById and maps rows the same way: the episode with this id, or null.
  @Override
  public EpisodeDownloadEntity getByIdForAdapter(int id) {
    final String _sql = "SELECT * FROM episodes_download WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound as a long into the single placeholder.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_sizes");
      final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_s");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
      final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_likes");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfBigImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bigImage");
      final int _cursorIndexOfPublishedOnFormatted = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on_formatted");
      final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_comments");
      final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfThumbnailImage = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_image");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPlays = CursorUtil.getColumnIndexOrThrow(_cursor, "n_plays");
      final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "playing");
      final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_counts");
      final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_path");
      final int _cursorIndexOfFileStreamingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "file_streaming_status");
      final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_name");
      final int _cursorIndexOfAudioLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_local_url");
      final int _cursorIndexOfImageLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_url");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfPercentageDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_downloaded");
      final int _cursorIndexOfPrDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_download_id");
      final EpisodeDownloadEntity _result;
      // The WHERE clause on id gives at most the one row mapped here.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChannelId;
        _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSlug;
        _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpImageSize;
        _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
        final int _tmpDurationSeconds;
        _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final boolean _tmpIsLiked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
        _tmpIsLiked = _tmp != 0;
        final int _tmpLikesCount;
        _tmpLikesCount = _cursor.getInt(_cursorIndexOfLikesCount);
        final String _tmpPublishedOn;
        _tmpPublishedOn = _cursor.getString(_cursorIndexOfPublishedOn);
        final String _tmpBigImage;
        _tmpBigImage = _cursor.getString(_cursorIndexOfBigImage);
        final String _tmpPublishedOnFormatted;
        _tmpPublishedOnFormatted = _cursor.getString(_cursorIndexOfPublishedOnFormatted);
        final int _tmpCommentCount;
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        final boolean _tmpIsShared;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsShared);
        _tmpIsShared = _tmp_1 != 0;
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        final String _tmpChannel;
        _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
        final String _tmpThumbnailImage;
        _tmpThumbnailImage = _cursor.getString(_cursorIndexOfThumbnailImage);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final int _tmpPlays;
        _tmpPlays = _cursor.getInt(_cursorIndexOfPlays);
        final boolean _tmpIsPlaying;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPlaying);
        _tmpIsPlaying = _tmp_2 != 0;
        final int _tmpShareCount;
        _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        final String _tmpFileStreamingStatus;
        _tmpFileStreamingStatus = _cursor.getString(_cursorIndexOfFileStreamingStatus);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        final String _tmpAudioLocalUrl;
        _tmpAudioLocalUrl = _cursor.getString(_cursorIndexOfAudioLocalUrl);
        final String _tmpImageLocalUrl;
        _tmpImageLocalUrl = _cursor.getString(_cursorIndexOfImageLocalUrl);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpPercentageDownload;
        _tmpPercentageDownload = _cursor.getInt(_cursorIndexOfPercentageDownload);
        final int _tmpPrDownloadId;
        _tmpPrDownloadId = _cursor.getInt(_cursorIndexOfPrDownloadId);
        _result = new EpisodeDownloadEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpSlug,_tmpDescription,_tmpImage,_tmpImageSize,_tmpDurationSeconds,_tmpContent,_tmpIsLiked,_tmpLikesCount,_tmpPublishedOn,_tmpBigImage,_tmpPublishedOnFormatted,_tmpCommentCount,_tmpIsShared,_tmpCategory,_tmpChannel,_tmpThumbnailImage,_tmpTags,_tmpPlays,_tmpIsPlaying,_tmpShareCount,_tmpAudioPath,_tmpFileStreamingStatus,_tmpChannelName,_tmpAudioLocalUrl,_tmpImageLocalUrl,_tmpUuid,_tmpTimestamp,_tmpPercentageDownload,_tmpPrDownloadId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Live list of every episode in 'PROGRESS', oldest first, across all channels. It is re-queried
  // after each write to the table, so percentage updates reach observers as new lists.
  @Override
  public LiveData<List<EpisodeDownloadEntity>> getProgressiveEpisodes() {
    // Fixed query with no arguments. Together with getNonProgressiveEpisodes it splits the four
    // known statuses, so rows with other statuses appear in neither list.
    final String _sql = "SELECT * FROM episodes_download WHERE file_streaming_status IN('PROGRESS') ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData keeps the query object until finalize. The callable below re-runs it on each
    // invalidation of `episodes_download`.
    return __db.getInvalidationTracker().createLiveData(new String[]{"episodes_download"}, false, new Callable<List<EpisodeDownloadEntity>>() {
      @Override
      public List<EpisodeDownloadEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_sizes");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_s");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
          final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_likes");
          final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
          final int _cursorIndexOfBigImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bigImage");
          final int _cursorIndexOfPublishedOnFormatted = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on_formatted");
          final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_comments");
          final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
          final int _cursorIndexOfThumbnailImage = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_image");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfPlays = CursorUtil.getColumnIndexOrThrow(_cursor, "n_plays");
          final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "playing");
          final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_counts");
          final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_path");
          final int _cursorIndexOfFileStreamingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "file_streaming_status");
          final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_name");
          final int _cursorIndexOfAudioLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_local_url");
          final int _cursorIndexOfImageLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_url");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfPercentageDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_downloaded");
          final int _cursorIndexOfPrDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_download_id");
          // A new list is built on every refresh. Observers never see an earlier list change in
          // place.
          final List<EpisodeDownloadEntity> _result = new ArrayList<EpisodeDownloadEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EpisodeDownloadEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpChannelId;
            _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpSlug;
            _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpImage;
            _tmpImage = _cursor.getString(_cursorIndexOfImage);
            final String _tmpImageSize;
            _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
            final int _tmpDurationSeconds;
            _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final boolean _tmpIsLiked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
            _tmpIsLiked = _tmp != 0;
            final int _tmpLikesCount;
            _tmpLikesCount = _cursor.getInt(_cursorIndexOfLikesCount);
            final String _tmpPublishedOn;
            _tmpPublishedOn = _cursor.getString(_cursorIndexOfPublishedOn);
            final String _tmpBigImage;
            _tmpBigImage = _cursor.getString(_cursorIndexOfBigImage);
            final String _tmpPublishedOnFormatted;
            _tmpPublishedOnFormatted = _cursor.getString(_cursorIndexOfPublishedOnFormatted);
            final int _tmpCommentCount;
            _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
            final boolean _tmpIsShared;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsShared);
            _tmpIsShared = _tmp_1 != 0;
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final String _tmpChannel;
            _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
            final String _tmpThumbnailImage;
            _tmpThumbnailImage = _cursor.getString(_cursorIndexOfThumbnailImage);
            final String _tmpTags;
            _tmpTags = _cursor.getString(_cursorIndexOfTags);
            final int _tmpPlays;
            _tmpPlays = _cursor.getInt(_cursorIndexOfPlays);
            final boolean _tmpIsPlaying;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPlaying);
            _tmpIsPlaying = _tmp_2 != 0;
            final int _tmpShareCount;
            _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
            final String _tmpAudioPath;
            _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
            final String _tmpFileStreamingStatus;
            _tmpFileStreamingStatus = _cursor.getString(_cursorIndexOfFileStreamingStatus);
            final String _tmpChannelName;
            _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
            final String _tmpAudioLocalUrl;
            _tmpAudioLocalUrl = _cursor.getString(_cursorIndexOfAudioLocalUrl);
            final String _tmpImageLocalUrl;
            _tmpImageLocalUrl = _cursor.getString(_cursorIndexOfImageLocalUrl);
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpPercentageDownload;
            _tmpPercentageDownload = _cursor.getInt(_cursorIndexOfPercentageDownload);
            final int _tmpPrDownloadId;
            _tmpPrDownloadId = _cursor.getInt(_cursorIndexOfPrDownloadId);
            _item = new EpisodeDownloadEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpSlug,_tmpDescription,_tmpImage,_tmpImageSize,_tmpDurationSeconds,_tmpContent,_tmpIsLiked,_tmpLikesCount,_tmpPublishedOn,_tmpBigImage,_tmpPublishedOnFormatted,_tmpCommentCount,_tmpIsShared,_tmpCategory,_tmpChannel,_tmpThumbnailImage,_tmpTags,_tmpPlays,_tmpIsPlaying,_tmpShareCount,_tmpAudioPath,_tmpFileStreamingStatus,_tmpChannelName,_tmpAudioLocalUrl,_tmpImageLocalUrl,_tmpUuid,_tmpTimestamp,_tmpPercentageDownload,_tmpPrDownloadId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the query to the pool once the callable is garbage-collected, after which this
      // LiveData must not refresh again.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Live list of queued, failed and finished episodes across all channels, oldest first. It
  // excludes the 'PROGRESS' rows that getProgressiveEpisodes reports.
  @Override
  public LiveData<List<EpisodeDownloadEntity>> getNonProgressiveEpisodes() {
    // The status set is fixed in the SQL. A row moving into or out of 'PROGRESS' moves between
    // this list and the progressive one on the next refresh.
    final String _sql = "SELECT * FROM episodes_download WHERE file_streaming_status IN('INQUEUE', 'FAILED', 'FINISHED') ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"episodes_download"}, false, new Callable<List<EpisodeDownloadEntity>>() {
      @Override
      public List<EpisodeDownloadEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_sizes");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_s");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
          final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_likes");
          final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
          final int _cursorIndexOfBigImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bigImage");
          final int _cursorIndexOfPublishedOnFormatted = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on_formatted");
          final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_comments");
          final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
          final int _cursorIndexOfThumbnailImage = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_image");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfPlays = CursorUtil.getColumnIndexOrThrow(_cursor, "n_plays");
          final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "playing");
          final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_counts");
          final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_path");
          final int _cursorIndexOfFileStreamingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "file_streaming_status");
          final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_name");
          final int _cursorIndexOfAudioLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_local_url");
          final int _cursorIndexOfImageLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_url");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfPercentageDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_downloaded");
          final int _cursorIndexOfPrDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_download_id");
          // The list may be empty but is never null. An empty table gives an empty list.
          final List<EpisodeDownloadEntity> _result = new ArrayList<EpisodeDownloadEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EpisodeDownloadEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpChannelId;
            _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpSlug;
            _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpImage;
            _tmpImage = _cursor.getString(_cursorIndexOfImage);
            final String _tmpImageSize;
            _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
            final int _tmpDurationSeconds;
            _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final boolean _tmpIsLiked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
            _tmpIsLiked = _tmp != 0;
            final int _tmpLikesCount;
            _tmpLikesCount = _cursor.getInt(_cursorIndexOfLikesCount);
            final String _tmpPublishedOn;
            _tmpPublishedOn = _cursor.getString(_cursorIndexOfPublishedOn);
            final String _tmpBigImage;
            _tmpBigImage = _cursor.getString(_cursorIndexOfBigImage);
            final String _tmpPublishedOnFormatted;
            _tmpPublishedOnFormatted = _cursor.getString(_cursorIndexOfPublishedOnFormatted);
            final int _tmpCommentCount;
            _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
            final boolean _tmpIsShared;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsShared);
            _tmpIsShared = _tmp_1 != 0;
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final String _tmpChannel;
            _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
            final String _tmpThumbnailImage;
            _tmpThumbnailImage = _cursor.getString(_cursorIndexOfThumbnailImage);
            final String _tmpTags;
            _tmpTags = _cursor.getString(_cursorIndexOfTags);
            final int _tmpPlays;
            _tmpPlays = _cursor.getInt(_cursorIndexOfPlays);
            final boolean _tmpIsPlaying;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPlaying);
            _tmpIsPlaying = _tmp_2 != 0;
            final int _tmpShareCount;
            _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
            final String _tmpAudioPath;
            _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
            final String _tmpFileStreamingStatus;
            _tmpFileStreamingStatus = _cursor.getString(_cursorIndexOfFileStreamingStatus);
            final String _tmpChannelName;
            _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
            final String _tmpAudioLocalUrl;
            _tmpAudioLocalUrl = _cursor.getString(_cursorIndexOfAudioLocalUrl);
            final String _tmpImageLocalUrl;
            _tmpImageLocalUrl = _cursor.getString(_cursorIndexOfImageLocalUrl);
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpPercentageDownload;
            _tmpPercentageDownload = _cursor.getInt(_cursorIndexOfPercentageDownload);
            final int _tmpPrDownloadId;
            _tmpPrDownloadId = _cursor.getInt(_cursorIndexOfPrDownloadId);
            _item = new EpisodeDownloadEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpSlug,_tmpDescription,_tmpImage,_tmpImageSize,_tmpDurationSeconds,_tmpContent,_tmpIsLiked,_tmpLikesCount,_tmpPublishedOn,_tmpBigImage,_tmpPublishedOnFormatted,_tmpCommentCount,_tmpIsShared,_tmpCategory,_tmpChannel,_tmpThumbnailImage,_tmpTags,_tmpPlays,_tmpIsPlaying,_tmpShareCount,_tmpAudioPath,_tmpFileStreamingStatus,_tmpChannelName,_tmpAudioLocalUrl,_tmpImageLocalUrl,_tmpUuid,_tmpTimestamp,_tmpPercentageDownload,_tmpPrDownloadId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the query held for this LiveData when its callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns episodes whose status is any of the given texts, oldest first. The SQL is assembled
  // for the array length: {"PROGRESS","FINISHED"} gives IN(?,?) with two bound values. A null
  // array throws NullPointerException at status.length.
  @Override
  public List<EpisodeDownloadEntity> getEpisodeByStatus(String[] status) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM episodes_download WHERE file_streaming_status IN(");
    final int _inputSize = status.length;
    // appendPlaceholders writes one `?` per element, comma-separated. An empty array leaves IN()
    // empty, which SQLite accepts and which matches no row, so the result is an empty list.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY timestamp ASC");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of placeholders, since this query has no other
    // arguments.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Placeholders are filled from position 1 in array order. A null element binds NULL, which
    // never matches inside IN, so it adds nothing to the result.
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
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_sizes");
      final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_s");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
      final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_likes");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfBigImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bigImage");
      final int _cursorIndexOfPublishedOnFormatted = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on_formatted");
      final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_comments");
      final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfThumbnailImage = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_image");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPlays = CursorUtil.getColumnIndexOrThrow(_cursor, "n_plays");
      final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "playing");
      final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_counts");
      final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_path");
      final int _cursorIndexOfFileStreamingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "file_streaming_status");
      final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_name");
      final int _cursorIndexOfAudioLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_local_url");
      final int _cursorIndexOfImageLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_url");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfPercentageDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_downloaded");
      final int _cursorIndexOfPrDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_download_id");
      // One entity is added per matching row, in ascending timestamp order.
      final List<EpisodeDownloadEntity> _result = new ArrayList<EpisodeDownloadEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EpisodeDownloadEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChannelId;
        _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSlug;
        _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpImageSize;
        _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
        final int _tmpDurationSeconds;
        _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final boolean _tmpIsLiked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
        _tmpIsLiked = _tmp != 0;
        final int _tmpLikesCount;
        _tmpLikesCount = _cursor.getInt(_cursorIndexOfLikesCount);
        final String _tmpPublishedOn;
        _tmpPublishedOn = _cursor.getString(_cursorIndexOfPublishedOn);
        final String _tmpBigImage;
        _tmpBigImage = _cursor.getString(_cursorIndexOfBigImage);
        final String _tmpPublishedOnFormatted;
        _tmpPublishedOnFormatted = _cursor.getString(_cursorIndexOfPublishedOnFormatted);
        final int _tmpCommentCount;
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        final boolean _tmpIsShared;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsShared);
        _tmpIsShared = _tmp_1 != 0;
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        final String _tmpChannel;
        _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
        final String _tmpThumbnailImage;
        _tmpThumbnailImage = _cursor.getString(_cursorIndexOfThumbnailImage);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final int _tmpPlays;
        _tmpPlays = _cursor.getInt(_cursorIndexOfPlays);
        final boolean _tmpIsPlaying;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPlaying);
        _tmpIsPlaying = _tmp_2 != 0;
        final int _tmpShareCount;
        _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        final String _tmpFileStreamingStatus;
        _tmpFileStreamingStatus = _cursor.getString(_cursorIndexOfFileStreamingStatus);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        final String _tmpAudioLocalUrl;
        _tmpAudioLocalUrl = _cursor.getString(_cursorIndexOfAudioLocalUrl);
        final String _tmpImageLocalUrl;
        _tmpImageLocalUrl = _cursor.getString(_cursorIndexOfImageLocalUrl);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpPercentageDownload;
        _tmpPercentageDownload = _cursor.getInt(_cursorIndexOfPercentageDownload);
        final int _tmpPrDownloadId;
        _tmpPrDownloadId = _cursor.getInt(_cursorIndexOfPrDownloadId);
        _item = new EpisodeDownloadEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpSlug,_tmpDescription,_tmpImage,_tmpImageSize,_tmpDurationSeconds,_tmpContent,_tmpIsLiked,_tmpLikesCount,_tmpPublishedOn,_tmpBigImage,_tmpPublishedOnFormatted,_tmpCommentCount,_tmpIsShared,_tmpCategory,_tmpChannel,_tmpThumbnailImage,_tmpTags,_tmpPlays,_tmpIsPlaying,_tmpShareCount,_tmpAudioPath,_tmpFileStreamingStatus,_tmpChannelName,_tmpAudioLocalUrl,_tmpImageLocalUrl,_tmpUuid,_tmpTimestamp,_tmpPercentageDownload,_tmpPrDownloadId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns one 'PROGRESS' episode of the channel, or null when none is in progress. Several
  // in-progress rows leave the choice unfixed, because the query has no ORDER BY.
  @Override
  public EpisodeDownloadEntity getByChannelIdAndProgress(int channelId) {
    // The status is a literal in the SQL. Only the channel id is bound.
    final String _sql = "SELECT * FROM episodes_download WHERE channel_id = ? and file_streaming_status = 'PROGRESS'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, channelId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_sizes");
      final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_s");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
      final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_likes");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfBigImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bigImage");
      final int _cursorIndexOfPublishedOnFormatted = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on_formatted");
      final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_comments");
      final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfThumbnailImage = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_image");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPlays = CursorUtil.getColumnIndexOrThrow(_cursor, "n_plays");
      final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "playing");
      final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_counts");
      final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_path");
      final int _cursorIndexOfFileStreamingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "file_streaming_status");
      final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_name");
      final int _cursorIndexOfAudioLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_local_url");
      final int _cursorIndexOfImageLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_url");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfPercentageDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_downloaded");
      final int _cursorIndexOfPrDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_download_id");
      final EpisodeDownloadEntity _result;
      // Only the first cursor row is used. Any other in-progress rows of the channel are ignored.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChannelId;
        _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSlug;
        _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpImageSize;
        _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
        final int _tmpDurationSeconds;
        _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final boolean _tmpIsLiked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
        _tmpIsLiked = _tmp != 0;
        final int _tmpLikesCount;
        _tmpLikesCount = _cursor.getInt(_cursorIndexOfLikesCount);
        final String _tmpPublishedOn;
        _tmpPublishedOn = _cursor.getString(_cursorIndexOfPublishedOn);
        final String _tmpBigImage;
        _tmpBigImage = _cursor.getString(_cursorIndexOfBigImage);
        final String _tmpPublishedOnFormatted;
        _tmpPublishedOnFormatted = _cursor.getString(_cursorIndexOfPublishedOnFormatted);
        final int _tmpCommentCount;
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        final boolean _tmpIsShared;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsShared);
        _tmpIsShared = _tmp_1 != 0;
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        final String _tmpChannel;
        _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
        final String _tmpThumbnailImage;
        _tmpThumbnailImage = _cursor.getString(_cursorIndexOfThumbnailImage);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final int _tmpPlays;
        _tmpPlays = _cursor.getInt(_cursorIndexOfPlays);
        final boolean _tmpIsPlaying;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPlaying);
        _tmpIsPlaying = _tmp_2 != 0;
        final int _tmpShareCount;
        _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        final String _tmpFileStreamingStatus;
        _tmpFileStreamingStatus = _cursor.getString(_cursorIndexOfFileStreamingStatus);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        final String _tmpAudioLocalUrl;
        _tmpAudioLocalUrl = _cursor.getString(_cursorIndexOfAudioLocalUrl);
        final String _tmpImageLocalUrl;
        _tmpImageLocalUrl = _cursor.getString(_cursorIndexOfImageLocalUrl);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpPercentageDownload;
        _tmpPercentageDownload = _cursor.getInt(_cursorIndexOfPercentageDownload);
        final int _tmpPrDownloadId;
        _tmpPrDownloadId = _cursor.getInt(_cursorIndexOfPrDownloadId);
        _result = new EpisodeDownloadEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpSlug,_tmpDescription,_tmpImage,_tmpImageSize,_tmpDurationSeconds,_tmpContent,_tmpIsLiked,_tmpLikesCount,_tmpPublishedOn,_tmpBigImage,_tmpPublishedOnFormatted,_tmpCommentCount,_tmpIsShared,_tmpCategory,_tmpChannel,_tmpThumbnailImage,_tmpTags,_tmpPlays,_tmpIsPlaying,_tmpShareCount,_tmpAudioPath,_tmpFileStreamingStatus,_tmpChannelName,_tmpAudioLocalUrl,_tmpImageLocalUrl,_tmpUuid,_tmpTimestamp,_tmpPercentageDownload,_tmpPrDownloadId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the channel's episodes whose status is in the given set, oldest first. For channelId 7
  // and {"INQUEUE","FAILED"} the SQL ends in IN(?,?) with three arguments: 7, "INQUEUE", "FAILED".
  @Override
  public List<EpisodeDownloadEntity> getEpisodesByChannelIdAndStatus(int channelId, String[] status) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The channel placeholder comes before the IN list, so it takes position 1 and the statuses
    // follow.
    _stringBuilder.append("SELECT * FROM episodes_download WHERE channel_id = ? AND file_streaming_status IN(");
    final int _inputSize = status.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY timestamp ASC");
    final String _sql = _stringBuilder.toString();
    // One argument for channel_id plus one per status. An empty status array leaves just the
    // channel argument and an IN() that matches nothing.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // The channel id is bound first. _argIndex then moves to 2 so that the status loop starts
    // after it.
    _statement.bindLong(_argIndex, channelId);
    _argIndex = 2;
    // Each status fills the next position in array order. A null element binds NULL and matches no
    // row.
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
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_sizes");
      final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_s");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
      final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_likes");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfBigImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bigImage");
      final int _cursorIndexOfPublishedOnFormatted = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on_formatted");
      final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_comments");
      final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfThumbnailImage = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_image");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPlays = CursorUtil.getColumnIndexOrThrow(_cursor, "n_plays");
      final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "playing");
      final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_counts");
      final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_path");
      final int _cursorIndexOfFileStreamingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "file_streaming_status");
      final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_name");
      final int _cursorIndexOfAudioLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_local_url");
      final int _cursorIndexOfImageLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_url");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfPercentageDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_downloaded");
      final int _cursorIndexOfPrDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_download_id");
      // The list holds only rows that satisfy both conditions, in ascending timestamp order.
      final List<EpisodeDownloadEntity> _result = new ArrayList<EpisodeDownloadEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EpisodeDownloadEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChannelId;
        _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSlug;
        _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpImageSize;
        _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
        final int _tmpDurationSeconds;
        _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final boolean _tmpIsLiked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
        _tmpIsLiked = _tmp != 0;
        final int _tmpLikesCount;
        _tmpLikesCount = _cursor.getInt(_cursorIndexOfLikesCount);
        final String _tmpPublishedOn;
        _tmpPublishedOn = _cursor.getString(_cursorIndexOfPublishedOn);
        final String _tmpBigImage;
        _tmpBigImage = _cursor.getString(_cursorIndexOfBigImage);
        final String _tmpPublishedOnFormatted;
        _tmpPublishedOnFormatted = _cursor.getString(_cursorIndexOfPublishedOnFormatted);
        final int _tmpCommentCount;
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        final boolean _tmpIsShared;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsShared);
        _tmpIsShared = _tmp_1 != 0;
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        final String _tmpChannel;
        _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
        final String _tmpThumbnailImage;
        _tmpThumbnailImage = _cursor.getString(_cursorIndexOfThumbnailImage);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final int _tmpPlays;
        _tmpPlays = _cursor.getInt(_cursorIndexOfPlays);
        final boolean _tmpIsPlaying;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPlaying);
        _tmpIsPlaying = _tmp_2 != 0;
        final int _tmpShareCount;
        _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        final String _tmpFileStreamingStatus;
        _tmpFileStreamingStatus = _cursor.getString(_cursorIndexOfFileStreamingStatus);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        final String _tmpAudioLocalUrl;
        _tmpAudioLocalUrl = _cursor.getString(_cursorIndexOfAudioLocalUrl);
        final String _tmpImageLocalUrl;
        _tmpImageLocalUrl = _cursor.getString(_cursorIndexOfImageLocalUrl);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpPercentageDownload;
        _tmpPercentageDownload = _cursor.getInt(_cursorIndexOfPercentageDownload);
        final int _tmpPrDownloadId;
        _tmpPrDownloadId = _cursor.getInt(_cursorIndexOfPrDownloadId);
        _item = new EpisodeDownloadEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpSlug,_tmpDescription,_tmpImage,_tmpImageSize,_tmpDurationSeconds,_tmpContent,_tmpIsLiked,_tmpLikesCount,_tmpPublishedOn,_tmpBigImage,_tmpPublishedOnFormatted,_tmpCommentCount,_tmpIsShared,_tmpCategory,_tmpChannel,_tmpThumbnailImage,_tmpTags,_tmpPlays,_tmpIsPlaying,_tmpShareCount,_tmpAudioPath,_tmpFileStreamingStatus,_tmpChannelName,_tmpAudioLocalUrl,_tmpImageLocalUrl,_tmpUuid,_tmpTimestamp,_tmpPercentageDownload,_tmpPrDownloadId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Live form of getEpisodeByStatus(String[]): the list of episodes in the given statuses,
  // refreshed after each change to the table. The statuses are bound once, here, so changing the
  // array after the call does not change what later refreshes select.
  @Override
  public LiveData<List<EpisodeDownloadEntity>> getEpisodeByStatusLive(String[] status) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM episodes_download WHERE file_streaming_status IN(");
    final int _inputSize = status.length;
    // Placeholders are sized to the array as it is at call time. The SQL text is fixed from then
    // on for this LiveData.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY timestamp ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Bindings are copied into the query object now, and every refresh reuses them. A null element
    // binds NULL and matches nothing.
    for (String _item : status) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The query with its bound statuses lives as long as the LiveData and is returned to the pool
    // in finalize.
    return __db.getInvalidationTracker().createLiveData(new String[]{"episodes_download"}, false, new Callable<List<EpisodeDownloadEntity>>() {
      @Override
      public List<EpisodeDownloadEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_sizes");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_s");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
          final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_likes");
          final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
          final int _cursorIndexOfBigImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bigImage");
          final int _cursorIndexOfPublishedOnFormatted = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on_formatted");
          final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_comments");
          final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
          final int _cursorIndexOfThumbnailImage = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_image");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfPlays = CursorUtil.getColumnIndexOrThrow(_cursor, "n_plays");
          final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "playing");
          final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_counts");
          final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_path");
          final int _cursorIndexOfFileStreamingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "file_streaming_status");
          final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_name");
          final int _cursorIndexOfAudioLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_local_url");
          final int _cursorIndexOfImageLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_url");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfPercentageDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_downloaded");
          final int _cursorIndexOfPrDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_download_id");
          // Rebuilt on each refresh from a new cursor, so observers always get a list reflecting
          // the latest committed writes.
          final List<EpisodeDownloadEntity> _result = new ArrayList<EpisodeDownloadEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EpisodeDownloadEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpChannelId;
            _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpSlug;
            _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpImage;
            _tmpImage = _cursor.getString(_cursorIndexOfImage);
            final String _tmpImageSize;
            _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
            final int _tmpDurationSeconds;
            _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final boolean _tmpIsLiked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
            _tmpIsLiked = _tmp != 0;
            final int _tmpLikesCount;
            _tmpLikesCount = _cursor.getInt(_cursorIndexOfLikesCount);
            final String _tmpPublishedOn;
            _tmpPublishedOn = _cursor.getString(_cursorIndexOfPublishedOn);
            final String _tmpBigImage;
            _tmpBigImage = _cursor.getString(_cursorIndexOfBigImage);
            final String _tmpPublishedOnFormatted;
            _tmpPublishedOnFormatted = _cursor.getString(_cursorIndexOfPublishedOnFormatted);
            final int _tmpCommentCount;
            _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
            final boolean _tmpIsShared;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsShared);
            _tmpIsShared = _tmp_1 != 0;
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final String _tmpChannel;
            _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
            final String _tmpThumbnailImage;
            _tmpThumbnailImage = _cursor.getString(_cursorIndexOfThumbnailImage);
            final String _tmpTags;
            _tmpTags = _cursor.getString(_cursorIndexOfTags);
            final int _tmpPlays;
            _tmpPlays = _cursor.getInt(_cursorIndexOfPlays);
            final boolean _tmpIsPlaying;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPlaying);
            _tmpIsPlaying = _tmp_2 != 0;
            final int _tmpShareCount;
            _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
            final String _tmpAudioPath;
            _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
            final String _tmpFileStreamingStatus;
            _tmpFileStreamingStatus = _cursor.getString(_cursorIndexOfFileStreamingStatus);
            final String _tmpChannelName;
            _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
            final String _tmpAudioLocalUrl;
            _tmpAudioLocalUrl = _cursor.getString(_cursorIndexOfAudioLocalUrl);
            final String _tmpImageLocalUrl;
            _tmpImageLocalUrl = _cursor.getString(_cursorIndexOfImageLocalUrl);
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpPercentageDownload;
            _tmpPercentageDownload = _cursor.getInt(_cursorIndexOfPercentageDownload);
            final int _tmpPrDownloadId;
            _tmpPrDownloadId = _cursor.getInt(_cursorIndexOfPrDownloadId);
            _item = new EpisodeDownloadEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpSlug,_tmpDescription,_tmpImage,_tmpImageSize,_tmpDurationSeconds,_tmpContent,_tmpIsLiked,_tmpLikesCount,_tmpPublishedOn,_tmpBigImage,_tmpPublishedOnFormatted,_tmpCommentCount,_tmpIsShared,_tmpCategory,_tmpChannel,_tmpThumbnailImage,_tmpTags,_tmpPlays,_tmpIsPlaying,_tmpShareCount,_tmpAudioPath,_tmpFileStreamingStatus,_tmpChannelName,_tmpAudioLocalUrl,_tmpImageLocalUrl,_tmpUuid,_tmpTimestamp,_tmpPercentageDownload,_tmpPrDownloadId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the status-bound query once this LiveData's callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Live list of one channel's episodes in 'PROGRESS', oldest first. It is the channel-limited
  // form of getProgressiveEpisodes().
  @Override
  public LiveData<List<EpisodeDownloadEntity>> getProgressiveEpisodes(int channelId) {
    // The status is a literal and the channel is the only placeholder, bound once for the life of
    // the LiveData.
    final String _sql = "SELECT * FROM episodes_download WHERE file_streaming_status IN('PROGRESS') and channel_id = ? ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, channelId);
    // Any write to `episodes_download` re-runs this query, even writes to other channels. The
    // result is then simply an equal list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"episodes_download"}, false, new Callable<List<EpisodeDownloadEntity>>() {
      @Override
      public List<EpisodeDownloadEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_sizes");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_s");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
          final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_likes");
          final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
          final int _cursorIndexOfBigImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bigImage");
          final int _cursorIndexOfPublishedOnFormatted = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on_formatted");
          final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_comments");
          final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
          final int _cursorIndexOfThumbnailImage = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_image");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfPlays = CursorUtil.getColumnIndexOrThrow(_cursor, "n_plays");
          final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "playing");
          final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_counts");
          final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_path");
          final int _cursorIndexOfFileStreamingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "file_streaming_status");
          final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_name");
          final int _cursorIndexOfAudioLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_local_url");
          final int _cursorIndexOfImageLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_url");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfPercentageDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_downloaded");
          final int _cursorIndexOfPrDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_download_id");
          // A channel with nothing in progress yields an empty list on each refresh.
          final List<EpisodeDownloadEntity> _result = new ArrayList<EpisodeDownloadEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EpisodeDownloadEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpChannelId;
            _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpSlug;
            _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpImage;
            _tmpImage = _cursor.getString(_cursorIndexOfImage);
            final String _tmpImageSize;
            _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
            final int _tmpDurationSeconds;
            _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final boolean _tmpIsLiked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
            _tmpIsLiked = _tmp != 0;
            final int _tmpLikesCount;
            _tmpLikesCount = _cursor.getInt(_cursorIndexOfLikesCount);
            final String _tmpPublishedOn;
            _tmpPublishedOn = _cursor.getString(_cursorIndexOfPublishedOn);
            final String _tmpBigImage;
            _tmpBigImage = _cursor.getString(_cursorIndexOfBigImage);
            final String _tmpPublishedOnFormatted;
            _tmpPublishedOnFormatted = _cursor.getString(_cursorIndexOfPublishedOnFormatted);
            final int _tmpCommentCount;
            _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
            final boolean _tmpIsShared;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsShared);
            _tmpIsShared = _tmp_1 != 0;
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final String _tmpChannel;
            _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
            final String _tmpThumbnailImage;
            _tmpThumbnailImage = _cursor.getString(_cursorIndexOfThumbnailImage);
            final String _tmpTags;
            _tmpTags = _cursor.getString(_cursorIndexOfTags);
            final int _tmpPlays;
            _tmpPlays = _cursor.getInt(_cursorIndexOfPlays);
            final boolean _tmpIsPlaying;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPlaying);
            _tmpIsPlaying = _tmp_2 != 0;
            final int _tmpShareCount;
            _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
            final String _tmpAudioPath;
            _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
            final String _tmpFileStreamingStatus;
            _tmpFileStreamingStatus = _cursor.getString(_cursorIndexOfFileStreamingStatus);
            final String _tmpChannelName;
            _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
            final String _tmpAudioLocalUrl;
            _tmpAudioLocalUrl = _cursor.getString(_cursorIndexOfAudioLocalUrl);
            final String _tmpImageLocalUrl;
            _tmpImageLocalUrl = _cursor.getString(_cursorIndexOfImageLocalUrl);
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpPercentageDownload;
            _tmpPercentageDownload = _cursor.getInt(_cursorIndexOfPercentageDownload);
            final int _tmpPrDownloadId;
            _tmpPrDownloadId = _cursor.getInt(_cursorIndexOfPrDownloadId);
            _item = new EpisodeDownloadEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpSlug,_tmpDescription,_tmpImage,_tmpImageSize,_tmpDurationSeconds,_tmpContent,_tmpIsLiked,_tmpLikesCount,_tmpPublishedOn,_tmpBigImage,_tmpPublishedOnFormatted,_tmpCommentCount,_tmpIsShared,_tmpCategory,_tmpChannel,_tmpThumbnailImage,_tmpTags,_tmpPlays,_tmpIsPlaying,_tmpShareCount,_tmpAudioPath,_tmpFileStreamingStatus,_tmpChannelName,_tmpAudioLocalUrl,_tmpImageLocalUrl,_tmpUuid,_tmpTimestamp,_tmpPercentageDownload,_tmpPrDownloadId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the channel-bound query to the pool when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Live list of one channel's queued, failed and finished episodes, oldest first. With
  // getProgressiveEpisodes(int) for the same channel, it covers every row of the channel that has
  // one of the four known statuses.
  @Override
  public LiveData<List<EpisodeDownloadEntity>> getNonProgressiveEpisodes(int channelId) {
    final String _sql = "SELECT * FROM episodes_download WHERE file_streaming_status IN('INQUEUE', 'FAILED', 'FINISHED') and channel_id = ? ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The channel id is bound once and reused on every refresh of this LiveData.
    _statement.bindLong(_argIndex, channelId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"episodes_download"}, false, new Callable<List<EpisodeDownloadEntity>>() {
      @Override
      public List<EpisodeDownloadEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_sizes");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_s");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
          final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_likes");
          final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
          final int _cursorIndexOfBigImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bigImage");
          final int _cursorIndexOfPublishedOnFormatted = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on_formatted");
          final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_comments");
          final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
          final int _cursorIndexOfThumbnailImage = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_image");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfPlays = CursorUtil.getColumnIndexOrThrow(_cursor, "n_plays");
          final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "playing");
          final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_counts");
          final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_path");
          final int _cursorIndexOfFileStreamingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "file_streaming_status");
          final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_name");
          final int _cursorIndexOfAudioLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_local_url");
          final int _cursorIndexOfImageLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_url");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfPercentageDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_downloaded");
          final int _cursorIndexOfPrDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_download_id");
          // The list is sized from the current result and refilled from scratch on each run.
          final List<EpisodeDownloadEntity> _result = new ArrayList<EpisodeDownloadEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EpisodeDownloadEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpChannelId;
            _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpSlug;
            _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpImage;
            _tmpImage = _cursor.getString(_cursorIndexOfImage);
            final String _tmpImageSize;
            _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
            final int _tmpDurationSeconds;
            _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final boolean _tmpIsLiked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
            _tmpIsLiked = _tmp != 0;
            final int _tmpLikesCount;
            _tmpLikesCount = _cursor.getInt(_cursorIndexOfLikesCount);
            final String _tmpPublishedOn;
            _tmpPublishedOn = _cursor.getString(_cursorIndexOfPublishedOn);
            final String _tmpBigImage;
            _tmpBigImage = _cursor.getString(_cursorIndexOfBigImage);
            final String _tmpPublishedOnFormatted;
            _tmpPublishedOnFormatted = _cursor.getString(_cursorIndexOfPublishedOnFormatted);
            final int _tmpCommentCount;
            _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
            final boolean _tmpIsShared;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsShared);
            _tmpIsShared = _tmp_1 != 0;
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final String _tmpChannel;
            _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
            final String _tmpThumbnailImage;
            _tmpThumbnailImage = _cursor.getString(_cursorIndexOfThumbnailImage);
            final String _tmpTags;
            _tmpTags = _cursor.getString(_cursorIndexOfTags);
            final int _tmpPlays;
            _tmpPlays = _cursor.getInt(_cursorIndexOfPlays);
            final boolean _tmpIsPlaying;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPlaying);
            _tmpIsPlaying = _tmp_2 != 0;
            final int _tmpShareCount;
            _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
            final String _tmpAudioPath;
            _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
            final String _tmpFileStreamingStatus;
            _tmpFileStreamingStatus = _cursor.getString(_cursorIndexOfFileStreamingStatus);
            final String _tmpChannelName;
            _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
            final String _tmpAudioLocalUrl;
            _tmpAudioLocalUrl = _cursor.getString(_cursorIndexOfAudioLocalUrl);
            final String _tmpImageLocalUrl;
            _tmpImageLocalUrl = _cursor.getString(_cursorIndexOfImageLocalUrl);
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpPercentageDownload;
            _tmpPercentageDownload = _cursor.getInt(_cursorIndexOfPercentageDownload);
            final int _tmpPrDownloadId;
            _tmpPrDownloadId = _cursor.getInt(_cursorIndexOfPrDownloadId);
            _item = new EpisodeDownloadEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpSlug,_tmpDescription,_tmpImage,_tmpImageSize,_tmpDurationSeconds,_tmpContent,_tmpIsLiked,_tmpLikesCount,_tmpPublishedOn,_tmpBigImage,_tmpPublishedOnFormatted,_tmpCommentCount,_tmpIsShared,_tmpCategory,_tmpChannel,_tmpThumbnailImage,_tmpTags,_tmpPlays,_tmpIsPlaying,_tmpShareCount,_tmpAudioPath,_tmpFileStreamingStatus,_tmpChannelName,_tmpAudioLocalUrl,_tmpImageLocalUrl,_tmpUuid,_tmpTimestamp,_tmpPercentageDownload,_tmpPrDownloadId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the query to the pool once the callable is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Finds episodes whose title matches the pattern with SQL LIKE, oldest first. The argument is
  // used as given, so the caller adds wildcards: "%story%" finds titles containing "story", and
  // ASCII letters match regardless of case by SQLite's default. A null pattern matches nothing and
  // returns an empty list.
  @Override
  public List<EpisodeDownloadEntity> searchEpisodesByName(String name) {
    // Same match as selectByWord but sorted oldest first. selectByWord returns newest first.
    final String _sql = "SELECT * FROM episodes_download WHERE title LIKE ? ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name is bound as NULL instead of being passed to bindString, which does not accept
    // null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_sizes");
      final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_s");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
      final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_likes");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfBigImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bigImage");
      final int _cursorIndexOfPublishedOnFormatted = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on_formatted");
      final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_comments");
      final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfThumbnailImage = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_image");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPlays = CursorUtil.getColumnIndexOrThrow(_cursor, "n_plays");
      final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "playing");
      final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_counts");
      final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_path");
      final int _cursorIndexOfFileStreamingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "file_streaming_status");
      final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_name");
      final int _cursorIndexOfAudioLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_local_url");
      final int _cursorIndexOfImageLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_url");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfPercentageDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_downloaded");
      final int _cursorIndexOfPrDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_download_id");
      // Each row whose title matches is mapped into a full entity, in ascending timestamp order.
      final List<EpisodeDownloadEntity> _result = new ArrayList<EpisodeDownloadEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EpisodeDownloadEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChannelId;
        _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSlug;
        _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpImageSize;
        _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
        final int _tmpDurationSeconds;
        _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final boolean _tmpIsLiked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
        _tmpIsLiked = _tmp != 0;
        final int _tmpLikesCount;
        _tmpLikesCount = _cursor.getInt(_cursorIndexOfLikesCount);
        final String _tmpPublishedOn;
        _tmpPublishedOn = _cursor.getString(_cursorIndexOfPublishedOn);
        final String _tmpBigImage;
        _tmpBigImage = _cursor.getString(_cursorIndexOfBigImage);
        final String _tmpPublishedOnFormatted;
        _tmpPublishedOnFormatted = _cursor.getString(_cursorIndexOfPublishedOnFormatted);
        final int _tmpCommentCount;
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        final boolean _tmpIsShared;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsShared);
        _tmpIsShared = _tmp_1 != 0;
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        final String _tmpChannel;
        _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
        final String _tmpThumbnailImage;
        _tmpThumbnailImage = _cursor.getString(_cursorIndexOfThumbnailImage);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final int _tmpPlays;
        _tmpPlays = _cursor.getInt(_cursorIndexOfPlays);
        final boolean _tmpIsPlaying;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPlaying);
        _tmpIsPlaying = _tmp_2 != 0;
        final int _tmpShareCount;
        _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        final String _tmpFileStreamingStatus;
        _tmpFileStreamingStatus = _cursor.getString(_cursorIndexOfFileStreamingStatus);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        final String _tmpAudioLocalUrl;
        _tmpAudioLocalUrl = _cursor.getString(_cursorIndexOfAudioLocalUrl);
        final String _tmpImageLocalUrl;
        _tmpImageLocalUrl = _cursor.getString(_cursorIndexOfImageLocalUrl);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpPercentageDownload;
        _tmpPercentageDownload = _cursor.getInt(_cursorIndexOfPercentageDownload);
        final int _tmpPrDownloadId;
        _tmpPrDownloadId = _cursor.getInt(_cursorIndexOfPrDownloadId);
        _item = new EpisodeDownloadEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpSlug,_tmpDescription,_tmpImage,_tmpImageSize,_tmpDurationSeconds,_tmpContent,_tmpIsLiked,_tmpLikesCount,_tmpPublishedOn,_tmpBigImage,_tmpPublishedOnFormatted,_tmpCommentCount,_tmpIsShared,_tmpCategory,_tmpChannel,_tmpThumbnailImage,_tmpTags,_tmpPlays,_tmpIsPlaying,_tmpShareCount,_tmpAudioPath,_tmpFileStreamingStatus,_tmpChannelName,_tmpAudioLocalUrl,_tmpImageLocalUrl,_tmpUuid,_tmpTimestamp,_tmpPercentageDownload,_tmpPrDownloadId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Sets only the progress percentage and status of one episode, in its own transaction, and
  // leaves the other 30 columns as stored. For id 12, progress 45 and "PROGRESS" it runs SET
  // percentage_downloaded = 45, file_streaming_status = 'PROGRESS' WHERE id = 12. An id that is
  // not stored changes nothing and raises no error.
  @Override
  public void updateDownloadedEpisode(int id, int progress, String status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadedEpisode.acquire();
    int _argIndex = 1;
    // Positions follow the SQL: 1 is the percentage, 2 the status and 3 the id in the WHERE
    // clause.
    _stmt.bindLong(_argIndex, progress);
    _argIndex = 2;
    // A null status stores SQL NULL. Such a row then matches none of the status filters in this
    // class until a status is set again.
    if (status == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, status);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The number of changed rows is not returned, so callers cannot tell whether the id existed.
      // After the transaction ends, LiveData queries on this table refresh with the new values.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Gives the shared statement back even when the update threw, so the next call can borrow
      // it.
      __preparedStmtOfUpdateDownloadedEpisode.release(_stmt);
    }
  }

  // Returns every stored episode, newest timestamp first. This is the one full listing in
  // descending order, and it gives an empty list for an empty table.
  @Override
  public List<EpisodeDownloadEntity> select() {
    // Sorted by timestamp descending, the reverse of the channel and status lists above.
    final String _sql = "select * from episodes_download order by timestamp desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_sizes");
      final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_s");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
      final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_likes");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfBigImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bigImage");
      final int _cursorIndexOfPublishedOnFormatted = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on_formatted");
      final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_comments");
      final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfThumbnailImage = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_image");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPlays = CursorUtil.getColumnIndexOrThrow(_cursor, "n_plays");
      final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "playing");
      final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_counts");
      final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_path");
      final int _cursorIndexOfFileStreamingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "file_streaming_status");
      final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_name");
      final int _cursorIndexOfAudioLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_local_url");
      final int _cursorIndexOfImageLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_url");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfPercentageDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_downloaded");
      final int _cursorIndexOfPrDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_download_id");
      // The list is presized to the full table's row count before the loop fills it.
      final List<EpisodeDownloadEntity> _result = new ArrayList<EpisodeDownloadEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EpisodeDownloadEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChannelId;
        _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSlug;
        _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpImageSize;
        _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
        final int _tmpDurationSeconds;
        _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final boolean _tmpIsLiked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
        _tmpIsLiked = _tmp != 0;
        final int _tmpLikesCount;
        _tmpLikesCount = _cursor.getInt(_cursorIndexOfLikesCount);
        final String _tmpPublishedOn;
        _tmpPublishedOn = _cursor.getString(_cursorIndexOfPublishedOn);
        final String _tmpBigImage;
        _tmpBigImage = _cursor.getString(_cursorIndexOfBigImage);
        final String _tmpPublishedOnFormatted;
        _tmpPublishedOnFormatted = _cursor.getString(_cursorIndexOfPublishedOnFormatted);
        final int _tmpCommentCount;
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        final boolean _tmpIsShared;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsShared);
        _tmpIsShared = _tmp_1 != 0;
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        final String _tmpChannel;
        _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
        final String _tmpThumbnailImage;
        _tmpThumbnailImage = _cursor.getString(_cursorIndexOfThumbnailImage);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final int _tmpPlays;
        _tmpPlays = _cursor.getInt(_cursorIndexOfPlays);
        final boolean _tmpIsPlaying;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPlaying);
        _tmpIsPlaying = _tmp_2 != 0;
        final int _tmpShareCount;
        _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        final String _tmpFileStreamingStatus;
        _tmpFileStreamingStatus = _cursor.getString(_cursorIndexOfFileStreamingStatus);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        final String _tmpAudioLocalUrl;
        _tmpAudioLocalUrl = _cursor.getString(_cursorIndexOfAudioLocalUrl);
        final String _tmpImageLocalUrl;
        _tmpImageLocalUrl = _cursor.getString(_cursorIndexOfImageLocalUrl);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpPercentageDownload;
        _tmpPercentageDownload = _cursor.getInt(_cursorIndexOfPercentageDownload);
        final int _tmpPrDownloadId;
        _tmpPrDownloadId = _cursor.getInt(_cursorIndexOfPrDownloadId);
        _item = new EpisodeDownloadEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpSlug,_tmpDescription,_tmpImage,_tmpImageSize,_tmpDurationSeconds,_tmpContent,_tmpIsLiked,_tmpLikesCount,_tmpPublishedOn,_tmpBigImage,_tmpPublishedOnFormatted,_tmpCommentCount,_tmpIsShared,_tmpCategory,_tmpChannel,_tmpThumbnailImage,_tmpTags,_tmpPlays,_tmpIsPlaying,_tmpShareCount,_tmpAudioPath,_tmpFileStreamingStatus,_tmpChannelName,_tmpAudioLocalUrl,_tmpImageLocalUrl,_tmpUuid,_tmpTimestamp,_tmpPercentageDownload,_tmpPrDownloadId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the episode with the largest timestamp, or null when the table is empty. It orders by
  // timestamp, not by id as the channel table's getLastInserted does.
  @Override
  public EpisodeDownloadEntity getLastInserted() {
    // DESC with limit 1 keeps only the newest row. If two rows share the largest timestamp, which
    // one comes back is not fixed.
    final String _sql = "SELECT * FROM episodes_download order by timestamp DESC limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_sizes");
      final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_s");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
      final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_likes");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfBigImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bigImage");
      final int _cursorIndexOfPublishedOnFormatted = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on_formatted");
      final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_comments");
      final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfThumbnailImage = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_image");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPlays = CursorUtil.getColumnIndexOrThrow(_cursor, "n_plays");
      final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "playing");
      final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_counts");
      final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_path");
      final int _cursorIndexOfFileStreamingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "file_streaming_status");
      final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_name");
      final int _cursorIndexOfAudioLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_local_url");
      final int _cursorIndexOfImageLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_url");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfPercentageDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_downloaded");
      final int _cursorIndexOfPrDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_download_id");
      final EpisodeDownloadEntity _result;
      // An empty table leaves the cursor without a first row, and the result is null.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChannelId;
        _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSlug;
        _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpImageSize;
        _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
        final int _tmpDurationSeconds;
        _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final boolean _tmpIsLiked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
        _tmpIsLiked = _tmp != 0;
        final int _tmpLikesCount;
        _tmpLikesCount = _cursor.getInt(_cursorIndexOfLikesCount);
        final String _tmpPublishedOn;
        _tmpPublishedOn = _cursor.getString(_cursorIndexOfPublishedOn);
        final String _tmpBigImage;
        _tmpBigImage = _cursor.getString(_cursorIndexOfBigImage);
        final String _tmpPublishedOnFormatted;
        _tmpPublishedOnFormatted = _cursor.getString(_cursorIndexOfPublishedOnFormatted);
        final int _tmpCommentCount;
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        final boolean _tmpIsShared;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsShared);
        _tmpIsShared = _tmp_1 != 0;
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        final String _tmpChannel;
        _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
        final String _tmpThumbnailImage;
        _tmpThumbnailImage = _cursor.getString(_cursorIndexOfThumbnailImage);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final int _tmpPlays;
        _tmpPlays = _cursor.getInt(_cursorIndexOfPlays);
        final boolean _tmpIsPlaying;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPlaying);
        _tmpIsPlaying = _tmp_2 != 0;
        final int _tmpShareCount;
        _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        final String _tmpFileStreamingStatus;
        _tmpFileStreamingStatus = _cursor.getString(_cursorIndexOfFileStreamingStatus);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        final String _tmpAudioLocalUrl;
        _tmpAudioLocalUrl = _cursor.getString(_cursorIndexOfAudioLocalUrl);
        final String _tmpImageLocalUrl;
        _tmpImageLocalUrl = _cursor.getString(_cursorIndexOfImageLocalUrl);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpPercentageDownload;
        _tmpPercentageDownload = _cursor.getInt(_cursorIndexOfPercentageDownload);
        final int _tmpPrDownloadId;
        _tmpPrDownloadId = _cursor.getInt(_cursorIndexOfPrDownloadId);
        _result = new EpisodeDownloadEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpSlug,_tmpDescription,_tmpImage,_tmpImageSize,_tmpDurationSeconds,_tmpContent,_tmpIsLiked,_tmpLikesCount,_tmpPublishedOn,_tmpBigImage,_tmpPublishedOnFormatted,_tmpCommentCount,_tmpIsShared,_tmpCategory,_tmpChannel,_tmpThumbnailImage,_tmpTags,_tmpPlays,_tmpIsPlaying,_tmpShareCount,_tmpAudioPath,_tmpFileStreamingStatus,_tmpChannelName,_tmpAudioLocalUrl,_tmpImageLocalUrl,_tmpUuid,_tmpTimestamp,_tmpPercentageDownload,_tmpPrDownloadId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same LIKE match on title as searchEpisodesByName but newest first. The caller supplies
  // wildcards, and a null keyword returns an empty list.
  @Override
  public List<EpisodeDownloadEntity> selectByWord(String keyWord) {
    // Sorted by timestamp descending, which is the only difference from searchEpisodesByName.
    final String _sql = "select * from episodes_download where title like ? order by timestamp desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null keyword binds NULL, and `title like NULL` is never true, so no rows come back.
    if (keyWord == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyWord);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_sizes");
      final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_s");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
      final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_likes");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfBigImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bigImage");
      final int _cursorIndexOfPublishedOnFormatted = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on_formatted");
      final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_comments");
      final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfThumbnailImage = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_image");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfPlays = CursorUtil.getColumnIndexOrThrow(_cursor, "n_plays");
      final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "playing");
      final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "n_counts");
      final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_path");
      final int _cursorIndexOfFileStreamingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "file_streaming_status");
      final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_name");
      final int _cursorIndexOfAudioLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_local_url");
      final int _cursorIndexOfImageLocalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_url");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfPercentageDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_downloaded");
      final int _cursorIndexOfPrDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_download_id");
      // Matching rows are collected newest first, as the ORDER BY returns them.
      final List<EpisodeDownloadEntity> _result = new ArrayList<EpisodeDownloadEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EpisodeDownloadEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChannelId;
        _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSlug;
        _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpImageSize;
        _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
        final int _tmpDurationSeconds;
        _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final boolean _tmpIsLiked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
        _tmpIsLiked = _tmp != 0;
        final int _tmpLikesCount;
        _tmpLikesCount = _cursor.getInt(_cursorIndexOfLikesCount);
        final String _tmpPublishedOn;
        _tmpPublishedOn = _cursor.getString(_cursorIndexOfPublishedOn);
        final String _tmpBigImage;
        _tmpBigImage = _cursor.getString(_cursorIndexOfBigImage);
        final String _tmpPublishedOnFormatted;
        _tmpPublishedOnFormatted = _cursor.getString(_cursorIndexOfPublishedOnFormatted);
        final int _tmpCommentCount;
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        final boolean _tmpIsShared;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsShared);
        _tmpIsShared = _tmp_1 != 0;
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        final String _tmpChannel;
        _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
        final String _tmpThumbnailImage;
        _tmpThumbnailImage = _cursor.getString(_cursorIndexOfThumbnailImage);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final int _tmpPlays;
        _tmpPlays = _cursor.getInt(_cursorIndexOfPlays);
        final boolean _tmpIsPlaying;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPlaying);
        _tmpIsPlaying = _tmp_2 != 0;
        final int _tmpShareCount;
        _tmpShareCount = _cursor.getInt(_cursorIndexOfShareCount);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        final String _tmpFileStreamingStatus;
        _tmpFileStreamingStatus = _cursor.getString(_cursorIndexOfFileStreamingStatus);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        final String _tmpAudioLocalUrl;
        _tmpAudioLocalUrl = _cursor.getString(_cursorIndexOfAudioLocalUrl);
        final String _tmpImageLocalUrl;
        _tmpImageLocalUrl = _cursor.getString(_cursorIndexOfImageLocalUrl);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpPercentageDownload;
        _tmpPercentageDownload = _cursor.getInt(_cursorIndexOfPercentageDownload);
        final int _tmpPrDownloadId;
        _tmpPrDownloadId = _cursor.getInt(_cursorIndexOfPrDownloadId);
        // Every row is built with the same 32-argument order as the other readers, so entities
        // from any query here carry the same field mapping.
        _item = new EpisodeDownloadEntity(_tmpId,_tmpChannelId,_tmpTitle,_tmpSlug,_tmpDescription,_tmpImage,_tmpImageSize,_tmpDurationSeconds,_tmpContent,_tmpIsLiked,_tmpLikesCount,_tmpPublishedOn,_tmpBigImage,_tmpPublishedOnFormatted,_tmpCommentCount,_tmpIsShared,_tmpCategory,_tmpChannel,_tmpThumbnailImage,_tmpTags,_tmpPlays,_tmpIsPlaying,_tmpShareCount,_tmpAudioPath,_tmpFileStreamingStatus,_tmpChannelName,_tmpAudioLocalUrl,_tmpImageLocalUrl,_tmpUuid,_tmpTimestamp,_tmpPercentageDownload,_tmpPrDownloadId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and returns the query to the pool whether or not mapping succeeded.
      _cursor.close();
      _statement.release();
    }
  }
}
