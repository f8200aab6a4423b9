/*
 * Operations on FractalStorage rows, keyed by fractal id: read all, insert one or many, update,
 * delete one, or clear the table.
 */
package pl.y0.mandelbrotbrowser.storage;

import java.util.Collection;
import java.util.List;

public interface FractalDao {

    List<FractalStorage> getAll();

    void insert(FractalStorage fractalStorage);

    void insertAll(Collection<FractalStorage> fractalStorages);

    void delete(FractalStorage fractalStorage);

    void update(FractalStorage fractalStorage);

    void deleteAll();

}
