/*
 * A custom Android view that draws a slider made of a back button, a thumb on a track, a forward
 * button and a tool button, and edits the value of one of several registered ScrollBarConfig
 * objects at a time. calculatePosition and calculateValue convert between the config's value and a
 * normalized position in [0, 1], using linear, base-10 logarithmic or square-root scaling whose
 * constants switchToConfiguration precomputes. onTouchEvent turns touches into modes: dragging the
 * thumb, stepping with the end buttons (accelerated by a TimeAnimator while held), long-pressing
 * the thumb to open a value popup, or clicking the tool. Touches held farther from the bar scale
 * movement down for fine tuning, and changes reach the config's listener together with the current
 * mode. init must run before the view is sized or drawn, because computeLayout and onDraw use the
 * paints and paths it creates.
 */
package pl.y0.mandelbrotbrowser.tools;

import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.browser.Browser;
import pl.y0.mandelbrotbrowser.image.ImageFactory;
import pl.y0.mandelbrotbrowser.location.AreaType;
import pl.y0.mandelbrotbrowser.location.param.ParamValues;
import pl.y0.mandelbrotbrowser.location.param.Parameter;
import pl.y0.mandelbrotbrowser.mblan.DataType;
import pl.y0.mandelbrotbrowser.mblan.TypedValue;
import pl.y0.mandelbrotbrowser.settings.Settings;

public class ScrollBar extends View {
    /**
     * Interaction state set by onTouchEvent; it picks which end button onDraw highlights and
     * whether the thumb is compressed, and it is passed to value change listeners so they can tell
     * ongoing edits from finished ones.
     */
    public enum Mode {
        IDLE, THUMB_PRESS, THUMB_DRAG, BACK_PRESSED, FWD_PRESSED, TOOL_PRESSED;

        /**
         * True for the states in which the value actively changes: a drag or a held end button,
         * but not a plain thumb press or tool press.
         */
        public boolean isMoving() {
            return this == THUMB_DRAG || this == BACK_PRESSED || this == FWD_PRESSED;
        }
    }

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    public enum Direction {
        NORMAL, REVERSED;

        /**
         * Sign multiplier, +1 for NORMAL and -1 for REVERSED, used to turn a back or forward press
         * into a step on the value.
         */
        public int getDirection() {
            return this == NORMAL ? 1 : -1;
        }
    }

    public enum ToolPlacement {
        BEGIN, END
    }

    /**
     * Chooses the mapping between the value range and the normalized thumb position; see
     * calculatePosition and calculateValue for the formulas.
     */
    public enum ScaleType  {
        LINEAR, LOGARITHMIC_10, SQRT
    }

    private Orientation mOrientation = Orientation.HORIZONTAL;
    private Direction mDirection = Direction.NORMAL;
    private boolean mBarVisible = true;
    private boolean mToolVisible = false;
    private ToolPlacement mToolPlacement = ToolPlacement.END;
    private Bitmap mToolBitmap, mToolBitmapVert;
    /**
     * Keyed by configId, so addConfiguration with an existing id replaces the earlier entry.
     */
    private HashMap<Integer, ScrollBarConfig> mConfigs = new HashMap<>();
    private int mCurrentConfigId = -1;
    private ScrollBarConfig mCurrentConfig = null;
    /**
     * Scratch copy of the value taken before a change, so that onThumbPositionChange and
     * setIntPosition fire onValueChanged only when the value really differs.
     */
    private TypedValue mOldValue = new TypedValue(0);
    /**
     * Normalized position in [0, 1] in value order; drawing and hit testing apply mDirection, so
     * with REVERSED a position of 0.2 draws the thumb 80 percent of the way along the track.
     */
    private double mPosition = 0;
    /**
     * Step counter used by the end buttons: for INT configs it is the integer value itself, and
     * for DOUBLE configs it is an index from 0 to mPxEffectiveLength - 1 into evenly spaced
     * positions.
     */
    private int mIntPosition;
    /**
     * mWidth is the bar's thickness and mLength its extent along the sliding axis; onSizeChanged
     * assigns them according to orientation.
     */
    private int mWidth = 0;
    private int mLength = 0;
    /**
     * Number of discrete DOUBLE positions: the thumb's travel in pixels times PX_STEPS, so one
     * step moves the thumb a fifth of a pixel.
     */
    private int mPxEffectiveLength;
    private int mBarWidth;
    private int mCornerRadius;
    private int mThumbWidth;
    private int mThumbLength;
    /**
     * Coordinates along the length axis, set by computeLayout: tool button start, back button
     * start, start of the track the thumb moves in, and that track's length including one thumb.
     */
    private int mToolPosition;
    private int mStartThumbPosition;
    private int mBarPosition;
    private int mBarLength;
    private RectF mRect = null;
    private RectF mIntRect = null;
    private Path mTriangleBack, mTriangleFwd;
    private Paint mBarPaint, mBarBorderPaint, mEndPaint, mThumbPaint, mThumbDarkPaint, mThumbBorderPaint, mTrianglePaint,
            mTextPaint;
    private Bitmap mInteriorThumbIcon, mExteriorThumbIcon;
    private Rect mLabelRect, mLabelHeightRect;
    private String mDisplayLabel, mShortDisplayLabel, mOnlyValueDisplayLabel,
            mNormalizedLabel, mNormalizedShortLabel,
            mNormalizedOnlyValueLabel;
    private Mode mMode = Mode.IDLE;
    /**
     * Stays true while an end button press has not yet become a long press; on release it decides
     * whether Browser.resetPreviousScrollbarConfigIdChange is called.
     */
    private boolean mSingleThumbTap = false;
    private OnToolClickListener mOnToolClickListener = null;
    /**
     * Time of the last listener notification while an end button is held; onValueChanged uses it
     * to keep notifications at least 100 ms apart.
     */
    private long mThumbPressEventTime = 0;
    /**
     * Sample text with an ascender and a descender; its bounds give a label height that centers
     * text vertically regardless of the actual label.
     */
    private static final String NORMALIZED_HEIGHT_LABEL = "Ay";
    private static final float FINE_TUNING_MARGIN = 1f;
    private static final int THUMB_DRAG_MARGIN = 4;
    /**
     * Milliseconds. Holding an end button longer than LONG_PRESS_TIME starts repeated steps,
     * holding the thumb twice as long opens the value popup, and after FINE_TUNE_TIME more the
     * stepping accelerates.
     */
    private static long LONG_PRESS_TIME = 500;
    private static long FINE_TUNE_TIME = 3000;
    private static final int PX_STEPS = 5;
    /**
     * Fraction of the track at either end within which ending a drag or an end button press on a
     * dynamic config asks the config to shift its range.
     */
    private static float DYNAMIC_RANGE_ADJUST_MARGIN = 0.1F;
    /**
     * Finger position with fine tuning applied: each move adds the real movement scaled by 0.1 to
     * the power mTouchDist, so this position can lag behind the finger.
     */
    private double mEffectiveTouchPos;
    private double mPreviousTouchPos;
    private float mPreviousTouchDist;
    /**
     * How far the touch is from the bar, in bar widths beyond the first, as computed in
     * onTouchEvent; 0 means on or near the bar.
     */
    private float mTouchDist;
    private float mThumbDragMargin;
    private TimeAnimator mAnimator;
    /**
     * Snapshot of mPosition at touch down, compared on release to tell which way a drag on a
     * dynamic config went.
     */
    private double mThumbPressStartLogicalPosition;
    private float mThumbPressStartPxPosition;
    private long mThumbPressStartTime;
    /**
     * Step index and DOUBLE value recorded just after the first step of an end button press;
     * long-press steps are added to these rather than to the current value, so repeated animator
     * ticks do not compound.
     */
    private int mEndPressStartIntPosition;
    private double mEndPressStartDoubleValue;
    /**
     * log10 of the current config's bounds for LOGARITHMIC_10 and square roots of its bounds for
     * SQRT, filled by switchToConfiguration and computeLogScale.
     */
    private double mMinExp, mMaxExp;
    private double mMinSqrt, mMaxSqrt;
    private float mThumbBorderWidth;

