/*
 * State for one video frame: its own copy of the view location, the zoom to compute at, whether
 * the frame is computed, a scan mark and cost weight set by the frame scanner, and blend amounts
 * toward the previous frame. The setters return the same object so they can be chained after
 * construction.
 */
package pl.y0.mandelbrotbrowser.video;

import pl.y0.mandelbrotbrowser.location.Location;

class Frame {
    double prevPaletteBlend = 0;
    int prevAlphaBlend = 0;
    Location location;
    double computeZoom;
    boolean compute;
    double weight = 0;
    boolean scan = false;

    Frame(boolean compute, Location location) {
        this.location = new Location(location);
        this.computeZoom = location.zoom;
        this.compute = compute;
    }

    /**
     * Unlike the other constructor, which keeps the location's zoom and copies it into
     * computeZoom, this one overwrites the copy's zoom with computeZoom.
     */
    Frame(boolean compute, Location location, double computeZoom) {
        this.location = new Location(location);
        this.location.zoom = computeZoom;
        this.computeZoom = computeZoom;
        this.compute = compute;
    }

    Frame setComputeZoom(double value) {
        computeZoom = value;
        return this;
    }

    Frame setAlphaBlend(int i, int frames_to_blend) {
        // Maps step i of frames_to_blend onto 0..255, e.g. step 1 of 3 gives round(85.0) = 85.
        prevAlphaBlend = (int) Math.round((255d * i) / frames_to_blend);
        return this;
    }

    Frame setPaletteBlend(int i, int frames_to_blend) {
        // The same step as a fraction, e.g. step 1 of 4 gives 0.25.
        prevPaletteBlend = i / (double) frames_to_blend;
        return this;
    }
}
