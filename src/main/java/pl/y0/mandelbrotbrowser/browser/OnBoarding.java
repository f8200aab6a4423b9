/*
 * Runs a timed tutorial over the browser view. startOnBoarding records a start time and enters
 * ON_BOARDING move mode. Each onTimer call maps the elapsed milliseconds to a step that pans,
 * zooms, zooms by double tap or highlights a button, and drawOnBoarding paints a touch icon placed
 * from fields that onTimer set on the same tick. mPhase makes each step's one-time setup, such as
 * showing its tip, run only on the first tick of that step. When the last boundary passes or the
 * skip button is pressed, stopOnBoarding restores the buttons, the layout and the default
 * location.
 */
package pl.y0.mandelbrotbrowser.browser;

import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.compute.Request;

class OnBoarding {
    /**
     * Step boundaries in milliseconds since start: 0–500 idle, 500–3000 pan, 3000–5500 pan back,
     * 5500–8000 zoom in, 8000–10500 zoom out, 10500–15500 double taps, 15500–20500 randomizer
     * button, 20500–25500 gallery button, then stop; the repeated 10500 lets the double-tap step
     * measure its own time from index 5.
     */
    private static final int PHASE_TIME[] = {500, 3000, 5500, 8000, 10500, 10500, 15500, 20500, 25500};

    /**
     * Highest step whose setup has already run; drawOnBoarding also reads it to choose how to
     * place the icon.
     */
    private int mPhase;
    private long mStartTime;
    private Bitmap mIconBitmap;
    /**
     * mIconDrag is the icon's offset in pixels; mZoomX and mTutorialZoomY are the screen point
     * used both as the zoom focus and as the icon anchor.
     */
    private float mIconDrag, mZoomX, mTutorialZoomY;
    /**
     * Count of double-tap zooms already applied in the double-tap step, so that each of the two
     * zooms happens exactly once.
     */
    private int mDoubleTaps;
    private boolean mIconVisible;
    private float mShiftX;
    private float mShiftY;

    /**
     * Must run before onTimer or drawOnBoarding, because both read the icon bitmap loaded here.
     */
    void startOnBoarding(final BrowserView browserView) {
        BaseActivity._log("OnBoarding.start");
        mIconBitmap = BitmapFactory.decodeResource(browserView.mBrowser.getResources(), R.drawable.outline_touch_app_white_48);
        browserView.mBrowser.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        mPhase = 0;
        mStartTime = System.currentTimeMillis();
        browserView.startMove(MoveMode.ON_BOARDING);
        browserView.mBrowser.mSkipButton.setVisibility(View.VISIBLE);
        browserView.mBrowser.mSkipButton.setOnClickListener(view -> stopOnBoarding(browserView, true));
    }

    /**
     * skipped is true only from the skip button; when the timer reaches the end, a closing tip is
     * shown instead of the current message being dismissed.
     */
    private void stopOnBoarding(final BrowserView browserView, boolean skipped) {
        BaseActivity._log("OnBoarding.stop");
        browserView.mBrowser.mGalleryButton.setBackgroundTintList(ColorStateList.valueOf(browserView.mBrowser.getResources().getColor(R.color.ButtonColor)));
        browserView.mBrowser.mRandomizeButton.setBackgroundTintList(ColorStateList.valueOf(browserView.mBrowser.getResources().getColor(R.color.ButtonColor)));
        BrowserLayout.setLayout(browserView.mBrowser);
        browserView.mBrowser.mSkipButton.setVisibility(View.GONE);
        browserView.stopMove();
        browserView.onAction();
        // Resetting the location after move mode ends puts the user at the default view rather
        // than wherever the tutorial zoomed.
        browserView.mCurrentLocation.setDefault();
        browserView.onLocationReplaced();
        browserView.mBrowser.mLocationControl.updateControlsOnLocationRestored();
        if (skipped)
            BaseActivity.dismissMessage();
        else
            browserView.mBrowser.displayMessageLong("Tip: explore the fractal edge to find interesting shapes");
        browserView.mBrowser.initAds(BaseActivity.AdsType.BANNER_AND_INTERSTITIAL);
    }

