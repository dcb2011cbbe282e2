/*
 * Exposes download rows paired with their Ambiance rows as LiveData, rerunning each query whenever
 * either table changes. Each query runs in a transaction and makes two passes over the download
 * cursor. The first pass collects the distinct ambianceId values into a LongSparseArray, and a
 * private helper fills that map with Ambiance objects using IN queries, split into chunks when
 * needed. The cursor is then rewound, and the second pass builds each DownloadAndAmbiance from the
 * row plus the map lookup. Every bound statement is acquired once per call, reused on each rerun,
 * and released when the callable is finalized.
 */
package cn.seltador.ease.storage.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import cn.seltador.ease.domain.model.Ambiance;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements DownloadAndAmbianceDao over a single RoomDatabase; holds no state besides the
 * database reference.
 */
public final class DownloadAndAmbianceDao_Impl implements DownloadAndAmbianceDao {
  /**
   * Shared by every query and the relation helper; all transactions, cursors and invalidation
   * tracking go through it.
   */
  private final RoomDatabase __db;

  public DownloadAndAmbianceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Returns at most one pairing for the given user and ambiance, or null when no download row
   * matches.
   */
  @Override
  public LiveData<DownloadAndAmbiance> getDownloadAndAmbiance(final long ambianceId,
      final long userId) {
    // Placeholders follow SQL order, not parameter order: the first is userId, the second
    // ambianceId.
    final String _sql = "SELECT * FROM download WHERE userId = ? AND ambianceId = ?";
    // The statement is bound once here and reused on every rerun of the callable below, so it must
    // not be released until the LiveData's callable is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, ambianceId);
    // Both table names are listed so that a change to Ambiance alone also refreshes the result,
    // because the related Ambiance objects are part of each emitted value; true asks for the query
    // to run in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"Ambiance","download"}, true, new Callable<DownloadAndAmbiance>() {
      @Override
      public DownloadAndAmbiance call() throws Exception {
        // The download rows and the Ambiance lookup happen inside one transaction, so both reads
        // see the same database state.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // These lookups throw if a column is absent, unlike the relation helper, which
            // tolerates missing columns.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfVoiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceId");
            final int _cursorIndexOfAmbianceId = CursorUtil.getColumnIndexOrThrow(_cursor, "ambianceId");
            final int _cursorIndexOfVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "voice");
            final int _cursorIndexOfFgVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "fgVoice");
            final int _cursorIndexOfBgVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "bgVoice");
            final int _cursorIndexOfAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "audio");
            final int _cursorIndexOfVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "video");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfReceived = CursorUtil.getColumnIndexOrThrow(_cursor, "received");
            // Keys map to null at first; a repeated ambianceId just overwrites the same key, so
            // each Ambiance is fetched once however many downloads share it.
            final LongSparseArray<Ambiance> _collectionAmbiance = new LongSparseArray<Ambiance>();
            while(_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfAmbianceId)) {
                final long _tmpKey = _cursor.getLong(_cursorIndexOfAmbianceId);
                _collectionAmbiance.put(_tmpKey, null);
              }
            }
            // Rewinds to before the first row so the second pass starts from row zero after the
            // key-collection loop reached the end.
            _cursor.moveToPosition(-1);
            // Replaces each null placeholder with the matching Ambiance; keys with no Ambiance row
            // stay null.
            __fetchRelationshipAmbianceAscnCalmEaseDomainModelAmbiance(_collectionAmbiance);
            final DownloadAndAmbiance _result;
            // Only the first row is used; if the query matches several downloads the rest are
            // ignored, and an empty cursor makes the emitted value null.
            if(_cursor.moveToFirst()) {
              final Download _tmpDownload;
              // A Download is built unless every column is NULL, so a row with some NULL cells
              // still produces an object.
              if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfVoiceId) && _cursor.isNull(_cursorIndexOfAmbianceId) && _cursor.isNull(_cursorIndexOfVoice) && _cursor.isNull(_cursorIndexOfFgVoice) && _cursor.isNull(_cursorIndexOfBgVoice) && _cursor.isNull(_cursorIndexOfAudio) && _cursor.isNull(_cursorIndexOfVideo) && _cursor.isNull(_cursorIndexOfImage) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfReceived))) {
                _tmpDownload = new Download();
                _tmpDownload.id = _cursor.getInt(_cursorIndexOfId);
                _tmpDownload.voiceId = _cursor.getLong(_cursorIndexOfVoiceId);
                _tmpDownload.ambianceId = _cursor.getLong(_cursorIndexOfAmbianceId);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfVoice);
                // Booleans are stored as integers; any nonzero value reads as true, for example 1
                // or 2 gives true and 0 gives false.
                _tmpDownload.voice = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfFgVoice);
                _tmpDownload.fgVoice = _tmp_1 != 0;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfBgVoice);
                _tmpDownload.bgVoice = _tmp_2 != 0;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfAudio);
                _tmpDownload.audio = _tmp_3 != 0;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfVideo);
                _tmpDownload.video = _tmp_4 != 0;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfImage);
                _tmpDownload.image = _tmp_5 != 0;
                _tmpDownload.userId = _cursor.getLong(_cursorIndexOfUserId);
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfReceived);
                _tmpDownload.received = _tmp_6 != 0;
              }  else  {
                _tmpDownload = null;
              }
              final Ambiance _tmpAmbiance;
              // The Ambiance comes from the prefilled map rather than a per-row query; a NULL
              // ambianceId, or one with no Ambiance row, leaves ambiance null.
              if (!_cursor.isNull(_cursorIndexOfAmbianceId)) {
                final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfAmbianceId);
                _tmpAmbiance = _collectionAmbiance.get(_tmpKey_1);
              }  else  {
                _tmpAmbiance = null;
              }
              _result = new DownloadAndAmbiance();
              _result.download = _tmpDownload;
              _result.ambiance = _tmpAmbiance;
            }  else  {
              _result = null;
            }
            // Marking success before returning lets endTransaction commit; if anything above
            // throws, this is skipped and the transaction is rolled back.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor is closed before the transaction ends because the inner finally runs
            // first.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      public void finalize() {
        // Returns the shared statement to Room's pool only once the callable is garbage collected,
        // since every rerun binds nothing new and reuses it.
        _statement.release();
      }
    });
  }

  /**
   * Returns every pairing visible to the user as a list, which is empty rather than null when
   * nothing matches.
   */
  @Override
  public LiveData<List<DownloadAndAmbiance>> getDownloadAndAmbiances(final long userId) {
    // Matches rows owned by the given user or by userId 0, skipping ambianceId 0; with userId 5,
    // rows for user 5 and user 0 are returned, sorted by ambianceId ascending.
    final String _sql = "SELECT * FROM download WHERE (userId = ? OR userId = 0) AND ambianceId != 0 order by ambianceId asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    return __db.getInvalidationTracker().createLiveData(new String[] {"Ambiance","download"}, true, new Callable<List<DownloadAndAmbiance>>() {
      @Override
      public List<DownloadAndAmbiance> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfVoiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceId");
            final int _cursorIndexOfAmbianceId = CursorUtil.getColumnIndexOrThrow(_cursor, "ambianceId");
            final int _cursorIndexOfVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "voice");
            final int _cursorIndexOfFgVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "fgVoice");
            final int _cursorIndexOfBgVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "bgVoice");
            final int _cursorIndexOfAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "audio");
            final int _cursorIndexOfVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "video");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfReceived = CursorUtil.getColumnIndexOrThrow(_cursor, "received");
            // Same dedup as the single-row query: ten downloads sharing one ambianceId produce one
            // key and one fetched Ambiance.
            final LongSparseArray<Ambiance> _collectionAmbiance = new LongSparseArray<Ambiance>();
            while(_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfAmbianceId)) {
                final long _tmpKey = _cursor.getLong(_cursorIndexOfAmbianceId);
                _collectionAmbiance.put(_tmpKey, null);
              }
            }
            // Rewind is required, or the building loop below would see no rows and return an empty
            // list.
            _cursor.moveToPosition(-1);
            __fetchRelationshipAmbianceAscnCalmEaseDomainModelAmbiance(_collectionAmbiance);
            // Capacity is the row count, since each row adds exactly one item, including rows
            // whose download or ambiance ends up null.
            final List<DownloadAndAmbiance> _result = new ArrayList<DownloadAndAmbiance>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final Download _tmpDownload;
              if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfVoiceId) && _cursor.isNull(_cursorIndexOfAmbianceId) && _cursor.isNull(_cursorIndexOfVoice) && _cursor.isNull(_cursorIndexOfFgVoice) && _cursor.isNull(_cursorIndexOfBgVoice) && _cursor.isNull(_cursorIndexOfAudio) && _cursor.isNull(_cursorIndexOfVideo) && _cursor.isNull(_cursorIndexOfImage) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfReceived))) {
                _tmpDownload = new Download();
                _tmpDownload.id = _cursor.getInt(_cursorIndexOfId);
                _tmpDownload.voiceId = _cursor.getLong(_cursorIndexOfVoiceId);
                _tmpDownload.ambianceId = _cursor.getLong(_cursorIndexOfAmbianceId);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfVoice);
                _tmpDownload.voice = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfFgVoice);
                _tmpDownload.fgVoice = _tmp_1 != 0;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfBgVoice);
                _tmpDownload.bgVoice = _tmp_2 != 0;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfAudio);
                _tmpDownload.audio = _tmp_3 != 0;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfVideo);
                _tmpDownload.video = _tmp_4 != 0;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfImage);
                _tmpDownload.image = _tmp_5 != 0;
                _tmpDownload.userId = _cursor.getLong(_cursorIndexOfUserId);
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfReceived);
                _tmpDownload.received = _tmp_6 != 0;
              }  else  {
                _tmpDownload = null;
              }
              final Ambiance _tmpAmbiance;
              // Several items may share the same Ambiance instance when their ambianceId values
              // are equal, because they all read the same map entry.
              if (!_cursor.isNull(_cursorIndexOfAmbianceId)) {
                final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfAmbianceId);
                _tmpAmbiance = _collectionAmbiance.get(_tmpKey_1);
              }  else  {
                _tmpAmbiance = null;
              }
              final DownloadAndAmbiance _item;
              _item = new DownloadAndAmbiance();
              _item.download = _tmpDownload;
              _item.ambiance = _tmpAmbiance;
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

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Fills the given map in place: on return each key holds its Ambiance, or null if no row has
   * that id or the id column is missing.
   */
  private void __fetchRelationshipAmbianceAscnCalmEaseDomainModelAmbiance(
      final LongSparseArray<Ambiance> _collectionAmbiance) {
    // An empty map would build an IN () clause, so the helper returns without querying.
    if (_collectionAmbiance.isEmpty()) {
      return;
    }
    // Too many keys would exceed the bind limit. With 2,100 keys and a limit of 999, this loop
    // fetches chunks of 999, 999 and then 102.
    if (_collectionAmbiance.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Fetch in chunks so each query stays within the bind parameter limit
      LongSparseArray<Ambiance> _tmpInnerMap = new LongSparseArray<Ambiance>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _collectionAmbiance.size();
      while(_mapIndex < _limit) {
        // Only keys are copied, with null values; keyAt walks the keys in ascending order.
        _tmpInnerMap.put(_collectionAmbiance.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          // Each full chunk is exactly at the limit, so the recursive call takes the single-query
          // path below rather than chunking again.
          __fetchRelationshipAmbianceAscnCalmEaseDomainModelAmbiance(_tmpInnerMap);
          // Copies the filled values from the chunk back into the caller's map, replacing its null
          // placeholders.
          _collectionAmbiance.putAll(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<Ambiance>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Fetches the final partial chunk; when the key count is an exact multiple of the limit,
      // this is skipped because the counter was reset to zero.
      if(_tmpIndex > 0) {
        __fetchRelationshipAmbianceAscnCalmEaseDomainModelAmbiance(_tmpInnerMap);
        _collectionAmbiance.putAll(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Columns are named explicitly, and the IN list is completed with one placeholder per key.
    _stringBuilder.append("SELECT `id`,`audio`,`image`,`offset`,`video`,`midColors`,`footerColors`,`topColors`,`navColors`,`title`,`type`,`downloaded`,`index` FROM `Ambiance` WHERE `id` IN (");
    final int _inputSize = _collectionAmbiance.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // No fixed arguments precede the IN list, so the bind count equals the key count.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in map order starting at index 1, matching the placeholders one to one.
    for (int i = 0; i < _collectionAmbiance.size(); i++) {
      long _item = _collectionAmbiance.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // Unlike the outer queries, this call passes false for the copy flag and runs without its own
    // transaction; the caller's transaction covers it.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      // Without an id column, rows cannot be matched to keys, so every value stays null.
      if (_itemKeyIndex == -1) {
        return;
      }
      // Each index is -1 when the column is absent, and the matching field is then left at its
      // default instead of throwing.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfAudio = CursorUtil.getColumnIndex(_cursor, "audio");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndex(_cursor, "image");
      final int _cursorIndexOfOffset = CursorUtil.getColumnIndex(_cursor, "offset");
      final int _cursorIndexOfVideo = CursorUtil.getColumnIndex(_cursor, "video");
      final int _cursorIndexOfMidColors = CursorUtil.getColumnIndex(_cursor, "midColors");
      final int _cursorIndexOfFooterColors = CursorUtil.getColumnIndex(_cursor, "footerColors");
      final int _cursorIndexOfTopColors = CursorUtil.getColumnIndex(_cursor, "topColors");
      final int _cursorIndexOfNavColors = CursorUtil.getColumnIndex(_cursor, "navColors");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor, "title");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
      final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndex(_cursor, "downloaded");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndex(_cursor, "index");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          final Ambiance _item_1;
          // Rows for ids that were not requested are ignored, so the map never gains keys beyond
          // the caller's set.
          if (_collectionAmbiance.containsKey(_tmpKey)) {
            _item_1 = new Ambiance();
            if (_cursorIndexOfId != -1) {
              _item_1.id = _cursor.getLong(_cursorIndexOfId);
            }
            if (_cursorIndexOfAudio != -1) {
              // Text columns for audio, image and video pass through Converters before being
              // stored on the Ambiance.
              _item_1.audio = Converters.fromString(_cursor.getString(_cursorIndexOfAudio));
            }
            if (_cursorIndexOfImage != -1) {
              _item_1.image = Converters.fromString(_cursor.getString(_cursorIndexOfImage));
            }
            if (_cursorIndexOfOffset != -1) {
              _item_1.offset = _cursor.getFloat(_cursorIndexOfOffset);
            }
            if (_cursorIndexOfVideo != -1) {
              _item_1.video = Converters.fromString(_cursor.getString(_cursorIndexOfVideo));
            }
            if (_cursorIndexOfMidColors != -1) {
              final int[] _tmp;
              // Color columns are stored as text and turned into int arrays by Converters.
              _tmp = Converters.intArrayFromString(_cursor.getString(_cursorIndexOfMidColors));
              _item_1.midColors = _tmp;
            }
            if (_cursorIndexOfFooterColors != -1) {
              final int[] _tmp_1;
              _tmp_1 = Converters.intArrayFromString(_cursor.getString(_cursorIndexOfFooterColors));
              _item_1.footerColors = _tmp_1;
            }
            if (_cursorIndexOfTopColors != -1) {
              final int[] _tmp_2;
              _tmp_2 = Converters.intArrayFromString(_cursor.getString(_cursorIndexOfTopColors));
              _item_1.topColors = _tmp_2;
            }
            if (_cursorIndexOfNavColors != -1) {
              final int[] _tmp_3;
              _tmp_3 = Converters.intArrayFromString(_cursor.getString(_cursorIndexOfNavColors));
              _item_1.navColors = _tmp_3;
            }
            if (_cursorIndexOfTitle != -1) {
              _item_1.title = _cursor.getString(_cursorIndexOfTitle);
            }
            if (_cursorIndexOfType != -1) {
              _item_1.type = _cursor.getString(_cursorIndexOfType);
            }
            if (_cursorIndexOfDownloaded != -1) {
              final boolean _tmp_4;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfDownloaded);
              // Stored as an integer; 0 becomes false, and any other value becomes true.
              _tmp_4 = _tmp_5 != 0;
              _item_1.downloaded = _tmp_4;
            }
            if (_cursorIndexOfIndex != -1) {
              _item_1.index = _cursor.getInt(_cursorIndexOfIndex);
            }
            // Overwrites the null placeholder for this key; if duplicate id rows appeared, the
            // last one read would win.
            _collectionAmbiance.put(_tmpKey, _item_1);
          }
        }
      }
    } finally {
      // Closing in finally releases the cursor even if a converter or a column read throws.
      _cursor.close();
    }
  }
}
