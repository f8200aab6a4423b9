/*
 * Keeps every palette the app knows in one static map keyed by id: ids 0–5 are drawn by the
 * RenderScript code, other ids below 1000 are built-ins unpacked from strings, 999 is a temporary
 * icon palette, and ids from 1000 up are user palettes persisted through DbManager's palette DAO.
 * initPalettes must run first, because it fills the map from the database and the built-in list,
 * sets the preview bitmap size and seeds the next custom id. The add, lookup and delete methods
 * then read and change that same map. Single-palette database writes go through
 * DbManager.runInBackground, while the map is changed at once on the caller's thread. An older
 * Java-serialized, Base64 form in SharedPreferences can be written, and read back for migration
 * into the database.
 */
package pl.y0.mandelbrotbrowser.location.palette;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.compute.LongDouble;
import pl.y0.mandelbrotbrowser.compute.RsManager;
import pl.y0.mandelbrotbrowser.location.NameManager;
import pl.y0.mandelbrotbrowser.storage.DbManager;
import pl.y0.mandelbrotbrowser.storage.PaletteStorage;

public class PaletteManager {
    /**
     * Ids 0 to 5 are both palette ids and indexes into RS_PALETTE_NAMES and
     * RS_PALETTE_LAST_ENTRIES; the script draws their icons, and getPaletteData returns null for
     * them.
     */
    public static final int RS_BUILT_IN_PALETTES = 6;    //compiled into RS so they can be used for rendering
    /**
     * Sits just below FIRST_CUSTOM_PALETTE_ID, so the icon palette never passes the custom
     * filters, and it is the floor from which initPalettes seeds the next custom id.
     */
    public static final int ICON_PALETTE_ID = 999;

    /**
     * Every custom filter in this class uses this bound: any id at or above it counts as a user
     * palette.
     */
    public static final int FIRST_CUSTOM_PALETTE_ID = 1000;
    /**
     * saveSharedPreferences writes under this key and migrateFromSharedPreferences reads it, so
     * both sides share one format.
     */
    private static final String CUSTOM_PALETTES_KEY = "CUSTOM_PALETTES";    //for migration from old versions

    /**
     * getNextPaletteId hands out this value. It only grows during a run, so the ids of deleted
     * palettes are not handed out again.
     */
    private static int mNextCustomPaletteId;
    /**
     * Shared by all methods; it is null until loadPalettes or migrateFromSharedPreferences creates
     * it.
     */
    private static HashMap<Integer, Palette> mPalettes = null;
    /**
     * Name checks consult only custom palettes, so cloneName may return a name that a built-in
     * palette already uses.
     */
    private static NameManager mNameManager = new NameManager() {
        @Override
        protected boolean isNameUsed(String name) {
            return findCustomPaletteByName(name) != null;
        }
    };

    /**
     * Preview bitmap size. It is set in initPalettes and reused for each palette added later.
     */
    private static int mBitmapWidth;
    private static int mBitmapHeight;

    //Id and names of built-in palettes compiled into RenderScript
    private static final String [] RS_PALETTE_NAMES = {"Fire", "Gaudy", "Pastel", "Rainbow", "Silver & gold", "Frozen"};
    /**
     * Effective lengths of the script palettes, indexed by id and returned directly by
     * getEffectivePaletteLength.
     */
    private static final float [] RS_PALETTE_LAST_ENTRIES = {0.9f, 0.9f, 0.9f, 0.9f, 0.8f, 0.75f};

    //Build the collection and bitmaps
    public static void initPalettes() {
        // Must come first, because the loops below walk the map it builds. DbManager.mbDatabase
        // and RsManager.script must already be set.
        loadPalettes();
        // Set before any bitmap is made; addCustomPaletteToCollection uses the same size later.
        mBitmapWidth = 200;
        mBitmapHeight = 20;
        for (Integer i: mPalettes.keySet()) {
            // Ids 0–5 get their icon from the script, since their colours live there; every other
            // palette draws its own bitmap.
            if (i < RS_BUILT_IN_PALETTES)
                getPalette(i).setBitmap(RsManager.script.createPaletteIcon(i, mBitmapWidth, mBitmapHeight));
            else
                getPalette(i).createBitmap(mBitmapWidth, mBitmapHeight);
        }

        // Seeds with the highest id present, never less than 999, then steps one past it. Example:
        // custom ids 1000 and 1003 give 1004; with no custom palettes, 999 gives 1000.
        mNextCustomPaletteId = ICON_PALETTE_ID;
        for (int i: mPalettes.keySet()) {
            if (i > mNextCustomPaletteId)
                mNextCustomPaletteId = i;
        }
        mNextCustomPaletteId++;
    }

