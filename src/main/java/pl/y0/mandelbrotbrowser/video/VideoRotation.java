/*
 * Rotation direction options with display labels, plus an interpolation that turns an angle toward
 * its end value in the chosen direction.
 */
package pl.y0.mandelbrotbrowser.video;

public enum VideoRotation {

    CLOCKWISE("Clockwise"),
    COUNTER_CLOCKWISE("Counterclockwise");

    private String mLabel;

    VideoRotation(String label) {
        this.mLabel = label;
    }

    public static String getStringValueList() {
        StringBuilder sb = new StringBuilder();

        boolean first = true;
        for (VideoRotation rotation : VideoRotation.values()) {
            if (first) {
                first = false;
            } else {
                sb.append(";");
            }
            sb.append(rotation.mLabel);
        }
        return sb.toString();
    }

    public static VideoRotation fromOrdinal(int index) {
        for (VideoRotation s : values()) {
            if (s.ordinal() == index) {
                return s;
            }
        }
        return null;
    }

    /**
     * A positive delta has 360 subtracted for clockwise and a negative one has 360 added for
     * counterclockwise: clockwise from 10 to 350 gives 340 - 360 = -20, so fraction 0.5 yields 0;
     * counterclockwise from 350 to 10 gives 20 and yields 360. The result is not wrapped into
     * 0..360.
     */
    public double computeRotation(double startRotation, double endRotation, double fraction) {

        double delta = endRotation - startRotation;
        switch (this) {
            case CLOCKWISE:
                if (delta > 0) {
                    delta = delta - 360;
                }
                break;
            case COUNTER_CLOCKWISE:
                if (delta < 0) {
                    delta = delta + 360;
                }
                break;
        }

        return startRotation + delta * fraction;
    }
}
