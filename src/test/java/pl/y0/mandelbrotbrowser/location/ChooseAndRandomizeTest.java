/*
 * Drives the Browser's choice screens the way a user would, and randomizes the location. A button
 * press starts a list screen, and a row tap picks an item. Premium items show a dialog and leave
 * the screen open; free items end the screen, and going back hands the choice to the Browser. The
 * tests then wait for its new picture and read both the Browser's location and the location of the
 * picture it shows. The randomize tests cover the banner, undo through Back, cancelling through
 * the banner, and the setup popup that stores its options in the default shared preferences and in
 * Settings.
 */
package pl.y0.mandelbrotbrowser.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import pl.y0.mandelbrotbrowser.Host;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.browser.Browser;
import pl.y0.mandelbrotbrowser.location.effect.BuiltInEffect;
import pl.y0.mandelbrotbrowser.location.fractal.BuiltInFractal;
import pl.y0.mandelbrotbrowser.location.fractal.FractalListActivity;
import pl.y0.mandelbrotbrowser.location.fractal.FractalManager;
import pl.y0.mandelbrotbrowser.location.paintmode.BuiltInPaintMode;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintModeManager;
import pl.y0.mandelbrotbrowser.location.palette.PaletteManager;
import pl.y0.mandelbrotbrowser.settings.Settings;

