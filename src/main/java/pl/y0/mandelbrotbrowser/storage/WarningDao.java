/*
 * Stores warnings by name: add one, clear all, or read all.
 */
package pl.y0.mandelbrotbrowser.storage;

import java.util.List;

public interface WarningDao {
    void insert(WarningStorage warningStorage);

    void deleteAll();

    List<WarningStorage> getAll();
}
