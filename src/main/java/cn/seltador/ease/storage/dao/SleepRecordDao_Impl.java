/*
 * Stores SleepRecord rows through Room. The constructor builds an insertion adapter, a deletion
 * adapter, an update adapter and a shared delete-all statement once, and every call reuses them.
 * Each write runs in a transaction that rolls back if the work throws. findLatest returns LiveData
 * that reruns its query whenever the sleeprecord table changes. Booleans are kept as 1 or 0, and
 * dates go through Converters as nullable longs.
 */
package cn.seltador.ease.storage.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class SleepRecordDao_Impl implements SleepRecordDao {

    private final RoomDatabase database;

    private final EntityInsertionAdapter<SleepRecord> insertionAdapterOfSleepRecord;

    private final EntityDeletionOrUpdateAdapter<SleepRecord> deletionAdapterOfSleepRecord;

    private final EntityDeletionOrUpdateAdapter<SleepRecord> updateAdapterOfSleepRecord;

    /**
     * Holds the delete-all SQL; acquire and release let calls share one compiled statement.
     */
    private final SharedSQLiteStatement preparedStmtOfDeleteUserRecord;


    public SleepRecordDao_Impl(RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapterOfSleepRecord = new EntityInsertionAdapter<SleepRecord>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE overwrites a row that already holds this key. nullif turns an
                // id of 0 into NULL, so SQLite can pick a new key when id is an integer primary
                // key.
                return "INSERT OR REPLACE INTO `SleepRecord` (`id`,`userId`,`consumed`,`cancel`,`createTime`,`endTime`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SleepRecord value) {
                // Positions follow the column list: 1 id, 2 userId, 3 consumed, 4 cancel, 5
                // createTime, 6 endTime.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.userId);
                final int _tmp;
                // Booleans are stored as 1 for true and 0 for false.
                _tmp = value.consumed ? 1 : 0;
                stmt.bindLong(3, _tmp);
                final int _tmp_1;
                _tmp_1 = value.cancel ? 1 : 0;
                stmt.bindLong(4, _tmp_1);
                // A null from the converter is stored as SQL NULL.
                final Long _tmp_2 = Converters.dateToTimestamp(value.createTime);
                if (_tmp_2 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp_2);
                }
                final Long _tmp_3 = Converters.dateToTimestamp(value.endTime);
                if (_tmp_3 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, _tmp_3);
                }
            }
        };
        this.deletionAdapterOfSleepRecord = new EntityDeletionOrUpdateAdapter<SleepRecord>(__db) {
            @Override
            public String createQuery() {
                // Deletes by id only. The other fields of the passed record are ignored, and an id
                // with no row deletes nothing.
                return "DELETE FROM `SleepRecord` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SleepRecord value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.updateAdapterOfSleepRecord = new EntityDeletionOrUpdateAdapter<SleepRecord>(__db) {
            @Override
            public String createQuery() {
                // Rewrites every column and uses the seventh placeholder, the same id, to find the
                // row.
                return "UPDATE OR ABORT `SleepRecord` SET `id` = ?,`userId` = ?,`consumed` = ?,`cancel` = ?,`createTime` = ?,`endTime` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SleepRecord value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.userId);
                final int _tmp;
                _tmp = value.consumed ? 1 : 0;
                stmt.bindLong(3, _tmp);
                final int _tmp_1;
                _tmp_1 = value.cancel ? 1 : 0;
                stmt.bindLong(4, _tmp_1);
                final Long _tmp_2 = Converters.dateToTimestamp(value.createTime);
                if (_tmp_2 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp_2);
                }
                final Long _tmp_3 = Converters.dateToTimestamp(value.endTime);
                if (_tmp_3 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, _tmp_3);
                }
                stmt.bindLong(7, value.id);
            }
        };
        this.preparedStmtOfDeleteUserRecord = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so this clears every sleep record, whatever its
                // userId.
                final String _query = "DELETE FROM sleeprecord";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(SleepRecord... sleepRecords) {
        // Room check before blocking work. The batch runs in one transaction, so a failure rolls
        // back all the inserts.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapterOfSleepRecord.insert(sleepRecords);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(SleepRecord record) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            deletionAdapterOfSleepRecord.handle(record);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<SleepRecord> findLatest() {
        // Latest here means the highest id, not the latest createTime.
        final String _sql = "SELECT * FROM sleeprecord order by id desc LIMIT 1";
        // Held for the life of the LiveData and released in finalize, since every rerun reuses it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Reruns the callable after each write to sleeprecord, outside a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"sleeprecord"}, false, new Callable<SleepRecord>() {
            @Override
            public SleepRecord call() throws Exception {
                final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
                try {
                    // Columns are found by name, and a missing one throws.
                    final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
                    final int _cursorIndexOfConsumed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "consumed");
                    final int _cursorIndexOfCancel = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cancel");
                    final int _cursorIndexOfCreateTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
                    final int _cursorIndexOfEndTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
                    final SleepRecord _result;
                    if(_cursor.moveToFirst()) {
                        _result = new SleepRecord();
                        _result.id = _cursor.getLong(_cursorIndexOfId);
                        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfConsumed);
                        // Any nonzero value reads back as true.
                        _result.consumed = _tmp != 0;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfCancel);
                        _result.cancel = _tmp_1 != 0;
                        final Long _tmp_2;
                        // NULL is checked first so the converter receives null, not a number.
                        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfCreateTime);
                        }
                        _result.createTime = Converters.fromTimestamp(_tmp_2);
                        final Long _tmp_3;
                        if (_cursor.isNull(_cursorIndexOfEndTime)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getLong(_cursorIndexOfEndTime);
                        }
                        _result.endTime = Converters.fromTimestamp(_tmp_3);
                    } else {
                        // On an empty table, the LiveData value is null.
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Only the cursor closes here; the statement outlives each run.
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
    public void deleteUserRecord() {
        database.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and handed back in finally,
        // after the transaction ends.
        final SupportSQLiteStatement _stmt = preparedStmtOfDeleteUserRecord.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            preparedStmtOfDeleteUserRecord.release(_stmt);
        }
    }

    @Override
    public void update(SleepRecord sleepRecord) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Updates the row matching the id. UPDATE OR ABORT aborts the statement on a
            // constraint failure, and the transaction then rolls back.
            updateAdapterOfSleepRecord.handle(sleepRecord);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
