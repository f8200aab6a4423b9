/*
 * Computes fractal images on a background thread by driving a shared RenderScript script through
 * phases, starting at index numPhases - 1 and counting down to the final phase 0. Other threads
 * post requests with receiveRequest under requestSemaphore; the run loop picks them up in
 * readRequest and moves mComputingStatus through READY, RESTART, COMPUTE, PAINT, PAINT_PREV,
 * REPAINT and HOLD. In each COMPUTE call, computePhase runs kernel steps and retunes how many
 * iterations a step does, and performComputingAction then decides whether to refine further, send
 * a bitmap or stop. createResult auto-adjusts palettes, builds bitmaps and fills a Result, which
 * goes out through the listener fields. syncCompute runs every phase on the caller's thread and
 * returns the phase-0 result.
 */
package pl.y0.mandelbrotbrowser.compute;

import android.renderscript.RenderScript;

import java.util.Locale;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.browser.MoveMode;
import pl.y0.mandelbrotbrowser.location.AreaType;
import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.location.RandomizeLocation;
import pl.y0.mandelbrotbrowser.location.effect.BuiltInEffect;
import pl.y0.mandelbrotbrowser.location.fractal.Fractal;
import pl.y0.mandelbrotbrowser.location.paintmode.BuiltInPaintMode;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintMode;
import pl.y0.mandelbrotbrowser.mblan.Program;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.video.VideoManager;

/**
 * Fields are mostly owned by the thread that runs run() or syncCompute. Other threads may only
 * call setThreadStatus and receiveRequest; listener fields and the size fields are assigned from
 * outside before or between computations.
 */
class ComputingThread extends Thread {
    /**
     * Time budgets for the first result, stored as calcRequest.targetTime; computePhase stops a
     * phase early once elapsed time comes within 62 ms of this budget.
     */
    private static final long
      PREVIEW_FIRST_PHASE_TARGET_TIME = 150, // [ms]
      BROWSER_FIRST_PHASE_TARGET_TIME = 250; // [ms]
    /**
     * computePhase rescales stepIterationsTarget so that one kernel step takes about this long; a
     * step between 94 and 156 ms (diffTime within ±31) counts as on target.
     */
    private static final long
            TARGET_STEP_TIME = 125; // [ms]

    /**
     * Minimum gap between progress callbacks; partial bitmaps use four times this gap when custom
     * high resolution is on.
     */
    private static final long
            PROGRESS_UPDATE_TIME = 1250; // [ms]
    /**
     * During a manual move, refinement to the next phase continues only if the sent result was
     * computed in less than this time.
     */
    private static final long
            COMPUTE_WHILE_MOVE_STOP_TIME = 500; // [ms]

    /**
     * Min sentinels start above and max sentinels start below any real distance, so the first
     * value the script reports replaces them.
     */
    private static final double
      NO_MIN_DISTANCE = 1.0000000150474662E30, // anything greater
      NO_MAX_DISTANCE = -NO_MIN_DISTANCE; // anything less
    /**
     * Marks minIterations as not yet known; estimateIterationLimit then falls back to the previous
     * result or to the detail level.
     */
    private static final int NO_MIN_ITER = -1;

    /**
     * PREVIOUS paints phase + 1, the last fully computed phase; PARTIAL paints the phase still in
     * progress; ADJUST_ONLY only adjusts the palette, and createResult returns null for it.
     */
    private enum BitmapMode {PARTIAL, CURRENT, PREVIOUS, REPAINT, ADJUST_ONLY}

    private Computer computer;
    private Computer.Mode mode;

    /**
     * Programs last uploaded to the script, indexed by program type slot, so that setProgram
     * uploads a program only when its reference changes.
     */
    private Program[] fractalPrograms = {null, null, null}; // NUM_PROGRAM_TYPES
    /**
     * Parameters buffer last passed to the script, compared by reference with the location's
     * buffer.
     */
    private int[] parametersDataBuffer = null;

    Computer.OnResultListener mOnBitmapUpdateListener = null;
    Computer.OnResultListener mOnPartialBitmapUpdateListener = null;
    Computer.OnResultListener mOnBitmapReplaceListener = null;
    Computer.OnProgressListener mOnProgressListener = null;

    /**
     * State of the computing state machine, read and changed only by the computing thread.
     */
    ComputingStatus mComputingStatus;
    /**
     * Volatile because it is written by other threads through setThreadStatus and polled in the
     * step loop and in run.
     */
    private volatile ThreadStatus threadStatus;

    /**
     * Guards waitingRequest; the computing thread reads the pending request only inside this lock.
     */
    private final Object requestSemaphore = new Object();
    /**
     * At most one pending request, because receiveRequest merges a new request with the one
     * already waiting.
     */
    private Request waitingRequest;
    private Request calcRequest;
    /**
     * Location of calcRequest; initLocationComputing changes its zoom and position in place before
     * the computation starts.
     */
    private Location calcLocation;

    /**
     * Last result sent; it feeds the auto-zoom time prediction and the starting iteration
     * estimate. It is cleared on REPLACE and ABORT.
     */
    private Result lastCompletedResult = null;
    /**
     * phase counts down from numPhases - 1 to 0.
     */
    private int phase, numPhases;
    /**
     * 0 selects double-precision coordinates; a higher value makes setRenderScriptLocation use
     * setPositionLongDouble. It is reset to 0 on REPLACE, otherwise the previous value is passed
     * to computePrecision as the requested precision.
     */
    private int precision = 0;
    /**
     * When positive, precision is computed for this picture size instead of mSize.
     */
    int mPrecisionPictureSize = 0;

    int mSize;

    /**
     * Iteration limit and minimum guessed for the detail-level mode; performComputingAction raises
     * them when the finished phase shows that the guess was too low.
     */
    private int estimatedIterationLimit;
    private int estimatedMinIterations;
    MbScript.ScriptData mScriptData = new MbScript.ScriptData();
    /**
     * Set when the iteration limit was raised after a phase; prepareNextPhase then reruns the
     * interior kernel before the next phase starts.
     */
    private boolean forceRepeatInteriorOnPrepareNextPhase;

    /**
     * Script and context are static and shared; run holds the lock on RsManager.script while
     * computing.
     */
    private RenderScript rs = RsManager.rs;
    private MbScript script = RsManager.script;

    // start of prediction code:

    private long calcStartTime;
    /**
     * Phase timing for logs and for the decision to refine silently; previousPhase* keep the times
     * of the last completed phase for abort logging.
     */
    private long phaseStartTime;
    private long nonCalcStart, nonCalcTime, previousPhaseEndTime, previousPhaseStartTime, paintTime;
    private int stepCount;
    /**
     * Set by computePhase when it stopped because of the first-result time budget; this leads to
     * PAINT_PREV.
     */
    private boolean targetTimeExceeded;
    /**
     * Iterations per kernel step, tuned each step and stored per fractal and precision at the end
     * of computePhase.
     */
    private long stepIterationsTarget;
    private long totalIterations;
    /**
     * True once any bitmap of the current request has been sent; it limits palette auto-adjust and
     * silent phase skipping to the first result.
     */
    private boolean firstPhaseSent;
    private boolean useSupersampling;

    /**
     * Opens a span of time spent outside the kernel; stopNonCalc adds the span to nonCalcTime, so
     * each stop must follow a start.
     */
    private void startNonCalc() {
        nonCalcStart = System.currentTimeMillis();
    }

