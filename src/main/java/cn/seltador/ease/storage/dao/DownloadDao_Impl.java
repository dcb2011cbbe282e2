/*
 * Implements DownloadDao with Room over a Download table holding an id, voiceId, ambianceId,
 * userId and seven boolean flags stored as 0 or 1. Writes go through insert, delete and update
 * adapters and two shared delete statements, all built once in the constructor, and each write
 * runs inside its own transaction. Blocking reads acquire a pooled RoomSQLiteQuery, bind arguments
 * in placeholder order, copy cursor rows field by field into new Download objects, and release the
 * cursor and query in finally blocks. getSize instead returns LiveData that Room runs again
 * whenever the download table changes.
 */
package cn.seltador.ease.storage.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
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

public final class DownloadDao_Impl implements DownloadDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<Download> __insertionAdapterOfDownload;

    private final EntityDeletionOrUpdateAdapter<Download> __deletionAdapterOfDownload;

    private final EntityDeletionOrUpdateAdapter<Download> __updateAdapterOfDownload;

    /**
     * A SharedSQLiteStatement keeps one compiled statement for reuse: acquire hands it out and
     * release returns it, and a caller that finds it in use gets a fresh one, so every acquire
     * must be paired with a release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByAmbianceId;

    public DownloadDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDownload = new EntityInsertionAdapter<Download>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so the database assigns the key itself,
                // while any other id is inserted as given; OR ABORT makes a constraint clash throw
                // and undo only this statement. Example: a new Download with id 0 gets an assigned
                // key, one with id 7 is stored as 7.
                return "INSERT OR ABORT INTO `Download` (`id`,`voiceId`,`ambianceId`,`voice`,`fgVoice`,`bgVoice`,`audio`,`video`,`image`,`userId`,`received`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Download value) {
                // Placeholder numbers follow the column list in createQuery, so a column added or
                // moved needs both changed together; booleans go in as 1 or 0 because SQLite has
                // no boolean type, and the read methods turn any nonzero value back into true.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.voiceId);
                stmt.bindLong(3, value.ambianceId);
                final int _tmp;
                _tmp = value.voice ? 1 : 0;
                stmt.bindLong(4, _tmp);
                final int _tmp_1;
                _tmp_1 = value.fgVoice ? 1 : 0;
                stmt.bindLong(5, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.bgVoice ? 1 : 0;
                stmt.bindLong(6, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.audio ? 1 : 0;
                stmt.bindLong(7, _tmp_3);
                final int _tmp_4;
                _tmp_4 = value.video ? 1 : 0;
                stmt.bindLong(8, _tmp_4);
                final int _tmp_5;
                _tmp_5 = value.image ? 1 : 0;
                stmt.bindLong(9, _tmp_5);
                stmt.bindLong(10, value.userId);
                final int _tmp_6;
                _tmp_6 = value.received ? 1 : 0;
                stmt.bindLong(11, _tmp_6);
            }
        };
        // The deletion and update adapters share one type; handle runs the adapter's statement
        // once for the Download passed.
        this.__deletionAdapterOfDownload = new EntityDeletionOrUpdateAdapter<Download>(__db) {
            @Override
            public String createQuery() {
                // Only the id of the passed Download is used; its other fields need not match the
                // stored row.
                return "DELETE FROM `Download` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Download value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfDownload = new EntityDeletionOrUpdateAdapter<Download>(__db) {
            @Override
            public String createQuery() {
                // The row is found by its current id and SET id writes that same value back, so
                // this update cannot change a key; a Download whose id matches no row changes
                // nothing and raises no error.
                return "UPDATE OR ABORT `Download` SET `id` = ?,`voiceId` = ?,`ambianceId` = ?,`voice` = ?,`fgVoice` = ?,`bgVoice` = ?,`audio` = ?,`video` = ?,`image` = ?,`userId` = ?,`received` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Download value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.voiceId);
                stmt.bindLong(3, value.ambianceId);
                final int _tmp;
                _tmp = value.voice ? 1 : 0;
                stmt.bindLong(4, _tmp);
                final int _tmp_1;
                _tmp_1 = value.fgVoice ? 1 : 0;
                stmt.bindLong(5, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.bgVoice ? 1 : 0;
                stmt.bindLong(6, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.audio ? 1 : 0;
                stmt.bindLong(7, _tmp_3);
                final int _tmp_4;
                _tmp_4 = value.video ? 1 : 0;
                stmt.bindLong(8, _tmp_4);
                final int _tmp_5;
                _tmp_5 = value.image ? 1 : 0;
                stmt.bindLong(9, _tmp_5);
                stmt.bindLong(10, value.userId);
                final int _tmp_6;
                _tmp_6 = value.received ? 1 : 0;
                stmt.bindLong(11, _tmp_6);
                // The twelfth placeholder is the WHERE id and must stay last to match createQuery.
                stmt.bindLong(12, value.id);
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Lowercase download names the same table as `Download`, since SQLite compares
                // table names without regard to case.
                final String _query = "DELETE FROM download WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByAmbianceId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // There is no userId condition, so rows of every user with this ambianceId are
                // removed.
                final String _query = "DELETE FROM download WHERE ambianceId = ?";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(Download... downloads) {
        // Room throws here when the thread is inside a suspending transaction, which this blocking
        // call must not run within.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All rows go in within one transaction: if any row aborts, the exception skips
            // setTransactionSuccessful and endTransaction rolls back the rows already inserted; an
            // empty array commits nothing.
            __insertionAdapterOfDownload.insert(downloads);
            __db.setTransactionSuccessful();
        } finally {
            // Placed in finally so the transaction is always closed; it commits only when
            // setTransactionSuccessful was reached.
            __db.endTransaction();
        }
    }

    @Override
    public void delete(Download download) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the number of rows removed, which is dropped here, so deleting a row
            // that is already gone is silent.
            __deletionAdapterOfDownload.handle(download);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(Download download) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfDownload.handle(download);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteById(final int id) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired and bound before the transaction starts and released
        // only after endTransaction in finally, so it goes back for reuse even when the delete
        // throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        _stmt.bindLong(1, id);
        __db.beginTransaction();
        try {
            // The affected-row count is discarded; an id with no row deletes nothing.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override
    public void deleteByAmbianceId(final int ambianceId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAmbianceId.acquire();
        // The int argument is widened to long for binding; ambianceId is read back as a long in
        // the find methods.
        _stmt.bindLong(1, ambianceId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByAmbianceId.release(_stmt);
        }
    }

    @Override
    public List<Download> getAll(final long userId) {
        final String _sql = "SELECT * FROM download WHERE userId = ?";
        // The second argument is the number of placeholders; the query comes from a shared pool
        // and must be released, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        // false asks for the cursor as returned, without copying it into memory, and null passes
        // no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indexes are looked up by name once before the loop, so the column order of SELECT *
            // does not matter; a missing column throws IllegalArgumentException.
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
            // The list is sized from the row count; a user with no downloads gets an empty list,
            // never null.
            final List<Download> _result = new ArrayList<Download>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Download _item;
                _item = new Download();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.voiceId = _cursor.getLong(_cursorIndexOfVoiceId);
                _item.ambianceId = _cursor.getLong(_cursorIndexOfAmbianceId);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfVoice);
                // Any nonzero stored value becomes true, e.g. 1 or 2 both read as true and only 0
                // reads as false.
                _item.voice = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfFgVoice);
                _item.fgVoice = _tmp_1 != 0;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfBgVoice);
                _item.bgVoice = _tmp_2 != 0;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfAudio);
                _item.audio = _tmp_3 != 0;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfVideo);
                _item.video = _tmp_4 != 0;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfImage);
                _item.image = _tmp_5 != 0;
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfReceived);
                _item.received = _tmp_6 != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs on success or exception: the cursor is closed first, then the query goes back
            // to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<Long> getSize() {
        // Counts the rows of every user, since there is no userId filter; the single query object
        // acquired below serves every refresh.
        final String _sql = "SELECT count(*) FROM download";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Room watches the download table and runs call() off the main thread while the LiveData
        // has active observers, again each time a write invalidates that table; false means the
        // query is not wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"download"},
                false, new Callable<Long>() {
                    @Override
                    public Long call() throws Exception {
                        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                        try {
                            final Long _result;
                            // A missing row or a NULL column yields a null value rather than an
                            // exception.
                            if (_cursor.moveToFirst()) {
                                final Long _tmp;
                                if (_cursor.isNull(0)) {
                                    _tmp = null;
                                } else {
                                    _tmp = _cursor.getLong(0);
                                }
                                _result = _tmp;
                            } else {
                                _result = null;
                            }
                            return _result;
                        } finally {
                            _cursor.close();
                        }
                    }

                    // _statement.release() runs only when this callable is finalized, not after each
                    // query, because every re-run of call() uses the same _statement.
                    @Override
                    protected void finalize() {
                        _statement.release();
                    }
                });
    }

    @Override
    public Download findByVoiceId(final long voiceId, final long userId) {
        // LIMIT 1 returns at most one match; with several rows for the same user and voice, which
        // one comes back is not fixed because there is no ORDER BY.
        final String _sql = "SELECT * FROM download WHERE userId = ? AND voiceId = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // Binding follows placeholder order in the SQL, so userId goes to index 1 and voiceId to
        // index 2, although the method takes voiceId first.
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, voiceId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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
            final Download _result;
            // No matching row gives null, so callers must check the result before use.
            if (_cursor.moveToFirst()) {
                _result = new Download();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.voiceId = _cursor.getLong(_cursorIndexOfVoiceId);
                _result.ambianceId = _cursor.getLong(_cursorIndexOfAmbianceId);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfVoice);
                _result.voice = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfFgVoice);
                _result.fgVoice = _tmp_1 != 0;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfBgVoice);
                _result.bgVoice = _tmp_2 != 0;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfAudio);
                _result.audio = _tmp_3 != 0;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfVideo);
                _result.video = _tmp_4 != 0;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfImage);
                _result.image = _tmp_5 != 0;
                _result.userId = _cursor.getLong(_cursorIndexOfUserId);
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfReceived);
                _result.received = _tmp_6 != 0;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Download findByAmbianceId(final long ambianceId, final long userId) {
        // Same lookup as findByVoiceId but matching ambianceId; the userId placeholder again comes
        // first.
        final String _sql = "SELECT * FROM download WHERE userId = ? AND ambianceId = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, ambianceId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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
            final Download _result;
            // Returns null when this user has no row for the ambianceId.
            if (_cursor.moveToFirst()) {
                _result = new Download();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.voiceId = _cursor.getLong(_cursorIndexOfVoiceId);
                _result.ambianceId = _cursor.getLong(_cursorIndexOfAmbianceId);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfVoice);
                _result.voice = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfFgVoice);
                _result.fgVoice = _tmp_1 != 0;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfBgVoice);
                _result.bgVoice = _tmp_2 != 0;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfAudio);
                _result.audio = _tmp_3 != 0;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfVideo);
                _result.video = _tmp_4 != 0;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfImage);
                _result.image = _tmp_5 != 0;
                _result.userId = _cursor.getLong(_cursorIndexOfUserId);
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfReceived);
                _result.received = _tmp_6 != 0;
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
