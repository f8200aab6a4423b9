/*
 * During auto zoom-in, this class reads per-sector div and var values from each computed Result
 * over a 5x5 grid. When the sector under the current view centre falls below set thresholds, it
 * picks another sector and stores a pending drag toward it. onResultSet decides whether to pick a
 * sector, and onAutoZoomIn then spends the pending drag a little on each zoom step, in pixels,
 * through the view's dragWhileZoomIn. cancelAutoTrack clears the pending drag and blocks new picks
 * for one second. A first-use dialog pauses auto zoom until the user answers it.
 */
package pl.y0.mandelbrotbrowser.browser;

import android.content.Context;

import java.util.Locale;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.compute.DragOnZoomMode;
import pl.y0.mandelbrotbrowser.compute.Result;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.tools.DialogBuilder;

public class AutoTrack {

    public static final boolean DBG_TEST_AUTOTRACK = false;

    private static final int GRID_SIZE = 5;
    /**
     * Index of the middle sector, 2 for a 5x5 grid.
     */
    private static final int GRID_CENTER = GRID_SIZE / 2;

    /**
     * Pending drag in the same units as the difference of two location coordinates; both zero
     * means nothing is pending.
     */
    private double mAutoTrackDragX = 0;
    private double mAutoTrackDragY = 0;
    /**
     * Set by cancelAutoTrack; autoTrackAllowed refuses for 1000 ms after it.
     */
    private long mAutoTrackCancelTime = 0;
    /**
     * Time of the last chosen destination; onResultSet picks again once 1000 ms have passed, and a
     * variance-based pick needs 2000 ms.
     */
    private long mAutoTrackTime = 0;
    /**
     * While true, tracking may run even with the setting off, so that onAutoZoomIn can offer the
     * dialog once a drag is pending.
     */
    private boolean mShowAutoTrackDialog = true;

    private Context mContext;

    AutoTrack(Context context) {
        mContext = context;
        mShowAutoTrackDialog = DialogBuilder.needShowWarning(DialogBuilder.Warning.AUTO_TRACK);
    }

    /**
     * Allowed only during plain auto zoom-in, with no zoom to a destination, no sensor drag, no
     * touch, and more than a second after the last cancel.
     */
    boolean autoTrackAllowed(BrowserView view) {
        return (Settings.autoTracking() || mShowAutoTrackDialog) &&
                view.mMoveMode==MoveMode.AUTO_ZOOM_IN &&
                !view.mZoomInToDestination && !view.mSensorDragOnAutoZoom &&
                view.mTouchStatus==BrowserView.TouchStatus.OFF &&
                System.currentTimeMillis()>mAutoTrackCancelTime + 1000;
    }

    /**
     * Zeroing both components makes onAutoZoomIn return NONE until a new destination is picked.
     */
    void cancelAutoTrack() {
        mAutoTrackDragX = mAutoTrackDragY = 0;
        mAutoTrackCancelTime = System.currentTimeMillis();
    }

    /**
     * A new pick needs the result's autoTrack flag, and either no pending drag or a last pick
     * older than 1000 ms.
     */
    void onResultSet(BrowserView view, Result result) {
        if( autoTrackAllowed(view) &&
                ((result.autoTrack &&
                        ((mAutoTrackDragX== 0 && mAutoTrackDragY ==0) || System.currentTimeMillis()> mAutoTrackTime + 1000 )))) {
            selectAutoTrackDestination(view, result);
        }
    }

    /**
     * Logs the 5x5 div grid, the 5x5 var grid times 1000 and a 25x25 sub-div grid times 1000, with
     * separators after every fifth column and row.
     */
    public static void logAutoTrackResults(Result result) {
        BaseActivity._log("AUTOTRACK ================================");
        for(int y=0; y<GRID_SIZE; y++) {
            String s = "AUTOTRACK DIV";
            for(int x=0; x<GRID_SIZE; x++)
                s+= String.format(Locale.US, " %7.4f", result.getAutoTrackDiv(x, y));
            BaseActivity._log(s);
        }
        BaseActivity._log("AUTOTRACK (1000*VAR)----------------");
        for(int y=0; y<GRID_SIZE; y++) {
            String s = "AUTOTRACK VAR";
            for(int x=0; x<GRID_SIZE; x++)
                s+= String.format(Locale.US, " %7.2f", 1000*result.getAutoTrackVar(x, y));
            BaseActivity._log(s);
        }
        BaseActivity._log("AUTOTRACK (1000*DIV) ================================ ");
        for(int y=0; y<5*GRID_SIZE; y++) {
            String s = "AUTOTRACK DIV";
            for(int x=0; x<5*GRID_SIZE; x++) {
                double d = 1000*result.getAutoTrackSubDiv(x, y);
                s += String.format(Locale.US, " %5.1f", d);
                if(x%5==4)
                    s += " |";
            }
            BaseActivity._log(s);
            if(y%5==4)
                BaseActivity._log("AUTOTRACK -------------");
        }
    }