    public static int getNextPaletteId() {
        // Post-increment returns the current value and then advances it, so two calls never return
        // the same id.
        return mNextCustomPaletteId++;
    }
    public static int size() {
        return mPalettes.size();
    }

    public static Palette findCustomPaletteByName(String name) {
        for (Palette p: mPalettes.values()) {
            // Built-in names are skipped, so a custom palette may share a name with one.
            if (p.paletteId >= FIRST_CUSTOM_PALETTE_ID && p.paletteName.equals(name))
                return p;
        }
        return null;
    }

    //Returns custom palette with the same packed definition, or null if not found
    public static Palette findCustomPaletteByDefinition(Palette palette) {
        // Packed once, outside the loop. Names are ignored, so two palettes with equal definitions
        // but different names still match.
        String packed = palette.pack();
        for (Palette p: mPalettes.values()) {
            if (p.paletteId >= FIRST_CUSTOM_PALETTE_ID && p.pack().equals(packed))
                return p;
        }
        return null;
    }

    public static String cloneName(String name) {
        return mNameManager.cloneName(name);
    }

    //Returns all custom palettes
    public static Collection<Palette> getCustomPalettes() {
        // Builds a new list, so callers can change it without touching the map; the order follows
        // HashMap iteration.
        LinkedList<Palette> list = new LinkedList<>();
        for (Palette p: mPalettes.values()) {
            if (p.paletteId >= FIRST_CUSTOM_PALETTE_ID)
                list.add(p);
        }
        return list;
    }

    public static int getCustomPalettesCount() {
        int count = 0;
        for (Palette p: mPalettes.values()) {
            if (p.paletteId >= FIRST_CUSTOM_PALETTE_ID)
                count++;
        }
        return count;
    }

    public static Integer[] getPaletteIdArray() {
        // Every id, including built-ins and the icon palette, in HashMap order and unsorted.
        return mPalettes.keySet().toArray(new Integer[0]);
    }

    private static ArrayList<Integer> getPaletteIdUnsortedArray(boolean custom) {
        ArrayList<Integer> temp = new ArrayList<>();
        for (Integer i: mPalettes.keySet()) {
            // Splits at FIRST_CUSTOM_PALETTE_ID; ids 0–5, the other built-ins and 999 all fall in
            // the non-custom group.
            if ((custom && i >= FIRST_CUSTOM_PALETTE_ID) || (!custom && i < FIRST_CUSTOM_PALETTE_ID))
                temp.add(i);
        }
        return temp;
    }

    //Returns array of palette IDs, depending on custom param
    //custom==true - custom palettes (from FIRST_CUSTOM_PALETTE_ID), sorted alphabetically
    //custom==false - palettes below FIRST_CUSTOM_PALETTE_ID, sorted by built-in order
    public static Integer[] getPaletteIdArray(boolean custom) {
        ArrayList<Integer> temp = getPaletteIdUnsortedArray(custom);

        Integer[] result = new Integer[temp.size()];
        for (int i=0; i<temp.size(); i++)
            result[i] = temp.get(i);

        // Custom names compare ignoring case. Built-ins sort by the order field set in
        // loadPalettes, so the list follows the addPalette call sequence rather than the ids.
        if (custom)
            Arrays.sort(result, (a, b) -> getPalette(a).paletteName.compareToIgnoreCase(getPalette(b).paletteName));
        else
            Arrays.sort(result, (a, b) -> getPalette(a).order - getPalette(b).order);

        return result;
    }

