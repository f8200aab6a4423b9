/*
 * Choices for how the elevation scale is set across video frames; each has a short label for a
 * picker and a longer explanation.
 */
package pl.y0.mandelbrotbrowser.video;

public enum ElevationMode {
    FIRST_FRAME ("First frame",
        "The first frame elevation scale will be used for the entire video. The light will be stable " +
            "but the surface may get too flat or too convex if the elevation range varies significantly during the video."),
    CURRENT_FRAME ("Current frame", "The elevation will be scaled for each frame separately. This may cause light flicker."),
    MOVING_AVERAGE ("Moving average", "The elevation will be scaled basing on a moving average over the last second.");

    private String mLabel;
    private String mDescription;

    String getDescription() {
        return mDescription;
    }

    ElevationMode(String label, String description) {
        mLabel = label;
        mDescription = description;
    }

    /**
     * Joins only the labels with ';' in declaration order, giving "First frame;Current
     * frame;Moving average". A position in this list equals the ordinal that fromOrdinal maps
     * back.
     */
    public static String getStringValueList() {
        StringBuilder builder = new StringBuilder();
        boolean first_item = true;
        for (ElevationMode value : ElevationMode.values()) {
            if (!first_item) {
                builder.append(";");
            } else {
                first_item = false;
            }
            builder.append(value.mLabel);
        }
        return builder.toString();
    }

    /**
     * Linear search over values(); any index outside 0..2 yields null instead of an exception.
     */
    public static ElevationMode fromOrdinal(int i) {
        for (ElevationMode value : ElevationMode.values()) {
            if (value.ordinal() == i) {
                return value;
            }
        }
        return null;
    }
}
