package pl.y0.mandelbrotbrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import android.app.Activity;
import android.content.Intent;

/**
 * The start: runs the program as Android would, with Robolectric as its host. It launches the
 * manifest's launcher activity, lets the main looper run while the app's init thread works,
 * follows the activity the app starts by itself and waits for its first finished picture, saving
 * a PNG of each screen under target/. It drives nothing else and asserts nothing.
 * Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
    @Test
    public void start()
    {
        ShadowChoreographer.setPaused(true);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity loading = Host.launch(launch);
        System.out.println("Screen saved: " + Host.screenshot(loading).getAbsolutePath());
        Activity browser = Host.next(loading);
        Host.waitForPicture(browser);
        Host.idle();
        System.out.println("Screen saved: " + Host.screenshot(browser).getAbsolutePath());
    }
}
