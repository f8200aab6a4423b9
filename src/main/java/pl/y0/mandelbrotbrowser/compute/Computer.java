/*
 * Sets up and drives RenderScript rendering of a fractal image as a series of phases, from the
 * coarsest downsampled grid to full resolution. The constructor sizes every phase, allocates the
 * per-phase iteration, smooth-iteration and distance buffers plus buffers shared by all phases,
 * then starts a ComputingThread in every mode except SYNC. That thread reaches back through
 * setupRenderScriptPhase, initPalette and createBitmap to bind buffers, prepare the palette and
 * paint each phase into a pooled bitmap. Public control calls are forwarded to the thread.
 * syncRepaint repaints phase 0 directly while holding a lock on the shared script.
 */
package pl.y0.mandelbrotbrowser.compute;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;
import android.util.DisplayMetrics;

import java.util.Locale;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.location.effect.BuiltInEffect;
import pl.y0.mandelbrotbrowser.settings.Settings;

public class Computer {

    public static final int MAX_NUM_PHASES = 8;                     // MAX PHASES
    public static final double MANUAL_MOVE_SCALE_OVERHEAD = 0.7;
    public static final int AUTOTRACK_GRID_SIZE = 5;                // jak du¿a siatka przy autotracku
    public static final int AUTOTRACK_SUB_SIZE = 25;                // z podsiatk¹ tyle razy

    Mode mMode;
    public enum Mode {BROWSER, PREVIEW, THUMBNAIL, SYNC, VIDEO, SCAN}

    public enum ErrorType {
        OUT_OF_MEMEORY, OTHER
    }

    private Context mContext;
    private RenderScript mRs;
    private MbScript mScript;
    private int mWidth;
    private int mHeight;
    /**
     * Downsampling divisor of each phase: 1 for phase 0, doubling with each later, coarser phase.
     */
    int[] mQualities;                       // tablica
    /**
     * Per phase, the power-of-two pixel batch size that brings the longer phase side down to at
     * most 256.
     */
    int[] mAdjustQualities;
    /**
     * Bitmap size of each phase as returned by computePhaseSize; only the first mNumPhases entries
     * are filled.
     */
    Point[] mBitmapSizes;                   // tablica
    private Allocation[] mBitmapAllocations;   // tablica
    private Allocation[] mIterAllocations;       // tablica
    private Allocation[] mSmoothIterAllocations;       // tablica
    private Allocation[] mDistAllocations;       // tablica
    private Allocation[] mIntDistAllocations;       // tablica
    /**
     * Factor by which the computed image is smaller than the requested size; it grows when the
     * 4096 clamp applies.
     */
    private double mDisplayScale;
    /**
     * Density passed in, divided by the display scale and adjusted for PREVIEW and THUMBNAIL;
     * sendRequest copies it into every request.
     */
    double density;
    private Point mEffectBitmapSize;
    private int mNumPhases;
    private Allocation mInteriorFactorAllocation;
    private Allocation mPrevIterAllocation;       // wylonczna dla video
    private Allocation mPrevSmoothIterAllocation;       // wylonczna dla video
    private Allocation mPrevDistAllocation;       // wylonczna dla video
    private Allocation mPrevIntDistAllocation;       // wylonczna dla video
    private Allocation mPrevInteriorFactorAllocation;
    private Allocation mEffectSourceAllocation;       // shared
    private Allocation mEffectBitmapAllocation; // shared
    private Allocation mIntrinsicAllocation; // shared
    private Allocation mElevationAllocation;


    BitmapWarehouse mBitmapWarehouse;

    private Allocation mThreadDataAllocation;       // init once

    OnErrorListener mOnErrorListener = null;

    protected boolean mUseVideoScaling = false;   // video mode using video scaling

    private ComputingThread mComputingThread;