    //Returns palette or null if it does not exist
    public static Palette getPalette(int paletteId) {
        if (mPalettes.containsKey(paletteId))
            return mPalettes.get(paletteId);
        else
            return null;
    }

    public static void addCustomPalette(Palette palette) {
        // Checked before the put below, so an existing id becomes a database update and a new one
        // an insert.
        boolean existing = mPalettes.containsKey(palette.paletteId);

        PaletteStorage pal = new PaletteStorage(palette);
        // Only the database change is deferred; the map entry and bitmap are updated right after,
        // so callers see the palette before the write finishes.
        DbManager.runInBackground(() -> {
            if (existing)
                DbManager.mbDatabase.paletteDao().update(pal);
            else
                DbManager.mbDatabase.paletteDao().insert(pal);
        });
        addCustomPaletteToCollection(palette);
    }

    /**
     * Adds to memory only and builds each bitmap; nothing is written to the database.
     */
    public static void addAllNoDBSave(Collection<Palette> palettes) {
        for (Palette p : palettes)
            addCustomPaletteToCollection(p);
    }

    private static void addCustomPaletteToCollection(Palette palette) {
        // Uses the size set in initPalettes, so this is valid only after that call; putting an
        // existing id replaces the earlier palette.
        palette.createBitmap(mBitmapWidth, mBitmapHeight);
        mPalettes.put(palette.paletteId, palette);
    }

    public static void deletePalette(int paletteId) {
        // An unknown id does nothing, not even a database call.
        if (mPalettes.containsKey(paletteId)) {
            PaletteStorage pal = new PaletteStorage(mPalettes.get(paletteId));
            DbManager.runInBackground(() -> DbManager.mbDatabase.paletteDao().delete(pal));
            mPalettes.remove(paletteId);
        }
    }

    //Returns palette data for palettes that are not RS built-ins
    //Returns null for built-in RS palettes - those are hard-coded in script
    public static int [] getPaletteData(int paletteId) {
        // Null both for ids 0–5, whose data lives in the script, and for ids not in the map.
        if (paletteId >= RS_BUILT_IN_PALETTES && mPalettes.containsKey(paletteId))
            return mPalettes.get(paletteId).getPaletteData();
        else
            return null;
    }

    //Returns effective size of palette
    public static float getEffectivePaletteLength(int paletteId) {
        // Script palettes use the table, e.g. id 4 gives 0.8. Others divide getLastEntry() by 10
        // with a floor of 0.1, so a value of 9 gives 0.9 and 0 gives 0.1. Unknown ids report the
        // full length 1.
        if (paletteId < RS_BUILT_IN_PALETTES) {
            return RS_PALETTE_LAST_ENTRIES[paletteId];
        } else {
            Palette p = getPalette(paletteId);
            if (p == null) return 1;
            return Math.max(0.1f, p.getLastEntry() / 10.0f);
        }
    }

