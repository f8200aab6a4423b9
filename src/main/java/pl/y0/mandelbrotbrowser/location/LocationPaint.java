/*
 * Holds the coloring settings for one area of an image: a paint mode with its parameter values, a
 * palette number, and a palette length and offset that are either auto-adjusted or fixed. It
 * converts these settings to and from a compact string through pack and unpack, and unpack also
 * reads an older layout. toJSON and fromJSON convert them to and from JSON. compare tells whether
 * a change needs a full recompute (CHANGE) or only a repaint (REPAINT). setPaintMode replaces
 * paramValues with that mode's defaults, so parameter values must be unpacked after the mode is
 * set.
 */
package pl.y0.mandelbrotbrowser.location;

import org.json.JSONException;
import org.json.JSONObject;

import pl.y0.mandelbrotbrowser.JSONShare;
import pl.y0.mandelbrotbrowser.compute.LongDouble;
import pl.y0.mandelbrotbrowser.compute.Request;
import pl.y0.mandelbrotbrowser.location.paintmode.BuiltInPaintMode;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintMode;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintModeManager;
import pl.y0.mandelbrotbrowser.location.palette.Palette;
import pl.y0.mandelbrotbrowser.location.palette.PaletteManager;
import pl.y0.mandelbrotbrowser.location.param.ParamValues;
import pl.y0.mandelbrotbrowser.mblan.DataType;
import pl.y0.mandelbrotbrowser.mblan.TypedValue;

public class LocationPaint {
    public AreaType areaType;
    public int paletteNumber;
    public boolean autoAdjust;
    public double length;
    public double offset;
    public PaintMode paintMode;

    /**
     * The whole object is replaced whenever the paint mode changes; volatile makes a reference
     * written on one thread visible to others.
     */
    public volatile ParamValues paramValues = null;

    /**
     * Reset to false at the start of each unpack, then set when the stored palette number string
     * fails PaletteManager.checkPaletteNumber.
     */
    public boolean paletteSetToDefault = false;

    public static final int DEFAULT_EXTERIOR_PALETTE_NUMBER = 0;
    public static final int DEFAULT_INTERIOR_PALETTE_NUMBER = 5;

    /**
     * Number of mantissa digits kept for the length in the packed form; LENGTH_MULT below is 10^4
     * = 10000.
     */
    public static final int LENGTH_PRECISION = 4;
    /**
     * Length is kept within 1e-28 to 1e28 by these magnitudes through MIN_LENGTH and MAX_LENGTH.
     */
    public static final int MAX_LENGTH_MAGNITUDE = 28;
    public static final int MIN_LENGTH_MAGNITUDE = -28;
    /**
     * Offsets are stored to three decimals, so OFFSET_MULT is 1000.
     */
    public static final int OFFSET_PRECISION = 3;

    private static final String JSON_PAINT_MODE_ID   = "paintModeId";
    private static final String JSON_PALETTE_NUMBER  = "paletteNumber";
    private static final String JSON_AUTO_ADJUST     = "autoAdjust";
    private static final String JSON_PALETTE_LENGTH  = "paletteLength";
    private static final String JSON_PALETTE_OFFSET  = "paletteOffset";
    private static final String JSON_PARAM_VALUES    = "paramValues";

    public LocationPaint(AreaType areaType) {
        this.areaType = areaType;
        setDefault();
    }

    public LocationPaint(LocationPaint other) {
        copyFrom(other);
    }

    public void copyFrom(LocationPaint other) {
        areaType = other.areaType;
        paletteNumber = other.paletteNumber;
        autoAdjust = other.autoAdjust;
        length = other.length;
        offset = other.offset;
        // The area type has already been copied from other. An interior paint whose mode lacks
        // interior support switches to SOLID with SOLID's default parameters instead of copying
        // the mode.
        if (areaType == AreaType.INTERIOR && !other.paintMode.interiorSupport) {
            paintMode = BuiltInPaintMode.SOLID.pm;
            paramValues = ParamValues.createDefaults(paintMode.parameters);
        } else {
            paintMode = other.paintMode;
            // A new ParamValues object is built from other's, so this paint does not hold other's
            // instance.
            paramValues = new ParamValues(other.paramValues);
        }
    }

    public void setPaletteLength(double v) {
        // Clamps into [MIN_LENGTH, MAX_LENGTH]; for example, 1e30 becomes 1e28.
        length = Math.min(MAX_LENGTH, Math.max(MIN_LENGTH, v));
    }