    private void stopNonCalc() {
        nonCalcTime += System.currentTimeMillis() - nonCalcStart;
    }

    // end of prediction code.

    ComputingThread(Computer c, int numPhases, Computer.Mode mode, int size) {
        this.computer = c;
        this.numPhases = numPhases;
        this.mode = mode;
        this.mSize = size;

        // SYNC starts active because syncCompute computes on the caller's thread; other modes stay
        // paused until setThreadStatus.
        threadStatus = (mode == Computer.Mode.SYNC ? ThreadStatus.ACTIVE : ThreadStatus.PAUSED);
        mComputingStatus = ComputingStatus.READY;
        waitingRequest = null;

        mScriptData.minIterations = NO_MIN_ITER;
        mScriptData.maxIterations = 0;
    }

    /**
     * The interrupt wakes the thread from the wait() in run or the 250 ms sleep in READY, so the
     * new status takes effect at once; both calls swallow the exception.
     */
    void setThreadStatus(ThreadStatus status) {
        threadStatus = status;
        interrupt();
    }

    /**
     * The new request absorbs the older pending one through merge, so at most one request is
     * pending. The interrupt cuts short the READY sleep only while the thread is active.
     */
    void receiveRequest(Request request) {
        synchronized (requestSemaphore) {
            if (waitingRequest != null) request.merge(waitingRequest);
            waitingRequest = request;
            if (threadStatus == ThreadStatus.ACTIVE) {
                interrupt();
            }
        }
    }

    /**
     * Picks the time budget for the first result, predicts auto-zoom frame time, moves the
     * location ahead by the predicted zoom change, and resets the iteration and distance
     * statistics. It must run before the location is uploaded to the script.
     */
    private void initLocationComputing() {
        long targetTime, predictedTime = 0;
        int basePhase = -1;
        boolean willReduceZoom = false;
        double newZoom = 0;
        double scaleOverhead = 1;

        // REPLACE means unrelated content, so previous timing and precision must not be reused.
        if (calcRequest.type == Request.Type.REPLACE) {
            lastCompletedResult = null;
            precision = 0;
        }

        if (this.mode == Computer.Mode.SYNC) {
            targetTime = 10000;
        } else if (this.mode == Computer.Mode.VIDEO) {
            // VIDEO never sends an early result, so this budget is not used for it.
            targetTime = 0;
        } else if (this.mode == Computer.Mode.THUMBNAIL || this.mode == Computer.Mode.SCAN) {
            targetTime = 5000;
        } else if (this.mode == Computer.Mode.PREVIEW) {
            targetTime = PREVIEW_FIRST_PHASE_TARGET_TIME;
        } else {
            // Steady or scrollbar views use the browser budget with no extra scale margin.
            if (calcRequest.moveMode == MoveMode.OFF || calcRequest.moveMode == MoveMode.SCROLLBAR_DRAG) {
                targetTime = BROWSER_FIRST_PHASE_TARGET_TIME;
            } else if (calcRequest.moveMode.isManual()) {
                targetTime = BROWSER_FIRST_PHASE_TARGET_TIME;
                // Manual moves keep this margin in calcRequest.scaleOverhead, which is passed to
                // the script.
                scaleOverhead = Computer.MANUAL_MOVE_SCALE_OVERHEAD;
            } else { // auto:
                // Base guess from the zoom rate; for example, an autoZoomFactor of 0.001 gives
                // about 0.6931 / 0.0029985, or 231.
                predictedTime = (long) (Math.log(2) / (3 * Math.log(calcRequest.autoZoomFactor + 1)));
                if (lastCompletedResult != null) {
                    // Counts how many factors of 4 lie between the last computing time and the
                    // guess, rounded down. For example, 1000 ms against 231 gives log4(4.33) ≈
                    // 1.06, so the diff is 1. The diff is then clamped so the base phase stays
                    // within 0..numPhases-1.
                    int basePhaseDiff = (int) Math.floor(Math.log((double) lastCompletedResult.computingTime / predictedTime) / Math.log(4));
                    if (lastCompletedResult.phase + basePhaseDiff < 0) {
                        basePhaseDiff = -lastCompletedResult.phase;
                    } else if (lastCompletedResult.phase + basePhaseDiff >= numPhases) {
                        basePhaseDiff = numPhases - 1 - lastCompletedResult.phase;
                    }
                    // The prediction assumes each phase step changes the cost fourfold; with the
                    // numbers above, 1000 / 4 = 250 at phase + 1.
                    predictedTime = (long) (lastCompletedResult.computingTime / Math.pow(4, basePhaseDiff));
                    basePhase = lastCompletedResult.phase + basePhaseDiff;
                }

                // Quick correction trades detail for speed: it moves up one phase, dividing the
                // time by 4, until the prediction fits the 250 ms browser budget or the last phase
                // is reached.
                if (calcRequest.autoZoomQuickCorrection) {
                    while (predictedTime > BROWSER_FIRST_PHASE_TARGET_TIME && basePhase < numPhases - 1) {
                        predictedTime /= 4;
                        basePhase++;
                    }
                }

                if (calcRequest.moveMode == MoveMode.AUTO_ZOOM_OUT) {
                    targetTime = (long) (1.2 * predictedTime);

                    // When zooming out again, the budget is capped at safeTime. safeTime comes
                    // from the zoom ratio of the last result to this one divided by log(1 -
                    // autoZoomFactor), minus 50, and is never below 50.
                    if (lastCompletedResult != null && lastCompletedResult.request.moveMode == MoveMode.AUTO_ZOOM_OUT
                            && lastCompletedResult.location.zoom > calcLocation.fractal.minZoom) {
                        long safeTime = Math.max(50, Math.round(Math.log(lastCompletedResult.location.zoom / calcLocation.zoom) / Math.log(1 - calcRequest.autoZoomFactor)) - 50);
                        if (targetTime > safeTime) {
                            BaseActivity._log(String.format(Locale.US, "FRAME SAFE TIME zoom:%.2e-->%.2e phase:%d-->%d time:%d-->%d", calcLocation.zoom, lastCompletedResult.location.zoom, lastCompletedResult.phase, basePhase, targetTime, safeTime));
                            targetTime = safeTime;
                        }
                    }
                    // The zoom is shrunk ahead by the amount expected to pass while the frame is
                    // computed, with extra margin; it may not go below the fractal's minZoom.
                    scaleOverhead = Math.pow(1 - calcRequest.autoZoomFactor, 2.2 * predictedTime) / 1.25;

                    if (calcLocation.zoom * scaleOverhead <= calcLocation.fractal.minZoom) {
                        scaleOverhead = calcLocation.fractal.minZoom / calcLocation.zoom;
                        newZoom = calcLocation.fractal.minZoom;
                        willReduceZoom = true;
                    }
                } else {
                    // Zooming in: for example, with f = 0.001 and predictedTime 250, the zoom
                    // grows by 1.001^250 ≈ 1.28. The result is capped at destinationZoom, which is
                    // then set directly.
                    targetTime = (long) ((calcRequest.autoZoomQuickCorrection ? 1.1 : 1.2) * predictedTime);
                    scaleOverhead = Math.pow(1 + calcRequest.autoZoomFactor, predictedTime);

                    if (calcLocation.zoom * scaleOverhead > calcRequest.destinationZoom) {
                        scaleOverhead = calcRequest.destinationZoom / calcLocation.zoom;
                        newZoom = calcRequest.destinationZoom;
                        willReduceZoom = true;
                    }
                }
            }
        }
        // Stored on the request for logging and for the skip-phase test in performComputingAction.
        calcRequest.predictedPhase = basePhase;
        calcRequest.predictedTime = predictedTime;
        calcRequest.targetTime = targetTime;
        // Auto modes already applied the overhead to the zoom itself, so the script gets 1 and
        // renders the exact frame.
        calcRequest.scaleOverhead = calcRequest.moveMode.isManual() ? scaleOverhead : 1;

        if (willReduceZoom) {
            calcLocation.zoom = newZoom;
        } else {
            // previousZoom is needed by the drag methods to convert screen offsets for the zoom
            // before the change.
            double previousZoom = calcLocation.zoom;
            calcLocation.changeZoomMoveMode(scaleOverhead);

            if (calcRequest.dragOnZoomMode == DragOnZoomMode.LONGPRESS_DRAG) {
                calcLocation.dragOnZoom(previousZoom, calcRequest.autoZoomX, calcRequest.autoZoomY);
            } else if (calcRequest.dragOnZoomMode == DragOnZoomMode.SENSOR_DRAG) {
                // Sums the geometric zoom decay over the predicted time, so the pan matches the
                // zoom change; for example, f = 0.001 and t = 250 give (1 - 0.779) / 0.0009995 ≈
                // 221.
                double scaleAdjust = (1 - Math.pow(1 + calcRequest.autoZoomFactor, -predictedTime)) / Math.log(1 + calcRequest.autoZoomFactor);
                double localX = calcRequest.autoZoomX / previousZoom * scaleAdjust;
                double localY = calcRequest.autoZoomY / previousZoom * scaleAdjust;
                // applyTo fills xt and yt with the rotated offset, which is then added to the
                // position before clamping to the fractal's range.
                calcLocation.transformation.applyTo(localX, localY);
                calcLocation.x.add(calcLocation.transformation.xt);
                calcLocation.y.add(calcLocation.transformation.yt);
                calcLocation.limitToMaxRange();
            }
        }

        boolean autoZoomOut = (calcRequest.moveMode == MoveMode.AUTO_ZOOM_OUT);
        // The previous precision is passed as the requested one, so computePrecision can keep a
        // higher precision across CHANGE requests.
        int reqPrecision = precision;
        precision = calcLocation.computePrecision(mPrecisionPictureSize <= 0 ? mSize : mPrecisionPictureSize, reqPrecision);
        phase = numPhases - 1; // start from the last phase

        // Cleared before estimateIterationLimit so the estimate comes from the last result or the
        // detail level, not from stale script data.
        mScriptData.minIterations = NO_MIN_ITER;
        mScriptData.maxIterations = 0;

        estimateIterationLimit();

        mScriptData.minExtDistance = NO_MIN_DISTANCE;
        mScriptData.maxExtDistance = NO_MAX_DISTANCE;
        mScriptData.minIntDistance = NO_MIN_DISTANCE;
        mScriptData.maxIntDistance = NO_MAX_DISTANCE;

        // Starts from the step size saved by the last computePhase for this fractal and precision,
        // so tuning carries over between locations.
        stepIterationsTarget = MbScript.getStepIterationsTarget(calcLocation.fractal, precision);

        totalIterations = 0;
        forceRepeatInteriorOnPrepareNextPhase = false;
    }

