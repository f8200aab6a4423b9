package pl.y0.mandelbrotbrowser.renderscript;

import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import pl.y0.mandelbrotbrowser.location.effect.BuiltInEffect;
import pl.y0.mandelbrotbrowser.location.palette.Palette;
import pl.y0.mandelbrotbrowser.location.palette.PaletteManager;
import pl.y0.mandelbrotbrowser.renderscript.ShadowRenderScriptRuntime.Arguments;
import pl.y0.mandelbrotbrowser.renderscript.ShadowRenderScriptRuntime.Memory;

/**
 * Stands in for the compiled RenderScript script "mandelbrot" (its source and bitcode are not in
 * the project), run by ShadowRenderScriptRuntime for the calls of ScriptC_mandelbrot: globals by
 * slot, invokes by function number, kernels by forEach slot. It renders the classic escape-time
 * fractal z -> z^2 + c and its Julia sets in double precision, painted Classic, Default (log) or
 * Solid through the palettes. Other fractals, custom formulas, other or custom paint modes,
 * long-double precision and non-intrinsic effects are not rendered: they fall back to the classic
 * formula, the Classic paint mode or the plain picture, with one log line each.
 */
public class MandelbrotScriptStandIn {
    // global slots
    private static final int BITMAP = 0, INUMBER = 1, PREV_INUMBER = 2, STEP_STATUS = 10, THREAD_DATA = 11,
            LD_POSITION = 12, EFFECT_BITMAP = 14, MIN_MAX_ITER = 18, MIN_MAX_DIST = 19,
            INT_CUSTOM_PALETTE = 32, EXT_CUSTOM_PALETTE = 33, KERNEL_TYPE = 36;
    // offsets from an inumber slot to its fnumber, fdist and int_fdist slots (same for the prev_* set)
    private static final int FNUMBER = 2, FDIST = 4, INT_FDIST = 6;
    // cells of a Computer's thread_data: progress of its current phase and of its last step
    private static final int CURSOR = 0, STEP_ITERATIONS_LOW = 1, STEP_ITERATIONS_HIGH = 2, STEP_HAD_WORK = 3;
    // paint mode ids: Classic, Default (logarithmic), Solid
    private static final int ITERATION = 0, LOG_ITERATION = 45, SOLID = 17;
    private static final double BAILOUT = 256;

    private final Memory[] mGlobals = new Memory[37];
    private int mKernelType;
    private final Set<String> mWarnings = new HashSet<>();

    // SetLocation, SetPosition*, SetIterationLimit, SetStepIterationsTarget
    private int mFractalId, mExtPaintId, mIntPaintId, mIterationLimit;
    private double mZoom, mA, mB, mC, mD, mJuliaX, mJuliaY, mCentreX, mCentreY;
    private boolean mJuliaMode, mVideoScaling;
    private long mStepIterationsTarget;
    // SetupPhase: full view size, quality (pixel size) of the phase, number of coarser phases
    private int mViewWidth, mViewHeight, mQuality, mCoarserPhases;
    // PrepareVideoSyncRepaint: effect/bitmap scale of a video frame repainted from a key frame (0: none)
    private double mRepaintScale;
    // InitPalette
    private int mExtPalette, mIntPalette, mEffectId;
    private double mExtLength, mExtOffset, mIntLength, mIntOffset;
    // AdjustSetup
    private boolean mAdjustPrevious;
    private int mAdjustStride = 1;

    void bind(int slot, Memory memory) {
        mGlobals[slot] = memory;
    }

    void setInt(int slot, int value) {
        if (slot == KERNEL_TYPE)
            mKernelType = value;
    }

