/*
 * Contract for storing PaletteStorage rows: writes take single objects or collections, and reads
 * return the whole table at once.
 */
package pl.y0.mandelbrotbrowser.storage;

import java.util.Collection;
import java.util.List;

public interface PaletteDao {
    void insert(PaletteStorage paletteStorage);

    void insertAll(Collection<PaletteStorage> paletteStorages);

    void delete(PaletteStorage paletteStorage);

    void deleteAll(List<PaletteStorage> paletteStorages);

    void update(PaletteStorage paletteStorage);

    void deleteAll();

    List<PaletteStorage> getAll();
}
