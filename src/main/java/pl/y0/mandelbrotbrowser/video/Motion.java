/*
 * Easing curves that map animation progress 0..1 to a position 0..1; each can also be drawn as a
 * preview bitmap. Each constant overrides the one-argument getPosition. The two-argument form can
 * fold progress so that the curve runs out and back, and getBitmap samples that form across the
 * bitmap width.
 */
package pl.y0.mandelbrotbrowser.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public enum Motion {
    LINEAR ("Linear") {
        @Override
        float getPosition(float i) {
            return i;
        }
    },
    HARMONIC ("Harmonic") {
        @Override
        float getPosition(float i) {
            // Half a cosine wave: 0 at 0, 0.5 at 0.5, 1 at 1, slow at both ends.
            return (float) (1 - Math.cos(i * Math.PI)) / 2;
        }
    },
    WOBBLE ("Wobble") {
        private static final double OPT_HALF_WIDTH = 0.5;
        @Override
        float getPosition(float i) {
            // A cubic about the midpoint, fast at both ends and flat at 0.5, e.g. i = 0.25 gives
            // 0.5 - 0.5*0.125 = 0.4375.
            if (i <= OPT_HALF_WIDTH) {
                return (float) (0.5 - (0.5 * Math.pow((OPT_HALF_WIDTH - i)/OPT_HALF_WIDTH, 3)));
            } else {
                return (float) (0.5 + (0.5 * Math.pow((i - OPT_HALF_WIDTH)/OPT_HALF_WIDTH, 3)));
            }
        }
    },
    SWING ("Swing") {
        @Override
        float getPosition(float i) {
            final double OPT_HALF_WIDTH = 0.5;
            double deceleration = 0.7;
            double end_decel_start = 0.9;
            // Speed at the start of the final phase: 1 / (1 - deceleration * end_decel_start)
            double end_speed = 2.7027027027027026;
            // The final phase covers a quarter of a sine period
            double end_frequency = 15.707963267948966;
            double end_amplitude = deceleration / Math.pow(0.37, 2);

            // Distance from the midpoint scaled to 0..1. The curve is built on this distance and
            // then mirrored to whichever side i lies on.
            double arg = Math.abs(i - OPT_HALF_WIDTH) / OPT_HALF_WIDTH;
            double res;
            if (arg <= end_decel_start) {
                // 1/(1 - 0.7*arg) rises from 1 at the midpoint to 1/0.37 ≈ 2.7027 at arg 0.9,
                // which is the end_speed constant.
                res = 1 / (1 - deceleration * arg);
            } else {
                // The sine part starts with the same value and slope, since end_amplitude =
                // 0.7/0.37² is the first part's derivative at 0.9. It flattens at arg 1, where the
                // angle reaches 0.1*5π = π/2.
                res = end_speed + Math.sin((arg - end_decel_start) * end_frequency) * end_amplitude / end_frequency;
            }
            // The value at arg 1. Dividing by it maps res to 0..0.5, so positions cover exactly
            // 0..1, e.g. i = 0 gives 0.5 - 0.5 = 0.
            double max_res = end_speed + Math.sin((1 - end_decel_start) * end_frequency) * end_amplitude / end_frequency;
            res = (res - 1) / (max_res - 1) / 2;
            return (float) (i >= OPT_HALF_WIDTH ? 0.5 + res : 0.5 - res);
        }
    },
    BOUNCE ("Bounce") {
        @Override
        float getPosition(float i) {
            // 1 - (1 - i)²: starts fast and eases to rest at 1.
            return (float) (1.0 - Math.pow(1.0F - i, 2));
        }
    },
    LAUNCH ("Launch"){
        @Override
        float getPosition(float i) {
            // i²: starts at rest and accelerates.
            return (float) Math.pow(i, 2);
        }
    };

    private String mLabel;

    abstract float getPosition(float i);

    float getPosition(float i, boolean mirror) {
        if (mirror) {
            // Folds progress into a tent, 0→0, 0.5→1 and 1→0, so the curve reaches its end and
            // comes back; e.g. 0.25 becomes 0.5.
            return getPosition((float)(1 - Math.abs((i - 0.5) * 2)));
        } else {
            return getPosition(i);
        }
    }

    Motion(String label) {
        mLabel = label;
    }

    public static String getStringValueList() {
        StringBuilder builder = new StringBuilder();
        boolean first_item = true;
        for (Motion value : Motion.values()) {
            if (!first_item) {
                builder.append(";");
            } else {
                first_item = false;
            }
            builder.append(value.mLabel);
        }
        return builder.toString();
    }

    public static Motion fromOrdinal(int i) {
        for (Motion value : Motion.values()) {
            if (value.ordinal() == i) {
                return value;
            }
        }
        return null;
    }

    public Bitmap getBitmap(int width, int height, boolean mirror, float vertical_padding) {
        // Initialize graphics
        Paint paint = new Paint();
        paint.setColor(Color.argb(255,255,255,255));
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Draw the motion function
        float old_y = vertical_padding + getPosition(0, mirror);
        // Samples progress at i/width, so the last column reaches (width-1)/width and never
        // exactly 1.
        for (int i = 1; i < width; i++) {
            float pos = getPosition(i / (float) width, mirror);
            float new_y = vertical_padding + (pos * (height - 2*vertical_padding));
            // Canvas y grows downward, so each height is subtracted from the bitmap height to make
            // the curve rise on screen.
            canvas.drawLine(i-1, height - old_y, i, height - new_y, paint);
            old_y = new_y;
        }

        return bitmap;
    }
}