    /**
     * Without detail control, the limit and the minimum are both the lower of the global and the
     * location limit. With it, the minimum comes from the script, from the last result plus a
     * margin, or from the margin alone; the margin is max(50, detailLevel / 10). For example,
     * detailLevel 1000 with no history gives min 100 and limit 1100, capped at
     * Settings.iterationLimit.
     */
    private void estimateIterationLimit() {
        if (!calcLocation.controlDetailLevel) {
            estimatedMinIterations = estimatedIterationLimit = Math.min(Settings.iterationLimit, calcLocation.iterationLimit);
        } else {
            if (mScriptData.minIterations != NO_MIN_ITER)
                estimatedMinIterations = mScriptData.minIterations;
            else if (lastCompletedResult != null)
                estimatedMinIterations = lastCompletedResult.minIterations + Math.max(50, calcLocation.detailLevel / 10);
            else
                estimatedMinIterations = Math.max(50, calcLocation.detailLevel / 10);

            estimatedIterationLimit = Math.min(estimatedMinIterations + calcLocation.detailLevel, Settings.iterationLimit);
        }
    }

    /**
     * Order matters: the location is prepared and uploaded before the phase setup, and the phase
     * is initialised last. The timers start only after this setup, so setup time is not counted.
     */
    private void prepareComputing() {
        initLocationComputing();

        setRenderScriptLocation(false);
        computer.setupRenderScriptPhase(phase, stepIterationsTarget, false);
        initRenderScriptPhase();

        calcStartTime = phaseStartTime = System.currentTimeMillis();
        nonCalcTime = 0;
        startNonCalc();
        firstPhaseSent = false;
    }

    /**
     * The interior rerun and the new limit must reach the script before the phase setup, so the
     * finer phase projects data computed with the raised limit.
     */
    private void prepareNextPhase() {
        if (forceRepeatInteriorOnPrepareNextPhase) {
            // repeat the interior and pass the updated iteration limit to the script
            script.runKernel(MbScript.KernelType.REPEAT_INTERIOR);
            script.invoke_SetIterationLimit(estimatedIterationLimit, mScriptData.minIterations, mScriptData.maxIterations);
            forceRepeatInteriorOnPrepareNextPhase = false;
        }
        phaseStartTime = System.currentTimeMillis();
        computer.setupRenderScriptPhase(phase, stepIterationsTarget, false);
        initRenderScriptPhase();
    }

    /**
     * null marks a native implementation and is still cached, so a later custom program is
     * uploaded again because its reference differs.
     */
    private void setProgram(Program.RsProgramType type, Program p) {
        if (p != null) {
            if (p != fractalPrograms[type.rsType]) {
                // set the new code to script only if not already set
                script.setCustomProgram(type, p);
            }
        }
        fractalPrograms[type.rsType] = p;
    }

