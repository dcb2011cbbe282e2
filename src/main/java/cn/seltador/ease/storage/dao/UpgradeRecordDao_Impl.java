/*
 * Stores and finds UpgradeRecord rows, each made up only of its id, through a Room database. The
 * constructor builds insert, delete and update adapters that all bind just that id. insertAll,
 * delete and update each run an adapter inside one transaction, and findById maps the first
 * matching row or returns null.
 */
package cn.seltador.ease.storage.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class UpgradeRecordDao_Impl implements UpgradeRecordDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<UpgradeRecord> __insertionAdapterOfUpgradeRecord;

    private final EntityDeletionOrUpdateAdapter<UpgradeRecord> __deletionAdapterOfUpgradeRecord;

    private final EntityDeletionOrUpdateAdapter<UpgradeRecord> __updateAdapterOfUpgradeRecord;

    public UpgradeRecordDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUpgradeRecord = new EntityInsertionAdapter<UpgradeRecord>(__db) {
            @Override
            public String createQuery() {
                // The id is bound exactly as given, with no nullif, so an id of 0 is stored as 0;
                // a duplicate id aborts the insert.
                return "INSERT OR ABORT INTO `UpgradeRecord` (`id`) VALUES (?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UpgradeRecord value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__deletionAdapterOfUpgradeRecord = new EntityDeletionOrUpdateAdapter<UpgradeRecord>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `UpgradeRecord` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UpgradeRecord value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfUpgradeRecord = new EntityDeletionOrUpdateAdapter<UpgradeRecord>(__db) {
            @Override
            public String createQuery() {
                // The record holds only its key, so SET and WHERE both receive the same id; a
                // matching row keeps its value and a missing one is left alone.
                return "UPDATE OR ABORT `UpgradeRecord` SET `id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UpgradeRecord value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.id);
            }
        };
    }

    @Override
    public void insertAll(final UpgradeRecord... upgradeRecords) {
        // Rejects this blocking write while a suspending transaction is in progress.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // A throw from any record skips setTransactionSuccessful, so endTransaction rolls back
            // every record inserted by this call.
            __insertionAdapterOfUpgradeRecord.insert(upgradeRecords);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final UpgradeRecord upgradeRecord) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Deletes by id; if no row has that id, nothing happens and no exception is raised.
            __deletionAdapterOfUpgradeRecord.handle(upgradeRecord);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final UpgradeRecord upgradeRecord) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfUpgradeRecord.handle(upgradeRecord);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public UpgradeRecord findById(final long id) {
        // Returns a newly built record for the row with this id, or null when no such row exists.
        final String _sql = "SELECT * FROM upgraderecord WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
            // Throws at once if the query result has no id column.
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final UpgradeRecord _result;
            if(_cursor.moveToFirst()) {
                _result = new UpgradeRecord();
                _result.id = _cursor.getLong(_cursorIndexOfId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the statement returned to the pool whether the read
            // succeeds or throws.
            _cursor.close();
            _statement.release();
        }
    }
}
