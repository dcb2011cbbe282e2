/*
 * Maps PlayTrace objects to rows of the playtrace table and back, on top of a RoomDatabase. Writes
 * go through two reusable statement adapters built once in the constructor, and each batch runs
 * inside one transaction. Reads fetch the newest row by createDate for a user, voice, album or
 * trace, a list of recent voiceIds, or LiveData that re-runs its query whenever the playtrace
 * table changes. Every read reads columns by name and turns them into PlayTrace fields the same
 * way: nullable albumId and dates go through an isNull check, dates go through Converters, and the
 * updated flag is stored as an integer.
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

/**
 * Holds no mutable state beyond its three final fields, so one instance can be shared for the
 * database's lifetime. Each query method acquires and releases its own pooled statement.
 */
public final class PlayTraceDao_Impl implements PlayTraceDao {
  /**
   * The database every statement and cursor runs against. It also provides the transaction calls
   * and the invalidation tracker used by the LiveData queries.
   */
  private final RoomDatabase __db;

  /**
   * Built once, so the INSERT statement is compiled a single time and then reused for every
   * PlayTrace in each insertAll batch.
   */
  private final EntityInsertionAdapter<PlayTrace> __insertionAdapterOfPlayTrace;

  /**
   * Serves updateAll. It matches rows by id only, so an object whose id is not in the table
   * changes nothing and raises no error.
   */
  private final EntityDeletionOrUpdateAdapter<PlayTrace> __updateAdapterOfPlayTrace;

