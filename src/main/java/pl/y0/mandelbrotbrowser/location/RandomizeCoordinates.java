/*
 * Finds a random view of a fractal by repeated zooming. A background thread resets the location to
 * the fractal's defaults, has a small scanning Computer render it, and on each result zooms into a
 * grid sector chosen from its auto-track statistics. This repeats until a random target zoom is
 * reached or no sector qualifies. The Computer callback and the thread share mRandomizingStatus
 * and mResult: the callback stores the result, switches the status to RANDOMIZE and interrupts the
 * thread's sleep. The listener receives the final location on the randomizing thread.
 */
package pl.y0.mandelbrotbrowser.location;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import pl.y0.mandelbrotbrowser.compute.Computer;
import pl.y0.mandelbrotbrowser.compute.Request;
import pl.y0.mandelbrotbrowser.compute.Result;
import pl.y0.mandelbrotbrowser.location.paintmode.BuiltInPaintMode;
import pl.y0.mandelbrotbrowser.settings.Settings;

public class RandomizeCoordinates {

    /**
     * Each accepted step doubles the zoom.
     */
    private static final double ZOOM_STEP = 2.0;
    /**
     * Scans are rendered at 100 by 100 pixels.
     */
    private static final int IMAGE_SIZE = 100;
    private static final boolean DEBUG_RANDOMIZE_STEP = false;

    private OnCoordinatesRandomizedListener mOnCoordinatesRandomizedListener;
    private Computer mComputer;
    private Thread mRandomizingThread;
    private Result mResult;
    private RandomizingStatus mRandomizingStatus = RandomizingStatus.READY;
    /**
     * Set by stop and read by the randomizing loop on another thread, so it is volatile.
     */
    private volatile boolean mStopRequested = false;

    public interface OnCoordinatesRandomizedListener {
        void onCoordinatesRandomized(Location result);
    }

    private enum RandomizingStatus {
        RANDOMIZE,
        COMPUTE,
        READY
    }

    public RandomizeCoordinates(
            Context context,
            OnCoordinatesRandomizedListener listener
    ) {

        mComputer = new Computer(
                context, Computer.Mode.SCAN, IMAGE_SIZE, IMAGE_SIZE, 1.0, null
        );
        mComputer.setOnBitmapUpdateListener(this::onResultReceived);
        mOnCoordinatesRandomizedListener = listener;
    }

    public void startRandomize(Location loc) {
        // Each call starts a new thread and overwrites mRandomizingThread; the location passed in
        // is modified in place.
        mRandomizingThread = new Thread(() -> randomizeThread(loc));
        mRandomizingThread.start();
    }

    public void stop() {
        mStopRequested = true;
        // While the status is READY, only the flag is set and no thread is interrupted.
        if (mRandomizingStatus != RandomizingStatus.READY) {
            mRandomizingThread.interrupt();
        }
    }

    public void destroy() {
        mComputer.stopComputing();
    }

    public boolean isWorking() {
        return mRandomizingStatus != RandomizingStatus.READY;
    }

    private void onResultReceived(Result r) {
        mResult = r;
        mRandomizingStatus = RandomizingStatus.RANDOMIZE;
        // The interrupt wakes the randomizing thread from its 250 ms sleep so it handles the
        // result at once.
        mRandomizingThread.interrupt();
    }

    private void sendRequest(Location loc) {
        mComputer.sendRequest(Request.createReplace(loc)
                .setFirstPhaseToSend(0)
                .setAutoTrackRequest());
    }

