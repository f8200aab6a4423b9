/*
 * A picture view that computes in PREVIEW mode and reports every full, partial or replaced result
 * to its PaintControlActivity, so the palette controls can follow it. A full result with phase 0
 * also signals that the preview is finished. init must run before any result arrives, because each
 * override calls the activity stored there.
 */
package pl.y0.mandelbrotbrowser.browser;

import android.content.Context;
import android.util.AttributeSet;

import pl.y0.mandelbrotbrowser.compute.Computer;
import pl.y0.mandelbrotbrowser.compute.Result;
import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.location.PaintControlActivity;

public class PaintControlPreview extends PictureView {

    private PaintControlActivity mPaintControlActivity;

    public PaintControlPreview(Context context) {
        super(context);
    }

    public PaintControlPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaintControlPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(PaintControlActivity paintControlActivity, Location l, double size) {
        super.init(paintControlActivity, l, size);
        mPaintControlActivity = paintControlActivity;

        mComputerMode = Computer.Mode.PREVIEW;
    }

    @Override
    protected void setResult(Result result) {
        super.setResult(result);

        if (result != null) {
            mPaintControlActivity.onPaletteAdjusted(result);

            // Phase 0 is taken as the final phase of a computation; earlier full results only
            // update the palette.
            if (result.phase == 0)
                mPaintControlActivity.onPreviewFinished();
        }
    }

    @Override
    protected void setPartialResult(Result result) {
        super.setPartialResult(result);

        // Depends on the superclass having stored the partial result; nothing is reported when
        // that field ended up null.
        if (mPartialResult != null)
            mPaintControlActivity.onPaletteAdjusted(result);
    }

    @Override
    protected void replaceResult(Result result) {
        super.replaceResult(result);

        mPaintControlActivity.onPaletteAdjusted(result);
    }
}
