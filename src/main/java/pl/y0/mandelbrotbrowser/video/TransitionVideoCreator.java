/*
 * Renders a video that moves smoothly from a start location to the current location. init derives
 * one interpolated Location per frame through computeLocation, which blends zoom, position, detail
 * or iteration limit, Julia point, fractal, paint and effect parameters, palettes and
 * rotation/stretch. It marks a frame for full computation only when the comparison with the last
 * computed frame demands it. render then either asks for a computation or repaints the last
 * computed result with the frame's location, encodes the bitmap and reports progress.
 */
package pl.y0.mandelbrotbrowser.video;

import android.graphics.Bitmap;

import pl.y0.mandelbrotbrowser.compute.LongDouble;
import pl.y0.mandelbrotbrowser.compute.Request;
import pl.y0.mandelbrotbrowser.location.AreaType;
import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.location.Transformation;
import pl.y0.mandelbrotbrowser.location.param.Parameter;
import pl.y0.mandelbrotbrowser.mblan.TypedValue;
import pl.y0.mandelbrotbrowser.tools.ScrollBar;

public class TransitionVideoCreator extends VideoCreator {

    /**
     * The maximum zoom ratio (relative to the smaller of the start and exit zoom) over which
     * the position moves during the transition; beyond it only the zoom keeps changing.
     */
    private static final double MAX_MOVEMENT_SCALE_FACTOR = 1e11;

    /**
     * Package private constructor
     */
    TransitionVideoCreator() {
    }

    @Override
    void init() {
        // For example, a 2.5 s transition at 30 fps gives round(75.0) = 75 frames.
        mFramesTotal = (int) Math.round(VideoManager.transitionDuration * VideoManager.frameRate.framesPerSecond);
        mFrameArray = new Frame[mFramesTotal];
        mComputeFramesTotal = 0;
        // Both end locations are normalised in place, before any frame location is derived from
        // them.
        VideoManager.transitionStartLocation.transformation.normalizeStretchAngle();
        VideoManager.currentLocation.transformation.normalizeStretchAngle();
        boolean compute;
        Location prevLocation = null;
        Location location;
        Request.Type repaintType;
        float position;
        for (int i = 0; i < mFramesTotal; i++) {
            // Without back-and-forth the divisor is N-1, so the last frame reaches position 1. For
            // example, N = 5 gives 0, 0.25, 0.5, 0.75, 1. With back-and-forth the divisor is N, so
            // the last frame gets (N-1)/N.
            position = (float) i / (mFramesTotal - (VideoManager.transitionBackAndForth ? 0 : 1));
            location = computeLocation(VideoManager.transitionMotion.getPosition(position, VideoManager.transitionBackAndForth));
            if (prevLocation != null) {
                // Each frame is compared with the last computed frame, not with its direct
                // predecessor, so small repaint-only changes cannot add up unnoticed. A null
                // comparison result means no computation.
                repaintType = location.compare(prevLocation);
                compute = repaintType != null && repaintType.needsComputing();
            } else {
                compute = true;
            }
            if (compute) {
                mComputeFramesTotal++;
                prevLocation = location;
            }
            mFrameArray[i] = new Frame(compute, location);
        }
    }

