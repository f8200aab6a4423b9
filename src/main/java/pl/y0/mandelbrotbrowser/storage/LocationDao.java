/*
 * Room DAO for LocationStorage rows, each a name with a packed location string. Entity deletes and
 * updates find their row by name.
 */
package pl.y0.mandelbrotbrowser.storage;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.Collection;
import java.util.List;

@Dao
public interface LocationDao {

    @Insert
    void insert(LocationStorage data);

    @Insert
    void insertAll(Collection<LocationStorage> list);

    @Delete
    void delete(LocationStorage data);

    @Delete
    void deleteAll(List<LocationStorage> list);

    @Update
    void update(LocationStorage data);

    /**
     * Changes only the key column. If newName is already taken, the primary key conflict makes the
     * update fail.
     */
    @Query("UPDATE LocationStorage SET name = :newName WHERE name = :oldName")
    void rename(String oldName, String newName);

    @Query("SELECT * FROM LocationStorage")
    List<LocationStorage> getAll();

    @Query("DELETE FROM LocationStorage")
    void deleteAll();
}
