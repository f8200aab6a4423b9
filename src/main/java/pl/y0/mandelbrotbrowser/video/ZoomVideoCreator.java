/*
 * Renders zoom-in and zoom-out videos by computing fractal bitmaps only at selected key zooms and
 * filling the frames between them by repainting the latest result at another scale. setup chooses
 * how much larger than the video each computed bitmap is, and init builds the ordered frame array
 * with alpha and palette blend weights. render is then called repeatedly: it paints the current
 * frame from mCurrentResult, optionally fades mPreviousResult over it with a blended palette
 * range, encodes it, and requests a computation when the next frame is a key frame, while
 * onBitmapReceived shifts current to previous.
 */
package pl.y0.mandelbrotbrowser.video;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;

import java.util.LinkedList;
import java.util.ListIterator;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.compute.Result;
import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.location.paintmode.BuiltInPaintMode;

class ZoomVideoCreator extends VideoCreator {

    /**
     * Key result that preceded mCurrentResult; null until a second result arrives, and its bitmap
     * is disposed once a newer result replaces it.
     */
    private Result mPreviousResult;

    private Paint mPreviousPaint;

    /**
     * Milliseconds; at 30 fps mMaxAlphaBlendLength = ceil(150 * 30 / 1000) = ceil(4.5) = 5 frames.
     */
    private static final int MAX_BLEND_TIME = 150;
    private int mMaxAlphaBlendLength;
    private boolean mUsePaletteBlend;

    /**
     * Per-side ratio of computed bitmap size to video size; 1 when frame scaling is off.
     */
    private double mOversizeScaling;

    /**
     * About 1.649, so an oversized bitmap holds e ≈ 2.718 times the video's pixel count.
     */
    private static final double OVERSIZE_SCALING = Math.sqrt(Math.E);

    @Override
    public boolean setup(BaseActivity activity, OnProgressListener listener) {
        if (!super.setup(activity, listener)) {
            return false;
        }

        if (VideoManager.frameScaling == FrameScaling.OFF) {
            mUseVideoScaling = false;
            mOversizeScaling = 1;
        } else {
            mUseVideoScaling = true;
            if (Build.VERSION.SDK_INT >= 24) {
                mOversizeScaling = OVERSIZE_SCALING;
            } else {
                // Below API 24 the oversized bitmap is limited to 2048x2048 pixels
                mOversizeScaling = Math.sqrt(Math.min(2048 * 2048, OVERSIZE_SCALING * OVERSIZE_SCALING * mVideoWidth * mVideoHeight) / (mVideoWidth * mVideoHeight)) * 0.99;
            }
            // Below API 24 at 1920x1080, e * 2073600 exceeds 4194304, so the factor is
            // sqrt(4194304 / 2073600) * 0.99 ≈ 1.408, giving a 2704x1521 bitmap of 4112784 pixels,
            // under the cap even after rounding up.
            mBitmapWidth = (int) Math.ceil(mOversizeScaling * mVideoWidth);
            mBitmapHeight = (int) Math.ceil(mOversizeScaling * mVideoHeight);
        }
        return true;
    }

    @Override
    void init() {

        // A copy of the current location, read only for its palette settings.
        Location startLocation = new Location(VideoManager.currentLocation);

        mPreviousPaint = new Paint();
        // Palette blending needs frame scaling and at least one exterior or interior palette that
        // auto-adjusts with a non-solid paint mode.
        mUsePaletteBlend = VideoManager.frameScaling != FrameScaling.OFF &&
                ((startLocation.extPaint.autoAdjust && startLocation.extPaint.paintMode != BuiltInPaintMode.SOLID.pm) ||
                        (startLocation.intPaint.autoAdjust && startLocation.intPaint.paintMode != BuiltInPaintMode.SOLID.pm));

        mMaxAlphaBlendLength = (int) Math.ceil(MAX_BLEND_TIME * VideoManager.frameRate.framesPerSecond / 1000.0);

        if (VideoManager.videoType == VideoType.ZOOM_IN) {
            prepareZoomInFrameArray();
        } else {
            prepareZoomOutFrameArray();
        }

        mFramesTotal = mFrameArray.length;
    }

