/*
 * Drives the app's custom palette, paint mode, fractal and parameter editors under Robolectric,
 * from the Browser through each screen the way a user reaches them, with Host stepping from one
 * activity to the next. Each test opens an editor through addCustom or a row's context menu and
 * feeds it refused input, reading every refusal from the latest dialog with dialogMessage. It then
 * saves and checks the Room rows through rows and the managers' in-memory objects. Order matters:
 * each dialog is read and dismissed before the next action, because dialogMessage only ever looks
 * at the dialog shown last.
 */
package pl.y0.mandelbrotbrowser.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import pl.y0.mandelbrotbrowser.Host;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.browser.Browser;
import pl.y0.mandelbrotbrowser.location.fractal.BuiltInFractal;
import pl.y0.mandelbrotbrowser.location.fractal.Fractal;
import pl.y0.mandelbrotbrowser.location.fractal.FractalEditor;
import pl.y0.mandelbrotbrowser.location.fractal.FractalListActivity;
import pl.y0.mandelbrotbrowser.location.fractal.FractalManager;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintMode;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintModeEditor;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintModeManager;
import pl.y0.mandelbrotbrowser.location.palette.ColorPicker;
import pl.y0.mandelbrotbrowser.location.palette.Palette;
import pl.y0.mandelbrotbrowser.location.palette.PaletteEditor;
import pl.y0.mandelbrotbrowser.location.palette.PaletteManager;
import pl.y0.mandelbrotbrowser.location.param.Parameter;
import pl.y0.mandelbrotbrowser.location.param.ParameterEditor;
import pl.y0.mandelbrotbrowser.location.param.ParametersListView;
import pl.y0.mandelbrotbrowser.storage.DbManager;
import pl.y0.mandelbrotbrowser.storage.FractalStorage;
import pl.y0.mandelbrotbrowser.storage.PaintModeStorage;
import pl.y0.mandelbrotbrowser.storage.PaletteStorage;