    public interface OnToolClickListener {
        void onToolClick(int configId);
    }
    public interface OnValueChangeListener {
        void onValueChange(ScrollBarConfig scrollBarConfig, Mode mode);
    }

    public ScrollBar(Context context) {
        super(context);
    }

    public ScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Drops every config flagged fromParameter. If the current config was among them, the first
     * key left in the map's iteration order becomes current, so at least one other config must
     * remain.
     */
    public void removeParamConfigs() {
        List<Integer> toRemove = new LinkedList<>();
        for (ScrollBarConfig s : mConfigs.values()) {
            if (s.fromParameter) toRemove.add(s.configId);
        }
        for (Integer configId : toRemove) {
            mConfigs.remove(configId);
            if (mCurrentConfigId == configId) mCurrentConfig = null;
        }
        if (mCurrentConfig == null) {
            switchToConfiguration(new LinkedList<>(mConfigs.keySet()).get(0));
        }
    }

    public int getCurrentConfigId() {
        return mCurrentConfigId;
    }

    public ScrollBarConfig getCurrentConfig() {
        return mCurrentConfig;
    }

    public ScrollBarConfig getConfig(int configId) {
        return mConfigs.get(configId);
    }

    public HashMap<Integer, ScrollBarConfig> getConfigs() {
        return mConfigs;
    }

    /**
     * Only INT and DOUBLE configs are accepted; any other type throws. The first config added
     * becomes current.
     */
    public void addConfiguration(ScrollBarConfig config) {
        if (config.dataType != DataType.INT && config.dataType != DataType.DOUBLE) {
            throw new RuntimeException("Illegal config datatype");
        }
        mConfigs.put(config.configId, config);
        if (mCurrentConfig == null) {
            switchToConfiguration(config.configId);
        }
    }

    public void switchToConfiguration(int configId) {
        switchToConfiguration(configId, false);
    }

    /**
     * Unknown ids are ignored. Switching to the current id does nothing unless force is set, in
     * which case scale constants, position and label are rebuilt.
     */
    public void switchToConfiguration(int configId, boolean force) {
        if (!mConfigs.containsKey(configId) || (!force && configId == mCurrentConfigId)) return;

        mCurrentConfigId = configId;
        mCurrentConfig = mConfigs.get(configId);
        mDirection = mCurrentConfig.mDirection;

        // Precomputes the scale constants; LINEAR needs none. For an INT log scale the lower bound
        // is floored at 0.4 so that a minimum of 0 still has a logarithm, matching the 0.4 that
        // calculatePosition uses for a value of 0; min 0 and max 1000 give mMinExp ≈ -0.398 and
        // mMaxExp = 3.
        if (mCurrentConfig.dataType == DataType.INT) {
            switch (mCurrentConfig.mScaleType) {
                case LOGARITHMIC_10:
                    mMinExp = Math.log10(Math.max(0.4, mCurrentConfig.minIntValue));
                    mMaxExp = Math.log10(mCurrentConfig.maxIntValue);
                    break;
                // A range that spans zero uses a symmetric square-root scale: mMaxSqrt is the root
                // of the larger magnitude and zero sits at the middle of the track. With min -100
                // and max 25, mMaxSqrt = 10, so 25 sits at 0.75 and -100 at 0.
                case SQRT:
                    if (mCurrentConfig.minIntValue < 0 && mCurrentConfig.maxIntValue > 0) {
                        mMinSqrt = 0;
                        mMaxSqrt = Math.pow(Math.max(Math.abs(mCurrentConfig.minIntValue),
                                Math.abs(mCurrentConfig.maxIntValue)), 0.5);
                    } else {
                        mMinSqrt = Math.pow(mCurrentConfig.minIntValue, 0.5);
                        mMaxSqrt = Math.pow(mCurrentConfig.maxIntValue, 0.5);
                    }
            }
        } else if (mCurrentConfig.dataType == DataType.DOUBLE) {
            switch (mCurrentConfig.mScaleType) {
                case LOGARITHMIC_10:
                    computeLogScale();
                    break;
                case SQRT:
                    if (mCurrentConfig.minDoubleValue < 0 && mCurrentConfig.maxDoubleValue > 0) {
                        mMinSqrt = 0;
                        mMaxSqrt = Math.pow(Math.max(Math.abs(mCurrentConfig.minDoubleValue),
                                Math.abs(mCurrentConfig.maxDoubleValue)), 0.5);
                    } else {
                        mMinSqrt = Math.pow(mCurrentConfig.minDoubleValue, 0.5);
                        mMaxSqrt = Math.pow(mCurrentConfig.maxDoubleValue, 0.5);
                    }
            }
        }

        // The constants must be set before calculatePosition reads them; the label and the redraw
        // then follow the new position.
        calculatePosition(true);
        setDisplayLabel();
        invalidate();
    }

    /**
     * Log exponents of the DOUBLE bounds; this is also rerun after a dynamic range change, because
     * the bounds move.
     */
    private void computeLogScale() {
        mMinExp = Math.log10(mCurrentConfig.minDoubleValue);
        mMaxExp = Math.log10(mCurrentConfig.maxDoubleValue);
    }

    /**
     * Asks a dynamic config to move its range in the given direction; exponents and position are
     * recomputed only if the config reports a change.
     */
    private void adjustDynamicScale(int direction) {
        if (mCurrentConfig.dynamic && mCurrentConfig.adjustDynamicRange(direction)) {
            computeLogScale();
            calculatePosition(true);
        }
    }

