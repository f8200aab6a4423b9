/*
 * Implements ImageDao on a RoomDatabase. The constructor prepares one insertion adapter and five
 * reusable SQL statements. Each write method binds its arguments, runs its statement inside a
 * transaction, and releases the statement in a finally block. Each read method binds into a pooled
 * query, walks the cursor, and copies every row into a new object. Bind positions follow the order
 * of the placeholders in the SQL, not the order of the method parameters.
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

public final class ImageDao_Impl implements ImageDao {
  private final RoomDatabase __db;

  /**
   * Builds and binds a full-row INSERT. The adapter is created once and reused for every call to
   * insert.
   */
  private final EntityInsertionAdapter<ImageStorage> __insertionAdapterOfImageStorage;

  /**
   * Each SharedSQLiteStatement compiles its query once and hands it out through acquire. The
   * caller must give it back with release after use.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateImage;

  private final SharedSQLiteStatement __preparedStmtOfRenameImage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteImage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByType;

  public ImageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfImageStorage = new EntityInsertionAdapter<ImageStorage>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means inserting an image type and name that already exist throws a constraint
        // error instead of replacing the row. ImageStorage.saveImage checks for the key before it
        // inserts.
        return "INSERT OR ABORT INTO `ImageStorage` (`image_type`,`name`,`image`,`width`,`height`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ImageStorage value) {
        // A null field is bound as SQL NULL. Positions 1 to 5 follow the column list in the INSERT
        // text.
        if (value.imageType == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.imageType);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.image == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindBlob(3, value.image);
        }
        // The int width and height are widened to long for binding.
        stmt.bindLong(4, value.width);
        stmt.bindLong(5, value.height);
      }
    };
    this.__preparedStmtOfUpdateImage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders are numbered left to right: image is 1, image_type is 2 and name is 3. That
        // is why updateImage binds its last parameter first.
        final String _query = "UPDATE ImageStorage SET image = ? WHERE image_type = ? AND name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRenameImage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE ImageStorage SET name = ? WHERE image_type = ? AND name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteImage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ImageStorage WHERE image_type = ? AND name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ImageStorage";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ImageStorage WHERE image_type = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ImageStorage image) {
    // Fails at once when called inside a suspending transaction, before any statement is touched.
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction. endTransaction commits only if
    // setTransactionSuccessful was reached, so an exception rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfImageStorage.insert(image);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateImage(final String imageType, final String name, final byte[] image) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. The finally block below releases it even
    // when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateImage.acquire();
    int _argIndex = 1;
    if (image == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindBlob(_argIndex, image);
    }
    _argIndex = 2;
    if (imageType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, imageType);
    }
    _argIndex = 3;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    // All values are bound before the transaction starts, so a binding failure leaves no
    // transaction open.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateImage.release(_stmt);
    }
  }

  @Override
  public void renameImage(final String imageType, final String name, final String newName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRenameImage.acquire();
    int _argIndex = 1;
    if (newName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newName);
    }
    _argIndex = 2;
    if (imageType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, imageType);
    }
    _argIndex = 3;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRenameImage.release(_stmt);
    }
  }

  @Override
  public void deleteImage(final String imageType, final String name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteImage.acquire();
    int _argIndex = 1;
    if (imageType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, imageType);
    }
    _argIndex = 2;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteImage.release(_stmt);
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
  public void deleteByType(final String imageType) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByType.acquire();
    int _argIndex = 1;
    if (imageType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, imageType);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByType.release(_stmt);
    }
  }

  @Override
  public List<ImageStorage> get(final String imageType, final String name) {
    final String _sql = "SELECT * FROM ImageStorage WHERE image_type = ? AND name = ?";
    // Takes a query from Room's pool with room for two arguments. release in the finally block
    // returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (imageType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imageType);
    }
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if a column is missing from the result.
      final int _cursorIndexOfImageType = CursorUtil.getColumnIndexOrThrow(_cursor, "image_type");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      // The list is sized to the row count. Each row's values overwrite the defaults that the
      // ImageStorage constructor sets.
      final List<ImageStorage> _result = new ArrayList<ImageStorage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ImageStorage _item;
        _item = new ImageStorage();
        _item.imageType = _cursor.getString(_cursorIndexOfImageType);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.image = _cursor.getBlob(_cursorIndexOfImage);
        _item.width = _cursor.getInt(_cursorIndexOfWidth);
        _item.height = _cursor.getInt(_cursorIndexOfHeight);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released on every path, including an exception thrown
      // while reading rows.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ImageStorage> getAll() {
    final String _sql = "SELECT * FROM ImageStorage";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfImageType = CursorUtil.getColumnIndexOrThrow(_cursor, "image_type");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final List<ImageStorage> _result = new ArrayList<ImageStorage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ImageStorage _item;
        _item = new ImageStorage();
        _item.imageType = _cursor.getString(_cursorIndexOfImageType);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.image = _cursor.getBlob(_cursorIndexOfImage);
        _item.width = _cursor.getInt(_cursorIndexOfWidth);
        _item.height = _cursor.getInt(_cursorIndexOfHeight);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ImageStorage.ImageName> getAll(final String imageType) {
    final String _sql = "SELECT name FROM ImageStorage WHERE image_type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (imageType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imageType);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final List<ImageStorage.ImageName> _result = new ArrayList<ImageStorage.ImageName>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ImageStorage.ImageName _item;
        _item = new ImageStorage.ImageName();
        _item.name = _cursor.getString(_cursorIndexOfName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
