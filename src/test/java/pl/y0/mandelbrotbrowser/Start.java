package pl.y0.mandelbrotbrowser;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the program as Android would, with Robolectric as its host. It launches the
 * manifest's launcher activity, lets the main looper run while the app's init thread works,
 * follows the activity the app starts by itself and waits for its first finished picture, saving
 * a PNG of each screen under target/. It drives nothing else and asserts nothing.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    /**
     * The loading screen opens the Browser by itself, so the test only follows the activities and
     * never taps anything.
     */
    @Test
    public void start()
    {
        Host.registerVideoEncoder();
        Activity loading = Host.launchApp();
        System.out.println("Screen saved: " + Host.screenshot(loading).getAbsolutePath());
        Activity browser = Host.next(loading);
        Host.waitForPicture(browser);
        // Lets the main looper run once more after the picture is ready, so the saved screen shows
        // the settled view.
        Host.idle();
        System.out.println("Screen saved: " + Host.screenshot(browser).getAbsolutePath());
    }
}
