/*
 * Drives the Browser's controls as a finger would, under Robolectric, and checks both the
 * Browser's current Location and the picture that follows it. Touches are MotionEvents built here
 * and dispatched straight to the ScrollBar, at points worked out from the bar's size. Menus and
 * popups are read back through Host, and dialogs through ShadowDialog. Most steps end with
 * Host.idle so queued main-looper work runs. awaitPicture then waits for a finished picture
 * matching the expected Location, because a field on the Browser changes before the recomputed
 * picture arrives. Each test starts the app afresh through start(), which can enable advanced
 * features first.
 */
package pl.y0.mandelbrotbrowser.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import pl.y0.mandelbrotbrowser.Host;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.compute.Result;
import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.location.fractal.BuiltInFractal;
import pl.y0.mandelbrotbrowser.location.fractal.FractalListActivity;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.tools.ScrollBar;

/** The Browser's controls: the scroll bar, exact coordinates, fractal reset, Julia mode, Back, controls. */
@RunWith(RobolectricTestRunner.class)
public class BrowserControlsTest
{
    // ---- helpers (private to this test) ----

    /** Starts the app, skips the intro and waits for the picture of the default location. */
    private static Browser start(boolean advanced)
    {
        // The setting is stored before startPastIntro, so it is already in place when the Browser
        // is created.
        if (advanced)
            Settings.setAdvancedFeaturesEnabled(RuntimeEnvironment.getApplication());
        return Host.startPastIntro();
    }

    /** Waits until a finished picture is computed for a location that the condition accepts. */
    private static Location awaitPicture(Browser browser, Predicate<Location> condition)
    {
        // The condition is checked repeatedly by Host.idleUntil. A result only counts when it is
        // phase 0, finished and for an accepted location, so a partial pass or a picture of an
        // earlier location is skipped.
        Host.idleUntil(() -> {
            Result result = browser.mPictureView.getResult();
            return result != null && result.phase == 0 && result.finished && condition.test(result.location);
        });
        return browser.mPictureView.getResult().location;
    }

