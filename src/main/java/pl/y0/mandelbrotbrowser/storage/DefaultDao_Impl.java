/*
 * Implements DefaultDao with Room. The constructor builds reusable statement adapters for insert,
 * delete, update and delete-all, and each write method wraps its adapter call in a transaction on
 * the shared RoomDatabase. Reads go through a cursor that is mapped row by row into DefaultStorage
 * objects. Every method first asserts it is not inside a suspending transaction. A transaction
 * commits only when setTransactionSuccessful is reached before endTransaction.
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
public final class DefaultDao_Impl implements DefaultDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<DefaultStorage> __insertionAdapterOfDefaultStorage;

    private final EntityDeletionOrUpdateAdapter<DefaultStorage> __deletionAdapterOfDefaultStorage;

    private final EntityDeletionOrUpdateAdapter<DefaultStorage> __updateAdapterOfDefaultStorage;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public DefaultDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDefaultStorage = new EntityInsertionAdapter<DefaultStorage>(__db) {
            @Override
            public String createQuery() {
                // With OR ABORT, a row that violates a table constraint aborts the statement, and
                // the enclosing transaction then drops the whole insert.
                return "INSERT OR ABORT INTO `DefaultStorage` (`fractal_id`,`packed_location`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DefaultStorage value) {
                // The int fractalId is bound as a long because SQLite integers are 64-bit.
                stmt.bindLong(1, value.fractalId);
                // A null packedLocation needs an explicit bindNull and is stored as SQL NULL.
                if (value.packedLocation == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.packedLocation);
                }
            }
        };
        this.__deletionAdapterOfDefaultStorage = new EntityDeletionOrUpdateAdapter<DefaultStorage>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched by fractal_id only; the passed object's packed location is
                // ignored.
                return "DELETE FROM `DefaultStorage` WHERE `fractal_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DefaultStorage value) {
                stmt.bindLong(1, value.fractalId);
            }
        };
        this.__updateAdapterOfDefaultStorage = new EntityDeletionOrUpdateAdapter<DefaultStorage>(__db) {
            @Override
            public String createQuery() {
                // The WHERE key uses the same fractalId as the SET, so an update can change
                // packed_location but never move a row to another id. An object whose id matches
                // no row changes nothing.
                return "UPDATE OR ABORT `DefaultStorage` SET `fractal_id` = ?,`packed_location` = ? WHERE `fractal_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DefaultStorage value) {
                stmt.bindLong(1, value.fractalId);
                if (value.packedLocation == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.packedLocation);
                }
                // Placeholder 3 is the WHERE key.
                stmt.bindLong(3, value.fractalId);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // With no WHERE clause, every row is removed.
                final String _query = "DELETE FROM DefaultStorage";
                return _query;
            }
        };
    }

    @Override
    public void insert(DefaultStorage defaultStorage) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfDefaultStorage.insert(defaultStorage);
            // Success is marked before endTransaction, so the insert commits. If the adapter
            // throws, this line is skipped and endTransaction in finally rolls back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(Collection<DefaultStorage> defaultStorages) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All rows go in one transaction, so a failure on any item, such as an aborted insert,
            // rolls back the whole batch. An empty collection changes nothing.
            __insertionAdapterOfDefaultStorage.insert(defaultStorages);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(DefaultStorage defaultStorage) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfDefaultStorage.handle(defaultStorage);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(DefaultStorage defaultStorage) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfDefaultStorage.handle(defaultStorage);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired once and returned in finally, so later deleteAll calls
        // can reuse it.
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
    public List<DefaultStorage> getAll() {
        final String _sql = "SELECT * FROM DefaultStorage";
        // Zero bind arguments are passed because the query has no placeholders. The pooled query
        // object is released in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are looked up by name, so the order of SELECT * does not matter; a missing
            // column throws.
            final int _cursorIndexOfFractalId = CursorUtil.getColumnIndexOrThrow(_cursor, "fractal_id");
            final int _cursorIndexOfPackedLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "packed_location");
            // The list is presized to the row count. An empty table yields an empty list, never
            // null.
            final List<DefaultStorage> _result = new ArrayList<DefaultStorage>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final DefaultStorage _item;
                _item = new DefaultStorage();
                _item.fractalId = _cursor.getInt(_cursorIndexOfFractalId);
                // A NULL column comes back as a null string.
                _item.packedLocation = _cursor.getString(_cursorIndexOfPackedLocation);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
