/*
 * Displays fractal images produced by a background Computer, remaps each result's bitmap onto the
 * current view location through a matrix, and runs timed automatic zoom animations. onSizeChanged
 * builds the Computer and the scale values; location and palette changes become Requests sent to
 * it, and its listeners hand results back on the UI thread to receiveResult, setPartialResult and
 * replaceResult. onDraw paints the main bitmap, a fading previous bitmap and the partial bitmap on
 * top. During an automatic zoom, a TimeAnimator calls onTimer on each tick; it changes the zoom
 * and swaps in frames buffered in mFrameList. init must run first, and almost every entry point
 * does nothing until a non-zero size has produced a Computer.
 */
package pl.y0.mandelbrotbrowser.browser;

import android.animation.TimeAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.compute.Computer;
import pl.y0.mandelbrotbrowser.compute.Request;
import pl.y0.mandelbrotbrowser.compute.Result;
import pl.y0.mandelbrotbrowser.location.AreaType;
import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.location.RandomizeLocation;
import pl.y0.mandelbrotbrowser.location.effect.BuiltInEffect;
import pl.y0.mandelbrotbrowser.location.paintmode.BuiltInPaintMode;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.tools.UiTools;

public class PictureView extends AppCompatImageView {

    /**
     * Fraction of the view width or height, as measured by computeClip, that a result may leave
     * uncovered. Below it, stopMove keeps the current phase as the final quality; above it,
     * checkClipForQuickCorrection reports true.
     */
    private static final double CLIP_LIMIT_FOR_DRAG_CORRECTION = 0.25;
    /**
     * Fade length in milliseconds for the previous frame in onDraw when no paint auto-adjusts.
     */
    static final int FULL_BLEND_TIME = 150;

    /**
     * Decides whether new results replace the main one or are buffered as frames, and whether
     * partial results are shown.
     */
    protected MoveMode mMoveMode = MoveMode.OFF;

    protected int mSize = 0;
    protected int mWidth = 0;
    protected int mHeight = 0;
    protected float mScaledWidth;
    protected float mScaledHeight;
    /**
     * 2 divided by the shorter side of the picture area; computeDrawMatrix and computeClip divide
     * location offsets by twice this value to turn them into pixels.
     */
    protected float mScale;
    private boolean mCustomResolution;
    /**
     * Ratio between on-screen pixels and custom-resolution pixels; 1 when no custom resolution is
     * used.
     */
    protected float mCustomScale;

    protected Result mResult = null;
    protected Result mPartialResult = null;
    /**
     * Frame that was just replaced during an auto zoom; onDraw fades it out over the new one.
     */
    private Result mPreviousResult = null;
    private Paint mPreviousPaint = new Paint();
    private Matrix mMatrix = new Matrix();
    private Matrix mPartialMatrix = new Matrix();
    private Matrix mPreviousMatrix = new Matrix();
    private RectF mClipRect = new RectF();
    /**
     * Four corners as x,y pairs (bitmap corners and screen corners), reused by computeDrawMatrix
     * for setPolyToPoly.
     */
    private float[] mSrcPoints = new float[8];
    private float[] mDstPoints = new float[8];

    private Activity mActivity;

    /**
     * Set by startAutoZoomInOnBitmapReceived and cleared by any new request or once the zoom has
     * started.
     */
    private boolean mStartAutoZoomInOnBitmapReceived = false;
    protected boolean mZoomInToDestination;
    protected double mDestinationZoom;
    /**
     * Time in milliseconds of the last frame swap, the start of the fade in onDraw.
     */
    private long mFrameChangeTime;

    protected Computer.Mode mComputerMode = Computer.Mode.BROWSER;
    protected Computer mComputer = null;
    protected Location mCurrentLocation = null;
    protected double mDensity;
    /**
     * Offsets scaled by centerShiftFactor in the final translation of computeDrawMatrix.
     */
    protected float mCenterShiftX = 0;
    protected float mCenterShiftY = 0;

    private Runnable mOnSizeChangedListener = null;
    /**
     * Results buffered during an auto zoom, sorted by zoom in the direction of travel; addFrame
     * keeps at most four.
     */
    private ArrayList<Result> mFrameList = new ArrayList<>();
    private Comparator<Result> mZoomInComparator;
    private Comparator<Result> mZoomOutComparator;
    /**
     * Drives onTimer; created in init and cancelled by destroy or pauseTimer.
     */
    TimeAnimator mAnimator = null;

    public PictureView(Context context) {
        super(context);
    }

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MoveMode getMoveMode() {
        return mMoveMode;
    }

    public Result getResult() {
        return mResult;
    }

