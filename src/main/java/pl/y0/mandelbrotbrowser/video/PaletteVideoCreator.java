/*
 * Renders a palette-cycling video of one fixed view. Only the first frame is computed, and each
 * later frame repaints that same result with shifted palette offsets. init builds the frame list
 * from VideoManager settings. render is then called repeatedly: it returns a compute request until
 * a result exists, and after that encodes one frame per call.
 */
package pl.y0.mandelbrotbrowser.video;

import android.graphics.Bitmap;

import pl.y0.mandelbrotbrowser.compute.Result;
import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.settings.Settings;

class PaletteVideoCreator extends VideoCreator {
    /**
     * Copy of the current location taken in init. Its palette offsets stay fixed as the base for
     * every frame, while the request's own location is overwritten.
     */
    private Location mLocation;

    @Override
    void init() {
        mLocation = new Location(VideoManager.currentLocation);
        int frameRate = VideoManager.frameRate.framesPerSecond;
        // For example, 30 fps for 10 seconds gives 300 frames.
        mFramesTotal = frameRate * VideoManager.paletteDuration.duration;
        mFrameArray = new Frame[mFramesTotal];
        boolean computeFrames;
        for (int i = 0; i < mFramesTotal; i++) {
            if (i == 0) {
                computeFrames = true;
            } else {
                computeFrames = false;
            }
            mFrameArray[i] = new Frame(computeFrames, mLocation);
        }
        // Only frame 0 is computed; the rest are repaints.
        mComputeFramesTotal = 1;
    }

    @Override
    RenderingResult render() throws VideoException {
        Bitmap bm;
        if (mCurrentResult == null) {
            return new RenderingResult(createVideoRequest(mFrameArray[0]));
        }

        if (mFrameIndex == 0) {
            bm = mCurrentResult.bitmap;
        } else {
            if (VideoManager.extPaletteFlow != PaletteFlow.NONE) {
                // The offset comes from the unchanged base offset and the frame index, not from
                // the previous frame, so it never accumulates. autoAdjust is turned off so the
                // repaint keeps this offset.
                mCurrentResult.request.location.extPaint.offset = VideoManager.extPaletteSpeed.computeOffset(
                        VideoManager.extPaletteFlow, mLocation.extPaint.offset, mFrameIndex, VideoManager.frameRate);
                mCurrentResult.request.location.extPaint.autoAdjust = false;
            }
            if (Settings.advancedFeaturesEnabled() && VideoManager.intPaletteFlow != PaletteFlow.NONE) {
                mCurrentResult.request.location.intPaint.offset = VideoManager.intPaletteSpeed.computeOffset(
                        VideoManager.intPaletteFlow, mLocation.intPaint.offset, mFrameIndex, VideoManager.frameRate);
                mCurrentResult.request.location.intPaint.autoAdjust = false;
            }
            bm = mComputer.syncRepaint(mCurrentResult);
        }

        encodeFrame(bm);
        mOnProgressListener.onFrameRendered(Bitmap.createBitmap(bm), (float) mFrameIndex / mFrameArray.length, estimateTimeLeft(), mCurrentResult.precision > 0);

        // Only a separately repainted bitmap is released; the computed bitmap stays in use for
        // later repaints.
        if (bm != mCurrentResult.bitmap) {
            mComputer.disposeVideoBitmap(bm, VideoManager.currentLocation);
        }
        if (mFrameIndex == mFramesTotal) {
            return RenderingResult.FINALIZE;
        } else {
            return RenderingResult.RENDER;
        }
    }
}
