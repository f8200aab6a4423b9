/*
 * Row object for the default-location table, pairing a fractal id with its packed location string.
 * insertAll saves a whole map of these through the shared database.
 */
package pl.y0.mandelbrotbrowser.storage;

import java.util.HashMap;
import java.util.LinkedList;

public class DefaultStorage {

    public int fractalId;

    public String packedLocation;

    public DefaultStorage() {
    }

    public DefaultStorage(int fractalId, String packedLocation) {
        this.fractalId = fractalId;
        this.packedLocation = packedLocation;
    }

    /**
     * Creates one row per map key. DbManager.init must have run first. The call runs on the
     * calling thread, so use runInBackground off the main thread.
     */
    public static void insertAll(HashMap<Integer, String> locations) {
        LinkedList<DefaultStorage> storage = new LinkedList<>();
        for (Integer fractalId : locations.keySet()) {
            storage.add(new DefaultStorage(fractalId, locations.get(fractalId)));
        }
        DbManager.mbDatabase.defaultDao().insertAll(storage);
    }
}
