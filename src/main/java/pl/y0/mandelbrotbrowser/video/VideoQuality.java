/*
 * Quality presets that pair a display label with a bits-per-pixel factor used to derive the
 * encoder bit rate; the semicolon-joined labels follow declaration order, so a list position maps
 * back to a preset through fromOrdinal.
 */
package pl.y0.mandelbrotbrowser.video;

public enum VideoQuality {

    LOW("Low", 0.2),
    MEDIUM("Medium", 0.5),
    HIGH("High", 1),
    VERY_HIGH("Very high", 1.5),
    ULTRA("Ultra", 2.5);
    private String mLabel;
    private double mBitsPerPixel;

    VideoQuality(String label, double bitsPerPixel) {
        this.mLabel = label;
        this.mBitsPerPixel = bitsPerPixel;
    }

    public static String getStringValueList() {
        StringBuilder sb = new StringBuilder();

        boolean first = true;
        for (VideoQuality fps : VideoQuality.values()) {
            if (first)
                first = false;
            else
                sb.append(";");

            sb.append(fps.mLabel);
        }
        return sb.toString();
    }

    public static VideoQuality fromOrdinal(int index) {
        for (VideoQuality q : values()) {
            if (q.ordinal() == index) {
                return q;
            }
        }
        // Any index outside 0..4 gives null.
        return null;
    }

    private static final int REFERENCE_SIZE = 1080;
    private static final double EXPONENT = 0.5;

    private static final double HI_RES_EXPONENT = 0.5;
    private static final double FACTOR = Math.pow(REFERENCE_SIZE, 1.0);

    private static final int BPS_PRECISION = 100000;

    /**
     * Bit rate grows with the square root of the pixel count, times 30 and 1080, rounded to a
     * multiple of 100000: HIGH at 1920x1080 gives 1440 * 30 * 1080 = 46656000, rounded to
     * 46700000.
     */
    public int computeBitRate(int width, int height) {
        return (int) Math.round(mBitsPerPixel * Math.pow(width * height, EXPONENT) * 30 * FACTOR / BPS_PRECISION) * BPS_PRECISION;
    }
}