  /**
   * The adapters only capture __db here and run no SQL, so constructing this DAO does not touch
   * the database file.
   */
  public PlayTraceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlayTrace = new EntityInsertionAdapter<PlayTrace>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a constraint clash throw instead of replacing the row. nullif(?,
        // 0) turns an id of 0 into NULL: value.id = 0 is stored as NULL, which SQLite fills with a
        // new rowid when id is an integer primary key, while value.id = 7 stays 7.
        return "INSERT OR ABORT INTO `PlayTrace` (`id`,`traceId`,`voiceId`,`albumId`,`sourceType`,`userId`,`updateDate`,`createDate`,`position`,`updated`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlayTrace value) {
        // Placeholder indexes follow the column list in createQuery. Adding or reordering a column
        // means changing both the SQL and every index below.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.traceId);
        stmt.bindLong(3, value.voiceId);
        // albumId is a Long that may be null, so NULL is bound explicitly. bindLong would fail to
        // unbox a null value.
        if (value.albumId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.albumId);
        }
        stmt.bindLong(5, value.sourceType);
        stmt.bindLong(6, value.userId);
        final Long _tmp;
        // Dates are stored as the Long that Converters.dateToTimestamp returns. A null result
        // becomes SQL NULL rather than a number.
        _tmp = Converters.dateToTimestamp(value.updateDate);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = Converters.dateToTimestamp(value.createDate);
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
        stmt.bindLong(9, value.position);
        final int _tmp_2;
        // SQLite has no boolean type, so true is written as 1 and false as 0. The readers below
        // map back with != 0.
        _tmp_2 = value.updated ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
      }
    };
    // Binds the same ten columns as the insert adapter, plus the key for the WHERE clause.
    // handleMultiple runs the statement once per object.
    this.__updateAdapterOfPlayTrace = new EntityDeletionOrUpdateAdapter<PlayTrace>(__db) {
      @Override
      public String createQuery() {
        // SET also rewrites id with the object's own id. Since the WHERE clause matches that same
        // id, the key never changes.
        return "UPDATE OR ABORT `PlayTrace` SET `id` = ?,`traceId` = ?,`voiceId` = ?,`albumId` = ?,`sourceType` = ?,`userId` = ?,`updateDate` = ?,`createDate` = ?,`position` = ?,`updated` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlayTrace value) {
        // The first ten bindings must mirror the insert binder exactly. Index 11 repeats value.id
        // for the WHERE clause.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.traceId);
        stmt.bindLong(3, value.voiceId);
        if (value.albumId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.albumId);
        }
        stmt.bindLong(5, value.sourceType);
        stmt.bindLong(6, value.userId);
        final Long _tmp;
        _tmp = Converters.dateToTimestamp(value.updateDate);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = Converters.dateToTimestamp(value.createDate);
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
        stmt.bindLong(9, value.position);
        final int _tmp_2;
        _tmp_2 = value.updated ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        // If this binding is left out, the WHERE placeholder stays unbound and matches no row.
        stmt.bindLong(11, value.id);
      }
    };
  }

  /**
   * Inserts the whole array atomically: if any row hits a constraint, no row from this call is
   * kept. An empty array commits an empty transaction.
   */
  @Override
  public void insertAll(final PlayTrace... playTraces) {
    // Room's guard against running this blocking call inside one of its suspending transactions.
    // The check comes before beginTransaction so no transaction is opened when it throws.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // When OR ABORT fires, the exception skips setTransactionSuccessful, and endTransaction in
      // the finally block then rolls back every earlier row of the batch.
      __insertionAdapterOfPlayTrace.insert(playTraces);
      // Reached only after all rows were written. Without this call, endTransaction would roll the
      // batch back even when nothing failed.
      __db.setTransactionSuccessful();
    } finally {
      // In finally so the transaction is always closed, whether it ends in commit or rollback,
      // even when insert throws.
      __db.endTransaction();
    }
  }

  /**
   * Updates each object by id in one transaction. The affected-row count from handleMultiple is
   * discarded, so callers cannot tell a missing row from an updated one.
   */
  @Override
  public void updateAll(final PlayTrace... playTraces) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One failing row throws before setTransactionSuccessful, so the finally block rolls back
      // the updates already made in this call.
      __updateAdapterOfPlayTrace.handleMultiple(playTraces);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the newest row of the whole table, for every user, or null when the table is empty.
   * The same query is served as LiveData by lastOne.
   */
  @Override
  public PlayTrace findRecentOne() {
    // DESC puts NULL createDate values last, since SQLite sorts NULL lowest. Rows with equal
    // createDate come back in no defined order, so which one LIMIT 1 keeps is arbitrary.
    final String _sql = "SELECT * FROM playtrace order by createDate desc LIMIT 1";
    // Takes a pooled statement sized for zero arguments. It must be handed back with release once
    // the cursor is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs outside any explicit transaction and returns an open cursor, which the finally block
    // below must close.
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the order of SELECT * does not matter. Any missing
      // column throws here, even when the result has no rows.
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTraceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "traceId");
      final int _cursorIndexOfVoiceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "voiceId");
      final int _cursorIndexOfAlbumId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "albumId");
      final int _cursorIndexOfSourceType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUpdateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
      final int _cursorIndexOfCreateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
      final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfUpdated = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      final PlayTrace _result;
      // moveToFirst is false for an empty result, which is how a missing row becomes a null return
      // rather than an exception.
      if(_cursor.moveToFirst()) {
        _result = new PlayTrace();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.traceId = _cursor.getLong(_cursorIndexOfTraceId);
        _result.voiceId = _cursor.getLong(_cursorIndexOfVoiceId);
        // getLong cannot report NULL, so isNull is checked first to keep a missing album as null
        // instead of a number.
        if (_cursor.isNull(_cursorIndexOfAlbumId)) {
          _result.albumId = null;
        } else {
          _result.albumId = _cursor.getLong(_cursorIndexOfAlbumId);
        }
        _result.sourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        // The stored Long, or null, is turned back into the date type by Converters.fromTimestamp.
        // This mirrors dateToTimestamp in the binders.
        _result.updateDate = Converters.fromTimestamp(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _result.createDate = Converters.fromTimestamp(_tmp_1);
        _result.position = _cursor.getLong(_cursorIndexOfPosition);
        final int _tmp_2;
        // Any nonzero integer reads as true. A stored 1 gives true, 0 gives false, and a stray 2
        // would also give true.
        _tmp_2 = _cursor.getInt(_cursorIndexOfUpdated);
        _result.updated = _tmp_2 != 0;
      } else {
        // The statement returns at most one row because of LIMIT 1, so no loop is needed.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released back to the pool. Both happen even
      // when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Newest row for one voice, across all users. It returns null when that voice has no row.
   */
  @Override
  public PlayTrace findByVoiceId(final long voiceId) {
    // The voiceId is bound as a parameter rather than placed into the SQL text, so the same cached
    // SQL string serves every voice.
    final String _sql = "SELECT * FROM playtrace WHERE voiceId = ? order by createDate desc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Room parameter indexes start at 1, not 0.
    _statement.bindLong(_argIndex, voiceId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTraceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "traceId");
      final int _cursorIndexOfVoiceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "voiceId");
      final int _cursorIndexOfAlbumId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "albumId");
      final int _cursorIndexOfSourceType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUpdateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
      final int _cursorIndexOfCreateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
      final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfUpdated = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      final PlayTrace _result;
      if(_cursor.moveToFirst()) {
        _result = new PlayTrace();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.traceId = _cursor.getLong(_cursorIndexOfTraceId);
        _result.voiceId = _cursor.getLong(_cursorIndexOfVoiceId);
        if (_cursor.isNull(_cursorIndexOfAlbumId)) {
          _result.albumId = null;
        } else {
          _result.albumId = _cursor.getLong(_cursorIndexOfAlbumId);
        }
        _result.sourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _result.updateDate = Converters.fromTimestamp(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _result.createDate = Converters.fromTimestamp(_tmp_1);
        _result.position = _cursor.getLong(_cursorIndexOfPosition);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUpdated);
        _result.updated = _tmp_2 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same lookup as the single-argument overload, narrowed to one user. Both parameters are long,
   * so swapping them at the call site compiles but returns the wrong row.
   */
  @Override
  public PlayTrace findByVoiceId(final long userId, final long voiceId) {
    // The userId placeholder comes first in the SQL, so it must be bound at index 1 and voiceId at
    // index 2.
    final String _sql = "SELECT * FROM playtrace WHERE userId = ? AND voiceId = ? order by createDate desc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Binding order must match the placeholders: userId fills the first ? and voiceId the second.
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, voiceId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTraceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "traceId");
      final int _cursorIndexOfVoiceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "voiceId");
      final int _cursorIndexOfAlbumId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "albumId");
      final int _cursorIndexOfSourceType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUpdateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
      final int _cursorIndexOfCreateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
      final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfUpdated = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      final PlayTrace _result;
      if(_cursor.moveToFirst()) {
        _result = new PlayTrace();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.traceId = _cursor.getLong(_cursorIndexOfTraceId);
        _result.voiceId = _cursor.getLong(_cursorIndexOfVoiceId);
        if (_cursor.isNull(_cursorIndexOfAlbumId)) {
          _result.albumId = null;
        } else {
          _result.albumId = _cursor.getLong(_cursorIndexOfAlbumId);
        }
        _result.sourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _result.updateDate = Converters.fromTimestamp(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _result.createDate = Converters.fromTimestamp(_tmp_1);
        _result.position = _cursor.getLong(_cursorIndexOfPosition);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUpdated);
        _result.updated = _tmp_2 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Newest row for an album. Rows whose albumId is NULL never match, because albumId = ? is never
   * true for NULL.
   */
  @Override
  public PlayTrace findByAlbumId(final long albumId) {
    // Sorted by createDate, not updateDate, so a later update to an older row does not make it the
    // result.
    final String _sql = "SELECT * FROM playtrace WHERE albumId = ? order by createDate desc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, albumId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTraceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "traceId");
      final int _cursorIndexOfVoiceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "voiceId");
      final int _cursorIndexOfAlbumId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "albumId");
      final int _cursorIndexOfSourceType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUpdateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
      final int _cursorIndexOfCreateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
      final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfUpdated = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      final PlayTrace _result;
      if(_cursor.moveToFirst()) {
        _result = new PlayTrace();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.traceId = _cursor.getLong(_cursorIndexOfTraceId);
        _result.voiceId = _cursor.getLong(_cursorIndexOfVoiceId);
        if (_cursor.isNull(_cursorIndexOfAlbumId)) {
          _result.albumId = null;
        } else {
          _result.albumId = _cursor.getLong(_cursorIndexOfAlbumId);
        }
        _result.sourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _result.updateDate = Converters.fromTimestamp(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _result.createDate = Converters.fromTimestamp(_tmp_1);
        _result.position = _cursor.getLong(_cursorIndexOfPosition);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUpdated);
        _result.updated = _tmp_2 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The per-user form of findRecentOne. It picks the latest createDate for that user or returns
   * null.
   */
  @Override
  public PlayTrace findRecentOne(final long userId) {
    // The rows for a user who never played anything give an empty cursor, and the method then
    // returns null.
    final String _sql = "SELECT * FROM playtrace WHERE userId = ? order by createDate desc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTraceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "traceId");
      final int _cursorIndexOfVoiceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "voiceId");
      final int _cursorIndexOfAlbumId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "albumId");
      final int _cursorIndexOfSourceType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUpdateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
      final int _cursorIndexOfCreateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
      final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfUpdated = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      final PlayTrace _result;
      if(_cursor.moveToFirst()) {
        _result = new PlayTrace();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.traceId = _cursor.getLong(_cursorIndexOfTraceId);
        _result.voiceId = _cursor.getLong(_cursorIndexOfVoiceId);
        if (_cursor.isNull(_cursorIndexOfAlbumId)) {
          _result.albumId = null;
        } else {
          _result.albumId = _cursor.getLong(_cursorIndexOfAlbumId);
        }
        _result.sourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _result.updateDate = Converters.fromTimestamp(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _result.createDate = Converters.fromTimestamp(_tmp_1);
        _result.position = _cursor.getLong(_cursorIndexOfPosition);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUpdated);
        _result.updated = _tmp_2 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Like findRecentOne(userId), but skips every row whose sourceType is 5.
   */
  @Override
  public PlayTrace findRecentVoice(final long userId) {
    // If the user's newest row has sourceType 5, the next newest row with a different sourceType
    // is returned instead. If all rows have sourceType 5, the result is null.
    final String _sql = "SELECT * FROM playtrace WHERE userId = ? AND sourceType <> 5 order by createDate desc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTraceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "traceId");
      final int _cursorIndexOfVoiceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "voiceId");
      final int _cursorIndexOfAlbumId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "albumId");
      final int _cursorIndexOfSourceType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUpdateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
      final int _cursorIndexOfCreateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
      final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfUpdated = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      final PlayTrace _result;
      if(_cursor.moveToFirst()) {
        _result = new PlayTrace();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.traceId = _cursor.getLong(_cursorIndexOfTraceId);
        _result.voiceId = _cursor.getLong(_cursorIndexOfVoiceId);
        if (_cursor.isNull(_cursorIndexOfAlbumId)) {
          _result.albumId = null;
        } else {
          _result.albumId = _cursor.getLong(_cursorIndexOfAlbumId);
        }
        _result.sourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _result.updateDate = Converters.fromTimestamp(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _result.createDate = Converters.fromTimestamp(_tmp_1);
        _result.position = _cursor.getLong(_cursorIndexOfPosition);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUpdated);
        _result.updated = _tmp_2 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads only the voiceId column, newest first, for all users and skipping sourceType 5. No
   * DISTINCT is used, so a voice played three times appears three times.
   */
  @Override
  public List<Long> recent(final int voiceLimit) {
    // The limit is a bound parameter. A voiceLimit of 0 gives an empty list, and a negative value
    // means no limit in SQLite.
    final String _sql = "SELECT voiceId FROM playtrace WHERE sourceType <> 5 order by createDate desc LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int is widened to long for binding. A voiceLimit of 20 returns at most 20 ids.
    _statement.bindLong(_argIndex, voiceLimit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // getCount serves as the initial list capacity, so the ArrayList does not grow while rows
      // are added.
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // The single selected column is at index 0. A NULL voiceId becomes a null element rather
        // than 0.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        // Rows are added in cursor order, so the list stays newest first.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns LiveData of every row whose updated flag matches, newest updateDate first. Nothing is
   * queried until the LiveData is observed.
   */
  @Override
  public LiveData<List<PlayTrace>> findLogs(final boolean updated) {
    // Ordered by updateDate, unlike the createDate lookups above. Rows with NULL updateDate come
    // last.
    final String _sql = "SELECT * FROM playtrace WHERE updated = ? order by updateDate desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    // The boolean is bound as 1 or 0 to match how the binders store updated. false selects the
    // rows written with updated = false.
    _tmp = updated ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // The tracker watches the playtrace table and runs the Callable again after any write to it.
    // All three writers here qualify: inserts, updates and changes made elsewhere.
    return __db.getInvalidationTracker().createLiveData(new String[]{"playtrace"}, false, new Callable<List<PlayTrace>>() {
      @Override
      public List<PlayTrace> call() throws Exception {
        // This runs on every re-query, possibly many times, reusing the single statement bound
        // above. That is why only the cursor, not the statement, is closed afterwards.
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTraceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "traceId");
          final int _cursorIndexOfVoiceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "voiceId");
          final int _cursorIndexOfAlbumId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "albumId");
          final int _cursorIndexOfSourceType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
          final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfUpdateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
          final int _cursorIndexOfCreateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
          final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfUpdated = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          // Each refresh builds a new list, so a list already sent to observers is never changed
          // later.
          final List<PlayTrace> _result = new ArrayList<PlayTrace>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PlayTrace _item;
            _item = new PlayTrace();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.traceId = _cursor.getLong(_cursorIndexOfTraceId);
            _item.voiceId = _cursor.getLong(_cursorIndexOfVoiceId);
            if (_cursor.isNull(_cursorIndexOfAlbumId)) {
              _item.albumId = null;
            } else {
              _item.albumId = _cursor.getLong(_cursorIndexOfAlbumId);
            }
            _item.sourceType = _cursor.getInt(_cursorIndexOfSourceType);
            _item.userId = _cursor.getLong(_cursorIndexOfUserId);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfUpdateDate);
            }
            _item.updateDate = Converters.fromTimestamp(_tmp);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            _item.createDate = Converters.fromTimestamp(_tmp_1);
            _item.position = _cursor.getLong(_cursorIndexOfPosition);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfUpdated);
            _item.updated = _tmp_2 != 0;
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement must stay usable for the next
          // invalidation.
          _cursor.close();
        }
      }

      // The pooled statement is released only when this Callable is finalized, because every
      // refresh before that reuses it.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Looks up a row by traceId and, if several share it, takes the one with the latest updateDate.
   * It returns null when none exists.
   */
  @Override
  public PlayTrace findLog(final long traceId) {
    // Sorted by updateDate, like findLogs, so the result matches the first entry findLogs would
    // list for that trace.
    final String _sql = "SELECT * FROM playtrace WHERE traceId = ? order by updateDate desc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, traceId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTraceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "traceId");
      final int _cursorIndexOfVoiceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "voiceId");
      final int _cursorIndexOfAlbumId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "albumId");
      final int _cursorIndexOfSourceType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUpdateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
      final int _cursorIndexOfCreateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
      final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfUpdated = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      final PlayTrace _result;
      if(_cursor.moveToFirst()) {
        _result = new PlayTrace();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.traceId = _cursor.getLong(_cursorIndexOfTraceId);
        _result.voiceId = _cursor.getLong(_cursorIndexOfVoiceId);
        if (_cursor.isNull(_cursorIndexOfAlbumId)) {
          _result.albumId = null;
        } else {
          _result.albumId = _cursor.getLong(_cursorIndexOfAlbumId);
        }
        _result.sourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _result.updateDate = Converters.fromTimestamp(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _result.createDate = Converters.fromTimestamp(_tmp_1);
        _result.position = _cursor.getLong(_cursorIndexOfPosition);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUpdated);
        _result.updated = _tmp_2 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * LiveData form of findRecentOne(): it emits the newest row by createDate and emits again after
   * each write to the table.
   */
  @Override
  public LiveData<PlayTrace> lastOne() {
    // The SQL has no parameters, so the statement can be acquired once and reused for every
    // refresh without rebinding.
    final String _sql = "SELECT * FROM playtrace order by createDate desc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The second argument is false, so the query is not wrapped in a transaction. Each refresh
    // runs the SQL once.
    return __db.getInvalidationTracker().createLiveData(new String[]{"playtrace"}, false, new Callable<PlayTrace>() {
      @Override
      public PlayTrace call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTraceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "traceId");
          final int _cursorIndexOfVoiceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "voiceId");
          final int _cursorIndexOfAlbumId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "albumId");
          final int _cursorIndexOfSourceType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
          final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfUpdateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
          final int _cursorIndexOfCreateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
          final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfUpdated = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final PlayTrace _result;
          if(_cursor.moveToFirst()) {
            _result = new PlayTrace();
            _result.id = _cursor.getLong(_cursorIndexOfId);
            _result.traceId = _cursor.getLong(_cursorIndexOfTraceId);
            _result.voiceId = _cursor.getLong(_cursorIndexOfVoiceId);
            if (_cursor.isNull(_cursorIndexOfAlbumId)) {
              _result.albumId = null;
            } else {
              _result.albumId = _cursor.getLong(_cursorIndexOfAlbumId);
            }
            _result.sourceType = _cursor.getInt(_cursorIndexOfSourceType);
            _result.userId = _cursor.getLong(_cursorIndexOfUserId);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfUpdateDate);
            }
            _result.updateDate = Converters.fromTimestamp(_tmp);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            _result.createDate = Converters.fromTimestamp(_tmp_1);
            _result.position = _cursor.getLong(_cursorIndexOfPosition);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfUpdated);
            _result.updated = _tmp_2 != 0;
          } else {
            // An empty table makes the LiveData emit null, so observers must handle a null value.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the shared statement only when the Callable itself is finalized, the same as in
      // findLogs.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }
}