    /**
     * Uploads the full location state and the custom programs. forceAll re-sends every cached
     * program and buffer regardless of the reference checks; run uses it each time it takes the
     * lock on the shared script.
     */
    private void setRenderScriptLocation(boolean forceAll) {
        // A non-null result from the compile check makes the location fall back to its defaults
        // before anything is uploaded.
        if (calcLocation.checkCompileCustomDefinitions() != null) {
            calcLocation.setDefault();
        }

        // A custom exterior paint mode with an aggregation type is sent as the negative
        // aggregation id instead of the paint mode's id.
        int extPaintId = (calcLocation.extPaint.paintMode.type == PaintMode.Type.CUSTOM && calcLocation.aggregationType != null)
                ? -calcLocation.aggregationType.renderScriptId
                : calcLocation.extPaint.paintMode.getRenderScriptId();
        // An interior ITERATION paint mode is replaced by SOLID with auto-adjust, and the change
        // is written into the location itself.
        if (calcLocation.intPaint.paintMode == BuiltInPaintMode.ITERATION.pm) {
            calcLocation.setPaintMode(AreaType.INTERIOR, BuiltInPaintMode.SOLID.pm);
            calcLocation.intPaint.autoAdjust = true;
        }
        boolean useFractalDE = calcLocation.extPaint.paintMode.smoothType == PaintMode.SmoothType.YES
                && calcLocation.fractal.smoothType != Fractal.SmoothType.NONE;

        // Exterior projection is enabled only in BROWSER mode with extended precision, and
        // interior projection only in BROWSER or VIDEO. The detail slot carries detailLevel under
        // detail control and the global limit otherwise.
        script.invoke_SetLocation(
                calcLocation.fractal.getRenderScriptId(),
                calcLocation.zoom, calcRequest.scaleOverhead, calcRequest.moveMode.getTypeId(), computer.mUseVideoScaling ? 1 : 0,
                calcLocation.fractal.maxRange.getDouble(), calcLocation.fractal.clipOutOfRange ? 1 : 0,
                calcLocation.transformation.a, calcLocation.transformation.b, calcLocation.transformation.c, calcLocation.transformation.d,
                calcLocation.juliaMode ? 1 : 0, calcLocation.juliaX, calcLocation.juliaY,
                extPaintId, useFractalDE ? 1 : 0, calcLocation.intPaint.paintMode.getRenderScriptId(),
                (Settings.useExtProjection() && mode == Computer.Mode.BROWSER && precision > 0) ? 1 : 0,
                (Settings.useIntProjection() && (mode == Computer.Mode.BROWSER || mode == Computer.Mode.VIDEO)) ? 1 : 0,
                (calcLocation.controlDetailLevel ? 1 : 0),
                (calcLocation.controlDetailLevel ? calcLocation.detailLevel : Settings.iterationLimit),
                estimatedIterationLimit, mScriptData.minIterations, mScriptData.maxIterations,
                mScriptData.minExtDistance, mScriptData.maxExtDistance, mScriptData.minIntDistance, mScriptData.maxIntDistance,
                stepIterationsTarget);
        if (precision == 0) {
            script.invoke_SetPositionDouble(calcLocation.x.getDouble(), calcLocation.y.getDouble());
        } else {
            script.setPositionLongDouble(calcLocation, precision);
        }
        if (forceAll) {
            for (Program.RsProgramType type : Program.RsProgramType.values()) {
                if (fractalPrograms[type.rsType] != null) {
                    script.setCustomProgram(type, fractalPrograms[type.rsType]);
                }
            }
            if (parametersDataBuffer != null) {
                script.setParametersData(calcLocation.parametersDataBuffer);
            }
        } else {
            // Native implementations pass null, so no custom code is uploaded for them.
            setProgram(Program.RsProgramType.FRACTAL, calcLocation.fractal.nativeImplementation ? null : calcLocation.fractal.getProgram());
            setProgram(Program.RsProgramType.EXTERIOR_PAINT_MODE, calcLocation.extPaint.paintMode.nativeImplementation ? null : calcLocation.extPaint.paintMode.getProgram());
            setProgram(Program.RsProgramType.INTERIOR_PAINT_MODE, calcLocation.intPaint.paintMode.nativeImplementation ? null : calcLocation.intPaint.paintMode.getProgram());
            if (calcLocation.parametersDataBuffer != null && calcLocation.parametersDataBuffer != parametersDataBuffer) {
                script.setParametersData(calcLocation.parametersDataBuffer);
            }
            parametersDataBuffer = calcLocation.parametersDataBuffer;
        }
    }

    /**
     * Supersampling is used only in phase 0. Thumbnails also need to reach phase 0 within 70 ms of
     * start and use no orbit-trap or shadow paint mode. With supersampling off, a phase below the
     * last projects the data of the phase before it; otherwise the data is cleared.
     */
    private void initRenderScriptPhase() {
        switch (computer.mMode) {
            case BROWSER:
                useSupersampling = Settings.supersampling && !calcRequest.moveMode.isMoving() && phase == 0;
                break;
            case VIDEO:
                useSupersampling = VideoManager.supersampling && phase == 0;
                break;
            case THUMBNAIL:
                useSupersampling = (phase == 0)
                        && (System.currentTimeMillis() - calcStartTime < 70)
                        && !calcRequest.location.intPaint.paintMode.isOrbitTrap
                        && !calcRequest.location.extPaint.paintMode.isOrbitTrap
                        && !calcRequest.location.intPaint.paintMode.name.endsWith("shadows")
                        && !calcRequest.location.extPaint.paintMode.name.endsWith("shadows")
                        && !calcRequest.isSupersamplingDisabledForThumbnail;
                break;
            default:
                useSupersampling = false;
        }

        script.invoke_InitPhase(useSupersampling ? 1 : 0);

        boolean projectEnabled = !useSupersampling && (!calcLocation.controlDetailLevel || calcLocation.intPaint.paintMode == BuiltInPaintMode.SOLID.pm);

        if (phase < numPhases - 1 && projectEnabled)
            script.runKernel(MbScript.KernelType.PROJECT);
        else {
            script.runKernel(MbScript.KernelType.CLEAR_DATA);
        }

        // Waits for the script so the new phase starts from finished projection or cleared data.
        rs.finish();

        stepCount = 0;
    }