    //---------------------------------------- Load palettes from DB and compiled definitions ----------------------------------------
    private static void loadPalettes() {
        // Replaces the whole map, dropping anything added to memory earlier.
        mPalettes = new HashMap<>();

        // Stored rows go in first, so a built-in put later replaces any stored row that has the
        // same id.
        for (PaletteStorage pal : DbManager.mbDatabase.paletteDao().getAll()) {
            Palette temp = new Palette(pal.paletteId, pal.name);
            temp.unpack(pal.packedPalette);
            mPalettes.put(pal.paletteId, temp);
        }

        //Built-in RS palettes
        Palette pal[] = new Palette[RS_BUILT_IN_PALETTES];
        // The six script palettes are also built as Palette objects so they can be listed, named
        // and previewed. Several set only some entry indexes; Pastel, for example, skips 2, 4 and
        // 6.
        for (int i=0; i<RS_BUILT_IN_PALETTES; i++) {
            pal[i] = new Palette(i, RS_PALETTE_NAMES[i]);

            switch (i) {
                case 0: //Fire
                    pal[i].unpack("0.oVnU.Kqzh.e4eu.Q9m31.kvD81.InG81.KOJ81.8SO81.FWO81");
                    break;

                case 1: //Gaudy
                    pal[i].setEntry(0, Color.argb(0, 0, 0, 0));
                    pal[i].setEntry(1, Color.argb(0, 255, 64, 208));
                    pal[i].setEntry(2, Color.argb(0, 0, 144, 0));
                    pal[i].setEntry(3, Color.argb(0, 255, 192, 0));
                    pal[i].setEntry(4, Color.argb(0, 128, 0, 160));
                    pal[i].setEntry(5, Color.argb(0, 255, 255, 255));
                    pal[i].setEntry(6, Color.argb(0, 0, 128, 128));
                    pal[i].setEntry(7, Color.argb(0, 255, 160, 128));
                    pal[i].setEntry(8, Color.argb(0, 0, 0, 192));
                    pal[i].setEntry(9, Color.argb(0, 192, 255, 0));
                    break;

                case 2: //Pastel
                    pal[i].setEntry(0, Color.argb(0, 32, 0, 192));
                    pal[i].setEntry(1, Color.argb(0, 64, 255, 224));
                    pal[i].setEntry(3, Color.argb(0, 224, 144, 204));
                    pal[i].setEntry(5, Color.argb(0, 255, 217, 153));
                    pal[i].setEntry(7, Color.argb(0, 192, 217, 128));
                    pal[i].setEntry(8, Color.argb(0, 128, 224, 64));
                    pal[i].setEntry(9, Color.argb(0, 64, 128, 196));
                    break;

                case 3: //Rainbow
                    pal[i].setEntry(0, Color.argb(0, 176, 0, 176));
                    pal[i].setEntry(1, Color.argb(0, 0, 96, 255));
                    pal[i].setEntry(2, Color.argb(0, 0, 224, 255));
                    pal[i].setEntry(3, Color.argb(0, 0, 255, 160));
                    pal[i].setEntry(4, Color.argb(0, 0, 255, 0));
                    pal[i].setEntry(5, Color.argb(0, 160, 255, 0));
                    pal[i].setEntry(6, Color.argb(0, 255, 255, 0));
                    pal[i].setEntry(7, Color.argb(0, 255, 128, 0));
                    pal[i].setEntry(8, Color.argb(0, 255, 0, 0));
                    pal[i].setEntry(9, Color.argb(0, 192, 0, 128));
                    break;

                case 4: //Silver & gold
                    pal[i].setEntry(0, Color.argb(0, 0, 0, 0));
                    pal[i].setEntry(4, Color.argb(0, 255, 255, 255));
                    pal[i].setEntry(6, Color.argb(0, 255, 224, 96));
                    pal[i].setEntry(8, Color.argb(0, 208, 80, 0));
                    break;

                case 5: //Frozen
                    pal[i].setEntry(0, Color.argb(0, 255, 255, 255));
                    pal[i].setEntry(2, Color.argb(0, 0, 224, 255));
                    pal[i].setEntry(3, Color.argb(0, 0, 255, 196));
                    pal[i].setEntry(4, Color.argb(0, 224, 224, 224));
                    pal[i].setEntry(5, Color.argb(0, 64, 32, 255));
                    pal[i].setEntry(7, Color.argb(0, 96, 0, 144));
                    pal[i].setEntry(8, Color.argb(0, 48, 48, 48));
                    break;
            }
        }
        // The call order here sets each palette's order field, and so the order of
        // getPaletteIdArray(false). The script palettes are spread among the unpacked ones rather
        // than listed by id.
        addPalette(pal[0]);
        addPalette(pal[1]);
        addPalette(41, "Gaudy 2", "0.nXGk.ub9.Q3N81.4Ek61.FWO81.rz52.aDzX.6NW51.VyF81");
        addPalette(pal[3]);
        addPalette(56, "Rainbow 2", "0.fgZ3.5Dx3.v8p.lnE.Y1sd.Ubz31.6nJ81.ff781.ajwm");
        addPalette(20, "Joy", "WW8..38bH..EqG41..xCG81..is071.");
        addPalette(pal[2]);
        addPalette(28, "Highlight", "i7dt..x9Cv..uOUm..s6pS..Iq48.");
        addPalette(43, "Greyscale", "0.....FWO81....");
        addPalette(pal[4]);
        addPalette(27, "Beach", "WAQC.0fcR..BM2Z..hxL81...9fWW.");
        addPalette(37, "Sunrise", "I3fM.y7sT.nJ5X.gIce..Muq21.Fid31..BEQu.");
        addPalette(14, "Sunset", "0.trMm.fb18.9P0d.fkA4.5Kf6.Njj9.9H981.IP3u.VIKs");
        addPalette(61, "Black gap", "0.FWO81.FWO81.3OB.yWD81..08G81.GQp71.0.0");
        addPalette(39, "Opal", "FWO81.kbPO.yl4x.VShw.U9Dt.rLSy.a3qg.FWO81.mg6s.sszy");
        addPalette(55, "Pearl", "0.1L7.0nPq.FWO81.qkC.905q.vmxy.WAsH.YLA.5sMX");
        addPalette(54, "Ice", "kwJ8.D24.0WSK.mCXV.bjUq.P4Bf.yQ1Q.Roec.FWO81.DbIh");
        addPalette(pal[5]);
        addPalette(29, "Winter", "FWO81..vuLe..bOZr...5ZKB.iaqJ.0");
        addPalette(30, "Spring", "IF2J..63wL..LzYz..nCAx.ydci..7v7Z");
        addPalette(46, "Spring 2", "bDz8..WL5..KKH81..8SO81..sTbQ.");
        addPalette(31, "Summer", "CEyM..c1801...Yf881..Nwv31..qYhH");
        addPalette(32, "Autumn", "7JOS..HUGm..eSL81.50H81.kVwo..Ar3R.Fcnd");
        addPalette(47, "Autumn 2", "0..uDDg.FWO81..RUXu.wtLS..7IrW.");
        addPalette(33, "Zombie", "Eckm..d0yN..tJ0L..B5am..RkeH.");
        addPalette(49, "Lavender", "4d69.TaZP.aahV.UsTV.tGSq.juyt.2B6X.r5bh.FWO81.Mnw41");
        addPalette(50, "Rose", "DRHJ.uU4g.rzfd.oeDj.Zoc01.DxW51.oUnp.rW4k.FWO81.0Nz41");
        addPalette(22, "Candy", "0.i5pZ.u4081.zgM81.UyN81.7onz.E9l21.DzL71.rlis.8nRW");
        addPalette(42, "Barbie", "0.aYZP.ZcOm.QxA81.A2I81.FWO81.pdG81.ZPd71.GcOx.A7bS");
        addPalette(10, "Piggy", "0..FWO81.....gyv71..");
        addPalette(23, "Cherries & plums", "0.c7BQ.Hupf.ET781.V8D81.1oD21.hgHk.I87S.oM6d.e56Y");
        addPalette(12, "Copper", "AFd9....q7ut..fLp71..y4No.uskT");
        addPalette(58, "Caramel cream", "TV6H..Ur451.WIqu..8ckr..r1L81.FWO81.BYFz");
        addPalette(59, "Cappuccino", "0....4ORV.FWO81..uw4s.FWO81.");
        addPalette(16, "Soil", "0.ynYe.avET.F9en.Z6ru.2N6i.tfnL.wyGm.DdZR.");
        addPalette(25, "Sand", "0.KXuM.pqid.av8y.oPL81.Q0I51.Kblr.klQV.AxXR.muIX");
        addPalette(57, "Desert", "0..RwE81.FWO81.w3M81.fMnz.2Tjy.DEmQ.Otvd.ET781");

        addPalette(11, "Amber", "0.9ILt..6CI81..DSN81....FWO81");
        addPalette(51, "Peach", "0dHJ.wfAg.giid.K8yl.60j11.VXa51.CHpp.An5k.FWO81.qBMu");
        addPalette(44, "Traffic lights", "0..wV7x..KKH81..8SO81..sTbQ.");
        addPalette(40, "Lemon", "PRIQ.kcBC.IHGd.n2Qs.X1z31...hLx31.xT021.Jjz31");
        addPalette(52, "Green apple", "gwUI.g7fG.6eTS.cS1m.oSl11.Bhmq.0Tki.cR9f.FWO81.hzhW");
        addPalette(9, "Forest", "sFDT..66zB...2Ucr..FWO81..");
        addPalette(24, "Swamp", "0.OO6.JeyJ.Zahc.dWEt.bY1z.ICce.fPUF.dcdJ.b71D");
        addPalette(53, "Emerald", "X8K8.FDA.pEVK.IgHY.8var.heEf.F93Q.d0gc.FWO81.3QfW");

        addPalette(19, "Aliens", "GuiA.hvI5..aWIK..pTYw..V42C..IlM8");
        addPalette(15, "Lake", "kJx6.XmN5..oM2r....M0aA..TC2R");
        addPalette(26, "Ocean", "0.vSr8.x3JD.VjuX.xNKe.6Id7.HpeG.kj0L.yaAK.BkWD");
        addPalette(48, "Aurora", "0.pSbo.0.DB61.0.dQb1.0.En781.0.3A4J");
        addPalette(21, "Cold darkness", "0...SHhe....PJC..");
        addPalette(18, "Day & night", "0..FWO81...0...97H.");
        addPalette(13, "Mystic", "0..8UPz.FWO81..0..FWO81.AHC.");
        addPalette(7, "North & south", "0..moKO...FWO81..6Fyp.g5sd.");
        addPalette(17, "Pink accent", "0..nn69..8mj31...FWO81..");
        addPalette(8, "Neon", "0....J15M...FWO81..XNN01");
        addPalette(6, "Nature", "0...bVJb....FWO81..tQtf");

        addPalette(34, "Blue & gold", "0.b38.t847.5jBZ..FWO81.gPM81..2VHv.");
        addPalette(35, "Green & gold", "0.Ir6.Gs78.KwWK.6xsb.FWO81.gPM81..2VHv.");
        addPalette(36, "Purple & gold", "0.xpiW.rRnf.Affm.MDB81.5yK81.gPM81..2VHv.");
        addPalette(38, "MandelBrowser", "0.....FWO81.0.kzF81..");
    }

