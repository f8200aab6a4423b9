/*
 * Exports the app's user-made content as a JSON text file and imports such files back. An export
 * builds a header (source marker, format version 6, content type), adds either the full backup or
 * a single shared item with the custom types it depends on, writes it to the cache directory and
 * offers it through a share chooser using a FileProvider URI. An import starts with
 * chooseJSONFileToLoad, then loadJSON reads and checks the file on a worker thread, and
 * readDataFromJSON parses it into the static collections below, remapping ids through Attributes
 * when adding shared content. After the user confirms, restoreCustomContent replaces everything
 * stored and restarts the app, while saveNewContent only adds the new items. The cancellation
 * flags and parsed collections are static and shared between worker threads and UI callbacks, so
 * each import must run startRestore, then readDataFromJSON, then one save step.
 */
package pl.y0.mandelbrotbrowser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import pl.y0.mandelbrotbrowser.browser.Browser;
import pl.y0.mandelbrotbrowser.image.ImageType;
import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.location.LocationCard;
import pl.y0.mandelbrotbrowser.location.LocationManager;
import pl.y0.mandelbrotbrowser.location.fractal.BuiltInFractal;
import pl.y0.mandelbrotbrowser.location.fractal.Fractal;
import pl.y0.mandelbrotbrowser.location.fractal.FractalManager;
import pl.y0.mandelbrotbrowser.location.paintmode.BuiltInPaintMode;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintMode;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintModeManager;
import pl.y0.mandelbrotbrowser.location.palette.Palette;
import pl.y0.mandelbrotbrowser.location.palette.PaletteManager;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.settings.Version;
import pl.y0.mandelbrotbrowser.storage.DbManager;
import pl.y0.mandelbrotbrowser.storage.DefaultStorage;
import pl.y0.mandelbrotbrowser.storage.FractalStorage;
import pl.y0.mandelbrotbrowser.storage.LocationStorage;
import pl.y0.mandelbrotbrowser.storage.PaintModeStorage;
import pl.y0.mandelbrotbrowser.storage.PaletteStorage;
import pl.y0.mandelbrotbrowser.tools.DialogBuilder;
import pl.y0.mandelbrotbrowser.tools.UiTools;

public class JSONShare {

    /**
     * Marker written into every export; on import a file whose fileSource value differs is
     * rejected as not being a file of this app.
     */
    private static final String JSON_FILE_SOURCE = "fileSource";
    private static final String JSON_FILE_SOURCE_VALUE = "MandelBrowser";
    /**
     * Format version key; exports always write 6, and loadJSON refuses any file whose value is
     * greater than 6.
     */
    private static final String JSON_VERSION_ID = "versionId";
    private static final String JSON_CONTENT_TYPE = "contentType";

    /**
     * Top-level attribute names; the last three match the attribute names carried by ContentType,
     * so single-item shares and full backups put custom items under the same keys.
     */
    private static final String JSON_DEFAULTS = "defaults";
    private static final String JSON_FRACTAL_ID = "fractalId";
    private static final String JSON_FAVORITES = "favorites";
    private static final String JSON_LOCATION = "location";
    private static final String JSON_NAME = "name";
    private static final String JSON_FRACTAL_TYPES = "fractalTypes";
    private static final String JSON_PAINT_MODES = "paintModes";
    private static final String JSON_PALETTES = "palettes";

    /**
     * Each constant holds the fragment used in the exported file name and the attribute name under
     * which shareCustomContent stores a single item. CUSTOM_CONTENT has no attribute name because
     * a full backup uses several attributes. The constant's name is written as contentType and
     * read back with valueOf.
     */
    public enum ContentType {
        CUSTOM_CONTENT ("custom_content", null),
        LOCATION ("location", "location"),
        FRACTAL_TYPE ("fractal_type", "fractalTypes"),
        PAINT_MODE ("paint_mode", "paintModes"),
        PALETTE ("palette", "palettes");

        private String mFilename;
        private String mJSONAttributeName;

        ContentType (String filename, String attrName) {
            mFilename = filename;
            mJSONAttributeName = attrName;
        }

        /**
         * Readable label built from the file name fragment, for example FRACTAL_TYPE gives
         * "fractal_type" and then "fractal type"; used in titles, subjects and share text.
         */
        public String getName() {
            return mFilename.replace("_", " ");
        }
    }

    /**
     * Content that shareCustomContent can export: toJSON supplies the item's own object and
     * getName the label shown in the share text and subject.
     */
    public interface JSONable {
        JSONObject toJSON() throws JSONException;
        String getName();
    }

    /**
     * Header shared by every export; the content type is stored by constant name, for example
     * "PALETTE", so ContentType.valueOf can parse it on import.
     */
    private static JSONObject createJSONObject(ContentType contentType) throws JSONException {
        JSONObject result = new JSONObject();
        result.put(JSON_FILE_SOURCE, JSON_FILE_SOURCE_VALUE);
        result.put(JSON_VERSION_ID, 6);
        result.put(JSON_CONTENT_TYPE, contentType.toString());
        return result;
    }