    void onTimer(final BrowserView browserView, long direction) {
        // Speeds scale with the view size and are per millisecond of icon motion; with mSize 1000,
        // dragVelocity is 0.175, so 2500 ms of panning moves the icon about 437 pixels.
        float dragVelocity = 0.175f * 0.001f * browserView.mSize;
        float zoomVelocity = 0.155f * 0.001f * browserView.mSize;
        float iconDragDistance = 0.4f * mIconBitmap.getWidth();
        long t = System.currentTimeMillis() - mStartTime;
        // Recomputed on every tick from the current width, height and scale; drawOnBoarding uses
        // these values to put the icon on the zoom focus.
        mZoomX = browserView.mWidth * 0.5f - 0.11f / (2 * browserView.mScale);
        mTutorialZoomY = browserView.mHeight * 0.5f + 0.962f / (2 * browserView.mScale);

        // during the initial delay (0 <= t < PHASE_TIME[0]) nothing happens
        if ((t < 0 || PHASE_TIME[0] <= t) && t < PHASE_TIME[1]) {
            if (mPhase < 1) {
                browserView.mBrowser.displayMessageLong("Tip: pan to move the image");
                mPhase = 1;
            }
            browserView.drag(direction * dragVelocity, 0);
            mIconDrag = dragVelocity * (t - PHASE_TIME[0]);
        } else if (PHASE_TIME[1] <= t && t < PHASE_TIME[2]) {
            // The view is dragged by a fixed amount per tick in the opposite direction, while the
            // icon offset shrinks back to zero as t approaches PHASE_TIME[2].
            browserView.drag((-1) * direction * dragVelocity, 0);
            mIconDrag = dragVelocity * (PHASE_TIME[2] - t);
        } else if (PHASE_TIME[2] <= t && t < PHASE_TIME[3]) {
            if (mPhase < 2) {
                // Recentres x before zooming, so the zoom focus does not depend on where panning
                // left the image.
                browserView.mCurrentLocation.x.set(0);
                browserView.mBrowser.displayMessageLong("Tip: pinch to zoom the image");
                mPhase = 2;
            }
            // The ratio mIconDrag / iconDragDistance starts at 1 and grows with time; with a
            // 144-pixel icon (distance 57.6) and mSize 1000, after 2500 ms it is (57.6 + 387.5) /
            // 57.6, about 7.7. mPhase stays 2 through the zoom-out step, so the same two-icon
            // drawing is used there.
            mIconDrag = iconDragDistance + zoomVelocity * (t - PHASE_TIME[2]);

            browserView.zoom(mIconDrag / iconDragDistance / browserView.mCurrentLocation.zoom, mZoomX, mTutorialZoomY);
        } else if (PHASE_TIME[3] <= t && t < PHASE_TIME[4]) {
            mIconDrag = iconDragDistance + zoomVelocity * (PHASE_TIME[4] - t);
            browserView.zoom(mIconDrag / iconDragDistance / browserView.mCurrentLocation.zoom, mZoomX, mTutorialZoomY);
        } else if (PHASE_TIME[4] <= t && t < PHASE_TIME[6]) {
            if (mPhase < 4) {
                mPhase = 4;
                mDoubleTaps = 0;
                browserView.mBrowser.displayMessageLong("Tip: double tap to zoom the image");
            }
            long tt = t - PHASE_TIME[5];
            // The icon flashes twice before each zoom: it is visible at tt 1000–1150 and
            // 1350–1500, and the first zoom fires once tt passes 1500. The second pair of flashes
            // ends at 3000, just before the second zoom, for a total factor of 4.
            mIconVisible = (1000 < tt && tt < 1150) || (1350 < tt && tt < 1500) || (2500 < tt && tt < 2650) || (2850 < tt && tt < 3000);
            if (mDoubleTaps == 0 && 1500 < tt) {
                mDoubleTaps = 1;
                browserView.zoom(2, mZoomX, mTutorialZoomY);
            } else if (mDoubleTaps == 1 && 3000 < tt) {
                mDoubleTaps = 2;
                browserView.zoom(2, mZoomX, mTutorialZoomY);
            }
            browserView.invalidate();
        } else if (PHASE_TIME[6] <= t && t < PHASE_TIME[7]) {
            if (mPhase < 5) {
                mPhase = 5;
                browserView.mBrowser.displayMessageLong("Tip: use randomizer button to generate random image");
                browserView.mBrowser.mRandomizeButton.show();
                BrowserLayout.setOnBordingRandomizerButtonLayout(browserView.mBrowser);
                // Resetting the location and dropping the old result makes the view recompute the
                // default image while the button is highlighted.
                browserView.mCurrentLocation.setDefault();
                browserView.setResult(null);
                browserView.onLocationChanged(Request.createReplace(browserView.mCurrentLocation));
            }
            long tt = t - PHASE_TIME[6];
            // The tint alternates every 250 ms: accent colour while tt mod 500 is below 250, the
            // normal button colour otherwise.
            int c = tt % 500 >= 250 ? R.color.ButtonColor : R.color.colorAccent;
            browserView.mBrowser.mRandomizeButton.setBackgroundTintList(ColorStateList.valueOf(browserView.mBrowser.getResources().getColor(c)));
        } else if (PHASE_TIME[7] <= t && t < PHASE_TIME[8]) {
            if (mPhase < 6) {
                mPhase = 6;
                browserView.mBrowser.displayMessageLong("Tip: use folder button to view built-in examples");
                browserView.mBrowser.mRandomizeButton.hide();
                browserView.mBrowser.mGalleryButton.show();
                BrowserLayout.setOnBordingGalleryButtonLayout(browserView.mBrowser);
            }
            long tt = t - PHASE_TIME[7];
            int c = tt % 500 >= 250 ? R.color.ButtonColor : R.color.colorAccent;
            browserView.mBrowser.mGalleryButton.setBackgroundTintList(ColorStateList.valueOf(browserView.mBrowser.getResources().getColor(c)));
        } else if (PHASE_TIME[8] <= t)
            stopOnBoarding(browserView, false);
    }

