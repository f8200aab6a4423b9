/*
 * Builds a video on a background thread. setup() creates the encoder and the blend bitmap. start()
 * runs the subclass init() and then launches createVideo(), which first scans frames through
 * FrameScanner (skipped for an animated palette) and then alternates between the subclass render()
 * step and asynchronous computations. Computer callbacks change mRenderingStatus and interrupt the
 * sleeping thread to wake it. pause(), resume() and stop() change the volatile thread status from
 * other threads. Encoded frames get fade overlays, and time-left estimates combine weighted
 * computing time with the average per-frame rendering time.
 */
package pl.y0.mandelbrotbrowser.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.compute.Computer;
import pl.y0.mandelbrotbrowser.compute.Request;
import pl.y0.mandelbrotbrowser.compute.Result;
import pl.y0.mandelbrotbrowser.compute.ThreadStatus;
import pl.y0.mandelbrotbrowser.location.Location;

/**
 * Subclasses supply init(), which prepares mFrameArray before the thread starts, and render(),
 * whose RenderingResult tells the event loop whether to render again, compute a request or finish.
 */
abstract class VideoCreator {
    private Context mContext;
    protected Computer mComputer;
    private VideoEncoder mVideoEncoder;

    int mBitmapWidth, mBitmapHeight;
    private String mErrorMessage;

    private Thread mRenderingThread;
    /**
     * Per-frame data; weight feeds the progress and time estimates, and only frames whose compute
     * flag is set count toward mFrameWeightSum.
     */
    protected Frame[] mFrameArray;

    /**
     * Both statuses are volatile because the UI thread and computer callbacks write them while the
     * rendering thread polls them.
     */
    private volatile RenderingStatus mRenderingStatus;
    private volatile ThreadStatus mThreadStatus;
    /**
     * Millisecond timestamps from System.currentTimeMillis(); resume() shifts the start times by
     * the pause length so paused time is not counted as work.
     */
    private long mRenderingStartTime, mComputingStartTime, mPauseStartTime, mScanningProgressTime;
    private long mComputingTotalTime;
    protected int mFrameIndex = 0;
    protected int mFramesTotal = 0;
    protected int mComputeFramesTotal = 0;
    private int mComputedFrameCount = 0;
    /**
     * mFrameWeightSum is the weight of all frames to compute and mComputedFramesWeightSum the part
     * already done; their ratio scales the computing-time estimate.
     */
    private double mFrameWeightSum;
    private double mComputedFramesWeightSum = 0;
    private double mLastExtDistanceSpan, mLastIntDistanceSpan, mLastFpIterationSpan;
    protected boolean mUseVideoScaling = false;

    private Paint mFadePaint;

    protected Result mCurrentResult = null;

    protected Bitmap mBlendBitmap;
    protected Canvas mBlendCanvas;
    protected Rect mDrawRect;

    private Request.DistanceSpanOverrider mDistanceSpanOverrider;
    protected OnProgressListener mOnProgressListener;
    int mVideoWidth, mVideoHeight;

    double mDensity;

    // Distance span calculation
    private double mExtDistanceSpanSum, mIntDistanceSpanSum, mFpIterationSpanSum;
    /**
     * Smoothed spans handed out by the overrider in place of each frame's own values.
     */
    private double mExtDistanceSpan, mIntDistanceSpan, mFpIterationSpan;
    /**
     * Ring buffers holding one second of frames, so at 30 fps the moving average covers the last
     * 30 frames.
     */
    private double[] mExtDistanceSpanBuffer, mIntDistanceSpanBuffer, mFpIterationSpanBuffer;


    VideoCreator() {
        mFadePaint = new Paint();
        mFadePaint.setStyle(Paint.Style.FILL);
        mFadePaint.setColor(0);

        mExtDistanceSpanBuffer = new double[VideoManager.frameRate.framesPerSecond];
        mIntDistanceSpanBuffer = new double[VideoManager.frameRate.framesPerSecond];
        mFpIterationSpanBuffer = new double[VideoManager.frameRate.framesPerSecond];
        // Without light stabilization, or in CURRENT_FRAME mode, the overrider stays null and
        // createVideoRequest attaches null.
        if (VideoManager.videoType.needsLightStabilization(VideoManager.currentLocation)
                && VideoManager.elevationMode != ElevationMode.CURRENT_FRAME) {
            mDistanceSpanOverrider = new Request.DistanceSpanOverrider() {
                @Override
                public void setCurrentSpans(double extSpan, double intSpan, double fpSpan) {
                    // Each computed frame reports its own spans here, so they pass through the
                    // smoothing filter.
                    consumeSpans(extSpan, intSpan, fpSpan);
                }

                @Override
                public boolean doOverride() {
                    // Frame 0 is never overridden, so its own spans seed the filter.
                    return mFrameIndex > 0;
                }

                @Override
                public double getExtDistanceSpan() {
                    return mExtDistanceSpan;
                }

                @Override
                public double getIntDistanceSpan() {
                    return mIntDistanceSpan;
                }

                @Override
                public double getFpIterationSpan() {
                    return mFpIterationSpan;
                }
            };
        }
    }

