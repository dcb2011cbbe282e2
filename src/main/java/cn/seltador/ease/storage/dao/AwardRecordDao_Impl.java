/*
 * Implements AwardRecordDao over a RoomDatabase for the AwardRecord table. Insert, delete and
 * update each run an entity adapter inside a transaction that commits only if the adapter returns
 * normally, while deleteUserRecord reuses one shared compiled DELETE statement. findByCode reads a
 * single row synchronously and maps it by column index, and findUnClaimed wraps the same mapping
 * in LiveData that re-queries when awardrecord changes.
 */
package cn.seltador.ease.storage.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AwardRecordDao_Impl implements AwardRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AwardRecord> __insertionAdapterOfAwardRecord;

  private final EntityDeletionOrUpdateAdapter<AwardRecord> __deletionAdapterOfAwardRecord;

  private final EntityDeletionOrUpdateAdapter<AwardRecord> __updateAdapterOfAwardRecord;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUserRecord;

  public AwardRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAwardRecord = new EntityInsertionAdapter<AwardRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new record whose id field still holds its
        // default 0 inserts NULL into id, which for an integer primary key makes SQLite assign the
        // next rowid; any other id is written as given.
        return "INSERT OR ABORT INTO `AwardRecord` (`id`,`userId`,`code`,`claimed`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AwardRecord value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.userId);
        if (value.code == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.code);
        }
        final int _tmp;
        // Stored as 1 or 0, which the claimed = 0 filter in findUnClaimed relies on.
        _tmp = value.claimed ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__deletionAdapterOfAwardRecord = new EntityDeletionOrUpdateAdapter<AwardRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `AwardRecord` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AwardRecord value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfAwardRecord = new EntityDeletionOrUpdateAdapter<AwardRecord>(__db) {
      @Override
      public String createQuery() {
        // Sets id to its own value, so an update keeps the key; position 5 selects the row.
        return "UPDATE OR ABORT `AwardRecord` SET `id` = ?,`userId` = ?,`code` = ?,`claimed` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AwardRecord value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.userId);
        if (value.code == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.code);
        }
        final int _tmp;
        _tmp = value.claimed ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.id);
      }
    };
    // Compiled once and handed out through acquire and release, so repeated calls reuse the same
    // statement.
    this.__preparedStmtOfDeleteUserRecord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every row of awardrecord is removed, whatever its userId.
        final String _query = "DELETE FROM awardrecord";
        return _query;
      }
    };
  }

  // All records go in one transaction; a failing insert skips setTransactionSuccessful, so
  // endTransaction rolls back those already inserted.
  @Override
  public void insertAll(final AwardRecord... records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAwardRecord.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes by record.id only; other fields are ignored.
  @Override
  public void delete(final AwardRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAwardRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final AwardRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAwardRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The shared statement is acquired before the transaction begins and released in finally after
  // it ends, so it is handed back even when the delete throws.
  @Override
  public void deleteUserRecord() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUserRecord.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUserRecord.release(_stmt);
    }
  }

  // Returns the first row whose code equals the argument, or null if none. With no LIMIT or ORDER
  // BY, duplicate codes leave the choice of row to SQLite. A null code binds NULL, and since code
  // = NULL is never true in SQL, that call returns null.
  @Override
  public AwardRecord findByCode(final String code) {
    final String _sql = "SELECT * FROM awardrecord WHERE code = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfClaimed = CursorUtil.getColumnIndexOrThrow(_cursor, "claimed");
      final AwardRecord _result;
      if(_cursor.moveToFirst()) {
        _result = new AwardRecord();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        _result.code = _cursor.getString(_cursorIndexOfCode);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfClaimed);
        _result.claimed = _tmp != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // LiveData of one unclaimed record, re-queried whenever awardrecord is invalidated; it emits
  // null once every record is claimed or the table is empty.
  @Override
  public LiveData<AwardRecord> findUnClaimed() {
    final String _sql = "SELECT * FROM awardrecord WHERE claimed = 0 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"awardrecord"}, false, new Callable<AwardRecord>() {
      @Override
      public AwardRecord call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfClaimed = CursorUtil.getColumnIndexOrThrow(_cursor, "claimed");
          final AwardRecord _result;
          if(_cursor.moveToFirst()) {
            _result = new AwardRecord();
            _result.id = _cursor.getLong(_cursorIndexOfId);
            _result.userId = _cursor.getLong(_cursorIndexOfUserId);
            _result.code = _cursor.getString(_cursorIndexOfCode);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfClaimed);
            _result.claimed = _tmp != 0;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the query only when the Callable is collected, because every re-run reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