    /**
     * Maps the current view centre onto the result's sector grid and looks for a better sector. It
     * stores a pending drag only when one qualifies.
     */
    private void selectAutoTrackDestination(BrowserView view, Result result) {
        double ky, kx;
        // Shrinks the longer axis by the aspect ratio, e.g. a 1080x1920 view gives kx=1 and
        // ky=0.5625.
        if(view.mWidth>view.mHeight) {
            kx = (double) view.mHeight / view.mWidth;
            ky = 1;
        } else {
            ky = (double) view.mWidth / view.mHeight;
            kx = 1;
        }
        double dragX = view.mCurrentLocation.x.subtract(result.location.x);
        double dragY = view.mCurrentLocation.y.subtract(result.location.y);
        // Offset scaled by k*zoom/4; times GRID_SIZE it becomes a sector offset, e.g.
        // realDragX=0.2 gives round(1.0)+2 = sector 3.
        final double realDragX = dragX * kx * result.location.zoom / 4;
        final double realDragY = dragY * ky * result.location.zoom / 4;
        final int centerSectorX = (int)Math.round(realDragX *GRID_SIZE)+ GRID_CENTER;
        final int centerSectorY = (int)Math.round(realDragY *GRID_SIZE)+ GRID_CENTER;
        // If the current centre lies outside the result's grid, nothing is chosen.
        if(centerSectorX>=0 && centerSectorX<GRID_SIZE && centerSectorY>=0 && centerSectorY<GRID_SIZE) {
            final float centerDiv = result.getAutoTrackDiv(centerSectorX, centerSectorY);
            final float centerVar = result.getAutoTrackVar(centerSectorX, centerSectorY);
            // Starting at -1 lets any non-negative sector value become the maximum.
            float maxDiv = -1;
            float maxVar = -1;
            for(int sx=0; sx<GRID_SIZE; sx++) {
                for(int sy=0; sy<GRID_SIZE; sy++) {
                    maxDiv = Math.max(maxDiv, result.getAutoTrackDiv(sx, sy));
                    maxVar = Math.max(maxVar, result.getAutoTrackVar(sx, sy));
                }
            }

            final float DIV_STARVED = 0.1f;
            final float DIV_VERY_STARVED = 0.2f;
            final float VERY_SURROUNDED = 2;
            final float NON_SURROUNDED_VARIANCE = 0.03f;
            final float VERY_NON_SURROUNDED_VARIANCE = 0.01f;
            long time = System.currentTimeMillis();
            // 1: move towards a sector with more detail, 2: move towards a sector with more variance
            int takeAmongMax = 0;
            final float minVar;
            // Case 1 applies when the centre div is below 0.1, or below 0.2 while some sector has
            // more than twice as much, e.g. centreDiv 0.15 and maxDiv 0.35 (0.30 < 0.35).
            if(centerDiv<DIV_STARVED || (centerDiv<DIV_VERY_STARVED && centerDiv*VERY_SURROUNDED<maxDiv)) {
                takeAmongMax = 1;
                minVar = -1;
            }
            else if(centerVar<VERY_NON_SURROUNDED_VARIANCE && maxVar>NON_SURROUNDED_VARIANCE && time>mAutoTrackTime+2000) {
                takeAmongMax = 2;
                minVar = NON_SURROUNDED_VARIANCE;
            } else
                minVar = -1;
            if(takeAmongMax!=0) {
                // Offset from the result centre back to the view centre, scaled with the current
                // zoom rather than the result's.
                final double viewDragX = -dragX * kx * view.mCurrentLocation.zoom / 4;
                final double viewDragY = -dragY * ky * view.mCurrentLocation.zoom / 4;
                int maxSectorX=-1;
                int maxSectorY=-1;
                double maxSectorDragX=0, maxSectorDragY=0;
                float maxValueFunc = -1;
                for(int sx=0; sx<GRID_SIZE; sx++) {
                    for(int sy=0; sy<GRID_SIZE; sy++) {
                        // The centre sector is never its own destination.
                        if(sx==centerSectorX  &&  sy==centerSectorY)
                            continue;
                        final double secShiftX = (sx-GRID_CENTER)/(double)GRID_SIZE;
                        final double secShiftY = (sy-GRID_CENTER)/(double)GRID_SIZE;
                        // The sector's shift from the grid centre is scaled by the ratio of
                        // current to result zoom and added to the view offset.
                        final double sectorDragX = viewDragX+secShiftX*view.mCurrentLocation.zoom/result.location.zoom;
                        final double sectorDragY = viewDragY+secShiftY*view.mCurrentLocation.zoom/result.location.zoom;
                        float secDiv = result.getAutoTrackDiv(sx, sy);
                        float secVar = result.getAutoTrackVar(sx, sy);
                        // Case 1 takes only sectors with more div than the centre, and case 2 only
                        // sectors with var above 0.03.
                        if(!(takeAmongMax==1 && secDiv>centerDiv || takeAmongMax==2 && secVar>minVar))
                            continue;
                        // variance weighted by the inverse squared distance from the center sector
                        float valueFunc = (float) (1 / Math.pow((float) Math.sqrt(Math.pow(centerSectorX - sx, 2) + Math.pow(centerSectorY - sy, 2)), 2)) * secVar;
                        // Adjacent sectors weigh 1 and diagonal neighbours 1/2. A strict
                        // comparison keeps the first sector met on a tie, scanning sx outer and sy
                        // inner.
                        if(valueFunc > maxValueFunc) {
                            maxValueFunc = valueFunc;
                            maxSectorX = sx;
                            maxSectorY = sy;
                            maxSectorDragX = sectorDragX;
                            maxSectorDragY = sectorDragY;
                        }
                    }
                }
                // Stays -1 when no sector passed the filter, so no drag is stored.
                if(maxValueFunc>=0) {
                    // Undoes the kx*zoom/4 scaling, which puts the pending drag back in location
                    // units.
                    mAutoTrackDragX = maxSectorDragX*4/kx/view.mCurrentLocation.zoom;
                    mAutoTrackDragY = maxSectorDragY*4/ky/view.mCurrentLocation.zoom;
                    mAutoTrackTime = time;
                    BaseActivity._log(String.format(Locale.US, "AUTOTRACK realDrag=(%.3e,%.3e) centSec=(%d,%d) best=(%d,%d|%.3f,%.3f) div:%.3f-->%.3f var:%.3f-->:%.3f", viewDragX, viewDragY, centerSectorX, centerSectorY, maxSectorX, maxSectorY, maxSectorDragX, maxSectorDragY, result.getAutoTrackDiv(centerSectorX, centerSectorY), result.getAutoTrackDiv(maxSectorX, maxSectorY), result.getAutoTrackVar(centerSectorX, centerSectorY), result.getAutoTrackVar(maxSectorX, maxSectorY)));
                } else
                    BaseActivity._log(String.format(Locale.US, "AUTOTRACK NO BETTER realDrag=(%.3e,%.3e) centSec=(%d,%d) div:%.3f var:%.3f", viewDragX, viewDragY, centerSectorX, centerSectorY, result.getAutoTrackDiv(centerSectorX, centerSectorY), result.getAutoTrackVar(centerSectorX, centerSectorY)));
            } else {
                BaseActivity._log(String.format(Locale.US, "AUTOTRACK OK realDrag=(%.3e,%.3e) centSec=(%d,%d) div:%.3f var:%.3f", realDragX, realDragY, centerSectorX, centerSectorY, result.getAutoTrackDiv(centerSectorX, centerSectorY), result.getAutoTrackVar(centerSectorX, centerSectorY)));
            }
        }
    }

