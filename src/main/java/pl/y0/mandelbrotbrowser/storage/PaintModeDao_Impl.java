/*
 * Maps PaintModeStorage objects to rows of the PaintModeStorage table and back through Room. The
 * constructor prepares insert, delete and update adapters plus one shared statement that empties
 * the table, all tied to the same RoomDatabase, and each write method wraps its adapter call in a
 * transaction on that database. Enum fields pass through Converters as strings on write and on
 * read, and getAll rebuilds each object column by column. The column order in every SQL string
 * must match the bind positions used for it.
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

/**
 * Every write method follows the same order: check the calling context, begin a transaction, run
 * the statement, mark success, then end the transaction in finally. Marking success before the
 * statement has run would let a failed write commit.
 */
public final class PaintModeDao_Impl implements PaintModeDao {
  /**
   * Database that owns every adapter and statement below and supplies the transactions the write
   * methods open.
   */
  private final RoomDatabase __db;

  /**
   * Prepared once here and reused by both insert and insertAll.
   */
  private final EntityInsertionAdapter<PaintModeStorage> __insertionAdapterOfPaintModeStorage;

  /**
   * Keys on paint_mode_id. The write methods drop the row count that handle returns, so deleting
   * or updating an id that has no row changes nothing and reports nothing.
   */
  private final EntityDeletionOrUpdateAdapter<PaintModeStorage> __deletionAdapterOfPaintModeStorage;

  private final EntityDeletionOrUpdateAdapter<PaintModeStorage> __updateAdapterOfPaintModeStorage;

