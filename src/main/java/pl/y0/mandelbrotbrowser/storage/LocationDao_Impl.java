/*
 * Implements LocationDao on a RoomDatabase. Entity inserts, deletes and updates use adapters that
 * match rows on the name column. rename and deleteAll use shared compiled statements, and getAll
 * reads every row through a pooled query. Each write runs in its own transaction, which commits
 * only when setTransactionSuccessful runs before endTransaction. A thrown error therefore rolls
 * the write back.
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

public final class LocationDao_Impl implements LocationDao {
  private final RoomDatabase __db;

  /**
   * One insert adapter serves both insert and insertAll, reusing its compiled statement.
   */
  private final EntityInsertionAdapter<LocationStorage> __insertionAdapterOfLocationStorage;

  /**
   * The delete and update adapters both find a row by name alone, so packedLocation plays no part
   * in matching.
   */
  private final EntityDeletionOrUpdateAdapter<LocationStorage> __deletionAdapterOfLocationStorage;

  private final EntityDeletionOrUpdateAdapter<LocationStorage> __updateAdapterOfLocationStorage;

  private final SharedSQLiteStatement __preparedStmtOfRename;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LocationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocationStorage = new EntityInsertionAdapter<LocationStorage>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes inserting a name that already exists throw instead of overwriting the
        // row.
        return "INSERT OR ABORT INTO `LocationStorage` (`name`,`packed_location`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationStorage value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.packedLocation == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.packedLocation);
        }
      }
    };
    this.__deletionAdapterOfLocationStorage = new EntityDeletionOrUpdateAdapter<LocationStorage>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `LocationStorage` WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationStorage value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
      }
    };
    this.__updateAdapterOfLocationStorage = new EntityDeletionOrUpdateAdapter<LocationStorage>(__db) {
      @Override
      public String createQuery() {
        // Both position 1 and position 3 are bound to value.name. The name therefore stays the
        // same and only packed_location can change; renaming needs rename.
        return "UPDATE OR ABORT `LocationStorage` SET `name` = ?,`packed_location` = ? WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationStorage value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.packedLocation == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.packedLocation);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
      }
    };
    this.__preparedStmtOfRename = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE LocationStorage SET name = ? WHERE name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM LocationStorage";
        return _query;
      }
    };
  }

  @Override
  public void insert(final LocationStorage data) {
    // Fails at once when called inside a suspending transaction, before any work is done.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocationStorage.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final Collection<LocationStorage> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole collection goes into one transaction. If any insert aborts on a duplicate name,
      // none of the rows from this call remain.
      __insertionAdapterOfLocationStorage.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final LocationStorage data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLocationStorage.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<LocationStorage> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the delete for each element inside one transaction. Names that are not in the table
      // affect no rows and raise no error.
      __deletionAdapterOfLocationStorage.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final LocationStorage data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An update whose name matches no row changes nothing and does not throw.
      __updateAdapterOfLocationStorage.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void rename(final String oldName, final String newName) {
    __db.assertNotSuspendingTransaction();
    // Binds newName to the SET placeholder and oldName to the WHERE placeholder, matching their
    // order in the SQL.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRename.acquire();
    int _argIndex = 1;
    if (newName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newName);
    }
    _argIndex = 2;
    if (oldName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, oldName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The shared statement is released even when execution throws, so the next caller can
      // acquire it.
      __preparedStmtOfRename.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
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
  public List<LocationStorage> getAll() {
    final String _sql = "SELECT * FROM LocationStorage";
    // The query takes no arguments. It is pooled and released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once before the loop. The call throws if either column is
      // missing from the result.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPackedLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "packed_location");
      // Each row becomes a new LocationStorage filled from its two columns. An empty table gives
      // an empty list, not null.
      final List<LocationStorage> _result = new ArrayList<LocationStorage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocationStorage _item;
        _item = new LocationStorage();
        _item.name = _cursor.getString(_cursorIndexOfName);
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