    /**
     * Builds the location for a transition position, starting from a copy of the start location
     * and overriding only the values that differ at the exit.
     */
    private Location computeLocation(double position) {
        Location startLocation = VideoManager.transitionStartLocation;
        Location exitLocation = VideoManager.currentLocation;

        Location location = new Location(startLocation);

        double exitZoomRatio = exitLocation.zoom / startLocation.zoom;
        // Zoom is interpolated geometrically. For example, start 1 and exit 100 give 10 at
        // position 0.5, so each frame zooms by the same ratio.
        location.zoom = startLocation.zoom * Math.exp(Math.log(exitZoomRatio) * position);

        if (exitZoomRatio != 1.0) {
            double minMoveCoefficient;
            double moveCoefficient;
            double distanceX;
            double distanceY;

            // In zoom-in mode, movement is spread over zooms up to maxZoom, which is the exit zoom
            // capped at start zoom times MAX_MOVEMENT_SCALE_FACTOR.
            if (exitLocation.zoom > startLocation.zoom) {
                // zoom in mode
                double maxZoom = Math.min(exitLocation.zoom, startLocation.zoom * MAX_MOVEMENT_SCALE_FACTOR);

                // compute location.x
                if (location.zoom >= maxZoom) {
                    // Past maxZoom the position has fully reached the exit point.
                    moveCoefficient = 1.0;
                } else {
                    // The common part of the formula:
                    // moveCoefficient = (1 - s/z) / (1 - s/E)
                    // where:
                    // - moveCoefficient
                    // - s - start zoom value
                    // - E - exit zoom value
                    // - z - current zoom value
                    // Note that:
                    // 1. if z == E, moveCoefficient = 1 (reaches full move distance at the end)
                    // 2. if z == s, moveCoefficient = 0 (stays at the starting point at the beginning)

                    double exitZoomFactor = maxZoom / startLocation.zoom;
                    double currentZoomFactor = location.zoom / startLocation.zoom;
                    minMoveCoefficient = 1.0 / currentZoomFactor;
                    // With s = 1, maxZoom = 100 and z = 10, the coefficient is (1 - 0.1) / (1 -
                    // 0.01) ≈ 0.909. Most of the move happens early, while the view is still wide.
                    moveCoefficient = (1.0 - minMoveCoefficient) / (1.0 - 1.0 / exitZoomFactor);
                }

                distanceX = startLocation.x.subtract(exitLocation.x);
                // distanceY is already scaled by the remaining fraction here, whereas distanceX is
                // scaled when it is added below.
                distanceY = startLocation.y.subtract(exitLocation.y) * (1 - moveCoefficient);

                // The position is measured back from the exit point. A coefficient of 1 leaves it
                // at the exit, and 0 puts it back at the start.
                location.x = new LongDouble(exitLocation.x);
                location.y = new LongDouble(exitLocation.y);

                // compute location.x and location.y
                location.x.add(distanceX * (1 - moveCoefficient));
                location.y.add(distanceY);
            } else {
                // zoom out mode
                double maxZoom = Math.min(startLocation.zoom, exitLocation.zoom * MAX_MOVEMENT_SCALE_FACTOR);

                // compute location.x
                if (location.zoom >= maxZoom) {
                    // In zoom-out mode the position stays at the start until the zoom drops below
                    // maxZoom.
                    moveCoefficient = 0.0;
                } else {
                    // see the notes in the comment above for explanation
                    double currentZoomFactor = location.zoom / maxZoom;
                    double exitZoomFactor = exitLocation.zoom / maxZoom;
                    minMoveCoefficient = 1.0 / currentZoomFactor;
                    // The same formula mirrored. With maxZoom = 100, E = 1 and z = 10, the
                    // coefficient is (1 - 10) / (1 - 100) ≈ 0.091, so most of the move happens
                    // late, once the view is wide.
                    moveCoefficient = (1.0 - minMoveCoefficient) / (1.0 - 1.0 / exitZoomFactor);
                }

                distanceX = exitLocation.x.subtract(startLocation.x) * moveCoefficient;
                distanceY = exitLocation.y.subtract(startLocation.y) * moveCoefficient;

                // compute location.x and location.y
                location.x.add(distanceX);
                location.y.add(distanceY);
            }
        } else {
            // With equal zooms the position moves linearly with position.
            double distanceX = exitLocation.x.subtract(startLocation.x) * position;
            double distanceY = exitLocation.y.subtract(startLocation.y) * position;
            location.x.add(distanceX);
            location.y.add(distanceY);
        }

        // Whichever of detail level or iteration limit the start location controls is interpolated
        // logarithmically. For example, 100 to 10000 iterations gives 1000 at position 0.5.
        if (startLocation.controlDetailLevel) {
            if (exitLocation.detailLevel != startLocation.detailLevel)
                location.detailLevel = (int) Math.round(computeProgress(startLocation.detailLevel, exitLocation.detailLevel, ScrollBar.ScaleType.LOGARITHMIC_10, position));
        } else {
            if (exitLocation.iterationLimit != startLocation.iterationLimit)
                location.iterationLimit = (int) Math.round(computeProgress(startLocation.iterationLimit, exitLocation.iterationLimit, ScrollBar.ScaleType.LOGARITHMIC_10, position));
        }

        // Julia coordinates are blended only when the start location is in Julia mode.
        if (startLocation.juliaMode) {
            if (exitLocation.juliaX != startLocation.juliaX)
                location.juliaX = computeProgress(startLocation.juliaX, exitLocation.juliaX, ScrollBar.ScaleType.LINEAR, position);
            if (exitLocation.juliaY != startLocation.juliaY)
                location.juliaY = computeProgress(startLocation.juliaY, exitLocation.juliaY, ScrollBar.ScaleType.LINEAR, position);
        }

        TypedValue startValue;
        TypedValue exitValue;

        // Parameters are taken from the start location's lists and looked up by name at the exit.
        // Each is interpolated using its own scale type.
        for (Parameter p : startLocation.fractal.parameters) {
            startValue = startLocation.fractalParamValues.getValue(p.name);
            exitValue = exitLocation.fractalParamValues.getValue(p.name);
            if (!exitValue.equals(startValue))
                location.setFractalParamValue(p.name, computeProgress(startValue, exitValue, p.scaleType, position));
        }

        for (Parameter p : startLocation.extPaint.paintMode.parameters) {
            startValue = startLocation.extPaint.paramValues.getValue(p.name);
            exitValue = exitLocation.extPaint.paramValues.getValue(p.name);
            if (!exitValue.equals(startValue))
                location.setPaintModeParamValue(AreaType.EXTERIOR, p.name, computeProgress(startValue, exitValue, p.scaleType, position));
        }

        for (Parameter p : startLocation.intPaint.paintMode.parameters) {
            startValue = startLocation.intPaint.paramValues.getValue(p.name);
            exitValue = exitLocation.intPaint.paramValues.getValue(p.name);
            if (!exitValue.equals(startValue))
                location.setPaintModeParamValue(AreaType.INTERIOR, p.name, computeProgress(startValue, exitValue, p.scaleType, position));
        }

        for (Parameter p : startLocation.effect.parameters) {
            startValue = startLocation.effectParamValues.getValue(p.name);
            exitValue = exitLocation.effectParamValues.getValue(p.name);
            if (!exitValue.equals(startValue))
                location.setEffectParamValue(p.name, computeProgress(startValue, exitValue, p.scaleType, position));
        }

        // Palette length and offset are interpolated only when the start palette is not
        // auto-adjusted. The offset goes through the wrap-around helper.
        if (!startLocation.extPaint.autoAdjust) {
            if (exitLocation.extPaint.length != startLocation.extPaint.length)
                location.extPaint.setPaletteLength(computeProgress(startLocation.extPaint.length, exitLocation.extPaint.length, ScrollBar.ScaleType.LOGARITHMIC_10, position));
            if (exitLocation.extPaint.offset != startLocation.extPaint.offset)
                location.extPaint.offset = computePaletteOffsetProgress(startLocation.extPaint.offset, exitLocation.extPaint.offset, position);
        }

        if (!startLocation.intPaint.autoAdjust) {
            if (exitLocation.intPaint.length != startLocation.intPaint.length)
                location.intPaint.setPaletteLength(computeProgress(startLocation.intPaint.length, exitLocation.intPaint.length, ScrollBar.ScaleType.LOGARITHMIC_10, position));
            if (exitLocation.intPaint.offset != startLocation.intPaint.offset)
                location.intPaint.offset = computePaletteOffsetProgress(startLocation.intPaint.offset, exitLocation.intPaint.offset, position);
        }

        // rotation and stretching

        // temporary variables
        double rotationAngleStart = startLocation.transformation.rotationAngle;
        double rotationAngleExit = exitLocation.transformation.rotationAngle;
        double rotationAngle;
        double stretchFactorStart = startLocation.transformation.stretchFactor;
        double stretchFactorExit = exitLocation.transformation.stretchFactor;
        double stretchFactor;
        // The zoom fed to applyZoom is the stretch factor capped at 1 and interpolated linearly
        // between the ends.
        double zoomStart = Math.min(1, startLocation.transformation.stretchFactor);
        double zoomExit = Math.min(1, exitLocation.transformation.stretchFactor);
        double zoom;
        double stretchAngleStart = startLocation.transformation.stretchAngle;
        double stretchAngleExit = exitLocation.transformation.stretchAngle;
        double stretchAngle;

        // A stretch factor of 1 means no stretch, so its angle follows the other end
        if (stretchFactorStart == 1) {
            stretchAngleStart = stretchAngleExit;
        } else if (stretchFactorExit == 1) {
            stretchAngleExit = stretchAngleStart;
        }

        // Angle and factor are interpolated linearly, after the angle of an unstretched end has
        // been aligned with the other end.
        stretchAngle = stretchAngleStart + (stretchAngleExit - stretchAngleStart) * position;
        stretchFactor = stretchFactorStart + (stretchFactorExit - stretchFactorStart) * position;
        zoom = zoomStart + (zoomExit - zoomStart) * position;

        if (VideoManager.doRotateInTransition) {
            rotationAngle = VideoManager.transitionRotation.computeRotation(rotationAngleStart, rotationAngleExit, position);
        } else {
            rotationAngle = rotationAngleStart;
        }

        // set the transformation for the frame
        if (VideoManager.doRotateInTransition || stretchAngleStart != stretchAngleExit || stretchFactorStart != stretchFactorExit) {
            // The transformation is rebuilt only when rotation or stretch changes. Otherwise the
            // start location's transformation is kept as copied.
            double rotationRad = rotationAngle * Math.PI / 180;
            double stretchAngleRad = stretchAngle * Math.PI / 180;

            Transformation rotation = Transformation.createRotation(0, 0, 1, 0,
                    Math.cos(rotationRad), Math.sin(rotationRad));

            Transformation stretch = Transformation.createStretch(0, 0,
                    Math.cos(stretchAngleRad), Math.sin(stretchAngleRad),
                    stretchFactor);

            location.transformation = rotation;
            location.transformation.preApplyTransformation(stretch);
            location.transformation.applyZoom(zoom);
            location.transformation.resetDrag();
        }

        // Called last, after every parameter setter above has run.
        location.createParametersDataBuffer();
        return location;
    }

