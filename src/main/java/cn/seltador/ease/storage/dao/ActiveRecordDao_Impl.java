/*
 * Room implementation of ActiveRecordDao over a RoomDatabase. Three statement adapters built in
 * the constructor handle insert, delete and update, each run inside its own transaction, while the
 * queries bind their arguments and map cursor rows back to ActiveRecord. Dates cross the database
 * boundary as Long values through Converters in both directions, with a null result stored as a
 * NULL column. The two LiveData queries are tied to the invalidation tracker on the activerecord
 * table, so they run again after writes to it.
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
public final class ActiveRecordDao_Impl implements ActiveRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ActiveRecord> __insertionAdapterOfActiveRecord;

  private final EntityDeletionOrUpdateAdapter<ActiveRecord> __deletionAdapterOfActiveRecord;

  private final EntityDeletionOrUpdateAdapter<ActiveRecord> __updateAdapterOfActiveRecord;

  public ActiveRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfActiveRecord = new EntityInsertionAdapter<ActiveRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif turns id 0 into NULL, so a new record with id 0 gets a rowid from SQLite while a
        // nonzero id is stored as given; OR ABORT makes a duplicate key fail the statement.
        return "INSERT OR ABORT INTO `ActiveRecord` (`id`,`date`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ActiveRecord value) {
        stmt.bindLong(1, value.id);
        final Long _tmp;
        // The LocalDate becomes a Date and then a Long; a null result is bound as SQL NULL rather
        // than passed to bindLong.
        _tmp = Converters.dateToTimestamp(Converters.localDateToDate(value.date));
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
      }
    };
    this.__deletionAdapterOfActiveRecord = new EntityDeletionOrUpdateAdapter<ActiveRecord>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id only, so a record whose id is 0 or absent from the table deletes
        // nothing.
        return "DELETE FROM `ActiveRecord` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ActiveRecord value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfActiveRecord = new EntityDeletionOrUpdateAdapter<ActiveRecord>(__db) {
      @Override
      public String createQuery() {
        // The id is written back to the same value it matches on, so only the date changes; a
        // record with no matching id updates no rows.
        return "UPDATE OR ABORT `ActiveRecord` SET `id` = ?,`date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ActiveRecord value) {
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
  public void insertAll(ActiveRecord... users) {
    // Each write runs in its own transaction, and setTransactionSuccessful is reached only if the
    // adapter returns, so an exception lets endTransaction roll back every row of this call. For
    // example, inserting three records where the second hits OR ABORT undoes the first as well.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfActiveRecord.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(ActiveRecord user) {
    // Same transaction pattern as insertAll, for a single delete.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfActiveRecord.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ActiveRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfActiveRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ActiveRecord findByDate(LocalDate date) {
    // The date is bound after the same Long conversion the writes use, so only rows whose stored
    // value is identical match.
    final String _sql = "SELECT * FROM activerecord WHERE date = ?";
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
    // No transaction and no cancellation signal are used; the finally block closes the cursor and
    // releases the statement even when a column lookup throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final ActiveRecord _result;
      // Only the first row is read: further rows with the same date are ignored, and no row gives
      // null.
      if(_cursor.moveToFirst()) {
        _result = new ActiveRecord();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDate);
        }
        // The stored Long is turned back into a Date and then a LocalDate; a NULL column goes
        // through the converters as null.
        _result.date = Converters.fromDate(Converters.fromTimestamp(_tmp_1));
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
  public LiveData<ActiveRecord> findLiveByDate() {
    final String _sql = "SELECT * FROM activerecord order by date desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Naming the activerecord table to the invalidation tracker makes this query run again after
    // writes to it; false means each run is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"activerecord"}, false, new Callable<ActiveRecord>() {
      @Override
      public void finalize() {
        _statement.release();
      }

      @Override
      public ActiveRecord call() throws Exception {
        // Only the cursor is closed here; the statement is reused by the next run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final ActiveRecord _result;
          // Rows come ordered by date descending, so the first row holds the most recent date; an
          // empty table gives null.
          if(_cursor.moveToFirst()) {
            _result = new ActiveRecord();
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
          _cursor.close();
        }
      }
    });
  }

  @Override
  public LiveData<Long> getSize() {
    final String _sql = "SELECT count(*) FROM activerecord";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"activerecord"}, false, new Callable<Long>() {
      @Override
      public void finalize() {
        _statement.release();
      }

      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          // count(*) yields a single row, such as 12 for twelve records or 0 for an empty table;
          // null comes back only if the cursor has no row or holds NULL.
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getLong(0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }
}
