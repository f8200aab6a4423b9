/*
 * Static caption settings: no top caption, a fixed bottom credit line, italics off, and two margin
 * constants (0.4 vertical, 0.2 horizontal). It also has static paint and rectangle slots and an
 * addCaption entry point that receives the bitmap to annotate.
 */
package pl.y0.mandelbrotbrowser.image;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class CaptionCreator {
    private static final String TOP_CAPTION = null;
    private static final String BOTTOM_CAPTION = "by MandelBrowser for Android";
    private static final boolean ITALIC = false;
    private static final float VERTICAL_MARGIN = 0.4f;
    private static final float HORIZONTAL_MARGIN = 0.2f;

    private static Paint mTextPaint;
    private static Paint mBackgroundPaint;

    private static Rect mTextBounds;
    private static RectF mBackgroundRect;


    public static void addCaption(Bitmap image) {
    }
}