    public void setOnSizeChangedListener(Runnable onSizeChangedListener) {
        mOnSizeChangedListener = onSizeChangedListener;
    }

    /**
     * Sets up the animator and the zoom comparators but no Computer; onSizeChanged creates that,
     * so ticks do nothing until the view has a size. The comparators are needed by addFrame and
     * the auto zoom steps.
     */
    public void init(Activity activity, Location location, double density) {
        mActivity = activity;
        mCurrentLocation = location;
        mDensity = density;
        mPartialResult = null;
        mResult = null;

        mAnimator = new TimeAnimator();
        mAnimator.setTimeListener((TimeAnimator animation, long totalTime, long deltaTime) -> {
            // Ticks that report no elapsed time are skipped, since the zoom step scales with
            // deltaTime.
            if (mComputer != null && deltaTime > 0) {
                onTimer(deltaTime);
            }
        });
        mAnimator.start();

        mZoomInComparator = (o1, o2) -> Double.compare(o1.location.zoom, o2.location.zoom);
        mZoomOutComparator = (o1, o2) -> Double.compare(o2.location.zoom, o1.location.zoom);
    }

    /**
     * After this mComputer is null, so the request, result and timer methods turn into no-ops.
     */
    public void destroy() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (mComputer != null) {
            mComputer.stopComputing();
            mComputer = null;
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        BaseActivity._log(String.format(Locale.US, "Picture.onSizeChanged(%d, %d --> %d, %d)%s", oldwidth, oldheight, width, height, mResult==null ? " mResult ==null" : ""));
        // Only a real change of size rebuilds the Computer; a zero width or height is ignored and
        // keeps the previous state.
        if (width != mWidth || height != mHeight) {
            if (width == 0 || height == 0)
                return;

            // The old Computer is stopped before it is replaced so it no longer delivers results
            // for the old size.
            if (mComputer != null) mComputer.stopComputing();

            mWidth = width;
            mHeight = height;
            mSize = Math.min(mWidth, mHeight);

            // The custom image is fitted inside the view and centred. Example: a 1080x1920 view
            // with a 2000x1000 custom size gives scaleX 0.54 and scaleY 1.92, so mCustomScale is
            // 0.54, the scaled image is 1080x540, mScale is 2/540, and mClipRect spans (0, 690) to
            // (1080, 1230).
            if (mComputerMode == Computer.Mode.BROWSER && Settings.resolution() == -1) {
                mCustomResolution = true;
                float scaleX = mWidth / (float) Settings.customWidth;
                float scaleY = mHeight / (float) Settings.customHeight;
                mCustomScale = Math.min(scaleX, scaleY);
                mScaledWidth = Settings.customWidth * mCustomScale;
                mScaledHeight = Settings.customHeight * mCustomScale;
                mScale = 2.0f / Math.min(mScaledWidth, mScaledHeight);
                mClipRect.set(mWidth / 2.0f - Settings.customWidth / 2.0f * mCustomScale,
                        mHeight / 2.0f - Settings.customHeight / 2.0f * mCustomScale,
                        mWidth / 2.0f + Settings.customWidth / 2.0f * mCustomScale,
                        mHeight / 2.0f + Settings.customHeight / 2.0f * mCustomScale);
            } else {
                mCustomResolution = false;
                mScale = 2.0f / mSize;
                mCustomScale = 1.0f;
            }

            // The density is divided by mCustomScale so the Computer works in custom-resolution
            // pixels; errors are passed to the UI thread for a dialog.
            mComputer = new Computer(getContext(), mComputerMode, mWidth, mHeight,
                    mDensity / mCustomScale,
                    (Computer.ErrorType type) -> mActivity.runOnUiThread(() -> displayErrorMessage(type)));

            // A Computer with no phases is dropped, which leaves the whole view inert.
            if (mComputer.getNumPhases() == 0) {
                mComputer = null;
            } else {
                // Each listener posts to the UI thread, so the result fields are only changed on
                // the main thread.
                mComputer.setOnBitmapUpdateListener((Result result) -> mActivity.runOnUiThread(() -> receiveResult(result)));
                mComputer.setOnPartialBitmapUpdateListener((Result result) -> mActivity.runOnUiThread(() -> setPartialResult(result)));
                mComputer.setOnBitmapReplaceListener((Result result) -> mActivity.runOnUiThread(() -> replaceResult(result)));
            }

            // Discards the bitmap computed for the old size; with a Computer present mResult is
            // then null, so the location is sent as a full replace.
            setResult(null);

            if (mCurrentLocation != null) {
                if (mResult == null) {
                    onLocationReplaced();
                } else {
                    onLocationChanged();
                }
            }

            // The listener runs after the new scale values are set and before computing resumes.
            if (mOnSizeChangedListener != null)
                mOnSizeChangedListener.run();

            if (mComputer != null)
                mComputer.resumeComputing();
        }
    }

