/*
 * Kinds of generated images. Each has a short code that ImageRequest.toString prints, and the
 * constant itself forms part of request keys.
 */
package pl.y0.mandelbrotbrowser.image;

public enum ImageType {
    FRACTAL_ICON("FI"), FRACTAL_THUMBNAIL("FT"), FRACTAL_CUSTOM("FC"),
    PAINT_MODE_EXTERIOR("PE"), PAINT_MODE_INTERIOR("PI"), PAINT_MODE_CUSTOM("PC"),
    LOCATION_FAVORITE("LF"), LOCATION_BUILTIN("LB"), EFFECT("EF");

    public String name;

    ImageType(String name) {
        this.name = name;
    }
}
