/*
 * A queued request to produce one image, identified by its type and name, with an optional packed
 * location string to compute from. Its priority orders it inside RequestQueue's PriorityQueue, and
 * its (type, name) key lets the queue find and deduplicate it.
 */
package pl.y0.mandelbrotbrowser.image;

import androidx.core.util.Pair;

import java.util.Locale;

public class ImageRequest implements Comparable<ImageRequest> {
    public int priority;
    public ImageType imageType;
    public String name;
    public String locationString;
    public boolean isSupersamplingDisabledForThumbnail = false;

    public ImageRequest(int priority, ImageType imageType, String name) {
        this.priority = priority;
        this.imageType = imageType;
        this.name = name;
    }

    public ImageRequest(int priority, ImageType imageType, String name, String locationString) {
        this(priority, imageType, name);
        this.locationString = locationString;
    }

    public ImageRequest setIsSupersamplingDisabledForThumbnail(boolean value) {
        isSupersamplingDisabledForThumbnail = value;
        return this;
    }

    /**
     * Higher priority sorts first: against a request of priority 5, one of priority 7 gives -1, so
     * PriorityQueue polls it earlier. It never returns 0, so two equal priorities give 1 in both
     * directions.
     */
    @Override
    public int compareTo(ImageRequest arg) {
        return priority > arg.priority ? -1 : 1;
    }

    /**
     * Priority and location are not part of the key, so two requests with the same type and name
     * count as the same entry in RequestQueue's map.
     */
    public Pair<ImageType, String> getKey() {
        return makeKey(imageType, name);
    }

    public static Pair<ImageType, String> makeKey(ImageType imageType, String name) {
        return new Pair<>(imageType, name);
    }

    /**
     * The type's two-letter code is printed rather than the enum constant name.
     */
    @Override
    public String toString() {
        return String.format(Locale.US, "%d : (%s, %s)", priority, imageType.name, name);
    }
}
