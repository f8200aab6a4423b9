/*
 * Room database over seven entity tables at schema version 10, with one abstract accessor per DAO
 * that MbDatabase_Impl implements.
 */
package pl.y0.mandelbrotbrowser.storage;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * Editing an entity's columns without raising version makes the identity check in MbDatabase_Impl
 * reject the file on open.
 */
@Database(entities = { FractalStorage.class, LocationStorage.class, DefaultStorage.class, PaletteStorage.class, PaintModeStorage.class, WarningStorage.class, ImageStorage.class },
		version = 10, exportSchema = false)
public abstract class MbDatabase extends RoomDatabase {
	
	public abstract FractalDao fractalDao();
	
	public abstract LocationDao locationDao();
	
	public abstract DefaultDao defaultDao();
	
	public abstract PaletteDao paletteDao();
	
	public abstract PaintModeDao paintModeDao();
	
	public abstract WarningDao warningDao();
	
	public abstract ImageDao imageDao();
}
