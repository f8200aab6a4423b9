/*
 * Room DAO for the ImageStorage table, whose rows are addressed by the pair of image type and
 * name. Room builds the implementation from the query annotations.
 */
package pl.y0.mandelbrotbrowser.storage;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ImageDao {

    @Insert
    void insert(ImageStorage image);

    /**
     * The WHERE clause matches the full key, so at most one row changes, and an unknown key
     * changes nothing.
     */
    @Query("UPDATE ImageStorage SET image = :image WHERE image_type = :imageType AND name = :name")
    void updateImage(String imageType, String name, byte[] image);

    @Query("UPDATE ImageStorage SET name = :newName WHERE image_type = :imageType AND name = :name")
    void renameImage(String imageType, String name, String newName);

    @Query("DELETE FROM ImageStorage WHERE image_type = :imageType AND name = :name")
    void deleteImage(String imageType, String name);

    @Query("DELETE FROM ImageStorage")
    void deleteAll();

    @Query("DELETE FROM ImageStorage WHERE image_type = :imageType")
    void deleteByType(String imageType);

    @Query("SELECT * FROM ImageStorage WHERE image_type = :imageType AND name = :name")
    List<ImageStorage> get(String imageType, String name);

    @Query("SELECT * FROM ImageStorage")
    List<ImageStorage> getAll();

    /**
     * Reads only the name column, wrapped in ImageName, so listing names does not load any image
     * blobs.
     */
    @Query("SELECT name FROM ImageStorage WHERE image_type = :imageType")
    List<ImageStorage.ImageName> getAll(String imageType);

}
