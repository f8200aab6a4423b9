/*
 * Kinds of video that can be produced, each with a user-facing description and checks for zoom
 * direction and light stabilization.
 */
package pl.y0.mandelbrotbrowser.video;

import pl.y0.mandelbrotbrowser.location.Location;

public enum VideoType {
    ZOOM_IN("Zoom-in video into the current location"),
    ZOOM_OUT("Zoom-out video from the current location"),
    ANIMATED_PALETTE("Palette offset flow video for the current location"),
    TRANSITION("Transition video from the selected Transition start to the current location");

    public String description;

    VideoType(String description) {
        this.description = description;
    }

    public boolean isZoom() {
        return this == ZOOM_IN || this == ZOOM_OUT;
    }

    /**
     * location is only read when the type is not ANIMATED_PALETTE, so it must be non-null in every
     * other case.
     */
    public boolean needsLightStabilization(Location location) {
        return this != ANIMATED_PALETTE && location.effect.usesElevation;
    }
}