    /**
     * Entry i is the overall progress reached when phase i finishes, so phase 0 ends at 1.0; the
     * TIME tables shift weight toward finer phases, and the SS tables are used with supersampling.
     */
    private static final float[] PHASE_PROGRESS = new float[] {
            1.0f, 0.33f, 0.10f, 0.03f, 0.01f, 0.005f, 0.002f, 0.001f};
    private static final float[] TIME_PROGRESS = new float[] {
            1.0f, 0.25f, 0.065f, 0.016f, 0.005f, 0.0002f, 0.0001f, 0.00005f};

    private static final float[] SS_PHASE_PROGRESS = new float[] {
            1.0f, 0.10f, 0.03f, 0.01f, 0.005f, 0.002f, 0.001f, 0.0005f};
    private static final float[] SS_TIME_PROGRESS = new float[] {
            1.0f, 0.031f, 0.0078f, 0.0019f, 0.0005f, 0.00012f, 0.00003f, 0.00001f};



    public double getDisplayScale() {
        return mDisplayScale;
    }

    public int getNumPhases() {
        return mNumPhases;
    }

    /**
     * Maps a phase and its percent progress to an overall fraction from 0 to 1. Phases are
     * computed from the last index down to 0, so the last phase fills 0 up to its table entry, and
     * each finer phase fills the gap between its entry and the next coarser one's. Example with 8
     * phases, phase table, no supersampling: phase 1 at 50 gives 0.10 + 0.01*50*(0.33-0.10) =
     * 0.215.
     */
    public float computeOverAllProgress(int phaseNumber, float phaseProgress, boolean useSupersampling, boolean useTimeBasedProgress) {
        float relationships[];
        if(useSupersampling) {
            relationships = useTimeBasedProgress ? SS_TIME_PROGRESS : SS_PHASE_PROGRESS;
        } else {
            relationships = useTimeBasedProgress ? TIME_PROGRESS : PHASE_PROGRESS;
        }
        // The coarsest phase has no coarser neighbour, so its range starts at zero; at 100 percent
        // with 8 phases this gives 0.001.
        if(phaseNumber >= mNumPhases-1) {
            return 0.01f * phaseProgress * relationships[mNumPhases-1];
        }
        return relationships[phaseNumber+1] + 0.01f * phaseProgress * (relationships[phaseNumber]-relationships[phaseNumber+1]);
    }

    public void setPrecisionPictureSize(int precisionPictureSize) {
        mComputingThread.mPrecisionPictureSize = precisionPictureSize;
    }

    public interface OnErrorListener {
        void onError(ErrorType errorType);
    }

    public interface OnResultListener {
        void onResultReceived(Result result);
    }

    public interface OnProgressListener {
        void onProgress(int phaseNumber, float progress, long elapsedTime, boolean deepZoom);
    }

    public void setOnBitmapUpdateListener(OnResultListener onBitmapUpdateListener) {
        mComputingThread.mOnBitmapUpdateListener = onBitmapUpdateListener;
    }

    public void setOnPartialBitmapUpdateListener(OnResultListener onPartialBitmapUpdateListener) {
        mComputingThread.mOnPartialBitmapUpdateListener = onPartialBitmapUpdateListener;
    }

    public void setOnBitmapReplaceListener(OnResultListener onBitmapReplaceListener) {
        mComputingThread.mOnBitmapReplaceListener = onBitmapReplaceListener;
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        mComputingThread.mOnProgressListener = onProgressListener;
    }

