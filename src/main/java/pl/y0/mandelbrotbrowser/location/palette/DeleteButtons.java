/*
 * Draws a delete icon over each non-empty palette entry in a ten-slot strip and asks the editor to
 * delete an entry when a tap starts and ends on the same slot. Slots run top to bottom in portrait
 * and left to right otherwise; entry 0 never gets an icon and can't be deleted. init must run
 * first, as it takes the palette, orientation and icon from the editor.
 */
package pl.y0.mandelbrotbrowser.location.palette;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import pl.y0.mandelbrotbrowser.R;

public class DeleteButtons extends androidx.appcompat.widget.AppCompatImageView {

    private Palette mPalette;
    private int mOrientation;
    private Drawable mDeleteIconDrawable;
    /**
     * Slot where the last in-range press began; always 0..9, starting at 0.
     */
    private int mActionEntry;

    private PaletteEditor mPaletteEditor;

    public DeleteButtons(Context context) {
        super(context);
    }

    public DeleteButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeleteButtons(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void init(PaletteEditor paletteEditor, int orientation) {
        mPaletteEditor = paletteEditor;
        mPalette = paletteEditor.mPalette;
        mOrientation = orientation;
        mDeleteIconDrawable = ((ImageView) paletteEditor.findViewById(R.id.deleteEntryIcon)).getDrawable();
    }

    protected void onDraw(Canvas canvas) {
        int iconWidth = mDeleteIconDrawable.getIntrinsicWidth();
        int iconHeight = mDeleteIconDrawable.getIntrinsicHeight();

        float x, y, step;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            step = getHeight() / (float) 10;
            x = getWidth() / 2.0f - iconWidth / 2.0f;
            y = step / 2 - iconHeight / 2.0f;
        }
        else {
            step = getWidth() / (float) 10;
            x = step / 2 - iconWidth / 2.0f;
            y = getHeight() / 2.0f - iconHeight / 2.0f;
        }
        for (int i = 0; i < 10; i = i + 1) {
            int entry;
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                entry = i;
            }
            else {
                // Only the drawing order changes: positions below come from entry, so slot k still
                // sits at k * step.
                entry = 9 - i;
            }
            if (entry <= 0 || mPalette.isEmpty(entry)) {
                continue;
            }
            int left, top;
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                left = (int) x;
                top = (int) (entry * step + y);
            }
            else {
                left = (int) (entry * step + x);
                top = (int) y;
            }
            mDeleteIconDrawable.setBounds(left, top, left + iconWidth, top + iconHeight);
            mDeleteIconDrawable.draw(canvas);
        }
    }

    private int entryAt(float x, float y) {
        // Example: height 500, y = 123 gives floor(2.46) = slot 2; touches outside the view give
        // values outside 0..9.
        return (int) (mOrientation == Configuration.ORIENTATION_PORTRAIT ? Math.floor(y * 10 / getHeight()) : Math.floor(x * 10 / getWidth()));
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (mPalette == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int touchedEntry = entryAt(event.getX(), event.getY());
                // An out-of-range press is ignored and the previous slot is kept.
                if (touchedEntry >= 0 && touchedEntry < 10) {
                    mActionEntry = touchedEntry;
                }
                break;
            case MotionEvent.ACTION_UP:
                touchedEntry = entryAt(event.getX(), event.getY());
                // As mActionEntry is always 0..9, the equality check first keeps isEmpty from
                // seeing an out-of-range slot.
                if (touchedEntry == mActionEntry && !mPalette.isEmpty(touchedEntry) && touchedEntry > 0) {
                    mPaletteEditor.deleteEntry(touchedEntry);
                }
                break;
        }
        return true;
    }

}