    //Only for built-ins
    private static int builtInOrder = 0;
    /**
     * Built-ins from packed strings; the order comes from the call sequence, not the id.
     */
    private static void addPalette(int paletteId, String name, String data) {
        Palette pal = new Palette(paletteId, name);
        pal.order = ++builtInOrder;
        pal.unpack(data);
        mPalettes.put(paletteId, pal);
    }

    /**
     * For the pre-built script palettes: keeps their own id and only assigns the order.
     */
    private static void addPalette(Palette p) {
        p.order = ++builtInOrder;
        mPalettes.put(p.paletteId, p);
    }

    //Dump custom palettes to log as source code
    public static void dump() {
        // Emits one statement per custom palette with its packed data, name and id, so the set can
        // be pasted back as code; non-custom ids are skipped.
        String s = "Palette pal;\n";

        for (Integer i: mPalettes.keySet()) {
            if (i < FIRST_CUSTOM_PALETTE_ID)
                continue;
            Palette p = mPalettes.get(i);
            s += String.format(Locale.US, "pal = new Palette(); pal.unpack(\"%s\"); pal.setName(\"%s\"); PaletteManager.saveCustomPalette(%d, pal);\n",
                    p.pack(), p.paletteName, i);
        }

        BaseActivity._log(s);
    }

