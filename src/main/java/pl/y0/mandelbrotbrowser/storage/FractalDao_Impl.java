/*
 * Implements FractalDao with Room, storing each fractal definition as one row of text columns. The
 * insert and update adapters bind thirteen fields in a fixed order that must match the column
 * lists in their SQL, passing the three enum fields through Converters to their names. getAll
 * reverses this, reading each column by name and converting the enum names back. Every write runs
 * inside its own transaction on the shared RoomDatabase, which rolls back if the adapter throws,
 * and every method first asserts it is not within a suspending transaction.
 */
package pl.y0.mandelbrotbrowser.storage;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings("unchecked")
public final class FractalDao_Impl implements FractalDao {
    /**
     * Shared database handle; all adapters and statements below are bound to it and reused across
     * calls.
     */
    private final RoomDatabase __db;

    /**
     * Built once in the constructor; its compiled statement is cached and reused by later inserts
     * when it is free.
     */
    private final EntityInsertionAdapter<FractalStorage> __insertionAdapterOfFractalStorage;

    private final EntityDeletionOrUpdateAdapter<FractalStorage> __deletionAdapterOfFractalStorage;

    private final EntityDeletionOrUpdateAdapter<FractalStorage> __updateAdapterOfFractalStorage;

    /**
     * Statement for deleteAll, acquired and released around each call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public FractalDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFractalStorage = new EntityInsertionAdapter<FractalStorage>(__db) {
            @Override
            public String createQuery() {
                // The thirteen columns map to placeholders 1 to 13 in the same order as the binds
                // below. The bailout field goes to bailout2_expression, and the code fields go to
                // init_code, iter_code and smooth_code. OR ABORT fails the statement on a
                // constraint violation instead of replacing the row.
                return "INSERT OR ABORT INTO `FractalStorage` (`fractal_id`,`name`,`definition_type`,`escape_type`,`smooth_type`,`z0_expression`,`bailout2_expression`,`exponent_expression`,`fractal_expression`,`init_code`,`iter_code`,`smooth_code`,`parameters`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FractalStorage value) {
                // Placeholder 1 is the id; the int widens to SQLite's 64-bit integer.
                stmt.bindLong(1, value.fractalId);
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                final String _tmp;
                // The enum is stored as its constant name, which getAll turns back into the enum
                // with valueOf.
                _tmp = Converters.fromFractalDefinitionTypeToString(value.definitionType);
                // Any null text is bound as SQL NULL rather than as a string.
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = Converters.fromEscapeTypeToString(value.escapeType);
                if (_tmp_1 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = Converters.fromSmoothTypeToString(value.smoothType);
                if (_tmp_2 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp_2);
                }
                // Each nullable string field is bound as NULL or text in turn, so positions 6 to
                // 13 line up with z0_expression through parameters.
                if (value.z0Expression == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.z0Expression);
                }
                if (value.bailoutExpression == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.bailoutExpression);
                }
                if (value.exponentExpression == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.exponentExpression);
                }
                if (value.fractalExpression == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.fractalExpression);
                }
                if (value.initSourceCode == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.initSourceCode);
                }
                if (value.iterationSourceCode == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.iterationSourceCode);
                }
                if (value.smoothSourceCode == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.smoothSourceCode);
                }
                // The parameters column holds the packed parameter string unchanged; nothing here
                // parses it.
                if (value.packedParameters == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.packedParameters);
                }
            }
        };
        this.__deletionAdapterOfFractalStorage = new EntityDeletionOrUpdateAdapter<FractalStorage>(__db) {
            @Override
            public String createQuery() {
                // Only the id picks the row to delete; other fields of the passed object are
                // ignored.
                return "DELETE FROM `FractalStorage` WHERE `fractal_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FractalStorage value) {
                stmt.bindLong(1, value.fractalId);
            }
        };
        this.__updateAdapterOfFractalStorage = new EntityDeletionOrUpdateAdapter<FractalStorage>(__db) {
            @Override
            public String createQuery() {
                // There are fourteen placeholders: 1 to 13 set every column, including the id
                // itself, and 14 is the WHERE key. Both come from the same fractalId, so an update
                // rewrites the row in place. An object whose id is not in the table changes
                // nothing.
                return "UPDATE OR ABORT `FractalStorage` SET `fractal_id` = ?,`name` = ?,`definition_type` = ?,`escape_type` = ?,`smooth_type` = ?,`z0_expression` = ?,`bailout2_expression` = ?,`exponent_expression` = ?,`fractal_expression` = ?,`init_code` = ?,`iter_code` = ?,`smooth_code` = ?,`parameters` = ? WHERE `fractal_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FractalStorage value) {
                // Binding for positions 1 to 13 repeats the insert adapter exactly, so a change to
                // one column list must be made in both adapters.
                stmt.bindLong(1, value.fractalId);
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                final String _tmp;
                _tmp = Converters.fromFractalDefinitionTypeToString(value.definitionType);
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = Converters.fromEscapeTypeToString(value.escapeType);
                if (_tmp_1 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = Converters.fromSmoothTypeToString(value.smoothType);
                if (_tmp_2 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp_2);
                }
                if (value.z0Expression == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.z0Expression);
                }
                if (value.bailoutExpression == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.bailoutExpression);
                }
                if (value.exponentExpression == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.exponentExpression);
                }
                if (value.fractalExpression == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.fractalExpression);
                }
                if (value.initSourceCode == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.initSourceCode);
                }
                if (value.iterationSourceCode == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.iterationSourceCode);
                }
                if (value.smoothSourceCode == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.smoothSourceCode);
                }
                if (value.packedParameters == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.packedParameters);
                }
                // Placeholder 14 selects the row, using the same id as placeholder 1.
                stmt.bindLong(14, value.fractalId);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Deletes every row of the table.
                final String _query = "DELETE FROM FractalStorage";
                return _query;
            }
        };
    }

    @Override
    public void insert(FractalStorage fractalStorage) {
        __db.assertNotSuspendingTransaction();
        // The insert commits only if setTransactionSuccessful runs before endTransaction. An
        // exception from the adapter skips that call, and the finally block rolls back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfFractalStorage.insert(fractalStorage);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(Collection<FractalStorage> fractalStorages) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // A whole batch shares one transaction. If any element fails, for example on a
            // constraint violation, none of the batch is kept. An empty collection makes no
            // change.
            __insertionAdapterOfFractalStorage.insert(fractalStorages);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(FractalStorage fractalStorage) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the affected row count, which is discarded here. Deleting an id that
            // is not present is not an error.
            __deletionAdapterOfFractalStorage.handle(fractalStorage);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(FractalStorage fractalStorage) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // As with delete, an update that matches no row succeeds without effect.
            __updateAdapterOfFractalStorage.handle(fractalStorage);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // Released in finally after endTransaction, so the shared statement is free for the next
        // deleteAll even if execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<FractalStorage> getAll() {
        final String _sql = "SELECT * FROM FractalStorage";
        // The query has no placeholders, so it takes zero arguments. The pooled query object is
        // returned in finally, along with closing the cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // false asks DBUtil not to copy the cursor into memory, and null passes no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indices are looked up by column name once, before the loop, so column order in the
            // table does not matter. A missing column throws.
            final int _cursorIndexOfFractalId = CursorUtil.getColumnIndexOrThrow(_cursor, "fractal_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDefinitionType = CursorUtil.getColumnIndexOrThrow(_cursor, "definition_type");
            final int _cursorIndexOfEscapeType = CursorUtil.getColumnIndexOrThrow(_cursor, "escape_type");
            final int _cursorIndexOfSmoothType = CursorUtil.getColumnIndexOrThrow(_cursor, "smooth_type");
            final int _cursorIndexOfZ0Expression = CursorUtil.getColumnIndexOrThrow(_cursor, "z0_expression");
            final int _cursorIndexOfBailoutExpression = CursorUtil.getColumnIndexOrThrow(_cursor, "bailout2_expression");
            final int _cursorIndexOfExponentExpression = CursorUtil.getColumnIndexOrThrow(_cursor, "exponent_expression");
            final int _cursorIndexOfFractalExpression = CursorUtil.getColumnIndexOrThrow(_cursor, "fractal_expression");
            final int _cursorIndexOfInitSourceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "init_code");
            final int _cursorIndexOfIterationSourceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "iter_code");
            final int _cursorIndexOfSmoothSourceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "smooth_code");
            final int _cursorIndexOfPackedParameters = CursorUtil.getColumnIndexOrThrow(_cursor, "parameters");
            // The list is presized with the row count. An empty table returns an empty list.
            final List<FractalStorage> _result = new ArrayList<FractalStorage>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final FractalStorage _item;
                _item = new FractalStorage();
                _item.fractalId = _cursor.getInt(_cursorIndexOfFractalId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                // Enum columns are parsed by name through Converters. A NULL or unrecognised name
                // in any of the three columns throws from valueOf and aborts the whole read; the
                // cursor is still closed in finally.
                _item.definitionType = Converters.fromStringToFractalDefinitionType(_cursor.getString(_cursorIndexOfDefinitionType));
                _item.escapeType = Converters.fromStringToEscapeType(_cursor.getString(_cursorIndexOfEscapeType));
                _item.smoothType = Converters.fromStringToSmoothType(_cursor.getString(_cursorIndexOfSmoothType));
                // Plain text columns come back as null when the stored value is NULL.
                _item.z0Expression = _cursor.getString(_cursorIndexOfZ0Expression);
                _item.bailoutExpression = _cursor.getString(_cursorIndexOfBailoutExpression);
                _item.exponentExpression = _cursor.getString(_cursorIndexOfExponentExpression);
                _item.fractalExpression = _cursor.getString(_cursorIndexOfFractalExpression);
                _item.initSourceCode = _cursor.getString(_cursorIndexOfInitSourceCode);
                _item.iterationSourceCode = _cursor.getString(_cursorIndexOfIterationSourceCode);
                _item.smoothSourceCode = _cursor.getString(_cursorIndexOfSmoothSourceCode);
                _item.packedParameters = _cursor.getString(_cursorIndexOfPackedParameters);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