/** The custom content editors, opened from the Browser as the app opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomContentTest
{
    /**
     * The rows of a table, once the app's background write has put some there; read off the main
     * looper's thread, as Room requires.
     */
    private static <T> List<T> rows(Callable<List<T>> query)
    {
        // A one-element holder lets the lambda pass its result out, since a local variable cannot
        // be reassigned inside it; each pass inserts at index 0, so index 0 always holds the
        // newest query result.
        List<List<T>> result = new java.util.ArrayList<>();
        Host.idleUntil(() -> {
            result.add(0, Host.query(query));
            // An empty result counts as not yet written, so this helper fits only tables that are
            // expected to hold rows; an empty table could never end the wait.
            return !result.get(0).isEmpty();
        });
        return result.get(0);
    }

    /** The message of the latest dialog shown, which is then closed. */
    private static String dialogMessage()
    {
        // ShadowDialog keeps the last dialog even after it is dismissed, so the showing check
        // stops a test from reading a message left over from an earlier step.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertTrue("dialog not showing", dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        String text = message.getText().toString();
        // Dismissing and then idling lets the dialog's dismiss handling run before the next step,
        // so the following action starts with no dialog in the way.
        dialog.dismiss();
        Host.idle();
        return text;
    }

    /**
     * Sends a down and an up at one point, which the view treats as a tap; the up comes 50 ms
     * after the down, well short of the long-press delay.
     */
    private static void tap(View view, float x, float y)
    {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling afterwards runs whatever the tap posted, such as starting the colour picker.
        Host.idle();
    }

    /** Taps the middle of a slot of a palette editor strip (the slots run down the screen). */
    private static void tapSlot(View strip, int slot)
    {
        // Slot s covers the band from s/N to (s+1)/N of the height, and the +0.5 aims at its
        // centre: on a strip 1000 pixels high with 10 slots, slot 5 is tapped at y = 1000 × 5.5 /
        // 10 = 550.
        tap(strip, strip.getWidth() / 2f, strip.getHeight() * (slot + 0.5f) / Palette.NUM_ENTRIES);
    }

    /**
     * No idle follows, because a value typed here only matters when a later click saves it.
     */
    private static void setText(Activity activity, int id, String text)
    {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id)
    {
        // performClick runs the listener at once; the idle then runs anything it posted, such as a
        // new activity or a dialog.
        activity.findViewById(id).performClick();
        Host.idle();
    }

    /** Enters a value in the latest TextPopupWindow and presses its OK button. */
    private static void enterInPopup(String value)
    {
        // The text is set before OK is pressed, because OK reads whatever the edit field holds at
        // that moment.
        View popup = Host.popup();
        ((EditText) popup.findViewById(R.id.editText)).setText(value);
        popup.findViewById(R.id.okButton).performClick();
        Host.idle();
    }

    /** Opens the context menu of the list's row, as a long press does, and picks the item. */
    private static void contextMenu(ListView list, int row, String item)
    {
        // the row is there once the list has laid it out, which can take more than one idle
        Host.idleUntil(() -> {
            // setSelection brings the row into view; child views are counted from the first
            // visible position, so row 12 with row 9 showing first is child 3.
            list.setSelection(row);
            return list.getChildAt(row - list.getFirstVisiblePosition()) != null;
        });
        // The context menu opens here without any touch timing, and it shows as a dialog that
        // pickMenuItem reads next.
        list.showContextMenuForChild(list.getChildAt(row - list.getFirstVisiblePosition()));
        Host.idle();
        pickMenuItem(item);
    }

    /** Picks the item with the given title in the context menu dialog shown last. */
    private static void pickMenuItem(String item)
    {
        // The menu dialog is the framework AlertDialog, not the AppCompat one that the tests use
        // elsewhere, which is why the class name is written out in full.
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
        {
            // contentEquals compares the title as a CharSequence, so a styled title still matches
            // its plain text.
            if (item.contentEquals(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle()))
            {
                // The view is passed as null, and position and id are both i; with duplicate
                // titles the earliest one wins.
                items.performItemClick(null, i, i);
                Host.idle();
                return;
            }
        }
        // Reaching this point means that no menu title matched, which fails the test with the
        // missing title in the message.
        throw new AssertionError("no context menu item " + item);
    }

    /**
     * Checks the send intent that a Share started (a chooser of ACTION_SEND with the JSON file
     * through the app's FileProvider) and returns the one shared item of the file it wrote.
     */
    private static JSONObject shared(Activity activity, String contentType, String attribute) throws Exception
    {
        // A one-element array lets the lambda store the started intent; the wait allows the
        // chooser to start after more than one idle.
        Intent[] chooser = new Intent[1];
        Host.idleUntil(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/json", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // contentType uses underscores, like the file name, while the text uses spaces, so
        // "paint_mode" expects the text to begin "custom paint mode: ".
        assertTrue(text, text.startsWith("custom " + contentType.replace('_', ' ') + ": "));
        android.net.Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("pl.y0.mandelbrotbrowser.fileprovider", stream.getAuthority());
        // The cache file is found by its prefix, its content type and the .txt ending; exactly one
        // is expected, and each test shares a given type only once.
        File[] files = activity.getCacheDir().listFiles((dir, name) -> name.startsWith("MandelBrowser_" + contentType + "_") && name.endsWith(".txt"));
        assertEquals(1, files.length);
        // The stream URI ends with the name of the file that was found, which ties the intent to
        // the file read next.
        assertTrue(stream.toString(), stream.toString().endsWith(files[0].getName()));
        JSONObject json = new JSONObject(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
        assertEquals("MandelBrowser", json.getString("fileSource"));
        // attribute names the array, for example "palettes" for a palette, and the array must hold
        // exactly the one shared item.
        assertEquals(1, json.getJSONArray(attribute).length());
        return json.getJSONArray(attribute).getJSONObject(0);
    }

    /**
     * Opens "View definition" of a built-in row, has the system re-create the editor, checks that
     * the definition is still read-only there, and leaves it with Save.
     */
    private static void previewStaysReadOnlyWhenRecreated(Activity list, int builtInListId, int row)
    {
        // The built-in list has to be on the tab that is showing; the paint mode test switches to
        // tab 0 before calling this.
        contextMenu(list.findViewById(builtInListId), row, "View definition");
        Activity preview = Host.next(list);
        // recreate destroys this instance the way a configuration change would, so the new one is
        // fetched through the controller and the old reference is no longer used.
        preview.recreate();
        Host.idleThroughRecreate();
        preview = Host.controller(preview).get();
        // A name field that cannot take focus shows that the read-only state survived the
        // re-creation.
        assertFalse(preview.findViewById(R.id.nameEditText).isFocusable());
        // Save here only leaves the preview; in the paint mode test the single row found after the
        // later clone shows that it stored nothing.
        click(preview, R.id.saveButton);
        Host.back(preview, list);
    }

    /** Opens the custom tab of a TabHost screen, then the definition type menu of its add button. */
    private static void addCustom(Activity activity, String definitionType)
    {
        ((TabHost) activity.findViewById(R.id.tabHost)).setCurrentTab(1);
        // The idle lets the tab switch lay out the custom tab before its button is clicked.
        Host.idle();
        click(activity, R.id.addCustomButton);
        // Palettes pass null because their add button opens the editor directly, with no
        // definition type menu.
        if (definitionType != null) pickMenuItem(definitionType);
    }

    /**
     * Covers the whole life of a custom palette, from picking colours through saving, applying,
     * sharing and cloning to deleting it while a favourite uses it.
     */
    @Test
    public void customPaletteIsEditedWithTheColorPickerSavedClonedAndShared() throws Exception
    {
        Browser browser = Host.startPastIntro();
        Host.press(browser, R.id.palette);
        // Host.next returns the activity that the given one started, which is cast to the screen
        // the button is expected to open.
        PaintControlActivity paintControl = (PaintControlActivity) Host.next(browser);
        addCustom(paintControl, null);
        PaletteEditor editor = (PaletteEditor) Host.next(paintControl);

        // a new palette has black in slot 0 and white in slot 7; the empty slot 5 gets a colour
        tapSlot(editor.findViewById(R.id.paletteSlots), 5);
        ColorPicker picker = (ColorPicker) Host.next(editor);
        click(picker, R.id.hexColorTextView);
        enterInPopup("12AB3");
        // Five hex digits are refused with a dialog; the accepted entry that follows carries a
        // leading '#' and six digits.
        assertEquals("Enter valid color value (6 characters)", dialogMessage());
        enterInPopup("#12AB34");
        assertEquals("#12AB34", ((TextView) picker.findViewById(R.id.hexColorTextView)).getText().toString());
        click(picker, R.id.saveButton);
        // isFinishing shows that the picker closed itself after saving; Host.back then returns to
        // the editor with the colour in slot 5.
        assertTrue(picker.isFinishing());
        Host.back(picker, editor);

        // A name made only of a space counts as no name.
        setText(editor, R.id.nameEditText, " ");
        click(editor, R.id.saveButton);
        assertEquals("Please enter a name for the palette.", dialogMessage());

        setText(editor, R.id.nameEditText, "Sea");
        click(editor, R.id.saveButton);
        assertTrue(editor.isFinishing());
        // rows waits for the background insert before anything is read.
        List<PaletteStorage> rows = rows(() -> DbManager.mbDatabase.paletteDao().getAll());
        assertEquals(1, rows.size());
        assertEquals("Sea", rows.get(0).name);
        Palette saved = PaletteManager.getPalette(rows.get(0).paletteId);
        // The entry is compared as a plain 0xRRGGBB int, with no alpha bits.
        assertEquals(0x12AB34, saved.getEntry(5));
        // The stored packed form equals pack() of the palette loaded back, so storing and loading
        // round-trip.
        assertEquals(saved.pack(), rows.get(0).packedPalette);

        // back in the paint control screen the new palette is applied and listed
        Host.back(editor, paintControl);
        // The cast makes both sides compare as int; the palette the editor saved is now the one
        // the location paints with.
        assertEquals((int) rows.get(0).paletteId, PaintControlActivity.getLocation().extPaint.paletteNumber);
        ListView customList = paintControl.findViewById(R.id.customListView);
        assertEquals(1, customList.getAdapter().getCount());

        // Share writes the palette as JSON and sends it through the FileProvider
        contextMenu(customList, 0, "Share");
        // "palette" picks out the cache file and "palettes" the JSON array it holds.
        assertEquals("Sea", shared(paintControl, "palette", "palettes").getString("name"));

        // a clone may not take the name of an existing palette, nor keep fewer than two entries
        contextMenu(customList, 0, "Clone");
        PaletteEditor clone = (PaletteEditor) Host.next(paintControl);
        setText(clone, R.id.nameEditText, "Sea");
        click(clone, R.id.saveButton);
        // The duplicate-name check comes first; at this point the clone still holds all of its
        // entries.
        assertEquals("Custom palette 'Sea' already exists. Please enter another name.", dialogMessage());
        setText(clone, R.id.nameEditText, "Sea 2");
        View deleteButtons = clone.findViewById(R.id.deleteButtons);
        // Tapping the delete strip at slots 5 and 7 removes the added colour and the white,
        // leaving only slot 0's black, one entry short of the minimum of two.
        tapSlot(deleteButtons, 5);
        tapSlot(deleteButtons, 7);
        click(clone, R.id.saveButton);
        assertEquals("A palette needs at least two entries. Please add one.", dialogMessage());
        // Leaving with unsaved changes asks first; the question is only dismissed, and the table
        // still holding one row shows that no part of the clone was stored.
        clone.onBackPressed();
        Host.idle();
        assertEquals("The palette has been changed.\nLeave without saving?", dialogMessage());
        assertEquals(1, rows(() -> DbManager.mbDatabase.paletteDao().getAll()).size());

        // deleting a palette that a favourite uses warns, and the location falls back to the default
        LocationManager.storeLocation("sea view", PaintControlActivity.getLocation().pack(), null, null);
        contextMenu(customList, 0, "Delete");
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The palette is used in your favorite locations. Delete it anyway and use the default palette instead?",
                ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        // The positive button confirms the delete.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // getPalette returns null once the palette is gone, and the location has moved to another
        // palette number.
        assertEquals(null, PaletteManager.getPalette(saved.paletteId));
        assertEquals(0, customList.getAdapter().getCount());
        assertFalse(saved.paletteId == PaintControlActivity.getLocation().extPaint.paletteNumber);
    }

    /**
     * Covers a formula paint mode from validation through compiling and storage to sharing and
     * deleting it, then cloning an advanced built-in mode.
     */
    @Test
    public void customPaintModeIsCompiledSavedSharedAndCloned() throws Exception
    {
        Browser browser = Host.startPastIntro();
        Host.press(browser, R.id.paintMode);
        PaintControlActivity paintControl = (PaintControlActivity) Host.next(browser);
        // The paint mode add button shows a definition type menu; "Simple (formula)" opens the
        // formula editor.
        addCustom(paintControl, "Simple (formula)");
        PaintModeEditor editor = (PaintModeEditor) Host.next(paintControl);

        setText(editor, R.id.nameEditText, "");
        click(editor, R.id.saveButton);
        assertEquals("Please enter a name for the paint mode.", dialogMessage());

        setText(editor, R.id.nameEditText, "Rings");
        // A formula made only of a space is refused as empty.
        setText(editor, R.id.iterationEditText, " ");
        click(editor, R.id.saveButton);
        assertEquals("Paint mode formula must not be empty.", dialogMessage());

        // a syntax error is shown with its position, and the cursor is put there
        EditText formula = editor.findViewById(R.id.iterationEditText);
        // In "rad2 z +* 2" the stray '*' sits in 1-based column 9, which is 0-based index 8, where
        // the cursor is expected to land.
        formula.setText("rad2 z +* 2");
        click(editor, R.id.saveButton);
        String error = dialogMessage();
        assertTrue(error, error.contains("column 9"));
        assertEquals(8, formula.getSelectionStart());

        formula.setText("rad2 z * 2");
        click(editor, R.id.saveButton);
        assertTrue(editor.isFinishing());
        List<PaintModeStorage> rows = rows(() -> DbManager.mbDatabase.paintModeDao().getAll());
        assertEquals(1, rows.size());
        assertEquals("Rings", rows.get(0).name);
        assertEquals("rad2 z * 2", rows.get(0).paintExpression);
        PaintMode saved = PaintModeManager.getPaintModeById(rows.get(0).paintModeId);
        // A non-empty program buffer shows that saving compiled the formula.
        assertTrue(saved.getProgram().programBuffer.length > 0);
        // a row from before the smooth_type column (NULL there) still loads
        Host.query(() -> { DbManager.mbDatabase.getOpenHelper().getWritableDatabase().execSQL("UPDATE PaintModeStorage SET smooth_type = NULL"); return null; });
        assertEquals(PaintMode.SmoothType.YES, Host.query(() -> DbManager.mbDatabase.paintModeDao().getAll()).get(0).smoothType);
        // storing a paint mode again under its id replaces its row
        PaintModeStorage again = rows.get(0);
        again.name = "Rings again";
        // The insert reuses the stored row's id, and reading back the new name shows that the row
        // was replaced.
        Host.query(() -> { DbManager.mbDatabase.paintModeDao().insert(again); return null; });
        assertEquals("Rings again", Host.query(() -> DbManager.mbDatabase.paintModeDao().getAll()).get(0).name);

        Host.back(editor, paintControl);
        // assertSame shows that the location holds the manager's own object, not an equal copy.
        assertSame(saved, PaintControlActivity.getLocation().extPaint.paintMode);
        assertEquals(1, ((ListView) paintControl.findViewById(R.id.customListView)).getAdapter().getCount());

        // without premium a second custom paint mode is refused
        click(paintControl, R.id.addCustomButton);
        // With one custom paint mode stored, the add button shows a dialog instead of opening an
        // editor.
        assertTrue(dialogMessage().startsWith("Creating more custom paint modes is available in the Premium mode."));

        // the Browser's picture, handed over when this screen opened, was not painted with it
        ListView customList = paintControl.findViewById(R.id.customListView);
        contextMenu(customList, 0, "Create thumbnail");
        // Thumbnails come from the Browser's current picture, which was not painted with this
        // mode, so the request is refused.
        assertEquals("Current image does not use this paint mode.", dialogMessage());

        contextMenu(customList, 0, "Share");
        JSONObject json = shared(paintControl, "paint_mode", "paintModes");
        assertEquals("Rings", json.getString("name"));
        assertTrue(json.toString(), json.toString().contains("rad2 z * 2"));

        contextMenu(customList, 0, "Delete");
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete paint mode?", ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // After the delete, the manager counts no custom modes, the list is empty and the location
        // uses some other mode.
        assertEquals(0, PaintModeManager.customPaintModeCount());
        assertEquals(0, customList.getAdapter().getCount());
        assertFalse(saved == PaintControlActivity.getLocation().extPaint.paintMode);

        // a built-in paint mode's program is cloned
        PaintMode[] builtIn = PaintModeManager.getBuiltInPaintModesArray(AreaType.EXTERIOR);
        // The loop stops at the first ADVANCED mode that is not premium and relies on one
        // existing; without one it would run past the end of the array.
        int index = 0;
        while (builtIn[index].definitionType != PaintMode.DefinitionType.ADVANCED || builtIn[index].isPremium()) index++;
        ((TabHost) paintControl.findViewById(R.id.tabHost)).setCurrentTab(0);
        Host.idle();
        previewStaysReadOnlyWhenRecreated(paintControl, R.id.builtInListView, index);
        contextMenu(paintControl.findViewById(R.id.builtInListView), index, "Clone");
        PaintModeEditor clone = (PaintModeEditor) Host.next(paintControl);
        EditText iteration = clone.findViewById(R.id.iterationEditText);
        String program = iteration.getText().toString();
        assertFalse(program.isEmpty());
        // Appending an assignment with no right-hand side makes the compile fail, which shows a
        // dialog titled "Invalid iteration code".
        iteration.setText(program + "\nvalue = ;");
        click(clone, R.id.saveButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Invalid iteration code", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The message itself is not checked; the call only dismisses the dialog.
        dialogMessage();
        iteration.setText(program);
        click(clone, R.id.saveButton);
        Host.back(clone, paintControl);
        // The single row is the clone, since Rings was deleted above and the preview's Save stored
        // nothing.
        List<PaintModeStorage> advanced = rows(() -> DbManager.mbDatabase.paintModeDao().getAll());
        assertEquals(1, advanced.size());
        assertEquals(PaintMode.DefinitionType.ADVANCED, advanced.get(0).definitionType);
        assertEquals(program, advanced.get(0).iterationSourceCode);
        // The saved clone becomes the current location's paint mode, as the same object the
        // manager holds.
        assertSame(PaintModeManager.getPaintModeById(advanced.get(0).paintModeId), PaintControlActivity.getLocation().extPaint.paintMode);
    }

    /**
     * Covers a formula fractal from validation and saving to choosing it in the Browser, editing
     * its formula and deleting it together with a favourite that uses it.
     */
    @Test
    public void customFractalIsCompiledSavedChosenEditedAndDeleted()
    {
        Browser browser = Host.startPastIntro();
        Host.press(browser, R.id.fractalType);
        FractalListActivity list = (FractalListActivity) Host.next(browser);
        addCustom(list, "Simple (formula)");
        FractalEditor editor = (FractalEditor) Host.next(list);

        setText(editor, R.id.nameEditText, "");
        click(editor, R.id.saveButton);
        assertEquals("Please enter a name for the fractal.", dialogMessage());

        setText(editor, R.id.nameEditText, "Cubic");
        // An empty seed is refused after the name passes.
        setText(editor, R.id.z0EditText, "");
        click(editor, R.id.saveButton);
        assertEquals("Seed must not be empty.", dialogMessage());

        setText(editor, R.id.z0EditText, "0");
        EditText formula = editor.findViewById(R.id.iterationEditText);
        // A trailing '+' with no operand makes a syntax error that names a column.
        formula.setText("z*z*z + ");
        click(editor, R.id.saveButton);
        String error = dialogMessage();
        assertTrue(error, error.contains("column"));

        formula.setText("z*z*z + c");
        click(editor, R.id.saveButton);
        assertTrue(editor.isFinishing());
        List<FractalStorage> rows = rows(() -> DbManager.mbDatabase.fractalDao().getAll());
        assertEquals(1, rows.size());
        assertEquals("Cubic", rows.get(0).name);
        assertEquals("z*z*z + c", rows.get(0).fractalExpression);
        Fractal saved = FractalManager.getFractalById(rows.get(0).fractalId);
        assertTrue(saved.getProgram().programBuffer.length > 0);

        // the list shows the new fractal; choosing it takes the Browser there
        Host.back(editor, list);
        ListView customList = list.findViewById(R.id.customFractalListView);
        assertEquals(1, customList.getAdapter().getCount());
        // Choosing the first custom row closes the list and takes the Browser to that fractal.
        customList.performItemClick(customList.getChildAt(0), 0, 0);
        Host.back(list, browser);
        assertSame(saved, Host.location(browser).fractal);

        // editing the formula updates the row; deleting a fractal that a favourite uses warns and
        // takes the favourite along
        Host.press(browser, R.id.fractalType);
        list = (FractalListActivity) Host.next(browser);
        ((TabHost) list.findViewById(R.id.tabHost)).setCurrentTab(1);
        Host.idle();
        customList = list.findViewById(R.id.customFractalListView);
        contextMenu(customList, 0, "Edit");
        editor = (FractalEditor) Host.next(list);
        ((EditText) editor.findViewById(R.id.iterationEditText)).setText("z*z*z*z + c");
        click(editor, R.id.saveButton);
        Host.back(editor, list);
        // The edit is written in the background, so the test waits until the stored expression
        // changes; each pass runs its own rows query.
        Host.idleUntil(() -> "z*z*z*z + c".equals(rows(() -> DbManager.mbDatabase.fractalDao().getAll()).get(0).fractalExpression));
        // The edit also updates the Fractal object held in memory, in place.
        assertEquals("z*z*z*z + c", saved.fractalExpression);

        LocationManager.storeLocation("cubic view", Host.location(browser).pack(), null, null);
        contextMenu(customList, 0, "Delete");
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // The warning names each favourite that uses the fractal, here "cubic view".
        assertEquals("The fractal is used by your favorite locations ('cubic view'). Delete in anyway along with those locations?",
                ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(0, FractalManager.customFractalCount());
        assertEquals(0, customList.getAdapter().getCount());
        // A null usage result shows that no favourite refers to the fractal any longer, so the
        // favourite was deleted along with it.
        assertEquals(null, LocationManager.checkCustomFractalUsage(saved.fractalId));
    }

    /**
     * Covers the parameter editor's checks on name, range, scale and description, then a duplicate
     * name caught when the fractal is saved.
     */
    @Test
    public void parametersAreDefinedInTheParameterEditorAndChecked()
    {
        Browser browser = Host.startPastIntro();
        Host.press(browser, R.id.fractalType);
        FractalListActivity list = (FractalListActivity) Host.next(browser);
        addCustom(list, "Simple (formula)");
        FractalEditor editor = (FractalEditor) Host.next(list);

        click(editor, R.id.addParamButton);
        ParameterEditor parameterEditor = (ParameterEditor) Host.next(editor);
        // Each row lists one refused input; the expected message is compared in full.
        String[][] refused = {
                // name, min, max, default, message
                {"a", "x", "2", "1", "Invalid min value - floating point number expected"},
                {"a", "0", "NaN", "1", "Invalid max value - floating point number expected"},
                {"a", "2", "1", "1", "Min value must be lower than max value"},
                {"a", "0", "2", "3", "Default value must be in min..max value range"},
                {"", "0", "2", "1", "Please enter the parameter name"},
                {"1a", "0", "2", "1", "Invalid name - variable id expected (letters and digits only, letter last)"},
        };
        // All four fields are rewritten on each pass, so values from one row never carry into the
        // next.
        for (String[] values : refused)
        {
            setText(parameterEditor, R.id.nameEditText, values[0]);
            setText(parameterEditor, R.id.minValueEditText, values[1]);
            setText(parameterEditor, R.id.maxValueEditText, values[2]);
            setText(parameterEditor, R.id.defValueEditText, values[3]);
            click(parameterEditor, R.id.saveButton);
            // The assertion message shows the row's name and min, which identifies the row that
            // failed.
            assertEquals(values[0] + " " + values[1], values[4], dialogMessage());
        }
        Spinner type = parameterEditor.findViewById(R.id.typeSpinner);
        Spinner scale = parameterEditor.findViewById(R.id.scaleSpinner);
        setText(parameterEditor, R.id.nameEditText, "a");
        // The rows leave min 0, max 2 and default 1; scale index 1 is the logarithmic scale, and
        // the type starts as DOUBLE, so min 0 is refused as not greater than 0.
        scale.setSelection(1);
        click(parameterEditor, R.id.saveButton);
        assertEquals("Min DOUBLE value must be greater than 0 for LOGARITHMIC scale", dialogMessage());
        type.setSelection(0);
        setText(parameterEditor, R.id.minValueEditText, "0.5");
        click(parameterEditor, R.id.saveButton);
        // Type index 0 is INT, so min 0.5 is refused before any range rule applies.
        assertEquals("Invalid min value - integer number expected", dialogMessage());
        setText(parameterEditor, R.id.minValueEditText, "-1");
        click(parameterEditor, R.id.saveButton);
        // For INT a logarithmic min may be 0 but not -1, while DOUBLE needs a min above 0.
        assertEquals("Min INT value must not be less than 0 for LOGARITHMIC scale", dialogMessage());
        type.setSelection(1);
        scale.setSelection(0);
        // This puts back DOUBLE, the linear scale and min 0, so the following saves fail only on
        // what each step changes.
        setText(parameterEditor, R.id.minValueEditText, "0");

        setText(parameterEditor, R.id.nameEditText, "z");
        click(parameterEditor, R.id.saveButton);
        String reserved = dialogMessage();
        // z is reserved, and the editor stays open after refusing it.
        assertTrue(reserved, reserved.startsWith("Illegal parameter id 'z' (this is a "));
        assertFalse(parameterEditor.isFinishing());
        setText(parameterEditor, R.id.nameEditText, "a");
        setText(parameterEditor, R.id.descriptionEditText, "a|b");
        click(parameterEditor, R.id.saveButton);
        assertEquals("Description cannot contain # or | characters.", dialogMessage());

        setText(parameterEditor, R.id.descriptionEditText, "scale");
        // With max 4, the default of 1 lies inside 0..4, so the save goes through and the editor
        // closes.
        setText(parameterEditor, R.id.maxValueEditText, "4");
        click(parameterEditor, R.id.saveButton);
        assertTrue(parameterEditor.isFinishing());
        Host.back(parameterEditor, editor);
        ParametersListView parameters = editor.findViewById(R.id.parametersListView);
        assertEquals(1, parameters.getAdapter().getCount());
        Parameter parameter = (Parameter) parameters.getAdapter().getItem(0);
        assertEquals("a", parameter.name);
        assertEquals("scale", parameter.description);
        // The delta of 0 makes this an exact comparison.
        assertEquals(4.0, parameter.getMaxValue().doubleReValue, 0);

        // a second parameter of the same name is refused when the fractal is saved
        click(editor, R.id.addParamButton);
        parameterEditor = (ParameterEditor) Host.next(editor);
        setText(parameterEditor, R.id.nameEditText, "a");
        // The parameter editor accepts a second "a"; the duplicate is only caught when the fractal
        // is saved.
        click(parameterEditor, R.id.saveButton);
        Host.back(parameterEditor, editor);
        setText(editor, R.id.nameEditText, "Scaled");
        ((EditText) editor.findViewById(R.id.iterationEditText)).setText("a*z*z + c");
        click(editor, R.id.saveButton);
        assertEquals("Duplicate parameter name - a", dialogMessage());
        assertFalse(editor.isFinishing());
    }

    /**
     * Covers advanced fractals: a read-only preview, cloning a built-in as a program, the checks
     * on escape and smooth types and on code, then storing and sharing.
     */
    @Test
    public void advancedFractalProgramIsCheckedSavedAndShared() throws Exception
    {
        Browser browser = Host.startPastIntro();
        Host.press(browser, R.id.fractalType);
        FractalListActivity list = (FractalListActivity) Host.next(browser);
        // "Clone as advanced" of a built-in formula shows it as iteration code; Leave discards it
        int burningShip = java.util.Arrays.asList(FractalManager.getBuiltInFractalIdArray()).indexOf(BuiltInFractal.BURNING_SHIP.fractal.fractalId);
        previewStaysReadOnlyWhenRecreated(list, R.id.builtInFractalListView, burningShip);
        contextMenu(list.findViewById(R.id.builtInFractalListView), burningShip, "Clone as advanced");
        FractalEditor clone = (FractalEditor) Host.next(list);
        // The formula comes out as one iteration statement, with p kept as a parameter.
        assertEquals("z = (abs z)^p + c;", ((EditText) clone.findViewById(R.id.iterationEditText)).getText().toString());
        clone.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.back(clone, list);

        addCustom(list, "Advanced (program)");
        FractalEditor editor = (FractalEditor) Host.next(list);
        setText(editor, R.id.nameEditText, "Program");
        // A new advanced fractal starts with a default program.
        assertEquals("z = z2 + c;", ((EditText) editor.findViewById(R.id.iterationEditText)).getText().toString());

        Spinner escape = editor.findViewById(R.id.escapeTypeSpinner);
        Spinner smooth = editor.findViewById(R.id.smoothTypeSpinner);
        // Spinner positions follow the enum ordinals, so an ordinal picks the matching type.
        escape.setSelection(Fractal.EscapeType.CUSTOM.ordinal());
        smooth.setSelection(Fractal.SmoothType.BUILTIN.ordinal());
        // The idle lets the spinners' selection handling run before the save reads them.
        Host.idle();
        click(editor, R.id.saveButton);
        // BUILTIN smooth is refused with a CUSTOM escape; DIVERGENCE is picked next so that the
        // smooth type can stay as it is.
        assertEquals("BUILT-IN Smooth is not available for CUSTOM Escape. Please use CUSTOM Smooth", dialogMessage());

        escape.setSelection(Fractal.EscapeType.DIVERGENCE.ordinal());
        Host.idle();
        EditText iteration = editor.findViewById(R.id.iterationEditText);
        iteration.setText(" ");
        click(editor, R.id.saveButton);
        assertEquals("Iteration code must not be empty.", dialogMessage());

        iteration.setText("z = z2 + c;\nz = z * ;");
        click(editor, R.id.saveButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Invalid iteration code", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        String error = dialogMessage();
        assertTrue(error, error.contains("line 2"));

        iteration.setText("z = z2 + c;\nz = z * z;");
        click(editor, R.id.saveButton);
        List<FractalStorage> rows = rows(() -> DbManager.mbDatabase.fractalDao().getAll());
        // The stored definition, escape and smooth types match the spinner choices made above.
        assertEquals(Fractal.DefinitionType.ADVANCED, rows.get(0).definitionType);
        assertEquals(Fractal.EscapeType.DIVERGENCE, rows.get(0).escapeType);
        assertEquals(Fractal.SmoothType.BUILTIN, rows.get(0).smoothType);
        assertEquals("z = z2 + c;\nz = z * z;", rows.get(0).iterationSourceCode);

        // without premium a second custom fractal is refused
        Host.back(editor, list);
        click(list, R.id.addCustomButton);
        // With one custom fractal stored, the add button shows a dialog instead of the type menu.
        assertTrue(dialogMessage().startsWith("Creating more custom fractal types is available in the Premium mode."));

        // The program saved above is the only custom fractal, at row 0.
        contextMenu(list.findViewById(R.id.customFractalListView), 0, "Share");
        JSONObject json = shared(list, "fractal_type", "fractalTypes");
        assertEquals("Program", json.getString("name"));
        assertTrue(json.toString(), json.toString().contains("z * z;"));
    }
}