    void invoke(int function, Arguments arguments) {
        switch (function) {
            case 4: // SetStepIterationsTarget
                mStepIterationsTarget = arguments.nextLong();
                break;
            case 5: // PostProcessBlocks
                postProcessBlocks();
                break;
            case 6: // InitPalette
                initPalette(arguments);
                break;
            case 7: // CreatePaletteIcon(palette, width, height) into the bound bitmap
                createPaletteIcon(arguments.nextInt());
                break;
            case 8: // AdjustSetup(exterior, interior, reuse, force, stride, ...)
                for (int i = 0; i < 3; i++)
                    arguments.nextInt();
                mAdjustPrevious = arguments.nextInt() == 1;
                mAdjustStride = Math.max(1, arguments.nextInt());
                break;
            case 9: // AdjustFinalize
                adjustFinalize();
                break;
            case 12: // SetIterationLimit(limit, min, max)
                mIterationLimit = arguments.nextInt();
                break;
            case 13: // PrepareVideoSyncRepaint(scale, ...)
                mRepaintScale = arguments.nextDouble();
                break;
            case 14: // SetLocation
                setLocation(arguments);
                break;
            case 15: // SetPositionDouble
                mCentreX = arguments.nextDouble();
                mCentreY = arguments.nextDouble();
                break;
            case 16: // SetPositionLongDouble
                setPositionLongDouble(arguments.nextInt());
                break;
            case 17: // SetupPhase
                setupPhase(arguments);
                break;
            case 18: // InitPhase
                restartPhase();
                break;
            case 19: // TotalMinMax
                totalMinMax();
                break;
            default: // Test_LD, SetCustomProgram, SetCustomParameters, RunProgramTest, AutoTrack,
                     // InitMandelBrowser: nothing to keep
        }
    }

    void forEach(int slot) {
        if (slot == 3 || slot == 4) {   // Process, Process_LD
            if (slot == 4)
                warnOnce("long-double precision (the position is used as a double)");
            process();
        } else if (slot == 2) {         // MbKernel
            switch (mKernelType) {
                case 0: paint(INUMBER); break;                  // PAINT
                case 1: paint(PREV_INUMBER); break;             // PREV_PHASE_PAINT
                case 3: case 4: restartPhase(); break;          // PROJECT, CLEAR_DATA: Process computes every pixel
                case 6: effect(mQuality); break;                // EFFECT
                case 7: effect(2 * mQuality); break;            // PREV_PHASE_EFFECT
                default:                                        // PROCESS_BLOCKS, REPEAT_INTERIOR, ELEVATION
            }
        }                                                       // AdjustPartial: AdjustFinalize does the work
    }

    private void setLocation(Arguments a) {
        mFractalId = a.nextInt();
        mZoom = a.nextDouble();
        a.nextDouble();                 // scale overhead, already in the zoom
        a.nextInt();                    // move mode
        mVideoScaling = a.nextInt() == 1;
        a.nextDouble();                 // max range
        a.nextInt();                    // clip out of range
        mA = a.nextDouble();
        mB = a.nextDouble();
        mC = a.nextDouble();
        mD = a.nextDouble();
        mJuliaMode = a.nextInt() == 1;
        mJuliaX = a.nextDouble();
        mJuliaY = a.nextDouble();
        mExtPaintId = a.nextInt();
        a.nextInt();                    // use fractal distance estimation
        mIntPaintId = a.nextInt();
        for (int i = 0; i < 4; i++)     // projections, detail control, detail level
            a.nextInt();
        mIterationLimit = a.nextInt();
        for (int i = 0; i < 2; i++)     // min and max iterations so far
            a.nextInt();
        for (int i = 0; i < 4; i++)     // min and max distances so far
            a.nextDouble();
        mStepIterationsTarget = a.nextLong();
    }

    private void setPositionLongDouble(int precision) {
        int[] words = mGlobals[LD_POSITION].ints;
        mCentreX = longDouble(words, 0, precision);
        mCentreY = longDouble(words, precision + 2, precision);
    }

    /** words: sign + 1, exponent, then the fraction words; value = sign * 0.fraction * 2^exponent */
    private static double longDouble(int[] words, int offset, int precision) {
        double value = 0;
        for (int k = 0; k < precision; k++)
            value += Math.scalb((double) (words[offset + 2 + k] & 0xffffffffL), words[offset + 1] - 32 * (k + 1));
        return (words[offset] - 1) * value;
    }

