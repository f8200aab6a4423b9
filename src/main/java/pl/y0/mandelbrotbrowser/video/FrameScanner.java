/*
 * Estimates the work each video frame needs by rendering tiny samples of chosen frames and
 * spreading their costs over the frames in between. All state is static, so only one scan can run
 * at a time. init marks the frames to sample and returns a scan-mode Computer. The caller then
 * alternates scanNextFrame, which builds the next request, with onScanningResultReceived, which
 * stores that frame's weight. When scanNextFrame returns null, the weights have been interpolated
 * and scaled by precision cost.
 */
package pl.y0.mandelbrotbrowser.video;

import android.content.Context;

import pl.y0.mandelbrotbrowser.browser.MoveMode;
import pl.y0.mandelbrotbrowser.compute.Computer;
import pl.y0.mandelbrotbrowser.compute.Request;
import pl.y0.mandelbrotbrowser.compute.Result;
import pl.y0.mandelbrotbrowser.location.AreaType;
import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.location.effect.BuiltInEffect;
import pl.y0.mandelbrotbrowser.location.paintmode.BuiltInPaintMode;

/**
 * A set of functions to estimate how long it takes to compute a frame of the animation.
 */
class FrameScanner {

    private static Frame[] mFrameArray;
    private static int mFramesScanned;
    private static int mTotalFramesToScan;
    private static int mFrameIndex;
    private static int mScanPixelNumber;

    private static int mWidth;
    private static int mHeight;

    /**
     * The sample image keeps the aspect ratio with its short side at 8 pixels, e.g. 1920x1080
     * gives 8*1920/1080 = 14 by 8, i.e. 112 pixels. mFrameIndex starts at -1 so that the first
     * scanNextFrame lands on frame 0.
     */
    public static Computer init(Context context, Frame[] frame_array, int width, int height,
                                Computer.OnResultListener onResultListener) {
        mFrameArray = frame_array;
        mFrameIndex = -1;
        mFramesScanned = 0;
        mWidth = width;
        mHeight = height;
        prepareScanning();

        int scan_width, scan_height;

        if (width >= height) {
            scan_width = 8 * width / height;
            scan_height = 8;
        } else {
            scan_height = 8 * height / width;
            scan_width = 8;
        }
        mScanPixelNumber = scan_width * scan_height;

        Computer computer = new Computer(context, Computer.Mode.SCAN, scan_width, scan_height, 1, null);
        computer.setOnBitmapUpdateListener(onResultListener);
        return computer;
    }

    public static float getScanningProgress() {
        // Fraction 0..1 of sampled frames done; returns 0 while no frames have been counted.
        return mTotalFramesToScan > 0 ? (float) mFramesScanned / mTotalFramesToScan : 0;
    }

    public static void onScanningResultReceived(Result result) {
        mFramesScanned++;
        // Writes to the frame chosen by the latest scanNextFrame, so each result must arrive
        // before the next request. The 10-per-pixel term adds a base cost even when iterations are
        // few.
        mFrameArray[mFrameIndex].weight = result.totalIterations + mScanPixelNumber * 10;
    }

    public static Request scanNextFrame() {
        // If all frames scanned, stop scanning and return null
        mFrameIndex++;
        // Skips frames that prepareScanning did not mark.
        while (mFrameIndex < mFrameArray.length && !mFrameArray[mFrameIndex].scan) {
            mFrameIndex++;
        }
        // Once past the end, interpolation and scaling run once, and null tells the caller to
        // stop.
        if (mFrameIndex >= mFrameArray.length) {
            finalizeScanning();
            return null;
        }

        Frame frame = mFrameArray[mFrameIndex];
        Location location = new Location(frame.location);
        // Samples at the frame's compute zoom rather than its display zoom. Plain iteration
        // coloring with no effect keeps the sample down to iteration counting.
        location.zoom = frame.computeZoom;

        // Paint the exterior with iteration and the interior with a solid color
        location.setPaintMode(AreaType.EXTERIOR, BuiltInPaintMode.ITERATION.pm);
        location.setPaintMode(AreaType.INTERIOR, BuiltInPaintMode.SOLID.pm);
        location.setEffect(BuiltInEffect.NONE.effect);

        // Set the request type
        Request request;
        // Frame 0 is always marked, so the first request replaces earlier computer state; later
        // requests are changes with MoveMode.OFF.
        if (mFrameIndex == 0) {
            request = Request.createReplace(location);
        } else {
            request = Request.createChange(location, MoveMode.OFF);
        }

        request.setFirstPhaseToSend(0);
        return request;
    }

    private static void prepareScanning() {
        // Walks back from the end past frames not computed, so at least one frame must have
        // compute set. Frame 0 and that last computed frame are always sampled.
        int last_frame_index = mFrameArray.length - 1;

        // Last computed frame index
        while (!mFrameArray[last_frame_index].compute) last_frame_index--;

        // First and last computed frame will be scanned
        mFrameArray[0].scan = true;
        mFrameArray[last_frame_index].scan = true;

        // Sample one frame per second, starting from 1 (we already have one from 0)
        int last_second = 0;
        // Counts frame 0 and the last computed frame as two samples, or as one when they are the
        // same index.
        mTotalFramesToScan = 1 + ((last_frame_index == 0) ? 0 : 1);     // +1 for the last, if != from 0
        for (int i = 1; i < last_frame_index; i++) {
            if (mFrameArray[i].compute) {
                // Marks a computed frame once at least one second of frames has passed since the
                // previous mark, e.g. at 25 fps with every frame computed: 25, 50, 75 and so on.
                // The loop excludes the last computed frame because it is already marked.
                if (i >= last_second + VideoManager.frameRate.framesPerSecond) {
                    last_second = i;
                    mTotalFramesToScan++;
                    mFrameArray[i].scan = true;
                }
            }
        }
    }

    private static void finalizeScanning() {
        // For each pair of consecutive samples, fills the frames between them by linear
        // interpolation. For example, samples at 0 (weight 100) and 25 (weight 200) give frame 5 a
        // weight of 100 + 0.2*100 = 120. Frames after the final sample keep their weight.
        int last_scanned_frame = 0;
        int frame = 1;
        while (true) {
            while (frame < mFrameArray.length && !mFrameArray[frame].scan) frame++;
            if (frame >= mFrameArray.length) {
                break;
            }
            for (int i = last_scanned_frame + 1; i < frame; i++) {
                // Frames between two samples are filled only when the left sample is a computed
                // frame.
                if (mFrameArray[last_scanned_frame].compute) {
                    double ratio = (i - last_scanned_frame) / (double) (frame - last_scanned_frame);
                    mFrameArray[i].weight = mFrameArray[last_scanned_frame].weight +
                            (ratio * (mFrameArray[frame].weight - mFrameArray[last_scanned_frame].weight));
                }
            }
            last_scanned_frame = frame;
            frame++;
        }

        // Scale by the estimated cost of computing pixels at a given precision
        for (Frame curr_frame : mFrameArray) {
            if (curr_frame.compute) {
                // For precision p > 0, multiplies the weight by 7 + p + 0.11p², e.g. p = 10 gives
                // 7 + 10 + 11 = 28. When p is 0 or less, the weight is unchanged.
                int precision = curr_frame.location.computePrecision(Math.max(mWidth, mHeight), -1);
                if (precision > 0) {
                    curr_frame.weight *= (7 + 1.0 * precision + 0.11 * precision * precision);
                }
            }
        }
    }
}
