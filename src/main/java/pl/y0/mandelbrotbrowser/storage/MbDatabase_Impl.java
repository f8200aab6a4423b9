/*
 * Concrete Room database behind MbDatabase: it builds the SQLite open helper, creates, drops and
 * validates the seven tables, and hands out one lazily built DAO per table. On open, the helper
 * runs createAllTables for a fresh file, onValidateSchema to compare each table with its entity
 * layout, and onOpen to keep the connection and start invalidation tracking.
 * createInvalidationTracker names the same seven tables, so change notifications cover all of
 * them. clearAllTables empties every table in one transaction, then checkpoints and compacts the
 * file.
 */
package pl.y0.mandelbrotbrowser.storage;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MbDatabase_Impl extends MbDatabase {
	
	// Each DAO is cached after first use; volatile lets the unlocked read in the getters see a
	// fully built object published by another thread.
	private volatile FractalDao _fractalDao;
	private volatile LocationDao _locationDao;
	private volatile DefaultDao _defaultDao;
	private volatile PaletteDao _paletteDao;
	private volatile PaintModeDao _paintModeDao;
	private volatile WarningDao _warningDao;
	private volatile ImageDao _imageDao;
	
	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
		// Delegate version 10 matches the @Database version in MbDatabase, and the first string
		// after the delegate equals the identity hash createAllTables writes to room_master_table,
		// which RoomOpenHelper compares on open.
		final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
			@Override
			public void createAllTables(SupportSQLiteDatabase _db) {
				// IF NOT EXISTS lets a table that is already present stay untouched; every column
				// here must agree exactly with onValidateSchema below, where fractal_id is the
				// only NOT NULL column and the key.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `FractalStorage` (`fractal_id` INTEGER NOT NULL, `name` TEXT, `definition_type` TEXT, `escape_type` TEXT, `smooth_type` TEXT, `z0_expression` TEXT, `bailout2_expression` TEXT, `exponent_expression` TEXT, `fractal_expression` TEXT, `init_code` TEXT, `iter_code` TEXT, `smooth_code` TEXT, `parameters` TEXT, PRIMARY KEY(`fractal_id`))");
				// name is NOT NULL because it is the primary key, in line with the @NonNull field
				// in LocationStorage.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `LocationStorage` (`name` TEXT NOT NULL, `packed_location` TEXT, PRIMARY KEY(`name`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS `DefaultStorage` (`fractal_id` INTEGER NOT NULL, `packed_location` TEXT, PRIMARY KEY(`fractal_id`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS `PaletteStorage` (`palette_id` INTEGER NOT NULL, `name` TEXT, `packed_palette` TEXT, PRIMARY KEY(`palette_id`))");
				// Besides the key, orbit_start is the only NOT NULL column, so every insert must
				// give it a value.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `PaintModeStorage` (`paint_mode_id` INTEGER NOT NULL, `name` TEXT, `definition_type` TEXT, `aggregation_type` TEXT, `smooth_type` TEXT, `orbit_start` INTEGER NOT NULL, `paint_expression` TEXT, `init_code` TEXT, `iter_code` TEXT, `finalize_code` TEXT, `parameters` TEXT, PRIMARY KEY(`paint_mode_id`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS `WarningStorage` (`name` TEXT NOT NULL, PRIMARY KEY(`name`))");
				// Composite key: a row is identified by the pair (image_type, name), so one name
				// may occur once per image type; width and height reject null, image accepts it.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `ImageStorage` (`image_type` TEXT NOT NULL, `name` TEXT NOT NULL, `image` BLOB, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, PRIMARY KEY(`image_type`, `name`))");
				// A separate non-unique index on the same two columns; validation expects this
				// exact name, so renaming it only here fails the check.
				_db.execSQL("CREATE INDEX IF NOT EXISTS `index_ImageStorage_image_type_name` ON `ImageStorage` (`image_type`, `name`)");
				_db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// INSERT OR REPLACE on the fixed id 42 keeps room_master_table to a single row
				// even if creation runs again.
				_db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3845458c87caf33f4d7504e2e0ad712d')");
			}
			
			@Override
			public void dropAllTables(SupportSQLiteDatabase _db) {
				_db.execSQL("DROP TABLE IF EXISTS `FractalStorage`");
				_db.execSQL("DROP TABLE IF EXISTS `LocationStorage`");
				_db.execSQL("DROP TABLE IF EXISTS `DefaultStorage`");
				_db.execSQL("DROP TABLE IF EXISTS `PaletteStorage`");
				_db.execSQL("DROP TABLE IF EXISTS `PaintModeStorage`");
				_db.execSQL("DROP TABLE IF EXISTS `WarningStorage`");
				_db.execSQL("DROP TABLE IF EXISTS `ImageStorage`");
				// mCallbacks is null when no callback was registered; otherwise each callback
				// hears of the destructive migration only after all drops.
				if (mCallbacks != null) {
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
						mCallbacks.get(_i).onDestructiveMigration(_db);
					}
				}
			}
			
			@Override
			protected void onCreate(SupportSQLiteDatabase _db) {
				// Runs only after createAllTables on a new file and forwards the event to each
				// callback in list order.
				if (mCallbacks != null) {
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
						mCallbacks.get(_i).onCreate(_db);
					}
				}
			}
			
			@Override
			public void onOpen(SupportSQLiteDatabase _db) {
				// The connection is kept and tracking set up before callbacks run, so a callback
				// that queries already works on a tracked connection.
				mDatabase = _db;
				internalInitInvalidationTracker(_db);
				if (mCallbacks != null) {
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
						mCallbacks.get(_i).onOpen(_db);
					}
				}
			}
			
			@Override
			public void onPreMigrate(SupportSQLiteDatabase _db) {
				// Removes Room's FTS sync triggers before migrations alter tables.
				DBUtil.dropFtsSyncTriggers(_db);
			}
			
			@Override
			public void onPostMigrate(SupportSQLiteDatabase _db) {
			}
			
			@Override
			protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
				// Builds the expected TableInfo per table and compares it with what TableInfo.read
				// finds, returning at the first table that differs; capacity 13 equals the
				// thirteen columns put below.
				final HashMap<String, TableInfo.Column> _columnsFractalStorage = new HashMap<String, TableInfo.Column>(13);
				// Arguments are name, SQL type, not-null flag, position in the primary key (1 for
				// the first key column, 0 outside the key), default and origin.
				_columnsFractalStorage.put("fractal_id", new TableInfo.Column("fractal_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsFractalStorage.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsFractalStorage.put("definition_type", new TableInfo.Column("definition_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsFractalStorage.put("escape_type", new TableInfo.Column("escape_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsFractalStorage.put("smooth_type", new TableInfo.Column("smooth_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsFractalStorage.put("z0_expression", new TableInfo.Column("z0_expression", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsFractalStorage.put("bailout2_expression", new TableInfo.Column("bailout2_expression", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsFractalStorage.put("exponent_expression", new TableInfo.Column("exponent_expression", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsFractalStorage.put("fractal_expression", new TableInfo.Column("fractal_expression", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsFractalStorage.put("init_code", new TableInfo.Column("init_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsFractalStorage.put("iter_code", new TableInfo.Column("iter_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsFractalStorage.put("smooth_code", new TableInfo.Column("smooth_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsFractalStorage.put("parameters", new TableInfo.Column("parameters", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				final HashSet<TableInfo.ForeignKey> _foreignKeysFractalStorage = new HashSet<TableInfo.ForeignKey>(0);
				final HashSet<TableInfo.Index> _indicesFractalStorage = new HashSet<TableInfo.Index>(0);
				final TableInfo _infoFractalStorage = new TableInfo("FractalStorage", _columnsFractalStorage, _foreignKeysFractalStorage, _indicesFractalStorage);
				final TableInfo _existingFractalStorage = TableInfo.read(_db, "FractalStorage");
				// A difference in any column's type, nullability or key position, or in foreign
				// keys or indices, makes equals false; the message names the entity class and
				// prints expected and found layouts.
				if (!_infoFractalStorage.equals(_existingFractalStorage)) {
					return new RoomOpenHelper.ValidationResult(false, "FractalStorage(pl.y0.mandelbrotbrowser.storage.FractalStorage).\n"
							+ " Expected:\n" + _infoFractalStorage + "\n"
							+ " Found:\n" + _existingFractalStorage);
				}
				// Capacity 2 for name, key column 1 and not null, and nullable packed_location.
				final HashMap<String, TableInfo.Column> _columnsLocationStorage = new HashMap<String, TableInfo.Column>(2);
				_columnsLocationStorage.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsLocationStorage.put("packed_location", new TableInfo.Column("packed_location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				final HashSet<TableInfo.ForeignKey> _foreignKeysLocationStorage = new HashSet<TableInfo.ForeignKey>(0);
				final HashSet<TableInfo.Index> _indicesLocationStorage = new HashSet<TableInfo.Index>(0);
				final TableInfo _infoLocationStorage = new TableInfo("LocationStorage", _columnsLocationStorage, _foreignKeysLocationStorage, _indicesLocationStorage);
				final TableInfo _existingLocationStorage = TableInfo.read(_db, "LocationStorage");
				if (!_infoLocationStorage.equals(_existingLocationStorage)) {
					return new RoomOpenHelper.ValidationResult(false, "LocationStorage(pl.y0.mandelbrotbrowser.storage.LocationStorage).\n"
							+ " Expected:\n" + _infoLocationStorage + "\n"
							+ " Found:\n" + _existingLocationStorage);
				}
				// Same shape as LocationStorage, but keyed by an integer fractal_id rather than a
				// text name.
				final HashMap<String, TableInfo.Column> _columnsDefaultStorage = new HashMap<String, TableInfo.Column>(2);
				_columnsDefaultStorage.put("fractal_id", new TableInfo.Column("fractal_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsDefaultStorage.put("packed_location", new TableInfo.Column("packed_location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				final HashSet<TableInfo.ForeignKey> _foreignKeysDefaultStorage = new HashSet<TableInfo.ForeignKey>(0);
				final HashSet<TableInfo.Index> _indicesDefaultStorage = new HashSet<TableInfo.Index>(0);
				final TableInfo _infoDefaultStorage = new TableInfo("DefaultStorage", _columnsDefaultStorage, _foreignKeysDefaultStorage, _indicesDefaultStorage);
				final TableInfo _existingDefaultStorage = TableInfo.read(_db, "DefaultStorage");
				if (!_infoDefaultStorage.equals(_existingDefaultStorage)) {
					return new RoomOpenHelper.ValidationResult(false, "DefaultStorage(pl.y0.mandelbrotbrowser.storage.DefaultStorage).\n"
							+ " Expected:\n" + _infoDefaultStorage + "\n"
							+ " Found:\n" + _existingDefaultStorage);
				}
				final HashMap<String, TableInfo.Column> _columnsPaletteStorage = new HashMap<String, TableInfo.Column>(3);
				_columnsPaletteStorage.put("palette_id", new TableInfo.Column("palette_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsPaletteStorage.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsPaletteStorage.put("packed_palette", new TableInfo.Column("packed_palette", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				final HashSet<TableInfo.ForeignKey> _foreignKeysPaletteStorage = new HashSet<TableInfo.ForeignKey>(0);
				final HashSet<TableInfo.Index> _indicesPaletteStorage = new HashSet<TableInfo.Index>(0);
				final TableInfo _infoPaletteStorage = new TableInfo("PaletteStorage", _columnsPaletteStorage, _foreignKeysPaletteStorage, _indicesPaletteStorage);
				final TableInfo _existingPaletteStorage = TableInfo.read(_db, "PaletteStorage");
				if (!_infoPaletteStorage.equals(_existingPaletteStorage)) {
					return new RoomOpenHelper.ValidationResult(false, "PaletteStorage(pl.y0.mandelbrotbrowser.storage.PaletteStorage).\n"
							+ " Expected:\n" + _infoPaletteStorage + "\n"
							+ " Found:\n" + _existingPaletteStorage);
				}
				final HashMap<String, TableInfo.Column> _columnsPaintModeStorage = new HashMap<String, TableInfo.Column>(11);
				_columnsPaintModeStorage.put("paint_mode_id", new TableInfo.Column("paint_mode_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsPaintModeStorage.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsPaintModeStorage.put("definition_type", new TableInfo.Column("definition_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsPaintModeStorage.put("aggregation_type", new TableInfo.Column("aggregation_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsPaintModeStorage.put("smooth_type", new TableInfo.Column("smooth_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsPaintModeStorage.put("orbit_start", new TableInfo.Column("orbit_start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsPaintModeStorage.put("paint_expression", new TableInfo.Column("paint_expression", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsPaintModeStorage.put("init_code", new TableInfo.Column("init_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsPaintModeStorage.put("iter_code", new TableInfo.Column("iter_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsPaintModeStorage.put("finalize_code", new TableInfo.Column("finalize_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsPaintModeStorage.put("parameters", new TableInfo.Column("parameters", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				final HashSet<TableInfo.ForeignKey> _foreignKeysPaintModeStorage = new HashSet<TableInfo.ForeignKey>(0);
				final HashSet<TableInfo.Index> _indicesPaintModeStorage = new HashSet<TableInfo.Index>(0);
				final TableInfo _infoPaintModeStorage = new TableInfo("PaintModeStorage", _columnsPaintModeStorage, _foreignKeysPaintModeStorage, _indicesPaintModeStorage);
				final TableInfo _existingPaintModeStorage = TableInfo.read(_db, "PaintModeStorage");
				if (!_infoPaintModeStorage.equals(_existingPaintModeStorage)) {
					return new RoomOpenHelper.ValidationResult(false, "PaintModeStorage(pl.y0.mandelbrotbrowser.storage.PaintModeStorage).\n"
							+ " Expected:\n" + _infoPaintModeStorage + "\n"
							+ " Found:\n" + _existingPaintModeStorage);
				}
				// Single-column table: name is both its only column and its key.
				final HashMap<String, TableInfo.Column> _columnsWarningStorage = new HashMap<String, TableInfo.Column>(1);
				_columnsWarningStorage.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
				final HashSet<TableInfo.ForeignKey> _foreignKeysWarningStorage = new HashSet<TableInfo.ForeignKey>(0);
				final HashSet<TableInfo.Index> _indicesWarningStorage = new HashSet<TableInfo.Index>(0);
				final TableInfo _infoWarningStorage = new TableInfo("WarningStorage", _columnsWarningStorage, _foreignKeysWarningStorage, _indicesWarningStorage);
				final TableInfo _existingWarningStorage = TableInfo.read(_db, "WarningStorage");
				if (!_infoWarningStorage.equals(_existingWarningStorage)) {
					return new RoomOpenHelper.ValidationResult(false, "WarningStorage(pl.y0.mandelbrotbrowser.storage.WarningStorage).\n"
							+ " Expected:\n" + _infoWarningStorage + "\n"
							+ " Found:\n" + _existingWarningStorage);
				}
				final HashMap<String, TableInfo.Column> _columnsImageStorage = new HashMap<String, TableInfo.Column>(5);
				// Key positions 1 and 2 record the order image_type then name; swapping them would
				// no longer match a table created with PRIMARY KEY(image_type, name).
				_columnsImageStorage.put("image_type", new TableInfo.Column("image_type", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsImageStorage.put("name", new TableInfo.Column("name", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsImageStorage.put("image", new TableInfo.Column("image", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsImageStorage.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsImageStorage.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				final HashSet<TableInfo.ForeignKey> _foreignKeysImageStorage = new HashSet<TableInfo.ForeignKey>(0);
				// Capacity 1 for the one index, which must match the CREATE INDEX above in name,
				// non-uniqueness (false) and column order.
				final HashSet<TableInfo.Index> _indicesImageStorage = new HashSet<TableInfo.Index>(1);
				_indicesImageStorage.add(new TableInfo.Index("index_ImageStorage_image_type_name", false, Arrays.asList("image_type", "name")));
				final TableInfo _infoImageStorage = new TableInfo("ImageStorage", _columnsImageStorage, _foreignKeysImageStorage, _indicesImageStorage);
				final TableInfo _existingImageStorage = TableInfo.read(_db, "ImageStorage");
				if (!_infoImageStorage.equals(_existingImageStorage)) {
					return new RoomOpenHelper.ValidationResult(false, "ImageStorage(pl.y0.mandelbrotbrowser.storage.ImageStorage).\n"
							+ " Expected:\n" + _infoImageStorage + "\n"
							+ " Found:\n" + _existingImageStorage);
				}
				return new RoomOpenHelper.ValidationResult(true, null);
			}
		}, "3845458c87caf33f4d7504e2e0ad712d", "6b755131f68bb285bfcfc50467794cff");
		final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
				.name(configuration.name)
				.callback(_openCallback)
				.build();
		// Only the helper is built here; the file opens on the first readable or writable database
		// request, which is when the callbacks above run.
		final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
		return _helper;
	}
	
	@Override
	protected InvalidationTracker createInvalidationTracker() {
		// Both maps stay empty because no table has an FTS shadow table and no views are defined;
		// listing all seven tables lets observers of any of them get notified.
		final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
		final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
		return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "FractalStorage", "LocationStorage", "DefaultStorage", "PaletteStorage", "PaintModeStorage", "WarningStorage", "ImageStorage");
	}
	
	@Override
	public void clearAllTables() {
		// Fails on the main thread unless the database allows main-thread queries, since the
		// deletes and VACUUM below do disk work.
		super.assertNotMainThread();
		final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
		try {
			// All seven deletes share one transaction: if any throws, setTransactionSuccessful is
			// skipped and every table rolls back, so none is left half cleared.
			super.beginTransaction();
			_db.execSQL("DELETE FROM `FractalStorage`");
			_db.execSQL("DELETE FROM `LocationStorage`");
			_db.execSQL("DELETE FROM `DefaultStorage`");
			_db.execSQL("DELETE FROM `PaletteStorage`");
			_db.execSQL("DELETE FROM `PaintModeStorage`");
			_db.execSQL("DELETE FROM `WarningStorage`");
			_db.execSQL("DELETE FROM `ImageStorage`");
			super.setTransactionSuccessful();
		} finally {
			// Runs even after an exception, so the transaction never stays open; it commits only
			// if setTransactionSuccessful was reached.
			super.endTransaction();
			// A FULL checkpoint moves write-ahead-log contents into the main file; the cursor is
			// closed at once because only that effect is wanted.
			_db.query("PRAGMA wal_checkpoint(FULL)").close();
			// VACUUM cannot run inside a transaction, so it is skipped when an outer transaction
			// is still open; otherwise it rebuilds the file to free space left by the deletes.
			if (!_db.inTransaction()) {
				_db.execSQL("VACUUM");
			}
		}
	}
	
	@Override
	public FractalDao fractalDao() {
		// Double-checked creation: the unlocked read serves every call after the first, and the
		// second check under the lock stops two threads that both saw null from each building one.
		if (_fractalDao != null) {
			return _fractalDao;
		} else {
			synchronized(this) {
				if(_fractalDao == null) {
					_fractalDao = new FractalDao_Impl(this);
				}
				return _fractalDao;
			}
		}
	}
	
	@Override
	public LocationDao locationDao() {
		// Same single-instance pattern, here for the DAO that LocationStorage.insertAll uses.
		if (_locationDao != null) {
			return _locationDao;
		} else {
			synchronized(this) {
				if(_locationDao == null) {
					_locationDao = new LocationDao_Impl(this);
				}
				return _locationDao;
			}
		}
	}
	
	@Override
	public DefaultDao defaultDao() {
		// Every getter locks on this, so first calls to different DAOs wait for one another, yet
		// each DAO is still built once.
		if (_defaultDao != null) {
			return _defaultDao;
		} else {
			synchronized(this) {
				if(_defaultDao == null) {
					_defaultDao = new DefaultDao_Impl(this);
				}
				return _defaultDao;
			}
		}
	}
	
	@Override
	public PaletteDao paletteDao() {
		if (_paletteDao != null) {
			return _paletteDao;
		} else {
			synchronized(this) {
				if(_paletteDao == null) {
					_paletteDao = new PaletteDao_Impl(this);
				}
				return _paletteDao;
			}
		}
	}
	
	@Override
	public PaintModeDao paintModeDao() {
		if (_paintModeDao != null) {
			return _paintModeDao;
		} else {
			synchronized(this) {
				if(_paintModeDao == null) {
					_paintModeDao = new PaintModeDao_Impl(this);
				}
				return _paintModeDao;
			}
		}
	}
	
	@Override
	public WarningDao warningDao() {
		if (_warningDao != null) {
			return _warningDao;
		} else {
			synchronized(this) {
				if(_warningDao == null) {
					_warningDao = new WarningDao_Impl(this);
				}
				return _warningDao;
			}
		}
	}
	
	@Override
	public ImageDao imageDao() {
		if (_imageDao != null) {
			return _imageDao;
		} else {
			synchronized(this) {
				if(_imageDao == null) {
					_imageDao = new ImageDao_Impl(this);
				}
				return _imageDao;
			}
		}
	}
}