    private void setupPhase(Arguments a) {
        mCoarserPhases = a.nextInt();
        mRepaintScale = 0;              // a computed phase is shown at the key frame's scale
        a.nextInt();                    // final phase
        int bitmapWidth = a.nextInt(), bitmapHeight = a.nextInt();
        int effectWidth = a.nextInt(), effectHeight = a.nextInt();
        // the view is the effect bitmap unless video scaling sets that to the video frame
        mViewWidth = mVideoScaling ? bitmapWidth - 1 : effectWidth;
        mViewHeight = mVideoScaling ? bitmapHeight - 1 : effectHeight;
        for (int i = 0; i < 4; i++)     // sizes of this and the coarser phase, as bound
            a.nextInt();
        mQuality = a.nextInt();
        mStepIterationsTarget = a.nextLong();
    }

    private void initPalette(Arguments a) {
        mExtPalette = a.nextInt();
        a.nextInt();                    // auto adjust
        mExtLength = a.nextDouble();
        mExtOffset = a.nextDouble();
        mIntPalette = a.nextInt();
        a.nextInt();
        mIntLength = a.nextDouble();
        mIntOffset = a.nextDouble();
        a.nextDouble();                 // density
        mEffectId = a.nextInt();
    }

    /** Marks every pixel of the phase as not computed and puts the Computer's cursor to its start. */
    private void restartPhase() {
        Arrays.fill(mGlobals[INUMBER + FNUMBER].floats, Float.NaN);
        mGlobals[THREAD_DATA].ints[CURSOR] = 0;
    }

    /** Computes the phase's pixels from the cursor on, until the step's iteration budget is spent. */
    private void process() {
        if (mFractalId != 0)
            warnOnce((mFractalId >= 40 && mFractalId <= 42 ? "custom formula fractal id " : "fractal id ") + mFractalId
                    + " (the classic z^2+c formula is used)");
        if (mExtPaintId != ITERATION && mExtPaintId != LOG_ITERATION && mExtPaintId != SOLID)
            warnOnce((mExtPaintId < 0 ? "custom exterior paint mode " : "exterior paint mode ") + mExtPaintId + " (Classic is used)");
        if (mIntPaintId != SOLID)
            warnOnce("interior paint mode " + mIntPaintId + " (Solid is used)");
        int[] data = mGlobals[THREAD_DATA].ints;
        Memory inumber = mGlobals[INUMBER];
        float[] fnumber = mGlobals[INUMBER + FNUMBER].floats;
        double[] fdist = mGlobals[INUMBER + FDIST].doubles, intFdist = mGlobals[INUMBER + INT_FDIST].doubles;
        int start = data[CURSOR], cursor = start, count = inumber.x * inumber.y;
        long budget = Math.max(1000, mStepIterationsTarget) * 31, spent = 0;
        // the phase's pixel (i, j) is the view's pixel (i*q, j*q); the view's short side spans 4/zoom
        double scale = 4 / (Math.min(mViewWidth, mViewHeight) * mZoom);
        for (; cursor < count && spent < budget; cursor++) {
            double u = ((cursor % inumber.x) * mQuality - mViewWidth / 2.0) * scale;
            double v = ((cursor / inumber.x) * mQuality - mViewHeight / 2.0) * scale;
            double x = mCentreX + mA * u + mB * v, y = mCentreY + mC * u + mD * v;
            double zx = mJuliaMode ? x : 0, zy = mJuliaMode ? y : 0, cx = mJuliaMode ? mJuliaX : x, cy = mJuliaMode ? mJuliaY : y;
            int n = 0;
            while (n < mIterationLimit && zx * zx + zy * zy <= BAILOUT * BAILOUT) {
                double t = zx * zx - zy * zy + cx;
                zy = 2 * zx * zy + cy;
                zx = t;
                n++;
            }
            spent += Math.max(1, n);
            boolean escaped = zx * zx + zy * zy > BAILOUT * BAILOUT;
            double smooth = escaped ? 1 - Math.log(Math.log(Math.hypot(zx, zy)) / Math.log(BAILOUT)) / Math.log(2) : 0;
            smooth = Math.min(1, Math.max(0, smooth));
            double iteration = n == 0 ? 0 : n - 1 + smooth;
            inumber.ints[cursor] = escaped ? n : -n;
            fnumber[cursor] = (float) smooth;
            fdist[cursor] = mExtPaintId == SOLID ? 0 : mExtPaintId == LOG_ITERATION ? Math.log(5 + iteration) : iteration;
            intFdist[cursor] = 0;
        }
        data[CURSOR] = cursor;
        data[STEP_ITERATIONS_LOW] = (int) (spent & 0x7fffffff);
        data[STEP_ITERATIONS_HIGH] = (int) (spent >>> 31);
        data[STEP_HAD_WORK] = cursor > start ? 1 : 0;
    }