    public void setDefault() {
        // EXTERIOR gets palette 0 with ITERATION, while INTERIOR, BOTH and NONE all get palette 5
        // with SOLID.
        paletteNumber = areaType == AreaType.EXTERIOR ? DEFAULT_EXTERIOR_PALETTE_NUMBER
                                                      : DEFAULT_INTERIOR_PALETTE_NUMBER;
        autoAdjust = true;
        length = 1.0;
        offset = 0;
        PaintMode pm = areaType == AreaType.EXTERIOR
                ? BuiltInPaintMode.ITERATION.pm
                : BuiltInPaintMode.SOLID.pm;
        setPaintMode(pm);
    }

    public void setPaintMode(PaintMode paintMode) {
        this.paintMode = paintMode;
        paramValues = ParamValues.createDefaults(paintMode.parameters, areaType);
    }

    public static final double MIN_LENGTH = Math.pow(10, MIN_LENGTH_MAGNITUDE);
    public static final double MAX_LENGTH = Math.pow(10, MAX_LENGTH_MAGNITUDE);
    public static final double MAX_OFFSET = 0.999;
    public static final int    LENGTH_MULT = (int)Math.round(Math.pow(10, LENGTH_PRECISION));
    public static final double OFFSET_MULT = Math.pow(10, OFFSET_PRECISION);

    public void setOffset(double o) {
        // Exactly 1 is mapped to 0 rather than clamped to 0.999; autoAdjust yields 1 when minDist
        // is an exact multiple of length.
        if (o == 1) {
            o = 0;
        }
        // Rounds to three decimals and then clamps to [0, 0.999]. For example, 0.12345 becomes
        // 0.123, and 0.9996 rounds to 1.0 and is clamped to 0.999.
        offset = Math.max(0, Math.min(MAX_OFFSET, Math.round(o * OFFSET_MULT) / OFFSET_MULT));
    }

    public void autoAdjust(double minDist, double maxDist) {
        double paletteLengthFactor = 1;
        // Only palette 0 divides the distance span by its effective palette length; for other
        // palettes the factor stays 1.
        if (paletteNumber == 0) {
            paletteLengthFactor = PaletteManager.getEffectivePaletteLength(paletteNumber);
        }
        // SOLID ignores the distance range and always resets to length 1 and offset 0.
        if (paintMode == BuiltInPaintMode.SOLID.pm) {
            length = 1;
            offset = 0;
        } else {
            // Length is the distance span divided by the palette factor. A flat or reversed range
            // falls back to the larger absolute bound, or to 1 when both bounds are zero.
            if (maxDist > minDist) {
                length = (maxDist - minDist) / paletteLengthFactor;
            } else {
                double m = Math.max(Math.abs(minDist), Math.abs(maxDist));
                if (m > 0) {
                    length = m;
                } else {
                    length = 1;
                }
            }
            // ROOT multiplies by the effective palette length. Orbit-trap modes divide by it only
            // when paletteLengthFactor stayed 1. Any other exterior mode applies the mode's own
            // multiplier, while other interior modes keep the raw span.
            if (paintMode == BuiltInPaintMode.ROOT.pm) {
                length *= PaletteManager.getEffectivePaletteLength(paletteNumber);
            } else if (paletteLengthFactor == 1 && paintMode.isOrbitTrap) {
                length /= PaletteManager.getEffectivePaletteLength(paletteNumber);
            } else if (areaType == AreaType.EXTERIOR) {
                length *= paintMode.paletteLengthMultiplier;
            }
            length = Math.max(MIN_LENGTH, Math.min(MAX_LENGTH, length));
            // For example, minDist 2.5 with length 1 gives a remainder of 0.5 and an offset of
            // 0.5; minDist 3.0 gives 1, which setOffset turns into 0.
            setOffset(1 - (minDist - length * Math.floor(minDist / length)) / length);
        }
    }

    void reduceForSave() {
        // SOLID's length is forced to 1 before saving, matching what autoAdjust sets for SOLID.
        if (paintMode == BuiltInPaintMode.SOLID.pm) {
            length = 1;
        }
    }

