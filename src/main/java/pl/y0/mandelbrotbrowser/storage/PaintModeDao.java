/*
 * Room DAO for PaintModeStorage rows: replace-on-conflict inserts, update and delete by primary
 * key, a full read and a full wipe.
 */
package pl.y0.mandelbrotbrowser.storage;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.Collection;
import java.util.List;

@Dao
public interface PaintModeDao {
	/**
	 * On a matching paint_mode_id, REPLACE removes the old row and stores the new one.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insert (PaintModeStorage paintModeStorage);
	
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertAll (Collection<PaintModeStorage> paintModeStorages);
	
	/**
	 * Matches by primary key; a row that is not present changes nothing.
	 */
	@Update
	void update(PaintModeStorage paintMode);
	
	@Delete
	void delete(PaintModeStorage paintMode);
	
	@Query("SELECT * FROM PaintModeStorage")
	List<PaintModeStorage> getAll();
	
	@Query("DELETE FROM PaintModeStorage")
	void deleteAll();
}