    /**
     * Builds the full backup: favorites as name plus location, defaults as fractal id plus
     * location, and the custom fractal types, paint modes and palettes. Built-in items are not
     * written; on import they are resolved from Attributes.getBuiltIns.
     */
    private static JSONObject customContentToJSON() throws JSONException {

        JSONObject jsonObject = createJSONObject(ContentType.CUSTOM_CONTENT);

        // One Location is reused for every entry; unpack overwrites it from the packed string
        // before toJSON serializes it, so each array element reflects only its own entry.
        Location location = new Location();

        Collection<LocationCard> fLocations = LocationManager.getFavoriteLocations();
        JSONArray favorites = new JSONArray();
        for (LocationCard fLocation : fLocations) {
            JSONObject locationObject = new JSONObject();
            locationObject.put(JSON_NAME, fLocation.locName);
            location.unpack(fLocation.locStr);
            locationObject.put(JSON_LOCATION, location.toJSON());
            favorites.put(locationObject);
        }
        jsonObject.put(JSON_FAVORITES, favorites);

        // Defaults are keyed by fractal id, and iteration order over the HashMap is unspecified;
        // restore keys them by fractalId again, so the order in the array does not matter.
        HashMap<Integer,String> dLocations = LocationManager.getDefaultLocations();
        JSONArray defaults = new JSONArray();
        for (Integer fId : dLocations.keySet()) {
            JSONObject locationObject = new JSONObject();
            locationObject.put(JSON_FRACTAL_ID, fId);
            location.unpack(dLocations.get(fId));
            locationObject.put(JSON_LOCATION, location.toJSON());
            defaults.put(locationObject);
        }
        jsonObject.put(JSON_DEFAULTS, defaults);

        Collection<Fractal> fractalTypes = FractalManager.getCustomFractals();
        JSONArray fTypes = new JSONArray();
        for (Fractal type : fractalTypes) {
            fTypes.put(type.toJSON());
        }
        jsonObject.put(JSON_FRACTAL_TYPES, fTypes);

        Collection<PaintMode> pModes = PaintModeManager.getCustomPaintModes();
        JSONArray ptModesArray = new JSONArray();
        for (PaintMode mode : pModes) {
            ptModesArray.put(mode.toJSON());
        }
        jsonObject.put(JSON_PAINT_MODES, ptModesArray);

        Collection<Palette> palettes = PaletteManager.getCustomPalettes();
        JSONArray paletteArray = new JSONArray();
        for (Palette palette : palettes) {
            paletteArray.put(palette.toJSON());
        }
        jsonObject.put(JSON_PALETTES, paletteArray);

        return jsonObject;
    }

