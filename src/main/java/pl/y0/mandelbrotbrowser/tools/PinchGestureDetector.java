/*
 * Tracks a two-finger pinch from a stream of MotionEvents and reports it through begin, pinch and
 * end callbacks. The first two pointers are followed by ID, since pointer indexes shift as fingers
 * go down and up. Reference positions saved at pinch start are compared with each move's
 * positions, and the results are left in the public fields for the listener to read during the
 * callback. The references move forward only when a move is skipped.
 */
package pl.y0.mandelbrotbrowser.tools;

import android.view.MotionEvent;

public class PinchGestureDetector {
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Pointer IDs of the first and second tracked fingers, INVALID_POINTER_ID when not tracked; a
     * pinch is in progress only while both are valid.
     */
    private int                 ptrID1, ptrID2;
    /**
     * Reference positions of the first (s) and second (f) finger; the n-prefixed fields hold their
     * positions in the latest move.
     */
    public float                sX, sY;
    public float                fX, fY;
    public float                nsX, nsY;
    public float                nfX, nfY;
    public float                distX, distY;
    public float                prevDistX, prevDistY;
    public float                dist;
    public float                prevDist;
    public float                centerX, centerY;
    public float                startCenterX, startCenterY;

    private OnPinchGestureListener mListener = null;

    public interface OnPinchGestureListener {
        void onPinchBegin(PinchGestureDetector pinchDetector);
        boolean onPinch(PinchGestureDetector pinchDetector);
        void onPinchEnd(PinchGestureDetector pinchDetector);
    }

    public PinchGestureDetector( OnPinchGestureListener onPinchGestureListener ) {
        mListener = onPinchGestureListener;
        ptrID1 = INVALID_POINTER_ID;
        ptrID2 = INVALID_POINTER_ID;
    }

    /**
     * Distance between the fingers now and at the reference positions. Fingers at (0,0) and
     * (30,40) give prevDist 50, and after moving to (0,0) and (60,80) dist is 100, a scale of 2.
     */
    private void computeDist() {
        distX = ( nfX - nsX );
        distY = ( nfY - nsY );
        dist = (float)Math.sqrt( distX * distX + distY * distY );
        prevDistX = ( fX - sX );
        prevDistY = ( fY - sY );
        prevDist = (float)Math.sqrt( prevDistX * prevDistX + prevDistY * prevDistY );;
    }

    public boolean onTouchEvent( MotionEvent event ) {
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                ptrID1 = event.getPointerId(event.getActionIndex());
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger starts a pinch only when exactly one is tracked; a third finger
                // is ignored.
                if( ptrID1 != INVALID_POINTER_ID && ptrID2 == INVALID_POINTER_ID ) {
                    ptrID2 = event.getPointerId(event.getActionIndex());
                    int pointerIndex1 = event.findPointerIndex(ptrID1);
                    int pointerIndex2 = event.findPointerIndex(ptrID2);
                    // If either tracked ID is absent from this event, tracking starts over with no
                    // begin callback.
                    if( pointerIndex1 < 0 || pointerIndex2 <0 ) {
                        ptrID1 = INVALID_POINTER_ID;
                        ptrID2 = INVALID_POINTER_ID;
                    } else {
                        sX = event.getX(pointerIndex1);
                        sY = event.getY(pointerIndex1);
                        fX = event.getX(pointerIndex2);
                        fY = event.getY(pointerIndex2);
                        startCenterX = (fX + sX) / 2;
                        startCenterY = (fY + sY) / 2;
                        if (mListener != null) mListener.onPinchBegin(this);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                int pointerId = event.getPointerId(event.getActionIndex());
                if( pointerId == ptrID1 || pointerId == ptrID2 ) {
                    // When the first finger lifts, the second takes its place, so a new finger can
                    // start another pinch.
                    if (pointerId == ptrID1) {
                        ptrID1 = ptrID2;
                        ptrID2 = INVALID_POINTER_ID;
                    } else {
                        ptrID2 = INVALID_POINTER_ID;
                    }
                    if (mListener != null) mListener.onPinchEnd(this);
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                ptrID2 = INVALID_POINTER_ID;
                ptrID1 = INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if( ptrID1 != INVALID_POINTER_ID && ptrID2 != INVALID_POINTER_ID ) {
                    int pointerIndex1 = event.findPointerIndex(ptrID1);
                    int pointerIndex2 = event.findPointerIndex(ptrID2);
                    if( pointerIndex1 < 0 || pointerIndex2 <0 ) {
                        ptrID1 = INVALID_POINTER_ID;
                        ptrID2 = INVALID_POINTER_ID;
                        if( mListener != null ) mListener.onPinchEnd( this );
                        break;
                    }
                    nsX = event.getX( pointerIndex1 );
                    nsY = event.getY( pointerIndex1 );
                    nfX = event.getX( pointerIndex2 );
                    nfY = event.getY( pointerIndex2 );
                    // Midpoint of the old and new points of both fingers. Old (0,0),(30,40) and
                    // new (0,0),(60,80) give center (22.5, 30).
                    centerX = ( fX + sX + nfX + nsX ) / 4;
                    centerY = ( fY + sY + nfY + nsY ) / 4;
                    computeDist();
                    boolean skip = false;
                    // Moves with either distance below 10 pixels are not passed to the listener.
                    // After a skipped move, or when onPinch returns true, the references advance
                    // to the current positions. Otherwise they stay put, so the next move is
                    // measured from the same reference again.
                    if( prevDist < 10 || dist < 10 ) {
                        skip = true;
                    } else {
                        if( mListener != null ) skip = mListener.onPinch(this);
                    }
                    if( skip ) {
                        fX = nfX;
                        fY = nfY;
                        sX = nsX;
                        sY = nsY;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if( mListener != null ) {
                    // onPinchEnd fires on cancel only if a pinch was in progress.
                    if( ptrID1 != INVALID_POINTER_ID && ptrID2 != INVALID_POINTER_ID )
                        mListener.onPinchEnd(this);
                }
                ptrID2 = INVALID_POINTER_ID;
                ptrID1 = INVALID_POINTER_ID;
                break;
            }

        }
        // Every event is reported as consumed, whatever its action.
        return( true );
    }
}
