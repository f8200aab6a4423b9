/*
 * Keeps a table of warning names through Room: insert adds one row, deleteAll empties the table
 * through a shared statement, and getAll returns every row. No method deletes or updates a single
 * warning, so the only way to drop one is to clear them all.
 */
package pl.y0.mandelbrotbrowser.storage;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class WarningDao_Impl implements WarningDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WarningStorage> __insertionAdapterOfWarningStorage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public WarningDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWarningStorage = new EntityInsertionAdapter<WarningStorage>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: a row that breaks a table constraint fails the insert and rolls back its
        // transaction instead of replacing an existing row. Only the name column is written.
        return "INSERT OR ABORT INTO `WarningStorage` (`name`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WarningStorage value) {
        // A null name is bound as SQL NULL.
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM WarningStorage";
        return _query;
      }
    };
  }

  @Override
  public void insert(final WarningStorage warningStorage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWarningStorage.insert(warningStorage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired outside the transaction and released in finally after the
    // transaction ends, so it is returned even when the delete throws.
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
  public List<WarningStorage> getAll() {
    final String _sql = "SELECT * FROM WarningStorage";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly, without a copy; closing it and releasing the pooled query in
    // finally keeps both from leaking if reading fails.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looked up once before the loop; this throws if the result has no name column.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      // Capacity comes from the row count; an empty table gives an empty list.
      final List<WarningStorage> _result = new ArrayList<WarningStorage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WarningStorage _item;
        _item = new WarningStorage();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
