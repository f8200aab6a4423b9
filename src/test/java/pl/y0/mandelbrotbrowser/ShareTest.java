/*
 * Robolectric tests for getting locations and pictures in and out of a rendered Browser: share
 * intents, the gallery insert, file import, clipboard links, and the premium-only backup and
 * restore in Settings. Shared files are read back from the cache directory through the
 * FileProvider URI's last segment, and gallery output is captured by pre-registering an output
 * stream on the shadow content resolver. Imported files are fed through pick, which answers the
 * document picker with a registered input stream. Results are then checked through the latest
 * dialog, toast or started intent. Only the billing test purchase is static test state; the After
 * hook clears it.
 */
package pl.y0.mandelbrotbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import pl.y0.mandelbrotbrowser.browser.Browser;
import pl.y0.mandelbrotbrowser.browser.PictureView;
import pl.y0.mandelbrotbrowser.compute.LongDouble;
import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.location.LocationManager;
import pl.y0.mandelbrotbrowser.location.palette.Palette;
import pl.y0.mandelbrotbrowser.location.palette.PaletteManager;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.settings.SettingsActivity;
import pl.y0.mandelbrotbrowser.storage.DbManager;
import pl.y0.mandelbrotbrowser.storage.LocationStorage;

/**
 * Export and import from a rendered Browser: sharing the location and the image,
 * saving the image to the gallery, importing a shared file, pasting a link, and the premium-only
 * backup and restore of custom content in the settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest
{
    @After
    public void forgetPurchase()
    {
        // Clears the purchase that startPaid records, so tests that expect no premium see none.
        BillingClient.setTestPurchase(null);
    }

    // The link that Share Location sends is one that Paste Link opens.
    @Test
    public void sharedLocationLinkOpensThroughPasteLink()
    {
        Browser browser = Host.startPastIntro();
        Location initial = Host.picture(browser).location;
        Host.press(browser, R.id.zoomIn);
        // The picture is null while a new one renders, so the wait checks for null before
        // comparing zoom against the start.
        Host.idleUntil(() -> Host.picture(browser) != null && Host.picture(browser).location.zoom > initial.zoom);
        Host.waitForPicture(browser);
        // A copy is taken so that later zooming cannot change the values compared against.
        Location zoomed = new Location(Host.picture(browser).location);

        Host.menu(browser, "Share Location");
        Intent chooser = started(browser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share the location link", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("MandelBrowser location", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The link text is the link, a newline, then the send-from line; later steps rely on this
        // layout to cut out the payload.
        assertTrue(text, text.startsWith("http://loc.links.example/?"));
        assertTrue(text, text.endsWith("\n" + pl.y0.mandelbrotbrowser.settings.Version.getSendFromText()));

        // Zooming back out means the shown location differs from the link, so Paste Link has to
        // change something to pass.
        Host.press(browser, R.id.zoomOut);
        Host.idleUntil(() -> Host.picture(browser) != null && Host.picture(browser).location.zoom < zoomed.zoom);
        Host.waitForPicture(browser);

        assertFalse(text.contains(Host.picture(browser).location.pack()));
        copy(browser, text);
        Host.menu(browser, "Paste Link");
        // The payload runs from just after the first '?' up to the first newline, so a text of the
        // form prefix?P followed by a newline and a trailer gives P.
        String link = text.substring(text.indexOf('?') + 1, text.indexOf('\n'));
        // Passes only once the shown location packs to exactly the shared payload, which proves
        // the round trip.
        Host.idleUntil(() -> Host.picture(browser) != null && Host.picture(browser).location.pack().equals(link));
    }

    // Paste Link's refused inputs: no link, an undecodable payload, a payload from a newer version.
    @Test
    public void pasteLinkRefusesNoLinkInvalidAndNewerPayloads()
    {
        Browser browser = Host.startPastIntro();
        String shown = Host.picture(browser).location.pack();

        // A URL that is not an app link is refused with a toast, not a dialog.
        copy(browser, "look at http://example.org/?abc");
        Host.menu(browser, "Paste Link");
        assertEquals("No valid link in the clipboard", String.valueOf(ShadowToast.getTextOfLatestToast()));

        copy(browser, "http://links.example/?0");
        Host.menu(browser, "Paste Link");
        assertTrue(dialogText(), dialogText().contains("The link opened is invalid."));
        dismissDialog();

        // Keeps everything from the first comma of the shown packed location and puts a version
        // one higher in front, so only the version field is too new; this relies on pack writing
        // the version first.
        String newer = LongDouble.packLong(Location.CURRENT_LOCATION_VERSION + 1) + shown.substring(shown.indexOf(','));
        copy(browser, "http://links.example/?" + newer);
        Host.menu(browser, "Paste Link");
        assertTrue(dialogText(), dialogText().contains("The link opened likely comes from the newer version of the app."));
        dismissDialog();
        Host.idle();
        // After all three refusals the shown location is unchanged.
        assertEquals(shown, Host.picture(browser).location.pack());
    }

    // The picture is written as a PNG row of the gallery.
    @Test
    public void saveImageWritesPngToMediaStore()
    {
        Browser browser = Host.startPastIntro();
        Bitmap shown = Host.find(browser.getWindow().getDecorView(), PictureView.class).getImageBitmap();
        ShadowContentResolver resolver = shadowOf(browser.getContentResolver());
        // the first row that the gallery inserts in a fresh resolver
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Bytes the app writes to that row land in png, where they can be decoded below.
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), png);

        Host.menu(browser, "Save Image");
        // Saving first shows a progress toast, so this waits for the next toast, which carries the
        // result.
        Host.idleUntil(() -> !"Saving image...".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("saved to the gallery"));
        // The result toast is the file name followed by " saved to the gallery", so removing that
        // suffix leaves the name.
        String fileName = String.valueOf(ShadowToast.getTextOfLatestToast()).replace(" saved to the gallery", "");
        // The name is MandelBrowser_ then two groups of six digits, then .png.
        assertTrue(fileName, fileName.matches("MandelBrowser_\\d{6}_\\d{6}\\.png"));

        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals(fileName, inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("image/png", inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Pictures", inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        Bitmap saved = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
        assertNotNull(saved);
        // Matching size shows the whole shown bitmap was written at full size.
        assertEquals(shown.getWidth(), saved.getWidth());
        assertEquals(shown.getHeight(), saved.getHeight());
    }

    // Saving the image: a reduced resolution (cancelled, then accepted) and no picture yet.
    @Test
    public void saveImageWarnsOfLimitedResolutionAndUnfinishedPicture()
    {
        Context app = RuntimeEnvironment.getApplication();
        // The preference is written and committed before the start, so the first picture already
        // renders at the reduced resolution.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_resolution), app.getString(R.string.resolution_2)).commit();
        Browser browser = Host.startPastIntro();
        ShadowContentResolver resolver = shadowOf(browser.getContentResolver());
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), new ByteArrayOutputStream());
        Bitmap shown = Host.find(browser.getWindow().getDecorView(), PictureView.class).getImageBitmap();

        Host.menu(browser, "Save Image");
        assertEquals("Save the image", dialogTitle());
        // The doubled percent sign gives a literal %, so the expected text is like Limited
        // resolution WxH (50%). built from the shown bitmap's size.
        assertTrue(dialogText(), dialogText().contains(String.format("Limited resolution %dx%d (50%%).", shown.getWidth(), shown.getHeight())));
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        // Cancelling the warning must insert no gallery row.
        assertEquals(0, resolver.getInsertStatements().size());

        // a pasted link replaces the picture: before the looper runs there is none
        Location other = new Location(Host.picture(browser).location);
        // Doubling the zoom makes the pasted location differ from the shown one, so the paste does
        // replace the picture.
        other.zoom *= 2;
        copy(browser, "http://links.example/?" + other.pack());
        // Skipping the idle keeps the new render from starting, so the window with no picture can
        // be tested.
        menuWithoutIdle(browser, "Paste Link");
        assertNull(Host.picture(browser));
        // Host.menu does idle, but the dialog that follows is still the not-completed message,
        // which the assertion below checks.
        Host.menu(browser, "Save Image");
        assertEquals("The image is not completed yet.", dialogMessage());
        dismissDialog();

        Host.waitForPicture(browser);
        Host.menu(browser, "Save Image");
        // Once a picture exists, the reduced-resolution warning comes back with a positive button
        // to save anyway.
        assertEquals("Save anyway", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        Host.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("saved to the gallery"));
        assertEquals(1, resolver.getInsertStatements().size());
    }

    // The picture goes as a PNG in the cache through the FileProvider, with the location link.
    @Test
    public void shareImageSendsPngThroughFileProvider() throws Exception
    {
        Browser browser = Host.startPastIntro();
        Bitmap shown = Host.find(browser.getWindow().getDecorView(), PictureView.class).getImageBitmap();

        Host.menu(browser, "Share Image");
        Intent chooser = started(browser);
        assertEquals("Share the image", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals("MandelBrowser image", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Without the read grant the receiving app could not open the FileProvider URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://"));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("pl.y0.mandelbrotbrowser.fileprovider", uri.getAuthority());
        // The shared file is looked up by the URI's last segment directly under the cache
        // directory.
        File file = new File(browser.getCacheDir(), uri.getLastPathSegment());
        assertTrue(file.getName(), file.getName().matches("MandelBrowser_\\d{6}_\\d{6}\\.png"));
        byte[] bytes = Files.readAllBytes(file.toPath());
        Bitmap sent = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(shown.getWidth(), sent.getWidth());
        assertEquals(shown.getHeight(), sent.getHeight());
    }

    // An imported location file adds its palette and opens the
    // location; sharing that location then sends a JSON file with the palette.
    @Test
    public void importedLocationOpensAndIsSharedAsJsonFile() throws Exception
    {
        Browser browser = Host.startPastIntro();
        // A copy of the second built-in palette, given a new id and name, gives the file a palette
        // the app does not yet have.
        Palette palette = PaletteManager.getPalette(PaletteManager.getPaletteIdArray(false)[1]).copy();
        palette.paletteId = 1234;
        palette.paletteName = "Imported sea";
        Location location = new Location(Host.picture(browser).location);
        location.zoom *= 4;
        // The location points at the new palette id, so opening it needs that palette to be
        // imported.
        location.extPaint.paletteNumber = 1234;
        // Version 6 is accepted here, while importRefusesInvalidNewerBackupAndEmptyFiles shows 7
        // is treated as newer.
        JSONObject file = header("LOCATION", 6);
        file.put("location", location.toJSON());
        file.put("palettes", new JSONArray().put(palette.toJSON()));

        importFile(browser, "content://downloads/location.txt", file.toString());
        assertEquals("The file contains new custom content", dialogTitle());
        assertTrue(dialogText(), dialogText().contains("palette: Imported sea\n\nAdd new custom content and open the location?"));
        dialogButton(AlertDialog.BUTTON_POSITIVE);

        // Accepting starts the Browser again with the location, and newIntent delivers that intent
        // to the running Browser.
        Intent open = started(browser);
        assertEquals(Browser.class.getName(), open.getComponent().getClassName());
        newIntent(browser, open);
        Host.idleUntil(() -> Host.picture(browser) != null && Host.picture(browser).location.zoom == location.zoom);
        Host.waitForPicture(browser);
        // The palette id is read back from the shown location rather than assumed to be 1234, then
        // checked to be custom with the imported name.
        int paletteId = Host.picture(browser).location.extPaint.paletteNumber;
        assertTrue(PaletteManager.isPaletteCustom(paletteId));
        assertEquals("Imported sea", PaletteManager.getPalette(paletteId).paletteName);
        // Exactly one palette row in the database shows that the import stored the palette once.
        assertEquals(1, (int) Host.query(() -> DbManager.mbDatabase.paletteDao().getAll().size()));

        Host.menu(browser, "Share Location");
        Intent chooser = started(browser);
        // A location with a custom palette is shared as a file with a different chooser title than
        // a plain link.
        assertEquals("Share the location including custom content", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("MandelBrowser location\ncustom palette: Imported sea\n"));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("pl.y0.mandelbrotbrowser.fileprovider", uri.getAuthority());
        JSONObject shared = new JSONObject(new String(Files.readAllBytes(new File(browser.getCacheDir(), uri.getLastPathSegment()).toPath()), StandardCharsets.UTF_8));
        assertEquals("LOCATION", shared.getString("contentType"));
        assertEquals("Imported sea", shared.getJSONArray("palettes").getJSONObject(0).getString("name"));
        // The shared location must reference the same palette id that the shared palette list
        // carries.
        assertEquals(paletteId, shared.getJSONObject("location").getJSONObject("extPaint").getInt("paletteNumber"));
    }

    // Refused imported files: not a MandelBrowser file, a newer version, a backup, nothing new.
    @Test
    public void importRefusesInvalidNewerBackupAndEmptyFiles() throws Exception
    {
        Browser browser = Host.startPastIntro();
        // A header whose fileSource is not MandelBrowser is rejected as invalid.
        importFile(browser, "content://downloads/a.txt", "{\"fileSource\":\"Other\"}");
        assertEquals("The file is not a valid MandelBrowser file or is corrupted.", dialogMessage());
        dismissDialog();
        // Version 7 is one past what the importedLocationOpensAndIsSharedAsJsonFile file uses, and
        // gets the update message.
        importFile(browser, "content://downloads/b.txt", header("PALETTE", 7).toString());
        assertEquals("The file likely comes from the newer version of the app. Please update and try again.", dialogMessage());
        dismissDialog();
        // A backup file is refused by import, whose message points elsewhere.
        importFile(browser, "content://downloads/c.txt", header("CUSTOM_CONTENT", 6).toString());
        assertTrue(dialogMessage(), dialogMessage().startsWith("The file contains saved custom content."));
        dismissDialog();
        // A valid palette file with an empty palette list adds nothing, so it gets its own
        // message.
        importFile(browser, "content://downloads/d.txt", header("PALETTE", 6).put("palettes", new JSONArray()).toString());
        assertEquals("The file does not contain new custom content.", dialogMessage());
    }

    // Backup and restore without premium: both entries are locked and do nothing.
    @Test
    public void backupAndRestoreStayLockedWithoutPremium()
    {
        Browser browser = Host.startPastIntro();
        Host.menu(browser, "Settings");
        SettingsActivity settings = (SettingsActivity) Host.next(browser);
        for (int key : new int[] { R.string.pref_save_state, R.string.pref_restore_state })
        {
            View row = preferenceRow(settings, key);
            // Without premium, each row's title carries the premium suffix.
            assertTrue(title(row), title(row).endsWith(" (Premium feature)"));
            row.performClick();
            Host.idle();
            // Neither row may start an activity or show any dialog; getLatestDialog is null here
            // because no dialog has been shown in this test.
            assertNull(shadowOf(settings).getNextStartedActivity());
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    // Backup and restore with premium: a backup file holds the favourites, and restoring a backup replaces
    // them and restarts the app through LoadingActivity.
    @Test
    public void backupSavesAndRestoreReplacesCustomContentWithPremium() throws Exception
    {
        Browser browser = startPaid();
        Host.menu(browser, "Add to Favorites");
        ((TextView) Host.popup().findViewById(R.id.editText)).setText("Stars");
        Host.popup().findViewById(R.id.okButton).performClick();
        // Adding a favourite is asynchronous, so this waits until LocationManager reports the
        // name.
        Host.idleUntil(() -> LocationManager.containsLocation("Stars"));

        Host.menu(browser, "Settings");
        SettingsActivity settings = (SettingsActivity) Host.next(browser);
        preferenceRow(settings, R.string.pref_save_state).performClick();
        Intent chooser = started(settings);
        assertEquals("Save custom content", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(settings.getCacheDir(), uri.getLastPathSegment());
        assertTrue(file.getName(), file.getName().matches("MandelBrowser_custom_content_\\d{6}_\\d{6}\\.txt"));
        String backup = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        JSONObject saved = new JSONObject(backup);
        assertEquals("CUSTOM_CONTENT", saved.getString("contentType"));
        // The backup holds exactly the one favourite just added.
        assertEquals(1, saved.getJSONArray("favorites").length());
        assertEquals("Stars", saved.getJSONArray("favorites").getJSONObject(0).getString("name"));

        // a shared file is refused by restore
        restoreFile(settings, "content://downloads/shared.txt", header("PALETTE", 6).put("palettes", new JSONArray()).toString());
        assertEquals("The file contains shared content. Use Import File option from the app's menu to import it.", dialogMessage());
        dismissDialog();

        // Renaming the favourite inside the backup text makes the restored row distinguishable
        // from the existing Stars.
        restoreFile(settings, "content://downloads/backup.txt", backup.replace("\"Stars\"", "\"Restored stars\""));
        assertEquals("Restore custom content", dialogTitle());
        // The confirmation counts what the file holds before anything is replaced.
        assertTrue(dialogText(), dialogText().contains("File contents: 1 locations, 0 fractal types, 0 paint modes, 0 palettes."));
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        // The restore runs in the background, and its end is marked by the Content restored
        // dialog.
        Host.idleUntil(() -> "Content restored".equals(dialogTitle()));
        List<String> names = Host.query(() -> {
            List<String> rows = new ArrayList<>();
            for (LocationStorage row : DbManager.mbDatabase.locationDao().getAll()) rows.add(row.name);
            return rows;
        });
        // Only the restored row is left, so restore replaces the favourites instead of adding to
        // them.
        assertEquals(java.util.Collections.singletonList("Restored stars"), names);
        // Confirming the result restarts through LoadingActivity and finishes Settings.
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent restart = started(settings);
        assertEquals(LoadingActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    // ---- private helpers

    /**
     * Starts the app for a user who bought premium: the purchase that the test records is found
     * by the billing client that the app's start connects, as after a process start.
     */
    private static Browser startPaid()
    {
        // The purchase must be recorded before the start, because the check happens while the app
        // starts.
        BillingClient.setTestPurchase("premium_upgrade");
        Browser browser = Host.startPastIntro();
        assertTrue(Settings.premium());
        return browser;
    }

    /** Android's delivery of an intent to a singleTop activity on top. */
    private static void newIntent(Activity activity, Intent intent)
    {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause, new intent, then resume is the order Android uses for a singleTop activity, and
        // idling afterwards runs what onNewIntent posted.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnNewIntent(activity, intent);
        instrumentation.callActivityOnResume(activity);
        Host.idle();
    }

    /** Opens the action menu and picks an item without idling, so that nothing posted meanwhile runs. */
    private static void menuWithoutIdle(Browser browser, String item)
    {
        // Waits out the Browser's click guard first, or the menu click could be ignored.
        Host.waitForClickGuard(browser);
        browser.findViewById(R.id.actionMenu).performClick();
        View view = Host.findText(Host.popup(), item);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /**
     * Puts the text as the primary plain-text clip, where Paste Link reads it.
     */
    private static void copy(Context context, String text)
    {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", text));
    }

    private static Intent started(Activity activity)
    {
        // A one-slot array lets the lambda store the intent it takes off the queue.
        Intent[] intent = new Intent[1];
        // Gives up after 30 seconds so a missing intent fails the assertion instead of waiting
        // forever.
        long end = System.currentTimeMillis() + 30000;
        // getNextStartedActivity removes the intent it returns, so each call yields the next one
        // started.
        Host.idleUntil(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null || System.currentTimeMillis() > end);
        // The latest toast is added to the failure message because the app reports refusals
        // through toasts.
        assertNotNull("nothing started; latest message: " + ShadowToast.getTextOfLatestToast(), intent[0]);
        return intent[0];
    }

    private static JSONObject header(String contentType, int version) throws Exception
    {
        // Holds the three fields read before any content: source, version and content type.
        return new JSONObject().put("fileSource", "MandelBrowser").put("versionId", version).put("contentType", contentType);
    }

    /** Picks the file in the document picker that Import File opens. */
    private static void importFile(Browser browser, String uri, String content)
    {
        Host.menu(browser, "Import File");
        // Request code 6 is the one the Browser uses for the Import File picker.
        pick(browser, 6, uri, content);
    }

    /** Picks the file in the document picker that the restore entry opens. */
    private static void restoreFile(SettingsActivity settings, String uri, String content)
    {
        preferenceRow(settings, R.string.pref_restore_state).performClick();
        // Request code 1 is the one Settings uses for the restore picker.
        pick(settings, 1, uri, content);
    }

    private static void pick(Activity activity, int requestCode, String uri, String content)
    {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Waits for the picker started for a result.
        Host.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        Intent picker = started[0].intent;
        // Also drops the picker from the plain started-activity queue, so the next started call
        // sees only what follows.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(requestCode, started[0].requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("text/*", picker.getType());
        Uri file = Uri.parse(uri);
        // Registers the content under the URI so the app reads it as a UTF-8 file when it opens
        // the returned data.
        shadowOf(activity.getContentResolver()).registerInputStream(file, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        // Notes the current dialog, so the wait below needs a new, shown dialog and not one left
        // from before.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
    }

    /** The settings row of the preference, scrolled into view. */
    private static View preferenceRow(SettingsActivity settings, int key)
    {
        // The fragment sits in the R.id.settings container.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        // Scrolling first makes the list bind the row, since rows off screen have no views to
        // find.
        fragment.scrollToPreference(settings.getString(key));
        Host.idle();
        String title = String.valueOf(fragment.findPreference(settings.getString(key)).getTitle());
        TextView text = Host.findText(fragment.getListView(), title);
        assertNotNull(title, text);
        View row = text;
        while (row.getParent() != fragment.getListView()) row = (View) row.getParent();
        return row;
    }

    private static String title(View row)
    {
        // The row's title is found under android.R.id.title.
        return String.valueOf(((TextView) row.findViewById(android.R.id.title)).getText());
    }

    private static String dialogMessage()
    {
        // Reads android.R.id.message of the latest dialog, so it throws if no dialog was shown or
        // it has no message view.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return String.valueOf(message.getText());
    }

    private static String dialogTitle()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Unlike dialogMessage, returns null when there is no dialog or no title, so it can be
        // polled during a wait.
        if (dialog == null) return null;
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? null : String.valueOf(title.getText());
    }

    /** Every text that the latest dialog shows. */
    private static String dialogText()
    {
        StringBuilder text = new StringBuilder();
        // Starts from the window's decor view, so buttons and custom content are included as well
        // as title and message.
        collectText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text)
    {
        // Depth-first and in child order, each shown text followed by a newline, which is why
        // callers can match text across line breaks.
        if (view instanceof TextView && view.isShown()) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), text);
    }

    private static void dialogButton(int which)
    {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idles after the click so that whatever the button posted has run before the caller
        // checks it.
        Host.idle();
    }

    private static void dismissDialog()
    {
        ShadowDialog.getLatestDialog().dismiss();
        // Idles so the dismissal is done before the next step looks for a new dialog.
        Host.idle();
    }
}
