/*
 * Stores and reads playback-history rows through Room. The constructor builds one insertion
 * adapter and one reusable delete statement over the shared database, and the three methods use
 * them. Writes run inside a transaction that is marked successful only if no exception escapes, so
 * a failing batch is rolled back as a whole. The read maps each cursor row into a new
 * PlaybackHistory and always closes the cursor and releases the query.
 */
package cn.seltador.ease.storage.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class PlaybackHistoryDao_Impl implements PlaybackHistoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PlaybackHistory> __insertionAdapterOfPlaybackHistory;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PlaybackHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlaybackHistory = new EntityInsertionAdapter<PlaybackHistory>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an unset id is not stored as 0; OR REPLACE
        // makes a row whose key already exists overwrite the old row instead of failing.
        return "INSERT OR REPLACE INTO `PlaybackHistory` (`id`,`position`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlaybackHistory value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.position);
      }
    };
    // One compiled DELETE is kept and shared across calls; acquire and release around each use let
    // it be reused rather than compiled again.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PlaybackHistory";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final PlaybackHistory... record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlaybackHistory.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, even when the delete throws, so the shared statement
      // is handed back for the next deleteAll call.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<PlaybackHistory> getAll() {
    final String _sql = "SELECT * FROM PlaybackHistory";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final List<PlaybackHistory> _result = new ArrayList<PlaybackHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PlaybackHistory _item;
        _item = new PlaybackHistory();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.position = _cursor.getInt(_cursorIndexOfPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
