/*
 * Implements AmbianceDao over a RoomDatabase, mapping Ambiance objects to rows of the Ambiance
 * table and back. The constructor builds three statement adapters that hold the SQL and bind logic
 * for insert, delete by id and update. Each write method runs its adapter inside a begin,
 * mark-successful, end transaction. Reads acquire a RoomSQLiteQuery, resolve each column index
 * once, then copy row values into new Ambiance objects, turning URI and int-array columns back
 * through Converters. queryById wraps the same mapping in LiveData that re-runs whenever the
 * ambiance table is invalidated.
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

import cn.seltador.ease.domain.model.Ambiance;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AmbianceDao_Impl implements AmbianceDao {
  // Database whose connection, transactions and invalidation tracker every method here uses; set
  // once by the constructor.
  private final RoomDatabase __db;

  // Writes whole Ambiance rows with the id bound as given, so the caller supplies the key; under
  // INSERT OR ABORT a constraint conflict aborts the statement and throws.
  private final EntityInsertionAdapter<Ambiance> __insertionAdapterOfAmbiance;

  // Deletes by id alone; the other fields of the passed object play no part.
  private final EntityDeletionOrUpdateAdapter<Ambiance> __deletionAdapterOfAmbiance;

  // Rewrites every column of the row whose id matches the object's id.
  private final EntityDeletionOrUpdateAdapter<Ambiance> __updateAdapterOfAmbiance;

  public AmbianceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAmbiance = new EntityInsertionAdapter<Ambiance>(__db) {
      @Override
      public String createQuery() {
        // Thirteen columns whose order fixes bind positions 1 to 13 in bind below; `index` is
        // quoted because INDEX is an SQL keyword.
        return "INSERT OR ABORT INTO `Ambiance` (`id`,`audio`,`image`,`offset`,`video`,`midColors`,`footerColors`,`topColors`,`navColors`,`title`,`type`,`downloaded`,`index`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders in column order. Nullable fields bind NULL when null, and URI and
      // int-array fields go through Converters first, binding NULL when the converter returns
      // null.
      @Override
      public void bind(SupportSQLiteStatement stmt, Ambiance value) {
        stmt.bindLong(1, value.id);
        final String _tmp;
        _tmp = Converters.uriToString(value.audio);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = Converters.uriToString(value.image);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        // Bound as a double, but every reader below takes it back with getFloat, so the value
        // comes back at float precision.
        stmt.bindDouble(4, value.offset);
        final String _tmp_2;
        _tmp_2 = Converters.uriToString(value.video);
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = Converters.intArrayToString(value.midColors);
        if (_tmp_3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = Converters.intArrayToString(value.footerColors);
        if (_tmp_4 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = Converters.intArrayToString(value.topColors);
        if (_tmp_5 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = Converters.intArrayToString(value.navColors);
        if (_tmp_6 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_6);
        }
        if (value.title == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.title);
        }
        if (value.type == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.type);
        }
        final int _tmp_7;
        // Booleans are stored as 1 or 0; the readers treat any non-zero value as true.
        _tmp_7 = value.downloaded ? 1 : 0;
        stmt.bindLong(12, _tmp_7);
        stmt.bindLong(13, value.index);
      }
    };
    this.__deletionAdapterOfAmbiance = new EntityDeletionOrUpdateAdapter<Ambiance>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Ambiance` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Ambiance value) {
        // Only position 1 is bound, matching the single placeholder in the WHERE clause.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfAmbiance = new EntityDeletionOrUpdateAdapter<Ambiance>(__db) {
      @Override
      public String createQuery() {
        // Sets id to its own value, so an update never moves a row to a new key; the 14th
        // placeholder feeds the WHERE clause.
        return "UPDATE OR ABORT `Ambiance` SET `id` = ?,`audio` = ?,`image` = ?,`offset` = ?,`video` = ?,`midColors` = ?,`footerColors` = ?,`topColors` = ?,`navColors` = ?,`title` = ?,`type` = ?,`downloaded` = ?,`index` = ? WHERE `id` = ?";
      }

      // Positions 1 to 13 are bound exactly as in the insert adapter; if a column is added, both
      // bind lists and both column lists must change together.
      @Override
      public void bind(SupportSQLiteStatement stmt, Ambiance value) {
        stmt.bindLong(1, value.id);
        final String _tmp;
        _tmp = Converters.uriToString(value.audio);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = Converters.uriToString(value.image);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        stmt.bindDouble(4, value.offset);
        final String _tmp_2;
        _tmp_2 = Converters.uriToString(value.video);
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = Converters.intArrayToString(value.midColors);
        if (_tmp_3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = Converters.intArrayToString(value.footerColors);
        if (_tmp_4 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = Converters.intArrayToString(value.topColors);
        if (_tmp_5 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = Converters.intArrayToString(value.navColors);
        if (_tmp_6 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_6);
        }
        if (value.title == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.title);
        }
        if (value.type == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.type);
        }
        final int _tmp_7;
        _tmp_7 = value.downloaded ? 1 : 0;
        stmt.bindLong(12, _tmp_7);
        stmt.bindLong(13, value.index);
        // Position 14 selects the row; when no row has this id the update changes nothing and
        // raises no error.
        stmt.bindLong(14, value.id);
      }
    };
  }

  // Inserts all given objects in one transaction. If any insert throws, setTransactionSuccessful
  // is skipped and endTransaction rolls back the rows already written, so a batch of three with a
  // conflict on the second stores none. An empty argument list commits an empty transaction.
  @Override
  public void insertAll(final Ambiance... ambiances) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAmbiance.insert(ambiances);
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and failure alike so the transaction is always closed; it commits only if
      // setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }

  // Removes the row with ambiance.id in its own transaction; an id with no row removes nothing.
  @Override
  public void delete(final Ambiance ambiance) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAmbiance.handle(ambiance);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same transaction pattern as delete, using the update adapter.
  @Override
  public void update(final Ambiance ambiance) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAmbiance.handle(ambiance);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns every row in ascending id order; an empty table yields an empty list, not null.
  @Override
  public List<Ambiance> getAll() {
    final String _sql = "SELECT * FROM ambiance order by id asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once before the loop; a missing column throws here instead of
      // reading a wrong index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "audio");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
      final int _cursorIndexOfVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "video");
      final int _cursorIndexOfMidColors = CursorUtil.getColumnIndexOrThrow(_cursor, "midColors");
      final int _cursorIndexOfFooterColors = CursorUtil.getColumnIndexOrThrow(_cursor, "footerColors");
      final int _cursorIndexOfTopColors = CursorUtil.getColumnIndexOrThrow(_cursor, "topColors");
      final int _cursorIndexOfNavColors = CursorUtil.getColumnIndexOrThrow(_cursor, "navColors");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      // Sized from the cursor's row count so the list does not regrow; rows are appended in cursor
      // order.
      final List<Ambiance> _result = new ArrayList<Ambiance>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Ambiance _item;
        _item = new Ambiance();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfAudio);
        // Converters.fromString rebuilds the URI field from the stored string, which getString
        // returns as null for a NULL column.
        _item.audio = Converters.fromString(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfImage);
        _item.image = Converters.fromString(_tmp_1);
        _item.offset = _cursor.getFloat(_cursorIndexOfOffset);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfVideo);
        _item.video = Converters.fromString(_tmp_2);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfMidColors);
        // Parsed back with intArrayFromString; the stored text is whatever intArrayToString
        // produced on insert or update.
        _item.midColors = Converters.intArrayFromString(_tmp_3);
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfFooterColors);
        _item.footerColors = Converters.intArrayFromString(_tmp_4);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfTopColors);
        _item.topColors = Converters.intArrayFromString(_tmp_5);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfNavColors);
        _item.navColors = Converters.intArrayFromString(_tmp_6);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.type = _cursor.getString(_cursorIndexOfType);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfDownloaded);
        _item.downloaded = _tmp_7 != 0;
        _item.index = _cursor.getInt(_cursorIndexOfIndex);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the RoomSQLiteQuery handed back to Room's pool even when mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one row by id; LIMIT 1 stops at the first match, and when no row has the id the
  // result is null rather than an exception.
  @Override
  public Ambiance findById(final long id) {
    final String _sql = "SELECT * FROM ambiance WHERE id = ? LIMIT 1";
    // Declares one argument, which the next lines bind at position 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "audio");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
      final int _cursorIndexOfVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "video");
      final int _cursorIndexOfMidColors = CursorUtil.getColumnIndexOrThrow(_cursor, "midColors");
      final int _cursorIndexOfFooterColors = CursorUtil.getColumnIndexOrThrow(_cursor, "footerColors");
      final int _cursorIndexOfTopColors = CursorUtil.getColumnIndexOrThrow(_cursor, "topColors");
      final int _cursorIndexOfNavColors = CursorUtil.getColumnIndexOrThrow(_cursor, "navColors");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final Ambiance _result;
      // moveToFirst is false on an empty result, which is the not-found case.
      if(_cursor.moveToFirst()) {
        _result = new Ambiance();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfAudio);
        _result.audio = Converters.fromString(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfImage);
        _result.image = Converters.fromString(_tmp_1);
        _result.offset = _cursor.getFloat(_cursorIndexOfOffset);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfVideo);
        _result.video = Converters.fromString(_tmp_2);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfMidColors);
        _result.midColors = Converters.intArrayFromString(_tmp_3);
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfFooterColors);
        _result.footerColors = Converters.intArrayFromString(_tmp_4);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfTopColors);
        _result.topColors = Converters.intArrayFromString(_tmp_5);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfNavColors);
        _result.navColors = Converters.intArrayFromString(_tmp_6);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.type = _cursor.getString(_cursorIndexOfType);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfDownloaded);
        _result.downloaded = _tmp_7 != 0;
        _result.index = _cursor.getInt(_cursorIndexOfIndex);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Like findById but observable: the Callable below runs when the LiveData is active and again
  // after each invalidation of the ambiance table, and observers receive null while no row has the
  // id.
  @Override
  public LiveData<Ambiance> queryById(final long id) {
    final String _sql = "SELECT * FROM ambiance WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The table array names what the tracker watches; false means each run is not wrapped in a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ambiance"}, false, new Callable<Ambiance>() {
      @Override
      public Ambiance call() throws Exception {
        // The same bound statement serves every run, so only the cursor is closed here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "audio");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
          final int _cursorIndexOfVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "video");
          final int _cursorIndexOfMidColors = CursorUtil.getColumnIndexOrThrow(_cursor, "midColors");
          final int _cursorIndexOfFooterColors = CursorUtil.getColumnIndexOrThrow(_cursor, "footerColors");
          final int _cursorIndexOfTopColors = CursorUtil.getColumnIndexOrThrow(_cursor, "topColors");
          final int _cursorIndexOfNavColors = CursorUtil.getColumnIndexOrThrow(_cursor, "navColors");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
          final Ambiance _result;
          if(_cursor.moveToFirst()) {
            _result = new Ambiance();
            _result.id = _cursor.getLong(_cursorIndexOfId);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfAudio);
            _result.audio = Converters.fromString(_tmp);
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfImage);
            _result.image = Converters.fromString(_tmp_1);
            _result.offset = _cursor.getFloat(_cursorIndexOfOffset);
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfVideo);
            _result.video = Converters.fromString(_tmp_2);
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfMidColors);
            _result.midColors = Converters.intArrayFromString(_tmp_3);
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfFooterColors);
            _result.footerColors = Converters.intArrayFromString(_tmp_4);
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfTopColors);
            _result.topColors = Converters.intArrayFromString(_tmp_5);
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfNavColors);
            _result.navColors = Converters.intArrayFromString(_tmp_6);
            _result.title = _cursor.getString(_cursorIndexOfTitle);
            _result.type = _cursor.getString(_cursorIndexOfType);
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfDownloaded);
            _result.downloaded = _tmp_7 != 0;
            _result.index = _cursor.getInt(_cursorIndexOfIndex);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is released only when this Callable is collected, because every later re-run
      // still needs it bound.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
