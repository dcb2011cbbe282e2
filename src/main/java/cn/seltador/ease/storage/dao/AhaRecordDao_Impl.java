/*
 * Room implementation of AhaRecordDao with the same pattern as the ActiveRecord one, on the
 * aharecord table. Writes go through three adapters with one transaction per call, and findByDate
 * queries once and returns the first match or null. findLiveByDate binds its date once when called
 * and returns LiveData that runs that same query again whenever the aharecord table is
 * invalidated, so a caller needing another date must call it again.
 */
package cn.seltador.ease.storage.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.time.LocalDate;

import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AhaRecordDao_Impl implements AhaRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AhaRecord> __insertionAdapterOfAhaRecord;

  private final EntityDeletionOrUpdateAdapter<AhaRecord> __deletionAdapterOfAhaRecord;

  private final EntityDeletionOrUpdateAdapter<AhaRecord> __updateAdapterOfAhaRecord;

  public AhaRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAhaRecord = new EntityInsertionAdapter<AhaRecord>(__db) {
      @Override
      public String createQuery() {
        // id 0 becomes NULL through nullif so SQLite assigns the key; a nonzero id is inserted as
        // given, and OR ABORT fails the statement on a clash.
        return "INSERT OR ABORT INTO `AhaRecord` (`id`,`date`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AhaRecord value) {
        stmt.bindLong(1, value.id);
        final Long _tmp;
        // A date that the converters turn into null is stored as NULL.
        _tmp = Converters.dateToTimestamp(Converters.localDateToDate(value.date));
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
      }
    };
    this.__deletionAdapterOfAhaRecord = new EntityDeletionOrUpdateAdapter<AhaRecord>(__db) {
      @Override
      public String createQuery() {
        // Delete matches on id alone.
        return "DELETE FROM `AhaRecord` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AhaRecord value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfAhaRecord = new EntityDeletionOrUpdateAdapter<AhaRecord>(__db) {
      @Override
      public String createQuery() {
        // Update keys on the record's id and rewrites its date; the id column is set to its own
        // value.
        return "UPDATE OR ABORT `AhaRecord` SET `id` = ?,`date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AhaRecord value) {
        stmt.bindLong(1, value.id);
        final Long _tmp;
        _tmp = Converters.dateToTimestamp(Converters.localDateToDate(value.date));
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        stmt.bindLong(3, value.id);
      }
    };
  }

  @Override
  public void insertAll(AhaRecord... users) {
    // One transaction per call: an exception from any insert skips setTransactionSuccessful, so
    // endTransaction rolls back every record in this batch.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAhaRecord.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(AhaRecord user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAhaRecord.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(AhaRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAhaRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public AhaRecord findByDate(LocalDate date) {
    // Lookup uses the same LocalDate to Long conversion as the writes, so a row matches only when
    // its stored value is identical.
    final String _sql = "SELECT * FROM aharecord WHERE date = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = Converters.dateToTimestamp(Converters.localDateToDate(date));
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final AhaRecord _result;
      // Only the first row is read; no row gives null.
      if(_cursor.moveToFirst()) {
        _result = new AhaRecord();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDate);
        }
        _result.date = Converters.fromDate(Converters.fromTimestamp(_tmp_1));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement goes back to Room's pool right after this single query, unlike the LiveData
      // variant below, which keeps it.
      _statement.release();
    }
  }

  @Override
  public LiveData<AhaRecord> findLiveByDate(LocalDate date) {
    final String _sql = "SELECT * FROM aharecord WHERE date = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = Converters.dateToTimestamp(Converters.localDateToDate(date));
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    // Runs again whenever aharecord is invalidated; the statement lives until this callable is
    // finalized.
    return __db.getInvalidationTracker().createLiveData(new String[]{"aharecord"}, false, new Callable<AhaRecord>() {
      @Override
      public void finalize() {
        _statement.release();
      }

      @Override
      public AhaRecord call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final AhaRecord _result;
          if(_cursor.moveToFirst()) {
            _result = new AhaRecord();
            _result.id = _cursor.getLong(_cursorIndexOfId);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            _result.date = Converters.fromDate(Converters.fromTimestamp(_tmp));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed, so the statement stays bound for the next run.
          _cursor.close();
        }
      }
    });
  }
}