    private static void touch(View view, int action, float x, float y)
    {
        // Down time and event time are both the current uptime, and the trailing 0 is the meta
        // state. obtain takes the event from a pool, so it is recycled once dispatched.
        long time = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The point of the scroll bar at the given position along it (in px from its start). */
    private static float[] barPoint(ScrollBar bar, float position)
    {
        // A bar taller than wide is vertical, and its positions count up from the bottom edge, so
        // position 0 maps to y = height - 1 with x at the bar's middle. Example: a 40×800 bar at
        // position 100 gives the point (20, 699).
        boolean vertical = bar.getHeight() > bar.getWidth();
        return vertical ? new float[]{bar.getWidth() / 2f, bar.getHeight() - 1 - position}
                        : new float[]{position, bar.getHeight() / 2f};
    }

    /** Drags along the bar from one fraction of the thumb's track to another, in several moves. */
    private static void dragScrollBar(ScrollBar bar, double from, double to)
    {
        // width is the bar's thickness and length its long side. The thumb is taken as 0.9 of the
        // thickness and the track as the length less four thumbs. A point at fraction f then sits
        // 1.5 thumbs plus f of the track from the start. Example: a 40×800 bar gives thumb 36 and
        // track 656, so fraction 0.2 lies at 54 + 131.2 = 185.2 px.
        int width = Math.min(bar.getWidth(), bar.getHeight()), length = Math.max(bar.getWidth(), bar.getHeight());
        int thumb = (int) (0.9 * width);
        int track = length - 4 * thumb;    // without the two end buttons, the tool and the thumb
        float[] p = barPoint(bar, (float) (1.5 * thumb + from * track));
        touch(bar, MotionEvent.ACTION_DOWN, p[0], p[1]);
        // Five equal steps go from the start fraction to the end one, with an idle after each so
        // the Browser handles every move before the next. The up event reuses the last point, so
        // the drag ends where it stopped.
        for (int i = 1; i <= 5; i++)
        {
            p = barPoint(bar, (float) (1.5 * thumb + (from + (to - from) * i / 5) * track));
            touch(bar, MotionEvent.ACTION_MOVE, p[0], p[1]);
            Host.idle();
        }
        touch(bar, MotionEvent.ACTION_UP, p[0], p[1]);
        Host.idle();
    }

    /** Taps the tool icon at the end of the scroll bar, which opens its menu. */
    private static View openToolMenu(Browser browser)
    {
        // The tap is made only once Host.waitForClickGuard returns, so it does not land while the
        // Browser's click guard is pending.
        Host.waitForClickGuard(browser);
        ScrollBar bar = browser.mScrollBar;
        int length = Math.max(bar.getWidth(), bar.getHeight());
        // The tool icon is taken to lie 0.45 thicknesses before the far end. For a vertical 40×800
        // bar that is position 782, which barPoint turns into y = 17.
        float[] p = barPoint(bar, length - 0.45f * Math.min(bar.getWidth(), bar.getHeight()));
        touch(bar, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(bar, MotionEvent.ACTION_UP, p[0], p[1]);
        Host.idle();
        View menu = Host.popup();
        // Finding "Set coordinates" confirms that the popup which opened is the scroll bar menu.
        assertNotNull("scroll bar menu", Host.findText(menu, "Set coordinates"));
        return menu;
    }

    /** The first text view under the view whose text starts with the prefix. */
    private static TextView findTextStarting(View view, String prefix)
    {
        // Matches are collected depth-first in child order and the first is returned; null when no
        // text matches.
        List<TextView> found = new ArrayList<>();
        collect(view, prefix, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Fills the open popup's fields (id, text pairs) and clicks its OK button. */
    private static void enter(Object... fields)
    {
        View popup = Host.popup();
        // fields alternates view ids and texts, so its length must be even; an odd count fails on
        // the last index, and a wrong type fails a cast. Fields left out keep what the popup
        // already shows, which lets later calls fix only the field a refused entry named.
        for (int i = 0; i < fields.length; i += 2)
            ((EditText) popup.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        popup.findViewById(R.id.okButton).performClick();
        Host.idle();
    }

    /** Clicks the last item of the open menu whose text starts with the prefix (exterior items follow interior ones). */
    private static void clickLastMenuItem(String prefix)
    {
        List<TextView> found = new ArrayList<>();
        collect(Host.popup(), prefix, found);
        // The last match is taken because exterior items follow interior ones with the same
        // prefix. Parents are then climbed until one has a click listener, since the matched
        // TextView may be only a label inside its clickable row. With no match at all, get throws.
        View view = found.get(found.size() - 1);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        Host.idle();
    }

    /**
     * Adds each TextView whose text starts with the prefix, parents before children. Buttons and
     * edit texts count as well, as they are TextViews.
     */
    private static void collect(View view, String prefix, List<TextView> found)
    {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix))
            found.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), prefix, found);
    }

    /** Turns the exterior palette's auto adjust off from the scroll bar menu, which shows its length and offset bars. */
    private static void manualPalette(Browser browser)
    {
        // Turning auto adjust off switches the bar to the exterior length setting and shows it,
        // which the drag and long-press helpers then work on.
        openToolMenu(browser);
        clickLastMenuItem("Auto adjust");
        assertFalse(browser.mLocation.extPaint.autoAdjust);
        assertEquals(BrowserScrollBar.Config.EXTERIOR_LENGTH.scrollBarConfigId, browser.mScrollBar.getCurrentConfigId());
        assertTrue(browser.mScrollBar.isBarVisible());
    }

    /** Holds a finger still on the thumb, which stands at the given fraction of its track, for over a second. */
    private static void longPressThumb(ScrollBar bar, double fraction)
    {
        // Uses the same thumb and track model as dragScrollBar. The main looper is advanced 1200
        // ms with the finger down, past the one second this helper means to exceed, before the
        // release.
        int thumb = (int) (0.9 * Math.min(bar.getWidth(), bar.getHeight()));
        int track = Math.max(bar.getWidth(), bar.getHeight()) - 4 * thumb;
        float[] p = barPoint(bar, (float) (1.5 * thumb + fraction * track));
        touch(bar, MotionEvent.ACTION_DOWN, p[0], p[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        touch(bar, MotionEvent.ACTION_UP, p[0], p[1]);
        Host.idle();
    }

    /** Taps the forward end of the scroll bar: one step up. */
    private static void tapForward(ScrollBar bar)
    {
        int thumb = (int) (0.9 * Math.min(bar.getWidth(), bar.getHeight()));
        // The forward button is taken as centred 1.5 thumbs before the far end; a 40×800 bar gives
        // position 800 - 54 = 746.
        float[] p = barPoint(bar, Math.max(bar.getWidth(), bar.getHeight()) - 1.5f * thumb);
        touch(bar, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(bar, MotionEvent.ACTION_UP, p[0], p[1]);
        Host.idle();
    }

    /** Opens the fractal list from its button and hands back the fractal chosen there, as the list does. */
    private static void selectFractal(Browser browser, BuiltInFractal fractal)
    {
        Host.press(browser, R.id.fractalType);
        // Under Robolectric the press only records the intent, so the list never runs.
        // receiveResult delivers RESULT_OK with the fractal id under SELECTED straight to the
        // Browser.
        Intent list = shadowOf(browser).getNextStartedActivity();
        assertEquals(FractalListActivity.class.getName(), list.getComponent().getClassName());
        shadowOf(browser).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("SELECTED", fractal.fractal.fractalId));
        awaitPicture(browser, l -> l.fractal == fractal.fractal);
    }

    private static String message(Dialog dialog)
    {
        // android.R.id.message is the body text view of an AlertDialog; the cast fails on a dialog
        // without one.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The message of the latest dialog, which is then closed with its OK. */
    private static String takeDialogMessage()
    {
        // Requiring the latest dialog to be showing keeps a dismissed dialog from an earlier step
        // from being read. Its positive button then closes it before the message is returned.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = message(dialog);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        return message;
    }

    private static void setCoordinates(Browser browser, String x, String y, String zoom)
    {
        openToolMenu(browser);
        Host.clickMenuItem("Set coordinates");
        // All three fields are filled here, and a later enter call may correct just some of them
        // while the popup stays open.
        enter(R.id.xEditText, x, R.id.yEditText, y, R.id.zoomEditText, zoom);
    }

    @Test
    public void scrollBarChangesPaletteAndDetailAndTheMenuSwitchesModes()
    {
        Browser browser = start(true);
        manualPalette(browser);
        double before = browser.mLocation.extPaint.length;
        dragScrollBar(browser.mScrollBar, 0.2, 0.8);
        double length = browser.mLocation.extPaint.length;
        // The drag must move the length by more than 1e-6. The picture awaited next must carry
        // exactly that new length.
        assertNotEquals(before, length, 1e-6);
        awaitPicture(browser, l -> l.extPaint.length == length);

        openToolMenu(browser);
        Host.clickMenuItem("Switch to iteration limit");
        assertFalse(browser.mLocation.controlDetailLevel);
        assertEquals(BrowserScrollBar.Config.ITERATION_LIMIT.scrollBarConfigId, browser.mScrollBar.getCurrentConfigId());
        // The limit is read after the switch to the iteration limit bar, so a single forward tap
        // is checked to raise it by exactly one.
        int limit = browser.mLocation.iterationLimit;
        tapForward(browser.mScrollBar);
        assertEquals(limit + 1, browser.mLocation.iterationLimit);
        awaitPicture(browser, l -> l.iterationLimit == limit + 1);

        openToolMenu(browser);
        clickLastMenuItem("Auto adjust");
        assertTrue(browser.mLocation.extPaint.autoAdjust);
        // Turning auto adjust back on takes the bar off the exterior length setting.
        assertFalse(browser.mScrollBar.getCurrentConfigId() == BrowserScrollBar.Config.EXTERIOR_LENGTH.scrollBarConfigId);
        awaitPicture(browser, l -> l.extPaint.autoAdjust);

        // a fractal parameter: the bar switches to the power of the Generalized Mandelbrot
        selectFractal(browser, BuiltInFractal.MANDELBROT_GENERIC);
        // The Generalized Mandelbrot's first parameter has its own scroll bar config, and
        // selecting the fractal brings the bar to it.
        int power = BuiltInFractal.MANDELBROT_GENERIC.fractal.parameters.get(0).scrollBarConfigId;
        assertEquals(power, browser.mScrollBar.getCurrentConfigId());
        tapForward(browser.mScrollBar);
        // A power step resets the coordinates and zoom and says so in a dialog. That dialog is
        // closed before waiting for the picture with p equal to 5.
        assertTrue(takeDialogMessage().startsWith("The coordinates and zoom have been reset after the fractal parameter value change"));
        awaitPicture(browser, l -> l.fractalParamValues.getValue("p").intValue == 5);

        // without premium the Perpendicular Burning Ship's power is locked: its item asks for premium
        selectFractal(browser, BuiltInFractal.PERP_BSHIP);
        openToolMenu(browser);
        Host.clickMenuItem("Power = 2");
        assertTrue(message((Dialog) ShadowDialog.getLatestDialog()).startsWith("Power is available in the Premium mode."));
        // The refused item leaves the bar off the Perpendicular Burning Ship's power setting.
        assertNotEquals(BuiltInFractal.PERP_BSHIP.fractal.parameters.get(0).scrollBarConfigId, browser.mScrollBar.getCurrentConfigId());
    }

    @Test
    public void exactValueEntryRefusesInvalidAndOutOfRangeValues()
    {
        Browser browser = start(false);
        manualPalette(browser);
        // A long press on the offset item opens an exact-entry popup with a single editText field.
        findTextStarting(openToolMenu(browser), "Palette offset = ").performLongClick();
        Host.idle();

        enter(R.id.editText, "abc");
        assertEquals("Invalid value", takeDialogMessage());
        enter(R.id.editText, "1.5");
        assertEquals("Value out of range [0.000, 0.999]", takeDialogMessage());
        // A refused value shows a dialog and leaves the entry popup open, so the next enter call
        // types into the same popup; the accepted 0.25 closes it.
        assertNotNull("the popup stays open", Host.popup());

        enter(R.id.editText, "0.25");
        assertNull(Host.popup());
        assertEquals(0.25, browser.mLocation.extPaint.offset, 1e-9);
        awaitPicture(browser, l -> l.extPaint.offset == 0.25);

        // the same entry from a long press on the thumb of the offset bar
        openToolMenu(browser);
        Host.clickMenuItem("Palette offset = 0.250");
        assertEquals(BrowserScrollBar.Config.EXTERIOR_OFFSET.scrollBarConfigId, browser.mScrollBar.getCurrentConfigId());
        // The thumb stands at the offset over the range's top, 0.25 / 0.999 ≈ 0.2503 of the track,
        // so the long press lands on it.
        longPressThumb(browser.mScrollBar, 0.25 / 0.999);
        assertEquals("Palette offset", ((TextView) Host.popup().findViewById(R.id.labelTextView)).getText().toString());
        enter(R.id.editText, "0.5");
        assertEquals(0.5, browser.mLocation.extPaint.offset, 1e-9);
        awaitPicture(browser, l -> l.extPaint.offset == 0.5);
    }

    @Test
    public void setCoordinatesMovesTheViewAndRefusesBadEntries()
    {
        Browser browser = start(false);
        // Each refusal leaves the popup open, so every following enter changes only the failing
        // fields. A bad number is refused first, then a y outside [-200, 200], then a zoom below
        // 1e-2.
        setCoordinates(browser, "x", "0", "2");
        assertEquals("Enter a valid number", takeDialogMessage());
        enter(R.id.xEditText, "0.1", R.id.yEditText, "300");
        assertEquals("Value out of range [-200.0, 200.0]", takeDialogMessage());
        enter(R.id.yEditText, "0.2", R.id.zoomEditText, "0.001");
        assertTrue(takeDialogMessage().startsWith("Value out of range [1.000e-02, "));

        enter(R.id.zoomEditText, "4");
        assertNull(Host.popup());
        // Only a finished picture at zoom 4 shows the entry took effect, and its centre must match
        // the typed x and y.
        Location shown = awaitPicture(browser, l -> l.zoom == 4);
        assertEquals(0.1, shown.x.getDouble(), 1e-12);
        assertEquals(0.2, shown.y.getDouble(), 1e-12);
    }

    @Test
    public void resetFractalAsksThenRestoresTheDefaultView()
    {
        Browser browser = start(false);
        setCoordinates(browser, "0.3", "0.1", "8");
        awaitPicture(browser, l -> l.zoom == 8);

        openToolMenu(browser);
        Host.clickMenuItem("Reset fractal");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Reset Mandelbrot Set fractal to default settings?", message(dialog));
        // The negative button cancels, leaving the zoom at 8; only the positive button resets.
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals(8, browser.mLocation.zoom, 0);

        openToolMenu(browser);
        Host.clickMenuItem("Reset fractal");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // After the reset the centre is back at x = -0.75 and the zoom at the Mandelbrot Set's
        // default.
        Location shown = awaitPicture(browser, l -> l.zoom != 8);
        assertEquals(-0.75, shown.x.getDouble(), 1e-12);
        assertEquals(BuiltInFractal.MANDELBROT.fractal.defaultZoom, shown.zoom, 0);
    }

    @Test
    public void juliaModeTakesTheCentreAndIsLockedForOtherFractalsWithoutPremium()
    {
        Browser browser = start(true);
        // The centre set here becomes the Julia constant once Julia mode is turned on.
        setCoordinates(browser, "-0.1", "0.65", "2");
        awaitPicture(browser, l -> l.zoom == 2);

        openToolMenu(browser);
        Host.clickMenuItem("Julia mode");
        Location julia = awaitPicture(browser, l -> l.juliaMode);
        assertEquals(-0.1, julia.juliaX, 1e-12);
        assertEquals(0.65, julia.juliaY, 1e-12);
        // Entering Julia mode recentres at x = 0 and moves the bar to the Julia x setting. Leaving
        // it restores the earlier centre and zoom.
        assertEquals(0, julia.x.getDouble(), 0);
        assertEquals(BrowserScrollBar.Config.JULIA_X.scrollBarConfigId, browser.mScrollBar.getCurrentConfigId());

        openToolMenu(browser);
        Host.clickMenuItem("Julia mode");
        Location back = awaitPicture(browser, l -> !l.juliaMode);
        assertEquals(-0.1, back.x.getDouble(), 1e-12);
        assertEquals(2, back.zoom, 0);

        // another fractal, as the fractal list hands it back
        selectFractal(browser, BuiltInFractal.MANDELBROT_GENERIC);
        openToolMenu(browser);
        Host.clickMenuItem("Julia mode");
        // Without premium the Julia item is refused for this fractal, and the latest dialog
        // explains why.
        assertFalse(browser.mLocation.juliaMode);
        assertTrue(message((Dialog) ShadowDialog.getLatestDialog())
                .startsWith("Julia mode is available in the free version only for Mandelbrot Set fractal."));
    }

    @Test
    public void backUndoesChangesOneByOneThenLeaves()
    {
        Browser browser = start(false);
        manualPalette(browser);
        // A copy of the location taken before any change, so the undone state can be compared with
        // it.
        Location start = new Location(browser.mLocation);
        dragScrollBar(browser.mScrollBar, 0.1, 0.9);
        double length = browser.mLocation.extPaint.length;
        setCoordinates(browser, "0.3", "0.1", "8");
        awaitPicture(browser, l -> l.zoom == 8);

        // Each Back undoes one change, newest first. The first Back undoes the coordinates and
        // keeps the dragged length.
        browser.onBackPressed();
        Location undone = awaitPicture(browser, l -> l.zoom != 8);
        assertEquals(start.x.getDouble(), undone.x.getDouble(), 0);
        assertEquals(length, undone.extPaint.length, 0);

        browser.onBackPressed();    // the whole drag is one undo step
        assertEquals(start.extPaint.length, awaitPicture(browser, l -> l.extPaint.length != length).extPaint.length, 0);
        // The third Back undoes the auto adjust change made by manualPalette.
        browser.onBackPressed();
        assertTrue(browser.mLocation.extPaint.autoAdjust);

        // Further presses leave the Browser once nothing is left to undo. The cap of 100 keeps the
        // loop finite if it never finishes.
        for (int i = 0; i < 100 && !browser.isFinishing(); i++)
            browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void visibilityToggleHidesAndShowsTheControls()
    {
        Browser browser = start(false);
        // Hiding leaves only the toggle button. The scroll bar goes INVISIBLE, and the floating
        // buttons are checked as hidden or about to be, since they may still be animating.
        Host.press(browser, R.id.toggleControlsVisibility);
        assertFalse(browser.controlsVisible());
        assertEquals(Browser.ControlsVisibility.VISIBILITY, browser.getControlsVisibility());
        assertEquals(View.INVISIBLE, browser.mScrollBar.getVisibility());
        assertTrue(browser.mZoomInButton.isOrWillBeHidden());
        assertTrue(browser.mFractalTypeButton.isOrWillBeHidden());
        assertTrue(browser.mControlsVisibilityToggleButton.isOrWillBeShown());

        Host.press(browser, R.id.toggleControlsVisibility);
        assertTrue(browser.controlsVisible());
        assertEquals(View.VISIBLE, browser.mScrollBar.getVisibility());
        assertTrue(browser.mZoomInButton.isOrWillBeShown());
        assertTrue(browser.mFractalTypeButton.isOrWillBeShown());
    }
}
