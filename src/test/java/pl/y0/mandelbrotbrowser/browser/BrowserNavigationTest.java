package pl.y0.mandelbrotbrowser.browser;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import pl.y0.mandelbrotbrowser.Host;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.settings.Settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browsing: the intro and its Skip, touch browsing, auto zoom, tilt steering
 * and the pinch/transformation tools, each driven through the Browser's own views.
 * Private helpers: one- and two-finger MotionEvents and the text of the latest dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserNavigationTest
{
    /**
     * Down time of the gesture in progress. Every later event of the gesture, from either helper,
     * reuses it, so each gesture has to begin with touch(ACTION_DOWN).
     */
    private static long sDownTime;

    /** Sends a one-finger touch event to the view. */
    private static void touch(View view, int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN resets it, so the MOVE and UP events that follow report the same down
        // time as the press that began them.
        if (action == MotionEvent.ACTION_DOWN) sDownTime = now;
        MotionEvent event = MotionEvent.obtain(sDownTime, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the shared pool once dispatch has returned, so nothing may hold
        // on to it afterwards.
        event.recycle();
        Host.idle();
    }

    /** Sends a touch event of the fingers with the given pointer ids at x, y pairs to the view. */
    private static void fingers(View view, int action, int[] ids, float... xy)
    {
        // Both arrays are in pointer-index order. xy gives an x, y pair per id, so it needs at
        // least 2 * ids.length values.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // After the pointers come meta state 0, button state 0 and x and y precision 1. Device id,
        // edge flags, source and flags are all 0.
        MotionEvent event = MotionEvent.obtain(sDownTime, SystemClock.uptimeMillis(), action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        Host.idle();
    }

    /** The action of a finger going down or up at the given pointer index. */
    private static int at(int action, int index)
    {
        // The pointer index goes into the action's upper bits; for example,
        // at(ACTION_POINTER_DOWN, 1) is 5 | (1 << 8) = 0x105. It is a position in the event's
        // pointer arrays, not a pointer id.
        return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    private static void tap(View view, float x, float y)
    {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Two fingers about (cx, cy), from half-distance r0 at angle 0 to r1 at the given angle. */
    private static void pinch(View view, float cx, float cy, float r0, float r1, double degrees)
    {
        int[] two = {0, 1};
        // The fingers start 2 * r0 apart and end 2 * r1 apart, so a zoom pinch scales by r1 / r0;
        // 60 to 90 gives 1.5.
        touch(view, MotionEvent.ACTION_DOWN, cx - r0, cy);
        fingers(view, at(MotionEvent.ACTION_POINTER_DOWN, 1), two, cx - r0, cy, cx + r0, cy);
        // For r1 = 90 at 30 degrees, dx is about 77.94 and dy is 45, with the two fingers mirrored
        // about the centre.
        float dx = (float) (r1 * Math.cos(Math.toRadians(degrees)));
        float dy = (float) (r1 * Math.sin(Math.toRadians(degrees)));
        fingers(view, MotionEvent.ACTION_MOVE, two, cx - dx, cy - dy, cx + dx, cy + dy);
        // The second finger lifts first, then the first ends the gesture where it moved to.
        fingers(view, at(MotionEvent.ACTION_POINTER_UP, 1), two, cx - dx, cy - dy, cx + dx, cy + dy);
        touch(view, MotionEvent.ACTION_UP, cx - dx, cy - dy);
    }

    /** Idles the looper (and the app's frame clock) for about the given time. */
    private static void idleFor(long millis)
    {
        // This uses wall-clock time, so the loop spends real time calling Host.idle.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) Host.idle();
    }

    /** All the text of the latest dialog, or null when none is showing. */
    private static String dialogText()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog and a dismissed one both give null.
        if (dialog == null || !dialog.isShowing()) return null;
        StringBuilder text = new StringBuilder();
        // The whole decor view is walked, so the title, the message and text in custom views all
        // land in the result, one line each.
        collectText(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text)
    {
        // Buttons are TextViews, so their labels are collected too.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), text);
    }

    /**
     * which is a Dialog.BUTTON_* constant. The latest dialog must be an androidx AlertDialog or
     * the cast throws.
     */
    private static void clickDialogButton(int which)
    {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        Host.idle();
    }

    @Test
    public void introRunsUntilSkipped()
    {
        Browser browser = Host.startApp();
        BrowserView view = browser.mPictureView;
        assertEquals(MoveMode.ON_BOARDING, view.getMoveMode());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.skipButton).getVisibility());
        // The intro starts at x = 0, so any other x means the demo has begun moving.
        assertEquals(0.0, browser.mLocation.x.getDouble(), 0);
        // The timed demo pans the picture and tells the user what it shows, at the pan's start
        // (a later tip may already follow it on a slow machine).
        Host.idleUntil(() -> browser.mLocation.x.getDouble() != 0.0);
        // showedToast looks at every toast shown so far, not only the latest, so a tip that
        // follows does not fail this check.
        assertTrue(ShadowToast.showedToast("Tip: pan to move the image"));
        // Touch and the gallery button are ignored during the intro.
        assertFalse(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 235, 0)));
        browser.findViewById(R.id.restore).performClick();
        Host.idle();
        // No started activity means the gallery button was ignored.
        assertNull(shadowOf(browser).getNextStartedActivity());

        browser.findViewById(R.id.skipButton).performClick();
        Host.idle();
        assertEquals(MoveMode.OFF, view.getMoveMode());
        assertEquals(View.GONE, browser.findViewById(R.id.skipButton).getVisibility());
        assertEquals(Browser.ControlsVisibility.ALL, browser.getControlsVisibility());
        Host.waitForPictureOfLocation(browser);
        // Skip jumps to the starting view at x = -0.75 and zoom 1, not to wherever the demo had
        // reached.
        assertEquals(-0.75, browser.mLocation.x.getDouble(), 0);
        assertEquals(1.0, browser.mLocation.zoom, 0);
    }

    @Test
    public void touchPansZoomsAndRotates()
    {
        Browser browser = Host.startPastIntro();
        BrowserView view = browser.mPictureView;
        float cx = view.mWidth / 2f, cy = view.mHeight / 2f;
        // Drag 60 px to the right: the centre moves left by 60 px at scale 2/size per px.
        double x0 = browser.mLocation.x.getDouble();
        touch(view, MotionEvent.ACTION_DOWN, cx, cy);
        touch(view, MotionEvent.ACTION_MOVE, cx + 60, cy);
        touch(view, MotionEvent.ACTION_UP, cx + 60, cy);
        // With an mSize of 480, for example, x drops by 60 * 2 / 480 * 2 = 0.5.
        assertEquals(x0 - 60 * 2.0 / view.mSize * 2, browser.mLocation.x.getDouble(), 1e-6);
        Host.waitForPictureOfLocation(browser);

        // A drag that starts in the status-bar strip is ignored.
        double x1 = browser.mLocation.x.getDouble();
        // y = 2 lies in the strip at the top of the view.
        touch(view, MotionEvent.ACTION_DOWN, cx, 2);
        touch(view, MotionEvent.ACTION_MOVE, cx + 60, 2);
        touch(view, MotionEvent.ACTION_UP, cx + 60, 2);
        assertEquals(x1, browser.mLocation.x.getDouble(), 0);
        assertEquals(MoveMode.OFF, view.getMoveMode());

        // Double tap at the centre zooms x2 there.
        tap(view, cx, cy);
        tap(view, cx, cy);
        // Zoom 1 becomes 2. Tapping at the centre keeps x where it was.
        assertEquals(2.0, browser.mLocation.zoom, 1e-9);
        assertEquals(x1, browser.mLocation.x.getDouble(), 1e-9);
        Host.waitForPictureOfLocation(browser);

        // Pinch: the fingers spread from 120 to 180 px apart and turn by 30 degrees.
        pinch(view, cx, cy, 60, 90, 30);
        // The fingers spread by 90 / 60 = 1.5, so zoom 2 becomes 3.
        assertEquals(3.0, browser.mLocation.zoom, 1e-5);
        // The stored angle has the opposite sign to the fingers' turn: a 30-degree turn gives -30.
        assertEquals(-30.0, browser.mLocation.transformation.rotationAngle, 1e-4);
        assertEquals(MoveMode.OFF, view.getMoveMode());
        Host.waitForPictureOfLocation(browser);

        // Three fingers down, the first two lift: a new finger (id 0 again) pinches with the one
        // left (id 1), here spreading from 120 to 180 px apart.
        touch(view, MotionEvent.ACTION_DOWN, cx - 60, cy);
        fingers(view, at(MotionEvent.ACTION_POINTER_DOWN, 1), new int[]{0, 1}, cx - 60, cy, cx + 60, cy);
        fingers(view, at(MotionEvent.ACTION_POINTER_DOWN, 2), new int[]{0, 1, 2}, cx - 60, cy, cx + 60, cy, cx, cy + 100);
        // Index 0 here is id 0, which lifts.
        fingers(view, at(MotionEvent.ACTION_POINTER_UP, 0), new int[]{0, 1, 2}, cx - 60, cy, cx + 60, cy, cx, cy + 100);
        // With id 0 gone, the arrays hold ids 1 and 2, so index 1 is id 2, and only id 1 stays
        // down.
        fingers(view, at(MotionEvent.ACTION_POINTER_UP, 1), new int[]{1, 2}, cx + 60, cy, cx, cy + 100);
        // The new finger takes id 0, the lowest free one, at index 0.
        fingers(view, at(MotionEvent.ACTION_POINTER_DOWN, 0), new int[]{0, 1}, cx - 60, cy, cx + 60, cy);
        fingers(view, MotionEvent.ACTION_MOVE, new int[]{0, 1}, cx - 90, cy, cx + 90, cy);
        fingers(view, at(MotionEvent.ACTION_POINTER_UP, 0), new int[]{0, 1}, cx - 90, cy, cx + 90, cy);
        touch(view, MotionEvent.ACTION_UP, cx + 90, cy);
        // The same 1.5 spread on top of zoom 3 gives 4.5.
        assertEquals(4.5, browser.mLocation.zoom, 1e-4);
        Host.waitForPictureOfLocation(browser);

        // A double tap that crosses into deep zoom announces the slow-down.
        browser.mLocation.transformation.reset();
        browser.mLocation.x.set(0.5);
        browser.mLocation.y.set(0.5);
        browser.mLocation.zoom = 1.28e13;
        // The location was changed outside any gesture, so the view is told before the next
        // picture is computed.
        view.onLocationReplaced();
        Host.waitForPictureOfLocation(browser);
        // At zoom 1.28e13 the picture is still at plain precision. The double tap takes it to
        // 2.56e13, which is past the deep-zoom threshold.
        assertEquals(0, view.getPrecision());
        // No dialog is showing yet, so the dialog checked below comes from the tap.
        assertNull(dialogText());
        tap(view, cx, cy);
        tap(view, cx, cy);
        Host.waitForPictureOfLocation(browser);
        assertTrue(view.getPrecision() > 0);
        assertTrue(dialogText(), dialogText().contains("Entering the deep zoom mode. Slowing down."));
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        assertTrue(browser.mStatusTextView.getText().toString(), browser.mStatusTextView.getText().toString().contains("(deep)"));
    }

    @Test
    public void autoZoomButtonsAndLongPress()
    {
        Browser browser = Host.startPastIntro();
        BrowserView view = browser.mPictureView;
        float cx = view.mWidth / 2f, cy = view.mHeight / 2f;
        View zoomIn = browser.findViewById(R.id.zoomIn), zoomOut = browser.findViewById(R.id.zoomOut);

        zoomIn.performClick();
        Host.idle();
        assertEquals(MoveMode.AUTO_ZOOM_IN, view.getMoveMode());
        // (the tips are counted per process: the first, then the second)
        assertTrue(java.util.Arrays.asList("Tip: tap to stop", "Tip: pan to move the image").contains(ShadowToast.getTextOfLatestToast()));
        assertEquals(Browser.ControlsVisibility.ZOOM, browser.getControlsVisibility());
        // Zoom starts at 1, so passing 1.2 shows the auto zoom has run for a while.
        Host.idleUntil(() -> browser.mLocation.zoom > 1.2);
        tap(view, cx, cy);
        assertEquals(MoveMode.OFF, view.getMoveMode());
        double zoomed = browser.mLocation.zoom;
        // 200 ms of idling with no change in zoom shows the tap stopped the zooming itself, not
        // only the mode.
        idleFor(200);
        assertEquals(zoomed, browser.mLocation.zoom, 0);
        Host.waitForPictureOfLocation(browser);

        // - zooms out toward the default zoom, and stops on a second click.
        zoomOut.performClick();
        Host.idle();
        assertEquals(MoveMode.AUTO_ZOOM_OUT, view.getMoveMode());
        assertEquals("Tip: long press the button for an immediate zoom out", ShadowToast.getTextOfLatestToast());
        // This waits until the zoom-out has gone below the zoom where zooming in stopped.
        Host.idleUntil(() -> browser.mLocation.zoom < zoomed);
        zoomOut.performClick();
        Host.idle();
        assertEquals(MoveMode.OFF, view.getMoveMode());

        // Long click on - jumps to the default zoom, then to the minimum, then refuses.
        zoomOut.performLongClick();
        Host.idle();
        // The first long click jumps straight to the fractal's default zoom; the second goes to
        // its minimum.
        assertEquals(browser.mLocation.fractal.defaultZoom, browser.mLocation.zoom, 0);
        zoomOut.performLongClick();
        Host.idle();
        assertEquals(browser.mLocation.fractal.minZoom, browser.mLocation.zoom, 0);
        Host.waitForPictureOfLocation(browser);
        // Earlier toasts are cleared, so only a toast from the next click can pass the check.
        ShadowToast.reset();
        zoomOut.performLongClick();
        Host.idle();
        assertEquals("Min zoom reached. Can not zoom out.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A short click at the minimum is refused the same way and starts no auto zoom.
        zoomOut.performClick();
        Host.idle();
        assertEquals("Min zoom reached. Can not zoom out.", ShadowToast.getTextOfLatestToast());
        assertEquals(MoveMode.OFF, view.getMoveMode());

        // A long press on the picture zooms in at the finger while the setting is on.
        Settings.autoZoomOnLongpress = true;
        double minZoom = browser.mLocation.zoom;
        touch(view, MotionEvent.ACTION_DOWN, cx, cy);
        // Both conditions are awaited while the finger is still down, so the long press must start
        // zooming before the release.
        Host.idleUntil(() -> view.getMoveMode() == MoveMode.LONGPRESS && browser.mLocation.zoom > minZoom);
        touch(view, MotionEvent.ACTION_UP, cx, cy);
        // Lifting the finger ends the long-press zoom.
        assertEquals(MoveMode.OFF, view.getMoveMode());

        // At the maximum zoom + refuses with its message.
        browser.mLocation.zoom = browser.mLocation.fractal.maxZoom;
        zoomIn.performClick();
        Host.idle();
        assertEquals(MoveMode.OFF, view.getMoveMode());
        assertEquals("Max zoom for Mandelbrot Set reached.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tiltSteersAutoZoom()
    {
        Browser browser = Host.startPastIntro();
        BrowserView view = browser.mPictureView;
        ShadowSensorManager sensors = shadowOf((SensorManager) browser.getSystemService(Context.SENSOR_SERVICE));
        // A gravity sensor is added to the shadow manager for the tilt toggle to listen to.
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        sensors.addSensor(gravity);
        View toggle = browser.findViewById(R.id.sensorDragToggle);

        browser.findViewById(R.id.zoomIn).performClick();
        Host.idle();
        assertEquals(MoveMode.AUTO_ZOOM_IN, view.getMoveMode());
        assertEquals(View.VISIBLE, toggle.getVisibility());

        // The first use asks; Cancel turns the toggle back off and zooming goes on.
        toggle.performClick();
        Host.idle();
        assertTrue(dialogText(), dialogText().contains("Tilt the device to control the position"));
        // The question pauses the auto zoom while it is open.
        assertTrue(view.mAutoZoomPaused);
        clickDialogButton(Dialog.BUTTON_NEGATIVE);
        assertFalse(view.mSensorDragOnAutoZoom);
        assertFalse(view.mAutoZoomPaused);
        // Cancel leaves no listener registered.
        assertTrue(sensors.getListeners().isEmpty());

        // OK locks the orientation and listens to gravity; a sideways tilt moves the picture.
        toggle.performClick();
        Host.idle();
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        assertTrue(view.mSensorDragOnAutoZoom);
        // The orientation is locked while tilt steers. Stopping returns it to UNSPECIFIED.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, browser.getRequestedOrientation());
        assertFalse(sensors.getListeners().isEmpty());
        double x = browser.mLocation.x.getDouble(), y = browser.mLocation.y.getDouble();
        // Gravity values are x, y, z. Only x is expected to move the picture, and y must stay put
        // even though the y value is 3.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gravity)
                .setValues(new float[]{-5, 3, 8}).setTimestamp(1).build());
        Host.idleUntil(() -> browser.mLocation.x.getDouble() < x);
        assertEquals(y, browser.mLocation.y.getDouble(), 1e-9);

        // A tap stops the zoom and the sensor.
        tap(view, view.mWidth / 2f, view.mHeight / 2f);
        assertEquals(MoveMode.OFF, view.getMoveMode());
        // Stopping also unregisters the gravity listener.
        assertTrue(sensors.getListeners().isEmpty());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, browser.getRequestedOrientation());
    }

    /**
     * Opens the tools popup from the mode toggle, and asserts that it showed.
     */
    private static void openTools(Browser browser)
    {
        Host.press(browser, R.id.modeToggle);
        assertNotNull(Host.popup());
    }

    /** Long-clicks the tools menu item and types the value into the popup it opens. */
    private static View enterValue(String menuItem, String value)
    {
        TextView item = Host.findText(Host.popup(), menuItem);
        assertNotNull(menuItem, item);
        item.performLongClick();
        Host.idle();
        View popup = Host.popup();
        typeValue(popup, value);
        return popup;
    }

    /**
     * Types the value and presses OK. A refused value leaves the popup open, so it can be typed
     * into again.
     */
    private static void typeValue(View popup, String value)
    {
        ((EditText) popup.findViewById(R.id.editText)).setText(value);
        popup.findViewById(R.id.okButton).performClick();
        Host.idle();
    }

    @Test
    public void pinchModesAndTransformationTools()
    {
        Browser browser = Host.startPastIntro();
        BrowserView view = browser.mPictureView;
        float cx = view.mWidth / 2f, cy = view.mHeight / 2f;

        // Zoom only: a turning pinch zooms without rotating; the mode is stored as the default.
        openTools(browser);
        Host.clickMenuItem("Zoom");
        assertEquals(PinchMode.ZOOM, PinchMode.getPinchMode());
        // The chosen mode is stored under this key as the default.
        assertEquals("ZOOM", PreferenceManager.getDefaultSharedPreferences(browser).getString("PINCH_MODE.DEFAULT", null));
        pinch(view, cx, cy, 60, 90, 30);
        // The spread of 90 / 60 gives zoom 1.5, and the 30-degree turn is dropped.
        assertEquals(1.5, browser.mLocation.zoom, 1e-5);
        assertTrue(browser.mLocation.transformation.isIdentity());

        // Reset is disabled while there is nothing to reset.
        openTools(browser);
        Host.clickMenuItem("Reset stretch & rotation");
        // A click on the disabled item does nothing, so the popup is still open.
        assertNotNull(Host.popup());

        // Stretch mode: a pinch stretches along the fingers.
        openTools(browser);
        Host.clickMenuItem("Stretch = 1.00");
        assertEquals(PinchMode.STRETCH, PinchMode.getPinchMode());
        pinch(view, cx, cy, 60, 90, 0);
        // Normalizing first puts the transformation into the form whose fields are checked below.
        browser.mLocation.transformation.normalize();
        // a horizontal stretch by 1.5 is a vertical squeeze by 1.5 at 1.5 times the zoom
        assertEquals(1.5, browser.mLocation.transformation.stretchFactor, 1e-5);
        assertEquals(90.0, browser.mLocation.transformation.stretchAngle, 1e-5);
        assertEquals(0.0, browser.mLocation.transformation.rotationAngle, 1e-5);
        // Zoom 1.5 times 1.5 is 2.25.
        assertEquals(2.25, browser.mLocation.zoom, 1e-5);
        Host.waitForPictureOfLocation(browser);

        // Exact rotation: out of range and invalid entries are refused with their messages.
        openTools(browser);
        // 200 is past the 180 limit.
        View valuePopup = enterValue("Rotation = 0.0", "200");
        assertTrue(dialogText(), dialogText().contains("Value out of range [-180.00, 180.00]"));
        // Dismissing the error leaves the value popup open for another try.
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        typeValue(valuePopup, "abc");
        assertTrue(dialogText(), dialogText().contains("Invalid value"));
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        typeValue(valuePopup, "30");
        browser.mLocation.transformation.normalize();
        assertEquals(30.0, browser.mLocation.transformation.rotationAngle, 1e-6);
        // Setting the rotation keeps the stretch from the pinch.
        assertEquals(1.5, browser.mLocation.transformation.stretchFactor, 1e-5);
        Host.waitForPictureOfLocation(browser);

        // Exact stretch keeps the rotation.
        openTools(browser);
        // The menu label now reads the stretch of 1.50 from the pinch.
        enterValue("Stretch = 1.50", "2");
        browser.mLocation.transformation.normalize();
        assertEquals(2.0, browser.mLocation.transformation.stretchFactor, 1e-6);
        assertEquals(30.0, browser.mLocation.transformation.rotationAngle, 1e-6);
        // An exact stretch leaves the zoom as it was.
        assertEquals(2.25, browser.mLocation.zoom, 1e-5);
        Host.waitForPictureOfLocation(browser);

        // Reset clears stretch and rotation and restores the default pinch mode.
        openTools(browser);
        Host.clickMenuItem("Reset stretch & rotation");
        assertTrue(browser.mLocation.transformation.isIdentity());
        // ZOOM is the default that was stored when that mode was chosen.
        assertEquals(PinchMode.ZOOM, PinchMode.getPinchMode());
        Host.waitForPictureOfLocation(browser);
    }
}