    /** Computer */
    private Computer(final Context context, final Mode mode, final int width, final int height, final boolean squareBorder, final boolean useVideoScaling,
                     final int effectBitmapWidth, final int effectBitmapHeight, final double density, final OnErrorListener onErrorListener) {

        try {
            BaseActivity._log(String.format(Locale.US, "Computer.constructor.start(%d, %d)", width, height));
            // Requests a collection before the large allocations below, which can throw
            // OutOfMemoryError.
            System.gc();
            BaseActivity._log("Computer.gc");


            mContext = context;
            // Uses the RenderScript context and script held by RsManager, which all Computer
            // instances share, rather than creating new ones.
            mRs = RsManager.rs;
            mScript = RsManager.script;
            mOnErrorListener = onErrorListener;

            mMode = mode;
            mWidth = width;
            mHeight = height;
            mUseVideoScaling = useVideoScaling;

            mQualities = new int[MAX_NUM_PHASES];
            mAdjustQualities = new int[MAX_NUM_PHASES];
            mBitmapSizes = new Point[MAX_NUM_PHASES];
            mBitmapAllocations = new Allocation[MAX_NUM_PHASES];
            mIterAllocations = new Allocation[MAX_NUM_PHASES];
            mSmoothIterAllocations = new Allocation[MAX_NUM_PHASES];
            mDistAllocations = new Allocation[MAX_NUM_PHASES];
            mIntDistAllocations = new Allocation[MAX_NUM_PHASES];


            // In BROWSER mode a resolution of -1 selects the custom size at scale 1; any other
            // value divides the requested size by it using integer division.
            if(mMode == Mode.BROWSER) {
                if(Settings.resolution() == -1) {
                    mWidth = Settings.customWidth;
                    mHeight = Settings.customHeight;
                    mDisplayScale = 1.0;
                } else {
                    mDisplayScale = Settings.resolution();
                    mWidth /= Settings.resolution();
                    mHeight /= Settings.resolution();
                }
            } else {
                mDisplayScale = 1.0;
            }

            // A reduced resolution gets a proportionally smaller density, so patterns keep their
            // on-screen size.
            this.density = density / mDisplayScale;
            if(mMode == Mode.PREVIEW) {
                final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                // PREVIEW scales density by the ratio of the smaller preview side to the smaller
                // screen side.
                this.density *= ((double) Math.min(mWidth, mHeight))
                        / (Math.min(metrics.widthPixels, metrics.heightPixels));
            } else if(mMode == Mode.THUMBNAIL) {
                // This uses the density argument, not the field, so with scale 1 the field becomes
                // mWidth / 400; for example a 200-pixel-wide thumbnail gets 0.5.
                this.density *= mWidth / (400.0 * density);
            }

            final int maxResolution = Math.max(mWidth, mHeight);
            final int maxSupportedDimension = 4096;
            // Caps the longer side at 4096, keeps the aspect ratio and adds the reduction to
            // mDisplayScale. Example: 6000x3000 becomes 4096x2048, and the scale is multiplied by
            // about 1.465.
            if(maxResolution > maxSupportedDimension) {
                mDisplayScale *= (double)maxResolution / maxSupportedDimension;
                if(mWidth >= mHeight) {
                    mHeight = (mHeight * maxSupportedDimension) / mWidth;
                    mWidth = maxSupportedDimension;
                } else {
                    mWidth = (mWidth * maxSupportedDimension) / mHeight;
                    mHeight = maxSupportedDimension;
                }
            }



            // With video scaling the effect output has its own size; otherwise it matches the
            // computed image.
            if(mUseVideoScaling) {
                mEffectBitmapSize = new Point(effectBitmapWidth, effectBitmapHeight);
            } else {
                mEffectBitmapSize = new Point(mWidth, mHeight);
            }

            mNumPhases = 0;
            final Type.Builder i32TypeBuilder = new Type.Builder(mRs, Element.I32(mRs));
            final Type.Builder f1TypeBuilder = new Type.Builder(mRs, Element.F32(mRs));
            final Type.Builder f2TypeBuilder = new Type.Builder(mRs, Element.F64(mRs));
            // Quality doubles on each pass, and a phase is added only while the smaller side is at
            // least 8 times the quality, with a maximum of 8 phases. Phase 0 is always created.
            // Example: a smaller side of 400 gives qualities 1, 2, 4, 8, 16 and 32, so there are 6
            // phases.
            for(int quality=1; mNumPhases < MAX_NUM_PHASES && (mNumPhases == 0 || (Math.min(mWidth, mHeight) >= 8 * quality)); quality*=2, mNumPhases++) {
                mQualities[mNumPhases] = quality;
                final int phaseWidth = computePhaseSize(mWidth, quality, squareBorder);
                final int phaseHeight = computePhaseSize(mHeight, quality, squareBorder);
                mBitmapSizes[mNumPhases] = new Point(phaseWidth, phaseHeight);
                mBitmapAllocations[mNumPhases] = Allocation.createFromBitmap(mRs, Bitmap.createBitmap(mBitmapSizes[mNumPhases].x, mBitmapSizes[mNumPhases].y, Bitmap.Config.ARGB_8888));

                i32TypeBuilder.setX(phaseWidth);
                i32TypeBuilder.setY(phaseHeight);
                mIterAllocations[mNumPhases] = Allocation.createTyped(mRs, i32TypeBuilder.create());

                f1TypeBuilder.setX(phaseWidth);
                f1TypeBuilder.setY(phaseHeight);
                mSmoothIterAllocations[mNumPhases] = Allocation.createTyped(mRs, f1TypeBuilder.create());

                f2TypeBuilder.setX(phaseWidth);
                f2TypeBuilder.setY(phaseHeight);

                // distances
                mDistAllocations[mNumPhases] = Allocation.createTyped(mRs, f2TypeBuilder.create());
                mIntDistAllocations[mNumPhases] = Allocation.createTyped(mRs, f2TypeBuilder.create());

                // At this point the type builders still hold phase 0's size, so the
                // interior-factor buffer and the VIDEO previous-frame buffers created here are
                // full-size.
                if(mNumPhases == 0) {
                    final Type.Builder u1TypeBuilder = new Type.Builder(mRs, Element.U8(mRs));
                    u1TypeBuilder.setX(phaseWidth);
                    u1TypeBuilder.setY(phaseHeight);
                    mInteriorFactorAllocation = Allocation.createTyped(mRs, u1TypeBuilder.create());

                    if(mMode == Mode.VIDEO) {
                        mPrevIterAllocation = Allocation.createTyped(mRs, i32TypeBuilder.create());
                        mPrevSmoothIterAllocation = Allocation.createTyped(mRs, f1TypeBuilder.create());
                        mPrevDistAllocation = Allocation.createTyped(mRs, f2TypeBuilder.create());
                        mPrevIntDistAllocation = Allocation.createTyped(mRs, f2TypeBuilder.create());
                        mPrevInteriorFactorAllocation = Allocation.createTyped(mRs, u1TypeBuilder.create());
                    }
                }

                // Example: a longest side of 1080 gives 1080, 540, 270 and then 135 per batch, so
                // the batch size is 8.
                int computePixelsBatchSize = 1;
                while(Math.max(phaseWidth, phaseHeight) / computePixelsBatchSize > 256) {
                    computePixelsBatchSize *= 2;
                }
                mAdjustQualities[mNumPhases] = computePixelsBatchSize;

            }

            if(mNumPhases == 0) {
                return;
            }

            // The effect source and elevation grids are one cell larger than the image in each
            // direction.
            final Type.Builder f4TypeBuilder = new Type.Builder(mRs, Element.F32_4(mRs));
            f4TypeBuilder.setX(mWidth+1);
            f4TypeBuilder.setY(mHeight+1);
            mEffectSourceAllocation = Allocation.createTyped(mRs, f4TypeBuilder.create());

            final Bitmap effectBitmap = Bitmap.createBitmap(mEffectBitmapSize.x, mEffectBitmapSize.y, Bitmap.Config.ARGB_8888);
            mEffectBitmapAllocation = Allocation.createFromBitmap(mRs, effectBitmap);
            // Both allocations are built from bitmaps of the same size and config.
            mIntrinsicAllocation = Allocation.createFromBitmap(mRs, Bitmap.createBitmap(mEffectBitmapSize.x, mEffectBitmapSize.y, Bitmap.Config.ARGB_8888));

            final Type.Builder f1_2TypeBuilder = new Type.Builder(mRs, Element.F32(mRs));
            f1_2TypeBuilder.setX(mWidth+1);
            f1_2TypeBuilder.setY(mHeight+1);
            mElevationAllocation = Allocation.createTyped(mRs, f1_2TypeBuilder.create());

            // The warehouse pools output bitmaps for each phase size and the effect size.
            // createBitmap takes from it, and disposeVideoBitmap returns bitmaps to it.
            mBitmapWarehouse = new BitmapWarehouse(mBitmapSizes, mEffectBitmapSize);

            i32TypeBuilder.setX(31);
            i32TypeBuilder.setY(1071);
            mThreadDataAllocation = Allocation.createTyped(mRs, i32TypeBuilder.create());


            // The thread receives the phase count, the mode and the longer side after clamping.
            mComputingThread = new ComputingThread(this, mNumPhases, mMode, Math.max(mWidth, mHeight));
            // In SYNC mode the thread is never started. Work runs on the caller through
            // syncCompute instead.
            if(mMode != Mode.SYNC) {
                mComputingThread.start();
            }

            BaseActivity._log("Computer.constructor.finish");

        } catch (OutOfMemoryError e) {
            BaseActivity._log("MEMORY: Computer() OUT OF MEMORY");
            // With a phase count of zero, destroyAllocations skips the per-phase buffers. The
            // listener receives OUT_OF_MEMEORY and no exception leaves the constructor.
            mNumPhases = 0;
            if(mOnErrorListener != null) {
                mOnErrorListener.onError(ErrorType.OUT_OF_MEMEORY);
            }
        }
    }