    /**
     * Interpolates a number on the given scale. The default case returns start unchanged.
     */
    private double computeProgress(double start, double exit, ScrollBar.ScaleType scaleType, double position) {
        switch (scaleType) {
            case LINEAR:
                return start + (exit - start) * position;
            case LOGARITHMIC_10:
                // Geometric interpolation. For example, 10 to 1000 gives 100 at position 0.5.
                return Math.exp(Math.log(start) + (Math.log(exit) - Math.log(start)) * position);
            case SQRT:
                // Signed square roots are blended and the result is squared again with its sign
                // kept. For example, -4 to 9 gives roots -2 and 3; at position 0.5 this is 0.5,
                // which squares to 0.25.
                double startSqrt = Math.signum(start) * Math.sqrt(Math.abs(start));
                double exitSqrt = Math.signum(exit) * Math.sqrt(Math.abs(exit));
                double ret = startSqrt + (exitSqrt - startSqrt) * position;
                return Math.signum(ret) * ret * ret;
            default:
                return start;
        }
    }

    /**
     * Applies the numeric interpolation to a TypedValue according to the start value's data type.
     * Integer results are rounded.
     */
    private TypedValue computeProgress(TypedValue start, TypedValue exit, ScrollBar.ScaleType scaleType, double position) {
        if (start == null) {
            throw new RuntimeException("null value");
        }
        switch (start.dataType) {
            case DOUBLE:
                return new TypedValue(computeProgress(start.doubleReValue, exit.doubleReValue, scaleType, position));
            case INT:
                // A zero end would make the logarithm unusable, so both ends are shifted by 1 and
                // the result shifted back. For example, 0 to 99 at position 0.5 gives round(10) -
                // 1 = 9.
                if (scaleType == ScrollBar.ScaleType.LOGARITHMIC_10 && (start.intValue == 0 || exit.intValue == 0))
                    return new TypedValue((int) Math.round(computeProgress(start.intValue + 1, exit.intValue + 1, scaleType, position)) - 1);
                else
                    return new TypedValue((int) Math.round(computeProgress(start.intValue, exit.intValue, scaleType, position)));
        }
        // Values of any other data type are not interpolated and stay at the start value.
        return start;
    }

