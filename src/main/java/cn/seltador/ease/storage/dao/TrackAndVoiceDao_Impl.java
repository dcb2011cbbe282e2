/*
 * Reads every MusicPlaybackTrack row and pairs it with the VoiceContent whose id equals the row's
 * mId column, returning the pairs as TrackAndVoice objects. getTrackAndVoices works in one
 * transaction with three steps. It scans the tracks to collect their mId keys into a
 * LongSparseArray with null values. It then hands that map to the private fetch method, which
 * replaces each null with a VoiceContent read from its table. Finally it rewinds and scans the
 * tracks again, looking each key up in the filled map. A key with no VoiceContent row keeps its
 * null value, so that pair carries a null voiceContent.
 */
package cn.seltador.ease.storage.dao;

import android.database.Cursor;

import cn.seltador.ease.domain.model.Master;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.service.MusicPlaybackTrack;

import androidx.collection.LongSparseArray;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the database handle; each call builds its own statement and cursor, so no other state
 * lives between calls.
 */
public final class TrackAndVoiceDao_Impl implements TrackAndVoiceDao {
  private final RoomDatabase __db;

  public TrackAndVoiceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Fills the values of _map in place: its keys are the VoiceContent ids to load, and each key
   * found in the table ends up mapped to a new VoiceContent with its nested Master. Keys with no
   * matching row keep their previous value. An empty map returns at once without touching the
   * database.
   */
  private void __fetchRelationshipVoiceContentAscnCalmEaseDomainModelVoiceContent(LongSparseArray<VoiceContent> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Query in batches of at most 999 bind parameters
    if (_map.size() > 999) {
      // SQLite limits how many ? parameters one statement may bind. The keys are therefore cut
      // into chunks of 999, and each chunk is passed back into this method, where it takes the
      // single-query path. Example: 2500 keys give chunks of 999, 999 and 502.
      LongSparseArray<VoiceContent> _tmpInnerMap = new LongSparseArray<VoiceContent>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        // A full chunk is queried at once. putAll then copies its filled values over the same keys
        // in _map. Those keys already exist, so _map's size and key order do not change, and
        // _mapIndex and _limit stay valid.
        if (_tmpIndex == 999) {
          __fetchRelationshipVoiceContentAscnCalmEaseDomainModelVoiceContent(_tmpInnerMap);
          _map.putAll(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<VoiceContent>(999);
          _tmpIndex = 0;
        }
      }
      // Handles the last, partly filled chunk, e.g. the final 502 keys of 2500; if the count
      // divides evenly by 999, _tmpIndex is 0 and nothing is left to do.
      if (_tmpIndex > 0) {
        __fetchRelationshipVoiceContentAscnCalmEaseDomainModelVoiceContent(_tmpInnerMap);
        _map.putAll(_tmpInnerMap);
      }
      // Returns here because every chunk has already been loaded and merged.
      return;
    }
    // Builds "... WHERE `id` IN (?,?,?)" with one comma-separated placeholder per key, e.g. three
    // placeholders for three keys.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`title`,`subTitle`,`voiceUrl`,`fgVoiceUrl`,`bgVoiceUrl`,`duration`,`readerName`,`readerAvatar`,`authorName`,`description`,`isVip`,`cover`,`playerTitle`,`playerCover`,`downloaded`,`type`,`typeText`,`masterId`,`coverBackgroundColors`,`titleBackgroundColor`,`dailyEaseDate`,`isBetterSleep`,`isRelax`,`forFreeDuration`,`unlockEndDate`,`forAB`,`audioUrlForAB`,`fgVoiceUrlForAB`,`bgVoiceUrlForAB`,`coverForAB`,`playerCoverForAB`,`audioDurationForAB`,`promoteTitle`,`master_id`,`master_name`,`master_avatar`,`master_description`,`master_introduction`,`master_type` FROM `VoiceContent` WHERE `id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // SQLite bind indices start at 1, so key i of the map is bound to parameter i + 1 in the map's
    // key order.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Without an id column no row can be matched to a key, so the method leaves _map unchanged.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // getColumnIndex returns -1 for a column the result lacks; every field copy below checks for
      // -1, so a missing column leaves that field at its default.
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
      // The query returns two id-like columns: masterId fills VoiceContent.masterId, while
      // master_id and the other master_ columns fill the nested Master. The _1 suffix keeps the
      // two index variables apart.
      final int _cursorIndexOfMasterId_1 = CursorUtil.getColumnIndex(_cursor, "master_id");
      final int _cursorIndexOfMasterName = CursorUtil.getColumnIndex(_cursor, "master_name");
      final int _cursorIndexOfMasterAvatar = CursorUtil.getColumnIndex(_cursor, "master_avatar");
      final int _cursorIndexOfMasterDescription = CursorUtil.getColumnIndex(_cursor, "master_description");
      final int _cursorIndexOfMasterIntroduction = CursorUtil.getColumnIndex(_cursor, "master_introduction");
      final int _cursorIndexOfMasterType = CursorUtil.getColumnIndex(_cursor, "master_type");
      while (_cursor.moveToNext()) {
        // Rows with a null id are skipped, and a row is used only if its id is one of the
        // requested keys.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          if (_map.containsKey(_tmpKey)) {
            final Master _tmpMaster;
            // A Master is built only if at least one of the six master_ columns is present and
            // non-null. If all of them are absent or null, master is set to null instead of an
            // empty object.
            if (!((_cursorIndexOfMasterId_1 == -1 || _cursor.isNull(_cursorIndexOfMasterId_1)) && (_cursorIndexOfMasterName == -1 || _cursor.isNull(_cursorIndexOfMasterName)) && (_cursorIndexOfMasterAvatar == -1 || _cursor.isNull(_cursorIndexOfMasterAvatar)) && (_cursorIndexOfMasterDescription == -1 || _cursor.isNull(_cursorIndexOfMasterDescription)) && (_cursorIndexOfMasterIntroduction == -1 || _cursor.isNull(_cursorIndexOfMasterIntroduction)) && (_cursorIndexOfMasterType == -1 || _cursor.isNull(_cursorIndexOfMasterType)))) {
              _tmpMaster = new Master();
              if (_cursorIndexOfMasterId_1 != -1) {
                _tmpMaster.id = _cursor.getLong(_cursorIndexOfMasterId_1);
              }
              if (_cursorIndexOfMasterName != -1) {
                _tmpMaster.name = _cursor.getString(_cursorIndexOfMasterName);
              }
              if (_cursorIndexOfMasterAvatar != -1) {
                _tmpMaster.avatar = _cursor.getString(_cursorIndexOfMasterAvatar);
              }
              if (_cursorIndexOfMasterDescription != -1) {
                _tmpMaster.description = _cursor.getString(_cursorIndexOfMasterDescription);
              }
              if (_cursorIndexOfMasterIntroduction != -1) {
                _tmpMaster.introduction = _cursor.getString(_cursorIndexOfMasterIntroduction);
              }
              if (_cursorIndexOfMasterType != -1) {
                _tmpMaster.type = _cursor.getString(_cursorIndexOfMasterType);
              }
            } else {
              _tmpMaster = null;
            }
            // Builds the VoiceContent field by field, copying only the columns the cursor has.
            final VoiceContent _item_1 = new VoiceContent();
            if (_cursorIndexOfId != -1) {
              _item_1.id = _cursor.getLong(_cursorIndexOfId);
            }
            if (_cursorIndexOfTitle != -1) {
              _item_1.title = _cursor.getString(_cursorIndexOfTitle);
            }
            if (_cursorIndexOfSubTitle != -1) {
              _item_1.subTitle = _cursor.getString(_cursorIndexOfSubTitle);
            }
            if (_cursorIndexOfVoiceUrl != -1) {
              _item_1.voiceUrl = _cursor.getString(_cursorIndexOfVoiceUrl);
            }
            if (_cursorIndexOfFgVoiceUrl != -1) {
              _item_1.fgVoiceUrl = _cursor.getString(_cursorIndexOfFgVoiceUrl);
            }
            if (_cursorIndexOfBgVoiceUrl != -1) {
              _item_1.bgVoiceUrl = _cursor.getString(_cursorIndexOfBgVoiceUrl);
            }
            if (_cursorIndexOfDuration != -1) {
              _item_1.duration = _cursor.getLong(_cursorIndexOfDuration);
            }
            if (_cursorIndexOfReaderName != -1) {
              _item_1.readerName = _cursor.getString(_cursorIndexOfReaderName);
            }
            if (_cursorIndexOfReaderAvatar != -1) {
              _item_1.readerAvatar = _cursor.getString(_cursorIndexOfReaderAvatar);
            }
            if (_cursorIndexOfAuthorName != -1) {
              _item_1.authorName = _cursor.getString(_cursorIndexOfAuthorName);
            }
            if (_cursorIndexOfDescription != -1) {
              _item_1.description = _cursor.getString(_cursorIndexOfDescription);
            }
            // Booleans are stored as integers: 0 reads as false and any other value, e.g. 1 or 2,
            // as true; the same rule holds for downloaded, isBetterSleep, isRelax and forAB.
            if (_cursorIndexOfIsVip != -1) {
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsVip);
              _item_1.isVip = _tmp != 0;
            }
            if (_cursorIndexOfCover != -1) {
              _item_1.cover = _cursor.getString(_cursorIndexOfCover);
            }
            if (_cursorIndexOfPlayerTitle != -1) {
              _item_1.playerTitle = _cursor.getString(_cursorIndexOfPlayerTitle);
            }
            if (_cursorIndexOfPlayerCover != -1) {
              _item_1.playerCover = _cursor.getString(_cursorIndexOfPlayerCover);
            }
            if (_cursorIndexOfDownloaded != -1) {
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfDownloaded);
              _item_1.downloaded = _tmp_1 != 0;
            }
            if (_cursorIndexOfType != -1) {
              _item_1.type = _cursor.getString(_cursorIndexOfType);
            }
            if (_cursorIndexOfTypeText != -1) {
              _item_1.typeText = _cursor.getString(_cursorIndexOfTypeText);
            }
            if (_cursorIndexOfMasterId != -1) {
              _item_1.masterId = _cursor.getLong(_cursorIndexOfMasterId);
            }
            if (_cursorIndexOfCoverBackgroundColors != -1) {
              final String _tmp_2;
              _tmp_2 = _cursor.getString(_cursorIndexOfCoverBackgroundColors);
              // The colors column holds one string that Converters turns into an int array;
              // forFreeDuration below is decoded the same way into a list of strings.
              _item_1.coverBackgroundColors = Converters.intArrayFromString(_tmp_2);
            }
            if (_cursorIndexOfTitleBackgroundColor != -1) {
              _item_1.titleBackgroundColor = _cursor.getInt(_cursorIndexOfTitleBackgroundColor);
            }
            if (_cursorIndexOfDailyEaseDate != -1) {
              _item_1.dailyEaseDate = _cursor.getLong(_cursorIndexOfDailyEaseDate);
            }
            if (_cursorIndexOfIsBetterSleep != -1) {
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsBetterSleep);
              _item_1.isBetterSleep = _tmp_3 != 0;
            }
            if (_cursorIndexOfIsRelax != -1) {
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsRelax);
              _item_1.isRelax = _tmp_4 != 0;
            }
            if (_cursorIndexOfForFreeDuration != -1) {
              final String _tmp_5;
              _tmp_5 = _cursor.getString(_cursorIndexOfForFreeDuration);
              _item_1.forFreeDuration = Converters.listStringFromString(_tmp_5);
            }
            if (_cursorIndexOfUnlockEndDate != -1) {
              _item_1.unlockEndDate = _cursor.getLong(_cursorIndexOfUnlockEndDate);
            }
            if (_cursorIndexOfForAB != -1) {
              final int _tmp_6;
              _tmp_6 = _cursor.getInt(_cursorIndexOfForAB);
              _item_1.forAB = _tmp_6 != 0;
            }
            if (_cursorIndexOfAudioUrlForAB != -1) {
              _item_1.audioUrlForAB = _cursor.getString(_cursorIndexOfAudioUrlForAB);
            }
            if (_cursorIndexOfFgVoiceUrlForAB != -1) {
              _item_1.fgVoiceUrlForAB = _cursor.getString(_cursorIndexOfFgVoiceUrlForAB);
            }
            if (_cursorIndexOfBgVoiceUrlForAB != -1) {
              _item_1.bgVoiceUrlForAB = _cursor.getString(_cursorIndexOfBgVoiceUrlForAB);
            }
            if (_cursorIndexOfCoverForAB != -1) {
              _item_1.coverForAB = _cursor.getString(_cursorIndexOfCoverForAB);
            }
            if (_cursorIndexOfPlayerCoverForAB != -1) {
              _item_1.playerCoverForAB = _cursor.getString(_cursorIndexOfPlayerCoverForAB);
            }
            if (_cursorIndexOfAudioDurationForAB != -1) {
              _item_1.audioDurationForAB = _cursor.getLong(_cursorIndexOfAudioDurationForAB);
            }
            if (_cursorIndexOfPromoteTitle != -1) {
              _item_1.promoteTitle = _cursor.getString(_cursorIndexOfPromoteTitle);
            }
            // Attaches the Master built above (possibly null). put then replaces the key's null
            // placeholder with the loaded object.
            _item_1.master = _tmpMaster;
            _map.put(_tmpKey, _item_1);
          }
        }
      }
    } finally {
      // The cursor is closed even when reading a row throws.
      _cursor.close();
    }
  }

  /**
   * Returns one TrackAndVoice per MusicPlaybackTrack row, in the cursor's order. The voice
   * contents are loaded in one batched query rather than one query per track.
   */
  @Override
  public List<TrackAndVoice> getTrackAndVoices() {
    final String _sql = "SELECT * FROM MusicPlaybackTrack";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Running both reads in one transaction lets the track rows and the VoiceContent rows they
    // refer to come from the same database state.
    __db.beginTransaction();
    try {
      // The cursor is read twice, first for keys and then for results, and is rewound between the
      // two passes.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        // Unlike the fetch method, these lookups throw if a column is missing, because every track
        // column is required here.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "mId");
        final int _cursorIndexOfMSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "mSourceId");
        final int _cursorIndexOfMSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "mSourceType");
        final int _cursorIndexOfMSourcePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "mSourcePosition");
        final int _cursorIndexOfMTagCode = CursorUtil.getColumnIndexOrThrow(_cursor, "mTagCode");
        // Duplicate mId values collapse into one key, so each VoiceContent is fetched once.
        // Example: tracks with mId 5, 5 and 9 give keys {5, 9} and a query with two placeholders.
        final LongSparseArray<VoiceContent> _collectionVoiceContent = new LongSparseArray<VoiceContent>();
        while (_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfMId)) {
            final long _tmpKey = _cursor.getLong(_cursorIndexOfMId);
            _collectionVoiceContent.put(_tmpKey, null);
          }
        }
        // Moves back before the first row so the next moveToNext reads row 0 again.
        _cursor.moveToPosition(-1);
        // Must run before the second pass, which only reads values this call has filled in.
        __fetchRelationshipVoiceContentAscnCalmEaseDomainModelVoiceContent(_collectionVoiceContent);
        final List<TrackAndVoice> _result = new ArrayList<TrackAndVoice>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final MusicPlaybackTrack _tmpTrack;
          // The track is null only when all six columns are null. Otherwise mId maps to itemId,
          // mSourceId to parentId, mSourceType to idType through Converters, mSourcePosition to
          // timestamp and mTagCode to title.
          if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfMId) && _cursor.isNull(_cursorIndexOfMSourceId) && _cursor.isNull(_cursorIndexOfMSourceType) && _cursor.isNull(_cursorIndexOfMSourcePosition) && _cursor.isNull(_cursorIndexOfMTagCode)) {
            _tmpTrack = null;
          } else {
            _tmpTrack = new MusicPlaybackTrack();
            _tmpTrack.id = _cursor.getLong(_cursorIndexOfId);
            _tmpTrack.itemId = _cursor.getLong(_cursorIndexOfMId);
            _tmpTrack.parentId = _cursor.getLong(_cursorIndexOfMSourceId);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfMSourceType);
            _tmpTrack.idType = Converters.intToIdType(_tmp);
            _tmpTrack.timestamp = _cursor.getLong(_cursorIndexOfMSourcePosition);
            _tmpTrack.title = _cursor.getString(_cursorIndexOfMTagCode);
          }
          final VoiceContent _tmpVoiceContent;
          // Tracks with the same mId get the same VoiceContent instance from the map. A key with
          // no VoiceContent row still holds null, so voiceContent is null.
          if (!_cursor.isNull(_cursorIndexOfMId)) {
            final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfMId);
            _tmpVoiceContent = _collectionVoiceContent.get(_tmpKey_1);
          } else {
            _tmpVoiceContent = null;
          }
          final TrackAndVoice _item = new TrackAndVoice();
          _item.track = _tmpTrack;
          _item.voiceContent = _tmpVoiceContent;
          _result.add(_item);
        }
        // Marked successful only after the whole list is built; if anything throws first,
        // endTransaction ends the transaction without committing.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // Closes the cursor and returns the statement to its pool before the transaction ends.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }
}