    /**
     * Size of a phase bitmap for the given quality divisor, with an extra border pixel when squareBorder is set.
     */
    private int computePhaseSize(final int size, final int quality, final boolean squareBorder) {
        int output;
        // For quality above 1 the size is the rounded-up quotient, plus one more pixel when the
        // division is exact or the remainder exceeds half the quality. Examples with quality 8: 96
        // gives 13, 100 gives 13, and 101 gives 14; squareBorder then adds one more.
        if(quality == 1) {
            output = size;
        } else {
            output = (size + quality - 1) / quality;
            final int remainder = size % quality;
            if(remainder == 0 || remainder > quality/2) {
                output++;
            }
        }
        return squareBorder ? output+1 : output;
    }



    /** Computer with square border and no video scaling */
    public Computer(final Context context, final Mode mode, final int width, final int height, final double density, final OnErrorListener errorListener) {
        this(context, mode, width, height, true, false, 0, 0, density, errorListener);
    }

    /** VIDEO mode Computer */
    public static Computer createVideoComputer(final Context context, final int width, final int height, final boolean squareBorder, final boolean useVideoScaling, final int effectBitmapWidth, final int effectBitmapHeight, final double density, final OnErrorListener errorListener) {
        return new Computer(context, Mode.VIDEO, width, height, squareBorder, useVideoScaling, effectBitmapWidth, effectBitmapHeight, density, errorListener);
    }


