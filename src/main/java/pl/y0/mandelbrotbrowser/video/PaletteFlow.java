/*
 * Direction of palette cycling as a signed multiplier: +1 forward, -1 backward, 0 for no movement.
 */
package pl.y0.mandelbrotbrowser.video;

enum PaletteFlow {
    FORWARD ("Forward", 1),
    BACKWARD ("Backward", -1),
    NONE ("None", 0);

    private String mLabel;
    double direction;

    PaletteFlow(String label, double direction) {
        this.mLabel = label;
        this.direction = direction;
    }

    /**
     * When include_none is false, NONE is left out, giving "Forward;Backward". NONE is last, so
     * list positions match ordinals either way.
     */
    public static String getStringValueList(boolean include_none) {
        StringBuilder builder = new StringBuilder();
        boolean first_item = true;
        for (PaletteFlow value : PaletteFlow.values()) {
            if (value != NONE || include_none) {
                if (!first_item) {
                    builder.append(";");
                } else {
                    first_item = false;
                }
                builder.append(value.mLabel);
            }
        }
        return builder.toString();
    }

    /**
     * Returns null for any index outside 0..2.
     */
    public static PaletteFlow fromOrdinal(int i) {
        for (PaletteFlow value : PaletteFlow.values()) {
            if (value.ordinal() == i) {
                return value;
            }
        }
        return null;
    }
}