    /**
     * Builds frames backwards from targetZoom down to the last zoom not below startZoom, pushing
     * each onto the list head, so the array runs from the lowest zoom up to the target and the
     * slowdown lands at the video's end. The key threshold moves mOversizeScaling times the
     * stretch factor lower after each key frame.
     */
    private void prepareZoomInFrameArray() {
        LinkedList<Frame> frameList = new LinkedList<>();

        double currentZoom = VideoManager.targetZoom;
        double currentZoomSpeed = VideoManager.zoomSpeed.getSpeed();
        double maxSpeedScale = Math.log(currentZoomSpeed);

        double zoomApproachScale = VideoManager.zoomApproach.getScaleFactor(VideoManager.zoomSpeed.getSpeed());

        double keyZoom = VideoManager.targetZoom;
        double maxMovementZoom = VideoManager.targetZoom / mOversizeScaling;

        double nextZoom;
        boolean computeFrame, finished = false;
        int offset = 0, lastOffset = 0;


        mComputeFramesTotal = 0;

        do {

            double fraction = VideoManager.targetZoom / currentZoom;

            // Slow down when approaching the target zoom
            double frameZoomSpeed = currentZoomSpeed;
            // The log speed is interpolated from 5% of full at the target to full at
            // zoomApproachScale: at 2x/s with a 3 s slowdown (scale ≈ 1.934), fraction 1.39 gives
            // scaleFraction ≈ 0.5 and about 1.44x/s.
            if (fraction < zoomApproachScale) {
                double scaleFraction = Math.log(fraction) / Math.log(zoomApproachScale);
                double relaxedSpeed = ZoomApproach.MIN_ZOOM_SPEED_FACTOR * maxSpeedScale;
                frameZoomSpeed = Math.exp(maxSpeedScale * scaleFraction + relaxedSpeed * (1 - scaleFraction));
            }

            // One frame's step: at 2x/s and 30 fps the zoom is divided by 2^(1/30) ≈ 1.023.
            nextZoom = currentZoom / Math.pow(frameZoomSpeed, 1.0 / VideoManager.frameRate.framesPerSecond);

            if (nextZoom < VideoManager.startZoom) {
                finished = true;
            }

            // A key frame is taken at the last zoom before the next would cross maxMovementZoom,
            // and the final frame is always computed.
            computeFrame = nextZoom < maxMovementZoom || finished;

            // Once startZoom lies within one key spacing, a key frame is also forced as soon as
            // the ratio covered since the last key exceeds the ratio left to startZoom, splitting
            // the remaining span.
            if (!computeFrame && maxMovementZoom > VideoManager.startZoom &&
                    currentZoom / VideoManager.startZoom < mOversizeScaling * VideoManager.frameScaling.getStretchFactor() &&
                    keyZoom / currentZoom > currentZoom / VideoManager.startZoom) {
                computeFrame = true;
            }

            frameList.push(new Frame(computeFrame, VideoManager.currentLocation, currentZoom));
            offset++;

            if (computeFrame) {

                mComputeFramesTotal++;

                // Head-first iteration reaches the new key frame, then frames generated before it,
                // which follow it in the video; a length of 5 gives them 4, 3, 2, 1, and the cap
                // by offset - lastOffset keeps weights inside this segment.
                int alphaBlendLength = Math.min(mMaxAlphaBlendLength, offset - lastOffset);
                int m = alphaBlendLength;
                ListIterator<Frame> alphaBlendIterator = frameList.listIterator();
                while (--m > 0) {
                    alphaBlendIterator.next().setAlphaBlend(m, alphaBlendLength);
                }

                if (mUsePaletteBlend) {
                    // Palette weights span the whole segment since the previous key frame.
                    int paletteBlendLength = offset - lastOffset;
                    ListIterator<Frame> paletteBlendIterator = frameList.listIterator();
                    m = paletteBlendLength;
                    while (--m > 0) {
                        paletteBlendIterator.next().setPaletteBlend(m, paletteBlendLength);
                    }
                }

                maxMovementZoom /= (mOversizeScaling * VideoManager.frameScaling.getStretchFactor());
                keyZoom = currentZoom;

                lastOffset = offset;
            }

            currentZoom = nextZoom;

        } while (!finished);

        mFrameArray = frameList.toArray(new Frame[0]);
    }