    //--------------------------------- migration ------------------------------------------------------------------------
    public static String migrateFromSharedPreferences(SharedPreferences preferences) {
        // The table is cleared before reading, so on a read failure the database ends up with no
        // custom palettes rather than a mix.
        DbManager.mbDatabase.paletteDao().deleteAll();
        try {
            // The map is replaced and ends up holding only migrated custom palettes; built-ins
            // come back only through loadPalettes.
            mPalettes = new HashMap<>();
            String encoded = preferences.getString(CUSTOM_PALETTES_KEY, "");
            if (!encoded.equals("")) {
                byte[] base64 = encoded.getBytes();
                ByteArrayInputStream base64Stream = new ByteArrayInputStream(base64);
                Base64InputStream streamWrapper = new Base64InputStream(base64Stream, Base64.DEFAULT);
                ObjectInputStream objectStream = new ObjectInputStream(streamWrapper);
                // Expects the layout saveSharedPreferences writes: each id maps to a list holding
                // the name, then the packed data.
                HashMap<Integer, ArrayList<String>> storedPalettes = (HashMap<Integer, ArrayList<String>>)objectStream.readObject();
                objectStream.close();

                for (Integer key: storedPalettes.keySet()) {
                    ArrayList<String> value = storedPalettes.get(key);
                    Palette palette = new Palette(key, value.get(0));
                    palette.unpack(value.get(1));
                    // Entries below FIRST_CUSTOM_PALETTE_ID are unpacked but dropped.
                    if (key >= FIRST_CUSTOM_PALETTE_ID)
                        mPalettes.put(key, palette);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a stream error or a bad cast, empties the map so that no
            // half-read set gets inserted.
            mPalettes = new HashMap<>();      //Just in case - if an exception occurred during loading
        }

        // Inserts run on the calling thread, unlike the background writes in addCustomPalette.
        for (int key: mPalettes.keySet()) {
            Palette p = mPalettes.get(key);
            PaletteStorage value = new PaletteStorage(p);
            DbManager.mbDatabase.paletteDao().insert(value);
        }
        // Returns the preference key it read.
        return CUSTOM_PALETTES_KEY;
    }

    //Save custom palettes to SharedPreferences in the old serialized format
    public static void saveSharedPreferences(Context context) {
        // Only custom ids are saved, each as a two-element list with the name at 0 and the packed
        // data at 1, matching what migration reads back.
        HashMap<Integer, ArrayList<String>> saved = new HashMap<>();
        for (Integer i: mPalettes.keySet()) {
            if (i < FIRST_CUSTOM_PALETTE_ID)
                continue;

            Palette temp = mPalettes.get(i);
            ArrayList<String> value = new ArrayList<>();
            value.add(temp.paletteName);
            value.add(temp.pack());
            saved.put(i, value);
        }

        try {
            ByteArrayOutputStream base64Stream = new ByteArrayOutputStream();
            Base64OutputStream base64Encoder = new Base64OutputStream(base64Stream, Base64.DEFAULT);
            ObjectOutputStream objectStream = new ObjectOutputStream(base64Encoder);
            objectStream.writeObject(saved);
            // Closing first flushes the object stream and makes the Base64 encoder write its last
            // block; reading the buffer before this would lose the tail.
            objectStream.close();

            String encoded = new String(base64Stream.toString());

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(CUSTOM_PALETTES_KEY, encoded);
            // apply() saves asynchronously; failures above are only logged.
            editor.apply();
        } catch (Exception e) {
            BaseActivity._log(e.toString());
        }
    }


    //Create a palette for monochrome app icon
    public static void createIconPalette() {
        // Sets two entries, black at 0 and white at 9, with full alpha unlike the built-ins. Id
        // 999 keeps it out of the custom lists, and it is never written to the database.
        Palette icon = new Palette(ICON_PALETTE_ID, "Icon palette");
        icon.setEntry(0, Color.argb(255, 0, 0, 0));
        icon.setEntry(9, Color.argb(255, 255, 255, 255));
        mPalettes.put(ICON_PALETTE_ID, icon);
    }

    public static void removeIconPalette() {
        // Removes it from memory only, since it was never stored.
        mPalettes.remove(ICON_PALETTE_ID);
    }

    public static boolean checkPaletteNumber(String paletteNumber) {
        // The string is unpacked as a long and cast to int, then looked up in the map.
        int unpacked = (int)LongDouble.unpackLong(paletteNumber);
        return getPalette(unpacked) != null;
    }

    public static int unpackPaletteNumber(String paletteNumber) {
        int unpacked = (int)LongDouble.unpackLong(paletteNumber);
        // An unknown id falls back to palette 0, Fire.
        if (getPalette(unpacked)==null) unpacked= 0;
        return unpacked;
    }

    public static boolean isPaletteCustom(int paletteId) {
        // A pure id test; it does not check that the palette exists.
        return paletteId >= FIRST_CUSTOM_PALETTE_ID;
    }

}