    long getComputingStartTime() {
        return mComputingStartTime;
    }

    String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * Returns false and sets ERROR status if the encoder cannot be created; on success the
     * encoder's own width and height replace the requested ones.
     */
    public boolean setup(BaseActivity activity, OnProgressListener onProgressListener) {
        mOnProgressListener = onProgressListener;
        mContext = activity;

        VideoManager.computeVideoImageSize();
        mVideoHeight = VideoManager.videoHeight;
        mVideoWidth = VideoManager.videoWidth;
        try {
            mVideoEncoder = new VideoEncoder(mContext, mVideoWidth, mVideoHeight, VideoManager.computeBitrate(),
                    VideoManager.frameRate.framesPerSecond);
        } catch (VideoException e) {
            mErrorMessage = e.getMessage();
            mRenderingStatus = RenderingStatus.ERROR;
            return false;
        }
        mVideoWidth = mVideoEncoder.mWidth;
        mVideoHeight = mVideoEncoder.mHeight;

        mBitmapWidth = mVideoWidth;
        mBitmapHeight = mVideoHeight;

        mBlendBitmap = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.ARGB_8888);
        mBlendCanvas = new Canvas(mBlendBitmap);
        mDrawRect = new Rect(0, 0, mVideoWidth, mVideoHeight);

