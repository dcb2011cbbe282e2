/*
 * Stores and loads Volume rows in a Room-managed SQLite table. The constructor builds three
 * statement adapters once, and each binds all eleven Volume fields for a plain insert, an
 * insert-or-replace or an update. Each write method wraps its adapter call in a transaction. Reads
 * map cursor columns back onto new Volume objects field by field, with system held as 0/1 and
 * updateDate passed through Converters. getAll returns LiveData that reruns its query whenever the
 * volume table is invalidated, while findByName and findByNameAndRouter run once on the calling
 * thread and return the first match or null.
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class VolumeDao_Impl implements VolumeDao {
  /**
   * Shared by all adapters and queries; transactions, the invalidation tracker for getAll and
   * query execution all go through this handle.
   */
  private final RoomDatabase __db;

  /**
   * Plain-insert adapter used only by insertAll; a constraint conflict makes the insert throw
   * instead of overwriting.
   */
  private final EntityInsertionAdapter<Volume> __insertionAdapterOfVolume;

  /**
   * Insert-or-replace adapter used only by insertOrUpdateAll.
   */
  private final EntityInsertionAdapter<Volume> __insertionAdapterOfVolume_1;

  /**
   * Update adapter used only by update, matching rows by id.
   */
  private final EntityDeletionOrUpdateAdapter<Volume> __updateAdapterOfVolume;

  public VolumeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVolume = new EntityInsertionAdapter<Volume>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL before it reaches the id column, so a new Volume
        // with id 0 is sent without an id while id 7 is sent as 7.
        return "INSERT OR ABORT INTO `Volume` (`id`,`name`,`userId`,`deviceVolume`,`mainVolume`,`bgmVolume`,`melodyVolume`,`balance`,`system`,`routerName`,`updateDate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Volume value) {
        // Bind positions 1 to 11 must follow the column order in createQuery; moving one field
        // shifts every value into the wrong column.
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindLong(3, value.userId);
        stmt.bindLong(4, value.deviceVolume);
        stmt.bindDouble(5, value.mainVolume);
        stmt.bindDouble(6, value.bgmVolume);
        stmt.bindDouble(7, value.melodyVolume);
        stmt.bindDouble(8, value.balance);
        final int _tmp;
        // Booleans go in as 1 or 0, and the read paths turn any nonzero value back into true.
        _tmp = value.system ? 1 : 0;
        stmt.bindLong(9, _tmp);
        if (value.routerName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.routerName);
        }
        // The date passes through Converters, and a null result is bound as SQL NULL rather than a
        // number.
        final Long _tmp_1 = Converters.dateToTimestamp(value.updateDate);
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_1);
        }
      }
    };
    this.__insertionAdapterOfVolume_1 = new EntityInsertionAdapter<Volume>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that conflicts, for example on an existing id, is removed and
        // this row written in its place.
        return "INSERT OR REPLACE INTO `Volume` (`id`,`name`,`userId`,`deviceVolume`,`mainVolume`,`bgmVolume`,`melodyVolume`,`balance`,`system`,`routerName`,`updateDate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Volume value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindLong(3, value.userId);
        stmt.bindLong(4, value.deviceVolume);
        stmt.bindDouble(5, value.mainVolume);
        stmt.bindDouble(6, value.bgmVolume);
        stmt.bindDouble(7, value.melodyVolume);
        stmt.bindDouble(8, value.balance);
        final int _tmp;
        _tmp = value.system ? 1 : 0;
        stmt.bindLong(9, _tmp);
        if (value.routerName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.routerName);
        }
        final Long _tmp_1 = Converters.dateToTimestamp(value.updateDate);
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_1);
        }
      }
    };
    this.__updateAdapterOfVolume = new EntityDeletionOrUpdateAdapter<Volume>(__db) {
      @Override
      public String createQuery() {
        // Every column including id is rewritten, and the WHERE parameter picks the row, so the
        // twelfth bind below must carry the same id.
        return "UPDATE OR ABORT `Volume` SET `id` = ?,`name` = ?,`userId` = ?,`deviceVolume` = ?,`mainVolume` = ?,`bgmVolume` = ?,`melodyVolume` = ?,`balance` = ?,`system` = ?,`routerName` = ?,`updateDate` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Volume value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindLong(3, value.userId);
        stmt.bindLong(4, value.deviceVolume);
        stmt.bindDouble(5, value.mainVolume);
        stmt.bindDouble(6, value.bgmVolume);
        stmt.bindDouble(7, value.melodyVolume);
        stmt.bindDouble(8, value.balance);
        final int _tmp;
        _tmp = value.system ? 1 : 0;
        stmt.bindLong(9, _tmp);
        if (value.routerName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.routerName);
        }
        final Long _tmp_1 = Converters.dateToTimestamp(value.updateDate);
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_1);
        }
        // Position 12 fills the WHERE id = ? clause; if no row has this id the update changes
        // nothing and raises no error.
        stmt.bindLong(12, value.id);
      }
    };
  }

  @Override
  public void insertAll(final Volume... volumes) {
    // Room check that this blocking call is not made from inside a suspending transaction; it runs
    // before any database work.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If any Volume conflicts, insert throws, setTransactionSuccessful is skipped and
      // endTransaction rolls back the whole batch. With three volumes where the second conflicts,
      // none is kept.
      __insertionAdapterOfVolume.insert(volumes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrUpdateAll(final Volume... volumes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is written in turn inside one transaction, so two elements with the same id
      // leave only the later one stored.
      __insertionAdapterOfVolume_1.insert(volumes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Volume volume) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds and runs the UPDATE for this one Volume; its affected-row count is not used
      // here.
      __updateAdapterOfVolume.handle(volume);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Volume>> getAll() {
    // Ascending order by updateDate; SQLite sorts NULL dates before all others.
    final String _sql = "SELECT * FROM volume order by updateDate";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData watches the volume table and reruns the Callable when that table changes while
    // it is observed; false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"volume"}, false, new Callable<List<Volume>>() {
      @Override
      public List<Volume> call() throws Exception {
        // The same pooled statement is reused on every rerun, so it is released in finalize below,
        // not here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfDeviceVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceVolume");
          final int _cursorIndexOfMainVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "mainVolume");
          final int _cursorIndexOfBgmVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "bgmVolume");
          final int _cursorIndexOfMelodyVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "melodyVolume");
          final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
          final int _cursorIndexOfSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "system");
          final int _cursorIndexOfRouterName = CursorUtil.getColumnIndexOrThrow(_cursor, "routerName");
          final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
          // Sized from the row count so the list does not grow during the loop; an empty table
          // gives an empty list, not null.
          final List<Volume> _result = new ArrayList<Volume>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Volume _item;
            _item = new Volume();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.name = _cursor.getString(_cursorIndexOfName);
            _item.userId = _cursor.getLong(_cursorIndexOfUserId);
            _item.deviceVolume = _cursor.getInt(_cursorIndexOfDeviceVolume);
            _item.mainVolume = _cursor.getFloat(_cursorIndexOfMainVolume);
            _item.bgmVolume = _cursor.getFloat(_cursorIndexOfBgmVolume);
            _item.melodyVolume = _cursor.getFloat(_cursorIndexOfMelodyVolume);
            _item.balance = _cursor.getFloat(_cursorIndexOfBalance);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSystem);
            _item.system = _tmp != 0;
            _item.routerName = _cursor.getString(_cursorIndexOfRouterName);
            final Long _tmp_1;
            // Checking isNull first lets a NULL timestamp reach Converters as null instead of
            // being read as a number.
            if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfUpdateDate);
            }
            _item.updateDate = Converters.fromTimestamp(_tmp_1);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Returns the pooled statement once the Callable is garbage-collected, which is the point
        // after which no further rerun can use it.
        _statement.release();
      }
    });
  }

  @Override
  public Volume findByName(final String name) {
    // With LIMIT 1 and no ORDER BY, the row returned when several share a name is not fixed.
    final String _sql = "SELECT * FROM volume WHERE name = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and name = NULL is never true in SQL, so the method then returns
    // null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfDeviceVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceVolume");
      final int _cursorIndexOfMainVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "mainVolume");
      final int _cursorIndexOfBgmVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "bgmVolume");
      final int _cursorIndexOfMelodyVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "melodyVolume");
      final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
      final int _cursorIndexOfSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "system");
      final int _cursorIndexOfRouterName = CursorUtil.getColumnIndexOrThrow(_cursor, "routerName");
      final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
      final Volume _result;
      // An empty cursor means no match, and the method returns null instead of throwing.
      if(_cursor.moveToFirst()) {
        _result = new Volume();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        _result.deviceVolume = _cursor.getInt(_cursorIndexOfDeviceVolume);
        _result.mainVolume = _cursor.getFloat(_cursorIndexOfMainVolume);
        _result.bgmVolume = _cursor.getFloat(_cursorIndexOfBgmVolume);
        _result.melodyVolume = _cursor.getFloat(_cursorIndexOfMelodyVolume);
        _result.balance = _cursor.getFloat(_cursorIndexOfBalance);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSystem);
        _result.system = _tmp != 0;
        _result.routerName = _cursor.getString(_cursorIndexOfRouterName);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _result.updateDate = Converters.fromTimestamp(_tmp_1);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both run even when mapping throws: the cursor is closed and the statement goes back to
      // Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Volume findByNameAndRouter(String name, String router) {
    // Both name and routerName must match. A null for either never matches, because the comparison
    // with NULL is never true.
    final String _sql = "SELECT * FROM volume WHERE name = ? AND routerName = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    // Second parameter; same null rule as name, so a null router gives a null result.
    if (router == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, router);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfDeviceVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceVolume");
      final int _cursorIndexOfMainVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "mainVolume");
      final int _cursorIndexOfBgmVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "bgmVolume");
      final int _cursorIndexOfMelodyVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "melodyVolume");
      final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
      final int _cursorIndexOfSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "system");
      final int _cursorIndexOfRouterName = CursorUtil.getColumnIndexOrThrow(_cursor, "routerName");
      final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
      final Volume _result;
      // Same row mapping as findByName; only the first matching row is read.
      if(_cursor.moveToFirst()) {
        _result = new Volume();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        _result.deviceVolume = _cursor.getInt(_cursorIndexOfDeviceVolume);
        _result.mainVolume = _cursor.getFloat(_cursorIndexOfMainVolume);
        _result.bgmVolume = _cursor.getFloat(_cursorIndexOfBgmVolume);
        _result.melodyVolume = _cursor.getFloat(_cursorIndexOfMelodyVolume);
        _result.balance = _cursor.getFloat(_cursorIndexOfBalance);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSystem);
        _result.system = _tmp != 0;
        _result.routerName = _cursor.getString(_cursorIndexOfRouterName);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _result.updateDate = Converters.fromTimestamp(_tmp_1);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor before the statement is returned to the pool, on success and on failure.
      _cursor.close();
      _statement.release();
    }
  }
}
