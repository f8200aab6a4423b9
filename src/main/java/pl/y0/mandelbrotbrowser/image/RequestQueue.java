/*
 * A deduplicated priority queue of image requests: the PriorityQueue gives serving order, and the
 * map finds a request by its (type, name) key. Every add or moveToFront stamps the request with
 * the next sequence number, and higher numbers come first, so the most recently touched request is
 * served first. Every method updates both structures together so that they hold the same requests.
 */
package pl.y0.mandelbrotbrowser.image;

import androidx.core.util.Pair;

import java.util.HashMap;
import java.util.PriorityQueue;

// this is not thread safe
public class RequestQueue {
    private PriorityQueue<ImageRequest> mRequestQueue;
    private HashMap<Pair<ImageType, String>, ImageRequest> mRequestMap;

    /**
     * The counter is never reset, so each stamp is larger than every earlier one.
     */
    private int mPrioritySequence = 0;


    public RequestQueue() {
        mRequestQueue = new PriorityQueue<>();
        mRequestMap = new HashMap<>();
    }


    // main method

    public ImageRequest add(ImageType imageType, String name) {
        // Requests added this way have a null location string.
        return add(imageType, name, null);
    }

    /**
     * When the key is already queued, the existing request is only re-stamped and moved to the
     * front, and the new location argument is ignored. It must be taken out of the PriorityQueue
     * before its priority changes, because the heap does not reorder an element mutated in place.
     */
    public ImageRequest add(ImageType imageType, String name, String location) {
        Pair<ImageType, String> key = ImageRequest.makeKey(imageType, name);
        if (mRequestMap.containsKey(key)) {
            ImageRequest r = mRequestMap.get(key);
            mRequestQueue.remove(r);
            r.priority = mPrioritySequence++;
            mRequestQueue.add(r);
            return r;
        } else {
            ImageRequest r = new ImageRequest(mPrioritySequence++, imageType, name, location);
            mRequestQueue.add(r);
            mRequestMap.put(key, r);
            return r;
        }
    }

    // all other methods

    public void moveToFront(ImageType imageType, String name) {
        // Unknown keys are ignored.
        Pair<ImageType, String> key = ImageRequest.makeKey(imageType, name);
        if (mRequestMap.containsKey(key)) {
            ImageRequest r = mRequestMap.get(key);
            mRequestQueue.remove(r);
            r.priority = mPrioritySequence++;
            mRequestQueue.add(r);
        }
    }

    public boolean isEmpty() {
        return mRequestQueue.isEmpty();
    }

    public int size() {
        return mRequestQueue.size();
    }

    /**
     * Removes the head from both the heap and the map; an empty queue throws instead of returning
     * null.
     */
    public ImageRequest getFirst() {
        if (isEmpty()) {
            throw new RuntimeException("Illegal attempt to read from empty queue.");
        } else {
            ImageRequest r = mRequestQueue.poll();
            mRequestMap.remove(r.getKey());
            return r;
        }
    }

    /**
     * Returns null when empty and leaves the request queued.
     */
    public ImageRequest peekFirst() {
        return mRequestQueue.peek();
    }

    /**
     * The lookup goes by key, so the stored instance is removed even if the argument is a
     * different object with the same type and name.
     */
    public void remove(ImageRequest request) {
        Pair<ImageType, String> key = request.getKey();
        if (mRequestMap.containsKey(key)) {
            mRequestQueue.remove(mRequestMap.get(key));
            mRequestMap.remove(key);
        }
    }
}