    /**
     * Runs kernel steps of the current phase. It returns true when the script reports the phase
     * complete (stepStatus[0] == 1) and false when the phase stopped on the time budget, on a
     * waiting request or because the thread status changed. It also handles step tuning, partial
     * bitmaps and progress.
     */
    private boolean computePhase() {
        // An early result is allowed only outside VIDEO, below the last phase, before anything was
        // sent, and for phases below calcRequest.firstPhaseToSend.
        boolean sendFirstPhase = mode != Computer.Mode.VIDEO && phase < numPhases - 1
                && !firstPhaseSent
                && phase < calcRequest.firstPhaseToSend;

        boolean partialEnabled = (mOnPartialBitmapUpdateListener != null) &&
                (!calcRequest.moveMode.isMoving());

        boolean customHighResolution = (computer.mMode == Computer.Mode.BROWSER && Settings.customHighResolution);
        boolean progressEnabled = (mOnProgressListener != null) &&
                ((customHighResolution && !calcRequest.moveMode.isMoving()) || (mode == Computer.Mode.VIDEO));

        // Without custom high resolution, a pending repaint forces a partial bitmap right away.
        boolean progressForce = !customHighResolution;
        long progressStepTime = PROGRESS_UPDATE_TIME * (customHighResolution ? 4 : 1);
        // Pixel count of this phase's bitmap, compared with the script's progress counter.
        int maxProgress = computer.mBitmapSizes[phase].x * computer.mBitmapSizes[phase].y;
        long lastProgressTime = System.currentTimeMillis();
        long lastPartialBitmapTime = lastProgressTime;

        boolean stopEarly = false;

        targetTimeExceeded = false;

        STEPS:
        while (!stopEarly && threadStatus == ThreadStatus.ACTIVE) {
            long startStepTime = System.currentTimeMillis();
            stepCount++;

            // Kernel time is excluded from nonCalcTime by closing the non-calc span around the
            // kernel call.
            stopNonCalc();
            script.runKernelProcess(precision);
            rs.finish();
            startNonCalc();

            script.invoke_PostProcessBlocks();

            script.getStepStatus(mScriptData);
            rs.finish();

            stopEarly = (mScriptData.stepStatus[0] == 1);
            // The step's iteration count arrives as a low part and a high part of 2^31; for
            // example, 5 and 1 give 2147483653.
            long stepIterations = mScriptData.stepStatus[1] + ((long) mScriptData.stepStatus[2]) * (1L << 31);
            totalIterations = totalIterations + stepIterations;

            long currTime = System.currentTimeMillis();
            long iterTime = Math.max(1L, currTime - startStepTime);
            long diffTime = iterTime - TARGET_STEP_TIME;

            // Average load per thread, from the total the script reports in stepStatus[8].
            float loadTotal = mScriptData.stepStatus[8];
            float threadLoad = loadTotal / MbScript.NUM_THREADS;

            // The step is retuned if it was more than 31 ms too fast and the threads were at least
            // half loaded, or a quarter loaded with a step under 41 ms. It is also retuned if the
            // step was more than 31 ms too slow.
            boolean mustChangeIter = ((diffTime < -31) && (threadLoad >= 0.5f || (threadLoad >= 0.25f && iterTime < 41)) || (diffTime > 31));

            // At the minimum target, only a fast step may change it, so a slow step cannot push it
            // lower.
            if (mustChangeIter && (iterTime <= TARGET_STEP_TIME || stepIterationsTarget > MbScript.MIN_STEP_ITERATION_TARGET)) {
                long oldIter = stepIterationsTarget;
                // Proportional rescale: for example, a target of 100000 that took 250 ms becomes
                // 100000 × 125 / 250 = 50000.
                stepIterationsTarget = Math.max(MbScript.MIN_STEP_ITERATION_TARGET, stepIterationsTarget * TARGET_STEP_TIME / Math.max(5, iterTime));
                // For small errors the new target is averaged with the old; for example, 100000
                // taking 160 ms gives 78125, which becomes 89062.
                if (Math.abs(diffTime) < 50) // don't overcompensate small diffs
                    stepIterationsTarget = (stepIterationsTarget + oldIter) / 2;

                // For example, a tenfold jump becomes (10 - 4) / 2 + 4 = 7 times the old target.
                if (stepIterationsTarget / (float) oldIter > 4) {
                    // damp growth above four times the previous target
                    stepIterationsTarget = Math.round(((stepIterationsTarget / (float) oldIter - 4) / 2 + 4) * oldIter);
                }

                script.invoke_SetStepIterationsTarget(stepIterationsTarget);
            }

            long currTotalTime = System.currentTimeMillis();
            long elapsedTime = currTotalTime - calcStartTime;

            // After one second with nothing sent, firstPhaseToSend becomes 8, so any phase below 8
            // qualifies, and an early result is forced unless this is the last phase.
            if (mode != Computer.Mode.VIDEO && !firstPhaseSent) {
                if ((calcRequest.firstPhaseToSend != 8) && (elapsedTime > 1000)) {
                    calcRequest.firstPhaseToSend = 8;
                    if (phase < numPhases - 1) {
                        sendFirstPhase = true;
                    }
                }
            }

            // Near the budget, with a 62 ms margin, the phase stops early only when auto-moving,
            // when a request is waiting, or when the progress counter has passed half the pixels.
            if (!stopEarly && sendFirstPhase && elapsedTime + 62 > calcRequest.targetTime) {
                int stepProgress = mScriptData.stepStatus[3];
                boolean stopLowProgress = calcRequest.moveMode.isAuto() || (waitingRequest != null) || (stepProgress > maxProgress / 2);
                if (stopLowProgress) {
                    targetTimeExceeded = true;
                    break;
                }
            }

            // ABORT and REPLACE end the phase at once, and CHANGE ends it only when
            // canAbortOnChange allows. REPAINT is merged into the running request and computing
            // continues.
            synchronized (requestSemaphore) {
                if (waitingRequest != null) {
                    switch (waitingRequest.type) {
                        case ABORT:
                            break STEPS;
                        case CHANGE:
                            if (canAbortOnChange()) break STEPS;
                            break;
                        case REPLACE:
                            break STEPS;
                        case REPAINT:
                            consumeRepaintRequest(false);
                            break;
                    }
                }
            }
            int stepProgress = mScriptData.stepStatus[3];
            int remainingProgress = Math.max(1, maxProgress - stepProgress);
            long stepPartialTime = currTotalTime - lastPartialBitmapTime;

            // Time this phase is estimated to need; partial bitmaps and progress are skipped for
            // phases estimated under 100 ms.
            long estimatedTotalTime = (currTotalTime - phaseStartTime) * stepProgress / remainingProgress;

            // A partial bitmap needs fresh min and max iterations for palette adjustment, so they
            // are computed before createResult.
            if (!stopEarly && partialEnabled && ((stepPartialTime > progressStepTime && estimatedTotalTime > 100)
                    || (calcRequest.repaintRequested && progressForce))) {
                script.computeTotalMinMaxIterations(mScriptData);
                mOnPartialBitmapUpdateListener.onResultReceived(createResult(BitmapMode.PARTIAL, false, (float) remainingProgress * 100 / maxProgress));
                lastProgressTime = currTotalTime;
                lastPartialBitmapTime = currTotalTime;
            } else if (!stopEarly && progressEnabled && (currTotalTime > lastProgressTime + PROGRESS_UPDATE_TIME)
                    && estimatedTotalTime > 100) {
                mOnProgressListener.onProgress(phase, (float) remainingProgress * 100 / maxProgress, currTotalTime - calcStartTime, precision > 0);
                lastProgressTime = currTotalTime;
            }
        }

        if (!stopEarly && (mComputingStatus == ComputingStatus.COMPUTE) && calcRequest.autoZoomQuickCorrection) {
        }

        // refresh min & max iterations for detail control
        script.computeTotalMinMaxIterations(mScriptData);
        MbScript.setStepIterationsTarget(calcLocation.fractal, precision, stepIterationsTarget);

        return stopEarly;
    }

    /**
     * Runs the script's adjust kernels at the quality of targetPhase and reads back the distance
     * ranges. It applies them to the paints selected for adjustment and records the adjusted areas
     * in calcRequest.adjustedArea, which later elevation passes consult.
     */
    private void adjustPalette(Location adjustLocation, boolean adjustExterior, boolean adjustInterior, boolean reuseExteriorElevations, int targetPhase, boolean force, boolean elevExt, boolean elevInt) {
        script.invoke_AdjustSetup(
                (adjustExterior || elevExt) ? 1 : 0, (adjustInterior || elevInt) ? 1 : 0,
                reuseExteriorElevations ? 1 : 0, force ? 1 : 0,
                computer.mAdjustQualities[targetPhase],
                adjustLocation.extPaint.forceNoAdjustCutoff() ? 1 : 0, adjustLocation.intPaint.forceNoAdjustCutoff() ? 1 : 0
        );
        script.runKernelAdjustPartial();
        script.invoke_AdjustFinalize(calcLocation.isDynamicFire() ? 1 : 0);
        rs.finish();

        script.getMinMaxDistance(mScriptData);
        // Elevation-only passes also count as adjusted, so createResult does not repeat them for
        // the same request.
        calcRequest.adjustedArea = AreaType.merge(calcRequest.adjustedArea, AreaType.create(adjustExterior | elevExt, adjustInterior | elevInt));

        if (adjustExterior) {
            adjustLocation.extPaint.autoAdjust(mScriptData.minExtDistance, mScriptData.maxExtDistance);
        }

        if (adjustInterior) {
            adjustLocation.intPaint.autoAdjust(mScriptData.minIntDistance, mScriptData.maxIntDistance);
        }

        if (calcRequest.randomizeParams != null)
            RandomizeLocation.onLocationAdjusted(adjustLocation, calcRequest.randomizeParams);

        BaseActivity._log(String.format(Locale.US, "ADJUSTED %s %s", mScriptData, adjustLocation));
    }

