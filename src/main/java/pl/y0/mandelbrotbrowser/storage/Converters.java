/*
 * Converts the fractal and paint-mode enum values to and from the text stored in database columns,
 * using the constant name in both directions. The DAO classes call these when binding fields to
 * statements and when reading rows back, so each pair must round-trip: a string written by a
 * to-String method must be accepted by the matching valueOf.
 */
package pl.y0.mandelbrotbrowser.storage;

import pl.y0.mandelbrotbrowser.location.fractal.Fractal;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintMode;

public class Converters {

    // Fractal

    public static Fractal.DefinitionType fromStringToFractalDefinitionType(String type) {
        // Enum.valueOf matches the exact, case-sensitive constant name; an unknown name throws
        // IllegalArgumentException and a null argument throws NullPointerException.
        return Fractal.DefinitionType.valueOf(type);
    }

    public static String fromFractalDefinitionTypeToString(Fractal.DefinitionType type) {
        // Relies on toString returning the constant name, so the stored text can be parsed back by
        // fromStringToFractalDefinitionType.
        return type.toString();
    }

    public static Fractal.EscapeType fromStringToEscapeType(String type) {
        return Fractal.EscapeType.valueOf(type);
    }

    public static String fromEscapeTypeToString(Fractal.EscapeType type) {
        return type.toString();
    }

    public static Fractal.SmoothType fromStringToSmoothType(String type) {
        return Fractal.SmoothType.valueOf(type);
    }

    public static String fromSmoothTypeToString(Fractal.SmoothType type) {
        return type.toString();
    }

    // PaintMode

    public static PaintMode.DefinitionType fromStringToPaintModeDefinitionType(String type) {
        return PaintMode.DefinitionType.valueOf(type);
    }

    public static String fromPaintModeDefinitionTypeToString(PaintMode.DefinitionType type) {
        return type.toString();
    }

    public static PaintMode.AggregationType fromStringToPaintModeAggregationType(String type) {
        return PaintMode.AggregationType.valueOf(type);
    }

    public static String fromPaintModeAggregationTypeToString(PaintMode.AggregationType type) {
        return type.toString();
    }

    /**
     * The smooth_type column was added by a later migration without a default, so older rows hold
     * NULL, which is read back as YES, the smooth type a PaintMode has by default.
     */
    public static PaintMode.SmoothType fromStringToPaintModeSmoothMode(String smoothType) {
        if (smoothType == null) {
            return PaintMode.SmoothType.YES;
        }
        return PaintMode.SmoothType.valueOf(smoothType);
    }

    public static String fromPaintModeSmoothModeToString(PaintMode.SmoothType type) {
        return type.toString();
    }

}
