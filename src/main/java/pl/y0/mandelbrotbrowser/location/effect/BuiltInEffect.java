/*
 * Defines the fixed catalogue of built-in image effects: each enum constant wraps one configured
 * Effect carrying a numeric id, a display name and description, its parameter list, and flags such
 * as distortion, elevation use, premium status and randomizer group. When the class initializes, a
 * static block indexes every Effect by its id into two arrays, so callers holding a stored id can
 * get back the Effect or the constant in constant time. Only BLUR supplies Java-side behaviour,
 * driving a shared RenderScript blur script through setIntrinsicParameters and then runIntrinsic.
 * The randomizer pool is rebuilt on each call from the premium setting and each group's weight.
 */
package pl.y0.mandelbrotbrowser.location.effect;

import android.renderscript.Allocation;

import java.util.LinkedList;
import java.util.List;

import pl.y0.mandelbrotbrowser.compute.Request;
import pl.y0.mandelbrotbrowser.compute.RsManager;
import pl.y0.mandelbrotbrowser.location.param.Parameter;
import pl.y0.mandelbrotbrowser.mblan.DataType;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.tools.ScrollBar;

/**
 * Constant order here is the order getEffectArray returns, while the id passed to each Effect is
 * what the lookups use; the two are unrelated, so reordering constants changes list order but not
 * id resolution.
 */
public enum BuiltInEffect {
	/**
	 * Ids across all constants run from 0 to 30 with no gaps or repeats, and the id-indexed arrays
	 * below rely on that: a new effect must take an id equal to the current constant count, or the
	 * static block indexes past the array end and class initialization fails.
	 */
	NONE(new Effect(0, "None", "No filter")
		.setIsPremium(false)
		.setRandomizeGroup(Effect.RandomizeGroup.D)
	),


