/*
 * Computes a small picture synchronously and checks it. The RenderScript, database and palette
 * setup runs first on its own thread, and the test joins that thread before computing. The 64×48
 * bitmap is read back as a row-major pixel array. The test then compares pixels inside and outside
 * the set and checks that zooming in changes the picture.
 */
package pl.y0.mandelbrotbrowser.compute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.location.palette.PaletteManager;
import pl.y0.mandelbrotbrowser.storage.DbManager;

/** Pictures computed through Computer and its ComputingThread, as ImageFactory computes them. */
@RunWith(RobolectricTestRunner.class)
public class ComputeTest
{
    private static int[] compute(Location location) throws InterruptedException
    {
        Application app = RuntimeEnvironment.getApplication();
        // the init that LoadingActivity runs on its init thread
        Thread init = new Thread(() -> {
            RsManager.initRenderScript(app);
            DbManager.init(app);
            PaletteManager.initPalettes();
        });
        init.start();
        // Joining makes the compute start only after all three initialisations have finished.
        init.join();
        Bitmap bitmap = new Computer(app, Computer.Mode.SYNC, 64, 48, 1.0, null).syncCompute(location);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // With a stride equal to the width, pixel (x, y) lands at index y * 64 + x, so the centre
        // (32, 24) is index 1568.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void syncComputeGivesThePictureOfTheLocation() throws InterruptedException
    {
        Location location = new Location();
        location.x.set(-0.5);      // the centre pixel (32, 24) is inside the set, the corner outside
        int[] picture = compute(location);
        assertEquals(64 * 48, picture.length);
        assertNotEquals(picture[24 * 64 + 32], picture[0]);
        // The top byte is the alpha channel, so the corner pixel must be fully opaque.
        assertEquals(0xff, picture[0] >>> 24);

        location.zoom *= 8;
        // The second compute call runs the initialisation again before drawing the zoomed picture.
        assertFalse(Arrays.equals(picture, compute(location)));
    }
}
