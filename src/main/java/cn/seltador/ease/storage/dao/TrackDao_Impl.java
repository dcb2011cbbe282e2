/*
 * Stores the MusicPlaybackTrack table through Room. insertAll writes a batch with
 * insert-or-replace and deleteAll empties the table. getTracks returns LiveData that re-runs its
 * select whenever the table changes. Fields map to columns as id to id, itemId to mId, parentId to
 * mSourceId, idType to mSourceType as an int via Converters, timestamp to mSourcePosition and
 * title to mTagCode. Writes convert idType with idTypeToInt and reads use intToIdType, so both
 * sides must agree.
 */
package cn.seltador.ease.storage.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.service.MusicPlaybackTrack;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class TrackDao_Impl implements TrackDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MusicPlaybackTrack> __insertionAdapterOfMusicPlaybackTrack;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TrackDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMusicPlaybackTrack = new EntityInsertionAdapter<MusicPlaybackTrack>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an unsaved track can be stored without a fixed id,
        // while any nonzero id replaces the row with the same key.
        return "INSERT OR REPLACE INTO `MusicPlaybackTrack` (`id`,`mId`,`mSourceId`,`mSourceType`,`mSourcePosition`,`mTagCode`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MusicPlaybackTrack value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.itemId);
        stmt.bindLong(3, value.parentId);
        stmt.bindLong(4, Converters.idTypeToInt(value.idType));
        stmt.bindLong(5, value.timestamp);
        // A null title is bound as SQL NULL because bindString cannot take null.
        if (value.title == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.title);
        }
      }
    };
    // One reusable statement serves every deleteAll call; acquire and release must always come in
    // pairs.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MusicPlaybackTrack";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final MusicPlaybackTrack... tracks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All tracks are written in one transaction, so if any insert throws, none of the batch is
      // committed.
      __insertionAdapterOfMusicPlaybackTrack.insert(tracks);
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
      // The statement is released only after the transaction has ended, whether or not the delete
      // succeeded.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<MusicPlaybackTrack>> getTracks() {
    final String _sql = "SELECT * FROM MusicPlaybackTrack";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Naming MusicPlaybackTrack makes the LiveData query again after any change to that table. The
    // same statement object is reused on every re-run.
    return __db.getInvalidationTracker().createLiveData(new String[] {"MusicPlaybackTrack"}, true, new Callable<List<MusicPlaybackTrack>>() {
      @Override
      public List<MusicPlaybackTrack> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "mId");
            final int _cursorIndexOfMSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "mSourceId");
            final int _cursorIndexOfMSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "mSourceType");
            final int _cursorIndexOfMSourcePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "mSourcePosition");
            final int _cursorIndexOfMTagCode = CursorUtil.getColumnIndexOrThrow(_cursor, "mTagCode");
            final List<MusicPlaybackTrack> _result = new ArrayList<MusicPlaybackTrack>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final MusicPlaybackTrack _item;
              _item = new MusicPlaybackTrack();
              _item.id = _cursor.getLong(_cursorIndexOfId);
              _item.itemId = _cursor.getLong(_cursorIndexOfMId);
              _item.parentId = _cursor.getLong(_cursorIndexOfMSourceId);
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfMSourceType);
              _item.idType = Converters.intToIdType(_tmp);
              _item.timestamp = _cursor.getLong(_cursorIndexOfMSourcePosition);
              _item.title = _cursor.getString(_cursorIndexOfMTagCode);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The shared statement is released only when this callable is finalized, because each
      // refresh of the LiveData reuses it.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }
}