    /**
     * Output is the paint mode id followed by the packed parameter values, then a comma and the
     * palette number, then a comma and either "0" for auto-adjust or one packed integer holding
     * length and offset.
     */
    public String pack() {
        StringBuilder res = new StringBuilder();
        res.append(LongDouble.packLong(paintMode.id));
        res.append(paramValues.pack(paintMode.parameters));
        res.append(",");
        res.append(LongDouble.packLong(paletteNumber));
        res.append(",");
        if (autoAdjust) {
            res.append("0");
        } else {
            // mantissa, exponent and offset are combined into a single number
            int lengthMagn = (int)Math.round(Math.ceil(Math.log10(length)));
            // Worked example: length 0.5 gives lengthMagn ceil(-0.301) = 0 and mant round(0.5 *
            // 10^4) = 5000.
            int mant = (int)Math.round(length * Math.pow(10, -(lengthMagn - LENGTH_PRECISION)));
            // Rounding can reach 10000. For example, length 1.0 gives mant 10000, which becomes
            // 1000 with lengthMagn 1, so the mantissa keeps four digits.
            if (mant == LENGTH_MULT) {
                mant /= 10;
                lengthMagn++;
            }
            // The exponent is biased by 32 and the offset is stacked on it in steps of 64. Lengths
            // inside MIN_LENGTH..MAX_LENGTH keep the biased exponent within 0..63, so it never
            // spills into the offset.
            int exp = lengthMagn - LENGTH_PRECISION + 32;
            int mult = 64;
            int offsetPrecMul = (int)Math.round(offset * OFFSET_MULT);
            long powSum = exp * 1l + mult * offsetPrecMul;
            // Continuing the example with offset 0.25: exp 28, powSum 28 + 64 * 250 = 16028, and y
            // = 5000 + 10000 * 16028 = 160285000.
            long y = mant + LENGTH_MULT * powSum;
            int offsetLen = y > 10000L
                    ? 0
                    : LENGTH_PRECISION;
            res.append(LongDouble.packLong(y, offsetLen));
        }
        return res.toString();
    }

    /**
     * The format is chosen from lengthStr. Empty or "0" means auto-adjust (y = -1). A string with
     * no '.' and at least four characters is the current packed number. Anything else keeps y = -2
     * and is read as the legacy layout.
     */
    public void unpack(String paramValuesStr, String paletteNumberStr, String lengthStr) {
        paletteSetToDefault = false;

        String[] unpackedPaintModeStr = ParamValues.splitParamStr(paramValuesStr);
        int paintModeId = (int)LongDouble.unpackLong(unpackedPaintModeStr[0]);

        long y = -2;
        if (lengthStr.equals("") || lengthStr.equals("0")) {
            y = -1;
        } else if (!lengthStr.contains(".") && lengthStr.length() >= 4) {
            y = LongDouble.unpackLong(lengthStr);
        }

        if (y != -2) {
            PaintMode pm;
            try {
                // If the id lookup throws a RuntimeException, exterior falls back to ITERATION and
                // other areas to SOLID, instead of failing the whole unpack.
                pm = PaintModeManager.getPaintModeById(paintModeId);
            } catch (RuntimeException ex) {
                pm = areaType == AreaType.EXTERIOR
                        ? BuiltInPaintMode.ITERATION.pm
                        : BuiltInPaintMode.SOLID.pm;
            }
            // This call must come before the next line, because it resets paramValues to defaults,
            // which are then overwritten from the string.
            setPaintMode(pm);
            paramValues.unpack(pm.parameters, unpackedPaintModeStr[1]);

            paletteSetToDefault = !PaletteManager.checkPaletteNumber(paletteNumberStr);
            paletteNumber = PaletteManager.unpackPaletteNumber(paletteNumberStr);
            if (y == -1) {
                autoAdjust = true;
                length = 1;
                offset = 0;
            } else {
                autoAdjust = false;
                // This reverses pack: y 160285000 gives mant 5000 and magn 16028, whose low part
                // 16028 % 64 = 28 is exponent -4 and whose high part 250 is offset 0.25, so length
                // is 5000 * 10^-4 = 0.5.
                int mant = (int)(y % LENGTH_MULT);
                int magn = (int)(y / LENGTH_MULT);
                int mult = 64;
                int magnCoded = magn % mult;
                int exp = magnCoded - 32;
                int offsetCoded = (int)(magn / mult);
                offset = offsetCoded / OFFSET_MULT;
                length = mant * Math.pow(10, exp);
            }
        } else {
            // legacy format: auto adjust flag is stored in the lowest bit of the paint mode id
            autoAdjust = paintModeId % 2 == 1;
            PaintMode pm;
            try {
                pm = PaintModeManager.getPaintModeById(paintModeId / 2);
            } catch (RuntimeException ex) {
                pm = areaType == AreaType.EXTERIOR
                        ? BuiltInPaintMode.ITERATION.pm
                        : BuiltInPaintMode.SOLID.pm;
            }
            setPaintMode(pm);
            paramValues.unpack(pm.parameters, unpackedPaintModeStr[1]);
            paletteSetToDefault = !PaletteManager.checkPaletteNumber(paletteNumberStr);
            paletteNumber = PaletteManager.unpackPaletteNumber(paletteNumberStr);
            int lengthX;
            int offsetX = 0;
            // autoTrackX defaults to 300 when there is no third dot-separated part, and a given
            // value is clamped to 0..1500; it sets the legacy scale divisor.
            int autoTrackX = 300;
            if (lengthStr.contains(".")) {
                String[] s = lengthStr.split("\\.");
                lengthX = (int)LongDouble.unpackLong(s[0]);
                // Capping at 999 keeps the resulting offset below 1.
                offsetX = Math.min(999, (int)LongDouble.unpackLong(s[1]));
                if (s.length > 2) {
                    autoTrackX = Math.max(0, Math.min(1500, (int)LongDouble.unpackLong(s[2])));
                }
            } else {
                lengthX = (int)LongDouble.unpackLong(lengthStr);
            }
            // For example, lengthX 5000 with autoTrackX 300 gives 5000 / 10^3 = 5.0, except for
            // exterior ITERATION, where the scale is 1 and length is 5000.
            length = lengthX / getLegacyScale(areaType, pm, autoTrackX);
            offset = offsetX * 0.001f;
        }
    }

