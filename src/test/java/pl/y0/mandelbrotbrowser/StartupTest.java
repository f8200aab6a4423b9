/*
 * Checks the two start paths under Robolectric. On a fresh install nothing is stored, and the app
 * reaches the Browser by itself. On an update, an older VERSION_ID is written into the default
 * shared preferences before launch, so the loading activity stops at its what's-new panel until
 * the user answers it. Both tests then read the same preferences through prefs() to see what the
 * start wrote back.
 */
package pl.y0.mandelbrotbrowser;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pl.y0.mandelbrotbrowser.browser.Browser;
import pl.y0.mandelbrotbrowser.browser.PictureView;
import pl.y0.mandelbrotbrowser.settings.Version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest
{
    /** A first run initialises everything, opens the Browser by itself, and shows a computed picture. */
    @Test
    public void firstRunReachesBrowserWithComputedPicture()
    {
        Browser browser = Host.startApp();
        Bitmap picture = Host.find(browser.getWindow().getDecorView(), PictureView.class).getImageBitmap();
        // The centre of the default view lies inside the set, the corner far outside it.
        assertNotEquals(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2), picture.getPixel(0, 0));
        assertEquals(116, prefs().getInt("VERSION_ID", -1));
        assertEquals(View.VISIBLE, browser.findViewById(R.id.skipButton).getVisibility());
    }

    /** An update from before V_3_0: "what's new" is shown, and the Browser opens only after "Got it". */
    @Test
    public void updateShowsWhatsNewAndOpensBrowserAfterGotIt()
    {
        int oldVersion = Version.V_2_0.versionId;
        // commit() writes synchronously, unlike apply(), so the old version is stored before
        // launchApp creates the loading activity that reads it.
        prefs().edit().putInt("VERSION_ID", oldVersion).commit();
        Activity loading = Host.launchApp();
        assertEquals(View.VISIBLE, loading.findViewById(R.id.whatsNewPanel).getVisibility());
        TextView welcome = loading.findViewById(R.id.welcomeText);
        // Waiting for the finished-update welcome text first means the null next activity below
        // shows that the loading screen holds back the Browser by choice, not because init work is
        // still running.
        Host.idleUntil(() -> welcome.getText().toString().equals(loading.getString(R.string.welcome_update_finished)));
        assertNull(shadowOf(loading).getNextStartedActivity());

        // The click is what starts the Browser, and Host.next picks up that started activity.
        loading.findViewById(R.id.gotItButton).performClick();
        Browser browser = (Browser) Host.next(loading);
        Host.waitForPicture(browser);
        assertNotNull(Host.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Update info"));
        // The update keeps the version found at launch as PREVIOUS_VERSION_ID while VERSION_ID
        // moves on.
        assertEquals(oldVersion, prefs().getInt("PREVIOUS_VERSION_ID", -1));
        assertEquals(116, prefs().getInt("VERSION_ID", -1));
    }

    /**
     * Reads the default preferences of the Robolectric application, the same store the assertions
     * above expect the app to write VERSION_ID and PREVIOUS_VERSION_ID into.
     */
    private static SharedPreferences prefs()
    {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
