package cn.seltador.ease.storage.dao;

import android.database.Cursor;

import f.x.b;
import f.x.c;
import f.x.j_2;
import f.x.m_2;
import f.z.a.f_2;

@SuppressWarnings("unchecked")
public final class VipDayRecordDao_Impl implements VipDayRecordDao {
    private final j_2 __db;

    private final c<VipDayRecord> __insertionAdapterOfVipDayRecord;

    private final b<VipDayRecord> __deletionAdapterOfVipDayRecord;

    private final b<VipDayRecord> __updateAdapterOfVipDayRecord;

    public VipDayRecordDao_Impl(j_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfVipDayRecord = new c<VipDayRecord>(__db) {
            @Override
            public String createQuery() {
                // There is no nullif here, so the id is stored exactly as given, including 0. A
                // constraint conflict aborts the statement.
                return "INSERT OR ABORT INTO `VipDayRecord` (`id`) VALUES (?)";
            }

            @Override
            public void bind(f_2 stmt, VipDayRecord value) {
                stmt.s0(1, value.id);
            }
        };
        this.__deletionAdapterOfVipDayRecord = new b<VipDayRecord>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `VipDayRecord` WHERE `id` = ?";
            }

            @Override
            public void bind(f_2 stmt, VipDayRecord value) {
                stmt.s0(1, value.id);
            }
        };
        this.__updateAdapterOfVipDayRecord = new b<VipDayRecord>(__db) {
            @Override
            public String createQuery() {
                // Both placeholders take the same id, and there is no other column. A matching row
                // keeps its value, and an unknown id changes nothing.
                return "UPDATE OR ABORT `VipDayRecord` SET `id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(f_2 stmt, VipDayRecord value) {
                stmt.s0(1, value.id);
                stmt.s0(2, value.id);
            }
        };
    }

    @Override
    public void insertAll(final VipDayRecord... vipDayRecords) {
        // All records share one transaction. An aborted insert skips setTransactionSuccessful, so
        // endTransaction rolls back the whole call.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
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
        // Returns the first row with this id, or null when none exists.
        final String _sql = "SELECT * FROM vipdayrecord WHERE id = ?";
        final m_2 _statement = m_2.H(_sql, 1);
        int _argIndex = 1;
        _statement.s0(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = f.x.t.c.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = f.x.t.b.c(_cursor, "id");
            final VipDayRecord _result;
            if(_cursor.moveToFirst()) {
                _result = new VipDayRecord();
                _result.id = _cursor.getLong(_cursorIndexOfId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.U();
        }
    }
}