    /**
     * Releases the native memory of every allocation. The previous-frame buffers exist only in
     * VIDEO mode, so they are destroyed only in that mode.
     */
    void destroyAllocations() {
        for(int i=0; i<mNumPhases; i++) {
            mBitmapAllocations[i].destroy();
            mIterAllocations[i].destroy();
            mSmoothIterAllocations[i].destroy();
            mDistAllocations[i].destroy();
            mIntDistAllocations[i].destroy();
        }
        mEffectSourceAllocation.destroy();
        mEffectBitmapAllocation.destroy();
        mIntrinsicAllocation.destroy();
        mElevationAllocation.destroy();
        mThreadDataAllocation.destroy();
        mInteriorFactorAllocation.destroy();

        if(mMode == Mode.VIDEO) {
            mPrevIterAllocation.destroy();
            mPrevSmoothIterAllocation.destroy();
            mPrevDistAllocation.destroy();
            mPrevIntDistAllocation.destroy();
            mPrevInteriorFactorAllocation.destroy();
        }
    }

    private void setRenderScriptAllocations(final int phase) {
        // The script is a shared singleton, so the buffers of the requested phase must be bound
        // again before each use.
        final boolean lastPhase = (phase == mNumPhases-1);

        mScript.set_inumber(mIterAllocations[phase]);
        mScript.set_fnumber(mSmoothIterAllocations[phase]);
        mScript.set_fdist(mDistAllocations[phase]);
        mScript.set_int_fdist(mIntDistAllocations[phase]);
        // A non-last phase also binds the next coarser phase as its "prev" input. The last,
        // coarsest phase has no such input and keeps whatever was bound before.
        if(!lastPhase) {
            mScript.set_prev_inumber(mIterAllocations[phase+1]);
            mScript.set_prev_fnumber(mSmoothIterAllocations[phase+1]);
            mScript.set_prev_fdist(mDistAllocations[phase+1]);
            mScript.set_prev_int_fdist(mIntDistAllocations[phase+1]);
        }
        mScript.set_thread_data(mThreadDataAllocation);

        mScript.set_effect_source(mEffectSourceAllocation);
        mScript.set_effect_bitmap(mEffectBitmapAllocation);
        mScript.set_elevation_allocation(mElevationAllocation);
        mScript.set_interior_factor(mInteriorFactorAllocation);
    }