    /**
     * Draws nothing unless mPhase is 1, 2, 3, or 4 with the icon inside a visible window; in the
     * zoom step, two copies sit mIconDrag to either side of the focus to mimic a pinch.
     */
    void drawOnBoarding(final BrowserView browserView, Canvas canvas) {

        if (mPhase == 1) {
            float x = browserView.mWidth * 0.33f + mIconDrag;
            float y = browserView.mHeight * 0.65f;
            canvas.drawBitmap(mIconBitmap, x, y, null);
        } else if (mPhase == 2) {
            float x = mZoomX - 0.5f * mIconBitmap.getWidth();
            float y = mTutorialZoomY - 0.35f * mIconBitmap.getHeight();
            canvas.drawBitmap(mIconBitmap, x - mIconDrag, y, null);
            canvas.drawBitmap(mIconBitmap, x + mIconDrag, y, null);
        } else if (mPhase == 3) {
            float x = mZoomX - 0.5f * mIconBitmap.getWidth();
            float y = mTutorialZoomY - 0.35f * mIconBitmap.getHeight();
            canvas.drawBitmap(mIconBitmap, x, y, null);
        } else if (mPhase == 4 && mIconVisible) {
            float x = mZoomX - 0.5f * mIconBitmap.getWidth();
            float y = mTutorialZoomY - 0.35f * mIconBitmap.getHeight();
            canvas.drawBitmap(mIconBitmap, x, y, null);
        }

    }
}
