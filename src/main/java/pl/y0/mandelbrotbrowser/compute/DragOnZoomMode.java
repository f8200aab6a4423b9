/*
 * Three drag-on-zoom choices: none, long-press drag, or sensor drag.
 */
package pl.y0.mandelbrotbrowser.compute;

public enum DragOnZoomMode {
    NONE, LONGPRESS_DRAG, SENSOR_DRAG
}
