/*
 * Static registry of paint modes: built-in ones are registered by id, custom ones are loaded from
 * the database into a map keyed by id. init must run once the database is usable and before any
 * custom id is handed out; it sets the next id one above the highest stored id. Adding and
 * deleting update the map at once and write to the database on a background task. Name lookups
 * back both the editor's uniqueness check and clone naming.
 */
package pl.y0.mandelbrotbrowser.location.paintmode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import pl.y0.mandelbrotbrowser.location.AreaType;
import pl.y0.mandelbrotbrowser.location.NameManager;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.storage.DbManager;
import pl.y0.mandelbrotbrowser.storage.PaintModeStorage;

public class PaintModeManager
{
    /**
     * Ids below this are built-in and ids from it up are custom; getPaintModeById chooses the map
     * by this bound.
     */
    static final int FIRST_CUSTOM_PAINT_MODE_ID = 1000;

    private static HashMap<Integer, BuiltInPaintMode> mBuiltInPaintModes = new HashMap<>();
    private static HashMap<Integer, PaintMode> mCustomPaintModes;
    private static int mNextCustomPaintModeId;

    /**
     * cloneName treats a name as taken only when a custom mode already has it.
     */
    private static NameManager mNameManager = new NameManager()
    {
        @Override
        protected boolean isNameUsed(String name)
        {
            return findCustomPaintModeByName(name) != null;
        }
    };

    public static String cloneName(String str) { return mNameManager.cloneName(str); }

    public static void init()
    {
        loadCustomPaintModes();
        mNextCustomPaintModeId = FIRST_CUSTOM_PAINT_MODE_ID - 1;
        // Example: stored ids 1000 and 1004 give next id 1005; with no stored modes it starts at
        // 1000.
        for (int id : mCustomPaintModes.keySet()) if (id > mNextCustomPaintModeId) mNextCustomPaintModeId = id;
        mNextCustomPaintModeId++;
    }

    /**
     * Post-increment hands out and reserves the id, so it is not reused during the session even if
     * the mode is never saved.
     */
    public static int getNextCustomPaintModeId() { return mNextCustomPaintModeId++; }

    public static void registerBuiltInPaintMode(BuiltInPaintMode builtInPaintMode)
    {
        mBuiltInPaintModes.put(builtInPaintMode.pm.id, builtInPaintMode);
    }

    public static BuiltInPaintMode getBuiltInPaintModeById(int id) { return mBuiltInPaintModes.get(id); }

    public static PaintMode[] getAvailablePaintModesForRandomizer(AreaType type, boolean addCustom)
    {
        List<PaintMode> list = new LinkedList<>();
        // Premium modes count only with the premium setting and SOLID is left out; each built-in
        // is added weight times so random picks favour heavier groups, while custom modes are
        // added once each.
        for (PaintMode pm : getBuiltInPaintModesList(type))
            if ((!pm.isPremium() || Settings.premium())
                    && (pm != BuiltInPaintMode.SOLID.pm)
                    )
                for (int i = 0; i < pm.randomizeGroup.weight; i++)
                    list.add(pm);
        if (addCustom) list.addAll(mCustomPaintModes.values());
        return list.toArray(new PaintMode[]{});
    }

    public static PaintMode[] getBuiltInPaintModesArray(AreaType type)
    {
        return getBuiltInPaintModesList(type).toArray(new PaintMode[]{});
    }

    private static List<PaintMode> getBuiltInPaintModesList(AreaType type)
    {
        List<PaintMode> list = new LinkedList<>();
        for (BuiltInPaintMode bpm : BuiltInPaintMode.values())
            if (type != AreaType.INTERIOR || bpm.pm.interiorSupport)
                list.add(bpm.pm);
        return list;
    }

    public static PaintMode getPaintModeById(int id)
    {
        PaintMode pm;
        if (id < FIRST_CUSTOM_PAINT_MODE_ID)
            pm = mBuiltInPaintModes.get(id).pm;
        else
            pm = mCustomPaintModes.get(id);
        // Reached for a custom id that is not in the map.
        if (pm == null) throw new RuntimeException("Unknown paint mode id:" + id);
        return pm;
    }

