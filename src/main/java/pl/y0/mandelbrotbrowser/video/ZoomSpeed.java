/*
 * Zoom speed presets, each a zoom multiplier per second with a label, where CUSTOM defers to the
 * shared custom speed; the label list and fromOrdinal follow declaration order.
 */
package pl.y0.mandelbrotbrowser.video;

import java.util.Locale;

public enum ZoomSpeed {
    VERY_SLOW("Very slow", 1.2),
    SLOW("Slow", 1.4),
    NORMAL("Normal", 1.7),
    FAST("Fast", 2),
    VERY_FAST("Very fast", 3),
    WARP("Warp", 6),
    CUSTOM("Custom", 0);

    private String mLabel;
    private double mZoomSpeed;

    ZoomSpeed(String label, double zoomSpeed) {
        this.mLabel = label;
        this.mZoomSpeed = zoomSpeed;
    }

    public double getSpeed() {
        // CUSTOM is read at call time, so a changed custom speed takes effect on the next call.
        return this == CUSTOM ? VideoManager.customZoomSpeed : mZoomSpeed;
    }

    public static String getStringValueList() {
        StringBuilder sb = new StringBuilder();

        boolean first = true;
        for (ZoomSpeed quality : ZoomSpeed.values()) {
            if (first) {
                first = false;
            } else {
                sb.append(";");
            }
            sb.append(quality.mLabel);
            if (quality != CUSTOM) {
                // NORMAL becomes "Normal (x1.7/s)"; CUSTOM has no suffix because its stored speed
                // is 0. Locale.US keeps the decimal point a dot.
                sb.append(String.format(Locale.US, " (x%.1f/s)", quality.mZoomSpeed));
            }
        }
        return sb.toString();
    }

    public static ZoomSpeed fromOrdinal(int index) {
        for (ZoomSpeed q : values()) {
            if (q.ordinal() == index) {
                return q;
            }
        }
        return null;
    }

    /**
     * 2.5 becomes "x2.500/s".
     */
    public static String unparse(double zoomSpeed) {
        return String.format(Locale.US, "x%.3f/s", zoomSpeed);
    }
}
