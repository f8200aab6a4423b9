/*
 * Lists what a two-finger gesture does, and keeps a process-wide current mode plus a default that
 * persists in shared preferences. Only ZOOM and ZOOM_AND_ROTATE ever become the default; ROTATE
 * and STRETCH apply only until setDefaultPinchMode restores the default.
 */
package pl.y0.mandelbrotbrowser.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public enum PinchMode {
    ZOOM_AND_ROTATE,
    ZOOM,
    ROTATE,
    STRETCH;

    private static final String PINCH_MODE_KEY = "PINCH_MODE.DEFAULT";

    private static PinchMode mCurrentPinchMode = ZOOM_AND_ROTATE;
    private static PinchMode mDefaultPinchMode = ZOOM_AND_ROTATE;

    /**
     * STRETCH reports neither zoom nor rotation.
     */
    public boolean haveZoom() {
        return this == ZOOM || this == ZOOM_AND_ROTATE;
    }

    public boolean haveRotation() {
        return this == ROTATE || this == ZOOM_AND_ROTATE;
    }


    public static PinchMode getPinchMode() {
        return mCurrentPinchMode;
    }

    public static void setPinchMode(PinchMode pinchMode, Context context) {
        mCurrentPinchMode = pinchMode;

        // Choosing ZOOM persists it, and later launches load it; choosing ROTATE changes only the
        // current mode. The preference is written only when the default actually changes, and
        // apply writes it asynchronously.
        if (pinchMode == ZOOM || pinchMode == ZOOM_AND_ROTATE) {
            if (pinchMode != mDefaultPinchMode) {
                mDefaultPinchMode = pinchMode;
                SharedPreferences.Editor preferenceMode =
                        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
                preferenceMode.putString(PINCH_MODE_KEY, mDefaultPinchMode.name());
                preferenceMode.apply();
            }
        }
    }

    public static void setDefaultPinchMode() {
        mCurrentPinchMode = mDefaultPinchMode;
    }

    public static void loadDefaultPinchMode(Context context) {
        SharedPreferences preferenceMode = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Falls back to ZOOM_AND_ROTATE when nothing was saved; a stored name that matches no
        // constant makes valueOf throw IllegalArgumentException.
        String pinchModeName = preferenceMode.getString(PINCH_MODE_KEY, ZOOM_AND_ROTATE.name());

        mCurrentPinchMode = PinchMode.valueOf(pinchModeName);
        mDefaultPinchMode = mCurrentPinchMode;
    }
}
