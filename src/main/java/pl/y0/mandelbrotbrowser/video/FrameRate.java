/*
 * The video frame rates on offer; each exposes its frames per second directly and in a picker
 * list.
 */
package pl.y0.mandelbrotbrowser.video;

public enum FrameRate {
    FR24 (24),
    FR25 (25),
    FR30 (30),
    FR40 (40),
    FR48 (48),
    FR50 (50),
    FR60 (60);

    public int framesPerSecond;

    FrameRate(int fps) {
        framesPerSecond = fps;
    }

    public static String getStringValueList() {
        StringBuilder builder = new StringBuilder();
        boolean first_item = true;
        for (FrameRate value : FrameRate.values()) {
            if (!first_item) {
                builder.append(";");
            } else {
                first_item = false;
            }
            // Produces "24 fps;25 fps;...;60 fps"; list order equals ordinal order.
            builder.append(value.framesPerSecond);
            builder.append(" fps");
        }
        return builder.toString();
    }

    /**
     * Returns null for any index outside 0..6.
     */
    public static FrameRate fromOrdinal(int i) {
        for (FrameRate value : FrameRate.values()) {
            if (value.ordinal() == i) {
                return value;
            }
        }
        return null;
    }
}
