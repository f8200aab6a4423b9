package pl.y0.mandelbrotbrowser.video;

/**
 * A video encoding failure; the message is shown to the user.
 */
public class VideoException extends Exception {
    public VideoException(String message) {
        // Only the message is kept; no cause is attached.
        super(message);
    }
}
