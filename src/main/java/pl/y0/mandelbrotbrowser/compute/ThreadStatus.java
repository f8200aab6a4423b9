/*
 * Three lifecycle states that ThumbnailComputer tracks for its background thumbnail computation.
 */
package pl.y0.mandelbrotbrowser.compute;

public enum ThreadStatus {
    ACTIVE, PAUSED, STOP
}