    /**
     * stopMove sends a final request before the Computer is paused; the animator is also halted so
     * no zoom steps run while paused.
     */
    public void pauseComputing() {
        if (mComputer != null) {
            stopMove();
            mComputer.pauseComputing();
            pauseTimer();
        }
    }

    public void resumeComputing() {
        if (mComputer != null) {
            // Manual moves end on resume; an automatic zoom carries on because the timer restarts.
            if (mMoveMode.isManual())
                stopMove();
            mComputer.resumeComputing();
            resumeTimer();
        }
    }

    private void pauseTimer() {
        if (mComputer != null && mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
    }

    private void resumeTimer() {
        if (mComputer != null && mAnimator != null && !mAnimator.isRunning()) {
            mAnimator.start();
        }
    }

    public void onLocationChanged() {
        // The request is built before the transformation is normalized, so it carries the
        // transformation as it stood.
        onLocationChanged(Request.createChange(mCurrentLocation, mMoveMode));
        mCurrentLocation.transformation.normalize();
    }

    public void onLocationChanged(AreaType adjustArea, int maxQuality) {
        onLocationChanged(Request.createChange(mCurrentLocation, mMoveMode, adjustArea, maxQuality));
    }

    /**
     * REPLACE drops the current picture, CHANGE keeps it and caps quality at 8, and REPAINT reuses
     * the geometry; any other type sends nothing. The randomize parameters travel with the
     * request.
     */
    public void onLocationRandomized(RandomizeLocation.RandomizeParams params, Request.Type requestType) {
        if (mComputer != null) {
            AreaType adjustArea = params.getAdjustArea();
            Request request;
            switch (requestType) {
                case REPLACE:
                    request = Request.createReplace(mCurrentLocation, adjustArea);
                    setResult(null);
                    break;
                case CHANGE:
                    request = Request.createChange(mCurrentLocation, mMoveMode, adjustArea, 8);
                    break;
                case REPAINT:
                    request = Request.createRepaint(mCurrentLocation, adjustArea);
                    break;
                default:
                    return;
            }

            request.randomizeParams = params;
            onLocationChanged(request);
        }
    }

    /**
     * Cancels a pending auto-zoom start, so startAutoZoomInOnBitmapReceived must be called after
     * the request it waits for. The matrices are rebuilt at once so the existing bitmaps follow
     * the new location until new ones arrive.
     */
    protected void onLocationChanged(Request request) {
        if (mComputer != null) {
            mStartAutoZoomInOnBitmapReceived = false;
            mComputer.sendRequest(request);
            computeDrawMatrices();
            invalidate();
        }
    }

    /**
     * Any move is ended and the picture cleared before a full recompute is requested.
     */
    public void onLocationReplaced() {
        if (mComputer != null) {
            stopMove();
            setResult(null);
            onLocationChanged(Request.createReplace(mCurrentLocation));
        }
    }

    public void onPaletteChanged() {
        onPaletteChangedWithAdjust(AreaType.NONE);
    }

    /**
     * Only colours change, so no draw matrix needs to be recomputed.
     */
    public void onPaletteChangedWithAdjust(AreaType adjustArea) {
        if (mComputer != null) {
            mComputer.sendRequest(Request.createRepaint(mCurrentLocation, adjustArea));
        }
    }

    /**
     * The zoom starts in receiveResult once a main result exists.
     */
    public void startAutoZoomInOnBitmapReceived(double destinationZoom) {
        mStartAutoZoomInOnBitmapReceived = true;
        mDestinationZoom = destinationZoom;
    }

    /**
     * Sorted ascending by zoom for zoom in and descending for zoom out. At five frames one goes:
     * when zooming out, the first frame if it is already deeper than the current zoom, otherwise
     * the middle one, whose bitmap is freed. Example: zoom-in frames at zooms 2, 4, 8, 16, 32 lose
     * 8.
     */
    private void addFrame(Result frame) {

        mFrameList.add(frame);
        Collections.sort(mFrameList, mMoveMode.isAutoZoomIn() ? mZoomInComparator : mZoomOutComparator);

        if (mFrameList.size() == 5) {
            if (mMoveMode == MoveMode.AUTO_ZOOM_OUT && mFrameList.get(0).location.zoom > mCurrentLocation.zoom)
                mFrameList.remove(0);
            else
                mFrameList.remove(2).disposeBitmap();

            Collections.sort(mFrameList, mMoveMode.isAutoZoomIn() ? mZoomInComparator : mZoomOutComparator);
        }
    }

    /**
     * The first result is always shown. During an auto zoom later results are only buffered, and
     * autoZoomIn or autoZoomOut decides when to show them; in all other modes they replace the
     * picture.
     */
    protected void receiveResult(Result result) {

        if (mComputer == null) {
            return;
        }

        if (mResult == null)
            setResult(result);
        else if (mMoveMode == MoveMode.AUTO_ZOOM_OUT)
            addFrame(result);
        else if (mMoveMode.isAutoZoomIn())
            addFrame(result);
        else
            setResult(result);

        if (mResult != null && mStartAutoZoomInOnBitmapReceived) {
            mZoomInToDestination = true;
            startAutoZoom(MoveMode.AUTO_ZOOM_IN);
            mStartAutoZoomInOnBitmapReceived = false;
        }
    }

    /**
     * Frees the old main bitmap. A caller that wants to keep the old result, as the frame swaps
     * do, must null mResult before calling.
     */
    protected void setResult(Result result) {

        if (mComputer == null) {
            return;
        }
        setPartialResult(null);
        if (mResult != null) mResult.disposeBitmap();
        if (result != null) {
            mResult = result;
            computeDrawMatrix(result, mMatrix);
        } else
            mResult = null;
        invalidate();
    }

    /**
     * A null argument just clears the partial picture. While not moving, the main result adopts
     * the partial result's location and any replacement bitmap; while moving, partial results are
     * dropped at once.
     */
    protected void setPartialResult(Result partialResult) {
        if (mComputer == null) {
            return;
        }

        if (partialResult == null) {
            if (mPartialResult != null) mPartialResult.disposeBitmap();
            mPartialResult = null;
            invalidate();
        } else if (!mMoveMode.isMoving()) {
            if (mResult != null) {
                // the main result takes over the partial result's location
                mResult.location = partialResult.location;
                // a replacement bitmap becomes the main result's bitmap
                if (partialResult.replacementBitmap != null) {
                    mResult.bitmap = partialResult.replacementBitmap;
                    computeDrawMatrix(mResult, mMatrix);
                    // The partial result stops referring to the bitmap that now belongs to the
                    // main result.
                    partialResult.replacementBitmap = null;
                }
            }
            if (mPartialResult != null) mPartialResult.disposeBitmap();
            mPartialResult = partialResult;
            computeDrawMatrix(partialResult, mPartialMatrix);
            invalidate();
        } else {
            partialResult.disposeBitmap();
        }
    }

    /**
     * The matrix and the partial picture are left as they are.
     */
    protected void replaceResult(Result result) {
        if (mComputer == null) {
            return;
        }
        if (mResult != null) mResult.disposeBitmap();
        mResult = result;
        invalidate();
    }

    private void disposePreviousResult() {
        if (mPreviousResult != null) {
            mPreviousResult.disposeBitmap();
            mPreviousResult = null;
        }
    }

    /**
     * Null when nothing has been computed yet.
     */
    public Bitmap getImageBitmap() {
        return (mResult == null) ? null : mResult.getNoGuardBitmap();
    }

    /**
     * Drawing order is main bitmap, then the fading previous frame, then the partial bitmap on
     * top; in custom resolution everything is clipped to mClipRect between save and restore.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (mCustomResolution) {
            canvas.save();
            canvas.clipRect(mClipRect);
        }

        if (mResult != null)
            canvas.drawBitmap(mResult.bitmap, mMatrix, null);

        // The fade runs only in automatic moves and only for previous frames of quality 2 or less.
        if (mMoveMode.isAuto() && mPreviousResult != null && mPreviousResult.quality <= 2) {
            // fade out the previous frame after a frame change
            int blendTime;
            // When zooming in with an auto-adjusting, non-solid paint, the fade lasts as long as
            // the zoom takes to grow by 1.5 times. Example: a speed of 0.002 per ms gives ln 1.5 /
            // ln 1.002, about 202 ms.
            if (mMoveMode != MoveMode.AUTO_ZOOM_OUT && ((mCurrentLocation.extPaint.autoAdjust &&
                    mCurrentLocation.extPaint.paintMode != BuiltInPaintMode.SOLID.pm)
                    || (mCurrentLocation.intPaint.autoAdjust &&
                    mCurrentLocation.intPaint.paintMode != BuiltInPaintMode.SOLID.pm))) {
                blendTime = (int) (Math.log(1.5) / Math.log(1 + Settings.getRealTimeZoomSpeed()));
            } else {
                blendTime = FULL_BLEND_TIME;
            }
            // With blendTime 150 and time 75, alpha is 255 - 19125/150 = 128. The previous frame
            // is drawn only when computeClip says it covers the whole view.
            int time = (int) (System.currentTimeMillis() - mFrameChangeTime) + 15;
            if (time < blendTime) {
                if (computeClip(mPreviousResult.location) <= 0) {
                    computeDrawMatrix(mPreviousResult, mPreviousMatrix);
                    int alpha = 255 - time * 255 / blendTime;
                    mPreviousPaint.setAlpha(alpha);
                    canvas.drawBitmap(mPreviousResult.bitmap, mPreviousMatrix, mPreviousPaint);
                }
            }
        }

        if (mPartialResult != null) {
            canvas.drawBitmap(mPartialResult.bitmap, mPartialMatrix, null);
        }

        if (mCustomResolution) {
            canvas.restore();
        }
    }

    /**
     * Formats each value with two decimals, giving for example "[1.00, 2.50, ]".
     */
    private String floatArrayToString(float[] array) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (float value : array) {
            sb.append(String.format(Locale.US, "%.2f, ", value));
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Builds the matrix that maps a result's bitmap onto the screen for mCurrentLocation.
     * zoomFactor above 1 means the view is zoomed deeper than the result, so the bitmap is
     * stretched about the view centre; the location offset, in pixels and run through the reverse
     * transformation, becomes a translation.
     */
    private void computeDrawMatrix(Result actualResult, Matrix matrix) {
        double zoomFactor = mCurrentLocation.zoom / actualResult.location.zoom;
        double shiftX = actualResult.location.x.subtract(mCurrentLocation.x) * mCurrentLocation.zoom / (2 * mScale);
        double shiftY = actualResult.location.y.subtract(mCurrentLocation.y) * mCurrentLocation.zoom / (2 * mScale);

        mCurrentLocation.transformation.applyReverseTo(shiftX, shiftY);
        double shiftXt = mCurrentLocation.transformation.xt;
        double shiftYt = mCurrentLocation.transformation.yt;

        // The bitmap has 1/quality of the display resolution, so it is stretched by quality times
        // the display scale. Example: 270 pixels wide at quality 4 and display scale 1 spans 1080
        // pixels.
        int quality = (actualResult.location.effect == BuiltInEffect.NONE.effect) ? actualResult.quality : 1; // with an effect, quality is always 1
        int scaledWidth = (int) Math.round(actualResult.bitmap.getWidth() * quality * mComputer.getDisplayScale());
        int scaledHeight = (int) Math.round(actualResult.bitmap.getHeight() * quality * mComputer.getDisplayScale());
        float h = actualResult.bitmap.getHeight();
        float w = actualResult.bitmap.getWidth();

        // Source corners in order: top-left, bottom-left, bottom-right, top-right, matching the
        // destination corners.
        mSrcPoints[0] = 0;
        mSrcPoints[1] = 0;

        mSrcPoints[2] = 0;
        mSrcPoints[3] = h;

        mSrcPoints[4] = w;
        mSrcPoints[5] = h;

        mSrcPoints[6] = w;
        mSrcPoints[7] = 0;

        // Moves the picture by half a displayed pixel up and left. Example: quality 4 and display
        // scale 1 give -2; quality 1 gives Math.round(-0.5) = 0.
        double halfDisplayedPixel = Math.round(-quality * mComputer.getDisplayScale() / 2);

        float x1, y1, x2, y2, x3, y3, x4, y4;
        // Like the branch below, but scaled about the centre of the letterboxed custom image and
        // in custom pixels.
        if (mCustomResolution) {
            int cH = mHeight;
            float csH = mScaledHeight;
            float csk = mCustomScale;
            int cW = mWidth;
            float csW = mScaledWidth;
            y2 = (float) (cH / 2.0 + (scaledHeight * csk - csH / 2.0) * zoomFactor + halfDisplayedPixel * csk);
            x3 = (float) (cW / 2.0 + (scaledWidth * csk - csW / 2.0) * zoomFactor + halfDisplayedPixel * csk);
            x1 = (float) (cW / 2.0 - csW / 2.0 * zoomFactor + halfDisplayedPixel * csk);
            y1 = (float) (cH / 2.0 - csH / 2.0 * zoomFactor + halfDisplayedPixel * csk);
            x2 = x1;
            y3 = y2;
            x4 = x3;
            y4 = y1;
        } else {
            int cH = mHeight;
            double cf = (1 - zoomFactor);
            int cW = mWidth;
            // Example: width 1080, scaledWidth 1080, zoomFactor 2 and no half-pixel shift give x1
            // = 540 * (1 - 2) = -540 and x3 = 540 + 540 * 2 = 1620, twice the width about the
            // centre.
            x1 = x2 = (float) (cW / 2.0 * cf + halfDisplayedPixel);
            x3 = x4 = (float) (cW / 2.0 + (scaledWidth - cW / 2.0) * zoomFactor + halfDisplayedPixel);
            y1 = y4 = (float) (cH / 2.0 * cf + halfDisplayedPixel);
            y2 = y3 = (float) (cH / 2.0 + (scaledHeight - cH / 2.0) * zoomFactor + halfDisplayedPixel);
        }

        mDstPoints[0] = x1;
        mDstPoints[1] = y1;

        mDstPoints[2] = x2;
        mDstPoints[3] = y2;

        mDstPoints[4] = x3;
        mDstPoints[5] = y3;

        mDstPoints[6] = x4;
        mDstPoints[7] = y4;

        // When the transformations differ, the corners are moved by the result's transformation
        // and then back through the current one, both centred on the view; the drag parts are
        // reset afterwards.
        if (!mCurrentLocation.transformation.isEqual(actualResult.location.transformation)) {
            mCurrentLocation.transformation.setCenter(mWidth / 2.0, mHeight / 2.0);
            actualResult.location.transformation.setCenter(mWidth / 2.0, mHeight / 2.0);

            actualResult.location.transformation.applyTo(mDstPoints);
            mCurrentLocation.transformation.applyReverseTo(mDstPoints);

            mCurrentLocation.transformation.resetDrag();
            actualResult.location.transformation.resetDrag();
        }

        matrix.setPolyToPoly(mSrcPoints, 0, mDstPoints, 0, 4);
        matrix.postTranslate((float) shiftXt, (float) shiftYt);

        // With zoomFactor 1 and scaleOverhead 1 the factor is 0, so the centre shift adds nothing.
        double centerShiftFactor = zoomFactor * actualResult.request.scaleOverhead - 1;
        matrix.postTranslate((float) (centerShiftFactor * mCenterShiftX), (float) (centerShiftFactor * mCenterShiftY));
    }

    protected void computeDrawMatrices() {
        if (mResult != null) computeDrawMatrix(mResult, mMatrix);
        if (mPartialResult != null) computeDrawMatrix(mPartialResult, mPartialMatrix);
    }

    /**
     * The mode is set to OFF before the final request so that request is built as a still one. It
     * asks for quality 8, except after an auto move whose picture is less than a quarter
     * uncovered, where the current phase is kept. Buffered frames and the fading frame are freed.
     */
    void stopMove() {

        if (mComputer == null) return;

        if (mMoveMode.isMoving()) {
            int quality = 8;
            if (mMoveMode.isAuto() && mResult != null && computeClip(mResult.location) < CLIP_LIMIT_FOR_DRAG_CORRECTION)
                quality = mResult.phase;
            mMoveMode = MoveMode.OFF;
            onLocationChanged(AreaType.NONE, quality);
            disposePreviousResult();
            for (Result frame : mFrameList)
                frame.disposeBitmap();
            mFrameList.clear();
            mComputer.reduceBitmapsCapacity();
        }
    }

    protected void startMove(MoveMode newMoveMode) {
        if (newMoveMode != mMoveMode) {

            mMoveMode = newMoveMode;
        }
    }

    /**
     * Starts with an empty frame list and no fading frame.
     */
    protected void startAutoZoom(MoveMode newMoveMode) {
        mFrameList.clear();
        disposePreviousResult();
        startMove(newMoveMode);
    }

    /**
     * Returns how much of the view a result at location leaves uncovered, as the larger of the
     * horizontal and vertical fractions; zero or less means it covers the view. Example: width
     * 1000 and a result at half the current zoom give lW 2000 and a 500 pixel margin; a 300 pixel
     * shift gives -0.2, a 700 pixel shift 0.2.
     */
    private double computeClip(Location location) {
        double shiftX = Math.abs(location.x.subtract(mCurrentLocation.x) * mCurrentLocation.zoom / (2 * mScale));
        double shiftY = Math.abs(location.y.subtract(mCurrentLocation.y) * mCurrentLocation.zoom / (2 * mScale));
        mCurrentLocation.transformation.applyReverseTo(shiftX, shiftY);
        shiftX = Math.abs(mCurrentLocation.transformation.xt);
        shiftY = Math.abs(mCurrentLocation.transformation.yt);

        double lW = mWidth * mCurrentLocation.zoom / location.zoom;
        double lH = mHeight * mCurrentLocation.zoom / location.zoom;

        double zoomClipX = (shiftX - (lW - mWidth) / 2) / (double) mWidth;
        double zoomClipY = (shiftY - (lH - mHeight) / 2) / (double) mHeight;

        return Math.max(zoomClipX, zoomClipY);
    }

    /**
     * Also true during a zoom in once the view is more than 4 times deeper than the picture.
     */
    protected boolean checkClipForQuickCorrection() {
        if (mResult != null) {
            if (computeClip(mResult.location) > CLIP_LIMIT_FOR_DRAG_CORRECTION)
                return true;

            if (mMoveMode.isAutoZoomIn() && mCurrentLocation.zoom / mResult.location.zoom > 4)
                return true;
        }
        return false;
    }

    /**
     * The base version applies the factor through changeZoom and sends a change request; it does
     * not use timeChange or realZoomSpeed.
     */
    protected void performAutoZoom(long timeChange, double zoomChangeProjection, double realZoomSpeed) {
        mCurrentLocation.changeZoom(zoomChangeProjection);
        onLocationChanged();
    }

    /**
     * Ends within 0.001% of the destination, snapping to it exactly. Speed eases with the octaves
     * left: two or more give full speed; fewer blend it with 0.00005 per ms, so one octave gives
     * half of each.
     */
    private void autoZoomIn(long timeChange) {

        if (mCurrentLocation.zoom >= mDestinationZoom * 0.99999) {
            mCurrentLocation.zoom = mDestinationZoom;
            stopMove();
            onDestinationZoomReached();
            return;
        }

        double targetZoomPart = Math.log(mDestinationZoom / mCurrentLocation.zoom) / Math.log(2);
        if (targetZoomPart > 2)
            targetZoomPart = 1;
        else
            targetZoomPart /= 2;
        double realZoomSpeed = targetZoomPart * Settings.getRealTimeZoomSpeed() + (1 - targetZoomPart) * 0.00005f;

        // Factor per tick, e.g. (1.001)^16 is about 1.016 for 16 ms; it is clamped so the zoom
        // does not overshoot the destination.
        double zoomChangeProjection = Math.pow(1 + realZoomSpeed, timeChange);
        if (mCurrentLocation.zoom * zoomChangeProjection > mDestinationZoom)
            zoomChangeProjection = mDestinationZoom / mCurrentLocation.zoom;
        performAutoZoom(timeChange, zoomChangeProjection, realZoomSpeed);

        if (!mFrameList.isEmpty()) {
            // Without a main result the lowest-zoom frame is shown at once.
            if (mResult == null) {
                setResult(mFrameList.get(0));
                disposePreviousResult();
                mFrameList.remove(0);
            } else {
                Result best = null;
                double bestClip = 1.0E99;

                double clip = computeClip(mResult.location);
                double currentZoomFactor = mCurrentLocation.zoom / mResult.location.zoom;

                // A better frame is looked for only once the view is over 1.5 times deeper than
                // the picture or the picture no longer covers it.
                boolean findBest = currentZoomFactor > 1.5 || clip > 0;

                if (findBest) {
                    for (Result frame : mFrameList) {
                        double frameClip = computeClip(frame.location);
                        // The smallest clip wins while nothing covers yet; past 1.5 times deeper,
                        // each covering frame takes over, so the deepest covering frame in the
                        // ascending list wins.
                        if ((0 < bestClip && frameClip < bestClip) || (frameClip <= 0 && currentZoomFactor > 1.5)) {
                            bestClip = frameClip;
                            best = frame;
                        }
                    }
                }

                if (best != null) {
                    currentZoomFactor = mCurrentLocation.zoom / mResult.location.zoom;
                    // The swap needs a smaller clip than now, or a clip within a limit that grows
                    // with depth: 0.0001 below 2 times, and (f - 2) / 4 + 0.0001 from there, e.g.
                    // 0.5001 at 4 times.
                    if (bestClip < clip || bestClip <= (currentZoomFactor < 2 ? 0.0001 : ((currentZoomFactor - 2) / 4 + 0.0001))) {

                        // Frames before the chosen one are freed, the chosen one leaves the list,
                        // and deeper ones stay.
                        ArrayList<Result> newFrameList = new ArrayList<>();
                        boolean afterBest = false;
                        for (Result frame : mFrameList) {
                            if (afterBest)
                                newFrameList.add(frame);
                            else {
                                if (frame != best) {
                                    frame.disposeBitmap();
                                    BaseActivity._log("FRAME SKIPPED");
                                } else {
                                    afterBest = true;
                                }
                            }
                        }
                        mFrameList = newFrameList;
                        Collections.sort(mFrameList, mZoomInComparator);

                        BaseActivity._log(String.format(Locale.US, "FRAME UPDATED zoomFactor=%.3f-->%.3f clip=%.3f-->%.3f {%d} LOC=%s",
                                currentZoomFactor, mCurrentLocation.zoom / best.location.zoom, clip, bestClip, best.request.id, best.location.toString()));

                        // The old picture becomes the fading frame; mResult is nulled first so
                        // setResult does not free its bitmap.
                        disposePreviousResult();
                        mPreviousResult = mResult;
                        mResult = null;
                        mFrameChangeTime = System.currentTimeMillis();
                        setResult(best);
                    }
                }
            }
        }
    }

    /**
     * Mirror of autoZoomIn with a factor below 1; there is no clamp, so an overshoot is corrected
     * on the next tick by snapping to the destination.
     */
    private void autoZoomOut(long timeChange) {

        if (mCurrentLocation.zoom <= mDestinationZoom * 1.00001) {
            mCurrentLocation.zoom = mDestinationZoom;
            stopMove();
            return;
        }

        double targetZoomPart = Math.log(mCurrentLocation.zoom / mDestinationZoom) / Math.log(2);
        if (targetZoomPart > 2)
            targetZoomPart = 1;
        else
            targetZoomPart /= 2;
        double realZoomSpeed = targetZoomPart * Settings.getRealTimeZoomSpeed() + (1 - targetZoomPart) * 0.00005f;

        double zoomChangeProjection = Math.pow(1 - realZoomSpeed, timeChange);
        performAutoZoom(timeChange, zoomChangeProjection, realZoomSpeed);

        if (!mFrameList.isEmpty()) {

            if (mResult == null) {
                setResult(mFrameList.get(0));
                mFrameList.remove(0);
            } else {
                double p = Math.pow(1 + Settings.getRealTimeZoomSpeed(), 600);

                Result best = null;
                double clip = computeClip(mResult.location);
                // A frame must beat the current picture's clip, or, once a covering frame has been
                // chosen, also cover the view and be at most 1.5 times shallower than the view.
                double bestClip = clip;

                for (Result frame : mFrameList) {
                    double z = mCurrentLocation.zoom / frame.location.zoom;
                    double frameClip = computeClip(frame.location);
                    if ((bestClip > 0 && frameClip < bestClip) || (best != null && bestClip <= 0 && frameClip <= 0 && z <= 1.5)) {
                        bestClip = frameClip;
                        best = frame;
                    }
                }

                if (best != null) {
                    // As in autoZoomIn, earlier frames are freed and only frames after the chosen
                    // one remain.
                    ArrayList<Result> newFrameList = new ArrayList<>();
                    boolean afterBest = false;
                    for (Result frame : mFrameList) {
                        if (afterBest)
                            newFrameList.add(frame);
                        else {
                            if (frame != best) {
                                frame.disposeBitmap();
                                BaseActivity._log("FRAME SKIPPED");
                            } else {
                                afterBest = true;
                            }
                        }
                    }
                    mFrameList = newFrameList;
                    Collections.sort(mFrameList, mZoomOutComparator);

                    BaseActivity._log(String.format(Locale.US, "FRAME UPDATED %s zoomFactor=%.3f (%.3f)", clip > 0 ? "CLIP" : "",
                                    mCurrentLocation.zoom / best.location.zoom, mResult.location.zoom / best.location.zoom));
                    disposePreviousResult();
                    mPreviousResult = mResult;
                    mResult = null;
                    mFrameChangeTime = System.currentTimeMillis();
                    setResult(best);
                }
            }
        }
    }

    /**
     * Only automatic modes react to the timer; every other mode ignores the tick.
     */
    protected void onTimer(long timeChange) {

        if (mMoveMode.isAutoZoomIn())
            autoZoomIn(timeChange);

        else if (mMoveMode == MoveMode.AUTO_ZOOM_OUT) {
            autoZoomOut(timeChange);
        }
    }

    /**
     * An out-of-memory error with a high custom resolution offers a reset: when the dialog is
     * closed in a Browser, the resolution is set back, a notice is flagged and the activity
     * recreated. Any other error gets a generic restart message.
     */
    public void displayErrorMessage(Computer.ErrorType errorType) {

        if (errorType == Computer.ErrorType.OUT_OF_MEMEORY && Settings.customHighResolution) {
            UiTools.showErrorMessage(mActivity, "Out of memory.\nPlease reduce custom image resolution in the Settings.", dialog -> {
                if (mActivity instanceof Browser) {
                    Settings.setResolution100(mActivity);
                    Browser.displayResolutionResetMessage = true;
                    mActivity.recreate();
                }
            });
        } else {
            UiTools.showDialogMessage(mActivity, "Sorry, an unexpected error occurred.\nPlease restart the app.");
        }
    }

    /**
     * Hook called after an auto zoom in has stopped at its destination; empty here.
     */
    protected void onDestinationZoomReached() {
    }
}