        // Scales screen density to the video size, e.g. density 2.0, video height 1080 and a
        // screen minimum side of 720 give 3.0.
        int minSize = Math.min(activity.mPxWidth, activity.mPxHeight);
        mDensity = activity.mDensity * mVideoHeight / minSize;
        return true;
    }

    /**
     * init() runs on the calling thread, so mFrameArray is ready before createVideo reads it.
     */
    void start() {
        init();
        mRenderingThread = new Thread(this::createVideo);
        mRenderingThread.start();
    }

    void pause() {
        mThreadStatus = ThreadStatus.PAUSED;
        // The timestamp lets resume() measure how long the pause lasted.
        mPauseStartTime = System.currentTimeMillis();
        if (mComputer != null)
            mComputer.pauseComputing();
    }

    void resume() {
        // For example, a 10 s pause moves both start times forward 10 s. The interrupt wakes the
        // loop at once instead of after up to 250 ms.
        long pauseTime = System.currentTimeMillis() - mPauseStartTime;
        mRenderingStartTime += pauseTime;
        mComputingStartTime += pauseTime;

        mThreadStatus = ThreadStatus.ACTIVE;
        if (mComputer != null)
            mComputer.resumeComputing();
        mRenderingThread.interrupt();
    }

    void stop() {
        mThreadStatus = ThreadStatus.STOP;
        // The loop checks STOP at its next iteration; the interrupt cuts any sleep short, then
        // cleanup and the final listener call run.
        mRenderingThread.interrupt();
    }

    private void createVideo() {
        // Initialize video rendering
        mScanningProgressTime = System.currentTimeMillis();
        mRenderingStartTime = mScanningProgressTime;
        mComputingTotalTime = 0;
        mThreadStatus = ThreadStatus.ACTIVE;
        // An animated palette needs a single computed frame, so its weight and the total weight
        // are both 1.
        if (VideoManager.videoType == VideoType.ANIMATED_PALETTE) {
            // no frame scanning for an animated palette, a single frame is computed
            mComputer = createVideoComputer();
            mFrameArray[0].weight = 1.;
            mFrameWeightSum = 1.;
            mRenderingStatus = RenderingStatus.RENDER;
        } else {
            // The scanner's computer reports each result to onScanningResultReceived, which
            // switches the loop back to SCAN.
            mComputer = FrameScanner.init(mContext, mFrameArray, mBitmapWidth, mBitmapHeight,
                    this::onScanningResultReceived);
            // Frame scanner has been started so start scanning
            mRenderingStatus = RenderingStatus.SCAN;
        }
        mComputer.resumeComputing();

        // Rendering event loop
        while (mThreadStatus != ThreadStatus.STOP) {
            // Wait while paused or while a computation is in progress
            if (mThreadStatus == ThreadStatus.PAUSED ||
                    mThreadStatus == ThreadStatus.ACTIVE && mRenderingStatus == RenderingStatus.COMPUTE) {
                try {
                    Thread.sleep(250);  // sleep until interrupt or timeout
                } catch (Exception ie) {
                    // ignore this exception
                }
            } else if (mRenderingStatus == RenderingStatus.RENDER && mThreadStatus == ThreadStatus.ACTIVE) {
                try {
                    // RENDER means call render() again, COMPUTE carries a request whose bitmap
                    // arrives in onBitmapReceived, and FINALIZE ends the video.
                    RenderingResult result = render();
                    mRenderingStatus = result.mRenderingStatus;
                    if (result.mRenderingStatus == RenderingStatus.COMPUTE) {
                        mComputer.sendRequest(result.mRequest);
                        mOnProgressListener.onFrameComputingStart();
                        // onBitmapReceived and estimateTimeLeft measure the frame's computing time
                        // from this stamp.
                        mComputingStartTime = System.currentTimeMillis();
                    }
                } catch (VideoException ve) {
                    mErrorMessage = ve.getMessage();
                    mRenderingStatus = RenderingStatus.ERROR;
                }
                // Leaving the loop still runs the computer stop and encoder finalization below.
                if (mRenderingStatus == RenderingStatus.ERROR || mRenderingStatus == RenderingStatus.FINALIZE)
                    break;  // exit from while()

            } else if (mRenderingStatus == RenderingStatus.SCAN && mThreadStatus == ThreadStatus.ACTIVE) {
                // A null request means every frame has been scanned.
                Request request = FrameScanner.scanNextFrame();
                if (request != null) {
                    // continue scanning
                    mRenderingStatus = RenderingStatus.COMPUTE;
                    mComputer.sendRequest(request);
                } else {
                    // scanning has finished, we will render animation
                    mComputer.stopComputing();
                    mComputer = createVideoComputer();
                    mComputer.resumeComputing();

                    // Calculate total weight of the frames
                    mFrameWeightSum = 0;
                    // Only frames marked for computing count, e.g. weights 1, 2 and 3 with the
                    // middle frame unmarked give 4.
                    for (Frame frame : mFrameArray) {
                        if (frame.compute) {
                            mFrameWeightSum += frame.weight;
                        }
                    }

                    mRenderingStatus = RenderingStatus.RENDER;
                }
            }
        }

        // Runs however the loop ended, whether through STOP, ERROR or FINALIZE.
        mComputer.stopComputing();

        try {
            mVideoEncoder.stopEncoding(mContext);
        } catch (VideoException ve) {
            BaseActivity._log("VideoCreator.stopEndcoding failed: " + ve.getMessage());
            // The first error's message is kept; an encoder failure only becomes the error if
            // nothing failed earlier.
            if (mRenderingStatus != RenderingStatus.ERROR) {
                mErrorMessage = ve.getMessage();
                mRenderingStatus = RenderingStatus.ERROR;
            }
        }

        // Exactly one of onError and onFinished is called when the thread ends.
        if (mRenderingStatus == RenderingStatus.ERROR) {
            mOnProgressListener.onError(mErrorMessage);
        } else {
            mOnProgressListener.onFinished(mVideoEncoder.getFileName());
        }
        BaseActivity._log("VIDEO: CREATOR THREAD FINISHED");
    }

    private Computer createVideoComputer() {
        // if we want scaling video then it means that the image is already scrambled
        boolean squareBorder = VideoManager.currentLocation.hasEffect() || mUseVideoScaling;

        final Computer computer = Computer.createVideoComputer(mContext, mBitmapWidth, mBitmapHeight,
                squareBorder, mUseVideoScaling, mVideoWidth, mVideoHeight, mDensity, null);

        computer.setOnBitmapUpdateListener(this::onBitmapReceived);
        // Converts phase progress into overall pixel progress for the current frame and pairs it
        // with a time-left estimate.
        computer.setOnProgressListener((phaseNumber, progress, elapsedTime, deepZoom) -> {
            float pixelsProgress = computer.computeOverAllProgress(phaseNumber, progress, VideoManager.supersampling, true);
            mOnProgressListener.onFrameProgress(pixelsProgress, estimateTimeLeft(pixelsProgress), deepZoom);
        });
        return computer;
    }

    protected Request createVideoRequest(Frame frame) {
        // Works on a new Location built from frame.location with its zoom set to computeZoom, and
        // tags the request with the current frame index.
        Location location = new Location(frame.location);
        location.zoom = frame.computeZoom;
        return Request.createVideoRequest(location, mFrameIndex).setDistanceSpanOverrider(mDistanceSpanOverrider);
    }

    private void onScanningResultReceived(Result result) {
        FrameScanner.onScanningResultReceived(result);

        // Track scan progress
        long currentTime = System.currentTimeMillis();
        // Scan progress is reported at most once every 500 ms.
        if (currentTime > mScanningProgressTime + 500) {
            mOnProgressListener.onScanningProgress(FrameScanner.getScanningProgress());
            mScanningProgressTime = currentTime;
        }

        mRenderingStatus = RenderingStatus.SCAN;
        mRenderingThread.interrupt();
    }

    protected void onBitmapReceived(Result result) {
        // Results arriving after stop() are ignored.
        if (mThreadStatus == ThreadStatus.STOP) return;

        if (mCurrentResult != null) {
            // The previous result's bitmap is handed back to the computer before it is replaced.
            mComputer.disposeVideoBitmap(mCurrentResult.bitmap, VideoManager.currentLocation);
        }

        mCurrentResult = result;

        // Store timings in statistics
        mComputedFramesWeightSum += mFrameArray[mFrameIndex].weight;
        long deltaTime = System.currentTimeMillis() - mComputingStartTime;
        mComputingTotalTime += deltaTime;
        ++mComputedFrameCount;

        mRenderingStatus = RenderingStatus.RENDER;
        mRenderingThread.interrupt();
    }

    /**
     * Draws a black overlay (colour 0 with the alpha replaced) over the blend bitmap. At 30 fps
     * with a 2 s fade-in, 60 frames fade: frame 0 gets alpha 255 and frame 30 gets 255 -
     * round(127.5) = 127. A fade time of 0 makes the fade-in test false, so no division by zero
     * happens.
     */
    private void fade() {
        int fps = VideoManager.frameRate.framesPerSecond;
        int nFadeInFrames = VideoManager.fadeIn.fadeTime * fps;
        int nFadeOutFrames = VideoManager.fadeOut.fadeTime * fps;

        if (mFrameIndex < nFadeInFrames) {
            int alpha = 255 - (int) Math.round(255. * mFrameIndex / nFadeInFrames);
            mFadePaint.setAlpha(alpha);
            mBlendCanvas.drawRect(mDrawRect, mFadePaint);
        }

        // For example, with 300 frames and a 1 s fade-out at 30 fps, frames after 270 fade, and
        // frame 285 gets 255 - round(255*15/30) = 127.
        if (mFrameIndex > mFramesTotal - nFadeOutFrames) {
            int alpha = 255 - (int) Math.round(255. * (mFramesTotal - mFrameIndex) / nFadeOutFrames);
            mFadePaint.setAlpha(alpha);
            mBlendCanvas.drawRect(mDrawRect, mFadePaint);
        }
    }

    /**
     * The fade and the encoder both see the pre-increment index; the increment advances to the
     * next frame.
     */
    protected void encodeFrame() throws VideoException {
        fade();
        mVideoEncoder.encodeFrame(mBlendBitmap);
        ++mFrameIndex;
    }

    protected void encodeFrame(Bitmap bitmap) throws VideoException {
        // Copies the bitmap into the blend canvas over the full video rectangle before fading and
        // encoding.
        mBlendCanvas.drawBitmap(bitmap, mDrawRect, mDrawRect, null);
        encodeFrame();
    }

    protected long estimateTimeLeft() {
        return estimateTimeLeft(0);
    }

    /**
     * Remaining computing time extrapolates the time per unit of weight, e.g. 40000 ms for weight
     * 4 of 10 leaves 40000*6/4 = 60000 ms. Remaining rendering time is the frames left times the
     * average non-computing time per encoded frame, e.g. (50000 - 40000)/100 = 100 ms for 200
     * frames gives 20000 ms, for a total of 80000 ms.
     */
    protected long estimateTimeLeft(float pixelsProgress) {
        long currentTime = System.currentTimeMillis();
        double workWeightSum = mComputedFramesWeightSum;
        long computingFramesTime = mComputingTotalTime;
        // Adds a partly computed frame, e.g. progress 0.5 on weight 2 adds 1 to the done weight
        // along with its elapsed computing time.
        if (pixelsProgress > 0) {
            workWeightSum += pixelsProgress * mFrameArray[mFrameIndex].weight;
            computingFramesTime += (currentTime - mComputingStartTime);
        }
        double frameSpan;
        if (mFrameIndex == 0)
            frameSpan = 25.;
        else {
            long totalRenderingTime = currentTime - mRenderingStartTime - computingFramesTime;
            frameSpan = 1. * totalRenderingTime / mFrameIndex;
        }

        double computingTimeLeft = 1. * computingFramesTime * (mFrameWeightSum - workWeightSum) / workWeightSum;
        double renderingTimeLeft = (mFramesTotal - mFrameIndex) * frameSpan;

        return Math.round(computingTimeLeft + renderingTimeLeft);
    }

    private void consumeSpans(double ext, double inte, double fp) {
        // Filter spans in order to smooth differences
        if (VideoManager.elevationMode == ElevationMode.FIRST_FRAME && mFrameIndex == 0) {
            // just use values of this frame
            mLastExtDistanceSpan = ext;
            mExtDistanceSpan = ext;
            mLastIntDistanceSpan = inte;
            mIntDistanceSpan = inte;
            mLastFpIterationSpan = fp;
            mFpIterationSpan = fp;
        } else if (VideoManager.elevationMode == ElevationMode.MOVING_AVERAGE) {
            mLastExtDistanceSpan = ext;
            mLastIntDistanceSpan = inte;
            mLastFpIterationSpan = fp;

            // Update the moving sums with the values of this frame
            int buffLen = mExtDistanceSpanBuffer.length;
            // Each slot's old value is subtracted before it is overwritten, so the sum always
            // covers the window. With buffLen 30, frame 35 replaces frame 5's value in slot 5.
            int k = mFrameIndex % buffLen;
            mExtDistanceSpanSum += (ext - mExtDistanceSpanBuffer[k]);
            mIntDistanceSpanSum += (inte - mIntDistanceSpanBuffer[k]);
            mFpIterationSpanSum += (fp - mFpIterationSpanBuffer[k]);

            mExtDistanceSpanBuffer[k] = ext;
            mIntDistanceSpanBuffer[k] = inte;
            mFpIterationSpanBuffer[k] = fp;

            // Moving average has limited size
            int currentBuffLen = Math.min(mFrameIndex + 1, buffLen);

            mExtDistanceSpan = mExtDistanceSpanSum / currentBuffLen;
            mIntDistanceSpan = mIntDistanceSpanSum / currentBuffLen;
            mFpIterationSpan = mFpIterationSpanSum / currentBuffLen;
        }
    }

    /**
     * Lets a subclass feed the most recent spans again under the current mFrameIndex, advancing
     * the moving average without new spans from a computation.
     */
    protected void consumeCurrentSpans() {
        consumeSpans(mLastExtDistanceSpan, mLastIntDistanceSpan, mLastFpIterationSpan);
    }

    abstract void init();

    abstract RenderingResult render() throws VideoException;

    // ---------------------------------------------------------------------------------------------
    // Classes and interfaces

    interface OnProgressListener {
        void onScanningProgress(float progress);

        void onFrameComputingStart();

        void onFrameRendered(Bitmap bitmap, float videoProgress, long timeLeft, boolean deepZoom);

        void onFrameProgress(float frameProgress, long timeLeft, boolean deepZoom);

        void onFinished(String filename);

        void onError(String message);
    }

    /**
     * The shared RENDER and FINALIZE instances carry no request, while the request constructor
     * always implies COMPUTE.
     */
    protected static class RenderingResult {
        protected static final RenderingResult RENDER = new RenderingResult(RenderingStatus.RENDER);
        protected static final RenderingResult FINALIZE = new RenderingResult(RenderingStatus.FINALIZE);

        private Request mRequest;
        private RenderingStatus mRenderingStatus;

        private RenderingResult(RenderingStatus renderingStatus) {
            mRequest = null;
            mRenderingStatus = renderingStatus;
        }

        RenderingResult(Request request) {
            mRenderingStatus = RenderingStatus.COMPUTE;
            mRequest = request;
        }
    }

    /**
     * The rendering thread starts in SCAN (or RENDER for an animated palette), cycles between
     * COMPUTE and SCAN or RENDER, and ends on FINALIZE or ERROR.
     */
    protected enum RenderingStatus {SCAN, RENDER, COMPUTE, FINALIZE, ERROR}

}