    private Result createResult(BitmapMode mode) {
        return createResult(mode, true, 100);
    }

    /**
     * Adjusts the palette if needed, then builds the bitmap and fills a Result with the current
     * statistics. PREVIOUS reports phase + 1, and computingTime is measured from calcStartTime.
     */
    private Result createResult(BitmapMode mode, boolean isFinished, float progress) {
        long paintStartTime = System.currentTimeMillis();

        Result r = new Result(computer.mBitmapWarehouse);
        r.phase = (mode == BitmapMode.PREVIOUS) ? phase + 1 : phase;

        BaseActivity._log(String.format(Locale.US, "PROGRESS %s phase=%d pct=%.3f", mode, r.phase, progress));

        script.setCustomPaletteData(AreaType.EXTERIOR, calcLocation.extPaint);
        script.setCustomPaletteData(AreaType.INTERIOR, calcLocation.intPaint);

        // The exterior adjusts on the first sent result or on repeatAdjust when autoAdjust is set,
        // except during manual moves other than scrollbar drag without dynamic fire. An explicit
        // adjustPalette request always adjusts.
        boolean setAdjustExterior = (!firstPhaseSent || calcRequest.repeatAdjust) && calcLocation.extPaint.autoAdjust && !(calcRequest.moveMode.isManual() && !calcLocation.isDynamicFire() && calcRequest.moveMode != MoveMode.SCROLLBAR_DRAG) || (calcRequest.adjustPalette.includesExterior());
        boolean setAdjustInterior = (!firstPhaseSent || calcRequest.repeatAdjust) && calcLocation.intPaint.autoAdjust && !(calcRequest.moveMode.isManual() && calcRequest.moveMode != MoveMode.SCROLLBAR_DRAG) || (calcRequest.adjustPalette.includesInterior());

        boolean reuseExterior = false, adjustElevExterior = false, adjustElevInterior = false;
        // Elevation effects adjust only areas not already recorded as adjusted; LIGHT_ITER also
        // reuses exterior elevations.
        if (calcLocation.effect.usesElevation && (!firstPhaseSent || calcRequest.repeatAdjust)) {
            adjustElevExterior = !calcRequest.adjustedArea.includesExterior();
            adjustElevInterior = !calcRequest.adjustedArea.includesInterior();
            reuseExterior = calcLocation.effect == BuiltInEffect.LIGHT_ITER.effect;
        }
        // repeatAdjust is consumed here, so a repeat applies only to the next result.
        calcRequest.repeatAdjust = false;

        // PARTIAL results below the last phase and PREVIOUS results adjust against phase + 1, the
        // last complete data, with force set; other modes use the current phase.
        if (setAdjustInterior || setAdjustExterior || reuseExterior || adjustElevInterior || adjustElevExterior) {
            if (mode != BitmapMode.PREVIOUS) {
                if ((mode == BitmapMode.PARTIAL) && (phase < numPhases - 1)) {
                    adjustPalette(calcLocation, setAdjustExterior, setAdjustInterior, reuseExterior, phase + 1, true, adjustElevExterior, adjustElevInterior);
                } else {
                    adjustPalette(calcLocation, setAdjustExterior, setAdjustInterior, reuseExterior, phase, false, adjustElevExterior, adjustElevInterior);
                }
            } else {
                adjustPalette(calcLocation, setAdjustExterior, setAdjustInterior, reuseExterior, phase + 1, true, adjustElevExterior, adjustElevInterior);
            }

            calcRequest.adjustPalette = AreaType.NONE;
            r.adjustedPalette = AreaType.create(setAdjustExterior, setAdjustInterior);
        }

        // ADJUST_ONLY leaves after the palette work; performComputingAction ignores the null.
        if (mode == BitmapMode.ADJUST_ONLY) {
            return null;
        }

        computer.initPalette(calcRequest);

        // No bitmap is made for SCAN or with video scaling; the Result then carries only the
        // statistics.
        if (!computer.mUseVideoScaling && (this.mode != Computer.Mode.SCAN)) {
            // A repaint during a partial update also redraws the last complete phase as a
            // replacement bitmap.
            if (calcRequest.repaintRequested && (mode == BitmapMode.PARTIAL)) {
                if (phase < numPhases - 1) {
                    r.replacementBitmap = computer.createBitmap(phase + 1, true, calcRequest);
                }
            }
            calcRequest.repaintRequested = false;
            r.bitmap = computer.createBitmap(r.phase, mode == BitmapMode.PREVIOUS, calcRequest);
        }

        // Auto-tracking runs only for the first result of a request.
        if (calcRequest.autoTrackRequest && !firstPhaseSent) {
            script.performAutoTrack(r, mode == BitmapMode.PREVIOUS);
        }

        paintTime = System.currentTimeMillis() - paintStartTime;

        // Under detail control the reported limit is recomputed from the measured minimum, so it
        // can differ from estimatedIterationLimit.
        int iterLimit = calcLocation.controlDetailLevel ? Math.min(mScriptData.minIterations + calcLocation.detailLevel, Settings.iterationLimit) : Math.min(calcLocation.iterationLimit, Settings.iterationLimit);

        r.request = calcRequest;
        r.location = calcLocation;
        r.precision = precision;
        r.quality = computer.mQualities[r.phase];
        r.iterationLimit = iterLimit;
        r.minIterations = mScriptData.minIterations;
        r.maxIterations = mScriptData.maxIterations;
        r.totalIterations = totalIterations;
        r.minExtDist = mScriptData.minExtDistance;
        r.maxExtDist = mScriptData.maxExtDistance;
        r.minIntDist = mScriptData.minIntDistance;
        r.maxIntDist = mScriptData.maxIntDistance;
        r.minFpIter = mScriptData.minFpIterations;
        r.maxFpIter = mScriptData.maxFpIterations;
        r.finished = isFinished;
        r.percentageCompleted = progress;

        r.computingTime = System.currentTimeMillis() - calcStartTime;
        r.supersampling = useSupersampling;

        return r;
    }

