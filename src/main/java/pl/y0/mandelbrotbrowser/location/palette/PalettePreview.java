/*
 * Draws the editor's palette across the whole view, turned on its side when the screen is not in
 * portrait. init must run before the first draw, because onDraw reads the palette that init
 * stores.
 */
package pl.y0.mandelbrotbrowser.location.palette;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

//Fills its area with palette contents, similar to palette editor
public class PalettePreview extends AppCompatImageView {
    private Palette mPalette;
    private int mOrientation;

    public PalettePreview(Context context) {
        super(context);
    }

    public PalettePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PalettePreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void init(PaletteEditor editor, int orientation) {
        // Keeps the editor's own Palette reference, so edits show on the next redraw.
        mPalette = editor.mPalette;
        mOrientation = orientation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width;
        int height;

        //We'll rotate the bitmap so it matches our current view orientation
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            width = getWidth();
            height = getHeight();
        } else {
            width = getHeight();
            height = getWidth();

            // After rotating by -90 and shifting by -width, a drawing point (x, y) lands at screen
            // (y, width - x). The swapped width×height box therefore fills the view, with x
            // running from bottom to top.
            canvas.rotate(-90);
            canvas.translate(-width, 0);
        }

        mPalette.drawPreview(canvas, 0, 0, width, height);
    }
}