    public static Collection<PaintMode> getCustomPaintModes() { return mCustomPaintModes.values(); }

    public static int getCustomPaintModesCount() { return mCustomPaintModes.size(); }

    public static PaintMode[] getCustomPaintModesArray()
    {
        // Entries are gathered in id order and then sorted by name ignoring case; the object sort
        // is stable, so equal names keep id order.
        final ArrayList<Integer> keys = new ArrayList<>(mCustomPaintModes.keySet());
        final Integer[] keysArray = new Integer[keys.size()];
        for (int i = 0; i < keys.size(); i++) keysArray[i] = keys.get(i);
        Arrays.sort(keysArray);

        final PaintMode[] arrayPM = new PaintMode[mCustomPaintModes.size()];
        for (int i = 0; i < keys.size(); i++) arrayPM[i] = mCustomPaintModes.get(keysArray[i]);
        Arrays.sort(arrayPM, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        return arrayPM;
    }

    public static boolean customExists(int id) { return mCustomPaintModes.containsKey(id); }

    public static int customPaintModeCount() { return mCustomPaintModes.size(); }

    public static void addCustomPaintMode(PaintMode paintMode)
    {
        // Simple modes must use a built-in aggregation.
        if (paintMode.definitionType == PaintMode.DefinitionType.SIMPLE && paintMode.aggregationType == PaintMode.AggregationType.CUSTOM) {
            throw new RuntimeException("Invalid aggregation type for custom paint mode");
        }

        // zapisz w DB
        final boolean add = mCustomPaintModes.containsKey(paintMode.id);
        // add is true when the id is already mapped, which picks a database update rather than an
        // insert; it is read before the put below changes the map, which happens at once while the
        // write runs later.
        DbManager.runInBackground(() -> {
            final PaintModeStorage paintModeStorage = new PaintModeStorage(paintMode);
            if (add) DbManager.mbDatabase.paintModeDao().update(paintModeStorage);
            else DbManager.mbDatabase.paintModeDao().insert(paintModeStorage);
        });

        // zapisz w mapie
        mCustomPaintModes.put(paintMode.id, paintMode);
    }

    /**
     * Fills the map without any database write; a mode with an existing id replaces the old entry.
     */
    public static void addAllNoDBSave(Collection<PaintMode> paintModes)
    {
        for (PaintMode pm : paintModes)
            mCustomPaintModes.put(pm.id, pm);
    }

    public static void deleteCustomPaintMode(int id)
    {
        // Throws for an unknown id; the storage object is built on this thread before the
        // background delete runs.
        PaintMode pm = getPaintModeById(id);

        // usun z DB
        final PaintModeStorage paintModeStorage = new PaintModeStorage(pm);
        DbManager.runInBackground(() -> DbManager.mbDatabase.paintModeDao().delete(paintModeStorage));

        mCustomPaintModes.remove(id);
    }

    /**
     * Exact, case-sensitive match; returns the first hit in map order, or null.
     */
    public static PaintMode findCustomPaintModeByName(String name)
    {
        for (PaintMode pm : mCustomPaintModes.values())
            if (pm.name.equals(name))
                return pm;
        return null;
    }

    public static PaintMode findCustomPaintModeByDefinition(PaintMode paintMode)
    {
        for (PaintMode pm : mCustomPaintModes.values())
            if (pm.hasEquivalentDefinition(paintMode))
                return pm;
        return null;
    }

    private static void loadCustomPaintModes()
    {
        mCustomPaintModes = new HashMap<>();
        // Runs synchronously on the calling thread and replaces any earlier map.
        for (PaintModeStorage paintModeStorage : DbManager.mbDatabase.paintModeDao().getAll()) {
            PaintMode paintMode = paintModeStorage.getData();
            mCustomPaintModes.put(paintMode.id, paintMode);
        }
    }
}