    /**
     * Lets the config adjust its magnitude. The view state is rebuilt only when configId is the
     * current config; any other config gets rebuilt on its next switch.
     */
    public void adjustDynamicScaleForConfig(int configId) {
        ScrollBarConfig config = getConfig(configId);
        if (!config.dynamic) return;
        config.adjustMagnitude();
        if (configId == mCurrentConfigId) {
            computeLogScale();
            calculatePosition(true);
            setDisplayLabel();
            invalidate();
        }
    }

    /**
     * Loads the tool icon plus a copy rotated by 90 degrees for vertical drawing, creates the
     * paints, rects and paths, and connects the animator to onLongPressTimeUpdate. The text paint
     * copies size and typeface from the given TextView so the label matches it.
     */
    public void init(TextView measureTextView) {
        mToolBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.outline_build_white_18);
        Matrix matrix = new Matrix();  matrix.postRotate(90);
        mToolBitmapVert = Bitmap.createBitmap(mToolBitmap, 0, 0, mToolBitmap.getWidth(), mToolBitmap.getHeight(), matrix, true);
        mInteriorThumbIcon = ImageFactory.getThumbIcon(AreaType.INTERIOR);
        mExteriorThumbIcon = ImageFactory.getThumbIcon(AreaType.EXTERIOR);
        mThumbBorderWidth = 1;