    private void randomizeThread(Location initialLoc) {
        Random rn = new Random();

        Location loc = initialLoc;

        double maxZoom = Math.min(1e12, loc.fractal.maxZoom) / loc.fractal.defaultZoom;
        double minZoom = loc.fractal.defaultZoom;
        // targetZoom is log-uniform between defaultZoom and min(1e12, fractal maxZoom). For
        // example, with defaultZoom 1 it is exp(u * ln 1e12), so each decade is equally likely.
        double targetZoom = minZoom * Math.exp(rn.nextDouble() * Math.log(maxZoom));

        Location randomLoc = new Location();
        randomLoc.setFractalDefaults(loc.fractal);

        // In RANDOM_FRACTAL mode the Julia settings also come from the defaults; otherwise the
        // caller's Julia mode and seed are kept.
        if (Settings.randomizeConfig.drawLocationMode ==
                RandomizeLocation.DrawLocationMode.RANDOM_FRACTAL) {
            loc.juliaMode = randomLoc.juliaMode;
            loc.juliaX = randomLoc.juliaX;
            loc.juliaY = randomLoc.juliaY;
        }
        if (loc.juliaMode) {
            loc.x.set(0.0);
            loc.y.set(0.0);
        } else {
            loc.x = randomLoc.x;
            loc.y = randomLoc.y;
        }
        loc.zoom = randomLoc.zoom;

        loc.controlDetailLevel = randomLoc.controlDetailLevel;
        loc.detailLevel = randomLoc.detailLevel;
        loc.iterationLimit = randomLoc.iterationLimit;

        loc.transformation = new Transformation();
        loc.setPaintMode(AreaType.EXTERIOR, BuiltInPaintMode.ITERATION.pm);
        loc.setPaintMode(AreaType.INTERIOR, BuiltInPaintMode.SOLID.pm);

        int iterationLimit;
        // With detail-level control on, the detail level is turned into a fixed iteration limit.
        // The base value is kept in iterationLimit so later limits can grow from it.
        if (loc.controlDetailLevel) {
            iterationLimit = loc.detailLevel;
            loc.controlDetailLevel = false;
            loc.iterationLimit = loc.detailLevel;
        } else {
            iterationLimit = loc.iterationLimit;
        }

        mRandomizingStatus = RandomizingStatus.COMPUTE;
        mStopRequested = false;

        sendRequest(loc);
        // A snapshot of the last location sent for computing, restored when a step finds no
        // sector.
        Location lastLoc = new Location(loc);

        // Computing is resumed here and paused again after the loop ends.
        mComputer.resumeComputing();

        while (!mStopRequested) {
            if (mRandomizingStatus == RandomizingStatus.COMPUTE) {
                try {
                    // Interrupts are the wake-up signal from onResultReceived, so the exception is
                    // ignored.
                    Thread.sleep(250);
                } catch (Exception ignored) {}
            } else if (mRandomizingStatus == RandomizingStatus.RANDOMIZE) {
                boolean sectorFound = randomizeStep(rn, loc, targetZoom);
                // randomizeStep caps the zoom at targetZoom, so equality marks the last step.
                if (loc.zoom != targetZoom && sectorFound) {
                    if (!loc.fractal.isLyapunov()) {
                        // The limit grows with the fewest iterations seen in the last scan plus
                        // the base limit, capped at 1000; Lyapunov fractals keep their limit.
                        loc.iterationLimit =
                                Math.min(1000, mResult.minIterations + iterationLimit);
                    }
                    mRandomizingStatus = RandomizingStatus.COMPUTE;
                    sendRequest(loc);
                    lastLoc = new Location(loc);
                } else {
                    if (!sectorFound) {
                        loc = lastLoc;
                    }
                    // Half the time the final view gets a random rotation.
                    if (rn.nextBoolean()) {
                        double angle = rn.nextDouble() * 2 * Math.PI;
                        loc.transformation = Transformation.createRotation(
                                0, 0, 1, 0, Math.cos(angle), Math.sin(angle)
                        );
                        loc.transformation.normalize();
                    }
                    // Without advanced features, the detail settings go back to the fractal
                    // defaults.
                    if (!Settings.advancedFeaturesEnabled()) {
                        loc.controlDetailLevel = randomLoc.controlDetailLevel;
                        loc.detailLevel = randomLoc.detailLevel;
                        loc.iterationLimit = randomLoc.iterationLimit;
                    }
                    mOnCoordinatesRandomizedListener.onCoordinatesRandomized(loc);
                    break;
                }
            } else {
                break;
            }
        }


        mRandomizingStatus = RandomizingStatus.READY;

        mComputer.pauseComputing();

    }

    /**
     * One grid cell with its auto-track divergence and variance; var is lowered in place by the
     * weight cap in randomizeStep.
     */
    private static class Sector {
        private int x, y;
        private double div, var;

        Sector(int x, int y, double div, double var) {
            this.x = x;
            this.y = y;
            this.div = div;
            this.var = var;
        }
    }

    /**
     * Splits the view into a 5x5 grid and picks a sector at random, weighted by variance. Returns
     * false when the variance is zero everywhere or no sector passes both thresholds.
     */
    private boolean randomizeStep(Random rn, Location loc, double maxZoom) {
        List<Sector> sectors = new LinkedList<>();
        double maxDiv = 0, maxVar = 0;
        for (int x = 0; x < 5; ++x) {
            for (int y = 0; y < 5; ++y) {
                double div = mResult.getAutoTrackDiv(x, y);
                maxDiv = Math.max(maxDiv, div);
                double var = mResult.getAutoTrackVar(x, y);
                maxVar = Math.max(maxVar, var);
                sectors.add(new Sector(x, y, div, var));
            }
        }
        if (maxVar == 0) {
            return false;
        }
        // Thresholds are a tenth of each maximum, capped at 2 for divergence and 0.02 for
        // variance; for example, maxVar 0.5 gives minVar 0.02.
        double minDiv = Math.min(maxDiv / 10, 2);
        double minVar = Math.min(maxVar / 10, 0.02);
        List<Sector> usedSectors = new LinkedList<>();
        double varSum = 0;
        for (Sector s : sectors) {
            if (s.div >= minDiv && s.var >= minVar) {
                // Capping each weight at a quarter of maxVar keeps one highly varied sector from
                // taking nearly all the probability.
                s.var = Math.min(s.var, maxVar / 4);
                usedSectors.add(s);
                varSum += s.var;
            }
        }
        if (usedSectors.isEmpty()) {
            return false;
        }
        // Scaled by 0.9999 so rounding cannot push x past the final sum. Index 0 exists because
        // the empty case has returned above.
        double x = rn.nextDouble() * varSum * 0.9999;
        double sum = 0;
        Sector selectedSector = usedSectors.get(0);
        for (Sector s : usedSectors) {
            sum += s.var;
            if (sum >= x) {
                selectedSector = s;
                break;
            }
        }

        // The code treats the view as 4/zoom wide in five sectors. For example, sector x = 4 at
        // zoom 1 shifts x by (1.5 + r) * 0.8, that is, between 1.2 and 2.0.
        double sectorSize = 4.0 / loc.zoom / 5;
        double dx = (selectedSector.x + rn.nextDouble() - 2.5) * sectorSize;
        double dy = (selectedSector.y + rn.nextDouble() - 2.5) * sectorSize;
        loc.x.add(dx);
        loc.y.add(dy);
        // Capping at maxZoom, which the caller passes as targetZoom, is what ends the zooming loop
        // in randomizeThread.
        loc.zoom = Math.min(maxZoom, loc.zoom * ZOOM_STEP);
        return true;
    }
}
