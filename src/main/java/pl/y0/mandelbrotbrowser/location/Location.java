/*
 * Holds one view of a fractal: which fractal and its parameter values, the centre as
 * extended-precision x/y, zoom, a screen transformation, the Julia constant, a detail level or
 * iteration limit, exterior and interior paint settings, and an optional effect. Setters that
 * touch fractal or paint-mode parameters rebuild a flat int parameter buffer, and effect setters
 * rebuild a double effect buffer, so both buffers follow the values. compare() maps the
 * differences between the current and a requested location to a request type. The state
 * round-trips through a comma-separated packed string (pack, and unpack for versions 1 to 6) and
 * through JSON, and unpacking starts from setDefault so any failure leaves a default location.
 */
package pl.y0.mandelbrotbrowser.location;

import android.content.Context;

import androidx.core.util.Pair;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.JSONShare;
import pl.y0.mandelbrotbrowser.compute.LongDouble;
import pl.y0.mandelbrotbrowser.compute.Request;
import pl.y0.mandelbrotbrowser.location.effect.BuiltInEffect;
import pl.y0.mandelbrotbrowser.location.effect.Effect;
import pl.y0.mandelbrotbrowser.location.fractal.BuiltInFractal;
import pl.y0.mandelbrotbrowser.location.fractal.Fractal;
import pl.y0.mandelbrotbrowser.location.fractal.FractalManager;
import pl.y0.mandelbrotbrowser.location.paintmode.BuiltInPaintMode;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintMode;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintModeManager;
import pl.y0.mandelbrotbrowser.location.palette.Palette;
import pl.y0.mandelbrotbrowser.location.palette.PaletteManager;
import pl.y0.mandelbrotbrowser.location.param.ParamValues;
import pl.y0.mandelbrotbrowser.mblan.DataType;
import pl.y0.mandelbrotbrowser.mblan.Program;
import pl.y0.mandelbrotbrowser.mblan.TypedValue;
import pl.y0.mandelbrotbrowser.settings.Settings;

public class Location {

	/**
	 * setDefault uses this value, and getDefaultDetailLevelForFractalType returns it for any
	 * fractal it does not list.
	 */
	public static final int DEFAULT_DETAIL_LEVEL = 250;
	/**
	 * Lower bounds applied when clamping iteration limits and detail levels read from version 1
	 * and 2 strings.
	 */
	public static final int MIN_ITER_LIMIT = 10;
	public static final int MIN_DETAIL_LEVEL = 10;

	/**
	 * pack() accepts only this version, every successful unpack sets it, and unpack rejects higher
	 * versions with FROM_THE_NEWER_VERSION.
	 */
	public static final int CURRENT_LOCATION_VERSION = 6;

    // Used only to extract old packed data.
	private static final int EXTERIOR_DYNAMIC_PALETTE = 0x0002;
	/**
	 * Masks over the flags field of version 2 strings: the exterior paint mode id sits in bits 3
	 * to 8 and the interior one in bits 9 to 14, which unpackVersion2 extracts by shifting right
	 * by 3 and 9.
	 */
	private static final int CONTROL_DETAIL_LIMIT = 0x0001;
	private static final int EXTERIOR_SMOOTH = 0x0004;
	private static final int INTERIOR_DYNAMIC_PALETTE = 0x8000;
	private static final int PACKED_PAINT_MODE = 0x01f8;
	private static final int PACKED_INT_PAINT_MODE = 0x7e00;

	/**
	 * Keys shared by toJSON and packedFromJSON; renaming one breaks reading JSON written with the
	 * other name.
	 */
	private static final String JSON_FRACTAL_TYPE_ID = "fractalTypeId";
	private static final String JSON_FRACTAL_PARAM_VALUES = "fractalParamValues";
	private static final String JSON_X = "x";
	private static final String JSON_Y = "y";
	private static final String JSON_ZOOM = "zoom";
	private static final String JSON_TRANSFORMATION = "transformation";
	private static final String JSON_JULIA_MODE = "juliaMode";
	private static final String JSON_JULIA_X = "juliaX";
	private static final String JSON_JULIA_Y = "juliaY";
	private static final String JSON_CONTROL_DETAIL_LEVEL = "controlDetailLevel";
	private static final String JSON_ITERATION_LIMIT = "iterationLimit";
	private static final String JSON_EXT_PAINT = "extPaint";
	private static final String JSON_INT_PAINT = "intPaint";
	private static final String JSON_EFFECT_ID = "effectId";
	private static final String JSON_EFFECT_PARAM_VALUES = "effectParamValues";

    /**
     * On every status except OK, unpack and unpackCheckPremium have already reset the location
     * with setDefault.
     */
    public static enum UnpackStatus { OK, ERROR, FROM_THE_NEWER_VERSION, PREMIUM };

	public static int forcePrecision = -1;

	public int version;
	public Fractal fractal;
	/**
	 * Scratch area for createParametersDataBuffer: the fractal, exterior and interior values are
	 * encoded here one after another and then copied into an exactly sized array, so their
	 * combined encoding must fit in 502 ints.
	 */
	private int [] mTmpParametersDataBuffer = new int[502];
	public ParamValues fractalParamValues = null;
	public LongDouble x, y;
	public double zoom;
	public boolean juliaMode;
	public double juliaX, juliaY;
	public Transformation transformation;
	/**
	 * Chooses the active setting: true means detailLevel is used, false means iterationLimit is.
	 * pack, compare and toJSON read only the active one.
	 */
	public boolean controlDetailLevel;
	public int detailLevel;
	public int iterationLimit;
	public LocationPaint extPaint = null;
	public LocationPaint intPaint = null;
	public Effect effect;
	public ParamValues effectParamValues = null;
	/**
	 * Any difference in this value makes compare() return CHANGE.
	 */
	public PaintMode.AggregationType aggregationType = null;
	
	/**
	 * Concatenated encoding of fractal, exterior and interior parameter values; null when none of
	 * the three has parameters.
	 */
	public int [] parametersDataBuffer = null;
	/**
	 * One double per effect parameter, with INT values widened; it holds at most seven and
	 * createEffectParamBuffer throws past that.
	 */
	public double [] effectParamValueBuffer = new double[7];

	/**
	 * x, y and transformation must exist before setDefault, which writes into them with set and
	 * reset instead of replacing them.
	 */
	public Location() {
		x = new LongDouble(32);
		y = new LongDouble(32);
		transformation = new Transformation();
		setDefault();
	}

	/**
	 * Unlike cloneWithBuffers, this constructor gives the new location its own copies of both
	 * buffer arrays.
	 */
	public Location(Location src) {
		copyFrom(src, false);
	}
	
	/**
	 * The two buffer arrays are shared with src, so writing into an element of one location's
	 * buffer is seen by the other; the remaining mutable parts are new objects.
	 */
	public static Location cloneWithBuffers(Location src) {
		Location loc = new Location();
		loc.copyFrom(src, true);
		return loc;
	}

	/**
	 * The fractal and effect objects are shared references, while parameter values, coordinates,
	 * transformation and both paints are rebuilt as new objects from src's.
	 */
	public void copyFrom(Location src, boolean copyBuffers) {
		version = src.version;
		fractal = src.fractal;
		fractalParamValues = new ParamValues(src.fractalParamValues);
		x = new LongDouble(src.x);
		y = new LongDouble(src.y);
		transformation = new Transformation(src.transformation);
		juliaMode = src.juliaMode;
		juliaX = src.juliaX;
		juliaY = src.juliaY;
		zoom = src.zoom;
		controlDetailLevel = src.controlDetailLevel;
		detailLevel = src.detailLevel;
		iterationLimit = src.iterationLimit;
		extPaint = new LocationPaint(src.extPaint);
		intPaint = new LocationPaint(src.intPaint);
		effect = src.effect;
		effectParamValues = new ParamValues(src.effectParamValues);
		aggregationType = src.aggregationType;
		
		// true shares src's arrays; false gives this location its own clones.
		if (copyBuffers) {
			parametersDataBuffer = src.parametersDataBuffer;
			effectParamValueBuffer = src.effectParamValueBuffer;
		} else {
			if (src.parametersDataBuffer != null)
				parametersDataBuffer = src.parametersDataBuffer.clone();
			else
				parametersDataBuffer = null;
			
			if (src.effectParamValueBuffer != null)
				effectParamValueBuffer = src.effectParamValueBuffer.clone();
			else
				effect = null;
		}
	}
	
