/*
 * Persists SearchTrace rows in SQLite through Room. The constructor builds one insertion adapter,
 * one update adapter and one shared delete statement against the given database, and every call
 * reuses them. Writes wrap their work in a transaction, so a batch either lands whole or rolls
 * back. findLog reads the newest row for one word, and findLogs hands back an observable list that
 * reruns its query whenever the searchtrace table changes. Dates travel through Converters as
 * nullable longs in both directions.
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SearchTraceDao_Impl implements SearchTraceDao {

    /**
     * Every read and write in this class goes through this one handle, which all adapters and
     * queries share.
     */
    private final RoomDatabase database;

    private final EntityInsertionAdapter<SearchTrace> insertionAdapterOfSearchTrace;

    private final EntityDeletionOrUpdateAdapter<SearchTrace> updateAdapterOfSearchTrace;

    private final SharedSQLiteStatement preparedStmtOfDeleteAll;


    public SearchTraceDao_Impl(RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapterOfSearchTrace = new EntityInsertionAdapter<SearchTrace>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE overwrites a row whose key already exists instead of failing.
                // nullif turns an id of 0 into NULL, so SQLite can pick a new key when id is an
                // integer primary key.
                return "INSERT OR REPLACE INTO `SearchTrace` (`id`,`word`,`userId`,`updateDate`,`createDate`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchTrace value) {
                // Binds follow the column order of the query: 1 id, 2 word, 3 userId, 4
                // updateDate, 5 createDate.
                stmt.bindLong(1, value.id);
                if (value.word == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.word);
                }
                stmt.bindLong(3, value.userId);
                // A null from the converter becomes SQL NULL rather than a number.
                final Long _tmp = Converters.dateToTimestamp(value.updateDate);
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, _tmp);
                }
                final Long _tmp_1 = Converters.dateToTimestamp(value.createDate);
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp_1);
                }
            }
        };
        this.updateAdapterOfSearchTrace = new EntityDeletionOrUpdateAdapter<SearchTrace>(__db) {
            @Override
            public String createQuery() {
                // Every column is rewritten, including id. The sixth placeholder is the id that
                // picks the row, so a SearchTrace with no matching row changes nothing.
                return "UPDATE OR ABORT `SearchTrace` SET `id` = ?,`word` = ?,`userId` = ?,`updateDate` = ?,`createDate` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchTrace value) {
                stmt.bindLong(1, value.id);
                if (value.word == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.word);
                }
                stmt.bindLong(3, value.userId);
                final Long _tmp = Converters.dateToTimestamp(value.updateDate);
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, _tmp);
                }
                final Long _tmp_1 = Converters.dateToTimestamp(value.createDate);
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp_1);
                }
                // The same id is bound again for the WHERE clause, so the row keeps its key.
                stmt.bindLong(6, value.id);
            }
        };
        this.preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // SQLite table names ignore case, so this reaches the same table as `SearchTrace`.
                // With no WHERE clause it clears every row.
                final String _query = "DELETE FROM searchtrace";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(SearchTrace... searchTraces) {
        // Room check run before blocking work. The begin, mark successful, end pattern rolls the
        // whole batch back if any insert throws.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapterOfSearchTrace.insert(searchTraces);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public SearchTrace findLog(String word) {
        // Returns the newest row for the word by updateDate. With a null word the clause compares
        // with NULL, which SQL never treats as equal, so the result is null.
        final String _sql = "SELECT * FROM searchtrace WHERE word = ? order by updateDate desc LIMIT 1";
        // Pooled query holding one argument; it is released in the finally below so the pool gets
        // it back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (word == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, word);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
            // Indexes are looked up by name, so the SELECT * column order does not matter, but a
            // missing column throws.
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfWord = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "word");
            final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfUpdateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
            final int _cursorIndexOfCreateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
            final SearchTrace _result;
            // When no row matches, the method returns null rather than an empty SearchTrace.
            if(_cursor.moveToFirst()) {
                _result = new SearchTrace();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                _result.word = _cursor.getString(_cursorIndexOfWord);
                _result.userId = _cursor.getLong(_cursorIndexOfUserId);
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfUpdateDate);
                }
                _result.updateDate = Converters.fromTimestamp(_tmp);
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfCreateDate)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
                }
                _result.createDate = Converters.fromTimestamp(_tmp_1);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Both steps run even if mapping throws, so neither the cursor nor the pooled
            // statement is left open.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<SearchTrace>> findLogs() {
        final String _sql = "SELECT * FROM searchtrace order by updateDate desc";
        // Not released here: the callable below reruns this statement each time the table changes,
        // so it must live as long as the LiveData.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The tracker watches the searchtrace table and runs the callable again after each write
        // to it. false means the query is not wrapped in a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"searchtrace"}, false, new Callable<List<SearchTrace>>() {
            @Override
            public List<SearchTrace> call() throws Exception {
                final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfWord = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "word");
                    final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
                    final int _cursorIndexOfUpdateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
                    final int _cursorIndexOfCreateDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
                    // The list is sized from the row count, and rows arrive newest first. An empty
                    // table yields an empty list, not null.
                    final List<SearchTrace> _result = new ArrayList<SearchTrace>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final SearchTrace _item;
                        _item = new SearchTrace();
                        _item.id = _cursor.getLong(_cursorIndexOfId);
                        _item.word = _cursor.getString(_cursorIndexOfWord);
                        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfUpdateDate);
                        }
                        _item.updateDate = Converters.fromTimestamp(_tmp);
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
                        }
                        _item.createDate = Converters.fromTimestamp(_tmp_1);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                // Returns the pooled statement only when the callable itself is collected.
                _statement.release();
            }
        });
    }

    @Override
    public void updateAll(SearchTrace... searchTraces) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Updates each entity by id inside one transaction, so a failure partway undoes the
            // earlier updates too.
            updateAdapterOfSearchTrace.handleMultiple(searchTraces);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        // The shared statement is taken before the transaction and handed back in finally, after
        // the transaction ends.
        final SupportSQLiteStatement _stmt = preparedStmtOfDeleteAll.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            preparedStmtOfDeleteAll.release(_stmt);
        }
    }
}
