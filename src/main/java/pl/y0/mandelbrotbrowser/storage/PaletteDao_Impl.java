/*
 * Persists PaletteStorage objects in the PaletteStorage table through Room, using insert, delete
 * and update adapters plus one shared statement that empties the table, all built on one
 * RoomDatabase. Every write runs inside its own transaction, so a batch is stored either whole or
 * not at all. Unlike paint modes, the id is a nullable Integer that is bound as NULL when absent,
 * and inserts abort on conflict instead of replacing.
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

public final class PaletteDao_Impl implements PaletteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PaletteStorage> __insertionAdapterOfPaletteStorage;

  private final EntityDeletionOrUpdateAdapter<PaletteStorage> __deletionAdapterOfPaletteStorage;

  private final EntityDeletionOrUpdateAdapter<PaletteStorage> __updateAdapterOfPaletteStorage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PaletteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPaletteStorage = new EntityInsertionAdapter<PaletteStorage>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: inserting a row that breaks a table constraint fails instead of replacing, and
        // in insertAll that rolls back the whole batch.
        return "INSERT OR ABORT INTO `PaletteStorage` (`palette_id`,`name`,`packed_palette`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PaletteStorage value) {
        // paletteId is an Integer, so a null id is bound as SQL NULL instead of being unboxed.
        if (value.paletteId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.paletteId);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.packedPalette == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.packedPalette);
        }
      }
    };
    this.__deletionAdapterOfPaletteStorage = new EntityDeletionOrUpdateAdapter<PaletteStorage>(__db) {
      @Override
      public String createQuery() {
        // Matches on palette_id alone; in SQL, palette_id = NULL never matches, so deleting a
        // palette whose id is null removes nothing.
        return "DELETE FROM `PaletteStorage` WHERE `palette_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PaletteStorage value) {
        if (value.paletteId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.paletteId);
        }
      }
    };
    this.__updateAdapterOfPaletteStorage = new EntityDeletionOrUpdateAdapter<PaletteStorage>(__db) {
      @Override
      public String createQuery() {
        // Three SET values followed by the WHERE key; a conflict aborts the statement and the
        // transaction around it.
        return "UPDATE OR ABORT `PaletteStorage` SET `palette_id` = ?,`name` = ?,`packed_palette` = ? WHERE `palette_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PaletteStorage value) {
        if (value.paletteId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.paletteId);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.packedPalette == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.packedPalette);
        }
        // Position 4 repeats the id for the WHERE clause, so the row keeps its id; as with delete,
        // a null id matches no row and nothing changes.
        if (value.paletteId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.paletteId);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PaletteStorage";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PaletteStorage paletteStorage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPaletteStorage.insert(paletteStorage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final Collection<PaletteStorage> paletteStorages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPaletteStorage.insert(paletteStorages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final PaletteStorage paletteStorage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPaletteStorage.handle(paletteStorage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<PaletteStorage> paletteStorages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each listed palette by id inside one transaction, so on failure none of them are
      // removed; an empty list commits with no change.
      __deletionAdapterOfPaletteStorage.handleMultiple(paletteStorages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final PaletteStorage paletteStorage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPaletteStorage.handle(paletteStorage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Unlike deleteAll(List), this overload ignores ids and clears every palette row.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after it in finally, so the shared statement is
    // freed for the next call even if the delete fails.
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
  public List<PaletteStorage> getAll() {
    final String _sql = "SELECT * FROM PaletteStorage";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Reads from the live cursor without copying it; the cursor is closed in finally, together
    // with the release of the pooled query.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPaletteId = CursorUtil.getColumnIndexOrThrow(_cursor, "palette_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPackedPalette = CursorUtil.getColumnIndexOrThrow(_cursor, "packed_palette");
      // Capacity comes from the row count; an empty table yields an empty list.
      final List<PaletteStorage> _result = new ArrayList<PaletteStorage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PaletteStorage _item;
        _item = new PaletteStorage();
        // palette_id is read with a null check because the field is an Integer; a NULL column sets
        // the field to null, overwriting the default of 0 that PaletteStorage starts with.
        if (_cursor.isNull(_cursorIndexOfPaletteId)) {
          _item.paletteId = null;
        } else {
          _item.paletteId = _cursor.getInt(_cursorIndexOfPaletteId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfPackedPalette)) {
          _item.packedPalette = null;
        } else {
          _item.packedPalette = _cursor.getString(_cursorIndexOfPackedPalette);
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