	/**
	 * A new paint mode brings a different parameter list, so the combined data buffer is rebuilt.
	 */
	public void setPaintMode(AreaType areaType, PaintMode paintMode) {
		if (areaType == AreaType.EXTERIOR) {
			extPaint.setPaintMode(paintMode);
		} else {
			intPaint.setPaintMode(paintMode);			
		}
		createParametersDataBuffer();
	}

	/**
	 * Each parameter setter ends by rebuilding the buffer so it reflects the new value.
	 */
	public void setFractalParamValue(String key, TypedValue value) {
		fractalParamValues.setValue(key, value);
		createParametersDataBuffer();
	}

	public void setPaintModeParamValue(AreaType areaType, String key, TypedValue value) {
		if (areaType == AreaType.EXTERIOR) {
			extPaint.paramValues.setValue(key, value);
		} else {
			intPaint.paramValues.setValue(key, value);			
		}
		createParametersDataBuffer();
	}

	/**
	 * Checks each value set against the current fractal and paint mode parameter lists, then
	 * rebuilds the buffer from the result.
	 */
	public void validateParameterValues() {
		fractalParamValues.validateValues(fractal.parameters);
		extPaint.paramValues.validateValues(extPaint.paintMode.parameters);
		intPaint.paramValues.validateValues(intPaint.paintMode.parameters);
		createParametersDataBuffer();
	}
	
	/**
	 * Parameter values are reset to the new effect's defaults before the buffer is filled; effect
	 * must not be null because its parameter list is read.
	 */
	public void setEffect(Effect effect) {
		this.effect = effect;
		effectParamValues = ParamValues.createDefaults(effect.parameters);
		createEffectParamBuffer();
	}
	
	public void setEffectParamValue(String key, TypedValue value) {
		effectParamValues.setValue(key, value);
		createEffectParamBuffer();
	}
	
	/**
	 * Wraps the number as a TypedValue and rebuilds the effect buffer.
	 */
	public void setEffectParamValue(String key, double doubleValue) {
		setEffectParamValue(key, new TypedValue(doubleValue));
	}

	public void setEffectParamValue(String key, int intValue) {
		setEffectParamValue(key, new TypedValue(intValue));
	}

	/**
	 * Stores a new ParamValues built from the argument, so later changes to the argument object do
	 * not reach this location's own value set.
	 */
	public void setEffectParamValues(ParamValues effectParamValues) {
		this.effectParamValues = new ParamValues(effectParamValues);
		createEffectParamBuffer();
	}
	
	/**
	 * Values are written in the order of effect.parameters; INT values go in as their integer,
	 * others as doubleReValue. Slots past the effect's count keep whatever they held, e.g. a
	 * two-parameter effect writes slots 0 and 1 and leaves 2 to 6 unchanged.
	 */
	private void createEffectParamBuffer() {
		int i = 0;
		for (TypedValue value : effectParamValues.getValues(effect.parameters)) {
			// The check comes before the write, so the eighth value throws instead of overrunning
			// the seven-slot array.
			if (i >= 7) {
				throw new RuntimeException("Too many parameter values");
			}
			effectParamValueBuffer[i++] = (value.dataType == DataType.INT) ? value.intValue : value.doubleReValue;
		}
	}
	
	/**
	 * Identity comparison against the NONE instance.
	 */
	public boolean hasEffect() {
		return (effect != BuiltInEffect.NONE.effect);
	}

	/**
	 * setEffect must come after the fields it relies on, and setFractalDefaults comes last because
	 * it overwrites the coordinates, zoom, detail level, palettes, paint modes and parameter
	 * values with Mandelbrot's. juliaMode is cleared here because setFractalDefaults can only
	 * switch it on.
	 */
	public void setDefault() {
		fractal = BuiltInFractal.MANDELBROT.fractal;
		x.set(0.);
		y.set(0.);
		zoom = 1.;
		transformation.reset();

		version = CURRENT_LOCATION_VERSION;

		controlDetailLevel = true;
		detailLevel = DEFAULT_DETAIL_LEVEL;
		juliaMode = false;
		juliaY = 1.;
		juliaX = 1.;
		extPaint = new LocationPaint(AreaType.EXTERIOR);
		intPaint = new LocationPaint(AreaType.INTERIOR);
		iterationLimit = Settings.iterationLimit;
		setEffect(BuiltInEffect.NONE.effect);
		effectParamValues = ParamValues.createDefaults(effect.parameters);
		setFractalDefaults(fractal);
	}
	
	/** Sets the given fractal with its default coordinates, detail level, palettes, paint modes and parameter values. */
	public void setFractalDefaults(Fractal fractal) {
		// juliaMode is only ever switched on here, so a fractal without a default Julia mode keeps
		// the previous juliaMode and constants.
		this.fractal = fractal;
		x.set(fractal.defaultX);
		y.set(fractal.defaultY);
		zoom = fractal.defaultZoom;
		
		if (fractal.defaultJuliaMode) {
			juliaMode = true;
			juliaX = fractal.defaultJuliaX;
			juliaY = fractal.defaultJuliaY;
		}
		
		extPaint.paletteNumber = fractal.defaultPaletteNumber;
		// Lyapunov fractals use an iteration limit (300) instead of a detail level; every other
		// fractal gets its default detail level and detail-level control.
		if (fractal.isLyapunov()) {
			controlDetailLevel = false;
			iterationLimit = getDefaultDetailLevelForFractalType(fractal);
		} else {
			controlDetailLevel = true;
			detailLevel = getDefaultDetailLevelForFractalType(fractal);
		}
		
		// Must follow the exterior palette assignment above, since the interior default is derived
		// from the exterior palette number.
		setDefaultInteriorPalette();
		
		setDefaultPaintMode(AreaType.EXTERIOR);
		setDefaultPaintMode(AreaType.INTERIOR);
		fractalParamValues = ParamValues.createDefaults(fractal.parameters);
		createParametersDataBuffer();
	}
	
	/**
	 * Defaults are chosen by fractal identity: Lyapunov gets SOLID outside and LYAPUNOV inside;
	 * the two magnet fractals and DONUTBROT get ORBIT; the Newton-type fractals get ROOT;
	 * everything else gets LOG_ITERATION outside and SOLID inside.
	 */
	private void setDefaultPaintMode(AreaType areaType) {
		switch (areaType) {
		case EXTERIOR :
			if (fractal.isLyapunov()) {
				extPaint.setPaintMode(BuiltInPaintMode.SOLID.pm);
			} else if (fractal == BuiltInFractal.MAGNET1.fractal || fractal == BuiltInFractal.MAGNET2.fractal) {
				extPaint.setPaintMode(BuiltInPaintMode.ORBIT.pm);				
			} else if (fractal == BuiltInFractal.NEWTON1.fractal || fractal == BuiltInFractal.NEWTONBROT.fractal || 
					fractal == BuiltInFractal.NEWTON_PARAM.fractal || fractal == BuiltInFractal.NEWTON3.fractal || 
					fractal == BuiltInFractal.LAMBERT_NEWTON.fractal || fractal == BuiltInFractal.NEWTON_HINES.fractal) {
				extPaint.setPaintMode(BuiltInPaintMode.ROOT.pm);				
			} else if (fractal == BuiltInFractal.DONUTBROT.fractal) {
				extPaint.setPaintMode(BuiltInPaintMode.ORBIT.pm);				
			} else {
				extPaint.setPaintMode(BuiltInPaintMode.LOG_ITERATION.pm);
			}
			break;
		case INTERIOR :
			if (fractal.isLyapunov()) {
				intPaint.setPaintMode(BuiltInPaintMode.LYAPUNOV.pm);
			} else {
				intPaint.setPaintMode(BuiltInPaintMode.SOLID.pm);				
			}
			break;
		default :
			break;
		}

	}
	
