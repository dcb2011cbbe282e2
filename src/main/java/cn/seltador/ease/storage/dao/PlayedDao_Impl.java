/*
 * Reads and writes Played rows, each tying a voice, album and user to a playback position and an
 * update date, through Room. Inserts and updates go through adapters built once in the constructor
 * and run in a transaction that is rolled back if any row fails. Plain queries bind their
 * arguments, run once, then close the cursor and release the query. The LiveData queries hand a
 * callable to the database's invalidation tracker, which re-runs it after changes to the played
 * table, so their query object is held until the callable is finalized. Dates cross the column
 * boundary through Converters in both directions.
 */
package cn.seltador.ease.storage.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class PlayedDao_Impl implements PlayedDao {
  private final RoomDatabase __db;

  /**
   * Built once; its INSERT statement is reused for every row passed to insertAll.
   */
  private final EntityInsertionAdapter<Played> __insertionAdapterOfPlayed;

  private final EntityDeletionOrUpdateAdapter<Played> __updateAdapterOfPlayed;

  public PlayedDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlayed = new EntityInsertionAdapter<Played>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a key conflict throw, and insertAll then rolls back every row of that
        // call; nullif maps an id of 0 to NULL so a fresh Played is not written with key 0.
        return "INSERT OR ABORT INTO `Played` (`id`,`voiceId`,`albumId`,`userId`,`updateDate`,`position`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Played value) {
        // Indexes 1 to 6 follow the column list in the INSERT text; reordering either side without
        // the other would store values in the wrong columns.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.voiceId);
        stmt.bindLong(3, value.albumId);
        stmt.bindLong(4, value.userId);
        // The date goes through Converters.dateToTimestamp; a null result is bound as SQL NULL
        // instead of a number.
        final Long _tmp;
        _tmp = Converters.dateToTimestamp(value.updateDate);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        stmt.bindLong(6, value.position);
      }
    };
    this.__updateAdapterOfPlayed = new EntityDeletionOrUpdateAdapter<Played>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten from the object, and the row is matched by the id bound at
        // index 7; an object whose id matches no row changes nothing and raises no error.
        return "UPDATE OR ABORT `Played` SET `id` = ?,`voiceId` = ?,`albumId` = ?,`userId` = ?,`updateDate` = ?,`position` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Played value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.voiceId);
        stmt.bindLong(3, value.albumId);
        stmt.bindLong(4, value.userId);
        final Long _tmp;
        _tmp = Converters.dateToTimestamp(value.updateDate);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        stmt.bindLong(6, value.position);
        // Binding id both as a SET value and as the WHERE key means an update never moves a row to
        // a different key.
        stmt.bindLong(7, value.id);
      }
    };
  }

  @Override
  public void insertAll(final Played... record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All records go in one transaction: if one conflicts, the exception skips
      // setTransactionSuccessful and endTransaction rolls back the rows already inserted.
      __insertionAdapterOfPlayed.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final Played... record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per record; the count of changed rows it returns is
      // not used here.
      __updateAdapterOfPlayed.handleMultiple(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Played> findByAlbumId(final long albumId, final long userId) {
    // The SQL places userId before albumId, the reverse of the method's parameters, so index 1
    // gets userId and index 2 gets albumId; swapping them would silently match the wrong rows.
    final String _sql = "SELECT * FROM played WHERE userId = ? AND albumId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, albumId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name, throwing if a column is missing, so the loop
      // reads each row by position.
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVoiceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "voiceId");
      final int _cursorIndexOfAlbumId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "albumId");
      final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUpdateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
      final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      // Pre-sized to the row count; an empty result yields an empty list, never null.
      final List<Played> _result = new ArrayList<Played>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Played _item;
        _item = new Played();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.voiceId = _cursor.getLong(_cursorIndexOfVoiceId);
        _item.albumId = _cursor.getLong(_cursorIndexOfAlbumId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        final Long _tmp;
        // isNull is checked first so a NULL column is passed to fromTimestamp as null, not as a
        // number read by getLong.
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _item.updateDate = Converters.fromTimestamp(_tmp);
        _item.position = _cursor.getLong(_cursorIndexOfPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Played>> findLiveByAlbumId(final long albumId, final long userId) {
    // Same query and binding order as findByAlbumId, but wrapped in LiveData instead of being run
    // now.
    final String _sql = "SELECT * FROM played WHERE userId = ? AND albumId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, albumId);
    // The invalidation tracker watches the played table and re-runs call after writes to it,
    // pushing each new list to the LiveData.
    return __db.getInvalidationTracker().createLiveData(new String[]{"played"}, false, new Callable<List<Played>>() {
      @Override
      public List<Played> call() throws Exception {
        // The bound statement is reused on every re-run, so only the cursor is closed here.
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfVoiceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "voiceId");
          final int _cursorIndexOfAlbumId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "albumId");
          final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfUpdateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
          final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final List<Played> _result = new ArrayList<Played>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Played _item;
            _item = new Played();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.voiceId = _cursor.getLong(_cursorIndexOfVoiceId);
            _item.albumId = _cursor.getLong(_cursorIndexOfAlbumId);
            _item.userId = _cursor.getLong(_cursorIndexOfUserId);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfUpdateDate);
            }
            _item.updateDate = Converters.fromTimestamp(_tmp);
            _item.position = _cursor.getLong(_cursorIndexOfPosition);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releasing the statement here, when the callable is finalized, rather than after each call
      // keeps it bound and valid for every later re-run.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<Long>> findVoiceIdByAlbumId(final long albumId, final long userId) {
    final String _sql = "SELECT voiceId FROM played WHERE userId = ? AND albumId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, albumId);
    // Same userId-then-albumId binding as the other album queries.
    return __db.getInvalidationTracker().createLiveData(new String[]{"played"}, false, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          // Only the voiceId column is selected, so values are read from column index 0; a NULL
          // voiceId becomes a null element.
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Long _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getLong(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Played findByVoiceId(final long voiceId, final long albumId, final long userId) {
    // userId, albumId and voiceId are bound at indexes 1, 2 and 3 in SQL order, the reverse of the
    // method's parameters; LIMIT 1 keeps only the first match.
    final String _sql = "SELECT * FROM played WHERE userId = ? AND albumId = ? And voiceId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, albumId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, voiceId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVoiceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "voiceId");
      final int _cursorIndexOfAlbumId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "albumId");
      final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUpdateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
      final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final Played _result;
      // moveToFirst is false on an empty result, which makes the method return null instead of a
      // Played.
      if(_cursor.moveToFirst()) {
        _result = new Played();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.voiceId = _cursor.getLong(_cursorIndexOfVoiceId);
        _result.albumId = _cursor.getLong(_cursorIndexOfAlbumId);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _result.updateDate = Converters.fromTimestamp(_tmp);
        _result.position = _cursor.getLong(_cursorIndexOfPosition);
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
  public Played findByVoiceId(final long voiceId, final long userId) {
    // Unlike the three-argument overload there is no album filter, so a voice played under any
    // album by this user can match; index 1 is userId and index 2 is voiceId.
    final String _sql = "SELECT * FROM played WHERE userId = ? And voiceId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, voiceId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVoiceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "voiceId");
      final int _cursorIndexOfAlbumId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "albumId");
      final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUpdateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
      final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final Played _result;
      if(_cursor.moveToFirst()) {
        _result = new Played();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.voiceId = _cursor.getLong(_cursorIndexOfVoiceId);
        _result.albumId = _cursor.getLong(_cursorIndexOfAlbumId);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _result.updateDate = Converters.fromTimestamp(_tmp);
        _result.position = _cursor.getLong(_cursorIndexOfPosition);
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
  public Long getSizeByAlbumId(final long albumId, final long userId) {
    // count(*) always yields exactly one row, so a user with no rows in that album gets 0, not
    // null; the null branches below only cover an empty cursor or a NULL column.
    final String _sql = "SELECT count(*) FROM played WHERE userId = ? AND albumId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, albumId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
        }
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
  public LiveData<Long> getTotalSize() {
    // Counts rows across all users and albums; the LiveData refreshes after each change to played.
    final String _sql = "SELECT count(*) FROM played";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"played"}, false, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getLong(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Long> getTotalSizeInAlbum() {
    // Only rows with albumId above 0 count: of three rows with albumId 5, 0 and -1 the result is
    // 1.
    final String _sql = "SELECT count(*) FROM played WHERE albumId > 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"played"}, false, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getLong(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Played findRecentOne(final long userId) {
    // Rows are ordered newest updateDate first; SQLite sorts NULL last in descending order, so an
    // undated row comes back only if the user has no dated rows.
    final String _sql = "SELECT * FROM played WHERE userId = ? order by updateDate desc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVoiceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "voiceId");
      final int _cursorIndexOfAlbumId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "albumId");
      final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUpdateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
      final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final Played _result;
      if(_cursor.moveToFirst()) {
        _result = new Played();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.voiceId = _cursor.getLong(_cursorIndexOfVoiceId);
        _result.albumId = _cursor.getLong(_cursorIndexOfAlbumId);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _result.updateDate = Converters.fromTimestamp(_tmp);
        _result.position = _cursor.getLong(_cursorIndexOfPosition);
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
