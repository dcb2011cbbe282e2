/*
 * Reads and writes Setting rows through Room, using one insertion adapter and one update adapter
 * built in the constructor and reused by every call. Inserts and updates run inside a transaction,
 * so a failure rolls back. findDataByUserId reads once on the calling thread, while findLatest,
 * findByUserId and getSize return LiveData that reruns its query whenever the setting table
 * changes. The update date moves through Converters as a nullable long, and each query repeats the
 * mapping from cursor to Setting.
 */
package cn.seltador.ease.storage.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class SettingDao_Impl implements SettingDao {

    private final RoomDatabase database;

    private final EntityInsertionAdapter<Setting> insertionAdapterOfSetting;

    private final EntityDeletionOrUpdateAdapter<Setting> updateAdapterOfSetting;


    public SettingDao_Impl(RoomDatabase __db) {
        this.database = __db;
        // createQuery supplies the SQL, and bind fills it for each Setting passed to insert.
        this.insertionAdapterOfSetting = new EntityInsertionAdapter<Setting>(__db) {
            @Override
            public String createQuery() {
                // With INSERT OR ABORT, a Setting whose id already exists makes the insert throw,
                // and insertAll's transaction then rolls back. An id of 0 is turned into NULL by
                // nullif, so SQLite can assign one if id is an integer primary key.
                return "INSERT OR ABORT INTO `Setting` (`id`,`homeCoverIndex`,`userId`,`menuId`,`updateDate`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Setting value) {
                // Positions match the column list: 1 id, 2 homeCoverIndex, 3 userId, 4 menuId, 5
                // updateDate.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.homeCoverIndex);
                stmt.bindLong(3, value.userId);
                stmt.bindLong(4, value.menuId);
                // A null from the converter is stored as SQL NULL.
                final Long _tmp = Converters.dateToTimestamp(value.updateDate);
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp);
                }
            }
        };
        this.updateAdapterOfSetting = new EntityDeletionOrUpdateAdapter<Setting>(__db) {
            @Override
            public String createQuery() {
                // Rewrites every column and selects the row by the sixth placeholder, the same id,
                // so the key is left as is. With no matching row, nothing changes.
                return "UPDATE OR ABORT `Setting` SET `id` = ?,`homeCoverIndex` = ?,`userId` = ?,`menuId` = ?,`updateDate` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Setting value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.homeCoverIndex);
                stmt.bindLong(3, value.userId);
                stmt.bindLong(4, value.menuId);
                final Long _tmp = Converters.dateToTimestamp(value.updateDate);
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp);
                }
                // The same id is bound again for the WHERE clause.
                stmt.bindLong(6, value.id);
            }
        };
    }

    @Override
    public void insertAll(Setting... settings) {
        // Room check before blocking work. The whole varargs batch is one transaction, so one
        // failing row undoes every earlier row.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapterOfSetting.insert(settings);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<Setting> findLatest() {
        // Picks the highest updateDate. SQLite sorts NULL lowest, so rows with no date come last:
        // with dates 100, NULL and 200, the row with 200 is returned.
        final String _sql = "SELECT * FROM setting order by updateDate desc LIMIT 1";
        // Kept for the life of the LiveData and released only in finalize, since the callable
        // reuses it on every rerun.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The tracker reruns the callable after any write to the setting table. false means the
        // callable is not run inside a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"setting"}, false, new Callable<Setting>() {
            @Override
            public Setting call() throws Exception {
                final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
                try {
                    // Columns are found by name, so a renamed or missing column throws here rather
                    // than returning wrong data.
                    final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfHomeCoverIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "homeCoverIndex");
                    final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
                    final int _cursorIndexOfMenuId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "menuId");
                    final int _cursorIndexOfUpdateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
                    final Setting _result;
                    // With no rows, the LiveData value is null, not an empty Setting.
                    if(_cursor.moveToFirst()) {
                        _result = new Setting();
                        // id is read as an int, while the other numeric columns are read as long.
                        _result.id = _cursor.getInt(_cursorIndexOfId);
                        _result.homeCoverIndex = _cursor.getLong(_cursorIndexOfHomeCoverIndex);
                        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
                        _result.menuId = _cursor.getLong(_cursorIndexOfMenuId);
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfUpdateDate);
                        }
                        // A NULL column gives the converter null instead of 0.
                        _result.updateDate = Converters.fromTimestamp(_tmp);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<Setting> findByUserId(long userId) {
        // There is no ORDER BY, so when several rows share the userId, the query does not say
        // which one SQLite returns.
        final String _sql = "SELECT * FROM setting WHERE userId = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The argument is bound once, so every rerun of the LiveData queries the same userId.
        _statement.bindLong(_argIndex, userId);
        return database.getInvalidationTracker().createLiveData(new String[]{"setting"}, false, new Callable<Setting>() {
            @Override
            public Setting call() throws Exception {
                final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfHomeCoverIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "homeCoverIndex");
                    final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
                    final int _cursorIndexOfMenuId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "menuId");
                    final int _cursorIndexOfUpdateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
                    final Setting _result;
                    if(_cursor.moveToFirst()) {
                        _result = new Setting();
                        _result.id = _cursor.getInt(_cursorIndexOfId);
                        _result.homeCoverIndex = _cursor.getLong(_cursorIndexOfHomeCoverIndex);
                        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
                        _result.menuId = _cursor.getLong(_cursorIndexOfMenuId);
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfUpdateDate);
                        }
                        _result.updateDate = Converters.fromTimestamp(_tmp);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Setting findDataByUserId(long userId) {
        // Same query as findByUserId, but run once on the calling thread and returned directly.
        final String _sql = "SELECT * FROM setting WHERE userId = ? LIMIT 1";
        // Pooled query with one argument, released in the finally below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfHomeCoverIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "homeCoverIndex");
            final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfMenuId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "menuId");
            final int _cursorIndexOfUpdateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
            final Setting _result;
            // When no row matches, the caller gets null.
            if(_cursor.moveToFirst()) {
                _result = new Setting();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.homeCoverIndex = _cursor.getLong(_cursorIndexOfHomeCoverIndex);
                _result.userId = _cursor.getLong(_cursorIndexOfUserId);
                _result.menuId = _cursor.getLong(_cursorIndexOfMenuId);
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfUpdateDate);
                }
                _result.updateDate = Converters.fromTimestamp(_tmp);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Both steps run even if mapping throws, so the cursor and the pooled statement are
            // let go.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void update(Setting setting) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Updates by id inside a transaction. A constraint failure aborts and rolls back, and
            // a missing id changes no row.
            updateAdapterOfSetting.handle(setting);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<Long> getSize() {
        // count(*) gives one row even on an empty table, so in that case the value is 0 rather
        // than null.
        final String _sql = "SELECT count(*) FROM setting";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return database.getInvalidationTracker().createLiveData(new String[]{"setting"}, false, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                // The cursor is closed in finally, while the statement stays open for later
                // reruns.
                final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
                try {
                    final Long _result;
                    if(_cursor.moveToFirst()) {
                        final Long _tmp;
                        // Column 0 is the only column the count query returns.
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

            @Override
            public void finalize() {
                // Returns the pooled statement once the callable itself is collected.
                _statement.release();
            }
        });
    }
}