    // Returns true if some change has been made.
    public boolean setDefaultCoordinates() {
		// A Julia view of a fractal whose default is not Julia resets to (0, 0) and the default
		// zoom rather than to the fractal's default x/y. GENERIC_PHOENIX always reports a change,
		// after refreshing its Julia constants from p. Other fractals compare x and y with a 0.001
		// tolerance and zoom exactly, so an x off by 0.0005 with equal zoom returns false and
		// changes nothing.
		if (juliaMode && ! fractal.defaultJuliaMode) {
			// Mandelbrot from Julia
			if (x.getDouble() == 0. && y.getDouble() == 0. && zoom == fractal.defaultZoom) {
				return false;
			} else {
				x.set(0.);
				y.set(0.);
				zoom = fractal.defaultZoom;
				return true;
			}
		} else {
			// Normal mode
			if (fractal == BuiltInFractal.GENERIC_PHOENIX.fractal) {
				setDefaultJuliaXY(); // Look for static coordinates for p=0..10
				x.set(fractal.defaultX);
				y.set(fractal.defaultY);
				zoom = fractal.defaultZoom;
				return true;
			} else {
				if (Math.abs(x.getDouble() - fractal.defaultX) > 0.001 ||
						Math.abs(y.getDouble() - fractal.defaultY) > 0.001 ||
						zoom != fractal.defaultZoom) {
					x.set(fractal.defaultX);
					y.set(fractal.defaultY);
					zoom = fractal.defaultZoom;
					return true;
				} else {
					return false;
				}
			}
		}
	}
	
	// For known fractal.parameters there are special rules for creating Julia coordinates
	private static final double GENERIC_PHOENIX_DEFAULT_JULIA_X [] = { 0., 0., 0.56667, 0.598, 0.726, 0.800, 0.86, 0.906, 0.941, 0.971, 0.9985 };
	private static final double GENERIC_PHOENIX_DEFAULT_JULIA_Y [] = { 0., 0., -0.5, -0.334, -0.365, -0.370, -0.37, -0.37, -0.37, -0.37, -0.37 };
	
	/**
	 * For GENERIC_PHOENIX the constants are read from the tables above indexed by p, whose valid
	 * indexes are 0 to 10; a missing p counts as 3, giving (0.598, -0.334). Other fractals take
	 * their own defaults.
	 */
	public void setDefaultJuliaXY() {
		if (fractal == BuiltInFractal.GENERIC_PHOENIX.fractal) {
			TypedValue p = fractalParamValues.getValue("p");
			int ip = (p == null) ? 3 : p.intValue;
			juliaX = GENERIC_PHOENIX_DEFAULT_JULIA_X[ip];
			juliaY = GENERIC_PHOENIX_DEFAULT_JULIA_Y[ip];
		} else {
			juliaX = fractal.defaultJuliaX;
			juliaY = fractal.defaultJuliaY;
		}
	}
	
	/**
	 * Returns 300 for Lyapunov fractals (callers use it as an iteration limit), 20 or 50 for the
	 * listed built-in fractals, and DEFAULT_DETAIL_LEVEL for the rest, including ids that map to
	 * no built-in fractal.
	 */
	public static int getDefaultDetailLevelForFractalType(Fractal fractal) {
		if (fractal.isLyapunov())
			return 300;
		BuiltInFractal type = FractalManager.getBuiltInFractalById(fractal.fractalId);
		if (type != null) {
			switch (type) {
			case COLLATZ :
			case GENERIC_COLLATZ :
			case INV_COLLATZ :
			case MONSTERBALL :
			case DONUTBROT :
			case PAPER_CUT :
			case PAPER_CUT2 :
			case MANDELBOX :
			case LOGBROT :
				return 20;
			case TETRA :
			case TETRA_INVERTED :
			case TETRA_PACMAN :
			case BAOBABS :
				return 50;
			default :
			}
		}
		return DEFAULT_DETAIL_LEVEL;
	}
	
	// Compares this location with newLocation and decides what type of operations have to be done to draw the new location.
	// The current location is stored in this instance.
	public Request.Type compare(Location newLocation) {
		// this holds the current location and newLocation the request. Checks run from most to
		// least costly outcome: fractal, position, zoom, Julia or transformation differences give
		// REPLACE; the Julia constants count only when both sides are in Julia mode.
		if (newLocation.fractal != fractal ||
		    ! newLocation.x.isEqual(x) ||
		    ! newLocation.y.isEqual(y) ||
		    newLocation.zoom != zoom ||
		    newLocation.juliaMode != juliaMode ||
		    juliaMode && (newLocation.juliaX != juliaX || newLocation.juliaY != juliaY) ||
		    ! newLocation.transformation.isEqual(transformation)) {
			return Request.Type.REPLACE;
		}
		// Reached only when both use the same fractal, so the current fractal's parameter list is
		// valid for both value sets.
		if (! newLocation.fractalParamValues.equals(fractalParamValues, fractal.parameters)) {
			return Request.Type.REPLACE;
		}
		if (newLocation.controlDetailLevel != controlDetailLevel) {
			return Request.Type.CHANGE;
		}
		// Only the active setting is compared: when both use detail-level control, a differing
		// iterationLimit alone does not produce CHANGE.
		if (newLocation.controlDetailLevel && newLocation.detailLevel != detailLevel ||
		    !newLocation.controlDetailLevel && newLocation.iterationLimit != iterationLimit) {
			return Request.Type.CHANGE;
		}
		Request.Type extType = newLocation.extPaint.compare(extPaint);
		Request.Type intType = newLocation.intPaint.compare(intPaint);
		// Stays null unless the effect object differs or the same non-NONE effect has different
		// parameter values; the NONE effect's values are never compared.
		Request.Type effType = null;
		if (newLocation.effect != effect) {
			effType = Request.Type.REPAINT;
		} else if (effect != BuiltInEffect.NONE.effect &&
				! newLocation.effectParamValues.equals(effectParamValues, effect.parameters)) {
			effType = Request.Type.REPAINT;
		}
		// CHANGE outranks REPAINT, so a CHANGE from either paint together with a REPAINT from the
		// effect yields CHANGE; null means nothing visible differs.
		if (extType == Request.Type.CHANGE || intType == Request.Type.CHANGE || aggregationType != newLocation.aggregationType) {
			return Request.Type.CHANGE;
		}
		if (extType == Request.Type.REPAINT || intType == Request.Type.REPAINT || effType == Request.Type.REPAINT) {
			return Request.Type.REPAINT;
		}
		return null;
	}

	/**
	 * Returns true if the location represent the same coordinates and zoom (maybe after rotation)
	 * @param loc Location to be compared
	 * @return True if the location represent the same coordinates and zoom
	 */
	public boolean isTheSameSpotAs(Location loc) {
		// Transformation, Julia settings, parameter values and paint are ignored.
		return (fractal == loc.fractal && zoom == loc.zoom && x.isEqual(loc.x) && y.isEqual(loc.y));
	}

	/**
	 * Normalizes both transformations in place before comparing, so the argument is modified too.
	 */
	public boolean hasTheSameRotationAngleAs(Location loc) {
		transformation.normalize();
		loc.transformation.normalize();
		return (transformation.rotationAngle == loc.transformation.rotationAngle);
	}

	/** This method removes unnecessary data, not taken into account when comparing request with current location. */
	public void reduceForSave() {
		extPaint.reduceForSave();
		intPaint.reduceForSave();
	}
	
	/**
	 * Works on a copy so this location is untouched: the reduced copy is packed, stripped of
	 * advanced features and packed again, and any difference between the two strings means an
	 * advanced feature is in use.
	 */
	public boolean usesAdvancedFeatures() {
		Location tmpLocation = new Location(this);
		tmpLocation.reduceForSave();
		String packedStr = tmpLocation.pack();
		tmpLocation.removeAdvancedFeatures();
		return ! packedStr.equals(tmpLocation.pack());
	}

	/** Removes advanced features (palettes and paint modes except the default ones). */
	public void removeAdvancedFeatures() {
		// Lyapunov fractals reset the exterior paint and iteration limit, since their interior is
		// fixed to LYAPUNOV; other fractals reset the interior paint and detail level. In both
		// cases Julia mode returns to the fractal's default.
		if (fractal.isLyapunov()) {
			extPaint.setPaintMode(BuiltInPaintMode.SOLID.pm);
			extPaint.paletteNumber = 0;
			extPaint.autoAdjust = true;
			extPaint.length = 1;
			extPaint.offset = 0;
			controlDetailLevel = false;
			iterationLimit = getDefaultDetailLevelForFractalType(fractal);
		} else {
			intPaint.setPaintMode(BuiltInPaintMode.SOLID.pm);
			intPaint.autoAdjust = true;
			intPaint.length = 1;
			intPaint.offset = 0;
			setDefaultInteriorPalette();
			// Switching back to detail-level control also restores the iteration limit from
			// Settings.
			if (! controlDetailLevel) {
				controlDetailLevel = true;
				iterationLimit = Settings.iterationLimit;
			}
			detailLevel = getDefaultDetailLevelForFractalType(fractal);
		}
		juliaMode = fractal.defaultJuliaMode;
		if (juliaMode) {
			setDefaultJuliaXY();
		}
	}

