/*
 * Status values that Computer.getComputingStatus reports for the computing thread.
 */
package pl.y0.mandelbrotbrowser.compute;

public enum ComputingStatus {
    READY,
    HOLD,
    RESTART,
    COMPUTE,
    PAINT,
    PAINT_PREV,
    REPAINT,
}