    void setupRenderScriptPhase(final int phase, final long resultTime, boolean haveMandelbrot) {
        setRenderScriptAllocations(phase);

        final boolean lastPhase = (phase == mNumPhases-1);
        // Passes the phase index counted from the coarsest phase, a flag for phase 0, the phase 0
        // size, the effect size, this phase's size, and the coarser phase's size (0 for the last
        // phase). It also passes the quality divisor, the result time and the haveMandelbrot flag.
        mScript.invoke_SetupPhase(mNumPhases-1-phase, ((phase == 0) ? 1 : 0), mBitmapSizes[0].x, mBitmapSizes[0].y, mEffectBitmapSize.x, mEffectBitmapSize.y, mBitmapSizes[phase].x, mBitmapSizes[phase].y,
                lastPhase ? 0 : mBitmapSizes[phase+1].x, lastPhase ? 0 : mBitmapSizes[phase+1].y, mQualities[phase], resultTime, (haveMandelbrot ? 1 : 0));
    }

    void initPalette(final Request request) {
        final Location location = request.location;

        final MbScript.ScriptData scriptData = mComputingThread.mScriptData;
        // Spans of the exterior distance, interior distance and iteration counts collected by the
        // computing thread.
        double extDepth = scriptData.maxExtDistance - scriptData.minExtDistance;
        double intDepth = scriptData.maxIntDistance - scriptData.minIntDistance;
        double fpDepth = scriptData.maxFpIterations - scriptData.minFpIterations;

        // An overrider is first given the measured spans, then replaces all three spans only when
        // doOverride returns true.
        if(request.distanceSpanOverrider != null) {
            request.distanceSpanOverrider.setCurrentSpans(extDepth, intDepth, fpDepth);
            if(request.distanceSpanOverrider.doOverride()) {
                extDepth = request.distanceSpanOverrider.getExtDistanceSpan();
                intDepth = request.distanceSpanOverrider.getIntDistanceSpan();
                fpDepth = request.distanceSpanOverrider.getFpIterationSpan();
            }
        }

        double extDepthReciprocal = 0;
        double intDepthReciprocal = 0;
        // Only the LIGHT_DIST and LIGHT_ITER effects get reciprocal spans, and LIGHT_ITER passes
        // the iteration span in the exterior slot. Other effects pass zeros. A span of zero or
        // less is replaced by 1.0, which avoids a division by zero.
        if(location.effect == BuiltInEffect.LIGHT_DIST.effect) {
            extDepthReciprocal = extDepth > 0 ? (1.0 / extDepth) : 1.0;
            intDepthReciprocal = intDepth > 0 ? (1.0 / intDepth) : 1.0;
        } else if(location.effect == BuiltInEffect.LIGHT_ITER.effect) {
            extDepthReciprocal = fpDepth > 0 ? (1.0 / fpDepth) : 1.0;
        }

        // The first seven entries of effectParamValueBuffer are always read, so it must hold at
        // least seven values.
        mScript.invoke_InitPalette(location.extPaint.paletteNumber, (location.extPaint.autoAdjust ? 1 : 0), location.extPaint.length, location.extPaint.offset,
                location.intPaint.paletteNumber, (location.intPaint.autoAdjust ? 1 : 0), location.intPaint.length, location.intPaint.offset, density, location.effect.effectId, extDepthReciprocal,
                intDepthReciprocal, location.effectParamValueBuffer[0], location.effectParamValueBuffer[1], location.effectParamValueBuffer[2], location.effectParamValueBuffer[3], location.effectParamValueBuffer[4], location.effectParamValueBuffer[5], location.effectParamValueBuffer[6]);
    }