  /**
   * Used only by deleteAll; each acquire must be paired with a release so the compiled statement
   * can be reused by the next call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PaintModeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPaintModeStorage = new EntityInsertionAdapter<PaintModeStorage>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE, as PaintModeDao declares: a row with the same paint_mode_id is replaced.
        return "INSERT OR REPLACE INTO `PaintModeStorage` (`paint_mode_id`,`name`,`definition_type`,`aggregation_type`,`smooth_type`,`orbit_start`,`paint_expression`,`init_code`,`iter_code`,`finalize_code`,`parameters`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Positions 1 to 11 follow the column list in createQuery; changing the order in one place
      // but not the other writes values into the wrong columns. Null strings, including null
      // results from Converters, are bound as SQL NULL rather than passed to bindString.
      @Override
      public void bind(SupportSQLiteStatement stmt, PaintModeStorage value) {
        stmt.bindLong(1, value.paintModeId);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        // The three enum fields are stored as the strings Converters produces; a null from a
        // converter becomes NULL in column 3, 4 or 5.
        final String _tmp = Converters.fromPaintModeDefinitionTypeToString(value.definitionType);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1 = Converters.fromPaintModeAggregationTypeToString(value.aggregationType);
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        final String _tmp_2 = Converters.fromPaintModeSmoothModeToString(value.smoothType);
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_2);
        }
        // orbitStart, like paintModeId, is a primitive int, so it is always bound as a number and
        // never as NULL.
        stmt.bindLong(6, value.orbitStart);
        if (value.paintExpression == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.paintExpression);
        }
        if (value.initSourceCode == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.initSourceCode);
        }
        if (value.iterationSourceCode == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.iterationSourceCode);
        }
        if (value.finalizeCode == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.finalizeCode);
        }
        if (value.packedParameters == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.packedParameters);
        }
      }
    };
    this.__deletionAdapterOfPaintModeStorage = new EntityDeletionOrUpdateAdapter<PaintModeStorage>(__db) {
      @Override
      public String createQuery() {
        // Only the key is bound, so every other field of the passed object is ignored when
        // deleting.
        return "DELETE FROM `PaintModeStorage` WHERE `paint_mode_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PaintModeStorage value) {
        stmt.bindLong(1, value.paintModeId);
      }
    };
    this.__updateAdapterOfPaintModeStorage = new EntityDeletionOrUpdateAdapter<PaintModeStorage>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT: a constraint conflict fails the statement and the surrounding
        // transaction rolls back. There are twelve placeholders, eleven for the SET list and a
        // twelfth for the WHERE key.
        return "UPDATE OR ABORT `PaintModeStorage` SET `paint_mode_id` = ?,`name` = ?,`definition_type` = ?,`aggregation_type` = ?,`smooth_type` = ?,`orbit_start` = ?,`paint_expression` = ?,`init_code` = ?,`iter_code` = ?,`finalize_code` = ?,`parameters` = ? WHERE `paint_mode_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PaintModeStorage value) {
        stmt.bindLong(1, value.paintModeId);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        final String _tmp = Converters.fromPaintModeDefinitionTypeToString(value.definitionType);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1 = Converters.fromPaintModeAggregationTypeToString(value.aggregationType);
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        final String _tmp_2 = Converters.fromPaintModeSmoothModeToString(value.smoothType);
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_2);
        }
        stmt.bindLong(6, value.orbitStart);
        if (value.paintExpression == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.paintExpression);
        }
        if (value.initSourceCode == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.initSourceCode);
        }
        if (value.iterationSourceCode == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.iterationSourceCode);
        }
        if (value.finalizeCode == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.finalizeCode);
        }
        if (value.packedParameters == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.packedParameters);
        }
        // The WHERE key is the same paintModeId bound at position 1, so update rewrites every
        // column of that row but never moves it to a new id; for paintModeId 7, both position 1
        // and position 12 receive 7.
        stmt.bindLong(12, value.paintModeId);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row in the table is removed.
        final String _query = "DELETE FROM PaintModeStorage";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PaintModeStorage paintModeStorage) {
    // Room refuses this blocking call when the thread is inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPaintModeStorage.insert(paintModeStorage);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction in finally rolls back whenever setTransactionSuccessful was not reached,
      // for example after a failed insert.
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final Collection<PaintModeStorage> paintModeStorages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole collection goes in one transaction: one failing row undoes every insert in the
      // batch. An empty collection commits without changes.
      __insertionAdapterOfPaintModeStorage.insert(paintModeStorages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final PaintModeStorage paintModeStorage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the DELETE with this object's paintModeId; the id alone decides which row is removed.
      __deletionAdapterOfPaintModeStorage.handle(paintModeStorage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final PaintModeStorage paintModeStorage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPaintModeStorage.handle(paintModeStorage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens and released after it ends, in the
    // same finally, so it goes back for reuse even when the delete throws.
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
  public List<PaintModeStorage> getAll() {
    final String _sql = "SELECT * FROM PaintModeStorage";
    // Pooled query with zero bind arguments; it has to be released after use, which the finally
    // below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false requests no copy of the cursor and null passes no cancellation signal, so rows are
    // read straight from the live cursor, which is why it must be closed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up once by name before the loop, and getColumnIndexOrThrow
      // throws when a column is absent, so a missing column fails here rather than partway through
      // a row. Some field names differ from their columns: init_code feeds initSourceCode,
      // iter_code feeds iterationSourceCode, and parameters feeds packedParameters.
      final int _cursorIndexOfPaintModeId = CursorUtil.getColumnIndexOrThrow(_cursor, "paint_mode_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDefinitionType = CursorUtil.getColumnIndexOrThrow(_cursor, "definition_type");
      final int _cursorIndexOfAggregationType = CursorUtil.getColumnIndexOrThrow(_cursor, "aggregation_type");
      final int _cursorIndexOfSmoothType = CursorUtil.getColumnIndexOrThrow(_cursor, "smooth_type");
      final int _cursorIndexOfOrbitStart = CursorUtil.getColumnIndexOrThrow(_cursor, "orbit_start");
      final int _cursorIndexOfPaintExpression = CursorUtil.getColumnIndexOrThrow(_cursor, "paint_expression");
      final int _cursorIndexOfInitSourceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "init_code");
      final int _cursorIndexOfIterationSourceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "iter_code");
      final int _cursorIndexOfFinalizeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "finalize_code");
      final int _cursorIndexOfPackedParameters = CursorUtil.getColumnIndexOrThrow(_cursor, "parameters");
      // The cursor's row count sizes the list up front; an empty table gives an empty list, not
      // null.
      final List<PaintModeStorage> _result = new ArrayList<PaintModeStorage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PaintModeStorage _item;
        // Each row gets a fresh object from the no-argument constructor, and then every field is
        // set from the cursor.
        _item = new PaintModeStorage();
        _item.paintModeId = _cursor.getInt(_cursorIndexOfPaintModeId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmp;
        // A NULL column reaches the converter as null, and whatever the converter returns for null
        // is stored in the field.
        if (_cursor.isNull(_cursorIndexOfDefinitionType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfDefinitionType);
        }
        _item.definitionType = Converters.fromStringToPaintModeDefinitionType(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAggregationType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfAggregationType);
        }
        _item.aggregationType = Converters.fromStringToPaintModeAggregationType(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfSmoothType)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfSmoothType);
        }
        _item.smoothType = Converters.fromStringToPaintModeSmoothMode(_tmp_2);
        _item.orbitStart = _cursor.getInt(_cursorIndexOfOrbitStart);
        if (_cursor.isNull(_cursorIndexOfPaintExpression)) {
          _item.paintExpression = null;
        } else {
          _item.paintExpression = _cursor.getString(_cursorIndexOfPaintExpression);
        }
        if (_cursor.isNull(_cursorIndexOfInitSourceCode)) {
          _item.initSourceCode = null;
        } else {
          _item.initSourceCode = _cursor.getString(_cursorIndexOfInitSourceCode);
        }
        if (_cursor.isNull(_cursorIndexOfIterationSourceCode)) {
          _item.iterationSourceCode = null;
        } else {
          _item.iterationSourceCode = _cursor.getString(_cursorIndexOfIterationSourceCode);
        }
        if (_cursor.isNull(_cursorIndexOfFinalizeCode)) {
          _item.finalizeCode = null;
        } else {
          _item.finalizeCode = _cursor.getString(_cursorIndexOfFinalizeCode);
        }
        if (_cursor.isNull(_cursorIndexOfPackedParameters)) {
          _item.packedParameters = null;
        } else {
          _item.packedParameters = _cursor.getString(_cursorIndexOfPackedParameters);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping a row throws, so
      // neither leaks.
      _cursor.close();
      _statement.release();
    }
  }
}
