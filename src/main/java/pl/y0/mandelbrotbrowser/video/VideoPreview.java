/*
 * Displays rendered video frames as a preview, scaling the latest bitmap to fit the view while
 * keeping its aspect ratio. init must run before the first bitmap is drawn, because onDraw relies
 * on the source and destination rectangles it creates; setBitmap stores a new frame and
 * invalidates the view so onDraw repaints it.
 */
package pl.y0.mandelbrotbrowser.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class VideoPreview extends View {
    private Bitmap mBitmap;
    private int mImageWidth, mImageHeight;
    private Rect mSourceRect;
    private RectF mDrawRect;

    public VideoPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPreview(Context context) {
        super(context);
    }

    public void init(int videoWidth, int videoHeight) {
        mImageWidth = videoWidth;
        mImageHeight = videoHeight;
        mSourceRect = new Rect(0, 0, mImageWidth, mImageHeight);
        mDrawRect = new RectF();
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            float width = getWidth(), height = getHeight();
            // The smaller ratio keeps the whole frame visible: a 640x360 video in a 1080x1920 view
            // gives min(1.6875, 5.33) = 1.6875, so the frame is drawn 1080x607.5, centered
            // horizontally and aligned to the top.
            float scale = Math.min(width / mImageWidth, height / mImageHeight);
            float drawWidth = scale * mImageWidth, drawHeight = scale * mImageHeight;
            mDrawRect.set(width / 2 - drawWidth / 2, 0, width / 2 + drawWidth / 2, drawHeight);
            canvas.drawBitmap(mBitmap, mSourceRect, mDrawRect, null);
        }
    }
}
