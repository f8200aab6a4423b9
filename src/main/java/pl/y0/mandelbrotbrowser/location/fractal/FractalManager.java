/*
 * Keeps a process-wide static registry of fractals: built-in ones registered by id, custom ones
 * loaded from the database into a map keyed by id, and the set of bonus fractals unlocked so far.
 * init must run once the database is available and before any method that reads the custom map or
 * the unlocked set, because both stay null until then. Changes to custom fractals update the
 * in-memory map at once and queue the matching database insert, update or delete to run in the
 * background. Lookups by id send ids below FIRST_CUSTOM_FRACTAL_ID to the built-ins and all others
 * to the custom map.
 */
package pl.y0.mandelbrotbrowser.location.fractal;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.location.LocationManager;
import pl.y0.mandelbrotbrowser.location.NameManager;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.storage.DbManager;
import pl.y0.mandelbrotbrowser.storage.FractalStorage;

public class FractalManager {
    /**
     * Boundary between the two id ranges: built-in ids lie below it, and new custom ids are never
     * handed out below it.
     */
    public final static int FIRST_CUSTOM_FRACTAL_ID = 1000;
    private final static HashMap<Integer, BuiltInFractal> mBuiltInFractals = new HashMap<>();
    private static HashMap<Integer, Fractal> mCustomFractals;
    private static HashSet<Integer> mBonusFractalsUnlocked = null;
    /**
     * A name counts as taken only when a custom fractal has exactly that name, compared
     * case-sensitively; built-in names are not checked.
     */
    private static NameManager mNameManager = new NameManager() {
        @Override
        protected boolean isNameUsed(String name) {
            return findCustomFractalByName(name) != null;
        }
    };
    /**
     * Next custom id to hand out. It is not stored; init recomputes it from the ids that were
     * loaded.
     */
    private static int mNextCustomFractalId;

    public static Collection<Fractal> getCustomFractals() {
        return mCustomFractals.values();
    }

    public static int getCustomFractalsCount() {
        return mCustomFractals.size();
    }

    public static String cloneName(String name) {
        return mNameManager.cloneName(name);
    }

    public static void init(Context context) {
        mBonusFractalsUnlocked = new HashSet<>();
        loadCustomFractals();
        // Starts one below the boundary so an empty database yields 1000; with stored ids 1000 and
        // 1003 the loop finds 1003 and the increment gives 1004.
        mNextCustomFractalId = FIRST_CUSTOM_FRACTAL_ID - 1;
        for (int fractalId : mCustomFractals.keySet()) {
            if (fractalId > mNextCustomFractalId)
                mNextCustomFractalId = fractalId;
        }
        mNextCustomFractalId++;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        for (BuiltInFractal builtInFractal : BuiltInFractal.values()) {
            Fractal fractal = builtInFractal.fractal;
            if (fractal.isBonus()) {
                // A missing preference reads as false, so a bonus fractal starts locked until an
                // unlock is saved under its name.
                if (preferences.getBoolean("BONUS_FRACTAL_UNLOCKED." + fractal.name, false)) {
                    mBonusFractalsUnlocked.add(fractal.fractalId);
                }
            }
        }
    }

    /**
     * Assigns id to a new custom fractal.
     *
     * @return id to be assigned to new created fractal.
     */
    public static int getNextCustomFractalId() {
        // Post-increment returns the current value and then advances, so consecutive calls never
        // return the same id within one run.
        return mNextCustomFractalId++;
    }

    public static void registerBuiltInFractal(BuiltInFractal fractal) {
        mBuiltInFractals.put(fractal.fractal.fractalId, fractal);
    }

    public static BuiltInFractal getBuiltInFractalById(int fractalId) {
        return mBuiltInFractals.get(fractalId);
    }

    /**
     * Returns array with "official" fractals.
     */
    public static Integer[] getBuiltInFractalIdArray() {
        // One slot for each registered built-in minus each still-locked bonus, e.g. 10 registered
        // with 2 locked gives 8. Ids are filled in BuiltInFractal declaration order.
        Integer[] array = new Integer[mBuiltInFractals.size() - getLockedBonusFractalCount()];
        int i = 0;
        for (BuiltInFractal builtInFractal : BuiltInFractal.values()) {
            if (!builtInFractal.fractal.isBonus() || isBonusFractalUnlocked(builtInFractal.fractal))
                array[i++] = builtInFractal.fractal.fractalId;
        }
        return array;
    }

    public static Fractal[] getAvailableFractalArrayForRandomizer(boolean includeCustomFractals) {
        List<Fractal> list = new LinkedList<>();
        for (BuiltInFractal builtInFractal : BuiltInFractal.values()) {
            Fractal fractal = builtInFractal.fractal;
            if ((!fractal.isBonus() || isBonusFractalUnlocked(fractal))
                    && (!fractal.isPremium() || Settings.premium())) {
                // The weight sets how many copies go in, so a weight of 3 makes a uniform pick
                // from the array three times as likely, and a weight of 0 leaves the fractal out.
                // Custom fractals are added once each.
                for (int i = 0; i < fractal.randomizeGroup.weight; i++) {
                    list.add(fractal);
                }
            }
        }
        if (includeCustomFractals) {
            list.addAll(mCustomFractals.values());
        }
        return list.toArray(new Fractal[0]);
    }

