/*
 * Runs the settings screen and the billing paths under Robolectric with native graphics. The tests
 * change the iteration limit through a ListPreference dialog and check that the next picture uses
 * it, restore the defaults, validate the custom resolution popup, and unlock Premium through a
 * test purchase. The helpers find the preference fragment in SettingsActivity, scroll its
 * RecyclerView to a title and click the nearest clickable ancestor, pick list entries by their
 * text, and read stored strings from the default SharedPreferences. An @After hook clears the test
 * purchase, so Premium set in one test does not carry into the next.
 */
package pl.y0.mandelbrotbrowser.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import pl.y0.mandelbrotbrowser.Host;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.browser.Browser;
import pl.y0.mandelbrotbrowser.compute.Result;

/** The settings, and billing's unpaid and test-purchase paths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest
{
    @After
    public void clearPurchase()
    {
        BillingClient.setTestPurchase(null);
    }

    public static PreferenceFragmentCompat fragment(Activity settings)
    {
        // The preference fragment sits in the container whose id is R.id.settings.
        return (PreferenceFragmentCompat) ((SettingsActivity) settings).getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /** Clicks the row of the settings list whose title is given, scrolling to it. */
    public static void clickPreference(Activity settings, String title)
    {
        RecyclerView list = fragment(settings).getListView();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++)
        {
            // The RecyclerView binds only rows near the scrolled position, so each position is
            // scrolled to before the title is searched for.
            list.scrollToPosition(position);
            Host.idle();
            View row = Host.findText(list, title);
            if (row != null)
            {
                while (!row.hasOnClickListeners()) row = (View) row.getParent();
                row.performClick();
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no preference " + title);
    }

    public static String message(Dialog dialog)
    {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Picks an entry of the list dialog that a ListPreference opened. */
    static void chooseInList(String entry)
    {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++)
        {
            // Entries are matched by the toString of their adapter items, and the shadow's click
            // selects one as a tap would.
            if (entry.equals(dialog.getListView().getAdapter().getItem(i).toString()))
            {
                shadowOf(dialog.getListView()).performItemClick(i);
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    static String stored(Activity activity, int key)
    {
        // Returns null when the key was never stored.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getString(key), null);
    }

    /**
     * A changed iteration limit is read back through Settings and limits the Browser's next
     * picture; restoring the defaults puts it back.
     */
    @Test
    public void iterationLimitChangedInSettingsLimitsNextPicture()
    {
        Browser browser = Host.startPastIntro();
        Result before = Host.picture(browser);
        // The starting limit must be above 250, so that a picture computed at 250 shows the
        // change.
        assertTrue(before.iterationLimit > 250);

        Host.menu(browser, "Settings");
        Activity settings = Host.next(browser);
        assertTrue(settings instanceof SettingsActivity);
        clickPreference(settings, "Iteration limit");
        chooseInList("250");
        assertEquals("250", stored(settings, R.string.pref_iteration_limit));
        settings.finish();
        assertEquals(250, Settings.iterationLimit);

        Browser shown = (Browser) Host.back(settings, browser);
        // The check against before makes sure that a new result was computed after the return, not
        // the one from before.
        Host.idleUntil(() -> { Result result = Host.picture(shown); return result != before && result != null && result.finished && result.phase == 0; });
        assertEquals(250, Host.picture(shown).iterationLimit);

        // "Restore default settings" puts the limit back
        Host.menu(shown, "Settings");
        settings = Host.next(shown);
        clickPreference(settings, "Restore default settings");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Restore default settings?", message(confirm));
        // The positive answer restores the defaults and also finishes the settings activity.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(settings.isFinishing());
        assertEquals(1000, Settings.iterationLimit);
    }

    /** The custom resolution popup refuses a non-number and a size above the screen's longer edge. */
    @Test
    public void invalidCustomResolutionRefused()
    {
        Browser browser = Host.startPastIntro();
        Host.menu(browser, "Settings");
        Activity settings = Host.next(browser);
        clickPreference(settings, "Resolution");
        chooseInList("Custom");
        clickPreference(settings, "Custom resolution");
        View popup = Host.popup();
        assertNotNull(popup);
        EditText width = popup.findViewById(R.id.xEditText);
        String stored = stored(settings, R.string.pref_custom_resolution);

        // An empty width is refused with the number message.
        width.setText("");
        popup.findViewById(R.id.okButton).performClick();
        Host.idle();
        assertEquals("Enter a valid number", message(ShadowDialog.getLatestDialog()));

        width.setText("5000");
        popup.findViewById(R.id.okButton).performClick();
        Host.idle();
        // The upper bound is the larger of the display's width and height in pixels, so 5000 lies
        // above it here.
        int longerEdge = Math.max(settings.getResources().getDisplayMetrics().widthPixels, settings.getResources().getDisplayMetrics().heightPixels);
        assertEquals("Value out of range [128, " + longerEdge + "]\nUnlock Premium to set the resolution higher than the device's longer edge",
                message(ShadowDialog.getLatestDialog()));
        // After the refusal the popup stays open and the stored custom resolution is unchanged.
        assertNotNull(Host.popup());
        assertEquals(stored, stored(settings, R.string.pref_custom_resolution));
    }

    /** "Buy Premium" with the billing stand-in: billing is not ready, so the app stays unpaid. */
    @Test
    public void buyPremiumLeavesAppUnpaid()
    {
        // The unlock dialog's positive button starts the purchase, and because billing is not
        // ready it shows the connection message.
        Browser browser = Host.startPastIntro();
        Host.menu(browser, "Unlock Premium");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("Please check your internet connection and try again.", message(ShadowDialog.getLatestDialog()));
        assertFalse(Settings.premium());
        // The default passed to getBoolean is true, so this passes only when the premium key has
        // been stored as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(browser).getBoolean(browser.getString(R.string.pref_premium), true));
    }

    /** A purchase that billing reports unlocks Premium, and with it the Settings' premium entry. */
    @Test
    public void testPurchaseUnlocksSupersampling()
    {
        Browser browser = Host.startPastIntro();
        BillingClient.setTestPurchase("premium_upgrade");
        // The Browser queries purchases when it comes back to the front, and recreates itself.
        Host.controller(browser).pause().resume();
        assertTrue(Settings.premium());
        // Idling through the recreation lets the controller return the new Browser instance, which
        // must differ from the old one.
        Host.idleThroughRecreate();
        Browser premium = (Browser) Host.controller(browser).get();
        assertNotSame(browser, premium);
        Host.waitForPicture(premium);

        Host.menu(premium, "Settings");
        Activity settings = Host.next(premium);
        // With Premium on, the supersampling preference is enabled and has its plain title.
        Preference supersampling = fragment(settings).findPreference(settings.getString(R.string.pref_supersampling));
        assertTrue(supersampling.isEnabled());
        assertEquals("Supersampling", supersampling.getTitle().toString());
    }
}
