/*
 * Stores and finds VipDayRecord rows, each consisting only of an id, through a Room database. The
 * constructor prepares insert, delete and update adapters that bind that id. insertAll, delete and
 * update run these inside a transaction, and findById maps one row by id or returns null.
 */
package cn.seltador.ease.storage.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class VipDayRecordDao_Impl implements VipDayRecordDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<VipDayRecord> __insertionAdapterOfVipDayRecord;

    private final EntityDeletionOrUpdateAdapter<VipDayRecord> __deletionAdapterOfVipDayRecord;

    private final EntityDeletionOrUpdateAdapter<VipDayRecord> __updateAdapterOfVipDayRecord;

    public VipDayRecordDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfVipDayRecord = new EntityInsertionAdapter<VipDayRecord>(__db) {
            @Override
            public String createQuery() {
                // The id is bound unchanged, so an id of 0 is stored as 0 and a second record with
                // the same id aborts the insert.
                return "INSERT OR ABORT INTO `VipDayRecord` (`id`) VALUES (?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VipDayRecord value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__deletionAdapterOfVipDayRecord = new EntityDeletionOrUpdateAdapter<VipDayRecord>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `VipDayRecord` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VipDayRecord value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfVipDayRecord = new EntityDeletionOrUpdateAdapter<VipDayRecord>(__db) {
            @Override
            public String createQuery() {
                // With the key as the only column, SET and WHERE both take the same id, so a
                // matching row keeps its value.
                return "UPDATE OR ABORT `VipDayRecord` SET `id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VipDayRecord value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.id);
            }
        };
    }

    @Override
    public void insertAll(final VipDayRecord... vipDayRecords) {
        // Rejects this blocking write while a suspending transaction is in progress.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // One aborted record throws before setTransactionSuccessful, so the whole batch from
            // this call is rolled back.
            __insertionAdapterOfVipDayRecord.insert(vipDayRecords);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final VipDayRecord vipDayRecords) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // A record whose id matches no row deletes nothing and raises no error.
            __deletionAdapterOfVipDayRecord.handle(vipDayRecords);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final VipDayRecord vipDayRecords) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfVipDayRecord.handle(vipDayRecords);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public VipDayRecord findById(final long id) {
        // Returns a fresh record for the row with this id, or null if there is none.
        final String _sql = "SELECT * FROM vipdayrecord WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final VipDayRecord _result;
            if(_cursor.moveToFirst()) {
                _result = new VipDayRecord();
                _result.id = _cursor.getLong(_cursorIndexOfId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing and releasing happen on both normal and exceptional exit, returning the
            // statement to the pool.
            _cursor.close();
            _statement.release();
        }
    }
}