	/** Reports if the current location uses some premium features. */
	public boolean usesPremiumFeatures() {
		// A Julia mode that differs from the fractal's default counts as premium, except for the
		// Mandelbrot fractal.
		boolean nonNativeJulia = (fractal != BuiltInFractal.MANDELBROT.fractal) && (juliaMode != fractal.defaultJuliaMode);
		return (effect.isPremium(effectParamValues) ||
				fractal.isPremium(fractalParamValues) ||
				extPaint.paintMode.isPremium() ||
				intPaint.paintMode.isPremium() ||
				nonNativeJulia);
	}
	
	/** Reports if the current location uses some custom content (custom fractal, custom palette, custom paint mode). */
	public boolean usesCustomContent() {
		// True if any of the fractal, either palette number or either paint mode is custom.
		return (fractal.type == Fractal.Type.CUSTOM ||
				PaletteManager.isPaletteCustom(extPaint.paletteNumber) || PaletteManager.isPaletteCustom(intPaint.paletteNumber) ||
				extPaint.paintMode.type == PaintMode.Type.CUSTOM ||
				intPaint.paintMode.type == PaintMode.Type.CUSTOM);
	}
	
	/**
	 * Values are written in a fixed order, fractal then exterior then interior, each call
	 * returning the next free offset, so any reader must use the same order. If the fractal takes
	 * 4 ints and the exterior 2, the interior starts at offset 6.
	 */
	public void createParametersDataBuffer() {
		if (fractal.parameters.size() > 0 || extPaint.paintMode.parameters.size() > 0 || intPaint.paintMode.parameters.size() > 0) {
			int offset = 0;
			offset = Program.putParameterValuesIntoBuffer(fractalParamValues.getValues(fractal.parameters), mTmpParametersDataBuffer, offset);
			offset = Program.putParameterValuesIntoBuffer(extPaint.paramValues.getValues(extPaint.paintMode.parameters), mTmpParametersDataBuffer, offset);
			offset = Program.putParameterValuesIntoBuffer(intPaint.paramValues.getValues(intPaint.paintMode.parameters), mTmpParametersDataBuffer, offset);
			// Copying into an exactly sized array makes the buffer's length equal to the number of
			// ints used.
			parametersDataBuffer = new int[offset];
			System.arraycopy(mTmpParametersDataBuffer, 0, parametersDataBuffer, 0, offset);
		} else {
			parametersDataBuffer = null;
		}
	}
	
	/**
	 * True only for palette number 0 or 999 with auto-adjust on and an ITERATION or LOG_ITERATION
	 * exterior paint mode.
	 */
	public boolean isDynamicFire() {
		return (extPaint.paletteNumber == 0 || extPaint.paletteNumber == 999) &&
				extPaint.autoAdjust && (extPaint.paintMode == BuiltInPaintMode.ITERATION.pm || extPaint.paintMode == BuiltInPaintMode.LOG_ITERATION.pm);
	}
	
	/** Returns 0 for fractals without long double support or when double precision is enough; otherwise the number of 32 bit chunks. */
	public int computePrecision(int scrwidth, int minPrecision) {
		// The 4.0 span is divided by screen width and zoom to get one pixel's width. At width 4096
		// and zoom 1 that is 2^-10, giving 12 bits and precision 0; at zoom 2^50 it is 2^-60,
		// giving 62 bits and ceil(62 / 32) = 2 chunks.
		if (! fractal.longDoubleSupported) {
			return 0;
		}
		
		// Bits needed to tell neighbouring pixels apart at the current zoom, plus a margin of two
		final double pixelWidthWithDefaultZoom = 4.0 / scrwidth / zoom;
		final int bits = (int) Math.ceil(-Math.log(pixelWidthWithDefaultZoom) / Math.log(2.)) + 2;
		int precision = (bits <= 53) ? 0 : (bits / 32) + ((bits % 32 == 0) ? 0 : 1);
		
		// minPrecision applies only when the bits already fill the current capacity (53 for
		// precision 0, otherwise precision * 32). 53 bits lifts precision 0 to minPrecision, but
		// 20 bits stays at 0 and 62 bits stays at 2.
		if (precision < minPrecision && bits >= ((precision == 0) ? 53 : precision * 32)) {
			precision = minPrecision;
		}
		
		return precision;
	}
	
	@Override
	public String toString() {
		// Julia constants are added to the text only in Julia mode.
		String extra = "";
		if (juliaMode) {
			extra = String.format(Locale.US, " julia=(%.4e, %.4e)", juliaX, juliaY);
		}
		String paramValuesText = fractal.toString() + fractalParamValues.toString();
		if (aggregationType != null) {
			paramValuesText += String.format("  [%s]", aggregationType.toString());
		}
		return String.format(Locale.US, "%s x=%9.7f y=%9.7f zoom=%.3e%s ctrlDet=%d DL=%d IT=%d EXT=(m%d, %d%s, %.4e:%.3f%s) INT=(m%d, %d%s, %.4e:%.3f%s)", 
				paramValuesText, x.getDouble(), y.getDouble(), zoom, extra, controlDetailLevel ? 1 : 0,
				detailLevel, iterationLimit, extPaint.paintMode.id, extPaint.paletteNumber, extPaint.autoAdjust ? "auto" : "", extPaint.length, extPaint.offset, extPaint.paramValues, 
				intPaint.paintMode.id, intPaint.paletteNumber, intPaint.autoAdjust ? "auto" : "", intPaint.length, intPaint.offset, intPaint.paramValues);
	}
	
	/**
	 * Tags that start each optional field after the 12 fixed ones; unpackVersion3 switches on the
	 * first character of the field.
	 */
	private static final char PACK_ATTRIBUTE_TRANSFORMATION = 'T';
	private static final char PACK_ATTRIBUTE_JULIAXY = 'J';
	private static final char PACK_ATTRIBUTE_EFFECT = 'E';
	
	/**
	 * Every successful unpack sets version to CURRENT_LOCATION_VERSION, so only locations whose
	 * version was set to something else reach the exception.
	 */
	public String pack() {
		if (version == 6 ) {
			return packVersion3();
		} else {
			throw new RuntimeException("Unexpected attempt to pack obsolete location version.");
		}
	}
	
