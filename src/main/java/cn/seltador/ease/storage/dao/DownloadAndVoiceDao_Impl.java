/*
 * Reads a user's download rows together with the voice content each row points to, and exposes the
 * pairs as observable LiveData. Each time the list is computed, the download query runs inside a
 * transaction and collects the distinct voiceId values into a LongSparseArray whose keys start
 * mapped to null. That map goes to the relationship loader, which fills each key with a
 * VoiceContent and its embedded Master read from the VoiceContent table. A second pass over the
 * same download cursor then pairs each row with the entry stored under its voiceId. All access
 * goes through the one RoomDatabase given to the constructor.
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

import cn.seltador.ease.domain.model.Master;
import cn.seltador.ease.domain.model.VoiceContent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Holds no state besides the database handle, so every query issued through an instance shares
 * that one database, its invalidation tracker and its transactions.
 */
public final class DownloadAndVoiceDao_Impl implements DownloadAndVoiceDao {

  private final RoomDatabase __db;

  public DownloadAndVoiceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Fills the given map in place. On return, each key that matches a VoiceContent id maps to a
   * newly built VoiceContent. Keys with no matching row keep whatever value they had, which is
   * null when called from the query below. An empty map returns at once, because it would leave no
   * placeholders for the IN clause.
   */
  private void fetchVoiceContentRelationship(LongSparseArray<VoiceContent> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Large key sets are queried in batches of at most 999 keys
    if (_map.size() > 999) {
      // Keys are copied into batch maps with null values. For example, 2,500 keys give two
      // recursive calls on full batches of 999, and the remaining 502 keys are handled after the
      // loop. The 999 cap matches SQLite's long-standing default limit on bound parameters per
      // statement.
      LongSparseArray<VoiceContent> _tmpInnerMap = new LongSparseArray<VoiceContent>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          // The recursive call sees at most 999 keys, so it takes the single-query path below.
          // putAll then copies the filled values back into the caller's map under the same keys.
          fetchVoiceContentRelationship(_tmpInnerMap);
          _map.putAll(_tmpInnerMap);
          // A new batch map is allocated so the keys just merged are not queried again in the next
          // batch.
          _tmpInnerMap = new LongSparseArray<VoiceContent>(999);
          _tmpIndex = 0;
        }
      }
      // Handles the last partial batch. The guard skips an empty call when the key count is an
      // exact multiple of 999; for example, 1,998 keys leave _tmpIndex at 0 here.
      if(_tmpIndex > 0) {
        fetchVoiceContentRelationship(_tmpInnerMap);
        _map.putAll(_tmpInnerMap);
      }
      // Returns so the oversized map is not also sent whole through the single-query path.
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The columns are named explicitly. The master_-prefixed ones are read into the embedded
    // Master object rather than into VoiceContent fields.
    _stringBuilder.append("SELECT `id`,`title`,`subTitle`,`voiceUrl`,`fgVoiceUrl`,`bgVoiceUrl`,`duration`,`readerName`,`readerAvatar`,`authorName`,`description`,`isVip`,`cover`,`playerTitle`,`playerCover`,`downloaded`,`type`,`typeText`,`masterId`,`coverBackgroundColors`,`titleBackgroundColor`,`dailyEaseDate`,`isBetterSleep`,`isRelax`,`forFreeDuration`,`unlockEndDate`,`forAB`,`audioUrlForAB`,`fgVoiceUrlForAB`,`bgVoiceUrlForAB`,`coverForAB`,`playerCoverForAB`,`audioDurationForAB`,`promoteTitle`,`master_id`,`master_name`,`master_avatar`,`master_description`,`master_introduction`,`master_type` FROM `VoiceContent` WHERE `id` IN (");
    final int _inputSize = _map.size();
    // Writes one comma-separated "?" per key, so three keys make the clause end in "IN (?,?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // The argument count must equal the number of placeholders just written, because every key is
    // bound below.
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    // SQLite bind indexes start at 1, so the key at map position i binds to parameter i + 1.
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // When this is called from getDownloadAndVoices, the query runs inside that method's
    // transaction. The VoiceContent rows are therefore read in the same transaction as the
    // download rows.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // If there is no id column, no row can be matched to a key. The method returns with every
      // value unchanged, and the finally block still closes the cursor.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Any of these lookups may return -1. Every field assignment below checks its own index, so
      // a missing column leaves that field at the default set by the VoiceContent or Master
      // constructor.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor, "title");
      final int _cursorIndexOfSubTitle = CursorUtil.getColumnIndex(_cursor, "subTitle");
      final int _cursorIndexOfVoiceUrl = CursorUtil.getColumnIndex(_cursor, "voiceUrl");
      final int _cursorIndexOfFgVoiceUrl = CursorUtil.getColumnIndex(_cursor, "fgVoiceUrl");
      final int _cursorIndexOfBgVoiceUrl = CursorUtil.getColumnIndex(_cursor, "bgVoiceUrl");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndex(_cursor, "duration");
      final int _cursorIndexOfReaderName = CursorUtil.getColumnIndex(_cursor, "readerName");
      final int _cursorIndexOfReaderAvatar = CursorUtil.getColumnIndex(_cursor, "readerAvatar");
      final int _cursorIndexOfAuthorName = CursorUtil.getColumnIndex(_cursor, "authorName");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndex(_cursor, "description");
      final int _cursorIndexOfIsVip = CursorUtil.getColumnIndex(_cursor, "isVip");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndex(_cursor, "cover");
      final int _cursorIndexOfPlayerTitle = CursorUtil.getColumnIndex(_cursor, "playerTitle");
      final int _cursorIndexOfPlayerCover = CursorUtil.getColumnIndex(_cursor, "playerCover");
      final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndex(_cursor, "downloaded");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
      final int _cursorIndexOfTypeText = CursorUtil.getColumnIndex(_cursor, "typeText");
      final int _cursorIndexOfMasterId = CursorUtil.getColumnIndex(_cursor, "masterId");
      final int _cursorIndexOfCoverBackgroundColors = CursorUtil.getColumnIndex(_cursor, "coverBackgroundColors");
      final int _cursorIndexOfTitleBackgroundColor = CursorUtil.getColumnIndex(_cursor, "titleBackgroundColor");
      final int _cursorIndexOfDailyEaseDate = CursorUtil.getColumnIndex(_cursor, "dailyEaseDate");
      final int _cursorIndexOfIsBetterSleep = CursorUtil.getColumnIndex(_cursor, "isBetterSleep");
      final int _cursorIndexOfIsRelax = CursorUtil.getColumnIndex(_cursor, "isRelax");
      final int _cursorIndexOfForFreeDuration = CursorUtil.getColumnIndex(_cursor, "forFreeDuration");
      final int _cursorIndexOfUnlockEndDate = CursorUtil.getColumnIndex(_cursor, "unlockEndDate");
      final int _cursorIndexOfForAB = CursorUtil.getColumnIndex(_cursor, "forAB");
      final int _cursorIndexOfAudioUrlForAB = CursorUtil.getColumnIndex(_cursor, "audioUrlForAB");
      final int _cursorIndexOfFgVoiceUrlForAB = CursorUtil.getColumnIndex(_cursor, "fgVoiceUrlForAB");
      final int _cursorIndexOfBgVoiceUrlForAB = CursorUtil.getColumnIndex(_cursor, "bgVoiceUrlForAB");
      final int _cursorIndexOfCoverForAB = CursorUtil.getColumnIndex(_cursor, "coverForAB");
      final int _cursorIndexOfPlayerCoverForAB = CursorUtil.getColumnIndex(_cursor, "playerCoverForAB");
      final int _cursorIndexOfAudioDurationForAB = CursorUtil.getColumnIndex(_cursor, "audioDurationForAB");
      final int _cursorIndexOfPromoteTitle = CursorUtil.getColumnIndex(_cursor, "promoteTitle");
      // The _1 suffixes keep the Master column indexes apart from the VoiceContent indexes for id,
      // description and type.
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndex(_cursor, "master_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "master_name");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndex(_cursor, "master_avatar");
      final int _cursorIndexOfDescription_1 = CursorUtil.getColumnIndex(_cursor, "master_description");
      final int _cursorIndexOfIntroduction = CursorUtil.getColumnIndex(_cursor, "master_introduction");
      final int _cursorIndexOfType_1 = CursorUtil.getColumnIndex(_cursor, "master_type");
      while (_cursor.moveToNext()) {
        // Rows with a null id are skipped. containsKey ignores any row whose id was not requested.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          if (_map.containsKey(_tmpKey)) {
            final Master _tmpMaster;
            // A Master is built only when at least one of its six columns exists and is non-null.
            // A row whose master columns are all null gets a null master, not an empty Master
            // object.
            if (_cursorIndexOfId_1 != -1 && !_cursor.isNull(_cursorIndexOfId_1)
                || _cursorIndexOfName != -1 && !_cursor.isNull(_cursorIndexOfName)
                || _cursorIndexOfAvatar != -1 && !_cursor.isNull(_cursorIndexOfAvatar)
                || _cursorIndexOfDescription_1 != -1 && !_cursor.isNull(_cursorIndexOfDescription_1)
                || _cursorIndexOfIntroduction != -1 && !_cursor.isNull(_cursorIndexOfIntroduction)
                || _cursorIndexOfType_1 != -1 && !_cursor.isNull(_cursorIndexOfType_1)) {
              _tmpMaster = new Master();
              if (_cursorIndexOfId_1 != -1) {
                _tmpMaster.id = _cursor.getLong(_cursorIndexOfId_1);
              }
              if (_cursorIndexOfName != -1) {
                _tmpMaster.name = _cursor.getString(_cursorIndexOfName);
              }
              if (_cursorIndexOfAvatar != -1) {
                _tmpMaster.avatar = _cursor.getString(_cursorIndexOfAvatar);
              }
              if (_cursorIndexOfDescription_1 != -1) {
                _tmpMaster.description = _cursor.getString(_cursorIndexOfDescription_1);
              }
              if (_cursorIndexOfIntroduction != -1) {
                _tmpMaster.introduction = _cursor.getString(_cursorIndexOfIntroduction);
              }
              if (_cursorIndexOfType_1 != -1) {
                _tmpMaster.type = _cursor.getString(_cursorIndexOfType_1);
              }
            } else {
              _tmpMaster = null;
            }
            final VoiceContent _tmp;
            _tmp = new VoiceContent();
            if (_cursorIndexOfId != -1) {
              _tmp.id = _cursor.getLong(_cursorIndexOfId);
            }
            if (_cursorIndexOfTitle != -1) {
              _tmp.title = _cursor.getString(_cursorIndexOfTitle);
            }
            if (_cursorIndexOfSubTitle != -1) {
              _tmp.subTitle = _cursor.getString(_cursorIndexOfSubTitle);
            }
            if (_cursorIndexOfVoiceUrl != -1) {
              _tmp.voiceUrl = _cursor.getString(_cursorIndexOfVoiceUrl);
            }
            if (_cursorIndexOfFgVoiceUrl != -1) {
              _tmp.fgVoiceUrl = _cursor.getString(_cursorIndexOfFgVoiceUrl);
            }
            if (_cursorIndexOfBgVoiceUrl != -1) {
              _tmp.bgVoiceUrl = _cursor.getString(_cursorIndexOfBgVoiceUrl);
            }
            if (_cursorIndexOfDuration != -1) {
              _tmp.duration = _cursor.getLong(_cursorIndexOfDuration);
            }
            if (_cursorIndexOfReaderName != -1) {
              _tmp.readerName = _cursor.getString(_cursorIndexOfReaderName);
            }
            if (_cursorIndexOfReaderAvatar != -1) {
              _tmp.readerAvatar = _cursor.getString(_cursorIndexOfReaderAvatar);
            }
            if (_cursorIndexOfAuthorName != -1) {
              _tmp.authorName = _cursor.getString(_cursorIndexOfAuthorName);
            }
            if (_cursorIndexOfDescription != -1) {
              _tmp.description = _cursor.getString(_cursorIndexOfDescription);
            }
            if (_cursorIndexOfIsVip != -1) {
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsVip);
              // The flag is stored as an integer. Any nonzero value reads as true and 0 reads as
              // false; the other boolean fields below use the same conversion.
              _tmp.isVip = _tmp_1 != 0;
            }
            if (_cursorIndexOfCover != -1) {
              _tmp.cover = _cursor.getString(_cursorIndexOfCover);
            }
            if (_cursorIndexOfPlayerTitle != -1) {
              _tmp.playerTitle = _cursor.getString(_cursorIndexOfPlayerTitle);
            }
            if (_cursorIndexOfPlayerCover != -1) {
              _tmp.playerCover = _cursor.getString(_cursorIndexOfPlayerCover);
            }
            if (_cursorIndexOfDownloaded != -1) {
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfDownloaded);
              _tmp.downloaded = _tmp_2 != 0;
            }
            if (_cursorIndexOfType != -1) {
              _tmp.type = _cursor.getString(_cursorIndexOfType);
            }
            if (_cursorIndexOfTypeText != -1) {
              _tmp.typeText = _cursor.getString(_cursorIndexOfTypeText);
            }
            if (_cursorIndexOfMasterId != -1) {
              _tmp.masterId = _cursor.getLong(_cursorIndexOfMasterId);
            }
            if (_cursorIndexOfCoverBackgroundColors != -1) {
              final String _tmp_3;
              _tmp_3 = _cursor.getString(_cursorIndexOfCoverBackgroundColors);
              // The column holds text, which Converters.intArrayFromString turns into the int
              // array field. That converter defines the encoding.
              _tmp.coverBackgroundColors = Converters.intArrayFromString(_tmp_3);
            }
            if (_cursorIndexOfTitleBackgroundColor != -1) {
              _tmp.titleBackgroundColor = _cursor.getInt(_cursorIndexOfTitleBackgroundColor);
            }
            if (_cursorIndexOfDailyEaseDate != -1) {
              _tmp.dailyEaseDate = _cursor.getLong(_cursorIndexOfDailyEaseDate);
            }
            if (_cursorIndexOfIsBetterSleep != -1) {
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsBetterSleep);
              _tmp.isBetterSleep = _tmp_4 != 0;
            }
            if (_cursorIndexOfIsRelax != -1) {
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfIsRelax);
              _tmp.isRelax = _tmp_5 != 0;
            }
            if (_cursorIndexOfForFreeDuration != -1) {
              final String _tmp_6;
              _tmp_6 = _cursor.getString(_cursorIndexOfForFreeDuration);
              // Likewise, Converters.listStringFromString turns this text column into the list
              // field.
              _tmp.forFreeDuration = Converters.listStringFromString(_tmp_6);
            }
            if (_cursorIndexOfUnlockEndDate != -1) {
              _tmp.unlockEndDate = _cursor.getLong(_cursorIndexOfUnlockEndDate);
            }
            if (_cursorIndexOfForAB != -1) {
              final int _tmp_7;
              _tmp_7 = _cursor.getInt(_cursorIndexOfForAB);
              _tmp.forAB = _tmp_7 != 0;
            }
            if (_cursorIndexOfAudioUrlForAB != -1) {
              _tmp.audioUrlForAB = _cursor.getString(_cursorIndexOfAudioUrlForAB);
            }
            if (_cursorIndexOfFgVoiceUrlForAB != -1) {
              _tmp.fgVoiceUrlForAB = _cursor.getString(_cursorIndexOfFgVoiceUrlForAB);
            }
            if (_cursorIndexOfBgVoiceUrlForAB != -1) {
              _tmp.bgVoiceUrlForAB = _cursor.getString(_cursorIndexOfBgVoiceUrlForAB);
            }
            if (_cursorIndexOfCoverForAB != -1) {
              _tmp.coverForAB = _cursor.getString(_cursorIndexOfCoverForAB);
            }
            if (_cursorIndexOfPlayerCoverForAB != -1) {
              _tmp.playerCoverForAB = _cursor.getString(_cursorIndexOfPlayerCoverForAB);
            }
            if (_cursorIndexOfAudioDurationForAB != -1) {
              _tmp.audioDurationForAB = _cursor.getLong(_cursorIndexOfAudioDurationForAB);
            }
            if (_cursorIndexOfPromoteTitle != -1) {
              _tmp.promoteTitle = _cursor.getString(_cursorIndexOfPromoteTitle);
            }
            // The master, possibly null, is attached only after all VoiceContent columns have been
            // read.
            _tmp.master = _tmpMaster;
            // Replaces the null placeholder for this key. If the result held two rows with the
            // same id, the later row would overwrite the earlier one.
            _map.put(_tmpKey, _tmp);
          }
        }
      }
    } finally {
      // Runs on every exit, including the early return when the id column is missing.
      _cursor.close();
    }
  }

  /**
   * Returns LiveData whose list is recomputed whenever the download or VoiceContent table changes.
   * The list depends on both tables, so an edit to a voice row refreshes it just as an edit to a
   * download does. Only this user's rows with a nonzero voiceId are included.
   */
  @Override
  public LiveData<List<DownloadAndVoice>> getDownloadAndVoices(long userId) {
    final String _sql = "SELECT * FROM download WHERE userId = ? AND voiceId != 0";
    // The statement is bound once and reused on every recomputation, which is why it is released
    // in finalize rather than after each call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"VoiceContent","download"}, true, new Callable<List<DownloadAndVoice>>() {
      @Override
      public List<DownloadAndVoice> call() throws Exception {
        // The download query and the VoiceContent lookups run in one transaction, so each computed
        // list reflects one database state. If an exception escapes, setTransactionSuccessful is
        // skipped and endTransaction rolls back.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // These lookups throw when a column is missing. The relationship loader instead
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
            // Keys remove duplicates: two downloads with the same voiceId add one key. That
            // VoiceContent is loaded once, and the same object is placed in both items.
            final LongSparseArray<VoiceContent> _collectionVoiceContent = new LongSparseArray<VoiceContent>();
            while (_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfVoiceId)) {
                final long _tmpKey = _cursor.getLong(_cursorIndexOfVoiceId);
                _collectionVoiceContent.put(_tmpKey, null);
              }
            }
            // Rewinds to before the first row so the second loop starts again at row 0.
            _cursor.moveToPosition(-1);
            // This must finish before the second pass, which reads the values it fills in.
            DownloadAndVoiceDao_Impl.this.fetchVoiceContentRelationship(_collectionVoiceContent);
            // Sized to the row count, since the second pass adds exactly one item per row.
            final List<DownloadAndVoice> _result = new ArrayList<DownloadAndVoice>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final Download _tmpDownload;
              // A Download is null only when every column of the row is null. Otherwise every
              // field is read, including any null ones.
              if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfVoiceId) && _cursor.isNull(_cursorIndexOfAmbianceId) && _cursor.isNull(_cursorIndexOfVoice) && _cursor.isNull(_cursorIndexOfFgVoice) && _cursor.isNull(_cursorIndexOfBgVoice) && _cursor.isNull(_cursorIndexOfAudio) && _cursor.isNull(_cursorIndexOfVideo) && _cursor.isNull(_cursorIndexOfImage) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfReceived)) {
                _tmpDownload = null;
              } else {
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
              }
              final VoiceContent _tmpVoiceContent;
              if (!(_cursor.isNull(_cursorIndexOfVoiceId))) {
                // get returns null when no VoiceContent row matched this voiceId, because the
                // loader left the placeholder in place. For example, a download with voiceId 42
                // and no VoiceContent row 42 yields an item that has a download but a null
                // voiceContent.
                _tmpVoiceContent = _collectionVoiceContent.get(_cursor.getLong(_cursorIndexOfVoiceId));
              } else {
                _tmpVoiceContent = null;
              }
              final DownloadAndVoice _item;
              _item = new DownloadAndVoice();
              _item.download = _tmpDownload;
              _item.voiceContent = _tmpVoiceContent;
              _result.add(_item);
            }
            // Marked successful only after the whole list is built, so endTransaction commits
            // rather than rolls back.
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
}