	/**
	 * Gamma uses a base-10 logarithmic scroll scale because its range of 0.05 to 20 spans a factor
	 * of 400, where a linear bar would squeeze the values below 1 into a tiny stretch.
	 */
	ADJUST(new Effect(4, "Adjust color", "Adjust contrast, brightness, saturation, hue, gamma")
		.addParameter(new Parameter(DataType.DOUBLE, "contr", "Contrast").setRange(-1.0, 1.0, 0.5).setThumbnailDefault(0.7).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "bright", "Brightness").setRange(0.0, 1.0, 0.5).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "sat", "Saturation").setRange(-2.0, 2.0, 1.0).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "hue", "Hue shift").setRange(0.0, 359.9, 0.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "gamma", "Gamma").setRange(0.05, 20.0, 1.0).setPrecision(3).setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10))
		.enableResetAction()
		.setIsPremium(false)
		.setRandomizeGroup(Effect.RandomizeGroup.C)
	),

	/**
	 * The three Light constants declare the same seven parameters with the same ranges; this one
	 * and LIGHT_ITER call setUsesElevation while LIGHT_LUM does not, and only this one of the
	 * three is marked non-premium.
	 */
	LIGHT_DIST(new Effect(24, "Light", "Phong reflection model (paint value based elevation)")
		.addParameter(new Parameter(DataType.DOUBLE, "dir", "Light direction").setRange(0.0, 360.0, 60.0).setThumbnailDefault(225.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "angle", "Light angle").setRange(0.0, 90.0, 45.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "light", "Light intensity").setRange(0.0, 2.0, 1.0).setThumbnailDefault(1.0).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "depth", "Surface depth").setRange(0.0, 10.0, 0.5).setScaleType(ScrollBar.ScaleType.SQRT).setPrecision(3).setThumbnailDefault(4.0))
		.addParameter(new Parameter(DataType.DOUBLE, "ambient", "Ambient light").setRange(0.0, 1.0, 0.25).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "refl", "Reflection intensity").setRange(0.0, 2.0, 0.5).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "shine", "Shininess").setRange(1.0, 100.0, 10.0).setThumbnailDefault(15.0).setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10).setPrecision(2))
		.setUsesElevation()
		.enableResetAction()
		.setIsPremium(false)
		.setRandomizeGroup(Effect.RandomizeGroup.A)
	),

	/**
	 * Matches LIGHT_DIST apart from its id and texts, and it keeps the Effect default for premium
	 * status, since setIsPremium is not called.
	 */
	LIGHT_ITER(new Effect(25, "Light 2", "Phong reflection model (iteration count based elevation)")
		.addParameter(new Parameter(DataType.DOUBLE, "dir", "Light direction").setRange(0.0, 360.0, 60.0).setThumbnailDefault(225.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "angle", "Light angle").setRange(0.0, 90.0, 45.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "light", "Light intensity").setRange(0.0, 2.0, 1.0).setThumbnailDefault(1.0).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "depth", "Surface depth").setRange(0.0, 10.0, 0.5).setThumbnailDefault(4.0).setScaleType(ScrollBar.ScaleType.SQRT).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "ambient", "Ambient light").setRange(0.0, 1.0, 0.25).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "refl", "Reflection intensity").setRange(0.0, 2.0, 0.5).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "shine", "Shininess").setRange(1.0, 100.0, 10.0).setThumbnailDefault(15.0).setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10).setPrecision(2))
		.setUsesElevation()
		.enableResetAction()
		.setRandomizeGroup(Effect.RandomizeGroup.A)
	),

	/**
	 * Differs from the other two Light effects in its shine thumbnail default of 10 instead of 15
	 * and in leaving out setUsesElevation.
	 */
	LIGHT_LUM(new Effect(26, "Light 3", "Phong reflection model (color brightness based elevation)")
		.addParameter(new Parameter(DataType.DOUBLE, "dir", "Light direction").setRange(0.0, 360.0, 60.0).setThumbnailDefault(225.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "angle", "Light angle").setRange(0.0, 90.0, 45.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "light", "Light intensity").setRange(0.0, 2.0, 1.0).setThumbnailDefault(1.0).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "depth", "Surface depth").setRange(0.0, 10.0, 0.5).setThumbnailDefault(4.0).setScaleType(ScrollBar.ScaleType.SQRT).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "ambient", "Ambient light").setRange(0.0, 1.0, 0.25).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "refl", "Reflection intensity").setRange(0.0, 2.0, 0.5).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "shine", "Shininess").setRange(1.0, 100.0, 10.0).setThumbnailDefault(10.0).setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10).setPrecision(2))
		.enableResetAction()
		.setRandomizeGroup(Effect.RandomizeGroup.A)
	),


	/**
	 * Parameterless effects such as this one and NONE add no Parameter entries; they only set
	 * premium status and randomize group.
	 */
	NEGATIVE_RGB(new Effect(1, "Negative", "Inverse RGB components")
		.setIsPremium(false)
		.setRandomizeGroup(Effect.RandomizeGroup.D)
	),

	NEGATIVE_LIGHTNESS(new Effect(2, "Negative brightness", "Inverse brightness")
		.setIsPremium(false)
		.setRandomizeGroup(Effect.RandomizeGroup.D)
	),

	/**
	 * Uses an INT parameter; the INT parameters in this enum set no precision, unlike the DOUBLE
	 * ones, which each set an explicit display precision.
	 */
	POSTERIZE_RGB(new Effect(21, "Posterize RGB", "Quantize RGB components")
		.addParameter(new Parameter(DataType.INT, "level", "Level").setRange(2, 20, 4).setThumbnailDefault(3))
		.setIsPremium(false)
		.setRandomizeGroup(Effect.RandomizeGroup.C)
	),

	POSTERIZE_HSL(new Effect(3, "Posterize HSL", "Quantize hue, saturation and brightness")
		.addParameter(new Parameter(DataType.INT, "hue", "Hue levels").setRange(3, 20, 12))
		.addParameter(new Parameter(DataType.INT, "sat", "Saturation levels").setRange(1, 20, 5).setThumbnailDefault(4))
		.addParameter(new Parameter(DataType.INT, "bright", "Brightness levels").setRange(2, 20, 5).setThumbnailDefault(4))
		.setRandomizeGroup(Effect.RandomizeGroup.C)
	),


	/**
	 * The three Distribute effects share one identical size parameter and differ only in id, texts
	 * and premium flag; only this one is marked non-premium.
	 */
	PROPAGATE_LIGHT(new Effect(11, "Distribute bright", "Distribute brightest pixels")
		.addParameter(new Parameter(DataType.DOUBLE, "size", "Dot size").setRange(1.0, 20.0, 5.0).setThumbnailDefault(15.0).setPrecision(1))
		.setIsPremium(false)
		.setRandomizeGroup(Effect.RandomizeGroup.C)
	),

	PROPAGATE_DARK(new Effect(12, "Distribute dark", "Distribute darkest pixels")
		.addParameter(new Parameter(DataType.DOUBLE, "size", "Dot size").setRange(1.0, 20.0, 5.0).setThumbnailDefault(15.0).setPrecision(1))
		.setRandomizeGroup(Effect.RandomizeGroup.C)
	),

	PROPAGATE_SAT(new Effect(20, "Distribute color", "Distribute most saturated pixels")
		.addParameter(new Parameter(DataType.DOUBLE, "size", "Dot size").setRange(1.0, 20.0, 5.0).setThumbnailDefault(15.0).setPrecision(1))
		.setRandomizeGroup(Effect.RandomizeGroup.C)
	),

	/**
	 * BLUR is the only constant built from an anonymous Effect subclass, overriding the two
	 * intrinsic hooks, and the chained setIntrinsicImplementation call flags it for that path.
	 */
	BLUR(new Effect(7, "Blur", "Gaussian blur") {
		// Sets the radius on the shared RsManager.blurScript, so it has to be called for a request
		// before runIntrinsic, which blurs with whatever radius the script last received.
		@Override
		public void setIntrinsicParameters(Request request) {
			// Multiplies the first value of the location's effect parameter buffer by
			// request.density; for example a value of 5 at density 3.0 gives 15.
			float radius = (float)request.location.effectParamValueBuffer[0] * (float)request.density;
			// In manual move mode the radius shrinks by 30%, so 15 becomes 10.5; the compound
			// assignment narrows the double product back to float.
			if (request.moveMode.isManual()) radius *= 0.7;
			// Caps the radius at 25: a value of 10 at density 3.0 gives 30, which becomes 25,
			// while in manual mode 30 * 0.7 = 21 passes through unchanged. No lower bound is
			// applied here.
			RsManager.blurScript.setRadius(Math.min(25f, radius));
		}
		// Blurs inAllocation into outAllocation using the radius left on the shared script by the
		// last setIntrinsicParameters call.
		@Override
		public void runIntrinsic(Allocation inAllocation, Allocation outAllocation) {
			// The input has to be bound before forEach, which writes the blurred pixels into the
			// output allocation.
			RsManager.blurScript.setInput(inAllocation);
			RsManager.blurScript.forEach(outAllocation);
		}
	}
		.setIntrinsicImplementation()
		.addParameter(new Parameter(DataType.DOUBLE, "radius", "Radius").setRange(1.0, 10.0, 5.0).setThumbnailDefault(15.0).setPrecision(1))
		.setRandomizeGroup(Effect.RandomizeGroup.D)
	),

	SHARPEN(new Effect(8, "Sharpen", "Sharpen the image")
		.addParameter(new Parameter(DataType.DOUBLE, "sharp", "Sharpness").setRange(0.0, 10.0, 1.0).setPrecision(2))
		.setRandomizeGroup(Effect.RandomizeGroup.C)
	),

	EDGES(new Effect(9, "Edges", "Edge detection")
		.addParameter(new Parameter(DataType.DOUBLE, "sens", "Sensitivity").setRange(-2.0, 2.0, 1.0).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "sat", "Saturation").setRange(-2.0, 2.0, 0.0).setPrecision(3))
		.enableResetAction()
		.setRandomizeGroup(Effect.RandomizeGroup.C)
	),

	EMBOSS(new Effect(10, "Emboss", "Paper embossing")
		.addParameter(new Parameter(DataType.DOUBLE, "depth", "Depth").setRange(0.0, 10.0, 1.0).setScaleType(ScrollBar.ScaleType.SQRT).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "sat", "Saturation").setRange(-2.0, 2.0, 0.0).setPrecision(3))
		.addParameter(new Parameter(DataType.INT, "dir", "Direction").setRange(0, 8, 1))
		.enableResetAction()
		.setIsPremium(false)
		.setRandomizeGroup(Effect.RandomizeGroup.D)
	),

	/**
	 * Newspaper and ENGRAVE declare identical contrast, brightness and ink parameters, with ink
	 * hue capped at 355.9, and differ only in their first parameter, dot size versus line width.
	 */
	DITHER(new Effect(17, "Newspaper", "Newspaper print")
		.addParameter(new Parameter(DataType.DOUBLE, "size", "Dot size").setRange(3.0, 30.0, 7.0).setThumbnailDefault(21.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "contr", "Contrast").setRange(-1.0, 1.0, 0.5).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "bright", "Brightness").setRange(0.0, 1.0, 0.5).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "hue", "Ink hue").setRange(0.0, 355.9, 0.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "sat", "Ink saturation").setRange(0.0, 1.0, 0.5).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "ink_br", "Ink brightness").setRange(0.0, 1.0, 0.0).setPrecision(3))
		.enableResetAction()
		.setRandomizeGroup(Effect.RandomizeGroup.D)
	),

	ENGRAVE(new Effect(19, "Engrave", "Engraving reproduction")
		.addParameter(new Parameter(DataType.DOUBLE, "line", "Line width").setRange(2.0, 20.0, 5.0).setThumbnailDefault(15.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "contr", "Contrast").setRange(-1.0, 1.0, 0.5).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "bright", "Brightness").setRange(0.0, 1.0, 0.5).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "hue", "Ink hue").setRange(0.0, 355.9, 0.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "sat", "Ink saturation").setRange(0.0, 1.0, 0.5).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "ink_br", "Ink brightness").setRange(0.0, 1.0, 0.0).setPrecision(3))
		.enableResetAction()
		.setRandomizeGroup(Effect.RandomizeGroup.D)
	),

	/**
	 * Shares the line width, contrast and brightness definitions with COLOR_MONITOR but adds a hue
	 * and a saturation from 0 to 1, whereas COLOR_MONITOR has no hue and its saturation runs from
	 * -2 to 2.
	 */
	MONO_MONITOR(new Effect(18, "Mono monitor", "Monochrome monitor display")
		.addParameter(new Parameter(DataType.DOUBLE, "line", "Line width").setRange(2.0, 20.0, 5.0).setThumbnailDefault(15.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "contr", "Contrast").setRange(-1.0, 1.0, 0.5).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "bright", "Brightness").setRange(0.0, 1.0, 0.5).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "hue", "Hue").setRange(0.0, 359.9, 120.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "sat", "Saturation").setRange(0.0, 1.0, 0.75).setPrecision(3))
		.enableResetAction()
		.setIsPremium(false)
		.setRandomizeGroup(Effect.RandomizeGroup.D)
	),

	COLOR_MONITOR(new Effect(23, "Color monitor", "Color monitor display")
		.addParameter(new Parameter(DataType.DOUBLE, "line", "Line width").setRange(2.0, 20.0, 5.0).setThumbnailDefault(15.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "contr", "Contrast").setRange(-1.0, 1.0, 0.5).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "bright", "Brightness").setRange(0.0, 1.0, 0.5).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "sat", "Saturation").setRange(-2.0, 2.0, 1.0).setPrecision(3))
		.enableResetAction()
		.setRandomizeGroup(Effect.RandomizeGroup.D)
	),

	CANVAS(new Effect(28, "Canvas", "Canvas print")
		.addParameter(new Parameter(DataType.DOUBLE, "fth", "Fiber thickness").setRange(1.0, 30.0, 6.0).setPrecision(1).setThumbnailDefault(18.0))
		.addParameter(new Parameter(DataType.DOUBLE, "patt", "Pattern").setRange(0.0, 1.0, 0.5).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "depth", "Surface depth").setRange(0.0, 10.0, 1.0).setScaleType(ScrollBar.ScaleType.SQRT).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "dir", "Light direction").setRange(0.0, 360.0, 30.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "angle", "Light angle").setRange(0.0, 90.0, 45.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "light", "Light intensity").setRange(0.0, 2.0, 0.6).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "ambient", "Ambient light").setRange(0.0, 1.0, 0.5).setPrecision(3))
		.enableResetAction()
		.setRandomizeGroup(Effect.RandomizeGroup.B)
	),


	/**
	 * Every constant from TILES through TELESCOPE calls setIsDistortion, and none of the constants
	 * before TILES does.
	 */
	TILES(new Effect(13, "Tiles", "Glass tiles reflection")
		.addParameter(new Parameter(DataType.DOUBLE, "size", "Size").setRange(5.0, 200.0, 80.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "curv", "Curvature").setRange(-2.0, 2.0, 0.3).setThumbnailDefault(0.6).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "flat", "Flatness").setRange(0.0, 1.0, 0.6).setThumbnailDefault(0.6).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "dist", "Distance").setRange(0.0, 10.0, 1.0).setPrecision(3))
		.setIsDistortion()
		.setRandomizeGroup(Effect.RandomizeGroup.B)
	),

	WAVES(new Effect(14, "Waves", "Straight waves distortion")
		.addParameter(new Parameter(DataType.DOUBLE, "length", "Wave length").setRange(5.0, 200.0, 50.0).setThumbnailDefault(100.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "height", "Wave height").setRange(0.0, 5.0, 1.0).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "dist", "Distance").setRange(0.0, 10.0, 1.0).setPrecision(3))
		.setIsDistortion()
		.setIsPremium(false)
		.setRandomizeGroup(Effect.RandomizeGroup.B)
	),

	WAVES_CIRCULAR(new Effect(15, "Circular waves", "Circular waves distortion")
		.addParameter(new Parameter(DataType.DOUBLE, "length", "Wave length").setRange(5.0, 200.0, 50.0).setThumbnailDefault(100.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "height", "Wave height").setRange(0.0, 5.0, 1.0).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "dist", "Distance").setRange(0.0, 10.0, 1.0).setPrecision(3))
		.setIsDistortion()
		.setRandomizeGroup(Effect.RandomizeGroup.B)
	),

	RIPPLES(new Effect(16, "Water", "Water surface reflection")
		.addParameter(new Parameter(DataType.DOUBLE, "horizon", "Horizon").setRange(0.0, 1.0, 0.4).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "persp", "Perspective").setRange(0.0, 1.0, 0.5).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "length", "Wave length").setRange(5.0, 200.0, 40.0).setThumbnailDefault(80.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "height", "Wave height").setRange(0.0, 5.0, 0.4).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "bright", "Brightness").setRange(0.0, 1.0, 0.75).setPrecision(3))
		.setIsDistortion()
		.setRandomizeGroup(Effect.RandomizeGroup.A)
	),


	/**
	 * The SQRT scroll scale is applied here to a range that runs through zero, from -3 to 3.
	 */
	WHIRL(new Effect(29, "Whirl", "Whirl distortion")
		.addParameter(new Parameter(DataType.DOUBLE, "s", "Speed").setRange(-3.0, 3.0, 1.0).setPrecision(3).setScaleType(ScrollBar.ScaleType.SQRT))
		.setIsDistortion()
		.setRandomizeGroup(Effect.RandomizeGroup.C)
	),

	/**
	 * The offset keeps four decimals, finer than most DOUBLE parameters in this enum.
	 */
	KALEIDOSCOPE(new Effect(27, "Kaleidoscope", "Kaleidoscope reflection")
		.addParameter(new Parameter(DataType.INT, "seg", "Segments").setRange(2, 24, 6))
		.addParameter(new Parameter(DataType.DOUBLE, "offs", "Offset").setRange(0.0, 1.0, 0.0).setPrecision(4))
		.setIsDistortion()
		.setRandomizeGroup(Effect.RandomizeGroup.B)
	),

	LENS(new Effect(5, "Lens", "Lens distortion")
		.addParameter(new Parameter(DataType.DOUBLE, "power", "Power").setRange(0.0, 10.0, 5.0).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "radius", "Radius").setRange(0.1, 2.0, 0.9).setPrecision(4))
		.addParameter(new Parameter(DataType.DOUBLE, "dist", "Distance").setRange(0.0, 2.0, 0.75).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "tr", "Transparency").setRange(0.0, 1.0, 0.5).setPrecision(3))
		.setIsDistortion()
		.setRandomizeGroup(Effect.RandomizeGroup.B)
	),

	GLOBE(new Effect(22, "Globe", "Globe distortion")
		.addParameter(new Parameter(DataType.DOUBLE, "dir", "Light direction").setRange(0.0, 360.0, 300.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "angle", "Light angle").setRange(-90.0, 90.0, 30.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "ambient", "Ambient light").setRange(0.0, 1.0, 0.2).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "radius", "Radius").setRange(0.5, 2.0, 0.95).setPrecision(4))
		.addParameter(new Parameter(DataType.DOUBLE, "hue", "Sky hue").setRange(0.0, 359.9, 240.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "sat", "Sky saturation").setRange(0.0, 1.0, 1.0).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "bright", "Sky brightness").setRange(0.0, 1.0, 0.25).setPrecision(3))
		.setIsDistortion()
		.setRandomizeGroup(Effect.RandomizeGroup.C)
	),

	CUBE(new Effect(30, "Cube", "Cube distortion")
		.addParameter(new Parameter(DataType.DOUBLE, "ya", "Yaw angle").setRange(-45.0, 45.0, 10.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "pa", "Pitch angle").setRange(0.0, 90.0, 20.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "ra", "Roll angle").setRange(0.0, 360.0, 0.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "s", "Size").setRange(0.5, 1.0, 0.95).setPrecision(3))
		.addParameter(new Parameter(DataType.DOUBLE, "dir", "Light direction").setRange(0.0, 360.0, 50.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "angle", "Light angle").setRange(-90.0, 90.0, 70.0).setPrecision(1))
		.addParameter(new Parameter(DataType.DOUBLE, "ambient", "Ambient light").setRange(0.0, 1.0, 0.2).setPrecision(3))
		.setIsDistortion()
		.setRandomizeGroup(Effect.RandomizeGroup.B)
	),

	/**
	 * Takes no parameters, so its Effect only sets the distortion flag and randomize group.
	 */
	TELESCOPE(new Effect(6, "Telescope", "Look through a telescope")
		.setIsDistortion()
		.setRandomizeGroup(Effect.RandomizeGroup.C)
	);


	/**
	 * Public and non-final, so code elsewhere can reassign it; the id arrays keep the instance
	 * stored at class initialization and would not follow such a reassignment.
	 */
	public Effect effect;
	/**
	 * Indexed by effectId rather than by ordinal; sizing it by the constant count works only
	 * because the ids are exactly 0 through count minus one.
	 */
	private static Effect[] mEffectByIdArray = new Effect[BuiltInEffect.values().length];
	/**
	 * Parallel to mEffectByIdArray, holding the enum constant for each id so callers can get from
	 * a stored id back to the constant.
	 */
	private static BuiltInEffect[] mBuiltInEffectByIdArray = new BuiltInEffect[BuiltInEffect.values().length];


	/**
	 * Called once per constant during enum initialization, storing the Effect built in the
	 * constant's declaration.
	 */
	BuiltInEffect(Effect effect) {
		this.effect = effect;
	}

	static {
		// Runs after every constant and both static arrays exist, because enum static initializers
		// follow the constant declarations in textual order. Each id fills one slot, and a
		// repeated id would leave only the later constant in that slot.
		for (BuiltInEffect builtInEffect : BuiltInEffect.values()) {
			mEffectByIdArray[builtInEffect.effect.effectId] = builtInEffect.effect;
			mBuiltInEffectByIdArray[builtInEffect.effect.effectId] = builtInEffect;
		}
	}


	/**
	 * Constant-time lookup; since every id from 0 to 30 is filled, a valid id never yields null,
	 * and an id outside that range throws ArrayIndexOutOfBoundsException.
	 */
	public static Effect getEffectById(int effectId) {
		return mEffectByIdArray[effectId];
	}

	/**
	 * Follows the same bounds rule as getEffectById and returns the constant instead of its
	 * Effect.
	 */
	public static BuiltInEffect getBuiltInEffectById(int effectId) {
		 return mBuiltInEffectByIdArray[effectId];
	}

	/**
	 * Returns a fresh array in declaration order, so index and id differ: index 1 holds ADJUST,
	 * whose id is 4. Changing the returned array does not affect the id lookups.
	 */
	public static Effect[] getEffectArray() {
		Effect[] effectArray = new Effect[BuiltInEffect.values().length];
		int i = 0;
		for (BuiltInEffect builtInEffect : BuiltInEffect.values()) effectArray[i++] = builtInEffect.effect;
		return effectArray;
	}

	/**
	 * Builds a weighted pool for random picking, where a uniform index into the result chooses
	 * each effect with probability proportional to its group weight. For example, if group A had
	 * weight 2 and group D weight 1, LIGHT_DIST would fill two slots and NONE one.
	 */
	public static Effect[] getAvailableEffectArrayForRandomizer() {
		List<Effect> effectList = new LinkedList<>();
		for (BuiltInEffect builtInEffect : BuiltInEffect.values()) {
			// Premium effects enter the pool only while Settings.premium() is true, and
			// non-premium effects always enter; a group weight of zero or less adds no copies.
			if (!builtInEffect.effect.isPremium() || Settings.premium()) {
				// each effect appears as many times as its randomize group's weight
				for (int i = 0; i < builtInEffect.effect.randomizeGroup.weight; i++) effectList.add(builtInEffect.effect);
			}
		}
		// Copies the list into a new array sized to fit; if no effect qualifies, the result is an
		// empty array rather than null.
		return effectList.toArray(new Effect[0]);
	}

}