    /**
     * Paints the given phase and returns it as a bitmap, with the effect applied if any.
     */
    public Bitmap createBitmap(final int phase, final boolean prevPhase, final Request request) {
        final Location location = request.location;

        // Each phase paints into its own bitmap allocation, so painting one phase leaves the
        // output of the others unchanged.
        mScript.set_bitmap(mBitmapAllocations[phase]);

        mScript.runKernel(prevPhase ? MbScript.KernelType.PREV_PHASE_PAINT : MbScript.KernelType.PAINT);

        final Bitmap bitmap;

        // The plain path is taken only when there is no effect and no video scaling. The result
        // then has the phase size and comes from that phase's pool.
        if(!location.hasEffect() && !mUseVideoScaling) {
            // basic paint
            mRs.finish();
            // finish waits for the paint kernel to complete before its pixels are copied out.
            bitmap = mBitmapWarehouse.getPhaseBitmap(phase);
            mBitmapAllocations[phase].copyTo(bitmap);
        } else {
            // also for videoMode and useVideoScaling
            // some vfx effect, copy pixels to effect bitmap
            final long startTime = System.currentTimeMillis();
            // The elevation kernel must run before the effect kernel in this branch, for effects
            // that use elevation.
            if(location.effect.usesElevation) {
                mScript.runKernel(prevPhase ? MbScript.KernelType.PREV_PHASE_ELEVATION : MbScript.KernelType.ELEVATION);
            }
            mScript.runKernel(prevPhase ? MbScript.KernelType.PREV_PHASE_EFFECT : MbScript.KernelType.EFFECT);

            bitmap = mBitmapWarehouse.getEffectBitmap();

            // An intrinsic effect reads the effect output and writes into mIntrinsicAllocation, so
            // the result is copied from there instead.
            if(location.effect.intrinsic) {
                location.effect.setIntrinsicParameters(request);
                location.effect.runIntrinsic(mEffectBitmapAllocation, mIntrinsicAllocation);
                mRs.finish();
                mIntrinsicAllocation.copyTo(bitmap);
            } else {
                mRs.finish();
                mEffectBitmapAllocation.copyTo(bitmap);
            }
        }

        return bitmap;
    }


    public void stopComputing() {
        // Status changes and requests below are only forwarded to the thread, which acts on them.
        mComputingThread.setThreadStatus(ThreadStatus.STOP);
    }

    public void abortComputing() {
        // Abort travels through the same request queue as normal work, as a request with no
        // location.
        mComputingThread.receiveRequest(new Request(Request.Type.ABORT, null));
    }

    public void pauseComputing() {
        mComputingThread.setThreadStatus(ThreadStatus.PAUSED);
    }

    public void resumeComputing() {
        mComputingThread.setThreadStatus(ThreadStatus.ACTIVE);
    }

