/*
 * Palette cycling speeds, stored as whole cycles per 10 seconds, with a label list, lookup by
 * ordinal and an offset calculation.
 */
package pl.y0.mandelbrotbrowser.video;

enum PaletteSpeed {
    PS_01 ("0.1 cycle/s", 1),
    PS_02 ("0.2 cycle/s", 2),
    PS_03 ("0.3 cycle/s", 3),
    PS_05 ("0.5 cycle/s", 5),
    PS_07 ("0.7 cycle/s", 7),
    PS_1 ("1 cycle/s", 10),
    PS_12 ("1.2 cycle/s", 12),
    PS_16 ("1.5 cycle/s", 15),
    PS_2 ("2 cycle/s", 20);

    private String mLabel;
    private int mCyclesPer10s;

    PaletteSpeed(String label, int cycles_per_10s) {
        this.mLabel = label;
        this.mCyclesPer10s = cycles_per_10s;
    }

    public double computeOffset(PaletteFlow direction, double offset, int frames_total, FrameRate frame_rate) {
        // Adds cycles per second times elapsed seconds, signed by direction. For example, 30
        // frames at 30 fps and 0.5 cycle/s forward, starting from 0.2, gives 0.2 + 0.5 = 0.7. NONE
        // adds nothing.
        double effective_offset = offset + direction.direction * frames_total * mCyclesPer10s * 0.1 / frame_rate.framesPerSecond;
        // Keeps only the fractional part, in [0, 1), negative results included, e.g. -0.3 becomes
        // 0.7.
        return effective_offset - Math.floor(effective_offset);
    }

    public static String getStringValueList() {
        StringBuilder builder = new StringBuilder();
        boolean first_item = true;
        for (PaletteSpeed value : PaletteSpeed.values()) {
            if (!first_item) {
                builder.append(";");
            } else {
                first_item = false;
            }
            builder.append(value.mLabel);
        }
        return builder.toString();
    }

    public static PaletteSpeed fromOrdinal(int i) {
        for (PaletteSpeed value : PaletteSpeed.values()) {
            if (value.ordinal() == i) {
                return value;
            }
        }
        return null;
    }
}
