/*
 * Maps Flow objects to and from rows of table flow2 on a RoomDatabase. Insert and update go
 * through adapters built once in the constructor, and a shared statement deletes rows whose showed
 * flag is 0. Five single-row queries each return the newest matching row or null: three wrap the
 * query in LiveData that re-runs whenever flow2 changes, and two run at once on the calling
 * thread. Each write runs in a transaction that is marked successful only after the statement
 * finishes, so an exception rolls it back. Booleans are stored as 0/1 and dates as nullable longs
 * through Converters.
 */
package cn.seltador.ease.storage.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Date;
import java.util.concurrent.Callable;

public final class FlowDao_Impl implements FlowDao {
  /**
   * Shared by every adapter, statement and query below for transactions, cursors and invalidation
   * tracking.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for every insert; it binds all twelve columns, id included, so the
   * caller supplies the key.
   */
  private final EntityInsertionAdapter<Flow> __insertionAdapterOfFlow;

  /**
   * Reused for every update; it matches rows by the id bound last in its bind method.
   */
  private final EntityDeletionOrUpdateAdapter<Flow> __updateAdapterOfFlow;

  /**
   * One reusable DELETE statement that deleteUnShowed acquires and must release after each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteUnShowed;

  public FlowDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFlow = new EntityInsertionAdapter<Flow>(__db) {
      @Override
      public String createQuery() {
        // The column order fixes the bind indexes 1 to 12 used in bind, so reordering columns here
        // means renumbering every bind call. OR ABORT makes a duplicate id fail with a constraint
        // error rather than replace the existing row.
        return "INSERT OR ABORT INTO `flow2` (`id`,`showed`,`muted`,`hidden`,`joined`,`consumed`,`createDate`,`joinDate`,`completeDate`,`progressDate`,`progressCount`,`type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Flow value) {
        stmt.bindLong(1, value.id);
        final int _tmp;
        // Stored as 1 for true and 0 for false; the readers below treat any nonzero value as true.
        _tmp = value.showed ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.muted ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.hidden ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.joined ? 1 : 0;
        stmt.bindLong(5, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.consumed ? 1 : 0;
        stmt.bindLong(6, _tmp_4);
        final Long _tmp_5;
        // A null Long binds SQL NULL rather than 0, so a missing date stays distinguishable from a
        // real timestamp.
        _tmp_5 = Converters.dateToTimestamp(value.createDate);
        if (_tmp_5 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_5);
        }
        final Long _tmp_6;
        _tmp_6 = Converters.dateToTimestamp(value.joinDate);
        if (_tmp_6 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_6);
        }
        final Long _tmp_7;
        // Leaving completeDate NULL keeps the row out of the queries that filter on completeDate
        // is not NULL.
        _tmp_7 = Converters.dateToTimestamp(value.completeDate);
        if (_tmp_7 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_7);
        }
        final Long _tmp_8;
        final Date _tmp_9;
        // progressDate needs two conversions, first to Date and then to a Long; a null at the end
        // binds NULL.
        _tmp_9 = Converters.localDateToDate(value.progressDate);
        _tmp_8 = Converters.dateToTimestamp(_tmp_9);
        if (_tmp_8 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_8);
        }
        // progressCount and type are bound as plain integers with no conversion.
        stmt.bindLong(11, value.progressCount);
        stmt.bindLong(12, value.type);
      }
    };
    this.__updateAdapterOfFlow = new EntityDeletionOrUpdateAdapter<Flow>(__db) {
      @Override
      public String createQuery() {
        // Parameter 13 is the WHERE key, and id is also rewritten as parameter 1; with both bound
        // from value.id, the key never changes.
        return "UPDATE OR ABORT `flow2` SET `id` = ?,`showed` = ?,`muted` = ?,`hidden` = ?,`joined` = ?,`consumed` = ?,`createDate` = ?,`joinDate` = ?,`completeDate` = ?,`progressDate` = ?,`progressCount` = ?,`type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Flow value) {
        // Indexes 1 to 12 follow the SET list in the same order as the insert, so the two bind
        // methods must be kept in step.
        stmt.bindLong(1, value.id);
        final int _tmp;
        _tmp = value.showed ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.muted ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.hidden ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.joined ? 1 : 0;
        stmt.bindLong(5, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.consumed ? 1 : 0;
        stmt.bindLong(6, _tmp_4);
        final Long _tmp_5;
        _tmp_5 = Converters.dateToTimestamp(value.createDate);
        if (_tmp_5 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_5);
        }
        final Long _tmp_6;
        _tmp_6 = Converters.dateToTimestamp(value.joinDate);
        if (_tmp_6 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_6);
        }
        final Long _tmp_7;
        _tmp_7 = Converters.dateToTimestamp(value.completeDate);
        if (_tmp_7 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_7);
        }
        final Long _tmp_8;
        final Date _tmp_9;
        _tmp_9 = Converters.localDateToDate(value.progressDate);
        _tmp_8 = Converters.dateToTimestamp(_tmp_9);
        if (_tmp_8 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_8);
        }
        stmt.bindLong(11, value.progressCount);
        stmt.bindLong(12, value.type);
        // This is the key the row is matched on; a Flow whose id matches no row updates nothing
        // and raises no error.
        stmt.bindLong(13, value.id);
      }
    };
    this.__preparedStmtOfDeleteUnShowed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row whose showed flag was stored as 0, whatever its other flags.
        final String _query = "DELETE FROM flow2 WHERE showed = 0";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final Flow... flows) {
    // A Room guard that stops this blocking call while a suspending transaction is active.
    __db.assertNotSuspendingTransaction();
    // All elements are written in one transaction, so one failing insert rolls back the whole
    // batch; an empty array inserts nothing and still commits.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFlow.insert(flows);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final Flow... flows) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds and runs the update once per element; the returned row count is dropped.
      __updateAdapterOfFlow.handleMultiple(flows);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUnShowed() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement goes back even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUnShowed.acquire();
    __db.beginTransaction();
    try {
      // The number of deleted rows is ignored; deleting nothing still commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUnShowed.release(_stmt);
    }
  }

  @Override
  public LiveData<Flow> findCurrentOne() {
    // Picks the newest row by createDate that is not consumed. The dates are stored as numbers, so
    // DESC orders them by time, and in SQLite a NULL createDate sorts last.
    final String _sql = "SELECT * FROM flow2 WHERE consumed = 0 order by createDate desc LIMIT 1";
    // No bind arguments are needed because the filter values are written into the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData observes only flow2, so any write through this DAO, including deleteUnShowed,
    // makes an active observer run call() again. The false flag means the query does not run
    // inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"flow2"}, false, new Callable<Flow>() {
      @Override
      public Flow call() throws Exception {
        // Runs on every invalidation and reuses the same RoomSQLiteQuery; the cursor is closed in
        // finally even if column lookup throws.
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name, so a missing column throws instead of reading
          // the wrong field.
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfShowed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "showed");
          final int _cursorIndexOfMuted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "muted");
          final int _cursorIndexOfHidden = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
          final int _cursorIndexOfJoined = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "joined");
          final int _cursorIndexOfConsumed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "consumed");
          final int _cursorIndexOfCreateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
          final int _cursorIndexOfJoinDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "joinDate");
          final int _cursorIndexOfCompleteDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "completeDate");
          final int _cursorIndexOfProgressDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "progressDate");
          final int _cursorIndexOfProgressCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "progressCount");
          final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final Flow _result;
          // An empty result gives null, so observers must handle a null Flow as well as a row.
          if(_cursor.moveToFirst()) {
            _result = new Flow();
            _result.id = _cursor.getLong(_cursorIndexOfId);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfShowed);
            _result.showed = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfMuted);
            _result.muted = _tmp_1 != 0;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHidden);
            _result.hidden = _tmp_2 != 0;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfJoined);
            _result.joined = _tmp_3 != 0;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfConsumed);
            _result.consumed = _tmp_4 != 0;
            final Long _tmp_5;
            // The isNull check is needed because getLong returns 0 for NULL, which would turn a
            // missing date into the epoch instead of null.
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            _result.createDate = Converters.fromTimestamp(_tmp_5);
            final Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfJoinDate)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfJoinDate);
            }
            _result.joinDate = Converters.fromTimestamp(_tmp_6);
            final Long _tmp_7;
            if (_cursor.isNull(_cursorIndexOfCompleteDate)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getLong(_cursorIndexOfCompleteDate);
            }
            _result.completeDate = Converters.fromTimestamp(_tmp_7);
            final Date _tmp_next;
            final Long _tmp_8;
            if (_cursor.isNull(_cursorIndexOfProgressDate)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getLong(_cursorIndexOfProgressDate);
            }
            // This reverses the two-step write: the stored Long becomes a Date, and then fromDate
            // turns it into the field's own type.
            _tmp_next = Converters.fromTimestamp(_tmp_8);
            _result.progressDate = Converters.fromDate(_tmp_next);
            _result.progressCount = _cursor.getInt(_cursorIndexOfProgressCount);
            _result.type = _cursor.getInt(_cursorIndexOfType);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when this callable is finalized, because every re-run of
      // call() reuses it.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Flow> findLastConsumed() {
    // Only rows that are consumed and have a completion time count, and the latest completeDate
    // wins; consumed rows with a NULL completeDate are never returned.
    final String _sql = "SELECT * FROM flow2 WHERE consumed = 1 AND completeDate is not NULL order by completeDate desc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // As above, any change to flow2 re-runs this query for active observers.
    return __db.getInvalidationTracker().createLiveData(new String[]{"flow2"}, false, new Callable<Flow>() {
      @Override
      public Flow call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfShowed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "showed");
          final int _cursorIndexOfMuted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "muted");
          final int _cursorIndexOfHidden = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
          final int _cursorIndexOfJoined = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "joined");
          final int _cursorIndexOfConsumed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "consumed");
          final int _cursorIndexOfCreateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
          final int _cursorIndexOfJoinDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "joinDate");
          final int _cursorIndexOfCompleteDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "completeDate");
          final int _cursorIndexOfProgressDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "progressDate");
          final int _cursorIndexOfProgressCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "progressCount");
          final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final Flow _result;
          // If no consumed row has a completeDate, the LiveData value is null.
          if(_cursor.moveToFirst()) {
            _result = new Flow();
            _result.id = _cursor.getLong(_cursorIndexOfId);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfShowed);
            _result.showed = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfMuted);
            _result.muted = _tmp_1 != 0;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHidden);
            _result.hidden = _tmp_2 != 0;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfJoined);
            _result.joined = _tmp_3 != 0;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfConsumed);
            _result.consumed = _tmp_4 != 0;
            final Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            _result.createDate = Converters.fromTimestamp(_tmp_5);
            final Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfJoinDate)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfJoinDate);
            }
            _result.joinDate = Converters.fromTimestamp(_tmp_6);
            final Long _tmp_7;
            if (_cursor.isNull(_cursorIndexOfCompleteDate)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getLong(_cursorIndexOfCompleteDate);
            }
            _result.completeDate = Converters.fromTimestamp(_tmp_7);
            final Date _tmp_next;
            final Long _tmp_8;
            if (_cursor.isNull(_cursorIndexOfProgressDate)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getLong(_cursorIndexOfProgressDate);
            }
            _tmp_next = Converters.fromTimestamp(_tmp_8);
            _result.progressDate = Converters.fromDate(_tmp_next);
            _result.progressCount = _cursor.getInt(_cursorIndexOfProgressCount);
            _result.type = _cursor.getInt(_cursorIndexOfType);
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
  public LiveData<Flow> findUnConsumed() {
    // Returns the row that is not consumed yet has a completeDate, latest completeDate first; rows
    // without a completeDate are skipped.
    final String _sql = "SELECT * FROM flow2 WHERE consumed = 0 AND completeDate is not NULL order by completeDate desc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"flow2"}, false, new Callable<Flow>() {
      @Override
      public Flow call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfShowed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "showed");
          final int _cursorIndexOfMuted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "muted");
          final int _cursorIndexOfHidden = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
          final int _cursorIndexOfJoined = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "joined");
          final int _cursorIndexOfConsumed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "consumed");
          final int _cursorIndexOfCreateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
          final int _cursorIndexOfJoinDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "joinDate");
          final int _cursorIndexOfCompleteDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "completeDate");
          final int _cursorIndexOfProgressDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "progressDate");
          final int _cursorIndexOfProgressCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "progressCount");
          final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final Flow _result;
          // If no row matches, the observed value is null.
          if(_cursor.moveToFirst()) {
            _result = new Flow();
            _result.id = _cursor.getLong(_cursorIndexOfId);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfShowed);
            _result.showed = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfMuted);
            _result.muted = _tmp_1 != 0;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHidden);
            _result.hidden = _tmp_2 != 0;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfJoined);
            _result.joined = _tmp_3 != 0;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfConsumed);
            _result.consumed = _tmp_4 != 0;
            final Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            _result.createDate = Converters.fromTimestamp(_tmp_5);
            final Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfJoinDate)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfJoinDate);
            }
            _result.joinDate = Converters.fromTimestamp(_tmp_6);
            final Long _tmp_7;
            if (_cursor.isNull(_cursorIndexOfCompleteDate)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getLong(_cursorIndexOfCompleteDate);
            }
            _result.completeDate = Converters.fromTimestamp(_tmp_7);
            final Date _tmp_next;
            final Long _tmp_8;
            if (_cursor.isNull(_cursorIndexOfProgressDate)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getLong(_cursorIndexOfProgressDate);
            }
            _tmp_next = Converters.fromTimestamp(_tmp_8);
            _result.progressDate = Converters.fromDate(_tmp_next);
            _result.progressCount = _cursor.getInt(_cursorIndexOfProgressCount);
            _result.type = _cursor.getInt(_cursorIndexOfType);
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
  public Flow blockFindLastConsumed() {
    // Same SQL as findLastConsumed, but it runs once, right now, and returns the row directly, so
    // it blocks until the cursor is read.
    final String _sql = "SELECT * FROM flow2 WHERE consumed = 1 AND completeDate is not NULL order by completeDate desc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Unlike the LiveData methods, nothing re-runs this query later, so a caller sees a snapshot.
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfShowed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "showed");
      final int _cursorIndexOfMuted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "muted");
      final int _cursorIndexOfHidden = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
      final int _cursorIndexOfJoined = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "joined");
      final int _cursorIndexOfConsumed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "consumed");
      final int _cursorIndexOfCreateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
      final int _cursorIndexOfJoinDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "joinDate");
      final int _cursorIndexOfCompleteDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "completeDate");
      final int _cursorIndexOfProgressDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "progressDate");
      final int _cursorIndexOfProgressCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "progressCount");
      final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final Flow _result;
      // Null when no consumed row has a completeDate.
      if(_cursor.moveToFirst()) {
        _result = new Flow();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfShowed);
        _result.showed = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMuted);
        _result.muted = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfHidden);
        _result.hidden = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfJoined);
        _result.joined = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfConsumed);
        _result.consumed = _tmp_4 != 0;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _result.createDate = Converters.fromTimestamp(_tmp_5);
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfJoinDate)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfJoinDate);
        }
        _result.joinDate = Converters.fromTimestamp(_tmp_6);
        final Long _tmp_7;
        if (_cursor.isNull(_cursorIndexOfCompleteDate)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getLong(_cursorIndexOfCompleteDate);
        }
        _result.completeDate = Converters.fromTimestamp(_tmp_7);
        final Date _tmp_next;
        final Long _tmp_8;
        if (_cursor.isNull(_cursorIndexOfProgressDate)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getLong(_cursorIndexOfProgressDate);
        }
        _tmp_next = Converters.fromTimestamp(_tmp_8);
        _result.progressDate = Converters.fromDate(_tmp_next);
        _result.progressCount = _cursor.getInt(_cursorIndexOfProgressCount);
        _result.type = _cursor.getInt(_cursorIndexOfType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is used only once here, so it is released right after the cursor instead of in
      // finalize.
      _statement.release();
    }
  }

  @Override
  public Flow findRecentOne() {
    // Picks the newest row by createDate whatever its flags, and null when flow2 is empty.
    final String _sql = "SELECT * FROM flow2 order by createDate desc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfShowed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "showed");
      final int _cursorIndexOfMuted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "muted");
      final int _cursorIndexOfHidden = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
      final int _cursorIndexOfJoined = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "joined");
      final int _cursorIndexOfConsumed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "consumed");
      final int _cursorIndexOfCreateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
      final int _cursorIndexOfJoinDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "joinDate");
      final int _cursorIndexOfCompleteDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "completeDate");
      final int _cursorIndexOfProgressDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "progressDate");
      final int _cursorIndexOfProgressCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "progressCount");
      final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final Flow _result;
      // Only the first row is read; LIMIT 1 makes it the only one.
      if(_cursor.moveToFirst()) {
        _result = new Flow();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfShowed);
        _result.showed = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMuted);
        _result.muted = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfHidden);
        _result.hidden = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfJoined);
        _result.joined = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfConsumed);
        _result.consumed = _tmp_4 != 0;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _result.createDate = Converters.fromTimestamp(_tmp_5);
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfJoinDate)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfJoinDate);
        }
        _result.joinDate = Converters.fromTimestamp(_tmp_6);
        final Long _tmp_7;
        if (_cursor.isNull(_cursorIndexOfCompleteDate)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getLong(_cursorIndexOfCompleteDate);
        }
        _result.completeDate = Converters.fromTimestamp(_tmp_7);
        final Date _tmp_next;
        final Long _tmp_8;
        if (_cursor.isNull(_cursorIndexOfProgressDate)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getLong(_cursorIndexOfProgressDate);
        }
        _tmp_next = Converters.fromTimestamp(_tmp_8);
        _result.progressDate = Converters.fromDate(_tmp_next);
        _result.progressCount = _cursor.getInt(_cursorIndexOfProgressCount);
        _result.type = _cursor.getInt(_cursorIndexOfType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query are freed in finally, so a failed column lookup leaks
      // neither.
      _cursor.close();
      _statement.release();
    }
  }
}
