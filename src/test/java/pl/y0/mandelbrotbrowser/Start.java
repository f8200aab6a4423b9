package pl.y0.mandelbrotbrowser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import pl.y0.mandelbrotbrowser.browser.PictureView;
import pl.y0.mandelbrotbrowser.compute.Result;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the program as Android would, with Robolectric as its host. It launches the
 * manifest's launcher activity, lets the main looper run while the app's init thread works,
 * follows the activities the app starts by itself and waits for the first finished picture,
 * saving a PNG of each screen under target/. It drives nothing else and asserts nothing.
 * Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
    @Test
    public void start() throws Exception
    {
        // Frames come at the pace of the looper's clock, so that running animations (the loading
        // screen's progress animator) don't keep the looper busy for ever.
        ShadowChoreographer.setPaused(true);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = launch(launch);
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null) { idle(); }
        Activity browser = launch(next);
        PictureView picture = find(browser.getWindow().getDecorView(), PictureView.class);
        Result result;
        while ((result = picture.getResult()) == null || result.phase > 0 || !result.finished) { idle(); }
        idle();
        screenshot(browser);
    }

    static Activity launch(Intent intent) throws Exception
    {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        screenshot(activity);
        return activity;
    }

    static void idle() throws InterruptedException
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
    }

    static <T extends View> T find(View view, Class<T> type)
    {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void screenshot(Activity activity) throws Exception
    {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/start-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("Screen saved: " + file.getAbsolutePath());
    }
}
