package pl.y0.mandelbrotbrowser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import pl.y0.mandelbrotbrowser.browser.Browser;
import pl.y0.mandelbrotbrowser.browser.PictureView;
import pl.y0.mandelbrotbrowser.compute.Result;
import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.settings.PremiumManager;
import pl.y0.mandelbrotbrowser.storage.DbManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, shared by the start and the tests: launches activities as Android does, runs
 * the main looper while the app's threads work, and follows the activities the app starts.
 */
public class Host
{
    private static final List<ActivityController<?>> LAUNCHED = new ArrayList<>();

    /**
     * Starts the app from its launcher activity up to the Browser's first finished picture. A test
     * class runs in a JVM of its own; for each further start in it, the app's static state is put
     * back as after a process start (its init flag, as its own restart does, and its database).
     */
    public static Browser startApp()
    {
        Browser browser = (Browser) next(launchApp());
        waitForPicture(browser);
        return browser;
    }

    /** Starts the app as startApp does and skips its intro, if it shows, up to the default location's picture. */
    public static Browser startPastIntro()
    {
        Browser browser = startApp();
        View skip = browser.findViewById(R.id.skipButton);
        if (skip.getVisibility() == View.VISIBLE)
        {
            skip.performClick();
            idle();
            waitForPictureOfLocation(browser);
        }
        return browser;
    }

    /** Launches the manifest's launcher activity as after a process start (see startApp). */
    public static Activity launchApp()
    {
        // The activities of an earlier start in this JVM end as in a process's death, so that
        // their computing threads stop.
        for (ActivityController<?> controller : LAUNCHED)
        {
            Lifecycle.State state = ((LifecycleOwner) controller.get()).getLifecycle().getCurrentState();
            try
            {
                // Ends each activity from the state it reached, in the order pause, stop, destroy.
                if (state.isAtLeast(Lifecycle.State.RESUMED)) controller.pause();
                if (state.isAtLeast(Lifecycle.State.STARTED)) controller.stop();
                if (state != Lifecycle.State.DESTROYED) controller.destroy();
            }
            catch (RuntimeException e) { /* its window went with the earlier test's looper */ }
        }
        // Only this start's controllers are ended by the next launchApp.
        LAUNCHED.clear();
        if (DbManager.mbDatabase != null)
        {
            DbManager.mbDatabase.close();
            // Set to null so the app opens its database again on this test's files.
            DbManager.mbDatabase = null;
        }
        // Each test has data dirs of its own, while FileProvider keeps the roots it read first,
        // and PremiumManager the billing client (with its context) it built first.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Set to null so the next billing client is built with this test's context.
        ReflectionHelpers.setStaticField(PremiumManager.class, "mBillingClient", null);
        // Frames come at the pace of the looper's clock, so that running animations (the loading
        // screen's progress animator) don't keep the looper busy for ever.
        ShadowChoreographer.setPaused(true);
        LoadingActivity.setNotInitialized();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return launch(launch);
    }

