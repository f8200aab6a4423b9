/*
 * Turns touch, pinch, zoom-button and device-tilt input into changes of the shared
 * mCurrentLocation, and drives auto zoom and idle handling from the periodic onTimer callback.
 * Each gesture step either asks for a new computation through onLocationChanged, or only
 * recomputes the draw matrices and redraws the existing pixels when the change since the last
 * computation stays within getMoveMargin. Computed results come back through setResult,
 * setPartialResult and the progress listener, which feed updateStatus, onPrecisionChange and
 * AutoTrack. init must run before any touch or timer handling, and setControls before results
 * arrive, because these paths use the objects and TextViews they set without null checks.
 * mPrecision is static, so the last precision seen carries over to any later view instance.
 */
package pl.y0.mandelbrotbrowser.browser;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Locale;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.compute.ComputingStatus;
import pl.y0.mandelbrotbrowser.compute.DragOnZoomMode;
import pl.y0.mandelbrotbrowser.compute.Request;
import pl.y0.mandelbrotbrowser.compute.Result;
import pl.y0.mandelbrotbrowser.location.AreaType;
import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.location.Transformation;
import pl.y0.mandelbrotbrowser.location.effect.BuiltInEffect;
import pl.y0.mandelbrotbrowser.location.fractal.Fractal;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.tools.DialogBuilder;
import pl.y0.mandelbrotbrowser.tools.MbPopupWindow;
import pl.y0.mandelbrotbrowser.tools.PinchGestureDetector;
import pl.y0.mandelbrotbrowser.tools.SensorReader;

/**
 * Main drawing area: handles navigation gestures, auto zoom and the status bar.
 */
public class BrowserView extends PictureView {
	// tilt (normalized to -1..1) below which the sensor drag is ignored
	private static final float SENSOR_DRAG_CUTOFF = 0.025F;
	/**
	 * Upper bound of the per-frame tilt drag factor in performAutoZoom; the factor grows with the
	 * real-time zoom speed and reaches this cap at a speed of 0.530769.
	 */
	private static final float SENSOR_DRAG_SPEED = 2.0F;

	// -1 means precision has not yet been set
	static int mPrecision = -1;

	/**
	 * The flag is consumed by receiveResult, which starts onboarding on the first call that finds
	 * mResult set and then clears it, so the intro runs once.
	 */
	public void startIntroOnBitmapReceived() {
		mStartIntroOnBitmapReceived = true;
	}

	public int getPrecision() {
		return mPrecision;
	}

	/**
	 * Relative threshold shared by zoom, stretch, drag (multiplied by mSize) and rotate
	 * (multiplied by 100, in degrees). With a distortion effect it is 0.05, so for example
	 * rotation recomputes after 5 degrees instead of 15.
	 */
	private float getMoveMargin() {
		return mCurrentLocation.effect.isDistortion ? 0.05f : 0.15f;
	}

	public BrowserView(Context context) {
		super(context);
	}

	public BrowserView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BrowserView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Creates every helper the gesture and timer paths use, so touch events and onTimer rely on
	 * this having run; the paints and margins are scaled by display density.
	 */
	public void init(Browser browser, Location location, double scale) {
		super.init(browser, location, scale);

		mBrowser = browser;
		mAutoTrack = new AutoTrack(mBrowser);
		mOnBoarding = new OnBoarding();
		mDensity = getResources().getDisplayMetrics().density;
		// Movement of up to 6 dp on both axes keeps a touch as a tap; more turns it into a drag in
		// ACTION_MOVE.
		mDragStartMargin = 6 * mDensity;
		mProgressLinePaint = new Paint();
		mProgressLinePaint.setStrokeWidth(6*mDensity);
		mCenterSightPaint = new Paint();
		mCenterSightPaint.setColor(Color.argb(0xff, 0xff, 0xff, 0xff));
		mCenterSightPaint.setStyle(Paint.Style.STROKE);
		mCenterSightPaint.setStrokeWidth(1 * mDensity);
		mCenterSightPaint.setAntiAlias(true);
		mCenterSightShadowPaint = new Paint();
		mCenterSightShadowPaint.setColor(Color.argb(0x40, 0, 0, 0));
		mCenterSightShadowPaint.setStyle(Paint.Style.STROKE);
		mCenterSightShadowPaint.setStrokeWidth(3 * mDensity);
		mCenterSightShadowPaint.setAntiAlias(true);

		createPinchDetector();

		mSensorReader = new SensorReader(browser);

		// Starts the inactivity clock so auto-hide and screen lock count from initialization.
		mLastActionTime = System.currentTimeMillis();
	}

	/**
	 * statusMock's height is used as the ignored top touch band when the real status bar is not
	 * shown.
	 */
	public void setControls(TextView status, TextView statusMock) {
		mStatusTextView = status;
		mStatusMock = statusMock;
	}

	public void onAction() {  // resets timer which counts inactivity time
		mLastActionTime = System.currentTimeMillis();
		// mBrowser stays null until init runs, so calls before that only reset the timer.
		if (mBrowser != null) {
			mBrowser.setScreenLockEnabled(false);
			mBrowser.restoreControlsVisibility();
		}
	}

