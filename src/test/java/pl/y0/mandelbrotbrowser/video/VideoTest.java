/*
 * Robolectric tests that drive the app's browser into the video screen and check what that screen
 * does. The first test encodes a free-version zoom-in video. It captures the bytes the app writes
 * to the gallery through a shadow content resolver, then checks the gallery row, the frame layout
 * and the frame contents, and checks that a later zoom-in screen starts from the browser's new
 * spot. The second test records a premium purchase, then checks that an out-of-range custom width
 * and fades longer than the video are refused with a dialog. The helpers idle the main looper
 * after each action so that the asserts see the settled UI.
 */
package pl.y0.mandelbrotbrowser.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;


import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import pl.y0.mandelbrotbrowser.Host;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.browser.Browser;

/** Videos made from the Browser's action menu on the video screen (VideoActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)     // frames are composed on a Canvas
public class VideoTest
{
    /**
     * Runs before each test, so the encoder is registered before any video screen opens.
     */
    @Before
    public void registerEncoder()
    {
        Host.registerVideoEncoder();
    }

    /** Started app past the intro, zoomed in once with the Browser's + button. */
    private static Browser startZoomedIn()
    {
        Browser browser = Host.startPastIntro();
        Host.press(browser, R.id.zoomIn);
        Host.waitForPicture(browser);
        return browser;
    }

    /** Browser's action menu → "Save Video" → the given item, which opens the video screen. */
    private static Activity openVideoScreen(Browser browser, String item)
    {
        Host.menu(browser, "Save Video");
        Host.clickMenuItem(item);
        return Host.next(browser);
    }

    private static void select(Activity activity, int spinnerId, int position)
    {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // Idling lets the spinner's selection callback run before the next selection or assert.
        Host.idle();
    }

    /** The message of the latest dialog, which is then closed. */
    private static String dialogMessage()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only dialogs with the standard message view fit; dismissing and idling closes this one
        // before the test goes on.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        Host.idle();
        return message;
    }

    @Test
    public void zoomInVideoIsEncodedAndPublishedToTheGallery()
    {
        BillingClient.setTestPurchase(null);
        Browser browser = startZoomedIn();
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        ByteArrayOutputStream published = new ByteArrayOutputStream();
        // The insert gets id 1, so the row's URI is EXTERNAL_CONTENT_URI + "/1", and the stream
        // registered for that URI collects the file the app writes.
        resolver.setNextDatabaseIdForInserts(1);
        resolver.registerOutputStream(Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/1"), published);

        Activity video = openVideoScreen(browser, "Zoom-in video");
        // Free version: 144p at 1:1; a short video: 24 fps, the fastest zoom, no slowdown.
        select(video, R.id.frameRateSpinner, FrameRate.FR24.ordinal());
        select(video, R.id.zoomSpeedSpinner, ZoomSpeed.WARP.ordinal());
        select(video, R.id.approachSpinner, ZoomApproach.NO_SLOWDOWN.ordinal());
        // Read after the three selections, so it matches the settings the frame count is checked
        // against below.
        double duration = VideoManager.computeZoomDuration();
        TextView action = video.findViewById(R.id.actionButton);
        action.performClick();
        Host.idle();
        assertEquals(View.VISIBLE, video.findViewById(R.id.progressPanel).getVisibility());
        // Encoding ends either with the button reading CLOSE or with the screen finishing.
        Host.idleUntil(() -> "CLOSE".contentEquals(action.getText()) || video.isFinishing());

        assertEquals("Video saved to the gallery", ((TextView) video.findViewById(R.id.estimatedTimeTextView)).getText().toString());
        assertEquals("100%", ((TextView) video.findViewById(R.id.progressTextView)).getText().toString());
        // one gallery row for an MP4 in Movies, with the file written to it
        assertEquals(1, resolver.getInsertStatements().size());
        ContentValues row = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("video/mp4", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Movies", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".mp4"));
        // 144x144 I420 frames: each a picture (not one colour), and the zoom changes them
        byte[] file = published.toByteArray();
        // One luma byte per pixel plus two quarter-size chroma planes: 20736 + 2 × 5184 = 31104
        // bytes.
        int frameSize = 144 * 144 * 3 / 2;
        int frames = file.length / frameSize;
        // The file must hold a whole number of frames and no trailing bytes.
        assertEquals(frames * frameSize, file.length);
        assertTrue(frames >= 2);
        // For example, a 2.0 s zoom at 24 fps expects 48 frames, and 47 to 49 pass.
        assertEquals(24 * duration, frames, 1.0);
        int lumaFirst = 0, lumaLast = 0;
        boolean uniform = true;
        for (int i = 0; i < 144 * 144; i++)
        {
            // Only the first frame's luma plane is scanned; one byte that differs from its first
            // byte makes the frame non-uniform.
            uniform &= file[i] == file[0];
            // The mask reads bytes as 0 to 255; the largest possible sum, 20736 × 255 = 5287680,
            // fits in an int.
            lumaFirst += file[i] & 0xff;
            lumaLast += file[(frames - 1) * frameSize + i] & 0xff;
        }
        assertFalse(uniform);
        assertNotEquals(lumaFirst, lumaLast);

        // a zoom-out screen left at another spot, then a zoom-in there: its start is that spot's own
        double startAtFirstSpot = VideoManager.startZoom;
        video.finish();
        Host.back(video, browser);
        Host.press(browser, R.id.zoomOut);
        Host.waitForPicture(browser);
        Activity zoomOut = openVideoScreen(browser, "Zoom-out video");
        zoomOut.finish();
        Host.back(zoomOut, browser);
        openVideoScreen(browser, "Zoom-in video");
        // With a delta of 0, any difference between the two start zooms passes.
        assertNotEquals(startAtFirstSpot, VideoManager.startZoom, 0);
    }

    @Test
    public void videoScreenRefusesAnUnusableResolutionAndFadesLongerThanTheVideo()
    {
        // Custom resolution is a premium option.
        BillingClient.setTestPurchase("premium_upgrade");
        Browser browser = startZoomedIn();
        Activity video = openVideoScreen(browser, "Zoom-in video");

        // wider than the encoder (1920) allows
        select(video, R.id.resolutionSpinner, VideoResolution.CUSTOM.ordinal());
        video.findViewById(R.id.customResolutionButton).performClick();
        Host.idle();
        View popup = Host.popup();
        ((EditText) popup.findViewById(R.id.xEditText)).setText("4000");
        popup.findViewById(R.id.okButton).performClick();
        Host.idle();
        assertEquals("Width out of range [144, 1920]", dialogMessage());
        // The refused width leaves the earlier custom size in place.
        assertEquals("480 x 480", ((TextView) video.findViewById(R.id.customResolutionTextView)).getText().toString());

        // 3 s fade-in and 3 s fade-out in a video of about 2 s
        select(video, R.id.fadeInSpinner, VideoFade.FADE_3S.ordinal());
        select(video, R.id.fadeOutSpinner, VideoFade.FADE_3S.ordinal());
        // This precondition makes the two 3 s fades (6 s in total) longer than the video.
        assertTrue(VideoManager.computeZoomDuration() < 6);
        TextView action = video.findViewById(R.id.actionButton);
        action.performClick();
        Host.idle();
        assertEquals("The total fade-in and fade-out time cannot exceed the video duration.", dialogMessage());
        // The setup view stays visible and the button never reads STOP, so no encoding has
        // started.
        assertEquals(View.VISIBLE, video.findViewById(R.id.setupScrollView).getVisibility());
        assertNotEquals("STOP", action.getText().toString());
    }
}