    /**
     * The host's H.264 encoder for videos (1920x1080 at most, 2x2 alignment, up to 20 Mbps), which
     * Robolectric lacks. Its output is its raw input, so a muxed file holds the I420 frames one
     * after another.
     */
    public static void registerVideoEncoder()
    {
        // The I420 size of the largest frame, 1920 x 1080 x 3 / 2 = 3,110,400 bytes, used for both
        // input and output buffers.
        int maxFrame = 1920 * 1080 * 3 / 2;
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        // With 2 x 2 alignment, VideoEncoder rounds odd sizes down to even ones.
        format.setString("alignment", "2x2");
        format.setString("bitrate-range", "1-20000000");
        CodecProfileLevel level = new CodecProfileLevel();
        level.profile = CodecProfileLevel.AVCProfileHigh;
        level.level = CodecProfileLevel.AVCLevel41;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("fake.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true)
                        .setProfileLevels(new CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        // The codec copies each input buffer unchanged to its output.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(maxFrame, maxFrame, (in, out) -> out.put(in)));
    }

    /** Creates, starts and resumes the activity that the intent names, and lays it out. */
    public static Activity launch(Intent intent)
    {
        try
        {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            LAUNCHED.add(controller);
            Activity activity = controller.setup().get();
            idle();
            return activity;
        }
        catch (ClassNotFoundException e) { throw new AssertionError(e); }
    }

    /** The controller that drives the activity's lifecycle (kept by Robolectric's shadow). */
    public static ActivityController<?> controller(Activity activity)
    {
        return ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    /**
     * Waits for the activity to start another one and launches that, as Android does: `from`
     * pauses, the new one comes to the front, and `from`, covered, stops.
     */
    public static Activity next(Activity from)
    {
        Intent[] intent = new Intent[1];
        // A one-element array, since a lambda cannot assign a local variable.
        idleUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Tells whether the intent was started for a result: a request code of 0 or more means it
        // was.
        Object request = ReflectionHelpers.callInstanceMethod(Shadow.extract(InstrumentationRegistry.getInstrumentation()),
                "getTargetAndRequestCodeForIntent", ClassParameter.from(Intent.class, intent[0]));
        controller(from).pause();
        Activity child = launch(intent[0]);
        // Gives the child a calling activity, which back uses to decide whether to deliver its
        // result.
        if ((int) ReflectionHelpers.getField(request, "requestCode") >= 0) shadowOf(child).setCallingActivity(from.getComponentName());
        controller(from).stop();
        idle();
        return child;
    }

    /**
     * Waits for the child to finish itself and ends it as Android does: the child pauses, its
     * parent comes back (with the child's result if it was started for one), and the child
     * stops and is destroyed. Returns the parent's instance now shown.
     */
    public static Activity back(Activity child, Activity parent)
    {
        idleUntil(child::isFinishing);
        ActivityController<?> controller = controller(parent);
        controller(child).pause();
        // The parent restarts and gets the result before it resumes, as on Android.
        controller.restart();
        if (child.getCallingActivity() != null)
            shadowOf(controller.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        controller.resume();
        controller(child).stop().destroy();
        idle();
        return controller.get();
    }

    /** The location the Browser shows (its field is the browser package's own). */
    public static Location location(Browser browser)
    {
        return ReflectionHelpers.getField(browser, "mLocation");
    }

    /** Runs a database query off the main thread, as Room requires, and returns its result. */
    public static <T> T query(Callable<T> query)
    {
        FutureTask<T> task = new FutureTask<>(query);
        // Runs on a thread of its own; get waits for the result, and any failure becomes an
        // AssertionError.
        new Thread(task).start();
        try { return task.get(); } catch (Exception e) { throw new AssertionError(e); }
    }

    /** Clicks a Browser button once its guard against clicks within 500 ms of the last one has passed. */
    public static void press(Browser browser, int buttonId)
    {
        waitForClickGuard(browser);
        browser.findViewById(buttonId).performClick();
        idle();
    }

    /**
     * Waits, without running the looper, until the Browser takes a button click again: 500 ms
     * after the last one it saw.
     */
    public static void waitForClickGuard(Browser browser)
    {
        // 501 rather than 500 puts the wait past the guard; the clock is the wall clock, so the
        // looper need not run.
        long wait = (long) ReflectionHelpers.getField(browser, "mLastButtonClickTime") + 501 - System.currentTimeMillis();
        try { if (wait > 0) Thread.sleep(wait); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    /** Opens the Browser's action menu and clicks an entry; the looper runs after that click only. */
    public static void menu(Browser browser, String title)
    {
        waitForClickGuard(browser);
        browser.findViewById(R.id.actionMenu).performClick();
        clickMenuItem(title);
    }

    /** The result that the activity's picture view shows, or null. */
    public static Result picture(Activity activity)
    {
        return find(activity.getWindow().getDecorView(), PictureView.class).getResult();
    }

    public static void waitForPicture(Activity activity)
    {
        PictureView picture = find(activity.getWindow().getDecorView(), PictureView.class);
        // Phase 0 and finished together mark the picture as complete.
        idleUntil(() -> { Result result = picture.getResult(); return result != null && result.phase == 0 && result.finished; });
    }

    /** Waits for the finished picture of the Browser's current location. */
    public static void waitForPictureOfLocation(Browser browser)
    {
        PictureView picture = find(browser.getWindow().getDecorView(), PictureView.class);
        idleUntil(() -> {
            Result result = picture.getResult();
            Location location = location(browser);
            // Compares zoom and coordinates as doubles, so a picture of an earlier location does
            // not count.
            return result != null && result.phase == 0 && result.finished && result.location.zoom == location.zoom
                    && result.location.x.getDouble() == location.x.getDouble() && result.location.y.getDouble() == location.y.getDouble();
        });
    }

    public static void idle()
    {
        // Runs looper tasks due within 20 ms of looper time; the real sleep gives the app's
        // threads time to work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    public static void idleUntil(BooleanSupplier condition)
    {
        // A wall-clock limit of 120 s; before failing, every thread's stack is printed to show
        // where the app is stuck.
        long end = System.currentTimeMillis() + 120000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                Thread.getAllStackTraces().forEach((thread, stack) -> System.err.println(thread + "\n  " + java.util.Arrays.toString(stack)));
                throw new AssertionError("timed out");
            }
            idle();
        }
    }

    /**
     * Idles while the app recreates an activity. Robolectric runs activity.recreate() as a looper
     * task whose last step (window focus) idles the looper from inside that task, which a paused
     * looper can't, and finds the new window not laid out yet (a host limitation): the new activity
     * is already created and resumed then, and the next idle lays it out.
     */
    public static void idleThroughRecreate()
    {
        try { idle(); }
        catch (NullPointerException e)
        {
            // Frame 1 is the method that called the throwing one; any other NullPointerException
            // is thrown again.
            if (!e.getStackTrace()[1].getMethodName().equals("windowFocusChanged")) throw e;
        }
        idle();
    }

    /** The content of the latest popup window shown: the app's menus and popups are PopupWindows. */
    public static View popup()
    {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Null when no popup was shown or the latest one is dismissed.
        return window == null || !window.isShowing() ? null : window.getContentView();
    }

    /** Clicks the row of the latest popup menu whose title is the given text. */
    public static void clickMenuItem(String title)
    {
        View view = findText(popup(), title);
        if (view == null) throw new AssertionError("no menu item " + title);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    /** The view that shows the given text, or null. */
    public static TextView findText(View view, String text)
    {
        // contentEquals compares the text characters, spans included or not.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static <T extends View> T find(View view, Class<T> type)
    {
        // Depth-first: the first match in child order wins.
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

    /** Saves a PNG of the activity's window under target/ and returns it. */
    public static File screenshot(Activity activity)
    {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target/ has to exist there or the
        // write fails with an AssertionError.
        File file = new File("target/start-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        catch (java.io.IOException e) { throw new AssertionError(e); }
        return file;
    }
}