    /**
     * Mirror of the zoom-in builder walking upwards from targetZoom to startZoom, so the array
     * starts near startZoom and ends at the target. Each key frame also records keyZoom, the zoom
     * of the key generated before it (targetZoom for the first), as its compute zoom.
     */
    private void prepareZoomOutFrameArray() {
        LinkedList<Frame> frameList = new LinkedList<>();

        double currentZoom = VideoManager.targetZoom;
        double currentZoomSpeed = VideoManager.zoomSpeed.getSpeed();
        double maxSpeedScale = Math.log(currentZoomSpeed);

        double zoomApproachScale = VideoManager.zoomApproach.getScaleFactor(VideoManager.zoomSpeed.getSpeed());

        double minMovementZoom = VideoManager.targetZoom * mOversizeScaling;

        double keyZoom = VideoManager.targetZoom;

        int offset = 0, lastOffset = 0;
        boolean computeFrame, finished = false;

        mComputeFramesTotal = 0;

        do {

            double fraction = currentZoom / VideoManager.targetZoom;

            // Slow down when leaving the target zoom
            double frameZoomSpeed = currentZoomSpeed;
            if (fraction < zoomApproachScale) {
                double scaleFraction = Math.log(fraction) / Math.log(zoomApproachScale);
                double relaxedSpeed = ZoomApproach.MIN_ZOOM_SPEED_FACTOR * maxSpeedScale;
                frameZoomSpeed = Math.exp(maxSpeedScale * scaleFraction + relaxedSpeed * (1 - scaleFraction));
            }

            double nextZoom = currentZoom * Math.pow(frameZoomSpeed, 1.0 / VideoManager.frameRate.framesPerSecond);

            if (nextZoom > VideoManager.startZoom) {
                finished = true;
            }

            computeFrame = nextZoom > minMovementZoom || finished;

            if (!computeFrame && minMovementZoom < VideoManager.startZoom &&
                    VideoManager.startZoom / currentZoom < mOversizeScaling * VideoManager.frameScaling.getStretchFactor() &&
                    currentZoom / keyZoom > VideoManager.startZoom / currentZoom) {
                computeFrame = true;
            }

            Frame frame = new Frame(computeFrame, VideoManager.currentLocation, currentZoom);
            if (computeFrame) {
                frame.setComputeZoom(keyZoom);
            }
            frameList.push(frame);
            offset++;

            if (computeFrame) {

                mComputeFramesTotal++;

                // The loop post-decrements, so a length of 5 gives 5, 4, 3, 2, 1 starting with the
                // key frame itself.
                int alphaBlendLength = Math.min(mMaxAlphaBlendLength, offset - lastOffset);
                int m = alphaBlendLength;
                ListIterator<Frame> alphaBlendIterator = frameList.listIterator();

                while (m > 0) {
                    alphaBlendIterator.next().setAlphaBlend(m--, alphaBlendLength);
                }

                if (mUsePaletteBlend) {

                    int paletteBlendLength = offset - lastOffset;
                    ListIterator<Frame> paletteBlendIterator = frameList.listIterator();
                    m = paletteBlendLength;

                    while (m > 0) {
                        paletteBlendIterator.next().setPaletteBlend(m--, paletteBlendLength);
                    }
                }

                minMovementZoom *= (mOversizeScaling * VideoManager.frameScaling.getStretchFactor());
                keyZoom = currentZoom;

                lastOffset = offset;
            }

            currentZoom = nextZoom;

        } while (!finished);

        mFrameArray = frameList.toArray(new Frame[0]);
    }

    /**
     * Drops the older previous bitmap, moves the current result to previous and clears
     * mCurrentResult before the base class handles the new result.
     */
    @Override
    protected void onBitmapReceived(Result result) {
        if (mPreviousResult != null)
            mComputer.disposeVideoBitmap(mPreviousResult.bitmap, VideoManager.currentLocation);

        mPreviousResult = mCurrentResult;
        mCurrentResult = null;

        super.onBitmapReceived(result);
    }

