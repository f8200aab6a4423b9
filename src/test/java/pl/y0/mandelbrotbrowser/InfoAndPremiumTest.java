/*
 * Robolectric tests for the Browser's information screens, premium dialogs, ad slots, update and
 * rate prompts, social link and Quit. Each test starts the app with Host.startPastIntro and
 * reaches a screen through a menu item or button. Host.next picks up the activity that was
 * started, and Host.back confirms the return to the screen below it. The billing test purchase and
 * AskManager.newVersionAvailable are static, so tests that set them rely on the After hook to
 * reset them.
 */
package pl.y0.mandelbrotbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.y0.mandelbrotbrowser.settings.SettingsTest.clickPreference;
import static pl.y0.mandelbrotbrowser.settings.SettingsTest.fragment;
import static pl.y0.mandelbrotbrowser.settings.SettingsTest.message;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import pl.y0.mandelbrotbrowser.browser.Browser;
import pl.y0.mandelbrotbrowser.location.PaintControlActivity;
import pl.y0.mandelbrotbrowser.location.fractal.Fractal;
import pl.y0.mandelbrotbrowser.location.fractal.FractalListActivity;
import pl.y0.mandelbrotbrowser.location.fractal.FractalManager;
import pl.y0.mandelbrotbrowser.settings.AskManager;
import pl.y0.mandelbrotbrowser.settings.PremiumManager;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.settings.Version;
import pl.y0.mandelbrotbrowser.tools.AdManager;