    public static double getLegacyScale(AreaType areaType, PaintMode paintMode, int autoTrack) {
        return areaType == AreaType.EXTERIOR && paintMode == BuiltInPaintMode.ITERATION.pm
            ? 1
            : Math.pow(10, autoTrack / 100.0);
    }

    /**
     * Returns CHANGE when the paint mode or its parameter values differ. Returns REPAINT when only
     * the palette, the auto-adjust flag, or the length or offset under manual adjustment differ.
     * Returns null when nothing checked here differs.
     */
    public Request.Type compare(LocationPaint other) {
        if (other.paintMode == paintMode) {
            if (other.paramValues.equals(paramValues, paintMode.parameters)) {
                if (other.paletteNumber != paletteNumber) {
                    return Request.Type.REPAINT;
                }
                if (other.autoAdjust != autoAdjust) {
                    return Request.Type.REPAINT;
                }
                // This is reached only when both flags are equal, so length and offset are
                // compared only when both paints use manual adjustment.
                if (!other.autoAdjust) {
                    if (other.length != length ||
                        other.offset != offset) {
                        return Request.Type.REPAINT;
                    }
                }
            } else {
                return Request.Type.CHANGE;
            }
        } else {
            return Request.Type.CHANGE;
        }
        return null;
    }

    /**
     * True only for orbit-trap modes whose parameter "cd" is a double equal to 0; a missing or
     * non-double "cd" gives false.
     */
    public boolean forceNoAdjustCutoff() {
        if (paintMode.isOrbitTrap) {
            TypedValue v = paramValues.getValue("cd");
            if (v != null && v.dataType == DataType.DOUBLE && v.doubleReValue == 0) {
                return true;
            }
        }
        return false;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(JSON_PAINT_MODE_ID, paintMode.id);
        object.put(JSON_PALETTE_NUMBER, paletteNumber);
        object.put(JSON_AUTO_ADJUST, autoAdjust);
        // Length and offset are written as plain doubles here, unlike pack, which rounds the
        // length to four significant digits.
        object.put(JSON_PALETTE_LENGTH, length);
        object.put(JSON_PALETTE_OFFSET, offset);
        object.put(JSON_PARAM_VALUES, paramValues.pack(paintMode.parameters));
        return object;
    }

    /**
     * Starts from the defaults for areaType and throws JSONException when the paint mode or
     * palette id is unknown to attributes, or when length or offset falls outside [MIN_LENGTH,
     * MAX_LENGTH] and [0, 1).
     */
    public static LocationPaint fromJSON(
            JSONObject object,
            AreaType areaType,
            JSONShare.Attributes attributes
    ) throws JSONException {

        LocationPaint paint = new LocationPaint(areaType);

        PaintMode pm = attributes.getPaintModeById(object.getInt(JSON_PAINT_MODE_ID));
        if (pm != null) {
            paint.setPaintMode(pm);
        } else {
            throw new JSONException("Invalid paint mode id");
        }

        Palette p = attributes.getPaletteById(object.getInt(JSON_PALETTE_NUMBER));
        if (p != null) {
            // The number stored is the resolved palette's id rather than the raw JSON integer.
            paint.paletteNumber = p.paletteId;
        } else {
            throw new JSONException("Invalid palette number");
        }

        paint.autoAdjust = object.getBoolean(JSON_AUTO_ADJUST);

        double length = object.getDouble(JSON_PALETTE_LENGTH);
        double offset = object.getDouble(JSON_PALETTE_OFFSET);
        if (length >= MIN_LENGTH && length <= MAX_LENGTH &&
            offset >= 0 && offset < 1) {

            paint.setPaletteLength(length);
            paint.setOffset(offset);
        } else {
            throw new JSONException("Invalid palette length or offset");
        }

        paint.paramValues.unpack(paint.paintMode.parameters, object.getString(JSON_PARAM_VALUES));

        return paint;
    }

}