    /**
     * Logs a phase summary. An aborted phase reports the times of the last completed phase (phase
     * + 1).
     */
    private void logCompletion(boolean completed, boolean sent) {
        // Folds the open non-calc span into nonCalcTime and opens a new one, so the log shows time
        // up to now.
        stopNonCalc();
        startNonCalc();

        long currentTime = System.currentTimeMillis();

        long endTime = completed ? currentTime : previousPhaseEndTime;
        long startTime = completed ? phaseStartTime : previousPhaseStartTime;

        String predictedPhaseStr, predictedTimeStr;
        if (calcRequest.predictedPhase >= 0) {
            predictedPhaseStr = String.format(Locale.US, "/%d", calcRequest.predictedPhase);
            predictedTimeStr = String.format(Locale.US, "/%d", calcRequest.predictedTime);
        } else {
            predictedPhaseStr = "";
            predictedTimeStr = "";
        }

        String paintTimeStr = (sent ? String.format(Locale.US, ", paint=%dms", paintTime) : "");

        BaseActivity._log(String.format(Locale.US, "%s%s [%d] {%d} %d%s time=%d%sms (phase=%dms) (noncalc=%dms%s) iter=%d..%d (steps=%d, target=%d, iter=%d (%d/ms), load=[%d,%d,%d,%d,%d])",
                completed ? "COMPLETE" : "ABORT", sent ? ".SENT" : "", getId(), calcRequest.id, completed ? phase : phase + 1,
                predictedPhaseStr, endTime - calcStartTime, predictedTimeStr, endTime - startTime, nonCalcTime, paintTimeStr, mScriptData.minIterations, mScriptData.maxIterations, stepCount, stepIterationsTarget,
                totalIterations, totalIterations / Math.max(1, currentTime - calcStartTime),
                mScriptData.stepStatus[4], mScriptData.stepStatus[5], mScriptData.stepStatus[6], mScriptData.stepStatus[7], mScriptData.stepStatus[8]));
    }

    /**
     * && binds before ||: a change may abort once a result was sent, or when it asks for quick
     * correction and the current request does not.
     */
    private boolean canAbortOnChange() {
        return firstPhaseSent || waitingRequest.autoZoomQuickCorrection && !calcRequest.autoZoomQuickCorrection;
    }

    /**
     * Applies the pending request to the state machine under the lock. A CHANGE that may not abort
     * stays waiting and is checked again after each step and after the next result.
     */
    private void readRequest() {
        synchronized (requestSemaphore) {
            if (waitingRequest != null) {
                BaseActivity._log("REQUEST.READ: " + waitingRequest.toString());
                switch (waitingRequest.type) {
                    case ABORT:
                        // ABORT drops all state and idles; the next request starts without
                        // history.
                        calcRequest = null;
                        calcLocation = null;
                        lastCompletedResult = null;
                        mComputingStatus = ComputingStatus.READY;
                        waitingRequest = null;
                        break;
                    case REPLACE:
                        calcRequest = waitingRequest;
                        calcLocation = calcRequest.location;
                        mComputingStatus = ComputingStatus.RESTART;
                        lastCompletedResult = null;
                        waitingRequest = null;
                        break;
                    case CHANGE:
                        // A running computation continues until canAbortOnChange allows the
                        // change; when idle, the change is always taken.
                        if ((mComputingStatus != ComputingStatus.READY) && !canAbortOnChange()) {
                            break;
                        }
                        if (mComputingStatus != ComputingStatus.READY) {
                            // The current request is merged into the new one so fields it carries
                            // are not lost.
                            waitingRequest.merge(calcRequest);
                        }
                        calcRequest = waitingRequest;
                        calcLocation = calcRequest.location;
                        mComputingStatus = ComputingStatus.RESTART;
                        waitingRequest = null;
                        break;
                    // When idle, the REPAINT state redraws the existing data; otherwise the
                    // repaint is merged into the running computation.
                    case REPAINT:
                        if (mComputingStatus == ComputingStatus.READY) {
                            consumeRepaintRequest(true);
                            mComputingStatus = ComputingStatus.REPAINT;
                        } else {
                            consumeRepaintRequest(false);
                        }
                        waitingRequest = null;
                        break;
                }
            }
        }
    }

    /**
     * Callers hold requestSemaphore and waitingRequest is non-null. nextOnly means no computation
     * is running, so nothing is merged and no repaint flag is set. The two flags capture the old
     * effect, so a new elevation effect or a switch to LIGHT_ITER forces a fresh palette adjust.
     */
    private void consumeRepaintRequest(boolean nextOnly) {
        boolean reuseExterior = (calcRequest != null && calcRequest.location.effect.usesElevation);
        boolean repeatAdjust = (calcRequest != null && calcRequest.location.effect == BuiltInEffect.LIGHT_ITER.effect);

        if (!nextOnly)
            waitingRequest.merge(calcRequest);
        calcRequest = waitingRequest;
        if (nextOnly || firstPhaseSent)
            waitingRequest.location.mergeAdjustedPalette(calcLocation);
        calcLocation = calcRequest.location;
        if (!nextOnly)
            calcRequest.repaintRequested = true;

        if (!reuseExterior && calcRequest.location.effect.usesElevation)
            calcRequest.repeatAdjust = true;
        if (!repeatAdjust && calcRequest.location.effect == BuiltInEffect.LIGHT_ITER.effect)
            calcRequest.repeatAdjust = true;
        waitingRequest = null;
    }

