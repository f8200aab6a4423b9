/*
 * Draws a horizontal bar whose left part, in the foreground colour, covers the progress fraction
 * and whose right part shows the background colour. init must run before anything is drawn: until
 * it sets the paints, onDraw draws nothing. setProgress clamps the value and invalidates the view
 * so the next onDraw repaints with the new split.
 */
package pl.y0.mandelbrotbrowser.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBar extends View {
	private float mProgress = 0.0f;
	private RectF mRect;
	private Paint mBackgroundPaint = null;
	private Paint mForegroundPaint;

   public ProgressBar(Context context) {
       super(context);
   }

   public ProgressBar(Context context, AttributeSet attrs) {
       super(context, attrs);
   }

   public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
       super(context, attrs, defStyle);
   }

	/**
	 * Creates the paints and the single rectangle that onDraw reuses for both parts. A second call
	 * replaces them with new colours.
	 */
	public void init(int colorBackground, int colorForeground) {
		mRect = new RectF();
		mBackgroundPaint = new Paint();
		mBackgroundPaint.setColor(colorBackground);
		mBackgroundPaint.setStyle(Paint.Style.FILL);

		mForegroundPaint = new Paint();
		mForegroundPaint.setColor(colorForeground);
		mForegroundPaint.setStyle(Paint.Style.FILL);
	}

	public void setProgress(float progress) {
		// Keeps progress within 0 to 1: 1.3 becomes 1.0 and -0.2 becomes 0.0.
		mProgress = Math.max(0.0f, Math.min(1.0f, progress));
		invalidate();
	}

	public float getProgress() {
		return mProgress;
	}

   @Override
   protected void onDraw(Canvas canvas) {
       // The background paint is the marker that init has run; before that, mRect and both paints
       // are null.
       if (mBackgroundPaint != null) {
           float h = getHeight();
           float w = getWidth();

           // With a width of 200 and progress 0.25, the foreground covers 0 to 50 and the
           // background covers 50 to 200.
           float background_w = w * mProgress;
           mRect.top = 0;
           mRect.bottom = h;
           mRect.left = 0;
           mRect.right = background_w ;
           canvas.drawRect(mRect, mForegroundPaint);

           mRect.left = background_w;
           mRect.right = w;
           canvas.drawRect(mRect, mBackgroundPaint);
       }
   }
}
