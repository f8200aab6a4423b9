/*
 * Keeps one static computation Result and turns it into custom fractal or paint-mode thumbnails.
 * Status checks report whether a result exists, whether it is finished, and whether it belongs to
 * a given fractal or paint mode. createThumbnailImage crops a centered square from the result
 * bitmap and scales it to the thumbnail size, and the create methods hand that bitmap to
 * ImageFactory.
 */
package pl.y0.mandelbrotbrowser.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import pl.y0.mandelbrotbrowser.compute.Result;
import pl.y0.mandelbrotbrowser.location.fractal.Fractal;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintMode;

public class ThumbnailCreator {
    /**
     * Shared by all callers; null until setResult is called.
     */
    private static Result mResult;

    public static void setResult(Result result) {
        mResult = result;
    }

    public static Result getResult() {
        return mResult;
    }


    /**
     * A phase of 0 counts as finished; any other phase is reported as INCOMPLETE.
     */
    public static ImageStatus getImageStatus() {
        if (mResult == null) {
            return ImageStatus.NO;
        } else if (mResult.phase == 0) {
            return ImageStatus.OK;
        } else {
            return ImageStatus.INCOMPLETE;
        }
    }

    /**
     * Compares by reference, so only the same Fractal object matches; a missing result falls
     * through to NO.
     */
    public static ImageStatus getImageStatus(Fractal fractal) {
        if (mResult == null || mResult.request.location.fractal == fractal) {
            return getImageStatus();
        } else {
            return ImageStatus.INCOMPATIBLE;
        }
    }

    /**
     * Matches if either the exterior or the interior paint mode is this exact object.
     */
    public static ImageStatus getImageStatus(PaintMode paintMode) {
        if (mResult == null || mResult.request.location.extPaint.paintMode == paintMode
                || mResult.request.location.intPaint.paintMode == paintMode) {
            return getImageStatus();
        } else {
            return ImageStatus.INCOMPATIBLE;
        }
    }

    /////////////////////////


    public static void createFractalThumbnail(Fractal fractal) {
        // Needs a stored result; createThumbnailImage dereferences mResult without a null check.
        ImageFactory.saveCustomFractalThumbnail(fractal, createThumbnailImage());
    }

    public static void createPaintModeThumbnail(PaintMode paintMode) {
        ImageFactory.saveCustomPaintModeThumbnail(paintMode, createThumbnailImage());
    }

    public static Bitmap createThumbnailImage() {
        int thumbSize = ImageFactory.pxThumbnailSize;
        Bitmap bitmap = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // if image has no effect, crop the no-effect guard
        int guard = mResult.request.location.hasEffect() ? 0 : 1;
        // Without an effect, one pixel is trimmed from the width and the height before cropping.
        int w = mResult.bitmap.getWidth() - guard;
        int h = mResult.bitmap.getHeight() - guard;
        int size = Math.min(w, h);

        // distances from left/top to cropped image
        int left = 0;
        int top = 0;
        // For w=300 and h=400, size is 300 and top=(400-300)/2=50, so rows 50 to 350 are used. For
        // w=400 and h=300, left=50. A square image keeps both offsets at 0.
        if (h > size) {
            // vertical crop
            top = (h - w) / 2;
        } else {
            // horizontal crop
            left = (w - h) / 2;
        }
        // The source square starts at the origin and is shifted to the centered offset below.
        Rect sourceRect = new Rect(0, 0, size, size);
        Rect targetRect = new Rect(0, 0, thumbSize, thumbSize);

        sourceRect.offset(left, top);
        // The cropped square is scaled to fill the whole thumbSize by thumbSize bitmap.
        canvas.drawBitmap(mResult.bitmap, sourceRect, targetRect, null);

        return bitmap;
    }

    /**
     * NO means no result, INCOMPLETE means a nonzero phase, OK means finished, and INCOMPATIBLE
     * means the result was computed for a different fractal or paint mode.
     */
    public static enum ImageStatus {
        NO, INCOMPLETE, OK, INCOMPATIBLE
    }
}
