/*
 * Persists MoodAhaRecord rows (id and date) in table MoodAhaRecord through Room's adapter classes.
 * Insert, delete and update each run in their own transaction on the shared RoomDatabase. Lookups
 * by date either run once on the calling thread or return LiveData that re-runs the query whenever
 * the invalidation tracker reports a change to the table. Dates pass through Converters, so a
 * LocalDate is stored and matched as the epoch milliseconds of its start of day in the device
 * zone.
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
public final class MoodAhaRecordDao_Impl implements MoodAhaRecordDao {
  // Shared by all adapters and queries; its transactions wrap every write.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MoodAhaRecord> __insertionAdapterOfMoodAhaRecord;

  private final EntityDeletionOrUpdateAdapter<MoodAhaRecord> __deletionAdapterOfMoodAhaRecord;

  private final EntityDeletionOrUpdateAdapter<MoodAhaRecord> __updateAdapterOfMoodAhaRecord;

  public MoodAhaRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMoodAhaRecord = new EntityInsertionAdapter<MoodAhaRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an unset id of 0 into NULL, so the table's key rule picks the value. OR
        // ABORT makes a key clash throw, which rolls back insertAll's whole transaction.
        return "INSERT OR ABORT INTO `MoodAhaRecord` (`id`,`date`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MoodAhaRecord value) {
        // Placeholders are numbered from 1, in the column order of the query above.
        stmt.bindLong(1, value.id);
        final Long _tmp;
        // A null date is bound as SQL NULL; any other date becomes the millisecond value of its
        // midnight in the device zone.
        _tmp = Converters.dateToTimestamp(Converters.localDateToDate(value.date));
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
      }
    };
    this.__deletionAdapterOfMoodAhaRecord = new EntityDeletionOrUpdateAdapter<MoodAhaRecord>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone. A record whose id matches no row deletes nothing and raises no
        // error.
        return "DELETE FROM `MoodAhaRecord` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MoodAhaRecord value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfMoodAhaRecord = new EntityDeletionOrUpdateAdapter<MoodAhaRecord>(__db) {
      @Override
      public String createQuery() {
        // The third placeholder is the WHERE id. Since both id placeholders get value.id, an
        // update can never change a record's id.
        return "UPDATE OR ABORT `MoodAhaRecord` SET `id` = ?,`date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MoodAhaRecord value) {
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
  public void insertAll(MoodAhaRecord... users) {
    // Room throws here if the call comes from inside a suspending (coroutine) transaction, because
    // this blocking call cannot join it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All records go in one transaction, so if one insert fails partway, none of the batch is
      // kept.
      __insertionAdapterOfMoodAhaRecord.insert(users);
      // Marked successful only after every insert returns. If insert throws, the finally block
      // ends the transaction unmarked and it rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(MoodAhaRecord user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows affected, which is not used here.
      __deletionAdapterOfMoodAhaRecord.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(MoodAhaRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMoodAhaRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MoodAhaRecord findByDate(LocalDate date) {
    // An exact match on the stored millisecond value, so only rows written with the same
    // start-of-day timestamp are found.
    final String _sql = "SELECT * FROM moodaharecord WHERE date = ?";
    // Takes a pooled query object sized for one argument. It is given back in the finally block
    // below.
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
    // Runs on the calling thread. The false argument means the cursor is used directly rather than
    // copied.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws IllegalArgumentException if the result lacks the column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final MoodAhaRecord _result;
      // Only the first row is read. With no ORDER BY, which row comes back when several share a
      // date is up to SQLite. An empty result gives null.
      if(_cursor.moveToFirst()) {
        _result = new MoodAhaRecord();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        final Long _tmp_1;
        // A NULL column becomes a null date rather than the epoch, which getLong alone would give
        // as 0.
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
      // Returned to the pool only after the cursor is closed, since the cursor was read through
      // this statement.
      _statement.release();
    }
  }

  @Override
  public LiveData<MoodAhaRecord> findLiveByDate(LocalDate date) {
    // The argument is bound once here, and every later re-run of the LiveData query reuses it.
    final String _sql = "SELECT * FROM moodaharecord WHERE date = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = Converters.dateToTimestamp(Converters.localDateToDate(date));
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    // Watches table name "moodaharecord" outside a transaction. The callable runs on Room's query
    // executor while the LiveData has observers, and again after each change to the table. Each
    // run emits a new record, or null when none matches.
    return __db.getInvalidationTracker().createLiveData(new String[]{"moodaharecord"}, false, new Callable<MoodAhaRecord>() {
      @Override
      public void finalize() {
        _statement.release();
      }

      @Override
      public MoodAhaRecord call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final MoodAhaRecord _result;
          if(_cursor.moveToFirst()) {
            _result = new MoodAhaRecord();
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
          // Only the cursor is closed here; the statement is kept for the next run.
          _cursor.close();
        }
      }
    });
  }
}
