/*
 * Stores Plant rows (id, creation and update times, level) in table plant. Rows are written in one
 * transaction per batch. The plant with the highest id is exposed as LiveData that re-queries
 * whenever the table changes. Dates are stored as epoch milliseconds through Converters.
 */
package cn.seltador.ease.storage.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PlantDao_Impl implements PlantDao {
  private final RoomDatabase __db;

  // The only write path, so changes to an existing plant also go through insertAll.
  private final EntityInsertionAdapter<Plant> __insertionAdapterOfPlant;

  public PlantDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlant = new EntityInsertionAdapter<Plant>(__db) {
      @Override
      public String createQuery() {
        // PlantStore saves the plant by inserting it again, so a known id replaces its row.
        return "INSERT OR REPLACE INTO `plant` (`id`,`createdAt`,`updateAt`,`level`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Plant value) {
        // An id of 0 becomes NULL through nullif, so the plant is stored as a new row.
        stmt.bindLong(1, value.id);
        final Long _tmp = Converters.dateToTimestamp(value.createdAt);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1 = Converters.dateToTimestamp(value.updateAt);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        // Stored as given, with no range check at this layer.
        stmt.bindLong(4, value.level);
      }
    };
  }

  @Override
  public void insertAll(Plant... plants) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction for the whole batch; a failure on any plant rolls back all of them.
      __insertionAdapterOfPlant.insert(plants);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<Plant> findLatest() {
    // Latest means highest id. A replaced row keeps its id, so saving an older plant again does
    // not make it the latest.
    final String _sql = "SELECT * FROM plant order by id desc LIMIT 1";
    // Takes no arguments. It stays bound to this LiveData for its whole life.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Re-runs after each change to table "plant" while observed, and emits null while the table is
    // empty.
    return __db.getInvalidationTracker().createLiveData(new String[]{"plant"}, false, new Callable<Plant>() {
      @Override
      public Plant call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updateAt");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final Plant _result;
          if (_cursor.moveToFirst()) {
            _result = new Plant();
            _result.id = _cursor.getLong(_cursorIndexOfId);
            _result.createdAt = Converters.fromTimestamp(_cursor.isNull(_cursorIndexOfCreatedAt) ? null : _cursor.getLong(_cursorIndexOfCreatedAt));
            _result.updateAt = Converters.fromTimestamp(_cursor.isNull(_cursorIndexOfUpdateAt) ? null : _cursor.getLong(_cursorIndexOfUpdateAt));
            _result.level = _cursor.getInt(_cursorIndexOfLevel);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
