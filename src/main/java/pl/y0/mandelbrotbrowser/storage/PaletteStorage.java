/*
 * Holds one palette as a row, with its id, its name and the string from Palette.pack(), and
 * converts whole collections of palettes into one batch for the palette DAO.
 */
package pl.y0.mandelbrotbrowser.storage;

import java.util.Collection;
import java.util.LinkedList;

import pl.y0.mandelbrotbrowser.location.palette.Palette;

public class PaletteStorage {
    /**
     * Starts at 0, not null, so an object made with the no-argument constructor binds id 0 unless
     * the field is changed.
     */
    public Integer paletteId = 0;
    public String name;
    public String packedPalette;

    public PaletteStorage(){ }

    public PaletteStorage(Palette palette) {
        this.paletteId = palette.paletteId;
        this.name = palette.paletteName;
        this.packedPalette = palette.pack();
    }

    public static void insertAll(final Collection<Palette> palettes){
        LinkedList<PaletteStorage> storages = new LinkedList<>();
        for(Palette palette: palettes){
            storages.add(new PaletteStorage(palette));
        }

        DbManager.mbDatabase.paletteDao().insertAll(storages);
    }
}
