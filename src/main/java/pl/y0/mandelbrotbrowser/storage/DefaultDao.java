/*
 * Operations on DefaultStorage rows, keyed by fractal id: read all, insert one or many, update,
 * delete one, or clear the table.
 */
package pl.y0.mandelbrotbrowser.storage;

import java.util.Collection;
import java.util.List;

public interface DefaultDao {

    List<DefaultStorage> getAll();

    void insert(DefaultStorage defaultStorage);

    void insertAll(Collection<DefaultStorage> defaultStorages);

    void delete(DefaultStorage defaultStorage);

    void update(DefaultStorage defaultStorage);

    void deleteAll();

}
