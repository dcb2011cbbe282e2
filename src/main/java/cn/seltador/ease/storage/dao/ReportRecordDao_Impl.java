/*
 * Keeps ReportRecord rows, identified only by id, through Room. Adapters built in the constructor
 * hold the insert, delete and update statements. Each write method runs its adapter inside a
 * transaction that commits only when no exception escapes. findById maps the first matching row
 * back into a ReportRecord or returns null.
 */
package cn.seltador.ease.storage.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ReportRecordDao_Impl implements ReportRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ReportRecord> __insertionAdapterOfReportRecord;

  private final EntityDeletionOrUpdateAdapter<ReportRecord> __deletionAdapterOfReportRecord;

  private final EntityDeletionOrUpdateAdapter<ReportRecord> __updateAdapterOfReportRecord;

  public ReportRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReportRecord = new EntityInsertionAdapter<ReportRecord>(__db) {
      @Override
      public String createQuery() {
        // There is no nullif here, so an id of 0 is stored as 0; inserting an id that already
        // exists throws and rolls back the whole insertAll call.
        return "INSERT OR ABORT INTO `ReportRecord` (`id`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReportRecord value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__deletionAdapterOfReportRecord = new EntityDeletionOrUpdateAdapter<ReportRecord>(__db) {
      @Override
      public String createQuery() {
        // Matches by id alone; deleting a record whose id is absent changes nothing and does not
        // throw.
        return "DELETE FROM `ReportRecord` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReportRecord value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfReportRecord = new EntityDeletionOrUpdateAdapter<ReportRecord>(__db) {
      @Override
      public String createQuery() {
        // Because id is both the key and the only column, the update writes the same value back to
        // the row it matched; for example, id 7 is set to 7 where id is 7.
        return "UPDATE OR ABORT `ReportRecord` SET `id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReportRecord value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.id);
      }
    };
  }

  @Override
  public void insertAll(final ReportRecord... record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfReportRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ReportRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfReportRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ReportRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfReportRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ReportRecord findById(final long id) {
    // The lower-case table name still matches because SQLite table names are case-insensitive.
    final String _sql = "SELECT * FROM reportrecord WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final ReportRecord _result;
      // Returns null when no row has the id, so callers can test for existence with a null check.
      if(_cursor.moveToFirst()) {
        _result = new ReportRecord();
        _result.id = _cursor.getLong(_cursorIndexOfId);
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