    public static boolean isBonusFractalUnlocked(Fractal fractal) {
        return mBonusFractalsUnlocked.contains(fractal.fractalId);
    }

    public static void unlockBonusFractal(Context context, Fractal fractal) {
        // Already-unlocked fractals are skipped, so the preference is written at most once per
        // fractal in a run; apply stores it asynchronously.
        if (fractal.isBonus() && !mBonusFractalsUnlocked.contains(fractal.fractalId)) {
            mBonusFractalsUnlocked.add(fractal.fractalId);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("BONUS_FRACTAL_UNLOCKED." + fractal.name, true);
            editor.apply();
        }
    }

    /**
     * Only the in-memory set changes, so the unlock is lost when init rebuilds the set from
     * preferences.
     */
    public static void temporarilyUnlockBonusFractal(Fractal fractal) {
        if (fractal.isBonus()) {
            mBonusFractalsUnlocked.add(fractal.fractalId);
        }
    }

    private static int getLockedBonusFractalCount() {
        int n = 0;
        for (BuiltInFractal builtInFractal : BuiltInFractal.values()) {
            if (builtInFractal.fractal.isBonus() && !isBonusFractalUnlocked(builtInFractal.fractal)) {
                n++;
            }
        }
        return n;
    }

    public static Fractal getFractalById(int fractal) {
        Fractal result;
        if (fractal < FIRST_CUSTOM_FRACTAL_ID) {
            result = mBuiltInFractals.get(fractal).fractal;
        } else {
            result = mCustomFractals.get(fractal);
        }
        if (result == null) {
            throw new RuntimeException("Unknown fractal id:" + fractal);
        } else {
            return result;
        }
    }

    public static boolean customFractalExists(int fractalId) {
        return mCustomFractals.containsKey(fractalId);
    }

    public static int customFractalCount() {
        return mCustomFractals.size();
    }

    /**
     * Returns array with custom fractals sorted by name.
     */
    public static Integer[] getCustomFractalIdArray() {
        Integer[] array = new Integer[mCustomFractals.size()];
        int i = 0;
        for (int id : mCustomFractals.keySet()) {
            array[i++] = id;
        }
        // Sorted case-insensitively by name; each comparison looks both fractals up by id again.
        Arrays.sort(
                array,
                (Integer f1, Integer f2) -> getFractalById(f1).name.compareToIgnoreCase(getFractalById(f2).name)
        );
        return array;
    }

    public static Fractal findCustomFractalByName(String name) {
        for (Fractal fractal : mCustomFractals.values()) {
            // Exact, case-sensitive match; if several share a name, which one is returned depends
            // on HashMap iteration order.
            if (fractal.name.equals(name))
                return fractal;
        }
        return null;
    }

    public static Fractal findCustomFractalByDefinition(Fractal definition) {
        for (Fractal fractal : mCustomFractals.values()) {
            if (fractal.hasEquivalentDefinition(definition))
                return fractal;
        }
        return null;
    }

    public static Fractal getCustomFractal(int fractalId) {
        Fractal result = mCustomFractals.get(fractalId);
        if (result == null) {
            throw new RuntimeException("Unknown custom fractal id:" + fractalId);
        } else {
            return result;
        }
    }

    public static void addCustomFractal(final Fractal fractal) {
        // Insert versus update is decided before the put below, because once the fractal is in the
        // map every call would look like an update.
        final boolean update = FractalManager.customFractalExists(fractal.fractalId);
        DbManager.runInBackground(() -> {
            FractalStorage fractalStorage = new FractalStorage(fractal);
            if (update) {
                DbManager.mbDatabase.fractalDao().update(fractalStorage);
            } else {
                DbManager.mbDatabase.fractalDao().insert(fractalStorage);
            }
        });
        mCustomFractals.put(fractal.fractalId, fractal);
        // Only a newly added fractal gets a default location, built from its own defaults and
        // stored packed under its id.
        if (!update) {
            Location defaultLocationForFractal = new Location();
            defaultLocationForFractal.setFractalDefaults(fractal);
            LocationManager.setDefault(fractal.fractalId, defaultLocationForFractal.pack());
        }
    }

    /**
     * Fills the map without queuing any database write, so these entries exist only in memory
     * until saved elsewhere.
     */
    public static void addAllNoDBSave(Collection<Fractal> fractalList) {
        for (Fractal fractal : fractalList) {
            mCustomFractals.put(fractal.fractalId, fractal);
        }
    }

    public static void deleteCustomFractal(int fractalId) {
        // getCustomFractal throws for an unknown id before anything is queued or removed. The
        // storage object is built here, on the caller's thread, so the background delete still has
        // the data after the map entry is gone.
        final FractalStorage fractalStorage = new FractalStorage(FractalManager.getCustomFractal(fractalId));
        DbManager.runInBackground(() -> DbManager.mbDatabase.fractalDao().delete(fractalStorage));
        mCustomFractals.remove(fractalId);
    }

    private static void loadCustomFractals() {
        // Replaces any previous map, then reads every stored row synchronously on the calling
        // thread.
        mCustomFractals = new HashMap<>();
        for (FractalStorage fractalStorage : DbManager.mbDatabase.fractalDao().getAll()) {
            Fractal fractal = fractalStorage.getData();
            mCustomFractals.put(fractal.fractalId, fractal);
        }
    }
}
