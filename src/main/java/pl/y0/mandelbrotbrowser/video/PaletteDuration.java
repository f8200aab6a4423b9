/*
 * Palette cycle lengths in seconds for a picker, with a joined label list and lookup by ordinal.
 */
package pl.y0.mandelbrotbrowser.video;

enum PaletteDuration {
    PD_10("10 s", 10),
    PD_20("20 s", 20),
    PD_30("30 s", 30),
    PD_60("60 s", 60);

    private String mLabel;
    int duration;

    PaletteDuration(String label, int duration) {
        this.mLabel = label;
        this.duration = duration;
    }

    /**
     * Labels joined by ';' in ordinal order: "10 s;20 s;30 s;60 s".
     */
    public static String getStringValueList() {
        StringBuilder builder = new StringBuilder();
        boolean first_item = true;
        for (PaletteDuration value : PaletteDuration.values()) {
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
     * Returns null for any index outside 0..3.
     */
    public static PaletteDuration fromOrdinal(int i) {
        for (PaletteDuration value : PaletteDuration.values()) {
            if (value.ordinal() == i) {
                return value;
            }
        }
        return null;
    }
}
