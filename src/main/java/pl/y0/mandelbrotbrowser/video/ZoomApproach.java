/*
 * Options for how long a zoom slows down near its target. getScaleFactor turns the slowdown
 * seconds into the zoom ratio over which speed eases off, which the zoom frame builder compares
 * with each frame's distance from the target, and computeTime uses the same ratio to estimate
 * video length for a total zoom ratio.
 */
package pl.y0.mandelbrotbrowser.video;

import java.util.Locale;

public enum ZoomApproach {

    NO_SLOWDOWN("No slowdown", 0),
    SHORT_SLOWDOWN("1s slowdown", 1),
    MEDIUM_SLOWDOWN("3s slowdown", 3),
    LONG_SLOWDOWN("6s slowdown", 6),
    VERY_LONG_SLOWDOWN("10s slowdown", 10);

    public static final double MIN_ZOOM_SPEED_FACTOR = 0.05;

    private String mLabel;

    private int mSlowdownTime;

    ZoomApproach(String label, int slowdownTime) {
        this.mLabel = label;
        this.mSlowdownTime = slowdownTime;
    }

    public static String getStringValueList() {
        StringBuilder sb = new StringBuilder();

        boolean first = true;
        for (ZoomApproach quality : ZoomApproach.values()) {
            if (first) {
                first = false;
            } else {
                sb.append(";");
            }
            sb.append(quality.mLabel);
        }
        return sb.toString();
    }

    public static ZoomApproach fromOrdinal(int index) {
        for (ZoomApproach q : values()) {
            if (q.ordinal() == index) {
                return q;
            }
        }
        return null;
    }

    public String getDescription() {
        if (this == NO_SLOWDOWN) {
            return "No slowing down when approaching the target zoom.";
        } else {
            return String.format(Locale.US, "Start to slow down %d s before the end.", mSlowdownTime);
        }
    }

    public double getScaleFactor(double maxZoomSpeed) {
        // integral is ln(20) / 0.95 ≈ 3.153, so the factor is maxZoomSpeed^(slowdownTime / 3.153):
        // 3 s at 2x/s gives about 1.934, and NO_SLOWDOWN gives 1.
        double integral = (Math.log(1) - Math.log(MIN_ZOOM_SPEED_FACTOR)) / (1 - MIN_ZOOM_SPEED_FACTOR);
        return Math.exp(mSlowdownTime * Math.log(maxZoomSpeed) / integral);
    }

    /**
     * Beyond the slowdown range the time is the full-speed part plus exactly the slowdown seconds,
     * since ln(scale) / ln(speed) * 3.153 equals slowdownTime: at 2x/s with 3 s, ratio 1000 gives
     * (6.908 - 0.660) / 0.693 + 3 ≈ 12.0 s.
     */
    public double computeTime(double maxZoomSpeed, double ratio) {
        double zoomRatioAtScale = getScaleFactor(maxZoomSpeed);
        double initialIntegral = Math.log(zoomRatioAtScale);
        double targetIntegral = Math.log(ratio);

        double maxTimeSpeed = Math.log(maxZoomSpeed);
        if (targetIntegral <= initialIntegral) {
            // Within the range, maxSpeedTime reduces to initialIntegral / maxTimeSpeed and
            // fraction to 0.05 * initialIntegral / targetIntegral, so smaller ratios get a higher
            // floor in the same logarithmic formula.
            double k = maxTimeSpeed * targetIntegral / initialIntegral;
            double maxSpeedTime = targetIntegral / k;
            double fraction = maxTimeSpeed * MIN_ZOOM_SPEED_FACTOR / k;
            return maxSpeedTime * (Math.log(1) - Math.log(fraction)) / (1 - fraction);
        } else {
            return (targetIntegral - initialIntegral) / maxTimeSpeed + initialIntegral / maxTimeSpeed * (Math.log(1) - Math.log(MIN_ZOOM_SPEED_FACTOR)) / (1 - MIN_ZOOM_SPEED_FACTOR);
        }
    }
}