    /**
     * sends request to the computing thread
     */
    public void sendRequest(final Request request) {
        // Stamps the density worked out in the constructor onto the request before it reaches the
        // thread.
        request.density = density;
        BaseActivity._log(String.format(Locale.US, "REQUEST.RECEIVED %s", request));
        mComputingThread.receiveRequest(request);
    }


    public ComputingStatus getComputingStatus() {
        return mComputingThread.mComputingStatus;
    }

    public Bitmap syncCompute(final Location location) {
        // Each of these two calls runs a complete synchronous computation. One keeps only the
        // bitmap and the other only the computing time.
        return mComputingThread.syncCompute(location).getNoGuardBitmap();
    }
    public long syncMeasureTime(final Location location) {
        return mComputingThread.syncCompute(location).computingTime;
    }

    public void disposeVideoBitmap(final Bitmap bitmap, final Location location) {
        // Uses the same test as createBitmap, so the bitmap goes back to the pool it came from:
        // phase 0 or effect.
        if(bitmap != null) {
            if(!location.hasEffect() && !mUseVideoScaling) {
                mBitmapWarehouse.putPhaseBitmap(0, bitmap);
            } else {
                mBitmapWarehouse.putEffectBitmap(bitmap);
            }
        }
    }

    public void reduceBitmapsCapacity() {
        mBitmapWarehouse.reduceCapacity();
    }

    public void swapAllocationsForVideo() {
        // Swaps the phase 0 buffers with the previous-frame buffers, which exist only in VIDEO
        // mode. Calling it twice restores the original binding.
        Allocation tmp = mPrevIterAllocation;
        mPrevIterAllocation = mIterAllocations[0];
        mIterAllocations[0] = tmp;

        tmp = mPrevSmoothIterAllocation;
        mPrevSmoothIterAllocation = mSmoothIterAllocations[0];
        mSmoothIterAllocations[0] = tmp;

        tmp = mPrevDistAllocation;
        mPrevDistAllocation = mDistAllocations[0];
        mDistAllocations[0] = tmp;

        tmp = mPrevIntDistAllocation;
        mPrevIntDistAllocation = mIntDistAllocations[0];
        mIntDistAllocations[0] = tmp;

        tmp = mPrevInteriorFactorAllocation;
        mPrevInteriorFactorAllocation = mInteriorFactorAllocation;
        mInteriorFactorAllocation = tmp;
    }

    public Bitmap syncRepaint(final Result result, final boolean useVideoAlocations, final double computingTimeFactor, final double currentMinDistExt, final double currentMaxDistExt, final double currentMinDistInt, final double currentMaxDistInt) {
        synchronized (RsManager.script) {                   // guards the shared script
            // The swap makes phase 0 read the previous frame's data. The matching swap below
            // restores the buffers before the lock is released.
            if(useVideoAlocations) {
                swapAllocationsForVideo();
            }

            // Only phase 0 is repainted here, and no coarser phase is read.
            setRenderScriptAllocations(0);

            mScript.invoke_PrepareVideoSyncRepaint(computingTimeFactor, result.iterationLimit, result.minIterations, result.maxIterations, currentMinDistExt, currentMaxDistExt, currentMinDistInt, currentMaxDistInt);

            initPalette(result.request);
            final Bitmap bitmap = createBitmap(0, false, result.request);

            if(useVideoAlocations) {
                swapAllocationsForVideo();
            }
            return bitmap;
        }
    }

    public Bitmap syncRepaint(final Result result) {
        // Repaints with the result's own distance ranges, a time factor of 1.0 and no buffer swap.
        return syncRepaint(result, false, 1.0, result.minExtDist, result.maxExtDist, result.minIntDist, result.maxIntDist);
    }

    private String getAvailableRAM() {
        final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        final ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // The byte counts are divided by 1048576 so they are reported in megabytes, and lowMemory
        // is reported as 1 or 0.
        return String.format(Locale.US, "avail=%d threshold=%d total=%d low=%d", mi.availMem / 1048576L, mi.threshold / 1048576L, mi.totalMem / 1048576L, mi.lowMemory ? 1 : 0);
    }

}