    /**
     * Serialization and file writing run on a new thread so the UI stays responsive; any Throwable
     * there ends in a message posted back to the UI thread.
     */
    public static void saveCustomContent(final BaseActivity activity) {

        // Default locations are not part of this check, so a user with only defaults gets the
        // "nothing to save" message.
        if (LocationManager.getFavoriteLocationsCount() == 0
                && PaletteManager.getCustomPalettesCount() == 0
                && FractalManager.getCustomFractalsCount() == 0
                && PaintModeManager.getCustomPaintModesCount() == 0) {
            UiTools.showDialogMessage(activity, "No custom content to save.");
            return;
        }
        // This progress message is dismissed inside saveOrShareJSON just before the chooser opens.
        BaseActivity.forceDisplayMessageLong(activity, "Preparing the file for saving");

        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = customContentToJSON();
                    JSONShare.saveOrShareJSON(activity, jsonObject, ContentType.CUSTOM_CONTENT,
                            null, "MandelBrowser custom content");
                } catch (Throwable throwable) {
                    activity.runOnUiThread(() ->
                            activity.forceDisplayMessage(
                                    "Saving custom content failed due to unexpected error. Sorry for inconvenience",
                                    false)
                    );
                }
            }
        }.start();
    }

    /**
     * Wraps the single item in a one-element array under the content type's attribute name, for
     * example PALETTE gives "palettes": [ {...} ], which is the same shape readDataFromJSON reads.
     * CUSTOM_CONTENT has no attribute name and is exported through saveCustomContent instead.
     */
    public static void shareCustomContent(final BaseActivity activity, final ContentType contentType, final JSONable content) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = createJSONObject(contentType);
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(content.toJSON());
                    jsonObject.put(contentType.mJSONAttributeName, jsonArray);
                    JSONShare.saveOrShareJSON(activity, jsonObject, contentType, content.getName(),
                            "custom " + contentType.getName() + ": " + content.getName());
                } catch (Throwable throwable) {
                    activity.runOnUiThread(() ->
                            activity.forceDisplayMessage(
                                    "Sharing custom content failed due to unexpected error. Sorry for inconvenience",
                                    false)
                    );
                }
            }
        }.start();
    }

    /**
     * Exports a location together with every custom fractal type, palette and paint mode it uses,
     * so the receiving app can rebuild it; each embedded dependency is also listed on its own line
     * of the share text.
     */
    public static void shareLocation(final BaseActivity activity, final Location location,
                                     final String locationName) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = createJSONObject(ContentType.LOCATION);
                    StringBuilder shareText = new StringBuilder();
                    shareText.append("MandelBrowser location");
                    // With a null name the share text and later the subject carry no ": name"
                    // suffix.
                    if (locationName != null) {
                        shareText.append(": ").append(locationName);
                    }
                    jsonObject.put(JSON_LOCATION, location.toJSON());
                    // Only a custom fractal is embedded; a built-in one is found by id among the
                    // importer's built-ins.
                    if (location.fractal.type == Fractal.Type.CUSTOM) {
                        JSONArray array = new JSONArray();
                        array.put(location.fractal.toJSON());
                        jsonObject.put(JSON_FRACTAL_TYPES, array);
                        shareText.append("\ncustom fractal type: ").append(location.fractal.name);
                    }
                    // Up to two palettes are collected, one for exterior and one for interior
                    // painting.
                    JSONArray palettes = new JSONArray();
                    if (PaletteManager.isPaletteCustom(location.extPaint.paletteNumber)) {
                        Palette palette = PaletteManager.getPalette(location.extPaint.paletteNumber);
                        palettes.put(palette.toJSON());
                        shareText.append("\ncustom palette: ").append(palette.paletteName);
                    }
                    // The interior palette is skipped when it has the same number as the exterior
                    // one, so a palette used by both sides is exported once; exterior 12 and
                    // interior 12 give a single entry.
                    if ((location.intPaint.paletteNumber != location.extPaint.paletteNumber)
                            && PaletteManager.isPaletteCustom(location.intPaint.paletteNumber)) {
                        Palette palette = PaletteManager.getPalette(location.intPaint.paletteNumber);
                        palettes.put(palette.toJSON());
                        shareText.append("\ncustom palette: ").append(palette.paletteName);
                    }
                    // The attribute is written only when non-empty, and readDataFromJSON checks
                    // has() before reading it.
                    if (palettes.length() > 0) {
                        jsonObject.put(JSON_PALETTES, palettes);
                    }
                    JSONArray modes = new JSONArray();
                    if (location.extPaint.paintMode.type == PaintMode.Type.CUSTOM) {
                        modes.put(location.extPaint.paintMode.toJSON());
                        shareText.append("\ncustom paint mode: ").append(location.extPaint.paintMode.name);
                    }
                    // Paint modes are compared by reference, so one mode object used for both
                    // sides is exported once; two distinct custom modes give two entries.
                    if ((location.intPaint.paintMode != location.extPaint.paintMode)
                            && location.intPaint.paintMode.type == PaintMode.Type.CUSTOM) {
                        modes.put(location.intPaint.paintMode.toJSON());
                        shareText.append("\ncustom paint mode: ").append(location.intPaint.paintMode.name);
                    }
                    if (modes.length() > 0) {
                        jsonObject.put(JSON_PAINT_MODES, modes);
                    }
                    JSONShare.saveOrShareJSON(activity, jsonObject, ContentType.LOCATION,
                            locationName, shareText.toString());

                } catch (Throwable throwable) {
                    activity.runOnUiThread(() ->
                            activity.forceDisplayMessage(
                                    "Sharing custom content failed due to unexpected error. Sorry for inconvenience",
                                    false)
                    );
                }
            }
        }.start();
    }

    /**
     * Writes the JSON to a cache file and starts a send chooser for it. It runs on the calling
     * worker thread, and an IOException reaches the caller's catch, which shows the failure
     * message.
     */
    private static void saveOrShareJSON(BaseActivity activity, JSONObject jsonObject, ContentType contentType,
            String name, String shareText) throws IOException {
        FileOutputStream outputStream;


        // Locale.US keeps the digits of the timestamp ASCII on every device, so the file name
        // stays the same shape everywhere.
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd_HHmmss", Locale.US);
        String filename = "MandelBrowser_" + contentType.mFilename + "_"
                +  formatter.format(new Date());
        File jsonFile = new File(activity.getCacheDir(), filename+".txt");
        jsonFile.deleteOnExit();
        outputStream = new FileOutputStream(jsonFile);
        // The bytes come from String.getBytes with the platform default charset.
        outputStream.write(jsonObject.toString().getBytes());
        outputStream.close();

        Intent shareIntent = new Intent();

        // The authority, the package name plus ".fileprovider", must match a FileProvider
        // registered by the app, otherwise getUriForFile throws and the export fails into the
        // caller's catch.
        Uri jsonUri = FileProvider.getUriForFile(
                activity.getApplicationContext(), activity.getPackageName()
                        + ".fileprovider",jsonFile);

        // The read grant lets the receiving app open the content URI without any file permission
        // of its own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String title;
        switch (contentType) {
            case CUSTOM_CONTENT:
                title = "Save custom content";
                break;
            case LOCATION:
                title = "Share the location including custom content";
                break;
            default:
                title = "Share custom " + contentType.getName();
        }

        // For a single item the subject names its type and optional name, for example PAINT_MODE
        // with name "Waves" gives "MandelBrowser paint mode: Waves".
        StringBuilder subject = new StringBuilder();
        if (contentType == ContentType.CUSTOM_CONTENT) {
            subject.append("MandelBrowser custom content");
        } else  {
            subject.append("MandelBrowser ").append(contentType.getName());
            if (name != null) subject.append(": ").append(name);
        }
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/json");
        // The body is the caller's share text followed by the version line from
        // Version.getSendFromText.
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText
                + "\n" + Version.getSendFromText());
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
        shareIntent.putExtra(Intent.EXTRA_STREAM, jsonUri);

        // The progress message belongs to the UI, so it is dismissed on the UI thread while this
        // worker continues.
        activity.runOnUiThread(BaseActivity::dismissMessage);

        // The chooser wraps the send intent so the user picks a target each time, under the title
        // chosen above.
        activity.startActivity(Intent.createChooser(shareIntent, title));
    }

    // Loading custom content

    public enum Operation {
        /**
         * Replaces all current content with a full backup created by saveCustomContent.
         */
        RESTORE,
        /**
         * Adds the items of a single shared file to the existing content, renumbering and renaming
         * them where needed.
         */
        LOAD
    }

    /**
     * Set by cancelRestore; the worker thread checks it after reading and after parsing, and the
     * UI callback checks it before showing the confirmation dialog.
     */
    private static boolean mRestoreCancelled;
    /**
     * Set just before the results are shown, so the delayed cancel dialog in loadJSON does not
     * appear after reading has finished.
     */
    private static boolean mFileReadingFinished;
    /**
     * The cancellable dialog shown when reading takes more than two seconds, or null when none is
     * showing.
     */
    private static AlertDialog mRestoreCancelDialog;

    /**
     * Parsed content waiting for the user's confirmation, replaced on each readDataFromJSON call.
     * Favorites map name to packed location string, so a later duplicate name replaces an earlier
     * one.
     */
    private static HashMap<String,String> favoriteLocations;
    /**
     * Defaults map fractal id to packed location; restartApp uses the entry under key -1 as the
     * location the app opens with.
     */
    private static HashMap<Integer,String> defaultLocations;
    /**
     * In LOAD these three hold only items that do not match existing definitions; in RESTORE they
     * hold every item of the file.
     */
    private static Collection<Fractal> customFractalTypes;
    private static Collection<PaintMode> customPaintModes;
    private static Collection<Palette> customPalettes;

    /**
     * Packed string of a shared location plus a flag; when the flag is true a non-premium LOAD of
     * a location is refused with the Premium message.
     */
    private static Pair<String,Boolean> locationToOpen;

    /**
     * Lookup tables that Location.packedFromJSON uses to turn ids stored in a file into objects.
     * They start with the built-ins, parsed custom items are added, and in LOAD the mappings
     * translate file ids into local ids.
     */
    public static class Attributes {
        private HashMap<Integer,Fractal> fractalTypes;
        private HashMap<Integer,PaintMode> paintModes;
        private HashMap<Integer,Palette> palettes;
        private HashMap<Integer,Integer> fractalIdMapping;
        private HashMap<Integer,Integer> paintModeIdMapping;
        private HashMap<Integer,Integer> paletteIdMapping;

        /**
         * Fills the fractal and paint mode tables from their built-in enums and the palette table
         * from the ids returned by PaletteManager.getPaletteIdArray(false); all three mappings
         * start empty.
         */
        public static Attributes getBuiltIns() {
            Attributes result = new Attributes();
            result.fractalTypes = new HashMap<>();
            for (BuiltInFractal builtInFractal : BuiltInFractal.values()) {
                result.fractalTypes.put(builtInFractal.fractal.fractalId, builtInFractal.fractal);
            }
            result.paintModes = new HashMap<>();
            for (BuiltInPaintMode builtInPaintMode : BuiltInPaintMode.values()) {
                result.paintModes.put(builtInPaintMode.pm.id, builtInPaintMode.pm);
            }
            result.palettes = new HashMap<>();
            for (Integer intId : PaletteManager.getPaletteIdArray(false)) {
                result.palettes.put(intId, PaletteManager.getPalette(intId));
            }
            result.fractalIdMapping = new HashMap<>();
            result.paintModeIdMapping = new HashMap<>();
            result.paletteIdMapping = new HashMap<>();

            return result;
        }

        /**
         * A mapped id is translated first, an unmapped one is used as it is, so built-in ids pass
         * straight through; file id 1002 mapped to 1005 returns the entry stored under 1005, and
         * an id found in neither table returns null.
         */
        public Fractal getFactalById(int fractalId) {
            int index = fractalId;
            if (fractalIdMapping.containsKey(fractalId)) {
                index = fractalIdMapping.get(fractalId);
            }
            return fractalTypes.get(index);
        }

        /**
         * Same lookup as for fractals: translate through paintModeIdMapping when present,
         * otherwise use the id directly.
         */
        public PaintMode getPaintModeById(int paintModeId) {
            int index = paintModeId;
            if (paintModeIdMapping.containsKey(paintModeId)) {
                index = paintModeIdMapping.get(paintModeId);
            }
            return paintModes.get(index);
        }

        /**
         * Same lookup for palettes through paletteIdMapping.
         */
        public Palette getPaletteById(int paletteId) {
            int index = paletteId;
            if (paletteIdMapping.containsKey(paletteId)) {
                index = paletteIdMapping.get(paletteId);
            }
            return palettes.get(index);
        }
    }

    /**
     * Resets the shared cancellation state at the start of every loadJSON call, so an earlier
     * cancel does not stop the new import.
     */
    private static void startRestore() {
        mRestoreCancelled = false;
        mFileReadingFinished = false;
        mRestoreCancelDialog = null;
    }

    /**
     * Sets the flag so the worker stops at its next check, and closes the cancel dialog if one is
     * showing. The dialog's own dismiss listener also calls this method, after clearing the field.
     */
    public static void cancelRestore() {
        BaseActivity.dismissMessage();
        mRestoreCancelled = true;
        if (mRestoreCancelDialog != null) {
            mRestoreCancelDialog.dismiss();
            mRestoreCancelDialog = null;
        }
    }

    /**
     * Opens the system document picker; the request code, 6 for LOAD and 1 for RESTORE, tells the
     * two operations apart when the activity receives the chosen file.
     */
    public static void chooseJSONFileToLoad(BaseActivity activity, Operation operation) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/*");
        int requestCode;
        switch (operation) {
            case LOAD:
                requestCode = 6;
                break;
            case RESTORE:
                requestCode = 1;
                break;
            default:
                return;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            UiTools.showDialogMessage(activity, "Error",
                    "Unable to read files from the device.");
        }
    }

    /**
     * Reads and checks the chosen file on a worker thread, parses it, applies the Premium limits
     * for LOAD and then shows a confirmation dialog on the UI thread. Nothing is stored before the
     * user confirms; every failure ends in cancelRestore and a message.
     */
    public static void loadJSON(BaseActivity activity, Intent fileIntent, Operation operation) {

        startRestore();
        activity.forceDisplayMessage("Reading data from the file", true);

        // show a cancellable dialog if reading takes longer than 2 seconds
        activity.findViewById(android.R.id.content).postDelayed(() -> {
            // Runs on the UI thread two seconds later and replaces the progress message with a
            // dialog whose only button cancels the import through the dismiss listener.
            if (!mRestoreCancelled && !mFileReadingFinished) {
                BaseActivity.dismissMessage();
                mRestoreCancelDialog = new DialogBuilder(activity,
                        DialogBuilder.Warning.UNDEFINED, "Reading data from the file", true)
                        .setPositiveButton(activity.getString(R.string.button_cancel), false, null)
                        .setCancelable(false)
                        .setOnDismissListener((dialog -> {
                            // The field is cleared first so cancelRestore does not dismiss the
                            // same dialog again.
                            mRestoreCancelDialog = null;
                            cancelRestore();
                        }))
                        .show();
            }
        }, 2000);

        new Thread() {
            @Override
            public void run() {
                try {
                    // Reads the whole file line by line, putting a newline back after each line,
                    // before any parsing starts.
                    InputStream inputStream = activity.getContentResolver().openInputStream(fileIntent.getData());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder jsonStr = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        jsonStr.append(line).append("\n");
                    }
                    // A null stream ends in the catch below, which reports an invalid file.
                    Objects.requireNonNull(inputStream).close();

                    // A cancel during reading stops the import silently, because the user already
                    // closed the dialog.
                    if (mRestoreCancelled) {
                        return;
                    }

                    // A top-level value that is not an object fails the cast, and a missing key
                    // makes getString or getInt throw; both end in the invalid-file message.
                    JSONObject jsonObject = (JSONObject) new JSONTokener(jsonStr.toString()).nextValue();
                    if (!jsonObject.getString(JSON_FILE_SOURCE).equals(JSON_FILE_SOURCE_VALUE)) {
                        throw new JSONException("Invalid file source");
                    }
                    // Files from version 6 or older are accepted; a larger value means a newer
                    // format.
                    if (jsonObject.getInt(JSON_VERSION_ID) > 6) {
                        cancelRestore();
                        activity.runOnUiThread(() ->  UiTools.showDialogMessage(activity,
                                "The file likely comes from the newer version of the app. Please update and try again.")
                        );
                        return;
                    }
                    // An unknown type name makes valueOf throw IllegalArgumentException, which
                    // also ends in the invalid-file message.
                    ContentType contentType = ContentType.valueOf(jsonObject.getString(JSON_CONTENT_TYPE));
                    // RESTORE accepts only full backups and LOAD only single-item shares; each
                    // mismatch points the user to the other menu option.
                    if (operation == Operation.RESTORE && (contentType != ContentType.CUSTOM_CONTENT)) {
                        cancelRestore();
                        activity.runOnUiThread(() ->  UiTools.showDialogMessage(activity,
                                "The file contains shared content. Use Import File option from the app's menu to import it.")
                        );
                        return;
                    }
                    if (operation == Operation.LOAD && (contentType == ContentType.CUSTOM_CONTENT)) {
                        cancelRestore();
                        activity.runOnUiThread(() ->  UiTools.showDialogMessage(activity,
                                "The file contains saved custom content."
                                        + " Use the Settings / Other / Restore custom content"
                                        + " option to restore it.")
                        );
                        return;
                    }

                    readDataFromJSON(jsonObject, operation, contentType);

                    if (mRestoreCancelled) return;

                    // The Premium limits below apply only to LOAD; RESTORE brings back whatever
                    // the backup holds.
                    boolean premium = Settings.premium();

                    // The first matching case wins. A user with one custom fractal importing one
                    // new one gets the first message; a user with none importing two gets the
                    // second. Only new items count, since matched ones are never added to the
                    // lists, and palettes are not limited.
                    if (operation == Operation.LOAD && !premium) {
                        String premiumFeatures = null;
                        if (FractalManager.customFractalCount() > 0 && customFractalTypes.size() > 0) {
                            premiumFeatures = "The file contains new custom fractal types.\n\n"
                                    + "Creating more custom fractal types";
                        } else if (customFractalTypes.size() > 1) {
                            premiumFeatures =  "The file contains more than one custom fractal type.\n\n"
                                    + "Creating more than one custom fractal type";
                        } else if (PaintModeManager.customPaintModeCount() > 0 && customPaintModes.size() > 0) {
                            premiumFeatures = "The file contains new custom paint modes.\n\n"
                                    + "Creating more custom paint modes";
                        } else if (customPaintModes.size() > 1) {
                            premiumFeatures =  "The file contains more than one custom paint mode.\n\n"
                                    + "Creating more than one custom paint mode";
                        }
                        if (premiumFeatures != null) {
                            final String finalPremiumFeatures = premiumFeatures;
                            activity.runOnUiThread(() -> {
                                cancelRestore();
                                UiTools.showDialogMessage(activity,
                                        finalPremiumFeatures + " is available in the Premium mode.\n"
                                                + "Please unlock Premium and try again.");
                            });
                            return;
                        } else if ((contentType == ContentType.LOCATION) && locationToOpen.second) {
                            activity.runOnUiThread(() -> {
                                cancelRestore();
                                UiTools.showDialogMessage(activity,
                                        "The location imported uses "
                                                + "Premium features.\n"
                                                + "Please unlock Premium and try again.");
                            });
                            return;
                        }
                    }
                    // The cancel state is checked again on the UI thread, since the user may have
                    // cancelled while this task was queued.
                    activity.runOnUiThread(() -> {
                        if (mRestoreCancelled) return;
                        mFileReadingFinished = true;
                        // Dismissing the cancel dialog runs its listener, which calls
                        // cancelRestore, after the results are already complete.
                        if (mRestoreCancelDialog != null) mRestoreCancelDialog.dismiss();
                        BaseActivity.dismissMessage();

                        if (operation == Operation.LOAD) {

                            // New items are listed for confirmation. With nothing new a location
                            // is opened at once, and any other type reports that there is nothing
                            // to add.
                            if (customFractalTypes.size() > 0
                                    || customPaintModes.size() > 0
                                    || customPalettes.size() > 0) {

                                StringBuilder message = new StringBuilder();
                                for (Fractal fractal : customFractalTypes) {
                                    message.append("fractal type: ").append(fractal.name).append("\n");
                                }
                                for (PaintMode paintMode : customPaintModes) {
                                    message.append("paint mode: ").append(paintMode.name).append("\n");
                                }
                                for (Palette palette : customPalettes) {
                                    message.append("palette: ").append(palette.paletteName).append("\n");
                                }
                                if (contentType == ContentType.LOCATION) {
                                    message.append("\nAdd new custom content and open the location?");
                                } else {
                                    message.append("\nAdd new custom content?");
                                }

                                new DialogBuilder(activity, DialogBuilder.Warning.UNDEFINED,
                                        message.toString(), true)
                                        .setPositiveButton("confirm", false,
                                                () -> saveNewContent(activity, contentType))
                                        .setNegativeButton(activity.getString(R.string.button_cancel), null)
                                        .setCancelable(true)
                                        .setTitle("The file contains new custom content")
                                        .show();

                            } else if (contentType == ContentType.LOCATION) {
                                openLocation(activity);
                            } else {
                                UiTools.showDialogMessage(activity,
                                        "The file does not contain new custom content.");
                            }

                        } else {
                            // The summary counts favorites but not default locations, although
                            // restore replaces both.
                            String message = String.format(Locale.US,
                                    "File contents: %d locations, %d fractal types, %d paint modes, %d palettes.",
                                    favoriteLocations.size(), customFractalTypes.size(),
                                    customPaintModes.size(), customPalettes.size())
                                    + "\nRestore custom content from the file?\n\n"
                                    + "WARNING: your current favorite locations, custom fractal types, paint modes and palettes"
                                    + " will be deleted and replaced by the file content.";
                            new DialogBuilder(activity, DialogBuilder.Warning.UNDEFINED,
                                    message, true)
                                    .setPositiveButton("confirm", false, () -> restoreCustomContent(activity))
                                    .setNegativeButton(activity.getString(R.string.button_cancel), null)
                                    .setCancelable(true)
                                    .setTitle("Restore custom content")
                                    .show();
                        }
                    });
                    return;

                } catch (Throwable e) {
                    activity.runOnUiThread(() -> {
                        cancelRestore();
                        UiTools.showDialogMessage(activity,
                                "The file is not a valid MandelBrowser file or is corrupted.");
                    });
                }
            }
        }.start();
    }

    /**
     * Parses the file into the static collections. Fractal types, paint modes and palettes are
     * read before any location, because Location.packedFromJSON resolves their ids through
     * attributes.
     */
    private static void readDataFromJSON(JSONObject jsonObject, Operation operation,  ContentType contentType) throws JSONException {

        // Fresh collections on each call keep leftovers from an earlier import from being saved.
        customFractalTypes = new LinkedList<>();
        customPaintModes = new LinkedList<>();
        customPalettes = new LinkedList<>();
        favoriteLocations = new HashMap<>();
        defaultLocations = new HashMap<>();

        Attributes attributes = Attributes.getBuiltIns();

        if (jsonObject.has(JSON_FRACTAL_TYPES)) {
            JSONArray fractals = jsonObject.getJSONArray(JSON_FRACTAL_TYPES);

            for (int i = 0; i < fractals.length(); i++) {
                Fractal fractal = Fractal.customFromJSON(fractals.getJSONObject(i));
                // In LOAD an item equal by definition to an existing one is not added; its file id
                // is only mapped to the existing id. A new item gets the next local id, for
                // example file id 1002 becomes 1005 with 1002→1005 in the mapping, and a clashing
                // name is replaced by FractalManager.cloneName.
                if (operation == Operation.LOAD) {
                    Fractal existing = FractalManager.findCustomFractalByDefinition(fractal);
                    if (existing != null) {
                        attributes.fractalIdMapping.put(fractal.fractalId, existing.fractalId);
                        attributes.fractalTypes.put(existing.fractalId, existing);
                    } else {
                        int newId = FractalManager.getNextCustomFractalId();
                        attributes.fractalIdMapping.put(fractal.fractalId, newId);
                        fractal.fractalId = newId;
                        if (FractalManager.findCustomFractalByName(fractal.name) != null) {
                            fractal.name = FractalManager.cloneName(fractal.name);
                        }
                        customFractalTypes.add(fractal);
                        attributes.fractalTypes.put(fractal.fractalId, fractal);
                    }
                } else {
                    customFractalTypes.add(fractal);
                    attributes.fractalTypes.put(fractal.fractalId, fractal);
                }
            }
        }
        if (jsonObject.has(JSON_PAINT_MODES)) {
            JSONArray paintModes = jsonObject.getJSONArray(JSON_PAINT_MODES);
            for (int i = 0; i < paintModes.length(); i++) {
                PaintMode paintMode = PaintMode.customFromJSON(paintModes.getJSONObject(i));
                // Same matching, renumbering and renaming as for fractal types, using the paint
                // mode manager and paintModeIdMapping.
                if (operation == Operation.LOAD) {
                    PaintMode existing = PaintModeManager.findCustomPaintModeByDefinition(paintMode);
                    if (existing != null) {
                        attributes.paintModeIdMapping.put(paintMode.id, existing.id);
                        attributes.paintModes.put(existing.id, existing);
                    } else {
                        int newId = PaintModeManager.getNextCustomPaintModeId();
                        attributes.paintModeIdMapping.put(paintMode.id, newId);
                        paintMode.id = newId;
                        if (PaintModeManager.findCustomPaintModeByName(paintMode.name) != null) {
                            paintMode.name = PaintModeManager.cloneName(paintMode.name);
                        }
                        customPaintModes.add(paintMode);
                        attributes.paintModes.put(paintMode.id, paintMode);
                    }
                } else {
                    customPaintModes.add(paintMode);
                    attributes.paintModes.put(paintMode.id, paintMode);
                }
            }
        }
        if (jsonObject.has(JSON_PALETTES)) {
            JSONArray palettes = jsonObject.getJSONArray(JSON_PALETTES);
            for (int i = 0; i < palettes.length(); i++) {
                Palette palette = Palette.fromJSON(palettes.getJSONObject(i));
                // Same matching, renumbering and renaming for palettes, using
                // PaletteManager.getNextPaletteId and paletteIdMapping.
                if (operation == Operation.LOAD) {
                    Palette existing = PaletteManager.findCustomPaletteByDefinition(palette);
                    if (existing != null) {
                        attributes.paletteIdMapping.put(palette.paletteId, existing.paletteId);
                        attributes.palettes.put(existing.paletteId, existing);
                    } else {
                        int newId = PaletteManager.getNextPaletteId();
                        attributes.paletteIdMapping.put(palette.paletteId, newId);
                        palette.paletteId = newId;

                        if (PaletteManager.findCustomPaletteByName(palette.paletteName) != null) {
                            palette.paletteName = PaletteManager.cloneName(palette.paletteName);
                        }

                        customPalettes.add(palette);
                        attributes.palettes.put(palette.paletteId, palette);
                    }
                } else {
                    customPalettes.add(palette);
                    attributes.palettes.put(palette.paletteId, palette);
                }
            }
        }
        // A shared location is packed with the remapped ids; other LOAD types carry no location.
        // RESTORE requires both the favorites and defaults arrays, so getJSONArray throws when
        // either is missing.
        if (operation == Operation.LOAD && contentType == ContentType.LOCATION) {
            locationToOpen = Location.packedFromJSON(jsonObject.getJSONObject(JSON_LOCATION), attributes);
        } else if (operation == Operation.RESTORE) {
            JSONArray favorites = jsonObject.getJSONArray(JSON_FAVORITES);
            for (int i = 0; i < favorites.length(); i++) {
                JSONObject locationObject
                        = favorites.getJSONObject(i);
                String name = locationObject.getString(JSON_NAME);
                String locationStr = Location.packedFromJSON(
                        locationObject.getJSONObject(JSON_LOCATION),
                        attributes).first;
                favoriteLocations.put(name, locationStr);
            }
            JSONArray defaults = jsonObject.getJSONArray(JSON_DEFAULTS);
            for (int i = 0; i < defaults.length(); i++) {
                JSONObject locationObject = defaults.getJSONObject(i);
                int fractalId = locationObject.getInt(JSON_FRACTAL_ID);
                String locationStr = Location.packedFromJSON(
                        locationObject.getJSONObject(JSON_LOCATION),attributes).first;
                defaultLocations.put(fractalId, locationStr);
            }
        }
    }

    /**
     * Deletes the current content and inserts the parsed backup on a worker thread, then asks for
     * a restart so every manager reloads from the database.
     */
    private static void restoreCustomContent(BaseActivity activity) {
        activity.forceDisplayMessage("Restoring custom content", true);
        new Thread() {
            @Override
            public void run() {
                try {
                    deleteCurrentContent();
                    saveRestoredContent();
                    activity.runOnUiThread(() -> {
                        BaseActivity.dismissMessage();
                        new DialogBuilder(activity, DialogBuilder.Warning.UNDEFINED,
                                "Tap OK to restart the app.", true)
                                .setPositiveButton(activity.getString(R.string.button_ok),
                                        false, () -> restartApp(activity))
                                .setCancelable(false)
                                .setTitle("Content restored")
                                .show();
                    });
                } catch (Throwable throwable) {
                    activity.runOnUiThread(() -> {
                        BaseActivity.dismissMessage();
                        UiTools.showDialogMessage(activity,
                                "Unexpected error while restoring content. Sorry for inconvenience.");
                    });
                }
            }
        }.start();
    }

    /**
     * Stores the new items, then hands the same collections to the managers through
     * addAllNoDBSave. In LOAD the favorite and default maps are empty, so only types, paint modes
     * and palettes are inserted.
     */
    private static void saveNewContent(BaseActivity activity, ContentType contentType) {
        activity.forceDisplayMessage("Saving new custom content", true);
        new Thread() {
            @Override
            public void run() {
                try {
                    saveRestoredContent();
                    FractalManager.addAllNoDBSave(customFractalTypes);
                    PaintModeManager.addAllNoDBSave(customPaintModes);
                    PaletteManager.addAllNoDBSave(customPalettes);
                    activity.runOnUiThread(() -> {
                        BaseActivity.dismissMessage();
                        if (contentType == ContentType.LOCATION) {
                            // The location is opened only after saving, so the custom items it
                            // refers to are already present.
                            openLocation(activity);
                        } else {
                            UiTools.showDialogMessage(activity, "Shared content imported.");
                        }
                    });
                } catch (Throwable throwable) {
                    activity.runOnUiThread(() -> {
                        BaseActivity.dismissMessage();
                        UiTools.showDialogMessage(activity,
                                "Unexpected error while saving content. Sorry for inconvenience.");
                    });
                }
            }
        }.start();
    }

    /**
     * For each kind of content, the matching images are deleted before its rows: favorite
     * locations, default locations, custom fractal types, custom paint modes and palettes.
     */
    private static void deleteCurrentContent() {
        DbManager.mbDatabase.imageDao().deleteByType(ImageType.LOCATION_FAVORITE.name);
        DbManager.mbDatabase.locationDao().deleteAll();

        DbManager.mbDatabase.defaultDao().deleteAll();

        DbManager.mbDatabase.imageDao().deleteByType(ImageType.FRACTAL_CUSTOM.name);
        DbManager.mbDatabase.fractalDao().deleteAll();

        DbManager.mbDatabase.imageDao().deleteByType(ImageType.PAINT_MODE_CUSTOM.name);
        DbManager.mbDatabase.paintModeDao().deleteAll();

        DbManager.mbDatabase.paletteDao().deleteAll();
    }

    /**
     * Writes the parsed collections through the storage classes, custom types first and locations
     * after them.
     */
    private static void saveRestoredContent() {
        FractalStorage.insertAll(customFractalTypes);
        PaintModeStorage.insertAll(customPaintModes);
        PaletteStorage.insertAll(customPalettes);
        LocationStorage.insertAll(favoriteLocations);
        DefaultStorage.insertAll(defaultLocations);
    }

    /**
     * Marks the app as not initialized and starts LoadingActivity, using the restored default
     * under key -1 as the first location when there is one; finishAffinity closes the current
     * activities of the task.
     */
    private static void restartApp(BaseActivity activity) {
        LoadingActivity.setNotInitialized();
        if (defaultLocations.containsKey(-1)) {
            Browser.deepLinkEntryLocationStr = defaultLocations.get(-1);
        }
        activity.startActivity(new Intent(activity, LoadingActivity.class));
        activity.finishAffinity();
    }

    /**
     * Hands the packed location string to Browser through its static field before starting it.
     */
    private static void openLocation(BaseActivity activity) {
        Browser.deepLinkEntryLocationStr = locationToOpen.first;
        activity.startActivity(new Intent(activity, Browser.class));
    }
}