    @Override
    RenderingResult render() throws VideoException {

        // On the first call nothing is computed yet, so the first frame's computation is
        // requested.
        if (mCurrentResult == null) {
            return new RenderingResult(createVideoRequest(mFrameArray[0]));
        }

        Frame frame = mFrameArray[mFrameIndex];

        Location currentLocation = frame.location;

        if (!frame.compute) {
            consumeCurrentSpans();
        }

        if (VideoManager.frameScaling != FrameScaling.OFF) {
            final boolean autoAdjustExtPalette = currentLocation.extPaint.autoAdjust && currentLocation.extPaint.paintMode != BuiltInPaintMode.SOLID.pm;
            final boolean autoAdjustIntPalette = currentLocation.intPaint.autoAdjust && currentLocation.intPaint.paintMode != BuiltInPaintMode.SOLID.pm;

            double minExtDist;
            double minIntDist;
            double maxExtDist;
            double maxIntDist;

            // Ranges are mixed linearly by the frame's weight: blend 0.25 with previous minimum 10
            // and current 20 gives 0.25 * 10 + 0.75 * 20 = 17.5; the mixed range is also applied
            // to the current request's palette.
            if (mPreviousResult != null && mUsePaletteBlend) {
                double blend = frame.prevPaletteBlend;
                if (autoAdjustExtPalette) {
                    minExtDist = blend * mPreviousResult.minExtDist + (1 - blend) * mCurrentResult.minExtDist;
                    maxExtDist = blend * mPreviousResult.maxExtDist + (1 - blend) * mCurrentResult.maxExtDist;
                    mCurrentResult.request.location.extPaint.autoAdjust(minExtDist, maxExtDist);
                } else {
                    // Placeholder only; the repaint calls below use each result's own range when
                    // this palette does not auto-adjust.
                    minExtDist = maxExtDist = 0d;
                }

                if (autoAdjustIntPalette) {
                    minIntDist = blend * mPreviousResult.minIntDist + (1 - blend) * mCurrentResult.minIntDist;
                    maxIntDist = blend * mPreviousResult.maxIntDist + (1 - blend) * mCurrentResult.maxIntDist;
                    mCurrentResult.request.location.intPaint.autoAdjust(minIntDist, maxIntDist);
                } else {
                    minIntDist = maxIntDist = 0d;
                }
            } else {
                // Without a previous result or palette blending, the current result's range is
                // used unchanged.
                minExtDist = mCurrentResult.minExtDist;
                maxExtDist = mCurrentResult.maxExtDist;
                minIntDist = mCurrentResult.minIntDist;
                maxIntDist = mCurrentResult.maxIntDist;
            }

            Bitmap bitmap;
            // An alpha of 255 means the previous result fully covers the frame, so repainting the
            // current one is skipped.
            if (mPreviousResult == null || frame.prevAlphaBlend != 255) {
                // Scale from the key result's zoom to this frame's zoom, divided by the oversize
                // factor because the bitmap is larger than the video.
                float scale = (float) (currentLocation.zoom / mCurrentResult.location.zoom / mOversizeScaling);
                bitmap = mComputer.syncRepaint(
                        mCurrentResult, false, scale, autoAdjustExtPalette ? minExtDist : mCurrentResult.minExtDist,
                        autoAdjustExtPalette ? maxExtDist : mCurrentResult.maxExtDist,
                        autoAdjustIntPalette ? minIntDist : mCurrentResult.minIntDist,
                        autoAdjustIntPalette ? maxIntDist : mCurrentResult.maxIntDist);

                mBlendCanvas.drawBitmap(bitmap, mDrawRect, mDrawRect, null);
                mComputer.disposeVideoBitmap(bitmap, VideoManager.currentLocation);
            }

            if (mPreviousResult != null && frame.prevAlphaBlend > 0) {

                // Same scale rule for the previous key result, which is then drawn over the
                // current one with the frame's alpha.
                float scale = (float) (currentLocation.zoom / mPreviousResult.location.zoom / mOversizeScaling);
                mPreviousPaint.setAlpha(frame.prevAlphaBlend);

                // Assure that previous result has the same palette
                mPreviousResult.request.location.extPaint.length = mCurrentResult.request.location.extPaint.length;
                mPreviousResult.request.location.extPaint.offset = mCurrentResult.request.location.extPaint.offset;
                mPreviousResult.request.location.intPaint.length = mCurrentResult.request.location.intPaint.length;
                mPreviousResult.request.location.intPaint.offset = mCurrentResult.request.location.intPaint.offset;

                bitmap = mComputer.syncRepaint(mPreviousResult, true, scale, autoAdjustExtPalette ?
                        minExtDist : mPreviousResult.minExtDist, autoAdjustExtPalette ?
                        maxExtDist : mPreviousResult.maxExtDist, autoAdjustIntPalette ?
                        minIntDist : mPreviousResult.minIntDist, autoAdjustIntPalette ?
                        maxIntDist : mPreviousResult.maxIntDist);

                mBlendCanvas.drawBitmap(bitmap, mDrawRect, mDrawRect, mPreviousPaint);
                mComputer.disposeVideoBitmap(bitmap, VideoManager.currentLocation);
            }
        } else {
            // Without scaling the current result's bitmap is copied unchanged.
            mBlendCanvas.drawBitmap(mCurrentResult.bitmap, mDrawRect, mDrawRect, null);
        }

        // A separate copy is handed to the progress listener.
        Bitmap previewBitmap = Bitmap.createBitmap(mBlendBitmap);

        encodeFrame();

        mOnProgressListener.onFrameRendered(
                previewBitmap, (float) mFrameIndex / mFrameArray.length,
                estimateTimeLeft(), mCurrentResult.precision > 0);

        // Once the index reaches the frame total, finalizing the video is requested.
        if (mFrameIndex == mFramesTotal) {
            return RenderingResult.FINALIZE;
        }

        frame = mFrameArray[mFrameIndex];
        // A key frame next needs a fresh computation; otherwise the next call repaints from the
        // present result.
        if (frame.compute) {
            mComputer.swapAllocationsForVideo();
            return new RenderingResult(createVideoRequest(frame));
        } else {
            return RenderingResult.RENDER;
        }
    }
}
