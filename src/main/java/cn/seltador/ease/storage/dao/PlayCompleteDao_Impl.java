/*
 * Stores and reads PlayComplete rows through Room. Two statement adapters bind an entity's fields
 * for batch inserts and updates, turning dates into nullable longs with Converters, and each batch
 * runs in one transaction. The list queries bind a cutoff date the same way, map cursor columns
 * back into objects and convert the stored longs back into Date and the localDate type.
 * getTotalSize instead returns LiveData that reruns its count whenever the playcomplete table
 * changes.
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

public final class PlayCompleteDao_Impl implements PlayCompleteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PlayComplete> __insertionAdapterOfPlayComplete;

  private final EntityDeletionOrUpdateAdapter<PlayComplete> __updateAdapterOfPlayComplete;

  public PlayCompleteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlayComplete = new EntityInsertionAdapter<PlayComplete>(__db) {
      @Override
      public String createQuery() {
        // nullif writes an id of 0, the value of a fresh entity, as NULL instead of 0. OR ABORT
        // makes a conflicting row throw, and insertAll then never reaches
        // setTransactionSuccessful, so the whole batch rolls back.
        return "INSERT OR ABORT INTO `PlayComplete` (`id`,`voiceId`,`userId`,`updateDate`,`localDate`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlayComplete value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.voiceId);
        stmt.bindLong(3, value.userId);
        final Long _tmp;
        _tmp = Converters.dateToTimestamp(value.updateDate);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Long _tmp_1;
        final Date _tmp_2;
        // localDate goes through two conversions, first to Date and then to a nullable long, and a
        // null long is bound as SQL NULL.
        _tmp_2 = Converters.localDateToDate(value.localDate);
        _tmp_1 = Converters.dateToTimestamp(_tmp_2);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
      }
    };
    this.__updateAdapterOfPlayComplete = new EntityDeletionOrUpdateAdapter<PlayComplete>(__db) {
      @Override
      public String createQuery() {
        // Placeholder 6 repeats the id for the WHERE clause, so the row is matched by its current
        // id and id itself is rewritten to the same value.
        return "UPDATE OR ABORT `PlayComplete` SET `id` = ?,`voiceId` = ?,`userId` = ?,`updateDate` = ?,`localDate` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlayComplete value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.voiceId);
        stmt.bindLong(3, value.userId);
        final Long _tmp;
        _tmp = Converters.dateToTimestamp(value.updateDate);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Long _tmp_1;
        final Date _tmp_2;
        _tmp_2 = Converters.localDateToDate(value.localDate);
        _tmp_1 = Converters.dateToTimestamp(_tmp_2);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        // This bind must match placeholder 6 in the query above; dropping it would leave the WHERE
        // id unbound.
        stmt.bindLong(6, value.id);
      }
    };
  }

  @Override
  public void insertAll(PlayComplete... trace) {
    // Room throws here if a suspending transaction is open, since this blocking transaction cannot
    // join it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlayComplete.insert(trace);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(PlayComplete... traces) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the UPDATE once per entity, and an entity whose id matches no row
      // changes nothing without raising an error.
      __updateAdapterOfPlayComplete.handleMultiple(traces);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<Long> getTotalSize() {
    final String _sql = "SELECT count(*) FROM playcomplete";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData reruns the Callable whenever Room marks the playcomplete table as invalidated,
    // for example after insertAll or updateAll; false means the query does not run inside a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"playcomplete"}, false, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          // count(*) without GROUP BY yields exactly one row, so the value is the row count, 0 for
          // an empty table.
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

      // The same statement serves every rerun, so it is released only when the Callable is
      // finalized rather than after each query.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<PlayComplete> findCompletesSince(Date updateDate) {
    // Returns rows whose updateDate is on or after the cutoff, newest localDate first; a null
    // cutoff binds NULL, and because a comparison with NULL is never true the list comes back
    // empty.
    final String _sql = "SELECT * FROM playcomplete WHERE updateDate >= ? order by localDate desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = Converters.dateToTimestamp(updateDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVoiceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "voiceId");
      final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUpdateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
      final int _cursorIndexOfLocalDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "localDate");
      // getCount presizes the list to the number of matching rows.
      final List<PlayComplete> _result = new ArrayList<PlayComplete>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PlayComplete _item;
        _item = new PlayComplete();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.voiceId = _cursor.getLong(_cursorIndexOfVoiceId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        final Date _tmp_1;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _tmp_1 = Converters.fromTimestamp(_tmp_2);
        _item.updateDate = _tmp_1;
        final Date _tmp_4;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfLocalDate)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfLocalDate);
        }
        _tmp_4 = Converters.fromTimestamp(_tmp_5);
        // Reverses the write path: the stored long becomes a Date, then the localDate type.
        _item.localDate = Converters.fromDate(_tmp_4);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PlayComplete.Complete> findSince(Date updateDate) {
    // Produces one entry per distinct localDate, counting that day's rows: rows dated A, A, A and
    // B on or after the cutoff give A with progress 3 and B with progress 1, with the later date
    // first.
    final String _sql = "SELECT localDate, count(*) as progress FROM playcomplete WHERE updateDate >= ? GROUP BY localDate order by localDate desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = Converters.dateToTimestamp(updateDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "localDate");
      final int _cursorIndexOfProgress = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final List<PlayComplete.Complete> _result = new ArrayList<PlayComplete.Complete>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PlayComplete.Complete _item;
        _item = new PlayComplete.Complete();
        final Date _tmp_2;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfLocalDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfLocalDate);
        }
        _tmp_2 = Converters.fromTimestamp(_tmp_3);
        _item.localDate = Converters.fromDate(_tmp_2);
        _item.progress = _cursor.getInt(_cursorIndexOfProgress);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
