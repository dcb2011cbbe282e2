/*
 * Persists Mood rows (id, userId, type, date, content, time) in table mood, with every query
 * filtered by userId. Insert and update share bindMood, so both place the six columns at the same
 * positions. Reads share readMood, and queryOne serves the two single-row lookups. Each write runs
 * in its own transaction; reads run synchronously on the caller's thread and give back their
 * pooled statement when done.
 */
package cn.seltador.ease.storage.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MoodDao_Impl implements MoodDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Mood> __insertionAdapterOfMood;

  private final EntityDeletionOrUpdateAdapter<Mood> __updateAdapterOfMood;

  // One compiled DELETE is reused across calls, so every acquire must be paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUserId;

  public MoodDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMood = new EntityInsertionAdapter<Mood>(__db) {
      @Override
      public String createQuery() {
        // nullif makes an id of 0 insert as NULL, so the key value comes from the table. OR ABORT
        // makes a clash throw and roll back the batch.
        return "INSERT OR ABORT INTO `mood` (`id`,`userId`,`type`,`date`,`content`,`time`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Mood value) {
        bindMood(stmt, value);
      }
    };
    this.__updateAdapterOfMood = new EntityDeletionOrUpdateAdapter<Mood>(__db) {
      @Override
      public String createQuery() {
        // The SET list has the same columns in the same order as the insert, so bindMood's
        // positions 1 to 6 fit both queries.
        return "UPDATE OR ABORT `mood` SET `id` = ?,`userId` = ?,`type` = ?,`date` = ?,`content` = ?,`time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Mood value) {
        bindMood(stmt, value);
        // Position 7 is the WHERE id. It gets the same value as position 1, so an update never
        // moves a row to another id.
        stmt.bindLong(7, value.id);
      }
    };
    this.__preparedStmtOfDeleteByUserId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM mood WHERE userId = ?";
      }
    };
  }

  // Positions follow the column order of both queries above, so adding or reordering a column
  // means changing both queries and readMood together.
  private static void bindMood(SupportSQLiteStatement stmt, Mood value) {
    stmt.bindLong(1, value.id);
    stmt.bindLong(2, value.userId);
    stmt.bindLong(3, value.type);
    // The date is stored as the millisecond value of its start of day in the device zone. The time
    // is stored as the full millisecond value of its Date.
    final Long _tmp = Converters.dateToTimestamp(Converters.localDateToDate(value.date));
    if (_tmp == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindLong(4, _tmp);
    }
    // Bound explicitly as NULL because the framework's bindString rejects a null value.
    if (value.content == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.content);
    }
    final Long _tmp_1 = Converters.dateToTimestamp(value.time);
    if (_tmp_1 == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindLong(6, _tmp_1);
    }
  }

  @Override
  public void insertAll(Mood... moods) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMood.insert(moods);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Mood mood) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMood.handle(mood);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Mood findByDate(LocalDate date, long userId) {
    // When a user has several moods on one day, only one comes back. With no ORDER BY, which one
    // is unspecified.
    final String _sql = "SELECT * FROM mood WHERE date = ? AND userId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    final Long _tmp = Converters.dateToTimestamp(Converters.localDateToDate(date));
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, _tmp);
    }
    _statement.bindLong(2, userId);
    return queryOne(_statement);
  }

  @Override
  public Mood findLatest(long userId) {
    // Latest is by stored day only; moods on the same day are not ordered further. In a descending
    // sort, SQLite places NULL dates last.
    final String _sql = "SELECT * FROM mood WHERE userId = ? order by date desc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, userId);
    return queryOne(_statement);
  }

  @Override
  public void deleteByUserId(long userId) {
    __db.assertNotSuspendingTransaction();
    // The userId is bound before the transaction begins. The finally block releases the statement
    // even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserId.acquire();
    _stmt.bindLong(1, userId);
    __db.beginTransaction();
    try {
      // The count of deleted rows is not used. A user with no moods deletes nothing and raises no
      // error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUserId.release(_stmt);
    }
  }

  @Override
  public List<Mood> getAll(long userId) {
    // Oldest day first; SQLite sorts NULL dates ahead of all others in ascending order.
    final String _sql = "SELECT * FROM mood WHERE userId = ? order by date asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getCount only sizes the list. A user with no moods gets an empty list, not null.
      final List<Mood> _result = new ArrayList<Mood>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readMood(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads the cursor's current row. Column indexes are looked up by name on each call, so any
  // SELECT * over mood works whatever its column order.
  private static Mood readMood(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
    final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
    final Mood _item = new Mood();
    _item.id = _cursor.getLong(_cursorIndexOfId);
    _item.userId = _cursor.getLong(_cursorIndexOfUserId);
    _item.type = _cursor.getInt(_cursorIndexOfType);
    // Checked before getLong, which would turn NULL into 0 and so into the epoch rather than a
    // null date.
    final Long _tmp = _cursor.isNull(_cursorIndexOfDate) ? null : _cursor.getLong(_cursorIndexOfDate);
    _item.date = Converters.fromDate(Converters.fromTimestamp(_tmp));
    // getString already returns null for a NULL column, so no check is needed here.
    _item.content = _cursor.getString(_cursorIndexOfContent);
    final Long _tmp_1 = _cursor.isNull(_cursorIndexOfTime) ? null : _cursor.getLong(_cursorIndexOfTime);
    _item.time = Converters.fromTimestamp(_tmp_1);
    return _item;
  }

  // The caller must bind every argument first. The statement is released here, so callers cannot
  // reuse it afterwards.
  private Mood queryOne(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Mood _result;
      // moveToFirst is false on an empty result, which is returned as null.
      if (_cursor.moveToFirst()) {
        _result = readMood(_cursor);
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