    private void postProcessBlocks() {
        int[] data = mGlobals[THREAD_DATA].ints, status = mGlobals[STEP_STATUS].ints;
        Arrays.fill(status, 0);
        status[0] = data[CURSOR] >= mGlobals[INUMBER].ints.length ? 1 : 0;
        status[1] = data[STEP_ITERATIONS_LOW];
        status[2] = data[STEP_ITERATIONS_HIGH];
        status[3] = data[CURSOR];
        status[8] = data[STEP_HAD_WORK] * 31;   // thread load out of 31
    }

    /** Min and max iterations over the computed pixels; the interior counts as the limit it reached. */
    private void totalMinMax() {
        int[] inumber = mGlobals[INUMBER].ints, result = mGlobals[MIN_MAX_ITER].ints;
        float[] fnumber = mGlobals[INUMBER + FNUMBER].floats;
        int min = Integer.MAX_VALUE, max = 0;
        for (int k = 0; k < inumber.length; k++) {
            if (!Float.isNaN(fnumber[k])) {
                min = Math.min(min, Math.abs(inumber[k]));
                max = Math.max(max, Math.abs(inumber[k]));
            }
        }
        result[0] = min == Integer.MAX_VALUE ? 0 : min;
        result[1] = max;
    }

    /** Min/max exterior and interior paint values and exterior iterations, as float hi + lo pairs. */
    private void adjustFinalize() {
        int slot = mAdjustPrevious ? PREV_INUMBER : INUMBER;
        Memory inumber = mGlobals[slot];
        float[] fnumber = mGlobals[slot + FNUMBER].floats;
        double[] fdist = mGlobals[slot + FDIST].doubles, intFdist = mGlobals[slot + INT_FDIST].doubles;
        // minExt, maxExt, minInt, maxInt, minFpIter, maxFpIter; empty: +-1e30f
        double[] range = {1e30f, -1e30f, 1e30f, -1e30f, 1e30f, -1e30f};
        for (int j = 0; j < inumber.y; j += mAdjustStride) {
            for (int k = j * inumber.x; k < (j + 1) * inumber.x; k += mAdjustStride) {
                int n = inumber.ints[k];
                if (Float.isNaN(fnumber[k]))
                    continue;
                if (n >= 0) {
                    include(range, 0, fdist[k]);
                    include(range, 4, n == 0 ? 0 : n - 1 + fnumber[k]);
                } else {
                    include(range, 2, intFdist[k]);
                }
            }
        }
        float[] result = mGlobals[MIN_MAX_DIST].floats;
        for (int i = 0; i < range.length; i++) {
            result[2 * i] = (float) range[i];
            result[2 * i + 1] = (float) (range[i] - (float) range[i]);
        }
    }

    private static void include(double[] range, int index, double value) {
        range[index] = Math.min(range[index], value);
        range[index + 1] = Math.max(range[index + 1], value);
    }

    /** Colours the bound bitmap from the phase data at inumberSlot (current or prev_* set). */
    private void paint(int inumberSlot) {
        Memory bitmap = mGlobals[BITMAP], previous = mGlobals[PREV_INUMBER];
        int[] exterior = paletteData(mExtPalette, EXT_CUSTOM_PALETTE), interior = paletteData(mIntPalette, INT_CUSTOM_PALETTE);
        for (int k = 0; k < bitmap.ints.length; k++) {
            int colour = colour(inumberSlot, k, exterior, interior);
            int i = k % bitmap.x / 2, j = k / bitmap.x / 2;
            // a pixel not computed yet shows the coarser phase's pixel, if there is one
            if (colour == 0 && inumberSlot == INUMBER && mCoarserPhases > 0 && i < previous.x && j < previous.y)
                colour = colour(PREV_INUMBER, j * previous.x + i, exterior, interior);
            bitmap.ints[k] = colour == 0 ? 0xff000000 : colour;
        }
    }