	/**
	 * Fields: 0 version, 1 fractal id followed by its parameter string, 2 x, 3 y, 4 zoom, 5 detail
	 * or iteration value, then the exterior and interior paints, which unpackVersion3 reads as
	 * three fields each (6 to 8 and 9 to 11). Optional T, J and E fields follow.
	 */
	public String packVersion3() {
		StringBuilder locStr = new StringBuilder();
		// Coordinates are packed with at least two 32-bit chunks, using the precision needed for a
		// 4096-pixel-wide view.
		final int precision = Math.max(2, computePrecision(4096, 0));
		
		locStr.append(LongDouble.packLong(version));
		locStr.append(",");
		locStr.append(LongDouble.packLong(fractal.fractalId));
		locStr.append(fractalParamValues.pack(fractal.parameters));
		
		locStr.append(",");
		locStr.append(x.pack(precision));
		locStr.append(",");
		locStr.append(y.pack(precision));
		locStr.append(",");

		// Zoom keeps only the unbiased binary exponent and the top 11 mantissa bits, combined as
		// (exponent << 11) | mantissa, with a negative exponent written as its magnitude after a
		// '.'. Zoom 1.5 gives exponent 0 and mantissa 0x400, packed as 1024; zoom 0.5 gives '.'
		// and (1 << 11) = 2048. Lower mantissa bits are dropped.
		long zoomExpLong = Double.doubleToRawLongBits(zoom);
		long zoomExp = ((zoomExpLong >> 52) & 0x7ff) - 1023;
		long zoomMantissa = (zoomExpLong >> 41) & 0x7ff;
		if (zoomExp < 0) {
			zoomExp = -zoomExp;
			locStr.append(String.format(Locale.US, ".%s", LongDouble.packLong((zoomExp << 11) | zoomMantissa)));
			locStr.append(",");
		} else {
			locStr.append(LongDouble.packLong((zoomExp << 11) | zoomMantissa));
			locStr.append(",");
		}

		if (controlDetailLevel) {
			// The low bit records which setting is active: detail level 250 packs as 501 and
			// iteration limit 300 as 600; unpackVersion3 tests the parity.
			int packedDetailLevel = (detailLevel << 1) | 1;
			locStr.append(LongDouble.packLong(packedDetailLevel));
			locStr.append(",");
		} else {
			int packedIterationLimit = (iterationLimit << 1);
			locStr.append(LongDouble.packLong(packedIterationLimit));
			locStr.append(",");
		}
		
		locStr.append(extPaint.pack());
		locStr.append(",");

		locStr.append(intPaint.pack());
		
		// Optional values start here
		if (! transformation.isIdentity()) { // Optional attribute - position transformation
			locStr.append(",");
			locStr.append(PACK_ATTRIBUTE_TRANSFORMATION);
			locStr.append(transformation.pack());
		}
		
		// The constants are skipped only for a Julia-only fractal other than GENERIC_PHOENIX whose
		// constants equal its defaults, because unpackVersion3 restores exactly those defaults for
		// Julia-only fractals.
		if (juliaMode && (fractal.juliaSupport != Fractal.JuliaSupport.ONLY ||
				fractal == BuiltInFractal.GENERIC_PHOENIX.fractal ||
				juliaX != fractal.defaultJuliaX || juliaY != fractal.defaultJuliaY)) {
			locStr.append(",");
			locStr.append(PACK_ATTRIBUTE_JULIAXY);
			locStr.append(LongDouble.packDouble(juliaX));
			locStr.append(".");
			locStr.append(LongDouble.packDouble(juliaY));
		}
		
		// Nothing is written for the NONE effect, so unpack keeps the NONE effect from setDefault.
		if (effect != BuiltInEffect.NONE.effect) {
			locStr.append(",");
			locStr.append(PACK_ATTRIBUTE_EFFECT);
			locStr.append(LongDouble.packLong(effect.effectId));
			locStr.append(effectParamValues.pack(effect.parameters));
		}
		
		return locStr.toString();
	}