    /**
     * Performs one state transition per call; run calls it repeatedly and reads requests between
     * calls.
     */
    private void performComputingAction() {
        switch (mComputingStatus) {
            case READY:
                try {
                    // Idle polling; receiveRequest interrupts this sleep, and the exception is
                    // swallowed.
                    sleep(250);
                } catch (Exception ignored) {
                }
                break;
            case RESTART:
                prepareComputing();
                mComputingStatus = ComputingStatus.COMPUTE;
                break;
            case COMPUTE:
                // Phase completed; the limit checks below apply only to the first phase computed.
                if (computePhase()) {
                    // Every pixel reached the guessed limit, so the limit is tripled and the same
                    // phase restarts. For example, 1100 becomes 3300 and the minimum becomes 3300
                    // - 1000 = 2300 with detailLevel 1000.
                    if ((phase == numPhases - 1) && calcLocation.controlDetailLevel
                            && mScriptData.minIterations == estimatedIterationLimit
                            && estimatedIterationLimit < Settings.iterationLimit) {
                        mScriptData.minIterations = NO_MIN_ITER;
                        estimatedIterationLimit = Math.min(estimatedIterationLimit * 3, Settings.iterationLimit);
                        estimatedMinIterations = Math.max(estimatedIterationLimit - calcLocation.detailLevel, 0);
                        BaseActivity._log(String.format(Locale.US, "REPEAT LIMIT phase=%d min_estimated=%d time=%d", phase, estimatedIterationLimit, System.currentTimeMillis() - calcStartTime));
                        script.invoke_SetIterationLimit(estimatedIterationLimit, mScriptData.minIterations, mScriptData.maxIterations);
                        initRenderScriptPhase();
                        return;
                    }

                    // The true minimum exceeds the guess, so the limit follows the minimum; the
                    // interior reruns before the next phase, and the palette is readjusted.
                    if ((phase == numPhases - 1) && calcLocation.controlDetailLevel
                            && mScriptData.minIterations > estimatedMinIterations) {
                        BaseActivity._log(String.format(Locale.US, "UPDATE LIMIT phase=%d min_estimated=%d min=%d", phase, estimatedMinIterations, mScriptData.minIterations));
                        estimatedMinIterations = mScriptData.minIterations;
                        estimatedIterationLimit = Math.min(estimatedMinIterations + calcLocation.detailLevel, Settings.iterationLimit);
                        // the interior is recomputed with the new limit before the next phase
                        forceRepeatInteriorOnPrepareNextPhase = true;
                        calcRequest.repeatAdjust = true; // ALWAYS FIX ADJUSTED PALETTE TOO ON LIMIT CHANGE
                    }
                    long currTime = System.currentTimeMillis();
                    long elapsedTime = currTime - calcStartTime;

                    // The next phase starts without painting if nothing was sent, the phase is not
                    // 0, and time allows. For example, with targetTime 250 and 100 ms elapsed, 200
                    // ≤ 250 lets it refine silently. The predicted phase and time limit this
                    // further.
                    if (!firstPhaseSent && phase != 0
                            && (mode == Computer.Mode.VIDEO || phase > calcRequest.firstPhaseToSend || 2 * elapsedTime <= calcRequest.targetTime)
                            && (calcRequest.predictedPhase < 0 || phase > calcRequest.predictedPhase || 4 * elapsedTime <= calcRequest.predictedTime)) {
                        if (mode == Computer.Mode.VIDEO && mOnProgressListener != null && elapsedTime > PROGRESS_UPDATE_TIME) {
                            mOnProgressListener.onProgress(phase, 100, elapsedTime, precision > 0);
                        }
                        previousPhaseEndTime = currTime;
                        previousPhaseStartTime = phaseStartTime;
                        --phase;
                        // VIDEO adjusts the palette once before the final phase; marking
                        // firstPhaseSent keeps later results from adjusting again.
                        if (mode == Computer.Mode.VIDEO && phase == 0) {
                            // adjust the palette before the final phase
                            createResult(BitmapMode.ADJUST_ONLY);
                            firstPhaseSent = true;
                        }
                        prepareNextPhase();
                    } else {
                        mComputingStatus = ComputingStatus.PAINT;
                    }
                } else {
                    // Stopped on the time budget: the last complete phase is painted instead of
                    // the partial one.
                    if (targetTimeExceeded && !firstPhaseSent && (phase < numPhases - 1)) {
                        mComputingStatus = ComputingStatus.PAINT_PREV;
                    }
                }
                break;
            case PAINT:
                lastCompletedResult = createResult(BitmapMode.CURRENT);
                logCompletion(true, true);
                mOnBitmapUpdateListener.onResultReceived(lastCompletedResult);
                firstPhaseSent = true;
                // Refinement continues after a sent result unless it was phase 0, a thumbnail, an
                // auto move, or a manual move whose result took 500 ms or more.
                if ((phase != 0)
                        && (mode != Computer.Mode.THUMBNAIL)
                        && !calcRequest.moveMode.isAuto()
                        && (!calcRequest.moveMode.isManual() || lastCompletedResult.computingTime < COMPUTE_WHILE_MOVE_STOP_TIME)) {
                    --phase;
                    prepareNextPhase();
                    mComputingStatus = ComputingStatus.COMPUTE;
                } else {
                    // VIDEO holds after its final result, and run waits until a new request
                    // arrives.
                    mComputingStatus = (mode == Computer.Mode.VIDEO) ? ComputingStatus.HOLD : ComputingStatus.READY;
                }
                break;
            case PAINT_PREV:
                lastCompletedResult = createResult(BitmapMode.PREVIOUS);
                logCompletion(false, true);
                mOnBitmapUpdateListener.onResultReceived(lastCompletedResult);
                firstPhaseSent = true;
                // Resumes the interrupted phase where it stopped, without preparing it again.
                if ((mode != Computer.Mode.THUMBNAIL) && !calcRequest.moveMode.isAuto() && (!calcRequest.moveMode.isManual() || lastCompletedResult.computingTime < COMPUTE_WHILE_MOVE_STOP_TIME)) {
                    mComputingStatus = ComputingStatus.COMPUTE;
                } else {
                    mComputingStatus = mode == Computer.Mode.VIDEO ? ComputingStatus.HOLD : ComputingStatus.READY;
                }
                break;
            case REPAINT:
                // Redraws current data with the merged repaint request and returns to idle.
                mOnBitmapReplaceListener.onResultReceived(createResult(BitmapMode.REPAINT));
                BaseActivity._log("REPAINT.FINISHED");
                mComputingStatus = ComputingStatus.READY;
                break;
        }
    }

    /**
     * The outer loop pauses or computes by threadStatus until STOP. While active, it holds the
     * shared script lock and alternates readRequest with performComputingAction. An
     * OutOfMemoryError ends the loop and is reported, and RenderScript allocations are freed on
     * every exit.
     */
    @Override
    public void run() {

        try {
            while (true) {
                if (threadStatus == ThreadStatus.STOP) break;
                else if (threadStatus == ThreadStatus.PAUSED || mComputingStatus == ComputingStatus.HOLD) {
                    // pause
                    long pauseStart = System.currentTimeMillis();
                    synchronized (this) {
                        try {
                            // Woken by interrupt from setThreadStatus, or by a notify on this
                            // object.
                            this.wait();
                        } catch (Exception ignored) {
                        }
                    }
                    if (mComputingStatus != ComputingStatus.READY) {
                        long endPause = System.currentTimeMillis();
                        // Timers are shifted by the pause length so elapsed times ignore the
                        // pause. For example, a start at 1000, a pause at 1400 and a resume at
                        // 5000 give a start of 4600, so 400 ms stays elapsed.
                        calcStartTime = endPause - (pauseStart - calcStartTime);
                        phaseStartTime = endPause - (pauseStart - phaseStartTime);
                    }
                    // HOLD ends only when a request is pending; otherwise the loop waits again.
                    if (mComputingStatus == ComputingStatus.HOLD) {
                        synchronized (requestSemaphore) {
                            if (waitingRequest != null) {
                                mComputingStatus = ComputingStatus.READY;
                            }
                        }
                    }
                } else if (threadStatus == ThreadStatus.ACTIVE) {
                    // run...
                    synchronized (RsManager.script) {
                        // After taking the lock, this thread's location, programs and phase setup
                        // are uploaded again before computing continues.
                        if (calcRequest != null) {
                            setRenderScriptLocation(true);
                            computer.setupRenderScriptPhase(phase, stepIterationsTarget, useSupersampling);
                        }

                        while (true) {
                            // Status is checked before and after readRequest, so a pause or stop
                            // is not delayed by another state transition.
                            if (threadStatus != ThreadStatus.ACTIVE)
                                break;
                            if (mComputingStatus == ComputingStatus.HOLD)
                                break;

                            readRequest();

                            if (threadStatus != ThreadStatus.ACTIVE)
                                break;

                            performComputingAction();
                        }
                        // Pending script work finishes before the lock is released.
                        rs.finish();
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            if (computer.mOnErrorListener != null)
                computer.mOnErrorListener.onError(Computer.ErrorType.OUT_OF_MEMEORY);
            BaseActivity._log("MEMORY: OUT OF MEMORY");
        }

        // Runs after STOP or after an OutOfMemoryError.
        computer.destroyAllocations();
        BaseActivity._log("ComputingThread.STOPPED");
    }

    /**
     * Computes on the caller's thread as a REPLACE. It runs every phase down to 0, ignoring
     * requests and sending nothing through the listeners, and returns the phase-0 result.
     */
    Result syncCompute(Location loc) {
        calcRequest = new Request(Request.Type.REPLACE, loc);
        calcLocation = calcRequest.location;

        prepareComputing();

        while (true) {
            computePhase();
            if (phase == 0) return createResult(BitmapMode.CURRENT);
            --phase;
            prepareNextPhase();
        }
    }
}
