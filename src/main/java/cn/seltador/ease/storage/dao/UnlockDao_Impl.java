/*
 * Implements UnlockDao on a Room database, mapping Unlock objects to rows of the Unlock table. The
 * constructor builds three statement adapters for insert, delete by id and full-row update. Each
 * write method runs its adapter inside one transaction. Each query acquires a pooled statement,
 * binds its arguments, copies cursor rows into new Unlock objects and closes the cursor and
 * releases the statement in finally. Date fields cross the boundary through Converters as nullable
 * Long values, and getTotalSize alone returns LiveData that recounts rows whenever the unlock
 * table changes.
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
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class UnlockDao_Impl implements UnlockDao {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every insertAll call; the bind methods below fill
   * its placeholders in column order.
   */
  private final EntityInsertionAdapter<Unlock> __insertionAdapterOfUnlock;

  private final EntityDeletionOrUpdateAdapter<Unlock> __deletionAdapterOfUnlock;

  private final EntityDeletionOrUpdateAdapter<Unlock> __updateAdapterOfUnlock;

  public UnlockDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUnlock = new EntityInsertionAdapter<Unlock>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an id of 0 as SQL NULL instead of 0, so a new Unlock with id 0 can
        // have its key chosen by the database; OR ABORT makes a conflicting row throw.
        return "INSERT OR ABORT INTO `Unlock` (`id`,`voiceId`,`userId`,`toDate`,`createDate`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Unlock value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.voiceId);
        stmt.bindLong(3, value.userId);
        // A null result from Converters.dateToTimestamp is bound as SQL NULL, because passing a
        // null Long to bindLong would fail on unboxing.
        final Long _tmp = Converters.dateToTimestamp(value.toDate);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Long _tmp_1 = Converters.dateToTimestamp(value.createDate);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
      }
    };
    this.__deletionAdapterOfUnlock = new EntityDeletionOrUpdateAdapter<Unlock>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone; every other field of the passed Unlock is ignored.
        return "DELETE FROM `Unlock` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Unlock value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfUnlock = new EntityDeletionOrUpdateAdapter<Unlock>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten from the object, and the sixth parameter gets the same id, so
        // the row is found by id and its id never changes.
        return "UPDATE OR ABORT `Unlock` SET `id` = ?,`voiceId` = ?,`userId` = ?,`toDate` = ?,`createDate` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Unlock value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.voiceId);
        stmt.bindLong(3, value.userId);
        final Long _tmp = Converters.dateToTimestamp(value.toDate);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Long _tmp_1 = Converters.dateToTimestamp(value.createDate);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        stmt.bindLong(6, value.id);
      }
    };
  }

  @Override
  public void insertAll(final Unlock... items) {
    // Refuses to run this blocking write while a suspending transaction is open.
    __db.assertNotSuspendingTransaction();
    // The whole batch is one transaction: if any insert aborts, setTransactionSuccessful is
    // skipped and endTransaction rolls back the rows this call already inserted.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUnlock.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Unlock item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the item's id and runs the delete; if no row has that id, nothing changes and
      // no error is raised.
      __deletionAdapterOfUnlock.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Unlock item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfUnlock.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Unlock findByVoice(final long userId, final long voiceId) {
    // Rows with userId 0 count for every user, and the latest toDate wins. For example, a row with
    // toDate 100 for user 0 and another with 200 for user 5 give the 200 row for userId 5, but the
    // 100 row for userId 7. Returns null when nothing matches.
    final String _sql = "SELECT * FROM unlock WHERE voiceId = ? AND (userId = ? OR userId = 0) order by toDate desc LIMIT 1 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Placeholders follow SQL order: voiceId first, then userId, which is the reverse of the
    // parameter order.
    _statement.bindLong(_argIndex, voiceId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow fails at once if the result lacks a column, instead of reading the
      // wrong index.
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVoiceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "voiceId");
      final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfToDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "toDate");
      final int _cursorIndexOfCreateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
      final Unlock _result;
      if(_cursor.moveToFirst()) {
        _result = new Unlock();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.voiceId = _cursor.getLong(_cursorIndexOfVoiceId);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        final Long _tmp;
        // A NULL column is handed to Converters.fromTimestamp as null rather than read with
        // getLong, which cannot express null.
        if (_cursor.isNull(_cursorIndexOfToDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfToDate);
        }
        _result.toDate = Converters.fromTimestamp(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _result.createDate = Converters.fromTimestamp(_tmp_1);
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
  public List<Unlock> getAll() {
    final String _sql = "SELECT * FROM unlock";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVoiceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "voiceId");
      final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfToDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "toDate");
      final int _cursorIndexOfCreateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
      // Capacity is preset to the row count; an empty table gives an empty list, never null.
      final List<Unlock> _result = new ArrayList<Unlock>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Unlock _item;
        _item = new Unlock();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.voiceId = _cursor.getLong(_cursorIndexOfVoiceId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfToDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfToDate);
        }
        _item.toDate = Converters.fromTimestamp(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _item.createDate = Converters.fromTimestamp(_tmp_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Unlock> getAllByUserId(final long userId, final Date toDate) {
    // Keeps rows whose toDate is strictly after the given date, for this user or user 0, newest
    // first. With a bound timestamp of 150, rows at 100, 150 and 200 yield only 200. A null toDate
    // binds NULL, and no comparison with NULL is true, so the list comes back empty.
    final String _sql = "SELECT * FROM unlock WHERE toDate > ? AND(userId = ? OR userId = 0) order by toDate desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final Long _tmp = Converters.dateToTimestamp(toDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVoiceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "voiceId");
      final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfToDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "toDate");
      final int _cursorIndexOfCreateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
      final List<Unlock> _result = new ArrayList<Unlock>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Unlock _item;
        _item = new Unlock();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.voiceId = _cursor.getLong(_cursorIndexOfVoiceId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfToDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfToDate);
        }
        _item.toDate = Converters.fromTimestamp(_tmp_1);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _item.createDate = Converters.fromTimestamp(_tmp_2);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<Long> getTotalSize() {
    final String _sql = "SELECT count(*) FROM unlock";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createLiveData reruns call each time a write invalidates the unlock table, so observers get
    // fresh counts. The statement is therefore kept for those reruns and released only in
    // finalize.
    return __db.getInvalidationTracker().createLiveData(new String[]{"unlock"}, false, new Callable<Long>() {
      @Override
      public void finalize() {
        _statement.release();
      }

      @Override
      public Long call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          // count(*) always returns exactly one non-null row, so an empty table gives 0, not null.
          if(_cursor.moveToFirst()) {
            final Long _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement must outlive this run for later
          // recounts.
          _cursor.close();
        }
      }
    });
  }
}
