/*
 * Stores and loads VoiceContent records in the SQLite table `VoiceContent` through Room. Each
 * record and its optional Master are flattened into forty columns. The constructor builds four
 * statement adapters: plain insert, insert-or-replace, delete by id and update by id. Each write
 * method runs one adapter inside a transaction. Each read method runs a SELECT, looks up every
 * column index by name and rebuilds the objects field by field, turning integer flags back into
 * booleans and decoding two text columns through Converters; a Master is rebuilt only when at
 * least one of its six columns holds a value.
 */
package cn.seltador.ease.storage.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.seltador.ease.domain.model.Master;
import cn.seltador.ease.domain.model.VoiceContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements VoiceContentDao against one RoomDatabase. Every write method opens its own
 * transaction and every read method opens and closes its own cursor, so no call needs another one
 * to run first.
 */
public final class VoiceContentDao_Impl implements VoiceContentDao {
  /**
   * Database that all four adapters and all three queries run against; it is fixed in the
   * constructor and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter whose SQL uses INSERT OR ABORT, so a row that breaks a constraint, such as a
   * duplicate id, raises an error instead of being skipped. insertAll uses it.
   */
  private final EntityInsertionAdapter<VoiceContent> __insertionAdapterOfVoiceContent;

  /**
   * Insert adapter whose SQL uses INSERT OR REPLACE, so a clash on a unique column swaps the old
   * row for the new one. insertOrUpdateAll uses it.
   */
  private final EntityInsertionAdapter<VoiceContent> __insertionAdapterOfVoiceContent_1;

  /**
   * Adapter that deletes one row matched only by the record's id. The delete method uses it.
   */
  private final EntityDeletionOrUpdateAdapter<VoiceContent> __deletionAdapterOfVoiceContent;

  /**
   * Adapter that rewrites every column of the row whose id matches the record's id. The update
   * method uses it.
   */
  private final EntityDeletionOrUpdateAdapter<VoiceContent> __updateAdapterOfVoiceContent;