    /**
     * Rereads the dialog flag and clears the pick time, so the 2000 ms wait for a variance pick is
     * already met.
     */
    void onAutoZoomInStarted() {
        mShowAutoTrackDialog = DialogBuilder.needShowWarning(DialogBuilder.Warning.AUTO_TRACK);
        mAutoTrackTime = 0;
    }

    /**
     * Called on each auto zoom step with the elapsed time. It performs part of the pending drag
     * and reports whether a drag is applied.
     */
    DragOnZoomMode onAutoZoomIn(BrowserView view, long timeDifference) {
        if (this.mAutoTrackDragX == 0 & this.mAutoTrackDragY == 0)
            return DragOnZoomMode.NONE;
        else if ((!Settings.autoTracking() && mShowAutoTrackDialog)) {
            view.mAutoZoomPaused = true;
            final DialogBuilder builder = new DialogBuilder(mContext, DialogBuilder.Warning.AUTO_TRACK);
            builder
                    .setCheckbox()
                    .setTitle("Auto guiding")
                    .setMessage("Automatically adjust the position to avoid areas without details?" +
                            "\nYou may later switch this feature in the Settings/Auto zoom.")
                    .setCancelable(false)
                    .setPositiveButton(mContext.getString(R.string.button_yes), (dialog, id)->{
                        if(builder.getCheckboxStatus()) DialogBuilder.doNotShowWarningAgain(DialogBuilder.Warning.AUTO_TRACK);
                        Settings.setAutoTracking(mContext, true);
                        view.mAutoZoomPaused = false;
                        mShowAutoTrackDialog = false;
                    })
                    .setNegativeButton(mContext.getString(R.string.button_no), (dialog, id)->{
                        if(builder.getCheckboxStatus()) DialogBuilder.doNotShowWarningAgain(DialogBuilder.Warning.AUTO_TRACK);
                        Settings.setAutoTracking(mContext, false);
                        view.mAutoZoomPaused = false;
                        mShowAutoTrackDialog = false;
                        cancelAutoTrack();
                    })
                    .show();
            return DragOnZoomMode.NONE;
        }
        else {
            // Converts the pending drag to view-relative units using the current zoom and mSize
            // relative to each side.
            double dragXInPixels = -(mAutoTrackDragX * view.mCurrentLocation.zoom / 2) * view.mSize / view.mWidth;
            double dragYInPixels = -(mAutoTrackDragY * view.mCurrentLocation.zoom / 2) * view.mSize / view.mHeight;
            // The larger of the two components sets the speed.
            double dist = Math.max(Math.abs(dragXInPixels), Math.abs(dragYInPixels));
            final double midMoveParam = 5;
            final double MAX_DIST = 0.5307689905166626;
            // Speed grows as dist^1.5, with a floor of 0.5, and scales with the zoom speed
            // setting, e.g. dist 0.1 gives 5*0.0316=0.158, raised to the floor of 0.5.
            double moveSpeed = Math.max(0.5, Math.pow(dist, 1.5) * midMoveParam) * Settings.getRealTimeZoomSpeed() / MAX_DIST;
            // fraction of the remaining drag performed in this step
            double moveFraction = Math.min(dist, moveSpeed * timeDifference) / dist;

            BaseActivity._log(String.format(Locale.US, "TRACK (%.3e, %.3e) (%.3f, %.3f)=%.3f maxv=%.3f eff=%.3f", mAutoTrackDragX, mAutoTrackDragY, dragXInPixels, dragYInPixels, dist, moveSpeed, moveFraction));


            // Below 0.99 only that fraction is applied and the rest stays pending; otherwise the
            // whole drag is applied and the pending drag is cleared.
            if (moveFraction < 0.99) {
                dragYInPixels *= moveFraction;
                mAutoTrackDragX *= 1 - moveFraction;
                mAutoTrackDragY *= 1 - moveFraction;
                dragXInPixels *= moveFraction;
            } else
                mAutoTrackDragX = mAutoTrackDragY = 0;
            // Halves and scales by view size to get the pixel shift passed to dragWhileZoomIn.
            float px = (float) (view.mWidth * dragXInPixels / 2);
            float py = (float) (view.mHeight * dragYInPixels / 2);
            BaseActivity._log(String.format(Locale.US, "TRACK PX (%.1f, %.1f)", px, py));
            view.dragWhileZoomIn(px, py);
            // Stores this step's movement per unit of time, negated and scaled by mScale, as the
            // auto zoom velocity.
            view.mAutoZoomX = (float) (dragXInPixels / timeDifference * -view.mScale * 2);
            view.mAutoZoomY = (float) (dragYInPixels / timeDifference * -view.mScale * 2);
            return DragOnZoomMode.SENSOR_DRAG;
        }
    }
}