    @Override
    RenderingResult render() throws VideoException {
        Frame frame = mFrameArray[mFrameIndex];
        Bitmap bm;

        // A computed frame first returns a request. render is called again once mCurrentResult
        // carries this frame's index.
        if (frame.compute && (mCurrentResult == null || mCurrentResult.request.frameIndex != mFrameIndex)) {
            return new VideoCreator.RenderingResult(createVideoRequest(frame));
        }

        if (frame.compute) {
            bm = mCurrentResult.bitmap;
        } else {
            // Auto-adjusted palette values exist only in the last computed result, so they are
            // copied into the repaint-only frame before repainting.
            if (frame.location.extPaint.autoAdjust) {
                frame.location.extPaint.length = mCurrentResult.request.location.extPaint.length;
                frame.location.extPaint.offset = mCurrentResult.request.location.extPaint.offset;
            }
            if (frame.location.intPaint.autoAdjust) {
                frame.location.intPaint.length = mCurrentResult.request.location.intPaint.length;
                frame.location.intPaint.offset = mCurrentResult.request.location.intPaint.offset;
            }
            // The computed result is reused with this frame's location, so the repaint applies the
            // frame's non-computing changes.
            mCurrentResult.request.location = frame.location;
            bm = mComputer.syncRepaint(mCurrentResult);
        }

        encodeFrame(bm);
        mOnProgressListener.onFrameRendered(Bitmap.createBitmap(bm), (float) mFrameIndex / mFrameArray.length, estimateTimeLeft(), mCurrentResult.precision > 0);

        // A repainted bitmap is released once encoded; the computed bitmap is kept for further
        // repaints.
        if (bm != mCurrentResult.bitmap) {
            mComputer.disposeVideoBitmap(bm, VideoManager.currentLocation);
        }
        if (mFrameIndex == mFramesTotal) {
            return RenderingResult.FINALIZE;
        } else {
            return RenderingResult.RENDER;
        }
    }

    /**
     * Computes intermediate palette offset value between start and exit offset.
     */
    private double computePaletteOffsetProgress(double start, double exit, double position) {
        // The offset takes the shorter way round the 0..1 circle, so a distance beyond half a
        // cycle is replaced by its complement in the other direction.
        double distance = exit - start;
        double ret;

        if (distance > 0.5)
            distance -= 1;
        else if (distance < -0.5)
            distance += 1;

        ret = start + position * distance;

        // The result is wrapped back into range. For example, start 0.9 and exit 0.1 give distance
        // -0.8, which becomes 0.2. At position 0.75 this yields 1.05, which is wrapped to 0.05.
        if (ret < 0)
            ret++;
        else if (ret > 1)
            ret--;

        return ret;
    }
}
