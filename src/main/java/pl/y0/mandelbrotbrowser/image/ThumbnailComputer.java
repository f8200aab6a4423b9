/*
 * Computes queued thumbnails one at a time on a Computer in THUMBNAIL mode, in a chain.
 * computeThumbnail peeks at the head of the shared RequestQueue and sends it as a computation
 * request. Computer then calls onThumbnailComputed, which removes that request, saves and
 * publishes the bitmap, and calls computeThumbnail again. An empty queue ends the chain: the
 * status becomes STOP and the listener runs one final time. Every access to the queue synchronizes
 * on the queue object, because other threads also add requests to it.
 */
package pl.y0.mandelbrotbrowser.image;

import android.content.Context;
import android.graphics.Bitmap;

import pl.y0.mandelbrotbrowser.compute.Computer;
import pl.y0.mandelbrotbrowser.compute.Request;
import pl.y0.mandelbrotbrowser.compute.Result;
import pl.y0.mandelbrotbrowser.compute.ThreadStatus;
import pl.y0.mandelbrotbrowser.location.Location;
import pl.y0.mandelbrotbrowser.storage.ImageStorage;

public class ThumbnailComputer {
    private Computer mComputer;
    private RequestQueue mRequestQueue;
    private Runnable mOnThumbnailComputedListener;
    /**
     * STOP is final: pause only works from ACTIVE, resume only from PAUSED, and nothing leaves
     * STOP.
     */
    private ThreadStatus mThreadStatus;
    /**
     * Used to throttle listener calls during an active run.
     */
    private long mLastListenerCallTime = 0;

    // onComputedListener will be called on Computer thread
    public ThumbnailComputer(Context context, int size, double widthExact,
                             RequestQueue requestQueue, Runnable onComputedListener) {
        // Thumbnails are square, size by size pixels.
        mComputer = new Computer(context, Computer.Mode.THUMBNAIL, size, size, widthExact, null);
        mComputer.setOnBitmapUpdateListener((result) -> { onThumbnailComputed(result); });
        mRequestQueue = requestQueue;
        mOnThumbnailComputedListener = onComputedListener;
        // Starting PAUSED means results are saved but the listener is not called per result until
        // resumeComputing is called. The constructor already sends the first request.
        mThreadStatus = ThreadStatus.PAUSED;
        computeThumbnail();
    }

    /////////////////////////

    public void pauseComputing() {
        if (mThreadStatus == ThreadStatus.ACTIVE) {
            mComputer.pauseComputing();
            mThreadStatus = ThreadStatus.PAUSED;
        }
    }

    public void resumeComputing() {
        if (mThreadStatus == ThreadStatus.PAUSED) {
            mThreadStatus = ThreadStatus.ACTIVE;
            mComputer.resumeComputing();
        }
    }

    public void stopComputing() {
        if (mThreadStatus != ThreadStatus.STOP) {
            mComputer.stopComputing();
            mThreadStatus = ThreadStatus.STOP;
        }
    }

    /**
     * Peek instead of poll keeps the request queued while it computes. This way moveToFront or a
     * duplicate add still finds it, and it is removed only once its result arrives.
     */
    private void computeThumbnail() {
        ImageRequest r;
        synchronized (mRequestQueue) {
            r = mRequestQueue.peekFirst();
        }

        if (r == null) {
            // all computing finished, move to ending mode
            mThreadStatus = ThreadStatus.STOP;
            mComputer.stopComputing();
            mOnThumbnailComputedListener.run();
        } else {
            // create location
            Location location = new Location();
            // The ImageRequest is attached as the request's extra so that onThumbnailComputed can
            // recover which image the result belongs to.
            location.unpack(r.locationString);
            Request request = Request.createReplace(location).setExtra(r)
                    .setIsSumpersamplingDisabledForThumbnail(r.isSupersamplingDisabledForThumbnail);
            mComputer.sendRequest(request);
        }
    }

    private void onThumbnailComputed(Result result) {
        // get request from extra
        ImageRequest r = (ImageRequest) result.request.extra;
        // The request is removed by key, so a re-added duplicate of the same image is dropped too.
        synchronized (mRequestQueue) {
            mRequestQueue.remove(r);
        }

        // save image - get noGuardBitmap once to minimize synchronization
        Bitmap image = result.getNoGuardBitmap();
        ImageStorage.saveImage(r.imageType, r.name, image);
        ImageFactory.onImageLoaded(r, image);

        // notify the listener if works and time to show
        long currentTime = System.currentTimeMillis();
        // Throttled to at most one call per IMAGE_REFRESH_DELAY. For example, with a delay of 500
        // ms and a last call at 1000, a result at 1400 is skipped and one at 1600 triggers a call.
        if (mThreadStatus == ThreadStatus.ACTIVE && currentTime > mLastListenerCallTime + ImageFactory.IMAGE_REFRESH_DELAY) {
            mOnThumbnailComputedListener.run(); // this runs on Computer thread
            mLastListenerCallTime = currentTime;
        }

        // Sends the next request from the Computer thread, so the chain continues until the queue
        // is empty.
        computeThumbnail();
    }


    /////////////////////////

    public void moveToFront(ImageType imageType, String name) {
        // Locks the queue because this runs on a caller thread while the Computer thread peeks and
        // removes.
        synchronized (mRequestQueue) {
            mRequestQueue.moveToFront(imageType, name);
        }
    }
}