        mBarPaint = new Paint();
        mBarPaint.setColor(getResources().getColor(R.color.BarColor));
        mBarBorderPaint = new Paint();
        mBarBorderPaint.setColor(ContextCompat.getColor(getContext(), R.color.ButtonColor));
        mBarBorderPaint.setStrokeWidth(mThumbBorderWidth);
        mBarBorderPaint.setStyle(Paint.Style.STROKE);
        mBarBorderPaint.setAntiAlias(true);
        mEndPaint = new Paint();
        mEndPaint.setColor(ContextCompat.getColor(getContext(), R.color.ButtonColor));
        mEndPaint.setAntiAlias(true);
        mThumbPaint = new Paint();
        mThumbPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        mThumbPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mThumbPaint.setAntiAlias(true);
        mThumbDarkPaint = new Paint();
        mThumbDarkPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccentDarker));
        mThumbDarkPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mThumbDarkPaint.setAntiAlias(true);
        mThumbBorderPaint = new Paint();
        mThumbBorderPaint.setColor(Color.argb(128, 128, 128, 128));
        mThumbBorderPaint.setStrokeWidth(mThumbBorderWidth);
        mThumbBorderPaint.setStyle(Paint.Style.STROKE);
        mThumbBorderPaint.setAntiAlias(true);
        mTrianglePaint = new Paint();
        mTrianglePaint.setColor(Color.argb(255, 255, 255, 255));
        mTrianglePaint.setStrokeWidth(1.5f * getResources().getDisplayMetrics().density);
        mTrianglePaint.setStyle(Paint.Style.STROKE);
        mTrianglePaint.setAntiAlias(true);
        mTextPaint = new Paint();
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setColor(Color.argb(255, 255, 255, 255));
        mTextPaint.setTextSize(measureTextView.getTextSize());
        mTextPaint.setTypeface(measureTextView.getTypeface());

        mRect = new RectF();
        mIntRect = new RectF();
        mTriangleBack = new Path();
        mTriangleFwd = new Path();
        mLabelRect = new Rect();
        mLabelHeightRect = new Rect();
        mTextPaint.getTextBounds(NORMALIZED_HEIGHT_LABEL, 0, NORMALIZED_HEIGHT_LABEL.length(), mLabelHeightRect);


        // The 4 dp drag margin converted to pixels.
        mThumbDragMargin = THUMB_DRAG_MARGIN * getResources().getDisplayMetrics().density;
        mAnimator = new TimeAnimator();
        // The animator reports total elapsed time since start, so onLongPressTimeUpdate sees the
        // time since the press began.
        mAnimator.setTimeListener( (animation, totalTime, deltaTime) -> onLongPressTimeUpdate(totalTime));
    }

    /**
     * Tool placement and visibility change where the buttons and the track sit, so these setters
     * rerun computeLayout before redrawing.
     */
    public void setToolPlacement(ToolPlacement toolPlacement) {
        mToolPlacement = toolPlacement;
        computeLayout();
        invalidate();
    }

    public ToolPlacement getToolPlacement() {
        return mToolPlacement;
    }

    public void setToolVisibility(boolean toolVisible) {
        mToolVisible = toolVisible;
        computeLayout();
        invalidate();
    }

    /**
     * Layout stays as it is; with the bar hidden, onDraw skips everything after the tool and
     * onTouchEvent accepts only touches on the tool.
     */
    public void setBarVisibility(boolean barVisible) {
        mBarVisible = barVisible;
        invalidate();
    }

    public boolean isBarVisible() {
        return mBarVisible;
    }

    /**
     * Only recomputes with the existing mWidth and mLength; the next onSizeChanged reassigns them
     * from the view's width and height.
     */
    public void setOrientation(Orientation orientation) {
        mOrientation = orientation;
        computeLayout();
    }

    public void setOnToolClickListener(OnToolClickListener onToolClickListener) {
        mOnToolClickListener = onToolClickListener;
    }

    /**
     * Derives all sizes from the thickness: mWidth 100 gives a bar 55 thick, a thumb 80 wide and
     * 90 long, and corners of 10. With the tool at END and visible on a length of 1000: back
     * button 0..90, track 90..820 (mBarLength 730), forward button 820..910, tool from 911, and
     * mPxEffectiveLength = (730 - 90) * 5 = 3200.
     */
    public void computeLayout() {
        // Returns until the view has a size.
        if (mWidth == 0) return;
        mBarWidth = (int) (0.55 * mWidth);
        mThumbWidth = (int) (0.8 * mWidth);
        mThumbLength = (int) (0.9 * mWidth);
        mCornerRadius = (int) (0.1 * mWidth);
        // When the tool sits at the beginning and is visible, the back button moves one thumb
        // length in; when the tool is hidden, the back button starts at 0.
        if (mToolPlacement == ToolPlacement.BEGIN) {
            mStartThumbPosition = mToolVisible ? mThumbLength : 0;
            mToolPosition = 0;
            // With the tool at the beginning, the layout runs tool, back button, then bar starting
            // one thumb length after the back button.
            mBarPosition = mStartThumbPosition + mThumbLength;
        } else {
            mStartThumbPosition = 0;
            // At END the tool takes the last thumb length of the view.
            mToolPosition = mLength - mThumbLength + 1;
            mBarPosition = mThumbLength;
        }
        // The track is what remains after the two end buttons and, if it is visible, the tool,
        // each one thumb length long.
        mBarLength = mToolVisible ? mLength - mThumbLength * 3 : mLength - mThumbLength * 2;

        // Back arrow: an open triangle whose tip at x = 0 points toward the start, a third of the
        // thumb width deep and two fifths of it tall, moved a third of the way into the back
        // button; y is relative to the center line that onDraw translates to.
        mTriangleBack.reset();
        mTriangleBack.lineTo(mThumbWidth / 3f, - mThumbWidth / 5f);
        mTriangleBack.lineTo(mThumbWidth / 3f, mThumbWidth / 5f);
        mTriangleBack.lineTo(0f, 0f);
        mTriangleBack.offset(mStartThumbPosition + mThumbLength / 3f, 0f);

        // Mirror image with its tip toward the end, placed a third of a thumb before the far edge
        // of the forward button.
        mTriangleFwd.reset();
        mTriangleFwd.lineTo(-mThumbWidth / 3f, -mThumbWidth / 5f);
        mTriangleFwd.lineTo(-mThumbWidth / 3f, mThumbWidth / 5f);
        mTriangleFwd.lineTo(0f, 0f);
        mTriangleFwd.offset(mBarPosition + mBarLength + mThumbLength - mThumbLength / 3.f, 0);

        mPxEffectiveLength = (mBarLength - mThumbLength) * PX_STEPS;
        // Refreshes mPosition and, for DOUBLE configs, the step index, which depends on the new
        // mPxEffectiveLength.
        if (mCurrentConfig != null) calculatePosition(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Ignores size passes with a zero dimension.
        if (w == 0 || h == 0) return;
        mWidth = mOrientation == Orientation.HORIZONTAL ? getHeight() : getWidth();
        mLength = mOrientation == Orientation.HORIZONTAL ? getWidth() : getHeight();
        computeLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before the first layout.
        if (mWidth == 0) return;
        Bitmap toolBitmap;
        // Below, x runs along the length and y = 0 is the bar's center line. For VERTICAL the
        // canvas is rotated so the length axis runs from the bottom of the view to the top,
        // matching onTouchEvent, which maps y to mLength - 1 - y; the tool bitmap is the
        // pre-rotated copy.
        if (mOrientation == Orientation.HORIZONTAL) {
            canvas.translate(0, mWidth / 2f);
            toolBitmap = mToolBitmap;
        } else {
            canvas.rotate(-90);
            canvas.translate(-mLength, mWidth / 2f);
            toolBitmap = mToolBitmapVert;
        }

        if (mBarVisible) {
            // The background runs from the middle of the first end piece to the middle of the
            // last, behind the buttons.
            mRect.set(mThumbLength / 2f, - mBarWidth / 2f, mLength - mThumbLength / 2f, mBarWidth / 2f);
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBarPaint);
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBarBorderPaint);
        }

        // One rect is reused and shifted along for the tool, back button, thumb and forward
        // button. The tool is drawn one pixel short, and right++ restores the full thumb length
        // for the pieces that follow.
        mRect.set(0, -mThumbWidth / 2f, mThumbLength - 1, mThumbWidth / 2f);
        mRect.offset(mToolPosition, 0);
        canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mEndPaint);
        canvas.drawBitmap(toolBitmap, mToolPosition + mThumbLength / 2f - toolBitmap.getWidth()/2f,
                -toolBitmap.getHeight() / 2f, null);

        mRect.offset(-mToolPosition, 0);
        mRect.right++;

        if (mBarVisible) {
            boolean onlyThumb;
            float leftCompress, rightCompress;
            float dx, inset, centerX, centerY;
            int labelHeight;

            // The back button is filled with the thumb color while it is held.
            mRect.offset(mStartThumbPosition, 0);
            if (mMode == Mode.BACK_PRESSED) {
                canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mThumbPaint);
                canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mThumbBorderPaint);
            } else {
                canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mEndPaint);
            }

            // While the thumb is pressed or dragged from off the bar, it is drawn narrower on each
            // side by a factor of sqrt(mTouchDist / 15) of its length, capped at 0.45; a touch 1
            // unit off gives about 0.26, and the cap is reached near 3.
            onlyThumb = (mMode == Mode.THUMB_DRAG || mMode == Mode.THUMB_PRESS) && mTouchDist > 0;
            leftCompress = (float) (onlyThumb ? Math.min(0.45f, Math.pow(mTouchDist / 15f, 0.5)) : 0d);
            rightCompress = (float) (onlyThumb ? Math.min(0.45f, Math.pow(mTouchDist / 15f, 0.5)) : 0d);

            leftCompress *= mThumbLength;
            rightCompress *= mThumbLength;

            // Offset of the thumb within the track; with REVERSED it is measured from the far end.
            dx = (float) ((mBarLength - mThumbLength) * (mDirection == Direction.NORMAL  ? mPosition : 1 - mPosition));
            mRect.offset(mThumbLength + dx, 0);

            if (onlyThumb) {
                mRect.left += leftCompress;
                mRect.right -= rightCompress;
            }

            inset = mBarWidth * 0.2f;
            mIntRect.set(mRect);
            mIntRect.top += inset;
            mIntRect.bottom -= inset;
            mIntRect.left += inset;
            mIntRect.right -= inset;

            // Without advanced features every thumb looks the same. Otherwise interior configs get
            // the darker paint, and interior or exterior configs get an icon that is hidden while
            // the thumb is compressed.
            AreaType areaType = Settings.advancedFeaturesEnabled() ? mCurrentConfig.areaType : AreaType.BOTH;
            switch (areaType) {
                case BOTH:
                    canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mThumbPaint);
                    canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mThumbBorderPaint);
                    break;
                case INTERIOR:
                case EXTERIOR:
                    Bitmap iconThumb;
                    canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius,
                            areaType == AreaType.INTERIOR ? mThumbDarkPaint : mThumbPaint);
                    canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mThumbBorderPaint);
                    if (!onlyThumb) {
                        iconThumb = areaType == AreaType.INTERIOR ? mInteriorThumbIcon : mExteriorThumbIcon;
                        centerX = (mRect.left + mRect.right) / 2.f;
                        centerY = (mRect.top + mRect.bottom) / 2.f;
                        // The rotation about the icon's center cancels the canvas rotation so the
                        // icon keeps its horizontal orientation, and it is undone right after.
                        if (mOrientation == Orientation.VERTICAL) canvas.rotate(90, centerX, centerY);
                        canvas.drawBitmap(iconThumb, centerX - iconThumb.getWidth() / 2f, centerY - iconThumb.getHeight() / 2f, null);
                        if (mOrientation == Orientation.VERTICAL) canvas.rotate(-90, centerX, centerY);
                    }
                    break;
            }

            // Undoes the compression so the next offset starts from the full thumb rect.
            if (onlyThumb) {
                mRect.left -= leftCompress;
                mRect.right += rightCompress;
            }

            // Moves from the thumb to the forward button, which always starts at mBarPosition +
            // mBarLength.
            mRect.offset(mBarLength - dx, 0);

            if (mMode == Mode.FWD_PRESSED) {
                canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mThumbPaint);
                canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mThumbBorderPaint);
            } else {
                canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mEndPaint);
            }

            canvas.drawPath(mTriangleBack, mTrianglePaint);
            canvas.drawPath(mTriangleFwd, mTrianglePaint);

            // Picks the longest label that fits. Widths are measured on copies with every digit
            // replaced by 0, so the choice and the centering do not jitter as digits change: the
            // full label if it fits the track minus one thumb, else the short label if it fits the
            // track, else only the value.
            String sb = mDisplayLabel;
            mTextPaint.getTextBounds(mNormalizedLabel, 0, mNormalizedLabel.length(), mLabelRect);
            if (mLabelRect.right - mLabelRect.left > mBarLength - mThumbLength) {
                sb = mShortDisplayLabel;
                mTextPaint.getTextBounds(mNormalizedShortLabel, 0, mNormalizedShortLabel.length(), mLabelRect);
                if (mLabelRect.right - mLabelRect.left > mBarLength) {
                    sb = mOnlyValueDisplayLabel;
                    mTextPaint.getTextBounds(mNormalizedOnlyValueLabel, 0, mNormalizedOnlyValueLabel.length(), mLabelRect);
                }
            }
            labelHeight = mLabelHeightRect.bottom - mLabelHeightRect.top;

            // Centered horizontally on the track; the baseline places the bounds of the sample
            // text symmetrically around the center line.
            canvas.drawText(sb, Math.round(mBarPosition + mBarLength / 2f - (mLabelRect.right - mLabelRect.left) / 2f),
                    labelHeight / 2f - mLabelHeightRect.bottom, mTextPaint);
        }
    }

    /**
     * Returns an empty string for unknown ids.
     */
    public String getFormattedValue(int configId) {
        ScrollBarConfig config = mConfigs.get(configId);
        return config != null ? config.getFormattedValue() : "";
    }

    /**
     * Builds the "label = value" and "shortLabel = value" forms plus digit-normalized copies,
     * which onDraw uses to measure widths.
     */
    private void setDisplayLabel() {
        mOnlyValueDisplayLabel = mCurrentConfig.getFormattedValue();
        mNormalizedOnlyValueLabel = mOnlyValueDisplayLabel.replaceAll("[0-9]", "0");
        mDisplayLabel = String.format(Locale.US, "%s = %s",
                mCurrentConfig.label, mOnlyValueDisplayLabel);
        mNormalizedLabel = mDisplayLabel.replaceAll("[0-9]", "0");

        mShortDisplayLabel = String.format(Locale.US, "%s = %s",
                mCurrentConfig.shortLabel,  mOnlyValueDisplayLabel);
        mNormalizedShortLabel = mShortDisplayLabel.replaceAll("[0-9]", "0");
    }

    /**
     * Maps the current value into mPosition. Log: (log10(v) - mMinExp) / (mMaxExp - mMinExp), so
     * min 0, max 1000 and value 10 give (1 + 0.398) / 3.398 ≈ 0.41. A negative minimum under SQRT
     * gives 0.5 + 0.5 * sign(v) * sqrt(|v|) / mMaxSqrt. Passing false leaves mIntPosition alone so
     * an ongoing step count is kept.
     */
    private void calculatePosition(boolean setIntPosition) {
        double val, min, max;
        if (mCurrentConfig.dataType == DataType.INT) {
            val = mCurrentConfig.value.intValue;
            min = mCurrentConfig.minIntValue;
            max = mCurrentConfig.maxIntValue;
        } else {
            val = mCurrentConfig.value.doubleReValue;
            min = mCurrentConfig.minDoubleValue;
            max = mCurrentConfig.maxDoubleValue;
        }

        switch (mCurrentConfig.mScaleType) {
            case LOGARITHMIC_10:
                // Zero has no logarithm, so an integer zero is placed at 0.4
                if (mCurrentConfig.dataType == DataType.INT && val == 0) val = 0.4;
                mPosition = (Math.log10(val) - mMinExp) / (mMaxExp - mMinExp);
                break;
            case SQRT:
                if (min < 0) {
                    mPosition = 0.5 * Math.signum(val) * Math.pow(Math.abs(val), 0.5) / mMaxSqrt + 0.5;
                    break;
                }
                // For a non-negative range the position is linear in the square root of the value.
                val = Math.pow(val, 0.5);
                mPosition = (val - mMinSqrt) / (mMaxSqrt - mMinSqrt);
                break;
            case LINEAR:
                mPosition = (val - min) / (max - min);
                break;
        }
        // For DOUBLE configs the step index is the nearest of mPxEffectiveLength evenly spaced
        // positions: 0.57 with 3200 gives round(3199 * 0.57) = 1823.
        if (setIntPosition) {
            if (mCurrentConfig.dataType == DataType.INT) {
                mIntPosition = mCurrentConfig.value.intValue;
            } else {
                mIntPosition = (int) Math.round((mPxEffectiveLength - 1) * mPosition);
            }
        }
    }

    /**
     * Inverse of calculatePosition: turns mPosition into a value and rounds it for INT. With a
     * negative minimum under SQRT, v = sign(p - 0.5) * (mMaxSqrt * (p - 0.5) / 0.5)^2, so mMaxSqrt
     * 10 and p = 0.75 give 25.
     */
    private void calculateValue(boolean setIntPosition) {
        if (mCurrentConfig.dataType == DataType.INT) {
            switch (mCurrentConfig.mScaleType) {
                case LOGARITHMIC_10:
                    mCurrentConfig.setValue((int) Math.round(Math.pow(10, mMinExp + mPosition * (mMaxExp - mMinExp))));
                    break;
                case SQRT:
                    int val;
                    if (mCurrentConfig.minIntValue < 0) {
                        val = (int) Math.round(
                                Math.signum(mPosition - 0.5) * Math.pow(mMaxSqrt * (mPosition - 0.5) / 0.5, 2));
                    } else {
                        val = (int) Math.round(Math.pow(mMinSqrt + mPosition * (mMaxSqrt - mMinSqrt), 2));
                    }
                    mCurrentConfig.setValue(val);
                    break;
                case LINEAR:
                    mCurrentConfig.setValue((int) Math.round(mCurrentConfig.minIntValue
                            + mPosition * (mCurrentConfig.maxIntValue - mCurrentConfig.minIntValue)));
                    break;
            }
            if (setIntPosition) {
                mIntPosition = mCurrentConfig.value.intValue;
            }
        } else {
            // For DOUBLE configs the step index is taken from the position before the value is
            // stored.
            if (setIntPosition) {
                mIntPosition = (int) Math.round((mPxEffectiveLength - 1) * mPosition);
            }
            switch (mCurrentConfig.mScaleType) {
                case LOGARITHMIC_10:
                    mCurrentConfig.setValue(Math.pow(10, mMinExp + mPosition * (mMaxExp - mMinExp)));
                    break;
                case SQRT:
                    double val;
                    if (mCurrentConfig.minDoubleValue < 0) {
                        val = Math.signum(mPosition - 0.5) * Math.pow(mMaxSqrt * (mPosition - 0.5) / 0.5, 2);
                    } else {
                        val = Math.pow(mMinSqrt + mPosition * (mMaxSqrt - mMinSqrt), 2);
                    }
                    mCurrentConfig.setValue(val);
                    break;
                case LINEAR:
                    mCurrentConfig.setValue(mCurrentConfig.minDoubleValue
                            + mPosition * (mCurrentConfig.maxDoubleValue - mCurrentConfig.minDoubleValue));
                    break;
            }
        }
    }

    /**
     * When the id is the current config, routes through the overload that also updates position,
     * label and display; otherwise only the stored config changes. No listener is called here.
     */
    public void setValue(int configId, int valInt) {
        if (configId == mCurrentConfigId) {
            setValue(valInt);
        } else {
            mConfigs.get(configId).setValue(valInt);
        }
    }

    public void setValue(int configId, double valDbl) {
        if (configId == mCurrentConfigId) {
            setValue(valDbl);
        } else {
            mConfigs.get(configId).setValue(valDbl);
        }
    }

    public void setValue(int valInt) {
        mCurrentConfig.setValue(valInt);
        calculatePosition(true);
        setDisplayLabel();
        invalidate();
    }

    /**
     * Dynamic configs recompute their log exponents first, so the new position uses the config's
     * current bounds.
     */
    public void setValue(double valDbl) {
        mCurrentConfig.setValue(valDbl);
        if (mCurrentConfig.dynamic) computeLogScale();
        calculatePosition(true);
        setDisplayLabel();
        invalidate();
    }

    /**
     * Values of any other data type are ignored.
     */
    public void setValue(TypedValue value) {
        switch (value.dataType) {
            case INT:
                setValue(value.intValue);
                break;
            case DOUBLE:
                setValue(value.doubleReValue);
                break;
        }
    }

    private void setValue(int configId, TypedValue value) {
        if (configId == mCurrentConfigId) {
            setValue(value);
        } else {
            mConfigs.get(configId).setValue(value);
        }
    }

    /**
     * For each parameter, a missing stored value or one of the wrong type falls back to the
     * parameter's default. Listeners are not notified.
     */
    public void setParametersValues(List<Parameter> parameters, ParamValues paramValues) {
        TypedValue value;
        for (Parameter param : parameters) {
            value = paramValues.getValue(param.name);
            if (value == null || value.dataType != param.dataType) {
                value = param.getDefaultValue();
            }
            setValue(param.scrollBarConfigId, value);
        }
    }

    /**
     * Same as setParametersValues, but it uses the interior default and the interior paint mode
     * config of each parameter.
     */
    public void setIntPaintParametersValues(List<Parameter> parameters, ParamValues paramValues) {
        TypedValue value;
        for (Parameter param : parameters) {
            value = paramValues.getValue(param.name);
            if (value == null || value.dataType != param.dataType) {
                value = param.getDefaultValueInterior();
            }
            setValue(param.intPaintModeScrollBarConfigId, value);
        }
    }

    /**
     * A tool press does not count as an ongoing scroll touch.
     */
    public boolean isTouchOngoing() {
        return mMode != Mode.IDLE && mMode != Mode.TOOL_PRESSED;
    }

    int getPxEffectiveLength() {
        return mPxEffectiveLength;
    }

    /**
     * Turns a touch coordinate into a position with the thumb centered on it, clamped to [0, 1].
     * With mBarPosition 90, mBarLength 730 and a thumb of 90, a touch at 500 gives (410 - 45) /
     * 640 ≈ 0.57, or 0.43 when REVERSED. Listeners hear only of real value changes, but the thumb
     * is redrawn either way.
     */
    private void onThumbPositionChange(double position) {
        double deltaPos = position - mBarPosition;
        mPosition = Math.min(1, Math.max(0, (deltaPos - 0.5 * mThumbLength)
                / (mBarLength - mThumbLength) ));
        if (mDirection == Direction.REVERSED) mPosition = 1 - mPosition;
        mOldValue.copyFrom(mCurrentConfig.value);
        calculateValue(true);
        if (!mCurrentConfig.value.equals(mOldValue)) {
            onValueChanged();
        }
        invalidate();
    }

    /**
     * Moves by step index. For INT the index is the value itself: mIntPosition is read back from
     * the stored value, and the position is recomputed without overwriting it. For DOUBLE the
     * index is clamped to [0, mPxEffectiveLength - 1] and the value is derived from it.
     */
    private void setIntPosition(int newPos) {
        mOldValue.copyFrom(mCurrentConfig.value);
        if (mCurrentConfig.dataType == DataType.INT) {
            mCurrentConfig.setValue(newPos);
            mIntPosition = mCurrentConfig.value.intValue;
            calculatePosition(false);
        } else {
            newPos = Math.min(mPxEffectiveLength - 1, Math.max(0, newPos));
            mIntPosition = newPos;
            mPosition = (double) mIntPosition / (mPxEffectiveLength - 1);
            calculateValue(false);
        }
        if (!mCurrentConfig.value.equals(mOldValue)) {
            onValueChanged();
        }
        invalidate();
    }

    /**
     * Stores the value through setValue, which relabels and redraws, then notifies only if the
     * stored double ends up different from before.
     */
    private void setDoubleValueWithOnChange(double newValue) {
        double oldValue = mCurrentConfig.value.doubleReValue;
        if (newValue != oldValue) BaseActivity._log("SCROLLBAR " + newValue);
        setValue(newValue);
        if (mCurrentConfig.value.doubleReValue != oldValue) onValueChanged();
    }

    /**
     * DOUBLE configs with a defined precision step by the config's step in value units; all others
     * move one step index, which is one unit for INT and one of mPxEffectiveLength positions for
     * DOUBLE.
     */
    private void changePositionByStep(int steps) {
        if (mCurrentConfig.dataType == DataType.DOUBLE && mCurrentConfig.precision != ScrollBarConfig.PRECISION_UNDEFINED) {
            double oldValue = mCurrentConfig.value.doubleReValue;
            setDoubleValueWithOnChange(oldValue + steps * mCurrentConfig.getStep());
        } else {
            setIntPosition(mIntPosition + steps);
        }
    }

    /**
     * Notifies the current config's listener with the current mode. The label and the redraw
     * update even when the notification is skipped.
     */
    private void onValueChanged() {
        boolean skipEvent = false;  // Limits events while an end button is held
        if (mMode == Mode.BACK_PRESSED || mMode == Mode.FWD_PRESSED) {
            long curTime = System.currentTimeMillis();
            // For example, ticks at 0, 60 and 120 ms notify at 0 and 120 ms only.
            if (curTime < mThumbPressEventTime + 100) {
                skipEvent = true;
            } else {
                mThumbPressEventTime = curTime;
            }
        }
        if (!skipEvent) {
            if (mCurrentConfig.mOnValueChangeListener != null) {
                mCurrentConfig.mOnValueChangeListener.onValueChange(mCurrentConfig, mMode);
            }
        }
        setDisplayLabel();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action;
        float pos, dx;
        action = event.getActionMasked();

        // pos is the coordinate along the length; for vertical bars it counts from the bottom.
        pos = mOrientation == Orientation.HORIZONTAL ? event.getX() : mLength - 1 - event.getY();
        mTouchDist = mOrientation == Orientation.HORIZONTAL ? event.getY() : event.getX();
        // mTouchDist is 0 within one bar width of the center line and grows by 1 for each further
        // width; with mWidth 100, a touch 250 px from the center gives 1.5.
        mTouchDist = Math.max(0, Math.abs(mTouchDist - mWidth / 2.f) / mWidth - 1);

        // With the bar hidden, only touches on the tool are accepted
        if (action == MotionEvent.ACTION_DOWN && !mBarVisible) {
            if (!mToolVisible || pos < mToolPosition || pos >= mToolPosition + mThumbLength) {
                return false;
            }
        }

        if (action == MotionEvent.ACTION_DOWN) {
            // thumbEnd equals the thumb's drawn left edge (back button start plus one thumb length
            // plus the offset), so the thumb test below covers the thumb itself.
            dx = (float) ((mBarLength - mThumbLength) * (mDirection == Direction.NORMAL ? mPosition : 1 - mPosition));
            float thumbStart = dx + mStartThumbPosition;
            float thumbEnd = thumbStart + mThumbLength;

            // The tests run in order: tool, back button with 15 percent extra reach, forward
            // button reaching 15 percent back into the track, then the thumb. A touch anywhere
            // else on the track makes the thumb jump there.
            if (mToolVisible && mToolPosition <= pos && pos < mToolPosition + mThumbLength) {
                mMode = Mode.TOOL_PRESSED;
            } else if (mStartThumbPosition <= pos && pos < mStartThumbPosition + 1.15 * mThumbLength) {
                // The first step is taken at once. The start index and value are recorded after
                // it, so long-press steps build on them, and the animator starts timing the hold.
                mMode = Mode.BACK_PRESSED;
                mSingleThumbTap = true;
                changePositionByStep(-mDirection.getDirection());
                mEndPressStartIntPosition = mIntPosition;
                if (mCurrentConfig.dataType == DataType.DOUBLE) {
                    mEndPressStartDoubleValue = mCurrentConfig.value.doubleReValue;
                }
                mAnimator.start();
            } else if (mBarPosition + mBarLength - 0.15 * mThumbLength <= pos
                    && pos < mBarPosition + mBarLength + mThumbLength) {
                mMode = Mode.FWD_PRESSED;
                mSingleThumbTap = true;
                changePositionByStep(mDirection.getDirection());
                mEndPressStartIntPosition = mIntPosition;
                if (mCurrentConfig.dataType == DataType.DOUBLE) {
                    mEndPressStartDoubleValue = mCurrentConfig.value.doubleReValue;
                }
                mAnimator.start();
            } else if (thumbEnd <= pos && pos <= thumbEnd + mThumbLength) {
                // A press on the thumb waits: enough movement turns it into a drag, and holding
                // still opens the value popup.
                mMode = Mode.THUMB_PRESS;
                mThumbPressStartPxPosition = pos;
                mEffectiveTouchPos = pos;
                mPreviousTouchPos = pos;
                mPreviousTouchDist = 0;
                mThumbPressStartLogicalPosition = mPosition;
                mThumbPressStartTime = System.currentTimeMillis();
                mAnimator.start();
            } else {
                // A touch on the track outside the thumb becomes a drag at once and centers the
                // thumb on the finger.
                mMode = Mode.THUMB_DRAG;
                mEffectiveTouchPos = pos;
                mPreviousTouchPos = pos;
                mPreviousTouchDist = 0;
                mThumbPressStartLogicalPosition = mPosition;
                onThumbPositionChange(pos);
            }

        } else if (action == MotionEvent.ACTION_MOVE) {
            float movementMargin;
            // Find effective event position based on distance/movement
            double moveDelta = (pos - mPreviousTouchPos) * Math.pow(0.1, mTouchDist);
            // At mTouchDist 1 a finger movement of 10 px adds 1 px; at 2 it adds 0.1 px.
            mEffectiveTouchPos += moveDelta;
            mPreviousTouchPos = pos;
            mPreviousTouchDist = mTouchDist;

            if (mMode == Mode.THUMB_DRAG) {
                onThumbPositionChange(mEffectiveTouchPos);
            } else {
                // A press must move past a margin before it becomes a drag: 4 dp times (mTouchDist
                // + 4) during the first 200 ms (500 ms when off the bar), and plain 4 dp
                // afterwards.
                if (System.currentTimeMillis() - mThumbPressStartTime >
                        (mTouchDist > 0 ? 500 : 200)) {
                    movementMargin = mThumbDragMargin;
                } else {
                    movementMargin = mThumbDragMargin * (mTouchDist + 4f);
                }
                if (mMode == Mode.THUMB_PRESS && Math.abs(pos - mThumbPressStartPxPosition) >= movementMargin) {
                    // Off the bar, the effective position restarts from the thumb's current
                    // center, so the thumb does not jump toward the finger and later moves are
                    // scaled down. On the bar it is the finger's own accumulated position.
                    if (mTouchDist > 0) {
                        mEffectiveTouchPos = mBarPosition + (mBarLength - mThumbLength)
                                * (mDirection == Direction.NORMAL ? mPosition : 1 - mPosition)
                                + 0.5 * mThumbLength;
                    }
                    // Cancelling the animator stops the long-press countdown.
                    if (mAnimator.isRunning()) mAnimator.cancel();
                    mMode = Mode.THUMB_DRAG;
                    onThumbPositionChange(mEffectiveTouchPos);
                }
            }
            invalidate();

        } else if (action == MotionEvent.ACTION_UP) {
            // The tool fires only if the finger is still over it on release.
            if (mMode == Mode.TOOL_PRESSED) {
                if (mToolPosition <= pos && pos < mToolPosition + mThumbLength
                        && mOnToolClickListener != null) {
                    mOnToolClickListener.onToolClick(mCurrentConfigId);
                }
                mMode = Mode.IDLE;
            } else if (mMode != Mode.IDLE) {
                // Keeps the released mode, because mMode is set to IDLE before the listener is
                // called.
                ScrollBar.Mode mode = mMode;
                // Every release of a press, drag or end button offers the long-press tip. A thumb
                // long press resets the mode to IDLE before release, so it never reaches this
                // branch, and onThumbLongPress suppresses the tip for the session.
                new DialogBuilder(getContext(), DialogBuilder.Warning.SCROLLBAR_THUMB_LONGPRESS_INFO,
                        "You may also long press the scrollbar thumb to enter the value directly with the keyboard.", true)
                        .setPositiveButton(R.string.button_ok, true, null)
                        .setCancelable(true)
                        .setTitle("Tip")
                        .show();
                // Dynamic configs shift their range when a drag ends within 10 percent of an end
                // it moved toward, or when an end button is released with the position within 10
                // percent of that button's side. This runs before mMode is reset because it tests
                // the mode.
                if (mCurrentConfig.dynamic) {
                    if (mMode == Mode.THUMB_DRAG) {
                        if (mPosition < mThumbPressStartLogicalPosition && mPosition < 0 + DYNAMIC_RANGE_ADJUST_MARGIN) {
                            adjustDynamicScale(-1);
                        } else if (mPosition > mThumbPressStartLogicalPosition && mPosition > 1 - DYNAMIC_RANGE_ADJUST_MARGIN) {
                            adjustDynamicScale(1);
                        }
                    } else if (mMode == Mode.BACK_PRESSED && mPosition < 0 + DYNAMIC_RANGE_ADJUST_MARGIN) {
                        adjustDynamicScale(-1);
                    } else if (mMode == Mode.FWD_PRESSED && mPosition > 1 - DYNAMIC_RANGE_ADJUST_MARGIN) {
                        adjustDynamicScale(1);
                    }
                }
                mMode = Mode.IDLE;
                invalidate();
                // The final notification carries IDLE so listeners know the edit ended. The reset
                // is skipped only after a single tap on an end button.
                if (mCurrentConfig.mOnValueChangeListener != null) {
                    mCurrentConfig.mOnValueChangeListener.onValueChange(mCurrentConfig, mMode);
                    if ((mode != Mode.FWD_PRESSED && mode != Mode.BACK_PRESSED) || !mSingleThumbTap) {
                        Browser.resetPreviousScrollbarConfigIdChange();
                    }
                }
            }
            // Stops any long-press stepping that is still running.
            if (mAnimator.isRunning()) mAnimator.cancel();

        } else if (action == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture returns to IDLE without a notification or a range adjustment.
            mMode = Mode.IDLE;
            if (mAnimator.isRunning()) mAnimator.cancel();
        }

        return true;
    }

    /**
     * Receives the time since the press began. For held end buttons nothing happens until 500 ms;
     * then there is one step per 250 ms for the next 3000 ms (12 steps), followed by extra steps
     * of min((t / 250)^1.3, 0.0001 * t * range), where t is the time beyond that. For example,
     * 5000 ms on an INT range of 100 gives 12 + min(10, 15) = 22 steps.
     */
    private void onLongPressTimeUpdate(long deltaTime) {
        int steps, range;

        if (mMode == Mode.BACK_PRESSED || mMode == Mode.FWD_PRESSED) {
            // Determine value range
            if (mCurrentConfig.dataType == DataType.INT) {
                range = mCurrentConfig.maxIntValue - mCurrentConfig.minIntValue;
            } else {
                range = mPxEffectiveLength;
            }

            if (deltaTime > LONG_PRESS_TIME) {
                mSingleThumbTap = false;
                deltaTime -= LONG_PRESS_TIME;
                if (deltaTime < FINE_TUNE_TIME) {
                    steps = (int) (deltaTime / 250);
                } else {
                    steps = (int) (FINE_TUNE_TIME / 250);
                    deltaTime -= FINE_TUNE_TIME;
                    steps += Math.min((int) Math.pow(deltaTime / 250.d, 1.3), (int) (0.0001 * deltaTime * range));
                }
                BaseActivity._log(String.format(Locale.US, "SCROLL delta=%d range=%d", steps, range));
                // Combined with the button's sign, this gives the same step direction as the first
                // step taken at touch down, so REVERSED flips both buttons.
                steps *= mDirection.getDirection();
                if (mCurrentConfig.dataType == DataType.DOUBLE && mCurrentConfig.precision != ScrollBarConfig.PRECISION_UNDEFINED) {
                    setDoubleValueWithOnChange(mEndPressStartDoubleValue + steps *
                            (mMode == Mode.BACK_PRESSED ? -1 : 1) * mCurrentConfig.getStep());
                } else {
                    setIntPosition(mEndPressStartIntPosition +
                            steps * (mMode == Mode.BACK_PRESSED ? -1 : 1));
                }
            }
        } else if (mMode == Mode.THUMB_PRESS) {
            // Holding the thumb for 1000 ms on the bar (mTouchDist 0) opens value entry. The mode
            // becomes IDLE, so the later release neither drags nor notifies.
            if (deltaTime > 2 * LONG_PRESS_TIME && mTouchDist == 0) {
                mAnimator.cancel();
                mMode = Mode.IDLE;
                onThumbLongPress();
            }
        }
    }

    /**
     * Opening the popup by long press marks the tip as no longer needed for this session.
     */
    private void onThumbLongPress() {
        enterValue(mCurrentConfigId);
        DialogBuilder.doNotShowThisSession(DialogBuilder.Warning.SCROLLBAR_THUMB_LONGPRESS_INFO);
    }

    /**
     * Shows a popup for the given config anchored on this view; the entered value comes back
     * through onValueEntered. Unknown ids show nothing.
     */
    public void enterValue(int scrollbarConfigId) {
        ScrollBarConfig scrollBarConfig = getConfig(scrollbarConfigId);
        if (scrollBarConfig != null) {
            ScrollBar scrollBar = this;
            ScrollBarValuePopupWindow window = new ScrollBarValuePopupWindow(getContext(), scrollBarConfig,
                    (config, typedValue) -> scrollBar.onValueEntered(config, typedValue));
            window.setBackgroundColor(Color.TRANSPARENT);
            window.showPopup(this);
        }
    }

    /**
     * For the current config, setValue updates position and label, and then onValueChanged
     * notifies with the current mode. For any other config, only its stored value changes and its
     * listener receives IDLE.
     */
    private void onValueEntered(ScrollBarConfig config, TypedValue value) {
        Browser.resetPreviousScrollbarConfigIdChange();
        if (config == mCurrentConfig) {
            switch (value.dataType) {
                case INT:
                    setValue(value.intValue);
                    break;
                case DOUBLE:
                    setValue(value.doubleReValue);
                    break;
            }
            onValueChanged();
        } else {
            switch (value.dataType) {
                case INT:
                    setValue(config.configId, value.intValue);
                    break;
                case DOUBLE:
                    setValue(config.configId, value.doubleReValue);
                    break;
            }
            if (config.mOnValueChangeListener != null) {
                config.mOnValueChangeListener.onValueChange(config, Mode.IDLE);
            }
        }
    }
}