  /**
   * Builds the four adapters once against the given database. Each adapter pairs a fixed SQL
   * string with a bind method, and the two must list columns in the same order.
   */
  public VoiceContentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVoiceContent = new EntityInsertionAdapter<VoiceContent>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the placeholder positions that bind fills: id is 1, promoteTitle
        // is 34 and master_id through master_type are 35 to 40. Adding a column means extending
        // this list, the placeholder count and bind together. If any of them drifts, values land
        // in the wrong column.
        return "INSERT OR ABORT INTO `VoiceContent` (`id`,`title`,`subTitle`,`voiceUrl`,`fgVoiceUrl`,`bgVoiceUrl`,`duration`,`readerName`,`readerAvatar`,`authorName`,`description`,`isVip`,`cover`,`playerTitle`,`playerCover`,`downloaded`,`type`,`typeText`,`masterId`,`coverBackgroundColors`,`titleBackgroundColor`,`dailyEaseDate`,`isBetterSleep`,`isRelax`,`forFreeDuration`,`unlockEndDate`,`forAB`,`audioUrlForAB`,`fgVoiceUrlForAB`,`bgVoiceUrlForAB`,`coverForAB`,`playerCoverForAB`,`audioDurationForAB`,`promoteTitle`,`master_id`,`master_name`,`master_avatar`,`master_description`,`master_introduction`,`master_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VoiceContent value) {
        // The id is written exactly as supplied, so the stored row keeps the caller's id. Because
        // it is a primitive long it can never be bound as NULL.
        stmt.bindLong(1, value.id);
        // Each nullable string is checked first because the Android statement binding rejects a
        // null passed to bindString with an IllegalArgumentException. Binding NULL explicitly
        // keeps the column empty instead.
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.subTitle == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.subTitle);
        }
        if (value.voiceUrl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.voiceUrl);
        }
        if (value.fgVoiceUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.fgVoiceUrl);
        }
        if (value.bgVoiceUrl == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.bgVoiceUrl);
        }
        // The duration is a primitive and is bound directly, so a missing value is stored as
        // whatever the field holds, typically 0.
        stmt.bindLong(7, value.duration);
        if (value.readerName == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.readerName);
        }
        if (value.readerAvatar == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.readerAvatar);
        }
        if (value.authorName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.authorName);
        }
        if (value.description == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.description);
        }
        final int _tmp;
        // Booleans are stored as integers: true becomes 1 and false becomes 0. The read methods
        // treat any nonzero value as true, so a stored 2 would still read back as true.
        _tmp = value.isVip ? 1 : 0;
        stmt.bindLong(12, _tmp);
        if (value.cover == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.cover);
        }
        if (value.playerTitle == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.playerTitle);
        }
        if (value.playerCover == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.playerCover);
        }
        final int _tmp_1;
        _tmp_1 = value.downloaded ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        if (value.type == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.type);
        }
        if (value.typeText == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.typeText);
        }
        // masterId is its own column, separate from the embedded master_id column at position 35.
        // The two are bound independently and nothing here keeps them equal.
        stmt.bindLong(19, value.masterId);
        // The colour array is turned into a single string by Converters before binding. If the
        // converter returns null, the column is set to NULL rather than passing null to
        // bindString.
        final String _tmp_2 = Converters.intArrayToString(value.coverBackgroundColors);
        if (_tmp_2 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_2);
        }
        // The colour and the date are primitives widened to long for binding. They always get a
        // numeric value, never NULL.
        stmt.bindLong(21, value.titleBackgroundColor);
        stmt.bindLong(22, value.dailyEaseDate);
        final int _tmp_3;
        _tmp_3 = value.isBetterSleep ? 1 : 0;
        stmt.bindLong(23, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isRelax ? 1 : 0;
        stmt.bindLong(24, _tmp_4);
        // forFreeDuration is encoded to text by Converters.stringArrayToString. The read methods
        // decode it with Converters.listStringFromString, so those two converters must agree on
        // the stored format.
        final String _tmp_5 = Converters.stringArrayToString(value.forFreeDuration);
        if (_tmp_5 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmp_5);
        }
        // unlockEndDate is a primitive, so it always stores a number, never NULL.
        stmt.bindLong(26, value.unlockEndDate);
        final int _tmp_6;
        // Same 1/0 encoding as the other flags; forAB is read back as true whenever the stored
        // integer is nonzero.
        _tmp_6 = value.forAB ? 1 : 0;
        stmt.bindLong(27, _tmp_6);
        if (value.audioUrlForAB == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.audioUrlForAB);
        }
        if (value.fgVoiceUrlForAB == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.fgVoiceUrlForAB);
        }
        if (value.bgVoiceUrlForAB == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.bgVoiceUrlForAB);
        }
        if (value.coverForAB == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.coverForAB);
        }
        if (value.playerCoverForAB == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.playerCoverForAB);
        }
        // audioDurationForAB is a primitive bound as a long, so it always stores a number, never
        // NULL.
        stmt.bindLong(33, value.audioDurationForAB);
        if (value.promoteTitle == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.promoteTitle);
        }
        // The embedded Master is flattened into columns 35 to 40. When it is present, its id is a
        // primitive and always binds a number. So a stored non-null Master always has a non-null
        // master_id, which the read methods use to rebuild it.
        final Master _tmpMaster = value.master;
        if (_tmpMaster != null) {
          stmt.bindLong(35, _tmpMaster.id);
          if (_tmpMaster.name == null) {
            stmt.bindNull(36);
          } else {
            stmt.bindString(36, _tmpMaster.name);
          }
          if (_tmpMaster.avatar == null) {
            stmt.bindNull(37);
          } else {
            stmt.bindString(37, _tmpMaster.avatar);
          }
          if (_tmpMaster.description == null) {
            stmt.bindNull(38);
          } else {
            stmt.bindString(38, _tmpMaster.description);
          }
          if (_tmpMaster.introduction == null) {
            stmt.bindNull(39);
          } else {
            stmt.bindString(39, _tmpMaster.introduction);
          }
          if (_tmpMaster.type == null) {
            stmt.bindNull(40);
          } else {
            stmt.bindString(40, _tmpMaster.type);
          }
        } else {
          // With no Master, all six embedded columns become NULL. The read methods treat exactly
          // this all-NULL pattern as "no Master" and set the field to null, so a null master
          // survives a round trip.
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
          stmt.bindNull(40);
        }
      }
    };
    // Same columns and binding as the ABORT adapter, but with INSERT OR REPLACE. When a row with
    // the same id already exists, SQLite deletes it and inserts this one, so every column comes
    // from the new object and nothing from the old row is kept.
    this.__insertionAdapterOfVoiceContent_1 = new EntityInsertionAdapter<VoiceContent>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `VoiceContent` (`id`,`title`,`subTitle`,`voiceUrl`,`fgVoiceUrl`,`bgVoiceUrl`,`duration`,`readerName`,`readerAvatar`,`authorName`,`description`,`isVip`,`cover`,`playerTitle`,`playerCover`,`downloaded`,`type`,`typeText`,`masterId`,`coverBackgroundColors`,`titleBackgroundColor`,`dailyEaseDate`,`isBetterSleep`,`isRelax`,`forFreeDuration`,`unlockEndDate`,`forAB`,`audioUrlForAB`,`fgVoiceUrlForAB`,`bgVoiceUrlForAB`,`coverForAB`,`playerCoverForAB`,`audioDurationForAB`,`promoteTitle`,`master_id`,`master_name`,`master_avatar`,`master_description`,`master_introduction`,`master_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VoiceContent value) {
        // The parameter layout must stay identical to the ABORT insert adapter and the update
        // adapter. All three share one column order and only their conflict handling differs.
        stmt.bindLong(1, value.id);
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.subTitle == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.subTitle);
        }
        if (value.voiceUrl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.voiceUrl);
        }
        if (value.fgVoiceUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.fgVoiceUrl);
        }
        if (value.bgVoiceUrl == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.bgVoiceUrl);
        }
        stmt.bindLong(7, value.duration);
        if (value.readerName == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.readerName);
        }
        if (value.readerAvatar == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.readerAvatar);
        }
        if (value.authorName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.authorName);
        }
        if (value.description == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.description);
        }
        final int _tmp;
        _tmp = value.isVip ? 1 : 0;
        stmt.bindLong(12, _tmp);
        if (value.cover == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.cover);
        }
        if (value.playerTitle == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.playerTitle);
        }
        if (value.playerCover == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.playerCover);
        }
        final int _tmp_1;
        _tmp_1 = value.downloaded ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        if (value.type == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.type);
        }
        if (value.typeText == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.typeText);
        }
        stmt.bindLong(19, value.masterId);
        final String _tmp_2 = Converters.intArrayToString(value.coverBackgroundColors);
        if (_tmp_2 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_2);
        }
        stmt.bindLong(21, value.titleBackgroundColor);
        stmt.bindLong(22, value.dailyEaseDate);
        final int _tmp_3;
        _tmp_3 = value.isBetterSleep ? 1 : 0;
        stmt.bindLong(23, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isRelax ? 1 : 0;
        stmt.bindLong(24, _tmp_4);
        final String _tmp_5 = Converters.stringArrayToString(value.forFreeDuration);
        if (_tmp_5 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmp_5);
        }
        stmt.bindLong(26, value.unlockEndDate);
        final int _tmp_6;
        _tmp_6 = value.forAB ? 1 : 0;
        stmt.bindLong(27, _tmp_6);
        if (value.audioUrlForAB == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.audioUrlForAB);
        }
        if (value.fgVoiceUrlForAB == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.fgVoiceUrlForAB);
        }
        if (value.bgVoiceUrlForAB == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.bgVoiceUrlForAB);
        }
        if (value.coverForAB == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.coverForAB);
        }
        if (value.playerCoverForAB == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.playerCoverForAB);
        }
        stmt.bindLong(33, value.audioDurationForAB);
        if (value.promoteTitle == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.promoteTitle);
        }
        // Same flattening as the other insert adapter. A non-null Master fills positions 35 to 40,
        // and a null Master writes six NULLs there.
        final Master _tmpMaster = value.master;
        if (_tmpMaster != null) {
          stmt.bindLong(35, _tmpMaster.id);
          if (_tmpMaster.name == null) {
            stmt.bindNull(36);
          } else {
            stmt.bindString(36, _tmpMaster.name);
          }
          if (_tmpMaster.avatar == null) {
            stmt.bindNull(37);
          } else {
            stmt.bindString(37, _tmpMaster.avatar);
          }
          if (_tmpMaster.description == null) {
            stmt.bindNull(38);
          } else {
            stmt.bindString(38, _tmpMaster.description);
          }
          if (_tmpMaster.introduction == null) {
            stmt.bindNull(39);
          } else {
            stmt.bindString(39, _tmpMaster.introduction);
          }
          if (_tmpMaster.type == null) {
            stmt.bindNull(40);
          } else {
            stmt.bindString(40, _tmpMaster.type);
          }
        } else {
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
          stmt.bindNull(40);
        }
      }
    };
    // Deletes by primary key only. No other field of the record is read, so a record holding
    // nothing but the right id is enough to delete a row.
    this.__deletionAdapterOfVoiceContent = new EntityDeletionOrUpdateAdapter<VoiceContent>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `VoiceContent` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VoiceContent value) {
        // If no row has this id, the DELETE affects zero rows and no error is raised.
        stmt.bindLong(1, value.id);
      }
    };
    // The SET clause writes all forty columns, id included, and the WHERE clause takes a
    // forty-first parameter. bind puts value.id in both places, so the id cannot change: for id 7
    // the statement becomes SET id = 7, ... WHERE id = 7.
    this.__updateAdapterOfVoiceContent = new EntityDeletionOrUpdateAdapter<VoiceContent>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `VoiceContent` SET `id` = ?,`title` = ?,`subTitle` = ?,`voiceUrl` = ?,`fgVoiceUrl` = ?,`bgVoiceUrl` = ?,`duration` = ?,`readerName` = ?,`readerAvatar` = ?,`authorName` = ?,`description` = ?,`isVip` = ?,`cover` = ?,`playerTitle` = ?,`playerCover` = ?,`downloaded` = ?,`type` = ?,`typeText` = ?,`masterId` = ?,`coverBackgroundColors` = ?,`titleBackgroundColor` = ?,`dailyEaseDate` = ?,`isBetterSleep` = ?,`isRelax` = ?,`forFreeDuration` = ?,`unlockEndDate` = ?,`forAB` = ?,`audioUrlForAB` = ?,`fgVoiceUrlForAB` = ?,`bgVoiceUrlForAB` = ?,`coverForAB` = ?,`playerCoverForAB` = ?,`audioDurationForAB` = ?,`promoteTitle` = ?,`master_id` = ?,`master_name` = ?,`master_avatar` = ?,`master_description` = ?,`master_introduction` = ?,`master_type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VoiceContent value) {
        // Positions 1 to 40 follow the same order and null handling as the insert adapters, so a
        // change to the column list must be made here too.
        stmt.bindLong(1, value.id);
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.subTitle == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.subTitle);
        }
        if (value.voiceUrl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.voiceUrl);
        }
        if (value.fgVoiceUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.fgVoiceUrl);
        }
        if (value.bgVoiceUrl == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.bgVoiceUrl);
        }
        stmt.bindLong(7, value.duration);
        if (value.readerName == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.readerName);
        }
        if (value.readerAvatar == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.readerAvatar);
        }
        if (value.authorName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.authorName);
        }
        if (value.description == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.description);
        }
        final int _tmp;
        _tmp = value.isVip ? 1 : 0;
        stmt.bindLong(12, _tmp);
        if (value.cover == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.cover);
        }
        if (value.playerTitle == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.playerTitle);
        }
        if (value.playerCover == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.playerCover);
        }
        final int _tmp_1;
        _tmp_1 = value.downloaded ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        if (value.type == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.type);
        }
        if (value.typeText == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.typeText);
        }
        stmt.bindLong(19, value.masterId);
        final String _tmp_2 = Converters.intArrayToString(value.coverBackgroundColors);
        if (_tmp_2 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_2);
        }
        stmt.bindLong(21, value.titleBackgroundColor);
        stmt.bindLong(22, value.dailyEaseDate);
        final int _tmp_3;
        _tmp_3 = value.isBetterSleep ? 1 : 0;
        stmt.bindLong(23, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isRelax ? 1 : 0;
        stmt.bindLong(24, _tmp_4);
        final String _tmp_5 = Converters.stringArrayToString(value.forFreeDuration);
        if (_tmp_5 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmp_5);
        }
        stmt.bindLong(26, value.unlockEndDate);
        final int _tmp_6;
        _tmp_6 = value.forAB ? 1 : 0;
        stmt.bindLong(27, _tmp_6);
        if (value.audioUrlForAB == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.audioUrlForAB);
        }
        if (value.fgVoiceUrlForAB == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.fgVoiceUrlForAB);
        }
        if (value.bgVoiceUrlForAB == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.bgVoiceUrlForAB);
        }
        if (value.coverForAB == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.coverForAB);
        }
        if (value.playerCoverForAB == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.playerCoverForAB);
        }
        stmt.bindLong(33, value.audioDurationForAB);
        if (value.promoteTitle == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.promoteTitle);
        }
        final Master _tmpMaster = value.master;
        if (_tmpMaster != null) {
          stmt.bindLong(35, _tmpMaster.id);
          if (_tmpMaster.name == null) {
            stmt.bindNull(36);
          } else {
            stmt.bindString(36, _tmpMaster.name);
          }
          if (_tmpMaster.avatar == null) {
            stmt.bindNull(37);
          } else {
            stmt.bindString(37, _tmpMaster.avatar);
          }
          if (_tmpMaster.description == null) {
            stmt.bindNull(38);
          } else {
            stmt.bindString(38, _tmpMaster.description);
          }
          if (_tmpMaster.introduction == null) {
            stmt.bindNull(39);
          } else {
            stmt.bindString(39, _tmpMaster.introduction);
          }
          if (_tmpMaster.type == null) {
            stmt.bindNull(40);
          } else {
            stmt.bindString(40, _tmpMaster.type);
          }
        } else {
          // A null Master clears all six embedded columns in the existing row, so an update cannot
          // keep an old Master while omitting it from the record.
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
          stmt.bindNull(40);
        }
        // The forty-first parameter fills the WHERE clause. If no stored row has this id, nothing
        // is updated and no error is raised.
        stmt.bindLong(41, value.id);
      }
    };
  }

  @Override
  public void insertAll(VoiceContent... content) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter runs its ABORT statement once per element of the array. The first constraint
      // failure throws, which skips setTransactionSuccessful below. An empty array inserts nothing
      // and commits an empty transaction.
      __insertionAdapterOfVoiceContent.insert(content);
      // Marking success only after every row was inserted means endTransaction commits the whole
      // batch or rolls all of it back. A duplicate id in the third element therefore also undoes
      // the first two.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs even when insert throws, so the transaction is always closed and
      // rolled back on failure.
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrUpdateAll(VoiceContent... content) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A REPLACE conflict does not throw, so only other failures abort the batch and roll it
      // back.
      __insertionAdapterOfVoiceContent_1.insert(content);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(VoiceContent content) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfVoiceContent.handle(content);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(VoiceContent content) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The OR ABORT clause makes a constraint violation throw, and the finally block then rolls
      // the transaction back.
      __updateAdapterOfVoiceContent.handle(content);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<VoiceContent> getAll() {
    final String _sql = "SELECT * FROM voicecontent";
    // The statement comes from Room's shared pool with zero bound arguments. It must be handed
    // back with release, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The query runs without a cancellation signal and without copying the cursor. Rows are read
    // straight from this cursor while it is open.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up by name once, before the loop. If the table lacks any
      // expected column, getColumnIndexOrThrow throws here, before a single row is built.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subTitle");
      final int _cursorIndexOfVoiceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceUrl");
      final int _cursorIndexOfFgVoiceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fgVoiceUrl");
      final int _cursorIndexOfBgVoiceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bgVoiceUrl");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfReaderName = CursorUtil.getColumnIndexOrThrow(_cursor, "readerName");
      final int _cursorIndexOfReaderAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "readerAvatar");
      final int _cursorIndexOfAuthorName = CursorUtil.getColumnIndexOrThrow(_cursor, "authorName");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfIsVip = CursorUtil.getColumnIndexOrThrow(_cursor, "isVip");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfPlayerTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "playerTitle");
      final int _cursorIndexOfPlayerCover = CursorUtil.getColumnIndexOrThrow(_cursor, "playerCover");
      final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTypeText = CursorUtil.getColumnIndexOrThrow(_cursor, "typeText");
      final int _cursorIndexOfMasterId = CursorUtil.getColumnIndexOrThrow(_cursor, "masterId");
      final int _cursorIndexOfCoverBackgroundColors = CursorUtil.getColumnIndexOrThrow(_cursor, "coverBackgroundColors");
      final int _cursorIndexOfTitleBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "titleBackgroundColor");
      final int _cursorIndexOfDailyEaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyEaseDate");
      final int _cursorIndexOfIsBetterSleep = CursorUtil.getColumnIndexOrThrow(_cursor, "isBetterSleep");
      final int _cursorIndexOfIsRelax = CursorUtil.getColumnIndexOrThrow(_cursor, "isRelax");
      final int _cursorIndexOfForFreeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "forFreeDuration");
      final int _cursorIndexOfUnlockEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockEndDate");
      final int _cursorIndexOfForAB = CursorUtil.getColumnIndexOrThrow(_cursor, "forAB");
      final int _cursorIndexOfAudioUrlForAB = CursorUtil.getColumnIndexOrThrow(_cursor, "audioUrlForAB");
      final int _cursorIndexOfFgVoiceUrlForAB = CursorUtil.getColumnIndexOrThrow(_cursor, "fgVoiceUrlForAB");
      final int _cursorIndexOfBgVoiceUrlForAB = CursorUtil.getColumnIndexOrThrow(_cursor, "bgVoiceUrlForAB");
      final int _cursorIndexOfCoverForAB = CursorUtil.getColumnIndexOrThrow(_cursor, "coverForAB");
      final int _cursorIndexOfPlayerCoverForAB = CursorUtil.getColumnIndexOrThrow(_cursor, "playerCoverForAB");
      final int _cursorIndexOfAudioDurationForAB = CursorUtil.getColumnIndexOrThrow(_cursor, "audioDurationForAB");
      final int _cursorIndexOfPromoteTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "promoteTitle");
      // The embedded Master columns get their own indices with suffixed names so they do not clash
      // with the record's own id, description and type.
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "master_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "master_name");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "master_avatar");
      final int _cursorIndexOfDescription_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "master_description");
      final int _cursorIndexOfIntroduction = CursorUtil.getColumnIndexOrThrow(_cursor, "master_introduction");
      final int _cursorIndexOfType_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "master_type");
      // The list is presized to the row count. With an empty table the loop never runs and an
      // empty list is returned, not null.
      final List<VoiceContent> _result = new ArrayList<VoiceContent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VoiceContent _item;
        _item = new VoiceContent();
        // getString returns null for a NULL cell, while getLong and getInt return 0 for one, so
        // numeric fields can never come back null.
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.subTitle = _cursor.getString(_cursorIndexOfSubTitle);
        _item.voiceUrl = _cursor.getString(_cursorIndexOfVoiceUrl);
        _item.fgVoiceUrl = _cursor.getString(_cursorIndexOfFgVoiceUrl);
        _item.bgVoiceUrl = _cursor.getString(_cursorIndexOfBgVoiceUrl);
        _item.duration = _cursor.getLong(_cursorIndexOfDuration);
        _item.readerName = _cursor.getString(_cursorIndexOfReaderName);
        _item.readerAvatar = _cursor.getString(_cursorIndexOfReaderAvatar);
        _item.authorName = _cursor.getString(_cursorIndexOfAuthorName);
        _item.description = _cursor.getString(_cursorIndexOfDescription);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsVip);
        // Any nonzero integer becomes true and 0 or NULL becomes false, matching the 1/0 written
        // by the adapters.
        _item.isVip = _tmp != 0;
        _item.cover = _cursor.getString(_cursorIndexOfCover);
        _item.playerTitle = _cursor.getString(_cursorIndexOfPlayerTitle);
        _item.playerCover = _cursor.getString(_cursorIndexOfPlayerCover);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDownloaded);
        _item.downloaded = _tmp_1 != 0;
        _item.type = _cursor.getString(_cursorIndexOfType);
        _item.typeText = _cursor.getString(_cursorIndexOfTypeText);
        _item.masterId = _cursor.getLong(_cursorIndexOfMasterId);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfCoverBackgroundColors);
        // The stored text is decoded back into the colour array by Converters. A NULL column
        // passes null to the converter.
        _item.coverBackgroundColors = Converters.intArrayFromString(_tmp_2);
        _item.titleBackgroundColor = _cursor.getInt(_cursorIndexOfTitleBackgroundColor);
        _item.dailyEaseDate = _cursor.getLong(_cursorIndexOfDailyEaseDate);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsBetterSleep);
        _item.isBetterSleep = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsRelax);
        _item.isRelax = _tmp_4 != 0;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfForFreeDuration);
        // forFreeDuration is rebuilt from text with listStringFromString, the counterpart used by
        // every read method here.
        _item.forFreeDuration = Converters.listStringFromString(_tmp_5);
        _item.unlockEndDate = _cursor.getLong(_cursorIndexOfUnlockEndDate);
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfForAB);
        _item.forAB = _tmp_6 != 0;
        _item.audioUrlForAB = _cursor.getString(_cursorIndexOfAudioUrlForAB);
        _item.fgVoiceUrlForAB = _cursor.getString(_cursorIndexOfFgVoiceUrlForAB);
        _item.bgVoiceUrlForAB = _cursor.getString(_cursorIndexOfBgVoiceUrlForAB);
        _item.coverForAB = _cursor.getString(_cursorIndexOfCoverForAB);
        _item.playerCoverForAB = _cursor.getString(_cursorIndexOfPlayerCoverForAB);
        _item.audioDurationForAB = _cursor.getLong(_cursorIndexOfAudioDurationForAB);
        _item.promoteTitle = _cursor.getString(_cursorIndexOfPromoteTitle);
        final Master _tmpMaster;
        // A Master is rebuilt unless all six embedded columns are NULL. For example, a row with
        // master_id 3 and every other master column NULL yields a Master with id 3 and null
        // strings. A row written with a null master yields null.
        if (!(_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfAvatar) && _cursor.isNull(_cursorIndexOfDescription_1) && _cursor.isNull(_cursorIndexOfIntroduction) && _cursor.isNull(_cursorIndexOfType_1))) {
          _tmpMaster = new Master();
          _tmpMaster.id = _cursor.getLong(_cursorIndexOfId_1);
          _tmpMaster.name = _cursor.getString(_cursorIndexOfName);
          _tmpMaster.avatar = _cursor.getString(_cursorIndexOfAvatar);
          _tmpMaster.description = _cursor.getString(_cursorIndexOfDescription_1);
          _tmpMaster.introduction = _cursor.getString(_cursorIndexOfIntroduction);
          _tmpMaster.type = _cursor.getString(_cursorIndexOfType_1);
        }  else  {
          _tmpMaster = null;
        }
        // The Master is attached after all other fields are set, so a row without Master data
        // leaves item.master null rather than an empty object.
        _item.master = _tmpMaster;
        _result.add(_item);
      }
      // The list holds one object per row and no object is reused between rows.
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled statement in finally frees both even when
      // building an object throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<VoiceContent> findByIds(Long[] ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM voicecontent WHERE id IN (");
    final int _inputSize = ids.length;
    // One "?" is appended per element, separated by commas. An array longer than SQLite's
    // host-parameter limit makes the statement fail to compile.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the array length, since the query has no other parameters.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null element is bound as NULL. id IN (NULL) never matches in SQL, so null ids find
      // nothing rather than throwing.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      // Placeholder positions start at 1 and advance once per element, keeping each id at the
      // position of its own "?".
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column lookup and row mapping repeat getAll. A change to the columns must be mirrored in
      // all three read methods.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subTitle");
      final int _cursorIndexOfVoiceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceUrl");
      final int _cursorIndexOfFgVoiceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fgVoiceUrl");
      final int _cursorIndexOfBgVoiceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bgVoiceUrl");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfReaderName = CursorUtil.getColumnIndexOrThrow(_cursor, "readerName");
      final int _cursorIndexOfReaderAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "readerAvatar");
      final int _cursorIndexOfAuthorName = CursorUtil.getColumnIndexOrThrow(_cursor, "authorName");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfIsVip = CursorUtil.getColumnIndexOrThrow(_cursor, "isVip");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfPlayerTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "playerTitle");
      final int _cursorIndexOfPlayerCover = CursorUtil.getColumnIndexOrThrow(_cursor, "playerCover");
      final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTypeText = CursorUtil.getColumnIndexOrThrow(_cursor, "typeText");
      final int _cursorIndexOfMasterId = CursorUtil.getColumnIndexOrThrow(_cursor, "masterId");
      final int _cursorIndexOfCoverBackgroundColors = CursorUtil.getColumnIndexOrThrow(_cursor, "coverBackgroundColors");
      final int _cursorIndexOfTitleBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "titleBackgroundColor");
      final int _cursorIndexOfDailyEaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyEaseDate");
      final int _cursorIndexOfIsBetterSleep = CursorUtil.getColumnIndexOrThrow(_cursor, "isBetterSleep");
      final int _cursorIndexOfIsRelax = CursorUtil.getColumnIndexOrThrow(_cursor, "isRelax");
      final int _cursorIndexOfForFreeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "forFreeDuration");
      final int _cursorIndexOfUnlockEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockEndDate");
      final int _cursorIndexOfForAB = CursorUtil.getColumnIndexOrThrow(_cursor, "forAB");
      final int _cursorIndexOfAudioUrlForAB = CursorUtil.getColumnIndexOrThrow(_cursor, "audioUrlForAB");
      final int _cursorIndexOfFgVoiceUrlForAB = CursorUtil.getColumnIndexOrThrow(_cursor, "fgVoiceUrlForAB");
      final int _cursorIndexOfBgVoiceUrlForAB = CursorUtil.getColumnIndexOrThrow(_cursor, "bgVoiceUrlForAB");
      final int _cursorIndexOfCoverForAB = CursorUtil.getColumnIndexOrThrow(_cursor, "coverForAB");
      final int _cursorIndexOfPlayerCoverForAB = CursorUtil.getColumnIndexOrThrow(_cursor, "playerCoverForAB");
      final int _cursorIndexOfAudioDurationForAB = CursorUtil.getColumnIndexOrThrow(_cursor, "audioDurationForAB");
      final int _cursorIndexOfPromoteTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "promoteTitle");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "master_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "master_name");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "master_avatar");
      final int _cursorIndexOfDescription_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "master_description");
      final int _cursorIndexOfIntroduction = CursorUtil.getColumnIndexOrThrow(_cursor, "master_introduction");
      final int _cursorIndexOfType_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "master_type");
      // Rows come back in SQLite's order, not the order of ids, and a repeated id still yields
      // that row only once. Missing ids are simply absent, so the list can be shorter than the
      // array.
      final List<VoiceContent> _result = new ArrayList<VoiceContent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VoiceContent _item_1;
        _item_1 = new VoiceContent();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        _item_1.title = _cursor.getString(_cursorIndexOfTitle);
        _item_1.subTitle = _cursor.getString(_cursorIndexOfSubTitle);
        _item_1.voiceUrl = _cursor.getString(_cursorIndexOfVoiceUrl);
        _item_1.fgVoiceUrl = _cursor.getString(_cursorIndexOfFgVoiceUrl);
        _item_1.bgVoiceUrl = _cursor.getString(_cursorIndexOfBgVoiceUrl);
        _item_1.duration = _cursor.getLong(_cursorIndexOfDuration);
        _item_1.readerName = _cursor.getString(_cursorIndexOfReaderName);
        _item_1.readerAvatar = _cursor.getString(_cursorIndexOfReaderAvatar);
        _item_1.authorName = _cursor.getString(_cursorIndexOfAuthorName);
        _item_1.description = _cursor.getString(_cursorIndexOfDescription);
        final boolean _tmpIsVip;
        // Nonzero means true, so this decoding matches getAll even though it skips the
        // intermediate int.
        _tmpIsVip = _cursor.getInt(_cursorIndexOfIsVip) != 0;
        _item_1.isVip = _tmpIsVip;
        _item_1.cover = _cursor.getString(_cursorIndexOfCover);
        _item_1.playerTitle = _cursor.getString(_cursorIndexOfPlayerTitle);
        _item_1.playerCover = _cursor.getString(_cursorIndexOfPlayerCover);
        final boolean _tmpDownloaded;
        _tmpDownloaded = _cursor.getInt(_cursorIndexOfDownloaded) != 0;
        _item_1.downloaded = _tmpDownloaded;
        _item_1.type = _cursor.getString(_cursorIndexOfType);
        _item_1.typeText = _cursor.getString(_cursorIndexOfTypeText);
        _item_1.masterId = _cursor.getLong(_cursorIndexOfMasterId);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCoverBackgroundColors);
        _item_1.coverBackgroundColors = Converters.intArrayFromString(_tmp);
        _item_1.titleBackgroundColor = _cursor.getInt(_cursorIndexOfTitleBackgroundColor);
        _item_1.dailyEaseDate = _cursor.getLong(_cursorIndexOfDailyEaseDate);
        final boolean _tmpIsBetterSleep;
        _tmpIsBetterSleep = _cursor.getInt(_cursorIndexOfIsBetterSleep) != 0;
        _item_1.isBetterSleep = _tmpIsBetterSleep;
        final boolean _tmpIsRelax;
        _tmpIsRelax = _cursor.getInt(_cursorIndexOfIsRelax) != 0;
        _item_1.isRelax = _tmpIsRelax;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfForFreeDuration);
        _item_1.forFreeDuration = Converters.listStringFromString(_tmp_1);
        _item_1.unlockEndDate = _cursor.getLong(_cursorIndexOfUnlockEndDate);
        final boolean _tmpForAB;
        _tmpForAB = _cursor.getInt(_cursorIndexOfForAB) != 0;
        _item_1.forAB = _tmpForAB;
        _item_1.audioUrlForAB = _cursor.getString(_cursorIndexOfAudioUrlForAB);
        _item_1.fgVoiceUrlForAB = _cursor.getString(_cursorIndexOfFgVoiceUrlForAB);
        _item_1.bgVoiceUrlForAB = _cursor.getString(_cursorIndexOfBgVoiceUrlForAB);
        _item_1.coverForAB = _cursor.getString(_cursorIndexOfCoverForAB);
        _item_1.playerCoverForAB = _cursor.getString(_cursorIndexOfPlayerCoverForAB);
        _item_1.audioDurationForAB = _cursor.getLong(_cursorIndexOfAudioDurationForAB);
        _item_1.promoteTitle = _cursor.getString(_cursorIndexOfPromoteTitle);
        final Master _tmpMaster;
        // Same rule as getAll: the Master stays null only when all six embedded columns are NULL.
        if (!(_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfAvatar) && _cursor.isNull(_cursorIndexOfDescription_1) && _cursor.isNull(_cursorIndexOfIntroduction) && _cursor.isNull(_cursorIndexOfType_1))) {
          _tmpMaster = new Master();
          _tmpMaster.id = _cursor.getLong(_cursorIndexOfId_1);
          _tmpMaster.name = _cursor.getString(_cursorIndexOfName);
          _tmpMaster.avatar = _cursor.getString(_cursorIndexOfAvatar);
          _tmpMaster.description = _cursor.getString(_cursorIndexOfDescription_1);
          _tmpMaster.introduction = _cursor.getString(_cursorIndexOfIntroduction);
          _tmpMaster.type = _cursor.getString(_cursorIndexOfType_1);
        }  else  {
          _tmpMaster = null;
        }
        _item_1.master = _tmpMaster;
        _result.add(_item_1);
      }
      // Returns an empty list when nothing matches; the result is never null.
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released on both the normal and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public VoiceContent findById(long id) {
    final String _sql = "SELECT * FROM voicecontent WHERE id = ? LIMIT 1";
    // Exactly one argument slot is acquired for the single placeholder in the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subTitle");
      final int _cursorIndexOfVoiceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceUrl");
      final int _cursorIndexOfFgVoiceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fgVoiceUrl");
      final int _cursorIndexOfBgVoiceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bgVoiceUrl");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfReaderName = CursorUtil.getColumnIndexOrThrow(_cursor, "readerName");
      final int _cursorIndexOfReaderAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "readerAvatar");
      final int _cursorIndexOfAuthorName = CursorUtil.getColumnIndexOrThrow(_cursor, "authorName");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfIsVip = CursorUtil.getColumnIndexOrThrow(_cursor, "isVip");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfPlayerTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "playerTitle");
      final int _cursorIndexOfPlayerCover = CursorUtil.getColumnIndexOrThrow(_cursor, "playerCover");
      final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTypeText = CursorUtil.getColumnIndexOrThrow(_cursor, "typeText");
      final int _cursorIndexOfMasterId = CursorUtil.getColumnIndexOrThrow(_cursor, "masterId");
      final int _cursorIndexOfCoverBackgroundColors = CursorUtil.getColumnIndexOrThrow(_cursor, "coverBackgroundColors");
      final int _cursorIndexOfTitleBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "titleBackgroundColor");
      final int _cursorIndexOfDailyEaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyEaseDate");
      final int _cursorIndexOfIsBetterSleep = CursorUtil.getColumnIndexOrThrow(_cursor, "isBetterSleep");
      final int _cursorIndexOfIsRelax = CursorUtil.getColumnIndexOrThrow(_cursor, "isRelax");
      final int _cursorIndexOfForFreeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "forFreeDuration");
      final int _cursorIndexOfUnlockEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockEndDate");
      final int _cursorIndexOfForAB = CursorUtil.getColumnIndexOrThrow(_cursor, "forAB");
      final int _cursorIndexOfAudioUrlForAB = CursorUtil.getColumnIndexOrThrow(_cursor, "audioUrlForAB");
      final int _cursorIndexOfFgVoiceUrlForAB = CursorUtil.getColumnIndexOrThrow(_cursor, "fgVoiceUrlForAB");
      final int _cursorIndexOfBgVoiceUrlForAB = CursorUtil.getColumnIndexOrThrow(_cursor, "bgVoiceUrlForAB");
      final int _cursorIndexOfCoverForAB = CursorUtil.getColumnIndexOrThrow(_cursor, "coverForAB");
      final int _cursorIndexOfPlayerCoverForAB = CursorUtil.getColumnIndexOrThrow(_cursor, "playerCoverForAB");
      final int _cursorIndexOfAudioDurationForAB = CursorUtil.getColumnIndexOrThrow(_cursor, "audioDurationForAB");
      final int _cursorIndexOfPromoteTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "promoteTitle");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "master_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "master_name");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "master_avatar");
      final int _cursorIndexOfDescription_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "master_description");
      final int _cursorIndexOfIntroduction = CursorUtil.getColumnIndexOrThrow(_cursor, "master_introduction");
      final int _cursorIndexOfType_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "master_type");
      final VoiceContent _result;
      // LIMIT 1 caps the result at one row. If moveToFirst finds none, the result is null instead
      // of an empty object.
      if(_cursor.moveToFirst()) {
        final Master _tmpMaster;
        // Here the Master is rebuilt before the VoiceContent is created, using the same
        // all-six-NULL test as the list queries.
        if (!(_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfAvatar) && _cursor.isNull(_cursorIndexOfDescription_1) && _cursor.isNull(_cursorIndexOfIntroduction) && _cursor.isNull(_cursorIndexOfType_1))) {
          _tmpMaster = new Master();
          _tmpMaster.id = _cursor.getLong(_cursorIndexOfId_1);
          _tmpMaster.name = _cursor.getString(_cursorIndexOfName);
          _tmpMaster.avatar = _cursor.getString(_cursorIndexOfAvatar);
          _tmpMaster.description = _cursor.getString(_cursorIndexOfDescription_1);
          _tmpMaster.introduction = _cursor.getString(_cursorIndexOfIntroduction);
          _tmpMaster.type = _cursor.getString(_cursorIndexOfType_1);
        }  else  {
          _tmpMaster = null;
        }
        // Field mapping matches getAll and findByIds. A new column must be read here as well, or
        // single-record lookups will leave it at its default.
        _result = new VoiceContent();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.subTitle = _cursor.getString(_cursorIndexOfSubTitle);
        _result.voiceUrl = _cursor.getString(_cursorIndexOfVoiceUrl);
        _result.fgVoiceUrl = _cursor.getString(_cursorIndexOfFgVoiceUrl);
        _result.bgVoiceUrl = _cursor.getString(_cursorIndexOfBgVoiceUrl);
        _result.duration = _cursor.getLong(_cursorIndexOfDuration);
        _result.readerName = _cursor.getString(_cursorIndexOfReaderName);
        _result.readerAvatar = _cursor.getString(_cursorIndexOfReaderAvatar);
        _result.authorName = _cursor.getString(_cursorIndexOfAuthorName);
        _result.description = _cursor.getString(_cursorIndexOfDescription);
        final boolean _tmpIsVip;
        _tmpIsVip = _cursor.getInt(_cursorIndexOfIsVip) != 0;
        _result.isVip = _tmpIsVip;
        _result.cover = _cursor.getString(_cursorIndexOfCover);
        _result.playerTitle = _cursor.getString(_cursorIndexOfPlayerTitle);
        _result.playerCover = _cursor.getString(_cursorIndexOfPlayerCover);
        final boolean _tmpDownloaded;
        _tmpDownloaded = _cursor.getInt(_cursorIndexOfDownloaded) != 0;
        _result.downloaded = _tmpDownloaded;
        _result.type = _cursor.getString(_cursorIndexOfType);
        _result.typeText = _cursor.getString(_cursorIndexOfTypeText);
        _result.masterId = _cursor.getLong(_cursorIndexOfMasterId);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCoverBackgroundColors);
        _result.coverBackgroundColors = Converters.intArrayFromString(_tmp);
        _result.titleBackgroundColor = _cursor.getInt(_cursorIndexOfTitleBackgroundColor);
        _result.dailyEaseDate = _cursor.getLong(_cursorIndexOfDailyEaseDate);
        final boolean _tmpIsBetterSleep;
        _tmpIsBetterSleep = _cursor.getInt(_cursorIndexOfIsBetterSleep) != 0;
        _result.isBetterSleep = _tmpIsBetterSleep;
        final boolean _tmpIsRelax;
        _tmpIsRelax = _cursor.getInt(_cursorIndexOfIsRelax) != 0;
        _result.isRelax = _tmpIsRelax;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfForFreeDuration);
        _result.forFreeDuration = Converters.listStringFromString(_tmp_1);
        _result.unlockEndDate = _cursor.getLong(_cursorIndexOfUnlockEndDate);
        final boolean _tmpForAB;
        _tmpForAB = _cursor.getInt(_cursorIndexOfForAB) != 0;
        _result.forAB = _tmpForAB;
        _result.audioUrlForAB = _cursor.getString(_cursorIndexOfAudioUrlForAB);
        _result.fgVoiceUrlForAB = _cursor.getString(_cursorIndexOfFgVoiceUrlForAB);
        _result.bgVoiceUrlForAB = _cursor.getString(_cursorIndexOfBgVoiceUrlForAB);
        _result.coverForAB = _cursor.getString(_cursorIndexOfCoverForAB);
        _result.playerCoverForAB = _cursor.getString(_cursorIndexOfPlayerCoverForAB);
        _result.audioDurationForAB = _cursor.getLong(_cursorIndexOfAudioDurationForAB);
        _result.promoteTitle = _cursor.getString(_cursorIndexOfPromoteTitle);
        // The Master built above is attached last and is null when the row carried no Master data.
        _result.master = _tmpMaster;
      } else {
        _result = null;
      }
      // Callers must check for null, since a missing id is reported by a null result rather than
      // an exception.
      return _result;
    } finally {
      // The cursor and the pooled statement are released whether a row was found, missing or the
      // mapping threw.
      _cursor.close();
      _statement.release();
    }
  }
}