    /**
     * Exactly six fields means version 1, which has no version field; otherwise the first field is
     * the version if it is at least 2. Any other value or any parse failure returns 0.
     */
    public static int getVersion(String packedL) {
        try {
            String[] locStr = packedL.split(",");
            if (locStr.length == 6) {
                return 1;
            }
            int version = (int) LongDouble.unpackLong(locStr[0]);
            if (version >= 2) {
                return version;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public UnpackStatus unpack(String packedL) {
        UnpackStatus stat = UnpackStatus.OK;
        try {
            setDefault(); // Avoid half-state when something unexpected happens during decompression.
            int version = getVersion(packedL);
            // String.split drops trailing empty strings, so a space is appended to keep the last
            // empty field and then replaced with "": "a,b," yields three fields instead of two.
            boolean hasEmptyEnd = packedL.endsWith(",");
            String[] locStr = (hasEmptyEnd ? packedL + " " : packedL).split(",");
            if (hasEmptyEnd) {
                locStr[locStr.length - 1] = "";
            }

            // Version 0 means the string was not recognised; versions 3 to 6 share one reader.
            switch (version) {
                case 0 :
                    setDefault();
                    stat = UnpackStatus.ERROR;
                    break;
                case 1 :
                    unpackVersion1(locStr);
                    break;
                case 2 :
                    unpackVersion2(locStr);
                    break;
                default :
                    if (version <= CURRENT_LOCATION_VERSION) {
                        unpackVersion3(locStr);
                    } else { // version > CURRENT_LOCATION_VERSION
                        // Do not unpack something that may have partial or damaged values.
                        setDefault();
                        stat = UnpackStatus.FROM_THE_NEWER_VERSION;
                    }
                    break;
            }
        } catch (Exception e) {
            setDefault();
            return UnpackStatus.ERROR;
        }

        // Needed because the unpackers change parameter values directly after setFractalDefaults
        // built the buffer from defaults.
        createParametersDataBuffer();
        return stat;
    }

    /**
     * The premium check runs only on an OK result; without premium, a location using premium
     * features is replaced by defaults and reported as PREMIUM.
     */
    public UnpackStatus unpackCheckPremium(String packedL) {
        UnpackStatus stat = unpack(packedL);
        if (stat == UnpackStatus.OK && (! Settings.premium()) && usesPremiumFeatures()) {
            setDefault();
            stat = UnpackStatus.PREMIUM;
        }
        return stat;
    }

	/**
	 * Version 1 holds six fields: x, y, zoom, palette (clamped to 0..6), scale (clamped to
	 * 10..10000) and iteration limit, always for Mandelbrot with ITERATION paint. Palette 0
	 * becomes an auto-adjusting palette with the scale reused as the detail level; any other
	 * palette keeps a fixed length and iteration-limit control.
	 */
	private void unpackVersion1(String locStr[]) {
		setDefault();
		setFractalDefaults(BuiltInFractal.MANDELBROT.fractal);
		x.unpack(locStr[0]);
		y.unpack(locStr[1]);

		// Zoom for legacy packings
		long zoomPack = LongDouble.unpackLong(locStr[2]);
		// Same bit layout as packVersion3, but with a signed exponent in one number read by
		// arithmetic shift: 1024 gives exponent 0 and mantissa 0x400, i.e. 1.5. The result is
		// clamped to the fractal's zoom range.
		zoom = Math.max(fractal.minZoom, Math.min(fractal.maxZoom, Double.longBitsToDouble(((zoomPack & 0x7ff) << 41) | (((zoomPack >> 11) + 1023) << 52))));

		extPaint.setPaintMode(BuiltInPaintMode.ITERATION.pm);
		extPaint.paletteNumber = Math.max(0, Math.min(6, Integer.parseInt(locStr[3])));
		int scale = Math.max(10, Math.min(10000, (int) LongDouble.unpackLong(locStr[4])));
		extPaint.length = scale;
		iterationLimit = Math.max(MIN_ITER_LIMIT, Math.min(Settings.iterationLimit, (int) LongDouble.unpackLong(locStr[5])));

		if (extPaint.paletteNumber == 0) {
			version = CURRENT_LOCATION_VERSION;
			extPaint.autoAdjust = true;
			controlDetailLevel = true;
			detailLevel = Math.max(MIN_DETAIL_LEVEL, Math.min(Settings.iterationLimit, scale));
			extPaint.length = 1;
			iterationLimit = Settings.iterationLimit;
		} else {
			version = CURRENT_LOCATION_VERSION;
			extPaint.autoAdjust = false;
			controlDetailLevel = false;
		}
	}

	/**
	 * Inverse of the zoom encoding in packVersion3: a field starting with '.' whose number is 2048
	 * gives exponent -1 and zoom 0.5. The result is clamped to the fractal's zoom range.
	 */
	private void unpackZoom(String zoomStr) {
		long zoomExp, zoomMantissa;
		long packedZoom;
		if (zoomStr.charAt(0) == '.') {
			// Negative zoom exponent (below 2^0)
			packedZoom = LongDouble.unpackLong(zoomStr.substring(1));
			zoomExp = (packedZoom >> 11) & 0x7ff;
			zoomExp = -zoomExp; // Negative
		} else {
			packedZoom = LongDouble.unpackLong(zoomStr);
			zoomExp = (packedZoom >> 11) & 0x7ff;
		}
		zoomMantissa = packedZoom & 0x7ff;
		zoom = Double.longBitsToDouble(((zoomExp + 1023) << 52) | (zoomMantissa << 41));
		zoom = Math.max(fractal.minZoom, Math.min(fractal.maxZoom, zoom));
	}
	
	/**
	 * An interior left in ITERATION mode is replaced by auto-adjusting SOLID paint with the
	 * default interior palette.
	 */
	private void fixNoneInteriorPaint() {
		if (intPaint.paintMode == BuiltInPaintMode.ITERATION.pm) {
			intPaint.setPaintMode(BuiltInPaintMode.SOLID.pm);
			intPaint.autoAdjust = true;
			setDefaultInteriorPalette();
		}
	}
	
	/**
	 * Reads the exterior palette number, so it must run after that is set: exterior 0, 5, 29 or 39
	 * gives interior 5, anything else 0, and Lyapunov fractals always 0.
	 */
	public void setDefaultInteriorPalette() {
		if (fractal.isLyapunov()) {
			intPaint.paletteNumber = 0;
		} else if (extPaint.paletteNumber == 0 || extPaint.paletteNumber == 5 || extPaint.paletteNumber == 29 || extPaint.paletteNumber == 39) {
			intPaint.paletteNumber = 5;
		} else {
			intPaint.paletteNumber = 0;
		}		
	}
	
	// Maps fractal ids of older packings to current fractals and returns the parameter values to apply.
	private HashMap<String, TypedValue> migrateFractalTypeById(int fractalId) {
		// Ids 1, 2, 35 and 36 are redirected, and the returned map supplies parameter values that
		// replace the defaults during unpacking; id 35, for instance, becomes MANDELBROT_GENERIC
		// with p = 4. setFractalDefaults resets coordinates and paints, so callers must read x, y,
		// zoom and paint after this call.
		HashMap<String, TypedValue> parameterDefaults = new HashMap<>();
		switch (fractalId) {
			case 1 :
				fractal = FractalManager.getFractalById(1); 
				break;
			case 2 :
			case 35 :
				fractal = BuiltInFractal.MANDELBROT_GENERIC.fractal; 
				break;
			case 36 :
				fractal = BuiltInFractal.NOVA.fractal; 
				break;
			default :
				fractal = FractalManager.getFractalById(fractalId); 
		}
		setFractalDefaults(fractal);

		// It may be necessary to translate parameter values too.
		switch (fractalId) {
			case 1 :
				parameterDefaults.put("p", new TypedValue(3));
				break;
			case 2 :
			case 35 :
				parameterDefaults.put("p", new TypedValue(4));
				break;
			case 36 :
				parameterDefaults.put("x", new TypedValue(-1.));
				parameterDefaults.put("y", new TypedValue(0.));
				break;
		}
	
		return parameterDefaults;
	}
	
	/**
	 * Version 2 fields: 1 fractal id, 2 x, 3 y, 4 zoom, 5 flags, 6 exterior palette, 7 exterior
	 * scale, 8 interior palette, 9 interior scale, 10 detail or iteration value. fieldIndex walks
	 * fields 1 to 9.
	 */
	private void unpackVersion2(String locStr[]) {
		version = CURRENT_LOCATION_VERSION;

		int fieldIndex = 1;
		int fractalId = (int) LongDouble.unpackLong(locStr[fieldIndex++]);
		HashMap<String, TypedValue> parameterDefaults = migrateFractalTypeById(fractalId);
		// Version 2 has no parameter string, so values come from defaults plus the migration
		// overrides.
		fractalParamValues.unpack(fractal.parameters, null, parameterDefaults);

		x.unpack(locStr[fieldIndex++]);
		y.unpack(locStr[fieldIndex++]);

		// Zoom for legacy packings
		String zoomStr = locStr[fieldIndex++];
		unpackZoom(zoomStr);

		int flags = (int) LongDouble.unpackLong(locStr[fieldIndex++]);
		if ((flags & CONTROL_DETAIL_LIMIT) != 0) {
			controlDetailLevel = true;
			// Field 10 is read by absolute index, not via fieldIndex, because the detail value sits
			// after the palette and scale fields.
			detailLevel = Math.max(MIN_DETAIL_LEVEL, Math.min(Settings.iterationLimit, (int) LongDouble.unpackLong(locStr[10])));
			iterationLimit = Settings.iterationLimit;
		} else {
			controlDetailLevel = false;
			detailLevel = Settings.iterationLimit;
			iterationLimit = Math.max(MIN_ITER_LIMIT, Math.min(Settings.iterationLimit, (int) LongDouble.unpackLong(locStr[10])));
		}
		extPaint.autoAdjust = ((flags & EXTERIOR_DYNAMIC_PALETTE) != 0);
		intPaint.autoAdjust = ((flags & INTERIOR_DYNAMIC_PALETTE) != 0);
		// Flags 0x0249, for example, select detail-level control (bit 0), exterior mode (0x0248 >>
		// 3) = 9 and interior mode (0x0200 >> 9) = 1.
		extPaint.setPaintMode(PaintModeManager.getPaintModeById((flags & PACKED_PAINT_MODE) >> 3));
		intPaint.setPaintMode(PaintModeManager.getPaintModeById((flags & PACKED_INT_PAINT_MODE) >> 9));

		extPaint.paletteNumber = PaletteManager.unpackPaletteNumber(locStr[fieldIndex++]);
		int scale, offset;
		int legacyMax;
		// A scale field containing '.' holds scale.offset with an optional third part: offset is
		// capped at 999 and stored as thousandths, the third part is clamped to 0..1500, and 300
		// is used when it is absent. A plain field is just the scale with offset 0.
		if (locStr[fieldIndex].contains(".")) {
			// New scale pattern (optional offset and "new compact" maxLegacy)
			String scaleParts[] = locStr[fieldIndex++].split("\\.");
			scale = (int) LongDouble.unpackLong(scaleParts[0]);
			offset = Math.min(999, (int) LongDouble.unpackLong(scaleParts[1]));
			if (scaleParts.length > 2)
				legacyMax = Math.max(0, Math.min(1500, (int) LongDouble.unpackLong(scaleParts[2])));
			else
				legacyMax = 300; // "Old compact"
		} else {
			scale = (int) LongDouble.unpackLong(locStr[fieldIndex++]);
			offset = 0;
			legacyMax = 300;
		}
		// An auto-adjusting palette ignores the stored scale and offset.
		if (extPaint.autoAdjust) {
			extPaint.length = 1;
			extPaint.offset = 0;
		} else {
			extPaint.length = scale / LocationPaint.getLegacyScale(AreaType.EXTERIOR, extPaint.paintMode, legacyMax);
			extPaint.offset = 0.001 * offset;
		}

		intPaint.paletteNumber = PaletteManager.unpackPaletteNumber(locStr[fieldIndex++]);
		if (locStr[fieldIndex].contains(".")) {
			// New scale pattern (optional offset and "new compact" maxLegacy)
			String scaleParts[] = locStr[fieldIndex++].split("\\.");
			scale = (int) LongDouble.unpackLong(scaleParts[0]);
			offset = Math.min(999, (int) LongDouble.unpackLong(scaleParts[1]));
			if (scaleParts.length > 2)
				legacyMax = Math.max(0, Math.min(1500, (int) LongDouble.unpackLong(scaleParts[2])));
			else
				legacyMax = 300; // "Old compact"
		} else {
			scale = (int) LongDouble.unpackLong(locStr[fieldIndex++]);
			offset = 0;
			legacyMax = 300;
		}
		if (intPaint.autoAdjust) {
			intPaint.length = 1;
			intPaint.offset = 0;
		} else {
			intPaint.length = scale / LocationPaint.getLegacyScale(AreaType.INTERIOR, intPaint.paintMode, legacyMax);
			intPaint.offset = 0.001 * offset;
		}

		fixNoneInteriorPaint();
		
		// For Lyapunov fractals the detail value becomes the iteration limit and the two paints
		// swap sides; the interior is forced to LYAPUNOV, and an exterior left in ITERATION mode
		// becomes SOLID with palette 0.
		if (fractal.isLyapunov()) {
			iterationLimit = detailLevel;
			controlDetailLevel = false;
			LocationPaint lp = extPaint;
			extPaint = intPaint;
			intPaint = lp;
			intPaint.paintMode = BuiltInPaintMode.LYAPUNOV.pm;
			if (extPaint.paintMode == BuiltInPaintMode.ITERATION.pm) {
				extPaint.paintMode = BuiltInPaintMode.SOLID.pm;
				extPaint.autoAdjust = true;
				extPaint.paletteNumber = 0;
			}
		}
	}

	/**
	 * Versions 3 to 6 have 12 fixed fields and then tagged optional ones; fewer than 12 throws,
	 * which unpack turns into ERROR.
	 */
	public void unpackVersion3(String[] locStr) {
		if (locStr.length < 12) {
			throw new RuntimeException("Invalid location version 3 length");
		}

		version = CURRENT_LOCATION_VERSION;
		String fractalIdAndParams[] = ParamValues.splitParamStr(locStr[1]);
		HashMap<String, TypedValue> parameterDefaults = migrateFractalTypeById((int) LongDouble.unpackLong(fractalIdAndParams[0]));
		fractalParamValues.unpack(fractal.parameters, fractalIdAndParams[1], parameterDefaults);
		x.unpack(locStr[2]);
		y.unpack(locStr[3]);

		// Zoom for legacy packings
		String zoomStr = locStr[4];
		unpackZoom(zoomStr);

		// Odd means detail level, even means iteration limit: 501 gives detail level 250 and 600
		// gives iteration limit 300. The other setting keeps the value set by
		// migrateFractalTypeById.
		int detailLevelLong = (int) LongDouble.unpackLong(locStr[5]);
		if (detailLevelLong % 2 == 1) {
			controlDetailLevel = true;
			detailLevel = detailLevelLong / 2;
		} else {
			controlDetailLevel = false;
			iterationLimit = detailLevelLong / 2;
		}

		extPaint.unpack(locStr[6], locStr[7], locStr[8]);
		intPaint.unpack(locStr[9], locStr[10], locStr[11]);
		
		fixNoneInteriorPaint();
		
		// With advanced features disabled, an exterior palette flagged as default also resets the
		// interior palette to follow it.
		if (! Settings.advancedFeaturesEnabled() && extPaint.paletteSetToDefault) {
			setDefaultInteriorPalette();
		}

		// Julia state is reset before the optional fields: Julia-only fractals get their default
		// constants and others start with Julia mode off, so a J field can then override either.
		if (fractal.juliaSupport == Fractal.JuliaSupport.ONLY) {
			juliaMode = true;
			juliaX = fractal.defaultJuliaX;
			juliaY = fractal.defaultJuliaY;
		} else {
			juliaMode = false;
		}

		// Optional values start here.
		for (int i = 12; i < locStr.length; i++) {
			// An unknown tag throws, and so does an empty field since charAt(0) has no character;
			// unpack reports either as ERROR.
			switch (locStr[i].charAt(0)) {
				case PACK_ATTRIBUTE_JULIAXY :
					// A J field is ignored for fractals without Julia support; otherwise it must
					// hold exactly two '.'-separated numbers.
					if (fractal.juliaSupport != Fractal.JuliaSupport.NO) {
						juliaMode = true;
						String[] parts = locStr[i].substring(1).split("\\.");
						if (parts.length != 2) {
							throw new RuntimeException("Unexpected Julia coordinates count");
						}
						juliaX = LongDouble.unpackDouble(parts[0]);
						juliaY = LongDouble.unpackDouble(parts[1]);
					}
					break;
				case PACK_ATTRIBUTE_TRANSFORMATION :
					transformation.unpack(locStr[i].substring(1));
					break;
				case PACK_ATTRIBUTE_EFFECT :
					String[] effectStr = ParamValues.splitParamStr(locStr[i].substring(1));
					// The effect is set directly rather than through setEffect, which would reset
					// the just-unpacked values to defaults, so the buffer is rebuilt here.
					effect = BuiltInEffect.getEffectById((int)LongDouble.unpackLong(effectStr[0]));
					effectParamValues.unpack(effect.parameters, effectStr[1]);
					createEffectParamBuffer();
					break;
				default :
					throw new RuntimeException("Unknown optional attribute code");
			}
		}
	}

	/**
	 * Clamps to both zoom limits, whereas changeZoomMoveMode clamps only the upper one.
	 */
	public void changeZoom(double zoomFactor) {
		zoom = Math.min(fractal.maxZoom, Math.max(fractal.minZoom, zoom * zoomFactor));
	}

	public void changeZoomMoveMode(double zoomFactor) {
		// Limited only by maxZoom.
		zoom = Math.min(fractal.maxZoom, zoom * zoomFactor);
	}

	//Do whatever needs to be done when the zoom factor has changed.
	//This ensures that the location on the screen that was zoomed to doesn't move
	//if there is a certain rotation/transformation.
	//screenX screenY should already include the screen width/height offset.
	public void changeZoom(double zoomFactor, double screenX, double screenY) {
		// The zoom before the change is kept so dragOnZoom can compensate; if clamping leaves zoom
		// unchanged, the shift is zero.
		double origZoom = zoom;
		changeZoom(zoomFactor);	   
		dragOnZoom(origZoom, screenX, screenY);
	}

    /**
     * The screen point is mapped through the transformation into xt/yt, and the centre moves by 2
     * * t * (1 / origZoom - 1 / zoom) so that point stays put: origZoom 1, zoom 2 and xt 0.5 move
     * x by 0.5.
     */
    public void dragOnZoom(double origZoom, double screenX, double screenY) {
		transformation.applyTo(screenX, screenY);

		// We want our dragging to be independent of zoom.
	    x.add(transformation.xt * 2. * (1. / origZoom - 1. / zoom));
	    y.add(transformation.yt * 2. * (1. / origZoom - 1. / zoom));

	    limitToMaxRange();
    }

    // screenX screenY should already include the screen width/height offset.
    public void drag(double screenX, double screenY) {
		// A screen offset becomes 2 * t / zoom in fractal units, so xt 0.25 at zoom 2 moves x by
		// 0.25; the result is clamped to the fractal's range.
		transformation.applyTo(screenX, screenY);

	    x.add(transformation.xt / zoom * 2.);
	    y.add(transformation.yt / zoom * 2.);

	    limitToMaxRange();
    }

	/**
	 * Clamps each coordinate's absolute value to the fractal's maxRange.
	 */
	public void limitToMaxRange() {
		LongDouble maxRange = fractal.maxRange;
		x.limitToAbs(maxRange);
		y.limitToAbs(maxRange);
	}

	/** Checks if custom palette hasn't been deleted or changed and returns null if no changes were detected. */
	public AreaType checkAndUpdateCustomPalette() {
		// A deleted exterior palette falls back to 0 and, with advanced features disabled, the
		// interior palette to its default; a deleted interior palette falls back to 5. Changed
		// flags are not cleared here but in clearPaletteChangedStatus.
		boolean extChanged = false;
		boolean intChanged = false;
		boolean extAdjust = false;
		boolean intAdjust = false;
        
		if (extPaint.paletteNumber >= PaletteManager.FIRST_CUSTOM_PALETTE_ID) {
            Palette pal = PaletteManager.getPalette(extPaint.paletteNumber);
            if (pal == null) {
				extPaint.paletteNumber = 0; // Deleted palette
				extChanged = true;
				if (! Settings.advancedFeaturesEnabled()) {
	                // Interior palette follows the default only when advanced features are disabled.
                    setDefaultInteriorPalette();
                    intChanged = true;
                }
            } else if (pal.isChanged()) {
            	extChanged = true;
            }
		    // Only auto-adjusting sides are flagged for adjustment, so a change on non-adjusting
		    // palettes still returns a non-null AreaType with neither side set.
		    extAdjust = extChanged && extPaint.autoAdjust;
		}
		if (intPaint.paletteNumber >= PaletteManager.FIRST_CUSTOM_PALETTE_ID) {
            Palette pal = PaletteManager.getPalette(intPaint.paletteNumber);
            if (pal == null) { // Not existing custom palette
				intPaint.paletteNumber = 5; // Deleted palette
				intChanged = true;
            } else if (pal.isChanged()) {
				intChanged = true;
            }
		    intAdjust = intChanged && intPaint.autoAdjust;
		}

		if (! extChanged && ! intChanged) {
			return null;
		}
        return AreaType.create(extAdjust, intAdjust);
	}
	
	/** Checks if custom paint mode hasn't been deleted or changed and returns null if no changes were detected. */
	public AreaType checkAndUpdateCustomPaintModes() {
		// Index 0 is the exterior and 1 the interior. A deleted custom paint mode is replaced by
		// the default for its area; with palette auto-adjust disabled the result stays NONE rather
		// than null even when something changed.
		AreaType areaType = AreaType.NONE;
		boolean anyChanges = false;
		for (int i = 0; i < 2; i++) {
			LocationPaint paint = (i == 0 ? extPaint : intPaint);
			if (paint.paintMode.type == PaintMode.Type.CUSTOM) {
				boolean paintModeChanged = false;
				if (! PaintModeManager.customExists(paint.paintMode.id)) {
					setDefaultPaintMode(paint.areaType);
					paintModeChanged = true;
					if (Settings.autoAdjustPalette()) {
						areaType = AreaType.merge(areaType, paint.areaType);
					}
				} else if (paint.paintMode.changed) {
					if (Settings.autoAdjustPalette()) {
						areaType = AreaType.merge(areaType, paint.areaType);
					}
					paintModeChanged = true;
				}
				
				if (paintModeChanged) {
					anyChanges = true;
					// Values are checked against the parameter list of the replaced or changed
					// paint mode.
					paint.paramValues.validateValues(paint.paintMode.parameters);
				}
			}
		}
		
		if (anyChanges) {
			createParametersDataBuffer();
			return areaType;
		} else {
			return null;
		}
	}
	
	/** Tells that palette has been taken into account, so don't repaint the whole image if it is not necessary. */
	public void clearPaletteChangedStatus() {
		// Clearing the flags stops later checkAndUpdateCustomPalette calls from reporting the same
		// change again.
		if (extPaint.paletteNumber >= PaletteManager.FIRST_CUSTOM_PALETTE_ID) {
			Palette pal = PaletteManager.getPalette(extPaint.paletteNumber);
			if (pal != null) {
				pal.setChanged(false);
			}
		}

		if (intPaint.paletteNumber >= PaletteManager.FIRST_CUSTOM_PALETTE_ID) {
			Palette pal = PaletteManager.getPalette(intPaint.paletteNumber);
			if (pal != null) {
				pal.setChanged(false);
			}
		}
	}
	
	/**
	 * Clears changed flags of custom fractal and paint modes only; built-in ones are left alone.
	 */
	public void clearFractalAndPaintModeChangedStatus() {
		if (fractal.type == Fractal.Type.CUSTOM) {
			fractal.changed = false;
		}
		if (intPaint.paintMode.type == PaintMode.Type.CUSTOM) {
			intPaint.paintMode.changed = false;
		}
		if (extPaint.paintMode.type == PaintMode.Type.CUSTOM) {
			extPaint.paintMode.changed = false;
		}
	}
	
	/**
	 * Length and offset are taken over only for a side that auto-adjusts in both locations.
	 */
	public void mergeAdjustedPalette(Location modifiedLoc) {
		if (extPaint.autoAdjust && modifiedLoc.extPaint.autoAdjust) {
			extPaint.length = modifiedLoc.extPaint.length;
			extPaint.offset = modifiedLoc.extPaint.offset;
		}
		if (intPaint.autoAdjust && modifiedLoc.intPaint.autoAdjust) {
			intPaint.length = modifiedLoc.intPaint.length;
			intPaint.offset = modifiedLoc.intPaint.offset;
		}
	}
	
	/**
	 * When any custom definition fails to compile, shows the message, resets to defaults and
	 * returns true.
	 */
	public boolean checkCompileAndSetDefault(Context ctx) {
		String elementName = checkCompileCustomDefinitions();
		if (elementName != null) {
			BaseActivity.forceDisplayMessageLong(ctx, elementName + ".\nLocation has been set to default.");
			setDefault();
			return true;
		} else {
			return false;
		}
	}

	/** Checks if all custom definitions compile and returns an error message naming the custom element that caused the issue or null if no issues. */
	public String checkCompileCustomDefinitions() {
		// The name is updated before each getProgram call, so the message names the element whose
		// compilation threw.
		String element = "";
		try {
			if (fractal.type == Fractal.Type.CUSTOM) {
				element = "custom fractal: " + fractal.name;
				fractal.getProgram(); // Exception thrown there means compilation error.
			}
	
			if (extPaint.paintMode.type == PaintMode.Type.CUSTOM) {
				element = "custom paint mode: " + extPaint.paintMode.name;
				extPaint.paintMode.getProgram(); // Exception thrown there means compilation error.
			}
			if (intPaint.paintMode.type == PaintMode.Type.CUSTOM) {
				element = "custom paint mode: " + intPaint.paintMode.name;
				intPaint.paintMode.getProgram(); // Exception thrown there means compilation error.
			}
		} catch (Exception e) {
			return "Unexpected definition error of " + element;
		}
		return null;
	}
	
	/**
	 * The active detail value is stored under the iterationLimit key whichever setting it is, the
	 * Julia constants only in Julia mode, and parameter values as packed strings.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject locationJSON = new JSONObject();
		
		locationJSON.put(JSON_FRACTAL_TYPE_ID, fractal.fractalId);
		locationJSON.put(JSON_FRACTAL_PARAM_VALUES, fractalParamValues.pack(fractal.parameters));
		locationJSON.put(JSON_X, x.toJSON());
		locationJSON.put(JSON_Y, y.toJSON());
		locationJSON.put(JSON_ZOOM, zoom);
		locationJSON.put(JSON_TRANSFORMATION, transformation.pack());
		locationJSON.put(JSON_JULIA_MODE, juliaMode);
		if (juliaMode) {
			locationJSON.put(JSON_JULIA_X, juliaX);
			locationJSON.put(JSON_JULIA_Y, juliaY);
		}
		locationJSON.put(JSON_CONTROL_DETAIL_LEVEL, controlDetailLevel);
		locationJSON.put(JSON_ITERATION_LIMIT, controlDetailLevel ? detailLevel : iterationLimit);
		locationJSON.put(JSON_EXT_PAINT, extPaint.toJSON());
		locationJSON.put(JSON_INT_PAINT, intPaint.toJSON());
		locationJSON.put(JSON_EFFECT_ID, effect.effectId);
		locationJSON.put(JSON_EFFECT_PARAM_VALUES, effectParamValues.pack(effect.parameters));
		
		return locationJSON;
	}
	
	/**
	 * Rebuilds a location from JSON and returns its packed string plus whether it uses premium
	 * features. An unknown fractal or effect id, or a zoom outside the fractal's range, throws
	 * JSONException, while coordinates outside the range are clamped instead.
	 */
	public static Pair<String, Boolean> packedFromJSON(JSONObject locationJSON, JSONShare.Attributes attributes) throws JSONException {
		Location location = new Location();
		
		Fractal fractal = attributes.getFactalById(locationJSON.getInt(JSON_FRACTAL_TYPE_ID));
		if (fractal == null) {
			throw new JSONException("Invalid fractal id");
		}
		// Defaults are applied first so fields the JSON does not override keep the fractal's
		// defaults.
		location.setFractalDefaults(fractal);
		location.fractalParamValues.unpack(fractal.parameters, locationJSON.getString(JSON_FRACTAL_PARAM_VALUES));
		
		location.x = LongDouble.fromJSON(locationJSON.getJSONObject(JSON_X));
		location.y = LongDouble.fromJSON(locationJSON.getJSONObject(JSON_Y));
		location.limitToMaxRange();

		location.zoom = locationJSON.getDouble(JSON_ZOOM);
		if (location.zoom < fractal.minZoom || location.zoom > fractal.maxZoom) {
			throw new JSONException("Invalid zoom");
		}

		location.transformation.unpack(locationJSON.getString(JSON_TRANSFORMATION));

		location.juliaMode = locationJSON.getBoolean(JSON_JULIA_MODE);
		if (location.juliaMode) {
			location.juliaX = locationJSON.getDouble(JSON_JULIA_X);
			location.juliaY = locationJSON.getDouble(JSON_JULIA_Y);
		}
		
		location.controlDetailLevel = locationJSON.getBoolean(JSON_CONTROL_DETAIL_LEVEL);
		int iterationLimitOrDetailLevel = locationJSON.getInt(JSON_ITERATION_LIMIT);
		if (location.controlDetailLevel) {
			location.detailLevel = iterationLimitOrDetailLevel;
		} else {
			location.iterationLimit = iterationLimitOrDetailLevel;
		}
		
		location.extPaint = LocationPaint.fromJSON(locationJSON.getJSONObject(JSON_EXT_PAINT), AreaType.EXTERIOR, attributes);
		location.intPaint = LocationPaint.fromJSON(locationJSON.getJSONObject(JSON_INT_PAINT), AreaType.INTERIOR, attributes);
		
		Effect effect = BuiltInEffect.getEffectById(locationJSON.getInt(JSON_EFFECT_ID));
		if (effect == null) {
			throw new JSONException("Invalid effect id");
		}
		// setEffect installs the effect with default values, which the stored values then replace.
		location.setEffect(effect);
		location.effectParamValues.unpack(location.effect.parameters, locationJSON.getString(JSON_EFFECT_PARAM_VALUES));

		return new Pair<>(location.pack(), location.usesPremiumFeatures());
	}
}
