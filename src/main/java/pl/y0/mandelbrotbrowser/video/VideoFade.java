package pl.y0.mandelbrotbrowser.video;

/**
 * Fade-in/fade-out of a video; fadeTime is in seconds (0 for OFF). Constant names are stored in
 * the settings and ordinals are used by fromOrdinal and the value list, so keep names and order.
 */
public enum VideoFade {
    OFF("Off", 0),
    FADE_1S("1 s", 1),
    FADE_2S("2 s", 2),
    FADE_3S("3 s", 3);

    private String mLabel;
    public int fadeTime;

    VideoFade(String label, int fadeTime) {
        this.mLabel = label;
        this.fadeTime = fadeTime;
    }

    /**
     * Labels joined with ';' in declaration order: "Off;1 s;2 s;3 s".
     */
    public static String getStringValueList() {
        StringBuilder builder = new StringBuilder();
        boolean first_item = true;
        for (VideoFade value : VideoFade.values()) {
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
     * Returns null for an ordinal outside 0 to 3, e.g. -1 or 4.
     */
    public static VideoFade fromOrdinal(int i) {
        for (VideoFade value : VideoFade.values()) {
            if (value.ordinal() == i) {
                return value;
            }
        }
        return null;
    }
}