	@Override
	public void resumeComputing() {
		super.resumeComputing();
		// Resuming counts as activity, so auto-hide and screen lock do not fire right after a
		// resume.
		mLastActionTime = System.currentTimeMillis();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mComputer != null) {
			// The listener's updates are routed through runOnUiThread because updateProgress
			// writes to the status TextView; the deepZoom argument is not used.
			mComputer.setOnProgressListener((phase, progress, elapsedTime, deepZoom) ->
					mBrowser.runOnUiThread(() ->
							updateProgress(phase, progress, elapsedTime)
					));
		}
		// Aim sight is a circle of radius mSize/20 plus four ticks from 0.9 to 1.2 of that radius.
		// For mSize 1000 the circle radius is 50 px and each tick runs from 45 to 60 px from the
		// center, crossing the circle. It is rebuilt here because it depends on the view size.
		mCenterSightPath = new Path();
		float cx = mWidth / 2f;  // centers
		float cy = mHeight / 2f;
		float r1 = mSize * 0.900f / 20;
		float r2 = mSize * 1.200f / 20;
		mCenterSightPath.addCircle(mWidth / 2f, mHeight / 2f, mSize / 20f, Path.Direction.CW);
		mCenterSightPath.moveTo(cx - r1, cy);
		mCenterSightPath.lineTo(cx - r2, cy);
		mCenterSightPath.moveTo(cx + r1, cy);
		mCenterSightPath.lineTo(cx + r2, cy);
		mCenterSightPath.moveTo(cx, cy - r1);
		mCenterSightPath.lineTo(cx, cy - r2);
		mCenterSightPath.moveTo(cx, cy + r1);
		mCenterSightPath.lineTo(cx, cy + r2);
		computeButtonAndScrollbarAreas();  // set of areas which disable panning
	}

	/**
	 * Posted to the message queue, so the sibling button and scroll bar bounds are read later
	 * rather than during the size change. The resulting rects are the touch areas that ACTION_DOWN
	 * excludes from panning.
	 */
	void computeButtonAndScrollbarAreas() {
		post(() -> {
			// set of areas which disable panning
			switch (mBrowser.mButtonsLayout) {
				case LEFT:
					mButtonsArea.set(0, 0, mBrowser.mActionMenuButton.getRight(), getHeight());
					break;
				case RIGHT:
					mButtonsArea.set(mBrowser.mActionMenuButton.getLeft(), 0, getWidth(), getHeight());
					break;
				default:
					mButtonsArea.set(0, mBrowser.mActionMenuButton.getTop(), getWidth(), getHeight());
					break;
			}
			switch (mBrowser.mAuxButtonsLayout) {
				case LEFT:
					mAuxButtonsArea.set(0, 0, mBrowser.mRandomizeButton.getRight(), mBrowser.mRandomizeButton.getBottom());
					break;
				default:  // right
					mAuxButtonsArea.set(mBrowser.mRandomizeButton.getLeft(), 0, getWidth(), mBrowser.mRandomizeButton.getBottom());
					break;
			}
			switch (mBrowser.mScrollBarLayout) {
				case LEFT:
					mScrollBarArea.set(0, 0, mBrowser.mScrollBar.getRight(), getHeight());
					break;
				case RIGHT:
					mScrollBarArea.set(mBrowser.mScrollBar.getLeft(), 0, getWidth(), getHeight());
					break;
				case TOP:
					mScrollBarArea.set(0, 0, getWidth(), mBrowser.mScrollBar.getBottom());
					break;
				default:  // bottom
					mScrollBarArea.set(0, mBrowser.mScrollBar.getTop(), getWidth(), getHeight());
					break;
			}
			// Emptied rects contain no point, so the buttons block nothing while they are not
			// fully shown.
			if (mBrowser.getControlsVisibility() != Browser.ControlsVisibility.ALL) {
				mButtonsArea.set(0, 0, 0, 0);
				mAuxButtonsArea.set(0, 0, 0, 0);
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Overlays are drawn over the picture in this order: aim sight, onboarding, grid, progress
		// line.
		super.onDraw(canvas);

		// Aim sight appears only during tilt-controlled auto zoom in, when the user steers toward
		// the center.
		if (mMoveMode == MoveMode.AUTO_ZOOM_IN && mSensorDragOnAutoZoom && Settings.displayAimSight()) {
			canvas.drawPath(mCenterSightPath, mCenterSightShadowPaint);
			canvas.drawPath(mCenterSightPath, mCenterSightPaint);
		}

		if (mMoveMode == MoveMode.ON_BOARDING) {
			mOnBoarding.drawOnBoarding(this, canvas);
		}

		// Grid is a square of side mSize around the center, its inscribed circle and two
		// full-length center lines. Each shape is drawn first with the wide translucent shadow
		// paint and then with the thin white one, so the lines stay visible on light areas.
		if (Settings.showGrid == Settings.ShowGrid.ALWAYS || (Settings.showGrid == Settings.ShowGrid.NAVIGATION && mMoveMode.isManual())) {
			float cx = mWidth / 2f;
			float cy = mHeight / 2f;
			float x0 = cx - mSize / 2f;
			float x1 = cx + mSize / 2f;
			float y0 = cy - mSize / 2f;
			float y1 = cy + mSize / 2f;
			canvas.drawRect(x0, y0, x1, y1, mCenterSightShadowPaint);
			canvas.drawLine(cx, 0, cx, mHeight, mCenterSightShadowPaint);
			canvas.drawLine(0, cy, mWidth, cy, mCenterSightShadowPaint);
			canvas.drawCircle(cx, cy, mSize / 2f, mCenterSightShadowPaint);
			canvas.drawRect(x0, y0, x1, y1, mCenterSightPaint);
			canvas.drawLine(cx, 0, cx, mHeight, mCenterSightPaint);
			canvas.drawLine(0, cy, mWidth, cy, mCenterSightPaint);
			canvas.drawCircle(cx, cy, mSize / 2f, mCenterSightPaint);
		}

		// progress line
		if (mMoveMode == MoveMode.OFF && !mBrowser.mScrollBar.isTouchOngoing() && mProgressLineLength >= 0) {
			// Half of the 6 dp stroke width, so the bar sits flush with the top edge.
			float y = 3 * mDensity;
			mProgressLinePaint.setColor(Color.argb(255, 0, 0, 0));
			// Black full-width track, then a white part proportional to mProgressLineLength
			// (0..1); a negative length hides both.
			canvas.drawLine(0, y, mWidth, y, mProgressLinePaint);
			mProgressLinePaint.setColor(Color.argb(255, 255, 255, 255));
			canvas.drawLine(0, y, mWidth * mProgressLineLength, y, mProgressLinePaint);
		}
	}

	/**
	 * Chooses the user message for a precision transition. A repeat value, or the first result at
	 * standard precision (-1 to 0), is silent. Without advanced features, a change between two
	 * deep precisions is silent. Entering deep zoom from standard or from unset shows a modal
	 * dialog while its warning is enabled. In every other case the result is a transient message,
	 * short when both sides are deep and long otherwise. Example with advanced features, 2 to 3
	 * while not auto zooming: "Switching to custom 96-bit precision floating-point. Slowing down."
	 * shown short.
	 */
	private void onPrecisionChange(int newPrecision) {
		if (newPrecision == mPrecision || (mPrecision == -1 && newPrecision == 0)) {
			mPrecision = newPrecision;
			return;
		}
		if (!Settings.advancedFeaturesEnabled() && mPrecision > 0 && newPrecision > 0) {
			mPrecision = newPrecision;
			return;
		}
		String message, addendum = "";
		if (newPrecision > 0 && mPrecision <= 0 && DialogBuilder.needShowWarning(DialogBuilder.Warning.DEEP_ZOOM_ENTRY)) {
			if (mMoveMode.isAuto()) {
				// Auto zoom stops advancing while the dialog is open; the OK handler clears the
				// pause.
				mAutoZoomPaused = true;
				message = "Losing quality.";
			} else {
				message = "Slowing down.";
			}
			DialogBuilder dlg = new DialogBuilder(mBrowser, DialogBuilder.Warning.DEEP_ZOOM_ENTRY);
			dlg.setCheckbox()
					.setMessage("Entering the deep zoom mode. " + message)
					.setCancelable(false)
					.setPositiveButton(mBrowser.getString(R.string.button_ok), (dialog1, which) -> {
						if (dlg.getCheckboxStatus()) {
							DialogBuilder.doNotShowWarningAgain(DialogBuilder.Warning.DEEP_ZOOM_ENTRY);
						}
						if (mMoveMode.isAuto()) {
							mAutoZoomPaused = false;
						}
					})
					.show();
		} else {
			// Reached when the dialog was not shown. The auto-zoom-in case covers entering deep
			// zoom with the warning turned off.
			if (mMoveMode.isAutoZoomIn() && mPrecision == 0) {
				addendum = " Losing quality.";
			} else if (mMoveMode == MoveMode.AUTO_ZOOM_OUT && newPrecision == 0) {
				addendum = " Improving quality.";
			} else if (!mMoveMode.isAuto() && mPrecision != -1) {
				if (newPrecision < mPrecision) {
					addendum = " Speeding up.";
				} else {
					addendum = " Slowing down.";
				}
			}
			if (Settings.advancedFeaturesEnabled()) {
				if (newPrecision == 0) {
					message = "Switching to standard IEEE 754 double (53-bit precision).";
				} else {
					message = "Switching to custom " + (newPrecision * 32) + "-bit precision floating-point.";
				}
			} else {
				if (newPrecision == 0) {
					message = "Leaving the deep zoom mode.";
				} else {
					message = "Entering the deep zoom mode.";
				}
			}
			if (mPrecision != 0 && newPrecision != 0) {
				mBrowser.displayMessage(message + addendum);
			} else {
				mBrowser.displayMessageLong(message + addendum);
			}
		}
		// Stored even when the dialog path ran, so the next result compares against this
		// precision.
		mPrecision = newPrecision;
	}

	// updates status bar and sets progress flags
	public void updateStatus(Result result) {
		updateStatus(result, -1);
	}

	/**
	 * phase -1 means use the result's own phase; updateProgress passes the live phase reported by
	 * the computer. The time part has three cases: a reduced-quality preview while moving (hide
	 * the line), a finished phase 0 result or an ongoing move (flash the full line or hide it),
	 * and an ongoing computation (estimate the remaining time).
	 */
	public void updateStatus(Result result, int phase) {

		if (result == null || mComputer == null) {
			return;
		}

		if (phase == -1) {
			phase = result.phase;
		}

		// the progress line is only drawn when the status bar is hidden
		boolean hideProgressLine = Settings.showStatusBar()
				&& mBrowser.controlsVisible()
				&& mBrowser.getControlsVisibility() != Browser.ControlsVisibility.NONE;


		// compute time and string part
		String timeString;
		if (result.quality > 1 && result.request.moveMode != MoveMode.OFF) {
			timeString = " quality=1/" + result.quality;
			mProgressLineLength = -1; // hide progress line
		} else if (result.phase == 0 && result.finished || result.request.moveMode.isMoving()) {
			// The full line is flashed only if a partial line was already visible; onTimer hides
			// it once mCompleteProgressLineShowTime passes, 250 ms later.
			if (!hideProgressLine && result.phase == 0 && result.finished && mProgressLineLength >= 0) {
				mProgressLineLength = 1.0f;
				mCompleteProgressLineShowTime = System.currentTimeMillis() + 250;
			} else {
				mProgressLineLength = -1; // hide progress line
			}
			timeString = "";
		} else {
			// Total time is extrapolated as elapsed time divided by the completed fraction.
			// Example: 2000 ms at progress 0.25 gives 8000 ms total and 6000 ms left. Before any
			// progress it falls back to the request's predicted time.
			float progress = mComputer.computeOverAllProgress(phase, result.percentageCompleted, Settings.supersampling, true);
			float estimatedTotalTime;
			if (progress > 0) {
				estimatedTotalTime = result.computingTime / progress;
			} else {
				estimatedTotalTime = result.request.predictedTime;
			}
			float estimatedTimeLeft = estimatedTotalTime - result.computingTime;

			BaseActivity._log(String.format(Locale.US, "PROGRESS phase=%d %.2f%% progress=%.4f tot=%d est=%.1f left=%.1f", phase, result.percentageCompleted, progress,
					result.computingTime, estimatedTotalTime, estimatedTimeLeft));

			// Latched: once an estimate exceeds 5 s, progress and time left stay visible until
			// onLocationChanged resets the flag for the next computation.
			if (estimatedTimeLeft > 5000) {
				mDisplayProgress = true;
			}
			// Example: quality 2 in an unfinished phase other than the last shows "quality=1/4";
			// once finished or in the last phase it shows "quality=1/2".
			timeString = " quality=1/" + (result.finished || result.phase >= mComputer.getNumPhases() - 1 ? (result.quality) : (2 * result.quality));

			if (mDisplayProgress) {
				timeString += String.format(Locale.US, " progress=%.1f%%", progress * 100);
				timeString += String.format(Locale.US, " time\u00a0left=%ds", Math.round(estimatedTimeLeft / 1000f));
			}
			// Short computations, estimated under 500 ms, get no progress line, which avoids a
			// flicker.
			if (!hideProgressLine && estimatedTotalTime >= 500) {
				mProgressLineLength = mComputer.computeOverAllProgress(phase, result.percentageCompleted, Settings.supersampling, false);
			} else {
				mProgressLineLength = -1; // hide progress line
			}
		}

		// compute precision string
		String precisionString = "";
		if (Settings.advancedFeaturesEnabled()) {
			if (result.precision != 0) {
				precisionString = String.format(Locale.US, "(deep %d-bit)", result.precision * 32);
			}
		} else {
			if (result.precision != 0) {
				precisionString = "(deep)";
			}
		}

		// compute coordinate string
		String coordString = "";
		if (Settings.showCoordinates()) {
			// Decimal places grow with the zoom exponent and are clamped to 3..15. Zoom 1e6 gives
			// ceil(6)+1 = 7 places; zoom 10 gives 2, raised to 3.
			int digits = (int) Math.ceil(Math.log10(mCurrentLocation.zoom)) + 1;
			if (digits < 3) digits = 3;
			if (digits > 15) digits = 15;
			// The value is formatted from getDouble, so at deep precision the printed coordinates
			// are approximate.
			String eq = result.precision == 0 ? "=" : "\u2248"; // approximately equal for deep precision
			// Two-pass formatting: the first pass builds a pattern such as "x=%.7f y=%.7f " (%%
			// yields a literal %), and the second pass fills in the coordinates.
			String formatString = String.format(Locale.US, "x%s%%.%df y%s%%.%df ", eq, digits, eq, digits);
			coordString = String.format(Locale.US, formatString, mCurrentLocation.x.getDouble(), mCurrentLocation.y.getDouble());
		}

		String iterationsString = String.format(Locale.US, " iterations=%d..%d", result.minIterations, result.maxIterations);
		String string = String.format(Locale.US, "%s%szoom=%.2e%s%s%s%s%s",
				"",
				coordString, mCurrentLocation.zoom, precisionString,
				iterationsString, timeString, "", "");

		mStatusTextView.setText(string);
		// White marks a completed, settled result; onLocationChanged switches the text to amber
		// when a new computation starts.
		if (result.phase == 0 && result.finished && !mMoveMode.isMoving()) {
			mStatusTextView.setTextColor(Color.argb(255, 255, 255, 255));
		}
	}

	// Refreshes the status bar from the latest result.
	public void refreshStatus() {
		// The partial result takes precedence because it is the newer one while a computation
		// runs. The progress line is hidden afterwards whatever updateStatus set.
		if (mPartialResult != null) {
			updateStatus(mPartialResult);
		} else if (mResult != null) {
			updateStatus(mResult);
		}
		mProgressLineLength = -1;
	}

	// Used only to update progress during task execution
	private void updateProgress(int phase, float progress, long computingTime) {
		// Writes the live progress into the result object in place, so later refreshStatus calls
		// show the same values.
		if (mPartialResult != null) {
			mPartialResult.percentageCompleted = progress;
			mPartialResult.computingTime = computingTime;
			updateStatus(mPartialResult, phase);
		} else if (mResult != null) {
			mResult.percentageCompleted = progress;
			mResult.computingTime = computingTime;
			updateStatus(mResult, phase);
		}
	}

	@Override
	protected void onLocationChanged(Request request) {
		// Without a computer nothing is requested, and the flags below are also left untouched.
		if (mComputer == null) {
			return;
		}
		super.onLocationChanged(request);

		mCurrentLocation.clearPaletteChangedStatus();
		mCurrentLocation.clearFractalAndPaintModeChangedStatus();
		mStatusTextView.setTextColor(Color.argb(255, 255, 192, 0));
		// Cleared so the time-left text reappears only if the new computation is again estimated
		// above 5 s.
		mDisplayProgress = false;

		// For the ripples effect the zoom center moves down by the horizon fraction of the smaller
		// view side. For example h 1000 and horizon 0.2 give a 200 px shift, which zoom and
		// performAutoZoom add to their pivot.
		if (mCurrentLocation.effect == BuiltInEffect.RIPPLES.effect) {
			double horizon = mCurrentLocation.effectParamValues.getValue("horizon").doubleReValue;
			float h = Math.min(mWidth, mHeight);
			mCenterShiftX = 0;
			mCenterShiftY = 0;
			mCenterShiftY = (float) (h * horizon);
		} else {
			mCenterShiftY = 0;
			mCenterShiftX = 0;
		}

	}

	@Override
	public void onPaletteChangedWithAdjust(AreaType areaType) {
		if (mComputer == null) {
			return;
		}
		super.onPaletteChangedWithAdjust(areaType);
		mCurrentLocation.clearPaletteChangedStatus();
	}

	@Override
	protected void receiveResult(Result result) {
		super.receiveResult(result);
		// Onboarding waits for a result, so it starts over a drawn image.
		if (mResult != null && mStartIntroOnBitmapReceived) {
			mOnBoarding.startOnBoarding(this);
			mStartIntroOnBitmapReceived = false;
		}
	}

	@Override
	protected void setResult(Result result) {
		if (mComputer == null) {
			return;
		}
		// After the base class stores the result, it flows in order to palette adjustment, the
		// status line, the precision message and auto tracking.
		super.setResult(result);
		if (result != null) {
			mBrowser.mLocationControl.onPaletteAdjusted(result);
			updateStatus(result);
			onPrecisionChange(result.precision);
			mAutoTrack.onResultSet(this, result);
		}
	}

	@Override
	protected void setPartialResult(Result result) {
		if (mComputer == null) {
			return;
		}
		super.setPartialResult(result);
		// Partial results are ignored while moving, so gestures neither update the status from
		// them nor trigger precision messages or dialogs.
		if (mPartialResult != null && !mMoveMode.isMoving()) {
			mBrowser.mLocationControl.onPaletteAdjusted(result);
			updateStatus(result);
			onPrecisionChange(result.precision);
		}
	}

	@Override
	protected void replaceResult(Result result) {
		if (mComputer == null) {
			return;
		}
		super.replaceResult(result);
		mBrowser.mLocationControl.onPaletteAdjusted(result);
	}

	/**
	 * Only acts while a zoom destination is set; the target goes back to the fractal's max zoom.
	 */
	private void cancelZoomInDestinationMessage() {
		if (mZoomInToDestination) {
			mZoomInToDestination = false;
			mDestinationZoom = mCurrentLocation.fractal.maxZoom;
			mBrowser.displayMessage("Selected zoom destination canceled");
		}
	}

	@Override
	protected void onDestinationZoomReached() {
		// The message appears only when the destination reached is the fractal's max zoom.
		if (mCurrentLocation.zoom == mCurrentLocation.fractal.maxZoom) {
			displayMaxZoomReachedMessage();
		}
	}

	private void displayMaxZoomReachedMessage() {
		Fractal fractal = mCurrentLocation.fractal;
		mBrowser.forceDisplayMessage(String.format(
				Locale.US, "Max zoom for %s reached%s.", mCurrentLocation.fractal.name,
				(!fractal.longDoubleSupported && fractal.maxZoom == Fractal.maxDoubleZoom()) ? ".\nDeep zoom not supported" : ""), !fractal.longDoubleSupported);
	}

	// Called when user presses the + zoom button.
	// Starts auto zoom in, or stops it if it is already running.
	void onZoomInButtonClick() {
		// Only reacts when idle or already auto zooming; drag, pinch, long press and onboarding
		// ignore the button. During auto zoom out, pressing + starts zoom in directly.
		if (mMoveMode == MoveMode.OFF || mMoveMode == MoveMode.AUTO_ZOOM_IN || mMoveMode == MoveMode.AUTO_ZOOM_OUT) {
			onAction();
			if (mMoveMode == MoveMode.AUTO_ZOOM_IN) {
				stopMove();
			} else if (mCurrentLocation.zoom < mCurrentLocation.fractal.maxZoom) {
				startAutoZoomIn(MoveMode.AUTO_ZOOM_IN);
			} else {
				displayMaxZoomReachedMessage();
			}
		}
	}

	// Called when user presses the - zoom button.
	// Starts auto zoom out, or stops it if it is already running.
	void onZoomOutButtonClick() {
		// Mirrors onZoomInButtonClick, with the fractal's min zoom as the limit.
		if (mMoveMode == MoveMode.OFF || mMoveMode == MoveMode.AUTO_ZOOM_IN || mMoveMode == MoveMode.AUTO_ZOOM_OUT) {
			onAction();
			if (mMoveMode == MoveMode.AUTO_ZOOM_OUT) {
				stopMove();
			} else if (mCurrentLocation.zoom > mCurrentLocation.fractal.minZoom) {
				startAutoZoomOut();
			} else {
				mBrowser.displayMessageLong("Min zoom reached. Can not zoom out.");
			}
		}
	}

	// When - button is long pressed then zoom is immediately set to the default zoom, or to the min zoom if already at or below it
	void onZoomOutButtonLongClick() {
		if (mMoveMode == MoveMode.OFF || mMoveMode == MoveMode.AUTO_ZOOM_IN || mMoveMode == MoveMode.AUTO_ZOOM_OUT) {
			onAction();
			if (mCurrentLocation.zoom > mCurrentLocation.fractal.minZoom) {
				// The location is saved on the browser's stack before the jump. Example: a zoom
				// above defaultZoom jumps to defaultZoom, and a zoom between minZoom and
				// defaultZoom jumps to minZoom.
				mBrowser.pushLocationAtStack();
				mCurrentLocation.zoom = mCurrentLocation.zoom > mCurrentLocation.fractal.defaultZoom ? mCurrentLocation.fractal.defaultZoom : mCurrentLocation.fractal.minZoom;
				onLocationReplaced();
			} else {
				mBrowser.displayMessageLong("Min zoom reached. Can not zoom out.");
			}
		}
	}

	// Stops move
	@Override
	void stopMove() {
		// Only acts while moving. It unlocks orientation, cancels tracking, destination and tilt
		// control, resets the zoom buttons and controls, and hides the progress line.
		if (mMoveMode.isMoving()) {
			super.stopMove();
			mTouchStatus = TouchStatus.OFF;
			mBrowser.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			onAction();
			mAutoTrack.cancelAutoTrack();
			mZoomInToDestination = false;
			setOnSensorDrag(false);
			mBrowser.mLocationControl.setZoomButtonStatus(MoveMode.OFF, false);

			mBrowser.restoreControlsVisibility();
			mProgressLineLength = -1;
		}
	}

	@Override
	protected void startMove(MoveMode move_mode) {
		// Re-entering the current mode does nothing. Every other mode except onboarding saves the
		// location first, so each move starts a new stack entry.
		if (move_mode != mMoveMode) {
			super.startMove(move_mode);
			if (move_mode != MoveMode.ON_BOARDING) {
				mBrowser.pushLocationAtStack();
			}
			mBrowser.mLocationControl.setZoomButtonStatus(move_mode, mSensorDragOnAutoZoom);
		}
	}

	@Override
	protected void startAutoZoom(MoveMode move_mode) {
		super.startAutoZoom(move_mode);
		if (move_mode.isAuto()) {
			// A long-press zoom, or the hide setting, hides all controls; otherwise only the zoom
			// controls stay visible.
			mBrowser.setControlsVisibility(move_mode == MoveMode.LONGPRESS || Settings.autoZoomHideControls ? Browser.ControlsVisibility.NONE : Browser.ControlsVisibility.ZOOM);
		}
	}

	// Starts auto zoom in and shows a usage tip.
	public void startAutoZoomIn(MoveMode move_mode) {
		// Resets pause, tracking and destination before starting, so a previous destination does
		// not carry over.
		mAutoZoomPaused = false;
		mAutoTrack.onAutoZoomInStarted();
		mDestinationZoom = mCurrentLocation.fractal.maxZoom;
		mZoomInToDestination = false;
		startAutoZoom(move_mode);
		if (move_mode != MoveMode.LONGPRESS && !mZoomInToDestination) {
			if (Settings.zoomInTouchToCenter()) {
				// The tip counters are static, so the touch-to-center tip appears at most twice
				// and each other tip once, in order, for as long as the class stays loaded.
				if (mTouchToSetCenterTipCount < 2) {
					mBrowser.displayMessageLong("Tip: touch to set center");
					mTouchToSetCenterTipCount++;
				}
			} else if (mAutoZoomInTipCount < AUTO_ZOOM_IN_TIPS.length) {
				mBrowser.displayMessageLong(AUTO_ZOOM_IN_TIPS[mAutoZoomInTipCount % AUTO_ZOOM_IN_TIPS.length]);
				mAutoZoomInTipCount++;
			}
		}
	}

	// Starts auto zoom out and shows a usage tip.
	public void startAutoZoomOut() {
		mAutoZoomPaused = false;
		// Same target rule as the long click: defaultZoom from above it, otherwise minZoom.
		mDestinationZoom = mCurrentLocation.zoom > mCurrentLocation.fractal.defaultZoom ? mCurrentLocation.fractal.defaultZoom : mCurrentLocation.fractal.minZoom;
		startAutoZoom(MoveMode.AUTO_ZOOM_OUT);
		// Consumed by the next performAutoZoom, which adds it to the quick-correction flag of that
		// single request.
		mAutoZoomOutJustStarted = true;
		if (mAutoZoomOutTipCount < AUTO_ZOOM_OUT_TIPS.length) {
			mBrowser.displayMessageLong(AUTO_ZOOM_OUT_TIPS[mAutoZoomOutTipCount % AUTO_ZOOM_OUT_TIPS.length]);
			mAutoZoomOutTipCount++;
		}
	}

	// Starts or disables hardware sensors driven auto zoom in
	public void onToggleSensorDrag() {
		setOnSensorDrag(!mSensorDragOnAutoZoom);
	}

	/// Starts or disables hardware sensors driven auto zoom in
	void setOnSensorDrag(boolean onSensorDrag) {
		// Repeated calls with the same value do nothing, so the listener is never registered twice
		// by this method.
		if (onSensorDrag == mSensorDragOnAutoZoom) {
			return;
		}
		mSensorDragOnAutoZoom = onSensorDrag;
		BaseActivity._log(String.format(Locale.US, "SENSOR %s", mSensorDragOnAutoZoom ? "ON" : "OFF"));

		mBrowser.mLocationControl.setZoomButtonStatus(mMoveMode, mSensorDragOnAutoZoom);

		if (!mSensorDragOnAutoZoom) {

			mSensorReader.unregisterEventListener();
			mBrowser.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		} else {

			// Tilt steering and auto tracking both move the center, so tracking is cancelled.
			mAutoTrack.cancelAutoTrack();

			if (DialogBuilder.needShowWarning(DialogBuilder.Warning.SENSOR_CONTROLLED_ZOOM)) {
				// Zooming pauses while the dialog is open. OK locks orientation, so tilting does
				// not rotate the screen, and starts the sensor; Cancel reverts the flag without
				// registering the sensor.
				mAutoZoomPaused = true;
				DialogBuilder dlg = new DialogBuilder(mBrowser, DialogBuilder.Warning.SENSOR_CONTROLLED_ZOOM);
				dlg.setCheckbox()
						.setMessage("Tilt the device to control the position")
						.setCancelable(false)
						.setPositiveButton(mBrowser.getString(R.string.button_ok), (dialog1, which) -> {
									if (dlg.getCheckboxStatus()) {
										DialogBuilder.doNotShowWarningAgain(DialogBuilder.Warning.SENSOR_CONTROLLED_ZOOM);
									}
									mBrowser.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
									mSensorReader.registerEventListener();
									mAutoZoomPaused = false;
								}
						)
						.setNegativeButton(mBrowser.getString(R.string.button_cancel), (dialog1, which) -> {
							mSensorDragOnAutoZoom = false;
							mBrowser.mLocationControl.setZoomButtonStatus(mMoveMode, mSensorDragOnAutoZoom);
							mAutoZoomPaused = false;
						})
						.show();
			} else {
				mBrowser.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
				mSensorReader.registerEventListener();
			}
		}
	}

	// Called when manual zoom is used
	void zoom(double zoom, double x, double y) {
		zoom(zoom, x, y, true);
	}

	/**
	 * Converts the screen point into an offset from the view center, including the center shift,
	 * in location units. Example: width 1000, x 750, no shift and mScale 0.002 give cx 0.5.
	 */
	void zoom(double zoom, double x, double y, boolean finish) {
		double oldZoom = mCurrentLocation.zoom;
		double cx = (x - mWidth / 2.0 + mCenterShiftX) * mScale;
		double cy = (y - mHeight / 2.0 + mCenterShiftY) * mScale;
		mCurrentLocation.changeZoom(zoom, cx, cy);
		// if zoom changes
		if (mCurrentLocation.zoom != oldZoom) {
			// recompute only when the change since the last computation exceeds the move margin,
			// otherwise just redraw the existing pixels
			if (finish || mPinchGestureJustStarted || Math.abs(1 - mCurrentLocation.zoom / mLastComputedZoom) > getMoveMargin()) {
				onLocationChanged();
				mPinchGestureJustStarted = false;
				mLastComputedZoom = mCurrentLocation.zoom;
			} else {
				computeDrawMatrices();
				invalidate();
			}
			updateStatus(mResult);  // even if not recompute.
			// otherwise
		} else if (zoom > 1.0 && (mMoveMode.isManual() || mMoveMode == MoveMode.OFF)) {
			// trying to zoom in beyond zoom limit.
			// Display appropriate message at most once a second
			long now = System.currentTimeMillis();
			if (now > mZoomInLimitReachedMessageTime + 1000) {
				displayMaxZoomReachedMessage();
				mZoomInLimitReachedMessageTime = now;
			}
		}

	}

	void drag(double dx, double dy) {
		drag(dx, dy, true);
	}

	// Called when manual drag is used
	void drag(double dx, double dy, boolean finish) {
		// Screen deltas are negated and scaled into location units, so the image follows the
		// finger.
		mCurrentLocation.drag(-dx * mScale, -dy * mScale);
		if (finish) {
			onLocationChanged();
		}
	}

	// Called when drag gesture is used while Auto Zoom In mode is active
	void dragWhileZoomIn(float dx, float dy) {
		// Does not request a computation itself; the next auto zoom step, or an explicit
		// onLocationChanged call, picks up the moved center.
		mCurrentLocation.drag(-dx * mScale, -dy * mScale);
		cancelZoomInDestinationMessage();
	}

	// Apply rotation
	void forceRotate(double cx, double cy, double diffX0, double diffY0, double diffX1, double diffY1) {
		rotate(cx, cy, diffX0, diffY0, diffX1, diffY1, true);
	}

	// Applies rotation to coordinate system given current displacement of two fingers from pinch event.
	void rotate(double cx, double cy, double diffX0, double diffY0, double diffX1, double diffY1, boolean finish) {
		// Created with the current and previous finger vectors swapped relative to the parameter
		// order.
		Transformation transormation = Transformation.createRotation(cx, cy, diffX1, diffY1, diffX0, diffY0);
		double x0 = mWidth / 2.0;
		double y0 = mHeight / 2.0;
		transormation.applyTo(x0, y0);
		// Following line compensates translation in cursor position by moving it back.
		drag(x0 - transormation.xt, y0 - transormation.yt, false);
		// next we accumulate rotation and reset translation
		mCurrentLocation.transformation.preApplyTransformation(transormation);
		mCurrentLocation.transformation.resetDrag();
		mCurrentLocation.transformation.normalize();
		// Only if new angle is larger by a margin recompute drawing matrices
		// Note that we have larger margin than in other modes.
		double angleDiff = Math.abs(mCurrentLocation.transformation.rotationAngle - mLastComputedRotationAngle);
		if (finish || mPinchGestureJustStarted || Math.min(angleDiff, 360 - angleDiff) > getMoveMargin() * 100) {
			mPinchGestureJustStarted = false;
			mLastComputedRotationAngle = mCurrentLocation.transformation.rotationAngle;
			onLocationChanged();
		} else {
			computeDrawMatrices();
			invalidate();
		}
		updateStatus(mResult);
	}

	void stretch(double cx, double cy, double diffX1, double diffY1, double relativeStretch) {
		stretch(cx, cy, diffX1, diffY1, relativeStretch, true);
	}

	/**
	 * The requested stretch, the reciprocal of the pinch scale, is clamped by limitStretch before
	 * use. After accumulation, location zoom is changed by the reciprocal of the transformation's
	 * zoom factor.
	 */
	void stretch(double cx, double cy, double diffX1, double diffY1, double relativeStretch, boolean finish) {
		mCurrentLocation.transformation.normalize();
		Transformation transormation = Transformation.createStretch(cx, cy, diffX1, diffY1,
				mCurrentLocation.transformation.limitStretch(diffX1, diffY1, 1 / relativeStretch));
		double x0 = mWidth / 2.0;
		double y0 = mHeight / 2.0;
		transormation.applyTo(x0, y0);
		// Following line compensates translation in cursor position by moving it back.
		drag(x0 - transormation.xt, y0 - transormation.yt, false);
		// next we accumulate the stretch and reset translation
		mCurrentLocation.transformation.preApplyTransformation(transormation);
		mCurrentLocation.transformation.resetDrag();
		mCurrentLocation.transformation.normalize();
		mCurrentLocation.changeZoom(1 / mCurrentLocation.transformation.zoom);
		// Only if new stretch factor differs by a margin recompute drawing matrices
		if (finish || mPinchGestureJustStarted || Math.abs(1 - mCurrentLocation.transformation.stretchFactor / mLastComputedStretchFactor) > getMoveMargin()) {
			mPinchGestureJustStarted = false;
			mLastComputedStretchFactor = mCurrentLocation.transformation.stretchFactor;
			onLocationChanged();
		} else {
			computeDrawMatrices();
			invalidate();
		}
		updateStatus(mResult);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While onboarding runs, or before a computer exists, events are not consumed.
		if (mComputer == null || mMoveMode == MoveMode.ON_BOARDING) {
			return false;
		}
		if (!mMoveMode.isAuto()) {
			// The pinch detector sees every event except during auto modes, so a second finger can
			// turn any manual touch into a pinch.
			mPinchDetector.onTouchEvent(ev);
		}
		if (mMoveMode == MoveMode.ZOOM) {
			// ignore other events during zoom gesture
			return true;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (mMoveMode == MoveMode.OFF) {
					onAction();
				}
				mAutoTrack.cancelAutoTrack();
				// In touch-to-center mode a tap during auto zoom in moves the touched point to the
				// center and requests a computation, without starting touch tracking.
				if(mMoveMode==MoveMode.AUTO_ZOOM_IN && Settings.zoomInTouchToCenter() && !Settings.autoZoomHideControls)
				{
					// move the touched point to the center
					float dx=mWidth / 2f - ev.getX();
					float dy=mHeight / 2f - ev.getY();
					if(dx!=0 && dy!=0) {
						dragWhileZoomIn(dx, dy);
						onLocationChanged();
					}
					break;
				}
				float bottomBound = Settings.showStatusBar() && mBrowser.getControlsVisibility() == Browser.ControlsVisibility.ALL ?
						mStatusTextView.getHeight() : mStatusMock.getHeight();
				// The ignored top band is the status bar's height, or the mock's when the bar is
				// hidden, but at least 16 dp.
				if (!mBrowser.isBannerVisible() && ev.getY() < Math.max(bottomBound, 16 * mDensity))
					// Touches in the status bar area are ignored unless the banner is visible
				{
					break;
				}
				// Touching button areas blocks gestures coming to main drawing view
				if (mBrowser.getControlsVisibility() == Browser.ControlsVisibility.ALL && (mButtonsArea.contains(ev.getX(), ev.getY())
						|| mAuxButtonsArea.contains(ev.getX(), ev.getY())
						|| (mBrowser.mScrollBar.isBarVisible() && mScrollBarArea.contains(ev.getX(), ev.getY())))) {
					break;
				}
				// mDragX/mDragY follow the finger on every move, while mComputeDragX/mComputeDragY
				// keep the position at which the last computation was requested.
				mDragX = mComputeDragX = ev.getX();
				mDragY = mComputeDragY = ev.getY();
				mTouchTime = System.currentTimeMillis();
				mTouchStatus = TouchStatus.TOUCHED;
				if (!Settings.autoZoomOnLongpress) {
					invalidate();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mMoveMode.isMoving()) {
					stopMove();
				}
				mTouchStatus = TouchStatus.OFF;
				break;
			case MotionEvent.ACTION_MOVE: {
				if (mTouchStatus == TouchStatus.OFF) {
					break;
				}
				float x = ev.getX();
				float y = ev.getY();
				float dx = x - mDragX;
				float dy = y - mDragY;
				// Distance is the larger axis delta, so a 5 px by 7 px move counts as 7.
				float d = Math.max(Math.abs(dx), Math.abs(dy));
				if (mMoveMode == MoveMode.LONGPRESS) {
					// During long-press zoom the finger moves the zoom center. The sign is the
					// reverse of manual drag, and the move never requests its own computation.
					dragWhileZoomIn(-dx, -dy);
					mDragX = x;
					mDragY = y;
					mTouchStatus = TouchStatus.DRAGGED;
					break;
				}
				if (d > mDragStartMargin || mTouchStatus == TouchStatus.DRAGGED) {
					// compute largest dx and dy since the last time the screen was allowed to refresh
					float dxc = Math.max(Math.abs(x - mComputeDragX), Math.abs(y - mComputeDragY));
					// Example: mSize 1000 and margin 0.15 request a computation once the finger is
					// more than 150 px from the last request point; the first move from OFF always
					// does.
					boolean finish = (mMoveMode == MoveMode.OFF) || (dxc > mSize * getMoveMargin());
					// finish = true means that slow computing is allowed
					// finish = false means only reuse of existing pixels is allowed, no color computations
					cancelZoomInDestinationMessage();
					if (mMoveMode == MoveMode.OFF) {
						startMove(MoveMode.DRAG);
					}

					drag(dx, dy, finish);
					mDragX = x;
					mDragY = y;
					mTouchStatus = TouchStatus.DRAGGED;
					// We compute pixels less frequently to avoid lagging
					// It no new computing is needed we redraw as frequently as the hardware allows.
					if (!finish) {
						// update screen immediately when no computing is needed
						computeDrawMatrices();
						invalidate();
					} else {
						mComputeDragX = x;
						mComputeDragY = y;
					}
					updateStatus(mResult);
					break;
				}
			}
			break;
			case MotionEvent.ACTION_UP: {
				// Ends long press, a tap during auto zoom (a touch that never dragged), and manual
				// drag or pinch.
				if (mMoveMode == MoveMode.LONGPRESS || (mMoveMode.isAuto() && mTouchStatus == TouchStatus.TOUCHED) || mMoveMode.isManual()) {
					stopMove();
				} else if (mMoveMode == MoveMode.OFF && mTouchStatus == TouchStatus.TOUCHED) {
					// Two quick taps perform Zoom In x2
					long now = System.currentTimeMillis();
					// A second tap within 500 ms zooms 2x at the tap point. Resetting to 0 makes a
					// third tap start a new pair instead of zooming again.
					if (now - mFirstTapTime < 500) {
						mBrowser.pushLocationAtStack();
						zoom(2, ev.getX(), ev.getY());
						mFirstTapTime = 0;
					} else {
						mFirstTapTime = now;
					}
				}
				mTouchStatus = TouchStatus.OFF;
				break;
			}
			default:
				break;
		}
		// We pass no events to parent view.
		return true;
	}


	/**
	 * onPinchBegin stops any move and enters ZOOM, which blocks single-finger handling.
	 * mPinchGestureJustStarted forces the first zoom, rotate or stretch step to request a
	 * computation.
	 */
	private void createPinchDetector() {
		// pinch detector = detects rotate, stretch and pinch zoom
		mPinchDetector = new PinchGestureDetector(new PinchGestureDetector.OnPinchGestureListener() {
			@Override
			public void onPinchBegin(PinchGestureDetector detector) {
				mPinchGestureJustStarted = true;
				onAction();
				stopMove();
				startMove(MoveMode.ZOOM);
			}

			@Override
			public void onPinchEnd(PinchGestureDetector detector) {
				mPinchGestureJustStarted = false;
				stopMove();
				mTouchStatus = TouchStatus.OFF;
			}

			@Override
			public boolean onPinch(PinchGestureDetector detector) {
				PinchMode pm = PinchMode.getPinchMode();

				mPinchX = detector.centerX;
				mPinchY = detector.centerY;

				double scale;
				// Scale is the ratio of finger distances, so 220 px after 200 px gives 1.1.
				if (detector.prevDist != 0) {
					scale = detector.dist / detector.prevDist;
				} else {
					scale = 0.0f;
				}

				if (pm.haveZoom()) {
					zoom(scale, mPinchX, mPinchY, false);
				}

				if (pm.haveRotation()) {
					rotate(mPinchX, mPinchY, detector.prevDistX, detector.prevDistY, detector.distX, detector.distY, false);
				}

				if (pm == PinchMode.STRETCH) {
					stretch(mPinchX, mPinchY, detector.distX, detector.distY, scale, false);
				}

				return true;
			}
		});
	}

	@Override
	protected void performAutoZoom(long timePassed, double cf, double zoomSpeed) {
		// Phase 1 moves the location and picks the drag mode and offsets; phase 2 sends them with
		// the request.
		DragOnZoomMode mode = DragOnZoomMode.NONE;
		// Phase 1: update mCurrentLocation
		mAutoZoomY = 0;
		mAutoZoomX = 0;
		if (mMoveMode == MoveMode.LONGPRESS) {
			// Long press zooms around the finger, converted to location offsets the same way zoom
			// does.
			mAutoZoomX = (mDragX - mWidth / 2f + mCenterShiftX) * mScale;
			mAutoZoomY = (mDragY - mHeight / 2f + mCenterShiftY) * mScale;
			mCurrentLocation.changeZoom(cf, mAutoZoomX, mAutoZoomY);
			mode = DragOnZoomMode.LONGPRESS_DRAG;
		} else {
			if (mCenterShiftX == 0 && mCenterShiftY == 0) {
				mCurrentLocation.changeZoom(cf);
			} else {
				// zoom around the shifted center
				mAutoZoomX = mCenterShiftX * mScale;
				mAutoZoomY = mCenterShiftY * mScale;
				mCurrentLocation.changeZoom(cf, mAutoZoomX, mAutoZoomY);
				mode = DragOnZoomMode.LONGPRESS_DRAG;
			}
			if (mSensorDragOnAutoZoom) {
				// The drag factor scales with the real-time zoom speed: a speed of 0.265 gives
				// about 1.0, and 0.530769 or more gives the cap of 2.0.
				float dxZoom = Math.min(Settings.getRealTimeZoomSpeed() / 0.530769f * SENSOR_DRAG_SPEED, SENSOR_DRAG_SPEED);

				// tilt normalized to -1..1
				float dx = (float) (Math.asin(Math.min(1.0, Math.max(-1.0, mSensorReader.getX()))) * 2.0 / Math.PI);
				float dy = (float) Math.max(-1.0,
						(float) (Math.asin(Math.min(1.0, Math.max(-1.0, mSensorReader.getY()))) * 2.0 / Math.PI) - 0.2);

				// Move fractal only if the tilt exceeds the cutoff to avoid drifting.
				if (Math.abs(dx) > SENSOR_DRAG_CUTOFF) {
					// Subtracting the cutoff makes motion start from zero at the threshold, and
					// dividing by 0.975 (1 - 0.025) restores a factor of 1 at full tilt.
					dx = dxZoom * timePassed * mSize * (dx - Math.signum(dx) * SENSOR_DRAG_CUTOFF) / 0.975f;
				} else {
					dx = 0;
				}
				if (Math.abs(dy) > SENSOR_DRAG_CUTOFF) {
					dy = dxZoom * timePassed * mSize * (dy - Math.signum(dy) * SENSOR_DRAG_CUTOFF) / 0.975f;
				} else {
					dy = 0;
				}

				if (dx != 0 || dy != 0) {
					dragWhileZoomIn(dx, dy);
					mode = DragOnZoomMode.SENSOR_DRAG;
					// The applied drag is reported as a rate per time unit, scaled into location
					// units with the opposite sign.
					mAutoZoomX = dx / timePassed * -mScale * 2f;
					mAutoZoomY = dy / timePassed * -mScale * 2f;
				}
			} else if (mMoveMode == MoveMode.AUTO_ZOOM_IN) {
				mode = mAutoTrack.onAutoZoomIn(this, timePassed);
			}
		}
		// Phase 2: request the change
		Request r = Request.createChange(mCurrentLocation, mMoveMode);
		r.setAutoZoomControl(mode, mAutoZoomX, mAutoZoomY, zoomSpeed, mDestinationZoom, checkClipForQuickCorrection() || mAutoZoomOutJustStarted, mAutoTrack.autoTrackAllowed(this));
		onLocationChanged(r);
		// Cleared after the first request, so only that request carries the extra quick-correction
		// flag.
		mAutoZoomOutJustStarted = false;
	}

	@Override
	protected void onTimer(long timePassed) {
		if (mComputer == null) {
			return;
		}
		if (mMoveMode == MoveMode.ON_BOARDING) {
			mOnBoarding.onTimer(this, timePassed);
		} else if (mMoveMode.isAuto()) {
			long now = System.currentTimeMillis();
			// The status refreshes at most about ten times a second during auto zoom.
			if (now > mAutoZoomStatusRefreshTime + 100) {
				refreshStatus();
				mAutoZoomStatusRefreshTime = now;
			}
			// Paused while a warning dialog is open, so the zoom does not run on behind it.
			if (!mAutoZoomPaused) {
				super.onTimer(timePassed);
			}
		} else if (mMoveMode == MoveMode.OFF && mTouchStatus == TouchStatus.TOUCHED && System.currentTimeMillis() > mTouchTime + 750) {
			// long press starts auto zoom in or dragging
			if (Settings.autoZoomOnLongpress) {
				if (mCurrentLocation.zoom < mCurrentLocation.fractal.maxZoom) {
					startAutoZoomIn(MoveMode.LONGPRESS);
				}
			} else {
				startMove(MoveMode.DRAG);
				mTouchStatus = TouchStatus.DRAGGED;
				invalidate();
			}
		} else if (mMoveMode == MoveMode.OFF) {
			long now = System.currentTimeMillis();

			if (mProgressLineLength == 1.0f && now > mCompleteProgressLineShowTime) {
				mProgressLineLength = -1;
				invalidate();
			}

			if (mTouchStatus == TouchStatus.OFF) {
				// We check inactivity timer only if user does not use device.
				long lastAction = Math.max(mLastActionTime, MbPopupWindow.lastDismissTime);
				long autoHideControlsTime = Settings.getAutoHideControlsTime();

				// Hides controls only when the configured time is positive and nothing is open,
				// computing or randomizing.
				if (autoHideControlsTime > 0
						&& MbPopupWindow.activePopupCount == 0  // no dialogs or popups displayed
						&& mBrowser.controlsVisible()           // controls are visible
						&& mComputer.getComputingStatus() == ComputingStatus.READY
						&& !mBrowser.mRandomizeCoordinates.isWorking()
						&& now > lastAction + autoHideControlsTime) {
					mBrowser.setControlsVisibility(Browser.ControlsVisibility.NONE);
				}
			}

			// After 60 s without actions, and with the computer idle, screen lock is re-enabled;
			// onAction disables it again.
			if (mTouchStatus == TouchStatus.OFF && now > mLastActionTime + 60000
					&& mComputer.getComputingStatus() == ComputingStatus.READY
					&& !mBrowser.mRandomizeCoordinates.isWorking()) {
				mBrowser.setScreenLockEnabled(true);
			}
		}
	}

	/**
	 * TOUCHED means the finger is down but has not moved past the drag margin; DRAGGED means it
	 * has, or long press turned the touch into a drag.
	 */
	enum TouchStatus {OFF, TOUCHED, DRAGGED}


	/**
	 * Static, so tip counts are shared by all views in the process.
	 */
	private static int mAutoZoomInTipCount = 0;
	private static int mTouchToSetCenterTipCount = 0;
	private static final String AUTO_ZOOM_IN_TIPS[] = new String[]{
			"Tip: tap to stop",
			"Tip: pan to move the image"
	};

	private static int mAutoZoomOutTipCount = 0;
	private static final String AUTO_ZOOM_OUT_TIPS[] = new String[]{
			"Tip: long press the button for an immediate zoom out",
			"Tip: tap to stop",
			"Tip: pan to move the image"
	};

	Browser mBrowser = null;
	TouchStatus mTouchStatus = TouchStatus.OFF;
	/**
	 * Set while a modal warning is open; onTimer skips the zoom step while it is true.
	 */
	boolean mAutoZoomPaused = false;

	/**
	 * Forces the next zoom, rotate or stretch step to request a computation, so a pinch starts
	 * from fresh pixels.
	 */
	private boolean mPinchGestureJustStarted = false;
	/**
	 * Values at the last requested computation; gesture steps compare against them with
	 * getMoveMargin.
	 */
	private double mLastComputedZoom = 1;
	private double mLastComputedRotationAngle = 0;
	private double mLastComputedStretchFactor = 1;

	private OnBoarding mOnBoarding;

	boolean mSensorDragOnAutoZoom = false; // whether tilting the device drags the image during auto zoom

	private SensorReader mSensorReader = null;
	private float mDensity;
	private float mDragStartMargin;
	private float mDragX, mDragY;
	private float mComputeDragX;
	private float mComputeDragY;

	private Paint mCenterSightPaint;
	private Paint mCenterSightShadowPaint;
	private Path mCenterSightPath;

	/**
	 * Offsets sent with each auto zoom request; reset to zero at the start of every
	 * performAutoZoom.
	 */
	float mAutoZoomX;
	float mAutoZoomY;

	/**
	 * Filled by computeButtonAndScrollbarAreas; touches starting inside them do not pan.
	 */
	RectF mButtonsArea = new RectF();
	RectF mAuxButtonsArea = new RectF();
	RectF mScrollBarArea = new RectF();

	private boolean mStartIntroOnBitmapReceived = false;
	private boolean mAutoZoomOutJustStarted = false;

	private AutoTrack mAutoTrack;

	private PinchGestureDetector mPinchDetector;
	/**
	 * Stays true for the current computation once its estimate exceeded 5 s.
	 */
	private boolean mDisplayProgress;

	/**
	 * Fraction of the view width drawn in white. Negative hides the bar, 1.0 is the brief
	 * completion flash, and the initial value is 0.
	 */
	private float mProgressLineLength;
	private Paint mProgressLinePaint;

	/**
	 * Time after which onTimer hides a full (1.0) progress line.
	 */
	private long mCompleteProgressLineShowTime = 0;
	private long mZoomInLimitReachedMessageTime = 0;
	private float mPinchX = 0;
	private float mPinchY = 0;

	/**
	 * Time of a pending first tap; 0 means none, since the difference from now then exceeds 500
	 * ms.
	 */
	private long mFirstTapTime = 0;
	private long mTouchTime;
	private long mLastActionTime;
	private long mAutoZoomStatusRefreshTime = 0;

	private TextView mStatusTextView;
	private TextView mStatusMock;
}