/** Tutorial, what's new, privacy policy and About, premium dialogs, ads, prompts, social link and Quit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoAndPremiumTest
{
    /**
     * Runs after every test so that a purchase or a pending update flag set by one test is not
     * seen by the next test's start.
     */
    @After
    public void clearPurchase()
    {
        BillingClient.setTestPurchase(null);
        AskManager.newVersionAvailable = false;
    }

    /**
     * Reads the title through the appcompat alertTitle view, so it only works for an AlertDialog
     * that has a title; for any other dialog the cast target is null and this throws.
     */
    private static String title(AlertDialog dialog)
    {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** The global default location's row in the database (read off the main thread, as Room requires). */
    private static String storedDefault()
    {
        // Row fractalId -1 holds the global default, matching the -1 key that socialLinkAndQuit
        // reads from LocationManager; this yields null while no such row exists.
        return Host.query(() -> pl.y0.mandelbrotbrowser.storage.DbManager.mbDatabase.defaultDao().getAll().stream()
                .filter(row -> row.fractalId == -1).map(row -> row.packedLocation).findFirst().orElse(null));
    }

    /** The tutorial opens its first page, the contents popup switches pages, Close ends it. */
    @Test
    public void tutorialPages()
    {
        Browser browser = Host.startPastIntro();
        Host.menu(browser, "Tutorial");
        Activity tutorial = Host.next(browser);
        assertTrue(tutorial instanceof TutorialActivity);
        WebView web = tutorial.findViewById(R.id.webView);
        assertEquals("file:///android_asset/tutorial/home.html", shadowOf(web).getLastLoadedUrl());

        // The contents button opens a popup, and idling lets it show before clickMenuItem searches
        // it for the page entry.
        tutorial.findViewById(R.id.contentButton).performClick();
        Host.idle();
        Host.clickMenuItem("Advanced mode");
        assertEquals("file:///android_asset/tutorial/advanced.html", shadowOf(web).getLastLoadedUrl());

        tutorial.findViewById(R.id.closeButton).performClick();
        Host.back(tutorial, browser);
    }

    /** Settings shows the About summary and opens What's new and the privacy policy. */
    @Test
    public void whatsNewPrivacyPolicyAndAbout()
    {
        Browser browser = Host.startPastIntro();
        Host.menu(browser, "Settings");
        Activity settings = Host.next(browser);
        // The About summary is read straight from the preference, so it only needs Settings to
        // have been created, not opened on screen.
        String about = fragment(settings).findPreference(settings.getString(R.string.pref_about)).getSummary().toString();
        // The version part is built from Version rather than written out, so the expected text
        // follows the build.
        assertEquals("MandelBrowser " + Version.getFullVersionName() + "\ncopyright \u00a9 2018-2020 by Alex Morgan\nalex.morgan@mail.example", about);

        clickPreference(settings, "What's new");
        Activity whatsNew = Host.next(settings);
        assertTrue(whatsNew instanceof WhatsNewActivity);
        // The screen's text must equal what Version builds for these same arguments, so only the
        // wiring to the view is checked, not the notes themselves.
        assertEquals(Version.getWhatsNewSpannable(-1, false).toString(),
                ((TextView) whatsNew.findViewById(R.id.whatsNewText)).getText().toString());
        whatsNew.findViewById(R.id.gotItButton).performClick();
        Host.back(whatsNew, settings);

        clickPreference(settings, "Privacy policy");
        Activity policy = Host.next(settings);
        assertTrue(policy instanceof PrivacyPolicyActivity);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());
        policy.findViewById(R.id.closeButton).performClick();
        Host.back(policy, settings);
    }

    /** "Unlock Premium" and a locked fractal's premium dialog; Later unlocks nothing. */
    @Test
    public void premiumDialogs()
    {
        Browser browser = Host.startPastIntro();
        Host.menu(browser, "Unlock Premium");
        AlertDialog unlock = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unlock Premium", title(unlock));
        assertEquals(PremiumManager.getPremiumDescription(), message(unlock));
        // billing never loaded the product, so the button has no price
        assertEquals("Buy", unlock.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The neutral button is Later; after it, the fractal list is opened with no purchase made.
        unlock.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Host.idle();

        Host.press(browser, R.id.fractalType);
        Activity list = Host.next(browser);
        assertTrue(list instanceof FractalListActivity);
        List<Integer> ids = Arrays.asList(FractalManager.getBuiltInFractalIdArray());
        int position = 0;
        while (!FractalManager.getFractalById(ids.get(position)).isPremium()) position++;
        Fractal locked = FractalManager.getFractalById(ids.get(position));
        ListView builtIn = list.findViewById(R.id.builtInFractalListView);
        // The row view is taken from the adapter for that position, and the position is also
        // passed as the id.
        builtIn.performItemClick(builtIn.getAdapter().getView(position, null, builtIn), position, position);
        Host.idle();

        AlertDialog feature = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Premium feature", title(feature));
        assertEquals(locked.name + " fractal is available in the Premium mode.\n\n" + PremiumManager.getPremiumDescription(), message(feature));
        feature.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Host.idle();
        // Later must leave the list open and premium off, since a refused purchase may change
        // nothing.
        assertFalse(list.isFinishing());
        assertFalse(Settings.premium());
    }

    /** No ad loads, the banner slots stay hidden, and the palette screen's OK still closes it. */
    @Test
    public void adsTakeTheNoAdPath()
    {
        Browser browser = Host.startPastIntro();
        // With no ad loaded, the banner slot keeps GONE on the Browser and on the palette screen.
        assertEquals(View.GONE, browser.findViewById(R.id.adView).getVisibility());
        Host.press(browser, R.id.palette);
        Activity paint = Host.next(browser);
        assertTrue(paint instanceof PaintControlActivity);
        assertEquals(View.GONE, paint.findViewById(R.id.adView).getVisibility());
        assertFalse(AdManager.isInterstitialReady());

        paint.findViewById(R.id.okButton).performClick();
        Host.idle();
        assertTrue(paint.isFinishing());
        // OK still returns RESULT_OK on the no-ad path, as it gets no interstitial first.
        assertEquals(Activity.RESULT_OK, shadowOf(paint).getResultCode());
        Host.back(paint, browser);
    }

    /** The update prompt's OK opens the store and stops asking; the rate prompt's Later asks again in 14 days. */
    @Test
    public void updateAndRatePrompts()
    {
        Browser browser = Host.startPastIntro();
        // what the start's version check sets when the server names a newer version
        AskManager.newVersionAvailable = true;
        // The pause and resume cycle runs the resume-time check that reads the flag set just
        // above.
        Host.controller(browser).pause().resume();
        Host.idle();
        View update = Host.popup();
        assertNotNull(update);
        update.findViewById(R.id.okButton).performClick();
        Host.idle();
        // Long.MAX_VALUE as the next ask time means no later time reaches it, so the update prompt
        // is never shown again.
        assertEquals(Long.MAX_VALUE, PreferenceManager.getDefaultSharedPreferences(browser)
                .getLong(browser.getString(R.string.pref_next_ask_for_update_time), 0));
        Intent store = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=pl.y0.mandelbrotbrowser", store.getDataString());

        // a premium user is asked to rate the app when the Browser comes back
        BillingClient.setTestPurchase("premium_upgrade");
        Host.controller(browser).pause().resume();
        // This resume is idled with the helper that carries on through an activity recreate,
        // instead of plain idle.
        Host.idleThroughRecreate();
        View rate = Host.popup();
        assertNotNull(rate);
        // Taking the time before the click and again after it bounds the stored time: it must fall
        // between before plus the delay and now plus the delay.
        long before = System.currentTimeMillis();
        rate.findViewById(R.id.cancelButton).performClick();
        Host.idle();
        long next = PreferenceManager.getDefaultSharedPreferences(browser).getLong(browser.getString(R.string.pref_next_ask_for_rate_time), 0);
        assertTrue(next >= before + AskManager.LATER_ASK_DELAY && next <= System.currentTimeMillis() + AskManager.LATER_ASK_DELAY);
        // The in-memory Settings value has to match the stored preference, or a resume before the
        // next process start would ask at a different time.
        assertEquals(next, Settings.nextAskForRateTime);
    }

    /** The social entry starts a VIEW of the page; Quit ends the task and saves the location as the default. */
    @Test
    public void socialLinkAndQuit()
    {
        Browser browser = Host.startPastIntro();
        Host.menu(browser, "@MandelBrowser");
        Intent social = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, social.getAction());
        assertEquals("https://social.example/fractalviewer", social.getDataString());

        // No default is kept for key -1 before Quit, so the value checked afterwards can only come
        // from quitting.
        assertNull(pl.y0.mandelbrotbrowser.location.LocationManager.getDefaultLocations().get(-1));
        Host.menu(browser, "Quit");
        assertTrue(browser.isFinishing());
        // Finishing alone saves nothing in the test; driving the lifecycle to destroy runs the
        // path that records the default.
        Host.controller(browser).pause().stop().destroy();
        String saved = pl.y0.mandelbrotbrowser.location.LocationManager.getDefaultLocations().get(-1);
        assertNotNull(saved);
        // The database write is asynchronous, so this waits until the stored row holds the same
        // packed location as the in-memory default.
        Host.idleUntil(() -> saved.equals(storedDefault()));
    }
}