/**
 * Choosing the fractal type, palette, paint mode and image filter from the Browser, and
 * randomizing the location with its setup popup.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseAndRandomizeTest
{
    /** The location of the picture the Browser shows. */
    private static Location shown(Browser browser)
    {
        pl.y0.mandelbrotbrowser.compute.Result result = Host.picture(browser);
        // While no picture has been computed yet, a default Location stands in, so the conditions
        // polled by idleUntil compare against defaults instead of failing on null.
        return result == null ? new Location() : result.location;
    }

    /** Taps the list row at the position, as the list view does for a tap. */
    private static void clickRow(ListView list, int position)
    {
        // A null convertView makes the adapter build a fresh row, and the position doubles as the
        // row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.idle();
    }

    /** The message of the dialog showing now. */
    private static String dialogMessage()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The two asserts above make the test fail clearly when no dialog is showing, before the
        // standard alert message view is read.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Opens the screen that the Browser's button starts, and returns it. */
    private static Activity open(Browser browser, int buttonId)
    {
        Host.press(browser, buttonId);
        return Host.next(browser);
    }

    /** Ends the finished screen, which hands its result back to the Browser, and waits for the Browser's new picture. */
    private static void back(Activity screen, Browser browser)
    {
        Host.back(screen, browser);
        // Waiting for the picture means later reads of the location see the chosen item already
        // applied.
        Host.waitForPicture(browser);
    }

    @Test
    public void chooseFractalTypeLoadsItsDefaultViewAndKeepsPremiumLocked()
    {
        Browser browser = Host.startPastIntro();
        Activity list = open(browser, R.id.fractalType);
        assertTrue(list instanceof FractalListActivity);
        ListView builtIn = list.findViewById(R.id.builtInFractalListView);
        // A fractal's row is taken as its index in the built-in id array, so the list is expected
        // to follow that order.
        java.util.List<Integer> ids = Arrays.asList(FractalManager.getBuiltInFractalIdArray());

        clickRow(builtIn, ids.indexOf(BuiltInFractal.INV_MANDELBROT.fractal.fractalId));
        assertTrue(dialogMessage().startsWith("Mandelbrot Inverted fractal is available in the Premium mode."));
        // A premium row only shows the dialog, and the list screen stays open for another choice.
        assertFalse(list.isFinishing());

        clickRow(builtIn, ids.indexOf(BuiltInFractal.BURNING_SHIP.fractal.fractalId));
        back(list, browser);
        Location location = Host.location(browser);
        assertEquals(BuiltInFractal.BURNING_SHIP.fractal, location.fractal);
        assertEquals(BuiltInFractal.BURNING_SHIP.fractal.defaultZoom, location.zoom, 0);
    }

    @Test
    public void choosePaletteInSimpleModeRepaintsWithInteriorFollowing()
    {
        Browser browser = Host.startPastIntro();
        // A copy is taken, so later changes to the Browser's location cannot alter the snapshot.
        Location before = new Location(Host.location(browser));
        Activity paint = open(browser, R.id.palette);
        assertTrue(paint instanceof PaintControlActivity);
        Integer[] ids = PaletteManager.getPaletteIdArray(false);
        // Row 3 is used unless it is already the current exterior palette, in which case row 4 is
        // used. Either way the choice is a real change.
        int position = ids[3] == before.extPaint.paletteNumber ? 4 : 3;
        clickRow(paint.findViewById(R.id.builtInListView), position);

        back(paint, browser);
        Location expected = new Location(before);
        expected.extPaint.paletteNumber = ids[position];
        // The expected interior palette comes from the Location's own rule applied to the new
        // exterior palette, so the test follows that rule whatever it is.
        expected.setDefaultInteriorPalette();
        Location after = Host.location(browser);
        assertEquals(ids[position].intValue(), after.extPaint.paletteNumber);
        assertEquals(expected.intPaint.paletteNumber, after.intPaint.paletteNumber);
        // Choosing a palette leaves the view itself unchanged.
        assertEquals(before.zoom, after.zoom, 0);
        // the Browser repaints with the new palette
        Host.idleUntil(() -> shown(browser).extPaint.paletteNumber == ids[position]);
    }

    @Test
    public void choosePaintModeRecomputesAndKeepsPremiumLocked()
    {
        Browser browser = Host.startPastIntro();
        Activity paint = open(browser, R.id.paintMode);
        ListView builtIn = paint.findViewById(R.id.builtInListView);
        java.util.List<?> modes = Arrays.asList(PaintModeManager.getBuiltInPaintModesArray(AreaType.EXTERIOR));

        clickRow(builtIn, modes.indexOf(BuiltInPaintMode.SPINES.pm));
        assertTrue(dialogMessage().startsWith("Spines paint mode is available in the Premium mode."));
        assertFalse(paint.isFinishing());

        clickRow(builtIn, modes.indexOf(BuiltInPaintMode.STRIPE.pm));
        back(paint, browser);
        assertEquals(BuiltInPaintMode.STRIPE.pm, Host.location(browser).extPaint.paintMode);
        // shown() reads the location of the computed picture, so this waits until the recompute
        // with the stripe mode has finished.
        Host.idleUntil(() -> shown(browser).extPaint.paintMode == BuiltInPaintMode.STRIPE.pm);
    }

    @Test
    public void chooseImageFilterAndKeepPremiumLocked()
    {
        Browser browser = Host.startPastIntro();
        Activity paint = open(browser, R.id.effectButton);
        ListView builtIn = paint.findViewById(R.id.builtInListView);
        java.util.List<?> effects = Arrays.asList(BuiltInEffect.getEffectArray());

        clickRow(builtIn, effects.indexOf(BuiltInEffect.LIGHT_ITER.effect));
        assertTrue(dialogMessage().startsWith("Light 2 image filter is available in the Premium mode."));
        assertFalse(paint.isFinishing());

        clickRow(builtIn, effects.indexOf(BuiltInEffect.ADJUST.effect));
        back(paint, browser);
        Location after = Host.location(browser);
        assertEquals(BuiltInEffect.ADJUST.effect, after.effect);
        // Picking the filter also loads its parameter values, and the one named contr is expected
        // at 0.7.
        assertEquals(0.7, after.effectParamValues.getValue("contr").doubleReValue, 0);
    }

    @Test
    public void advancedModeSetsTheInteriorPaletteOnOk()
    {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes the preference synchronously, before the Browser starts and Settings reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_enable_advanced), true).commit();
        Browser browser = Host.startPastIntro();
        assertTrue(Settings.advancedFeaturesEnabled());
        // In advanced mode the palette button is hidden, so palettes are reached through the paint
        // mode screen.
        assertEquals(View.GONE, browser.findViewById(R.id.palette).getVisibility());
        Location before = new Location(Host.location(browser));

        Activity paint = open(browser, R.id.paintMode);
        Host.waitForPicture(paint);
        paint.findViewById(R.id.paletteButton).performClick();
        paint.findViewById(R.id.interiorButton).performClick();
        Host.idle();
        Integer[] ids = PaletteManager.getPaletteIdArray(false);
        // This uses the same pick-a-real-change rule as above, here with rows 2 and 3.
        int position = ids[2] == before.intPaint.paletteNumber ? 3 : 2;
        clickRow(paint.findViewById(R.id.builtInListView), position);
        assertFalse(paint.isFinishing());
        // In advanced mode a row tap does not end the screen; the choice is held in the screen's
        // location until OK.
        assertEquals(ids[position].intValue(), PaintControlActivity.getLocation().intPaint.paletteNumber);

        paint.findViewById(R.id.okButton).performClick();
        Host.idle();
        // OK may first raise a tip dialog instead of ending the screen, so both outcomes are
        // handled.
        if (!paint.isFinishing())
        {
            // the tip about hiding the OK button comes first; its OK finishes the screen
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
            Host.idle();
        }
        back(paint, browser);
        Location after = Host.location(browser);
        assertEquals(ids[position].intValue(), after.intPaint.paletteNumber);
        // Only the interior palette changes; the exterior palette stays as it was.
        assertEquals(before.extPaint.paletteNumber, after.extPaint.paletteNumber);
    }

    @Test
    public void randomizeChangesTheLocationBackUndoesAndTheBannerCancels()
    {
        Browser browser = Host.startPastIntro();
        // pack() turns the whole location into a string, so comparing strings compares every field
        // at once.
        String before = Host.location(browser).pack();
        View banner = browser.findViewById(R.id.randomizingTextView);

        browser.findViewById(R.id.randomizeButton).performClick();
        // The banner is checked right after the click, before the looper idles, because it shows
        // while coordinates are being searched.
        assertEquals(View.VISIBLE, banner.getVisibility());
        Host.idleUntil(() -> banner.getVisibility() == View.GONE);
        Host.waitForPicture(browser);
        assertNotEquals(before, Host.location(browser).pack());

        // Back undoes the randomize and restores the packed location exactly.
        browser.onBackPressed();
        Host.waitForPicture(browser);
        assertEquals(before, Host.location(browser).pack());

        // a tap on the banner while coordinates are searched cancels the randomizing
        RandomizeCoordinates coordinates = ReflectionHelpers.<RandomizeCoordinates>getField(browser, "mRandomizeCoordinates");
        // This waits out the click guard, so the second press of the button is not dropped.
        Host.waitForClickGuard(browser);
        browser.findViewById(R.id.randomizeButton).performClick();
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        // The banner hides at once on the tap, and the test then waits for the coordinate search
        // to stop so no background work outlives it.
        assertEquals(View.GONE, banner.getVisibility());
        Host.idleUntil(() -> !coordinates.isWorking());
    }

    @Test
    public void randomizeSetupStoresTheChoiceAndRefusesOneThatChangesNothing()
    {
        Browser browser = Host.startPastIntro();
        browser.findViewById(R.id.randomizeButton).performLongClick();
        Host.idle();
        assertNotNull(Host.popup());
        // Together with the next three clicks, this leaves a setup that draws nothing new, so OK
        // is refused with a dialog and the popup stays open.
        Host.clickMenuItem("Keep the current location");
        Host.clickMenuItem("Draw a palette");
        Host.clickMenuItem("Draw a paint mode");
        Host.clickMenuItem("Draw an image filter");
        Host.clickMenuItem("OK");
        assertEquals("Selected options will not result in a random change of location.", dialogMessage());
        assertNotNull(Host.popup());

        Host.clickMenuItem("Draw a palette");
        Host.clickMenuItem("OK");
        // Once the palette draw is switched back on, OK is accepted and the popup closes.
        assertEquals(null, Host.popup());
        Context app = RuntimeEnvironment.getApplication();
        // The -1 default makes a missing key fail the check below.
        int stored = PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getString(R.string.pref_randomize_setup), -1);
        // keep the location (0x000), apply current settings (0x040, forced), palette (0x004),
        // prefer light (0x001, kept though disabled), no custom content (0x010)
        assertEquals(0x055, stored);
        // The choice is applied to Settings as well as written to the preferences.
        assertEquals(RandomizeLocation.DrawLocationMode.KEEP_CURRENT, Settings.randomizeConfig.drawLocationMode);
    }

    @Test
    public void randomizeWithASetupThatChangesNothingShowsTheMessage()
    {
        Browser browser = Host.startPastIntro();
        browser.findViewById(R.id.randomizeButton).performLongClick();
        Host.idle();
        Host.clickMenuItem("Keep the current location");
        Host.clickMenuItem("Draw a palette");
        Host.clickMenuItem("Draw a paint mode");
        Host.clickMenuItem("Draw an image filter");
        // closing the popup without OK stores the setup as it is
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        Host.idle();
        String before = Host.location(browser).pack();

        Host.press(browser, R.id.randomizeButton);
        assertEquals("Selected options will not result in a random change of location.\n" +
                "Please long-press the button to change options.", dialogMessage());
        // The refused randomize never shows the banner, and the location stays unchanged.
        assertEquals(View.GONE, browser.findViewById(R.id.randomizingTextView).getVisibility());
        assertEquals(before, Host.location(browser).pack());
    }
}