    /** The pixel's palette colour (alpha 255), or 0 when it is not computed. */
    private int colour(int slot, int k, int[] exterior, int[] interior) {
        if (Float.isNaN(mGlobals[slot + FNUMBER].floats[k]))
            return 0;
        boolean outside = mGlobals[slot].ints[k] >= 0;
        double t = outside ? mGlobals[slot + FDIST].doubles[k] / mExtLength + mExtOffset
                           : mGlobals[slot + INT_FDIST].doubles[k] / mIntLength + mIntOffset;
        return colourAt(outside ? exterior : interior, t - Math.floor(t));
    }

    private int[] paletteData(int palette, int customSlot) {
        if (palette >= PaletteManager.RS_BUILT_IN_PALETTES)
            return mGlobals[customSlot].ints;
        try {
            return PaletteManager.getPalette(palette).getPaletteData();
        } catch (NullPointerException notLoaded) {
            warnOnce("palette " + palette + " before PaletteManager.initPalettes (black to white is used)");
            return new int[] {0, 0, 0, 0, 255, 255, 255, Palette.LENGTH / 2, -1};
        }
    }

    /** The cyclic gradient of Palette.createBitmap at t in [0, 1); data: [red, green, blue, position]..., -1. */
    private static int colourAt(int[] data, double t) {
        int count = 0;
        while (4 * count < data.length && data[4 * count] != -1)
            count++;
        double position = t * Palette.LENGTH;
        int entry = count - 1;
        while (entry > 0 && data[4 * entry + 3] > position)
            entry--;
        int next = (entry + 1) % count;
        int end = next == 0 ? Palette.LENGTH : data[4 * next + 3];
        float m = (float) ((position - data[4 * entry + 3]) / Math.max(1, end - data[4 * entry + 3]));
        return Palette.blendColors(rgb(data, entry), rgb(data, next), m);
    }

    private static int rgb(int[] data, int entry) {
        return (data[4 * entry] << 16) | (data[4 * entry + 1] << 8) | data[4 * entry + 2];
    }

    private void createPaletteIcon(int palette) {
        Memory bitmap = mGlobals[BITMAP];
        int[] data = paletteData(palette, EXT_CUSTOM_PALETTE);
        for (int k = 0; k < bitmap.ints.length; k++)
            bitmap.ints[k] = colourAt(data, (k % bitmap.x) / (double) bitmap.x);
    }

    /** Copies the painted bitmap (pixel size pixelSize) to the effect bitmap at its own size. */
    private void effect(int pixelSize) {
        if (mEffectId != 0 && !BuiltInEffect.getEffectById(mEffectId).intrinsic)
            warnOnce("effect id " + mEffectId + " (the picture is shown without it)");
        Memory bitmap = mGlobals[BITMAP], effect = mGlobals[EFFECT_BITMAP];
        double scale = !mVideoScaling ? 1 : mRepaintScale > 0 ? mRepaintScale : Math.min(effect.x, effect.y) / (double) Math.min(mViewWidth, mViewHeight);
        for (int k = 0; k < effect.ints.length; k++) {
            int i = (int) ((mViewWidth / 2.0 + (k % effect.x - effect.x / 2.0) / scale) / pixelSize);
            int j = (int) ((mViewHeight / 2.0 + (k / effect.x - effect.y / 2.0) / scale) / pixelSize);
            effect.ints[k] = bitmap.ints[Math.min(bitmap.y - 1, Math.max(0, j)) * bitmap.x + Math.min(bitmap.x - 1, Math.max(0, i))];
        }
    }

    private void warnOnce(String what) {
        if (mWarnings.add(what))
            Log.w("mandelbrot", "Not rendered by the RenderScript stand-in: " + what);
    }
}
