/*
 * Defines the built-in paint modes of the fractal browser as enum constants, each wrapping a
 * PaintMode built by createBuiltIn and a chain of setters. Every chain passes an aggregation type
 * and three script strings to setAdvancedDefinition: the first declares script locals and may set
 * start, the second is the per-iteration body that reads z by index i and may break, and the third
 * turns the collected result into value. The other calls add named parameters with ranges,
 * defaults, precisions and scale types, choose a premium tier and a randomize group, and for some
 * modes call noInteriorSupport. Each constant is built once, in declaration order, when the enum
 * class initializes, and its constructor registers it with PaintModeManager.
 */
package pl.y0.mandelbrotbrowser.location.paintmode;

import static pl.y0.mandelbrotbrowser.location.paintmode.PaintMode.AggregationType.AVG;
import static pl.y0.mandelbrotbrowser.location.paintmode.PaintMode.AggregationType.AVG_1X;
import static pl.y0.mandelbrotbrowser.location.paintmode.PaintMode.AggregationType.AVG_ATAN;
import static pl.y0.mandelbrotbrowser.location.paintmode.PaintMode.AggregationType.CUSTOM;
import static pl.y0.mandelbrotbrowser.location.paintmode.PaintMode.AggregationType.MIN_1X;
import static pl.y0.mandelbrotbrowser.location.paintmode.PaintMode.AggregationType.MIN_LOG;
import static pl.y0.mandelbrotbrowser.location.paintmode.PaintMode.createBuiltIn;

import pl.y0.mandelbrotbrowser.location.PremiumMode;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintMode.RandomizeGroup;
import pl.y0.mandelbrotbrowser.location.param.Parameter;
import pl.y0.mandelbrotbrowser.mblan.DataType;
import pl.y0.mandelbrotbrowser.tools.ScrollBar;

/**
 * Most final scripts share the blend "p value + k (1 - abs p) log(4 + n + smooth)": p = 1 gives
 * the pure pattern, p = 0 gives only k times the logarithmic count, and p = -1 negates the
 * pattern. For k = 0.2, p = 0.5, a pattern of 0.3, n = 10 and smooth = 0.5 this is 0.15 + 0.1
 * log(14.5). Parameter names are scoped to one constant, so a letter can mean different things in
 * different modes: p is the phase in TAPES and the density in SPIKES, where pin is the intensity.
 */
public enum BuiltInPaintMode {
    /**
     * The per-iteration body only breaks, so the result depends on n and smooth alone. The
     * expression smooth n + (1 - smooth)(n - 1) simplifies to n - 1 + smooth, so n = 10 with
     * smooth = 0.25 gives log(5 + 9.25) = log(14.25). n == 0 is mapped to 0 before the blend,
     * which would otherwise give smooth - 1, so that case yields log(5). It has no parameters,
     * calls noInteriorSupport and is in randomize group A.
     */
    LOG_ITERATION(
            createBuiltIn(45, true, "Default", "Logarithmic scale iteration count")
            .setAdvancedDefinition(
                    CUSTOM,
                    "",
                    "break;",
                    "value = log(5 + (n == 0 ? 0 : smooth n + (1 - smooth) (n - 1)));")
            .noInteriorSupport()
            .setRandomizeGroup(RandomizeGroup.A)
    ),
    /**
     * Uses the same count blend as LOG_ITERATION but without the logarithm and without the +5
     * offset, so value grows linearly with the count: n = 10 with smooth = 0.25 gives 9.25, and n
     * == 0 gives 0. It has no parameters, calls noInteriorSupport and is in randomize group D.
     */
    ITERATION(
            createBuiltIn(0, true, "Classic", "Pure iteration count")
            .setAdvancedDefinition(
                    CUSTOM,
                    "",
                    "break;",
                    "value = n == 0 ? 0 : smooth n + (1 - smooth) (n - 1);")
            .noInteriorSupport()
            .setRandomizeGroup(RandomizeGroup.D)
    ),
    /**
     * None of its scripts assigns value: the setup is empty, the body only breaks and the final
     * script is empty, so nothing in this definition varies from point to point. It has no
     * parameters and, unlike the two count modes before it, does not call noInteriorSupport; it
     * shares group D with ITERATION.
     */
    SOLID(
            createBuiltIn(17, true, "Solid", "Solid color controlled by the palette offset")
            .setAdvancedDefinition(
                    CUSTOM,
                    "",
                    "break;",
                    "")
            .setRandomizeGroup(RandomizeGroup.D)
    ),
    /**
     * Each iteration contributes rad2 z, combined with AVG_1X, and the setup declares nothing. The
     * final script applies the shared blend with weight 0.2, so at the default p = 1 the value is
     * the aggregated pattern alone, and at p = 0 it is 0.2 log(4 + n + smooth). p spans -1 to 1
     * with four decimals; ORBIT, VELOCITY and RINGS use the same p definition and randomize group
     * B.
     */
    ORBIT(
            createBuiltIn(2, true, "Foggy", "Orbit average")
            .setAdvancedDefinition(
                    AVG_1X,
                    "",
                    "value = rad2 z;",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.B)
    ),
    /**
     * Differs from ORBIT only in the per-iteration term, rad2(z - z[i - 1]), which measures the
     * step from the previous orbit point instead of the point itself, so each term reads one
     * earlier entry of z. The aggregation type, the 0.2 blend, the p parameter and group B are the
     * same as ORBIT's.
     */
    VELOCITY(
            createBuiltIn(1, true, "Lights", "Velocity average")
            .setAdvancedDefinition(
                    AVG_1X,
                    "",
                    "value = rad2(z - z[i - 1]);",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.B)
    ),
    /**
     * Each iteration contributes abs(rad2 z - 1), which is 0 wherever rad2 z equals 1 and grows on
     * both sides of it, so rad2 z values of 0.5 and 1.5 both contribute 0.5. Besides p it declares
     * r, on a base-10 logarithmic scale from 0.0001 to 10 with default 1 and four decimals.
     */
    RINGS(
            createBuiltIn(9, true, "Rings", "Circle orbit trap variation")
            .setAdvancedDefinition(
                    AVG_1X,
                    "",
                    "value = abs(rad2 z - 1);",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "r", "Radius")
                    .setRange(0.0001, 10, 1)
                    .setPrecision(4)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
            )
            .setRandomizeGroup(RandomizeGroup.B)
    ),
    /**
     * The body takes the minimum of sqr over pairs of lines through the origin, starting with z.x
     * = z.y and z.x = -z.y; each nested if adds a pair while d exceeds its level, so d = 1 tests 2
     * lines, d = 2 adds the axes and d = 8 tests all 16. For z = 1 + 1i, sqr(z.x - z.y) is 0, so
     * the point lies on a sting. The seven if-openings are all closed by the one "}}}}}}}" string,
     * so a new level needs one more brace there. d is an INT from 1 to 8, default 1.
     */
    STINGS(
            createBuiltIn(8, true, "Stings", "Straight orbit trap variation")
            .setAdvancedDefinition(
                    AVG_1X,
                    "",
                    "value = min(sqr(z.x - z.y), sqr(z.x + z.y));\n" +
                    "if(d > 1) {" +
                    "value = min(value, min(sqr(z.x), sqr(z.y)));\n" +
                    "if(d > 2) {" +
                    "value = min(value, min(sqr(z.x - 2z.y), sqr(z.x + 2z.y)));\n" +
                    "if(d > 3) {" +
                    "value = min(value, min(sqr(2z.x - z.y), sqr(2z.x + z.y)));\n" +
                    "if(d > 4) {" +
                    "value = min(value, min(sqr(z.x - 4z.y), sqr(z.x + 4z.y)));\n" +
                    "if(d > 5) {" +
                    "value = min(value, min(sqr(4z.x - z.y), sqr(4z.x + z.y)));\n" +
                    "if(d > 6) {" +
                    "value = min(value, min(sqr(3z.x - 2z.y), sqr(3z.x + 2z.y)));\n" +
                    "if(d > 7) {" +
                    "value = min(value, min(sqr(2z.x - 3z.y), sqr(2z.x + 3z.y)));\n" +
                    "}}}}}}}",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.INT, "d", "Stings density")
                    .setRange(1, 8, 1)
            )
            .setRandomizeGroup(RandomizeGroup.A)
    ),
    /**
     * The term 1 + sin(d arg z) stays within 0 to 2 and repeats d times around the origin: with d
     * = 8 and arg z = pi / 16 it is 1 + sin(pi / 2) = 2, and at arg z = 0 it is 1. It is combined
     * with AVG rather than AVG_1X, and d is an INT from 1 to 32 with default 8.
     */
    STRIPE(
            createBuiltIn(4, true, "Stripes", "Stripe average")
            .setAdvancedDefinition(
                    AVG,
                    "",
                    "value = 1 + sin(d arg z);",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.INT, "d", "Stripe density")
                    .setRange(1, 32, 8)
            )
            .setRandomizeGroup(RandomizeGroup.A)
    ),
    /**
     * The setup turns slider values into per-point constants: asl = 1 / (sl + 0.01) runs from 100
     * at sl = 0 to about 0.99 at sl = 1, the 0.01 keeping it finite; the 0.999 factors keep the
     * tan arguments below pi / 2 so asw and acs stay finite at the range ends; aph maps ph in 0..1
     * to a full turn. cutoff = n - ovl - 1 makes blend 0 before it, 1 - smooth at it and 1 after,
     * so with n = 50 and ovl = 10 only i = 39 (faded) and i >= 40 add anything.
     */
    SPINES(
            createBuiltIn(42, true, "Spines", "Parametrized stripe average variation")
            .setAdvancedDefinition(
                    AVG_1X,
                    "double asl, asw, acs, aph, blend, r;\n" +
                    "int cutoff;\n" +
                    "asl = (1 / (sl + 0.01));\n" +
                    "asw = tan(0.999 (abs tw)^0.5 sgn(tw) pi / 2);\n" +
                    "acs = tan(0.999 rs^0.5 pi / 2) / rd;\n" +
                    "aph = 2 pi ph;\n" +
                    "cutoff = n - ovl - 1;",
                    "blend = (i < cutoff ? 0 : (i == cutoff ? 1 - smooth : 1));\n" +
                    "r = rad z;\n" +
                    "value = blend sin(sd arg(z - z[i - 1]) + aph + asw r + acs sin(rd r)) r^asl;",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.INT, "sd", "Spine density")
                    .setRange(1, 32, 8)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "sl", "Spine length")
                    .setRange(0, 1, 0.5)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "tw", "Twist")
                    .setRange(-1.0, 1.0, 0.0)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "rs", "Ripple size")
                    .setRange(0.0, 1.0, 0.0)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "rd", "Ripple density")
                    .setRange(0.1, 100, 5)
                    .setPrecision(2)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "ph", "Phase")
                    .setRange(0.0, 1.0, 0.0)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.INT, "ovl", "Overlap")
                    .setRange(1, 1000, 10)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
            )
            .setPremiumMode(PremiumMode.PREMIUM)
            .setRandomizeGroup(RandomizeGroup.B)
    ),
    /**
     * Shares the twist, ripple, phase and cutoff setup of SPINES but drops asl and takes the angle
     * of z itself rather than of the step. Because the term is (1 - blend cos(...)) r^sh,
     * iterations before cutoff still add r^sh instead of 0, and only the last ovl + 1 iterations
     * carry the angular modulation. sh runs 0 to 4 with default 2, and rs defaults to 0.5 here
     * against 0 in SPINES, so acs sin(rd r) is active by default.
     */
    SWINGING_STINGS(
            createBuiltIn(46, true, "Swinging async stings", "Parametrized stripe average variation")
            .setAdvancedDefinition(
                    AVG_1X,
                    "double asw, acs, aph, blend, r;\n" +
                    "int cutoff;\n" +
                    "asw = tan(0.999 (abs tw)^0.5 sgn(tw) pi / 2);\n" +
                    "acs = tan(0.999 rs^0.5 pi/ 2) / rd;\n" +
                    "aph = 2 pi ph;\n" +
                    "cutoff = n - ovl - 1;",
                    "blend = (i < cutoff ? 0 : (i == cutoff ? 1 - smooth : 1));\n" +
                    "r = rad z;\n" +
                    "value = (1 - blend cos(sd arg(z) + aph + asw r + acs sin(rd r))) r^sh;",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.INT, "sd", "Sting density")
                    .setRange(1, 32, 8)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "sh", "Sharpness")
                    .setRange(0.0, 4.0, 2.0)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "tw", "Twist")
                    .setRange(-1.0, 1.0, 0.0)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "rs", "Ripple size")
                    .setRange(0, 1, 0.5)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "rd", "Ripple density")
                    .setRange(0.1, 100, 5)
                    .setPrecision(2)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "ph", "Phase")
                    .setRange(0.0, 1.0, 0.0)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.INT, "ovl", "Overlap")
                    .setRange(1, 1000, 10)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
            )
            .setPremiumMode(PremiumMode.PREMIUM)
            .setRandomizeGroup(RandomizeGroup.B)
    ),
    /**
     * The twist term uses exponent 0.2 instead of 0.5, and the ripple term is folded into asw
     * through sin(rd log(n + 4 + smooth)^4.0), so asw depends on n and smooth rather than on r,
     * and the body uses the same asw for every i. The phase then grows with asw log(r) instead of
     * a linear r. With the default sh = 0, r^sh is 1 for any positive r, leaving only the cosine
     * stripes. ovl defaults to 100 here against 10 in the two modes above.
     */
    SWINGING_STRIPES(
            createBuiltIn(47, true, "Swinging stripes", "Parametrized stripe average variation")
            .setAdvancedDefinition(
                    AVG_1X,
                    "double asw, aph, blend, r;\n" +
                    "int cutoff;\n" +
                    "asw = tan(0.999 (abs tw)^0.2 sgn(tw) pi / 2) + tan(0.999 rs^0.5 pi / 2) sin(rd log(n + 4 + smooth)^4.0) / rd;\n" +
                    "aph = 2 pi ph;\n" +
                    "cutoff = n - ovl - 1;",
                    "blend = (i < cutoff ? 0 : (i == cutoff ? 1 - smooth : 1));\n" +
                    "r = rad z;\n" +
                    "value = (1 - blend cos(sd arg(z) + aph + asw log(r))) r^sh;",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.INT, "sd", "Stripe density")
                    .setRange(1, 32, 8)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "sh", "Sharpness")
                    .setRange(0.0, 4.0, 0.0)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "tw", "Twist")
                    .setRange(-1.0, 1.0, 0.0)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "rs", "Ripple size")
                    .setRange(0, 1, 0.5)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "rd", "Ripple density")
                    .setRange(0.1, 100, 5)
                    .setPrecision(2)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
                    )
            .addParameter(new Parameter(DataType.DOUBLE, "ph", "Phase")
                    .setRange(0.0, 1.0, 0.0)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.INT, "ovl", "Overlap")
                    .setRange(1, 1000, 100)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
                    )
            .setPremiumMode(PremiumMode.PREMIUM)
            .setRandomizeGroup(RandomizeGroup.B)
    ),
    /**
     * The body repeats STINGS with sd in place of d (default 2); ph, ripple and stings are script
     * locals, not parameters. The final script keeps the aggregate in stings, then builds a
     * triangle wave from the log count: ph is the fractional part of rd log(4 + n + smooth),
     * folded by 2 abs(0.5 - ph) into 0..1, so a product of 250.25 gives ph = 0.5, and ripple =
     * ph^2 + ph^rs. Balance b > 0 keeps stings full and scales ripple by 1 - b, b < 0 does the
     * reverse, and b = 0 keeps both. The log weight is 0.5.
     */
    RIPPLED_STINGS(
            createBuiltIn(44, true, "Waved stings", "Stings with iteration count based waves")
            .setAdvancedDefinition(
                    AVG_1X,
                    "double ph, ripple, stings;",
                    "value = min(sqr(z.x - z.y), sqr(z.x + z.y));\n" +
                    "if(sd > 1) {" +
                    "value = min(value, min(sqr(z.x), sqr(z.y)));\n" +
                    "if(sd > 2) {" +
                    "value = min(value, min(sqr(z.x - 2z.y), sqr(z.x + 2z.y)));\n" +
                    "if(sd > 3) {" +
                    "value = min(value, min(sqr(2z.x - z.y), sqr(2z.x + z.y)));\n" +
                    "if(sd > 4) {" +
                    "value = min(value, min(sqr(z.x - 4z.y), sqr(z.x + 4z.y)));\n" +
                    "if(sd > 5) {" +
                    "value = min(value, min(sqr(4z.x - z.y), sqr(4z.x + z.y)));\n" +
                    "if(sd > 6) {" +
                    "value = min(value, min(sqr(3z.x - 2z.y), sqr(3z.x + 2z.y)));\n" +
                    "if(sd > 7) {" +
                    "value = min(value, min(sqr(2z.x - 3z.y), sqr(2z.x + 3z.y)));\n" +
                    "}}}}}}}",
                    "stings = value;\n" +
                    "value = log(4 + n + smooth);\n" +
                    "ph = rd * value; ph = ph - floor ph; ph = 2 abs(0.5 - ph);\n" +
                    "ripple = ph^2 + ph^rs;\n" +
                    "value = (b > 0 ? 1 : 1 - abs b) * stings + (b < 0 ? 1 : 1 - b) * ripple / 10;\n" +
                    "value = p value + 0.5 (1 - abs p) log(4 + n + smooth);")
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1, 1, 0.5)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "b", "Pattern balance")
                    .setRange(-1.0, 1.0, 0.0)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.INT, "sd", "Stings density")
                    .setRange(1, 8, 2)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "rd", "Ripple density")
                    .setRange(10.0, 10000.0, 100.0)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
                                .setPrecision(1)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "rs", "Ripple shape")
                    .setRange(2.0, 200.0, 50.0)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
                                .setPrecision(1)
            )
            .setPremiumMode(PremiumMode.PREMIUM)
            .noInteriorSupport()
            .setRandomizeGroup(RandomizeGroup.B)
    ),
    /**
     * Combines the STRIPE term with a wave of the log count. The ws > 0 test guards the division:
     * the wave is 0.5 + 0.5 sin(wd value), lowered by 1 - ws, clipped at 0 and divided by ws, so
     * it stays in 0..1 and is non-zero only where the raised sine exceeds 1 - ws; at ws = 0.2 it
     * starts above 0.8 and reaches 1 at the crest. The balance b and the 0.5 log weight work as in
     * RIPPLED_STINGS, and wd runs logarithmically from 10 to 10000 with default 500.
     */
    WAVED_STRIPES(
            createBuiltIn(41, true, "Waved stripes", "Stripes with iteration count based waves")
            .setAdvancedDefinition(
                    AVG,
                    "double sum, psum, stripe, wave;",
                    "value = 1 + sin(sd arg z);",
                    "stripe = value;\n" +
                    "value = log(4 + n + smooth);\n" +
                    "wave = ws > 0 ? max(0, 0.5 + 0.5sin(wd value) - (1 - ws)) / ws : 0;\n" +
                    "value = (b > 0 ? 1 : 1 - abs b) * stripe + (b < 0 ? 1 : 1 - b) * wave / 10;\n" +
                    "value = p value + 0.5 (1 - abs p) log(4 + n + smooth);")
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1, 1, 0.5)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "b", "Pattern balance")
                    .setRange(-1.0, 1.0, 0.0)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.INT, "sd", "Stripe density")
                    .setRange(1, 32, 8)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "wd", "Wave density")
                    .setRange(10.0, 10000.0, 500.0)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
                                .setPrecision(1)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "ws", "Wave shape")
                    .setRange(0, 1, 0.2)
                                .setPrecision(3)
            )
            .setPremiumMode(PremiumMode.PREMIUM)
            .noInteriorSupport()
            .setRandomizeGroup(RandomizeGroup.B)
    ),
    /**
     * rc depends only on c, so it is computed in the setup instead of each iteration; start = 2
     * sets where the window begins. a = dr + rc - drc equals twice the smaller of dr and rc, so
     * the a != 0 test catches either being 0 and then contributes 0 instead of dividing. With rc =
     * 1 and dr = 1, drc is 0 and a is 2, so r = 2 gives 1 and r = 0 gives 0. It is marked LEGACY
     * like the next five modes.
     */
    TIC(
            createBuiltIn(6, true, "Veins", "Triangle inequality average")
            .setAdvancedDefinition(
                    AVG,
                    "double dr, r, rc, drc, a;\n" +
                    "rc = rad c;\n" +
                    "start = 2;",
                    "r = rad z;\n" +
                    "dr = rad(z - c);\n" +
                    "drc = abs(dr - rc);\n" +
                    "a = dr + rc - drc;\n" +
                    "value = a != 0 ? (r - drc) / a : 0;",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.A)
    ),
    /**
     * start = 3 is set for a body that reads z[i - 2] as well as z[i - 1]. The term takes arg of
     * the quotient of the latest step by the one before it, which is the turn between them, and
     * maps it with 1 + sin into 0..2: two steps in the same direction give a positive real
     * quotient, arg 0 and a term of 1, while a quarter turn gives 0 or 2.
     */
    CAC(
            createBuiltIn(7, true, "Branches", "Curvature average")
            .setAdvancedDefinition(
                    AVG,
                    "start = 3;",
                    "value = 1 + sin arg((z - z[i - 1]) / (z[i - 1] - z[i - 2]));",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.A)
    ),
    /**
     * AggregationType.MIN is written in full because inside this enum the simple name MIN means
     * the constant declared here, which hides a static import of the same name; MAX and
     * DOUBLE_TEETH use the qualified form for the same reason. Each iteration contributes rad z
     * and the final script applies the 0.2 blend. It is the only mode in this enum that calls
     * setPaletteLengthMultiplier, with 0.5.
     */
    MIN(
            createBuiltIn(5, true, "Bubbles", "Minimum value")
            .setAdvancedDefinition(
                    PaintMode.AggregationType.MIN,
                    "",
                    "value = rad z;",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setPaletteLengthMultiplier(0.5)
            .setRandomizeGroup(RandomizeGroup.B)
    ),
    /**
     * The guard r < 2 ? r : 0 lets only orbit points with rad z below 2 compete for the maximum: r
     * = 1.5 contributes 1.5 while r = 2.1 contributes 0. r is a script local declared in the
     * setup, not a parameter, and the aggregation type is qualified for the same reason as in MIN.
     */
    MAX(
            createBuiltIn(3, true, "Bridges", "Maximum value")
            .setAdvancedDefinition(
                    PaintMode.AggregationType.MAX,
                    "double r;",
                    "r = rad z;\n" +
                    "value = r < 2 ? r : 0;",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.B)
    ),
    /**
     * Nothing runs per iteration; the final script looks only at z[n - 1]. When n is 0 or rad2 z[n
     * - 1] is below 1e-7, the value is fixed at 4 pi / 3, and the n == 0 test is placed first,
     * ahead of the z[n - 1] index. Otherwise a = arg z[n - 1] is used, except that angles within
     * 1e-6 of -pi are moved to pi, so points on either side of the branch cut get the same value.
     * The log blend has weight 1 instead of 0.2.
     */
    ROOT(
            createBuiltIn(23, true, "Root", "Special for root-finding fractals")
            .setAdvancedDefinition(
                    CUSTOM,
                    "double a;",
                    "break;",
                    "if (n == 0 || rad2 z[n - 1] < 1e-7) {\n" +
                    "  value = pi * 4.0 / 3.0;\n" +
                    "}\n" +
                    "else {\n" +
                    "  a = arg z[n - 1];\n" +
                    "  value = (a < -pi + 1e-6) ? pi : a;\n" +
                    "}\n" +
                    "value = p value + (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.A)
    ),
    /**
     * The body adds z.y to the script local sum on each iteration from start = 2. The final script
     * returns 0 for a negative sum; otherwise it divides by n - 2 and passes the result through
     * atan and then sqrt, so sum = 3 with n = 5 gives sqrt(atan(1)) = sqrt(pi / 4). It has no
     * parameters and no p blend, so n enters the value only as part of that divisor.
     */
    LYAPUNOV(
            createBuiltIn(18, true, "Lyapunov", "Special for Lyapunov fractals")
            .setAdvancedDefinition(
                    CUSTOM,
                    "double sum;\n" +
                    "start = 2;",
                    "sum = sum + z.y;",
                    "value = sum < 0 ? 0 : sqrt atan(sum / (n - 2));")
            .setPremiumMode(PremiumMode.LEGACY)
            .setRandomizeGroup(RandomizeGroup.A)
    ),
    /**
     * Like every LAYERS and PEARLS mode it reads to, sk, rn, tc and cd, which no addParameter call
     * in this enum declares, and it calls addOrbitTrapCommonParameters. The window starts at sk
     * and breaks at sk + rn. angle is the fractional position between rnb evenly spaced rays, so
     * min(angle, 1 - angle) r grows with the angular gap to the nearest ray and with r. trap_size
     * is esh2_ beyond r = sh and rises along a two-piece curve inside it, is divided by esh2_ when
     * sh < 1, and is then scaled by s.
     */
    RAY_LAYERS(
            createBuiltIn(52, true, "Ray layers", "Ray orbit trap")
            .setAdvancedDefinition(
                    CUSTOM,
                    "int end, trap_number, front;\n" +
                    "double dist, fade, weight, hit_count, val_sum, esh, esh2_, r, angle, trap_size, a;\n" +
                    "fade = 1 - abs to;\n" +
                    "weight = 1;\n" +
                    "front = (to >= 0);\n" +
                    "trap_number = -1;\n" +
                    "start = sk;\n" +
                    "end = start + rn;\n" +
                    "esh = pow(100.0, sgn(sh) sh2);\n" +
                    "esh2_ = esh2;",
                    "if (i >= end) break;\n" +
                    "r = rad z;\n" +
                    "angle = rnb arg(z) / (2 pi);\n" +
                    "angle = angle - floor(angle);\n" +
                    "dist = min(angle, 1 - angle) r;\n" +
                    "if (r > sh) {\n" +
                    "  trap_size = esh2_;\n" +
                    "} else {\n" +
                    "  a = r / sh;\n" +
                    "  if (a < 0.5) {\n" +
                    "    trap_size = 2 a2;\n" +
                    "  } else {\n" +
                    "    trap_size = 1 - 2(1 - a)^2;\n" +
                    "  }\n" +
                    "  trap_size = trap_size esh2_;\n" +
                    "}\n" +
                    "if (sh < 1) {\n" +
                    "   trap_size = trap_size / esh2_;\n" +
                    "}\n" +
                    "trap_size = trap_size s;" +
                    "if (dist < trap_size) {\n" +
                    "  dist = sqrt(1 - (dist / trap_size)^2);\n" +
                    "  if (front) {\n" +
                    "    if (trap_number == -1) trap_number = i;\n" +
                    "    hit_count = hit_count + weight;\n" +
                    "    val_sum = val_sum + weight dist;\n" +
                    "    weight = weight fade;\n" +
                    "  } else {\n" +
                    "    trap_number = i;\n" +
                    "    hit_count = hit_count fade + 1;\n" +
                    "    val_sum = val_sum fade + dist;\n" +
                    "  }\n" +
                    "}",
                    "value = log(4 + n + smooth);\n" +
                    "if (trap_number >= 0) value = p (tc val_sum / hit_count + cd trap_number) + (abs p < 0.5 ? 2 (0.5 - abs p) : 0) value;\n" +
                    "else value = (1 - abs p) value;")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.INT, "rnb", "Ray number")
                    .setRange(1, 32, 4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "s", "Ray size")
                    .setRange(0.0001, 10, 0.1)
                    .setPrecision(4)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "sh", "Ray shape")
                    .setRange(-1.0, 1.0, 0.0)
                    .setPrecision(3)
            )
            .addOrbitTrapCommonParameters(1)
            .setRandomizeGroup(RandomizeGroup.B)
    ),
    /**
     * Uses parallel beams instead of rays: sca = (sin(pi a), cos(pi a)) is a unit vector, and
     * dot(z, sca) + shift is the position across the beams. ri = round(dist / s) picks the nearest
     * beam; only 0 <= ri < rnb counts, anything else gets dist = 2, which misses for any sh up to
     * its range limit of 1 because trap_size = sh / 2. shift centres the set: with sf = 0, rnb = 7
     * and s = 0.5 it is 1.5, so beam 3 lies where the projection is 0. trap_number is a double so
     * i + ri / rnb keeps the beam too, e.g. 5 + 3 / 7.
     */
    RAY_BEAM_LAYERS(
            createBuiltIn(63, true, "Ray beam layers", "Ray beam orbit trap")
            .setAdvancedDefinition(
                    CUSTOM,
                    "int end, front;\n" +
                    "double trap_number, dist, fade, weight, hit_count, val_sum, shift, ri, trap_size;\n" +
                    "complex sca;\n" +
                    "fade = 1 - abs to;\n" +
                    "weight = 1;\n" +
                    "front = (to >= 0);\n" +
                    "trap_number = -1;\n" +
                    "start = sk;\n" +
                    "end = start + rn;\n" +
                    "shift = sf rnb s / 2 + s (rnb - 1) / 2.0;\n" +
                    "sca = complex(sin(pi a), cos(pi a));\n" +
                    "trap_size = sh / 2;",
                    "if (i >= end) break;\n" +
                    "dist = dot(z, sca) + shift;\n" +
                    "ri = round(dist / s);\n" +
                    "if (0 <= ri && ri < rnb) {\n" +
                    "   dist = abs((dist - s ri) / s);\n" +
                    "} else {\n" +
                    "   dist = 2;\n" +
                    "}\n" +
                    "if (dist < trap_size) {\n" +
                    "  dist = sqrt(1 - (dist / trap_size)^2);\n" +
                    "  if (front) {\n" +
                    "    if (trap_number == -1) trap_number = i + ri / rnb;\n" +
                    "    hit_count = hit_count + weight;\n" +
                    "    val_sum = val_sum + weight dist;\n" +
                    "    weight = weight fade;\n" +
                    "  } else {\n" +
                    "    trap_number = i + ri / rnb;\n" +
                    "    hit_count = hit_count fade + 1;\n" +
                    "    val_sum = val_sum fade + dist;\n" +
                    "  }\n" +
                    "}",
                    "value = log(4 + n + smooth);\n" +
                    "if (trap_number >= 0) value = p (tc val_sum / hit_count + cd trap_number) + (abs p < 0.5 ? 2 (0.5 - abs p) : 0) value;\n" +
                    "else value = (1 - abs p) value;")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.INT, "rnb", "Ray number")
                    .setRange(1, 32, 7)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "s", "Ray size")
                    .setRange(0.01, 10, 0.5)
                    .setDefaultValueInterior(0.2)
                    .setPrecision(4)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "sh", "Ray shape")
                    .setRange(0.001, 1, 0.7)
                    .setDefaultValueInterior(0.5)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "a", "Angle")
                    .setRange(-1.0, 1.0, 0.0)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "sf", "Shift")
                    .setRange(-10.0, 10.0, 0.0)
                    .setPrecision(3)
                    .setScaleType(ScrollBar.ScaleType.SQRT)
            )
            .addOrbitTrapCommonParameters(2)
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * A hit is a point with rad z below r, scored sqrt(1 - (dist / r)^2), a dome that is 1 at the
     * centre and 0 at the edge: rad z = 0.6 with r = 1 scores 0.8. With to >= 0 the first hit
     * fixes trap_number and each later hit is weighted by one more power of fade = 1 - abs to;
     * with to < 0 the sums decay by fade before each new hit and trap_number follows the latest
     * hit. At to = 0.5, from zero sums, hits scoring 0.8 then 0.6 average 1.1 / 1.5 in the first
     * case and 1.0 / 1.5 in the second.
     */
    DISK_LAYERS(
            createBuiltIn(51, true, "Disk layers", "Disk orbit trap")
            .setAdvancedDefinition(
                    CUSTOM,
                    "int end, trap_number, front;\n" +
                    "double dist, fade, weight, hit_count, val_sum;\n" +
                    "fade = 1 - abs to;\n" +
                    "weight = 1;\n" +
                    "front = (to >= 0);\n" +
                    "trap_number = -1;\n" +
                    "start = sk;\n" +
                    "end = start + rn;",
                    "if (i >= end) break;\n" +
                    "dist = rad z;\n" +
                    "if (dist < r) {\n" +
                    "  dist = sqrt(1 - (dist / r)^2);\n" +
                    "  if (front) {\n" +
                    "    if (trap_number == -1) trap_number = i;\n" +
                    "    hit_count = hit_count + weight;\n" +
                    "    val_sum = val_sum + weight dist;\n" +
                    "    weight = weight fade;\n" +
                    "  } else {\n" +
                    "    trap_number = i;\n" +
                    "    hit_count = hit_count fade + 1;\n" +
                    "    val_sum = val_sum fade + dist;\n" +
                    "  }\n" +
                    "}",
                    "value = log(4 + n + smooth);\n" +
                    "if (trap_number >= 0) value = p (tc val_sum / hit_count + cd trap_number) + (abs p < 0.5 ? 2 (0.5 - abs p) : 0) value;\n" +
                    "else value = (1 - abs p) value;")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "r", "Radius")
                    .setRange(0.0001, 10, 1)
                    .setDefaultValueInterior(0.3)
                    .setPrecision(4)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
            )
            .addOrbitTrapCommonParameters(1)
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * radius = r - trap_size puts the band's outer edge exactly at r with thickness r sh: for r =
     * 1 and sh = 0.1, trap_size is 0.05 and radius 0.95, so hits need rad z between 0.9 and 1.0.
     * In every LAYERS and PEARLS mode the final script uses p (tc mean + cd trap_number) once
     * trap_number >= 0, adding the log count with weight 2 (0.5 - abs p) only while abs p < 0.5
     * (0.5 at p = 0.25), and uses (1 - abs p) times the log count when nothing was hit.
     */
    CIRCLE_LAYERS(
            createBuiltIn(53, true, "Circle layers", "Circle orbit trap")
            .setAdvancedDefinition(
                    CUSTOM,
                    "int end, trap_number, front;\n" +
                    "double dist, fade, weight, hit_count, val_sum, trap_size, radius;\n" +
                    "fade = 1 - abs to;\n" +
                    "weight = 1;\n" +
                    "front = (to >= 0);\n" +
                    "trap_number = -1;\n" +
                    "start = sk;\n" +
                    "end = start + rn;\n" +
                    "trap_size = r sh / 2;\n" +
                    "radius = r - trap_size;",
                    "if (i >= end) break;\n" +
                    "dist = abs(radius - rad z);\n" +
                    "if (dist < trap_size) {\n" +
                    "  dist = sqrt(1 - (dist / trap_size)^2);\n" +
                    "  if (front) {\n" +
                    "    if (trap_number == -1) trap_number = i;\n" +
                    "    hit_count = hit_count + weight;\n" +
                    "    val_sum = val_sum + weight dist;\n" +
                    "    weight = weight fade;\n" +
                    "  } else {\n" +
                    "    trap_number = i;\n" +
                    "    hit_count = hit_count fade + 1;\n" +
                    "    val_sum = val_sum fade + dist;\n" +
                    "  }\n" +
                    "}",
                    "value = log(4 + n + smooth);\n" +
                    "if (trap_number >= 0) value = p (tc val_sum / hit_count + cd trap_number) + (abs p < 0.5 ? 2 (0.5 - abs p) : 0) value;\n" +
                    "else value = (1 - abs p) value;")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "r", "Radius")
                    .setRange(0.0001, 10, 1)
                    .setDefaultValueInterior(0.33)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "sh", "Shape")
                    .setRange(0.001, 2, 0.1)
                    .setPrecision(4)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
            )
            .addOrbitTrapCommonParameters(1)
            .setRandomizeGroup(RandomizeGroup.B)
    ),
    /**
     * cos(pi / s) sz is the distance from the centre to the middle of each side of a regular
     * s-sided polygon with corners at sz, and subtracting trap_size moves the band inward so its
     * outer edge lies on that outline. ray_angle rounds the point's angle to the nearest multiple
     * of 2 pi / s, and cos(angle - ray_angle) scales rad z onto that side's normal before
     * comparing with height. For s = 4, sz = 1 and sh = 0.1, trap_size is 0.05 and height about
     * 0.657.
     */
    POLYGON_LAYERS(
            createBuiltIn(54, true, "Polygon layers", "Polygon orbit trap")
            .setAdvancedDefinition(
                    CUSTOM,
                    "int end, trap_number, front;\n" +
                    "double dist, fade, weight, hit_count, val_sum, trap_size, height, angle, ray_angle;\n" +
                    "fade = 1 - abs to;\n" +
                    "weight = 1;\n" +
                    "front = (to >= 0);\n" +
                    "trap_number = -1;\n" +
                    "start = sk;\n" +
                    "end = start + rn;\n" +
                    "trap_size = sz sh / 2;\n" +
                    "height = cos(pi / s) sz - trap_size;",
                    "if (i >= end) break;\n" +
                    "dist = rad z;\n" +
                    "angle = arg z;\n" +
                    "ray_angle = (2pi / s) round(s angle / (2pi));\n" +
                    "dist = abs(height - cos(angle - ray_angle) dist);\n" +
                    "if (dist < trap_size) {\n" +
                    "  dist = sqrt(1 - (dist / trap_size)^2);\n" +
                    "  if (front) {\n" +
                    "    if (trap_number == -1) trap_number = i;\n" +
                    "    hit_count = hit_count + weight;\n" +
                    "    val_sum = val_sum + weight dist;\n" +
                    "    weight = weight fade;\n" +
                    "  } else {\n" +
                    "    trap_number = i;\n" +
                    "    hit_count = hit_count fade + 1;\n" +
                    "    val_sum = val_sum fade + dist;\n" +
                    "  }\n" +
                    "}",
                    "value = log(4 + n + smooth);\n" +
                    "if (trap_number >= 0) value = p (tc val_sum / hit_count + cd trap_number) + (abs p < 0.5 ? 2 (0.5 - abs p) : 0) value;\n" +
                    "else value = (1 - abs p) value;")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.INT, "s", "Sides")
                    .setRange(3, 20, 4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "sz", "Size")
                    .setRange(0.0001, 10, 1)
                    .setDefaultValueInterior(0.4)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "sh", "Shape")
                    .setRange(0.001, 2, 0.1)
                    .setPrecision(4)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
            )
            .addOrbitTrapCommonParameters(1)
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * alfa = pi / a is half the angle between neighbouring arms, and ray_angle snaps the point's
     * angle to the nearest arm, arms being 2 alfa apart with one at -pi / 2; for a = 5 that is 36
     * degrees and arms every 72. tan gamma = (1 - sh cos alfa) / (sh sin alfa) matches an edge
     * from the tip at sz to a point at sh sz lying alfa off the arm axis. The body splits the
     * point into x across the arm and y along it less x tanb, and trap_size = (sz - y) sin_pg
     * shrinks to 0 at the tip.
     */
    STAR_LAYERS(
            createBuiltIn(59, true, "Star layers", "Star orbit trap")
            .setAdvancedDefinition(
                    CUSTOM,
                    "int end, trap_number, front;\n" +
                    "double dist, fade, weight, hit_count, val_sum, trap_size, int_radius, angle, ray_angle, alfa, beta, gamma, tanb, cosb, sin_pg, ca, sa, x, y;\n" +
                    "fade = 1 - abs to;\n" +
                    "weight = 1;\n" +
                    "front = (to >= 0);\n" +
                    "trap_number = -1;\n" +
                    "start = sk;\n" +
                    "end = start + rn;\n" +
                    "int_radius = sz sh;\n" +
                    "alfa = pi / a;\n" +
                    "sa = sin alfa;\n" +
                    "ca = cos alfa;\n" +
                    "gamma = atan((1 - sh ca) / (sh sa));\n" +
                    "beta = pi / 2 - gamma;\n" +
                    "tanb = tan beta;\n" +
                    "cosb = cos beta;\n" +
                    "sin_pg = sin(pi / 2 - gamma);",
                    "if (i >= end) break;\n" +
                    "dist = rad z;\n" +
                    "angle = arg z;\n" +
                    "ray_angle = 2 alfa round(a (angle + pi / 2) / (2 pi)) - pi / 2;\n" +
                    "angle = abs(ray_angle - angle);\n" +
                    "x = sin(angle) dist;\n" +
                    "y = cos(angle) dist - x tanb;\n" +
                    "dist = x / cosb;\n" +
                    "trap_size = (sz - y) sin_pg;\n" +
                    "if (dist < trap_size) {\n" +
                    "  dist = sqrt(1 - (dist / trap_size)^2);\n" +
                    "  if (front) {\n" +
                    "    if (trap_number == -1) trap_number = i;\n" +
                    "    hit_count = hit_count + weight;\n" +
                    "    val_sum = val_sum + weight dist;\n" +
                    "    weight = weight fade;\n" +
                    "  } else {\n" +
                    "    trap_number = i;\n" +
                    "    hit_count = hit_count fade + 1;\n" +
                    "    val_sum = val_sum fade + dist;\n" +
                    "  }\n" +
                    "}",
                    "value = log(4 + n + smooth);\n" +
                    "if (trap_number >= 0) value = p (tc val_sum / hit_count + cd trap_number) + (abs p < 0.5 ? 2 (0.5 - abs p) : 0) value;\n" +
                    "else value = (1 - abs p) value;")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.INT, "a", "Arms")
                    .setRange(3, 20, 5)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "sz", "Size")
                    .setRange(0.0001, 10, 1)
                    .setDefaultValueInterior(0.4)
                    .setPrecision(4)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "sh", "Shape")
                    .setRange(0.001, 1, 0.4)
                    .setPrecision(3)
            )
            .addOrbitTrapCommonParameters(1)
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * Both distances are in units of r: a point is in the crescent when it is inside the disk of
     * radius r at the origin and outside the equal disk centred at (2 r sh, 0), so sh sets the
     * crescent's width and a negative sh puts the bite on the other side. With r = 1 and sh = 0.2,
     * z = -0.8 has dist 0.8 and ed 1.2, giving trap_size - 0.04, while z = -0.5 has ed 0.9 and
     * misses. Misses get 2 trap_size, which fails the test whenever trap_size is positive.
     */
    CRESCENT_LAYERS(
            createBuiltIn(55, true, "Crescent layers", "Crescent orbit trap")
            .setAdvancedDefinition(
                    CUSTOM,
                    "int end, trap_number, front;\n" +
                    "double dist, fade, weight, hit_count, val_sum, trap_size, ed;\n" +
                    "complex center;\n" +
                    "fade = 1 - abs to;\n" +
                    "weight = 1;\n" +
                    "front = (to >= 0);\n" +
                    "trap_number = -1;\n" +
                    "start = sk;\n" +
                    "end = start + rn;\n" +
                    "center = complex(2 r sh, 0);\n" +
                    "trap_size = sh2;",
                    "if (i >= end) break;\n" +
                    "dist = rad(z) / r;\n" +
                    "ed = rad(z - center) / r;\n" +
                    "if (dist < 1 && ed > 1)\n" +
                    "  dist = trap_size - (1 - dist) min(1, ed - 1);\n" +
                    "else\n" +
                    "  dist = 2 trap_size;\n" +
                    "if (dist < trap_size) {\n" +
                    "  dist = sqrt(1 - (dist / trap_size)^2);\n" +
                    "  if (front) {\n" +
                    "    if (trap_number == -1) trap_number = i;\n" +
                    "    hit_count = hit_count + weight;\n" +
                    "    val_sum = val_sum + weight dist;\n" +
                    "    weight = weight fade;\n" +
                    "  } else {\n" +
                    "    trap_number = i;\n" +
                    "    hit_count = hit_count fade + 1;\n" +
                    "    val_sum = val_sum fade + dist;\n" +
                    "  }\n" +
                    "}",
                    "value = log(4 + n + smooth);\n" +
                    "if (trap_number >= 0) value = p (tc val_sum / hit_count + cd trap_number) + (abs p < 0.5 ? 2 (0.5 - abs p) : 0) value;\n" +
                    "else value = (1 - abs p) value;")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "r", "Radius")
                    .setRange(0.0001, 10, 1)
                    .setDefaultValueInterior(0.35)
                    .setPrecision(4)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "sh", "Shape")
                    .setRange(-1, 1, 0.2)
                    .setPrecision(3)
            )
            .addOrbitTrapCommonParameters(1)
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * shape_angle snaps arg z to the nearest of nb directions and center sits at r along it, so
     * each point is tested only against its nearest pearl. radius = sz sin(pi / nb) r is sz times
     * half the distance between neighbouring centres, so sz = 1 makes the outer edges meet. With r
     * = 1, nb = 8 and sz = 0.8, radius is about 0.306; the default sh = 2 makes trap_size equal
     * that radius and the ring radius 0, so each pearl is a full disk.
     */
    ROUND_PEARLS(
            createBuiltIn(56, true, "Round pearls", "Multiple circle orbit trap")
            .setAdvancedDefinition(
                    CUSTOM,
                    "int end, trap_number, front;\n" +
                    "double dist, fade, weight, hit_count, val_sum, trap_size, radius, shape_angle;\n" +
                    "complex center;\n" +
                    "fade = 1 - abs to;\n" +
                    "weight = 1;\n" +
                    "front = (to >= 0);\n" +
                    "trap_number = -1;\n" +
                    "start = sk;\n" +
                    "end = start + rn;\n" +
                    "radius = sz sin(pi / nb) r;\n" +
                    "trap_size = radius sh / 2;\n" +
                    "radius = radius - trap_size;",
                    "if (i >= end) break;\n" +
                    "shape_angle = (2pi / nb) round(nb arg(z) / (2pi));\n" +
                    "center = r complex(cos shape_angle, sin shape_angle);\n" +
                    "dist = abs(radius - rad(z - center));\n" +
                    "if (dist < trap_size) {\n" +
                    "  dist = sqrt(1 - (dist / trap_size)^2);\n" +
                    "  if (front) {\n" +
                    "    if (trap_number == -1) trap_number = i;\n" +
                    "    hit_count = hit_count + weight;\n" +
                    "    val_sum = val_sum + weight dist;\n" +
                    "    weight = weight fade;\n" +
                    "  } else {\n" +
                    "    trap_number = i;\n" +
                    "    hit_count = hit_count fade + 1;\n" +
                    "    val_sum = val_sum fade + dist;\n" +
                    "  }\n" +
                    "}",
                    "value = log(4 + n + smooth);\n" +
                    "if (trap_number >= 0) value = p (tc val_sum / hit_count + cd trap_number) + (abs p < 0.5 ? 2 (0.5 - abs p) : 0) value;\n" +
                    "else value = (1 - abs p) value;")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "r", "Radius")
                    .setRange(0.0001, 10, 1)
                    .setDefaultValueInterior(0.4)
                    .setPrecision(4)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
            )
            .addParameter(new Parameter(DataType.INT, "nb", "Number")
                    .setRange(2, 32, 8)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "sz", "Size")
                    .setRange(0.01, 1, 0.8)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "sh", "Shape")
                    .setRange(0.01, 2, 2)
                    .setPrecision(3)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
            )
            .addOrbitTrapCommonParameters(1)
            .setRandomizeGroup(RandomizeGroup.A)
    ),
    /**
     * Places nb polygons as ROUND_PEARLS places its rings: the POLYGON_LAYERS side test runs on dz
     * = z - center with radius in place of sz. ray_angle is found by rounding s (angle -
     * shape_angle) / (2 pi) to an integer multiple of 2 pi / s. With the default sh = 2, trap_size
     * equals radius and height is cos(pi / s) radius - radius, which is negative for every s from
     * 3 to 20. Defaults are nb = 8, s = 4 and sz = 0.8.
     */
    POLYGON_PEARLS(
            createBuiltIn(58, true, "Polygon pearls", "Multiple polygon orbit trap")
            .setAdvancedDefinition(
                    CUSTOM,
                    "int end, trap_number, front;\n" +
                    "double dist, fade, weight, hit_count, val_sum, trap_size, height, angle, ray_angle, shape_angle, radius;\n" +
                    "complex center, dz;\n" +
                    "fade = 1 - abs to;\n" +
                    "weight = 1;\n" +
                    "front = (to >= 0);\n" +
                    "trap_number = -1;\n" +
                    "start = sk;\n" +
                    "end = start + rn;\n" +
                    "radius = sz sin(pi / nb) r;\n" +
                    "trap_size = radius sh / 2;\n" +
                    "height = cos(pi / s) radius - trap_size;",
                    "if (i >= end) break;\n" +
                    "shape_angle = (2pi / nb) round(nb arg(z) / (2pi));\n" +
                    "center = r complex(cos shape_angle, sin shape_angle);\n" +
                    "dz = z - center;\n" +
                    "dist = rad dz;\n" +
                    "angle = arg dz;\n" +
                    "ray_angle = (2pi / s) round(s (angle - shape_angle) / (2pi));\n" +
                    "dist = abs(height - cos(angle - ray_angle) dist);\n" +
                    "if (dist < trap_size) {\n" +
                    "  dist = sqrt(1 - (dist / trap_size)^2);\n" +
                    "  if (front) {\n" +
                    "    if (trap_number == -1) trap_number = i;\n" +
                    "    hit_count = hit_count + weight;\n" +
                    "    val_sum = val_sum + weight dist;\n" +
                    "    weight = weight fade;\n" +
                    "  } else {\n" +
                    "    trap_number = i;\n" +
                    "    hit_count = hit_count fade + 1;\n" +
                    "    val_sum = val_sum fade + dist;\n" +
                    "  }\n" +
                    "}",
                    "value = log(4 + n + smooth);\n" +
                    "if (trap_number >= 0) value = p (tc val_sum / hit_count + cd trap_number) + (abs p < 0.5 ? 2 (0.5 - abs p) : 0) value;\n" +
                    "else value = (1 - abs p) value;")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "r", "Radius")
                    .setRange(0.0001, 10, 1)
                    .setDefaultValueInterior(0.4)
                    .setPrecision(4)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
            )
            .addParameter(new Parameter(DataType.INT, "nb", "Number")
                    .setRange(2, 32, 8)
            )
            .addParameter(new Parameter(DataType.INT, "s", "Sides")
                    .setRange(3, 20, 4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "sz", "Size")
                    .setRange(0.01, 1, 0.8)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "sh", "Shape")
                    .setRange(0.01, 2, 2)
                    .setPrecision(3)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
            )
            .addOrbitTrapCommonParameters(1)
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * Runs the STAR_LAYERS test inside each of nb pearls: the star constants come from a and sh in
     * the setup, the body moves the point into dz = z - center, and the tip distance is radius
     * instead of sz, so trap_size = (radius - y) sin_pg. With r = 1, nb = 8 and sz = 0.8, radius
     * is 0.8 sin(pi / 8), about 0.306, and the default five arms are 72 degrees apart.
     */
    STAR_PEARLS(
            createBuiltIn(60, true, "Star pearls", "Multiple star orbit trap")
            .setAdvancedDefinition(
                    CUSTOM,
                    "int end, trap_number, front;\n" +
                    "double dist, fade, weight, hit_count, val_sum, trap_size, radius, int_radius, shape_angle, angle, ray_angle, alfa, beta, gamma, tanb, cosb, sin_pg, ca, sa, x, y;\n" +
                    "complex center, dz;\n" +
                    "fade = 1 - abs to;\n" +
                    "weight = 1;\n" +
                    "front = (to >= 0);\n" +
                    "trap_number = -1;\n" +
                    "start = sk;\n" +
                    "end = start + rn;\n" +
                    "radius = sz sin(pi / nb) r;\n" +
                    "int_radius = radius sh;\n" +
                    "alfa = pi / a;\n" +
                    "sa = sin alfa;\n" +
                    "ca = cos alfa;\n" +
                    "gamma = atan((1 - sh ca) / (sh sa));\n" +
                    "beta = pi / 2 - gamma;\n" +
                    "tanb = tan beta;\n" +
                    "cosb = cos beta;\n" +
                    "sin_pg = sin(pi / 2 - gamma);",
                    "if (i >= end) break;\n" +
                    "shape_angle = (2pi / nb) round(nb arg(z) / (2pi));\n" +
                    "center = r complex(cos shape_angle, sin shape_angle);\n" +
                    "dz = z - center;\n" +
                    "dist = rad dz;\n" +
                    "angle = arg dz;\n" +
                    "ray_angle = 2 alfa round(a (angle + pi / 2) / (2 pi)) - pi / 2;\n" +
                    "angle = abs(ray_angle - angle);\n" +
                    "x = sin(angle) dist;\n" +
                    "y = cos(angle) dist - x tanb;\n" +
                    "dist = x / cosb;\n" +
                    "trap_size = (radius - y) sin_pg;\n" +
                    "if (dist < trap_size) {\n" +
                    "  dist = sqrt(1 - (dist / trap_size)^2);\n" +
                    "  if (front) {\n" +
                    "    if (trap_number == -1) trap_number = i;\n" +
                    "    hit_count = hit_count + weight;\n" +
                    "    val_sum = val_sum + weight dist;\n" +
                    "    weight = weight fade;\n" +
                    "  } else {\n" +
                    "    trap_number = i;\n" +
                    "    hit_count = hit_count fade + 1;\n" +
                    "    val_sum = val_sum fade + dist;\n" +
                    "  }\n" +
                    "}",
                    "value = log(4 + n + smooth);\n" +
                    "if (trap_number >= 0) value = p (tc val_sum / hit_count + cd trap_number) + (abs p < 0.5 ? 2 (0.5 - abs p) : 0) value;\n" +
                    "else value = (1 - abs p) value;")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "r", "Radius")
                    .setRange(0.0001, 10, 1)
                    .setDefaultValueInterior(0.4)
                    .setPrecision(4)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
            )
            .addParameter(new Parameter(DataType.INT, "nb", "Number")
                    .setRange(2, 32, 8)
            )
            .addParameter(new Parameter(DataType.INT, "a", "Arms")
                    .setRange(3, 20, 5)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "sz", "Size")
                    .setRange(0.0001, 1, 0.8)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "sh", "Shape")
                    .setRange(0.001, 1, 0.4)
                    .setPrecision(3)
            )
            .addOrbitTrapCommonParameters(1)
            .setRandomizeGroup(RandomizeGroup.B)
    ),
    /**
     * Repeats the CRESCENT_LAYERS test per pearl, measuring dz and dz - ecenter in units of
     * radius, so each crescent scales with nb and sz. ecenter = (2 radius sh, 0) lies along the
     * real axis for every pearl and is not turned by shape_angle. trap_size is sh2, and a point
     * outside the crescent gets 2 trap_size, so it cannot hit while trap_size is positive.
     */
    CRESCENT_PEARLS(
            createBuiltIn(57, true, "Crescent pearls", "Multiple crescent orbit trap")
            .setAdvancedDefinition(
                    CUSTOM,
                    "int end, trap_number, front;\n" +
                    "double dist, fade, weight, hit_count, val_sum, trap_size, ed, radius, shape_angle;\n" +
                    "complex center, ecenter, dz;\n" +
                    "fade = 1 - abs to;\n" +
                    "weight = 1;\n" +
                    "front = (to >= 0);\n" +
                    "trap_number = -1;\n" +
                    "start = sk;\n" +
                    "end = start + rn;\n" +
                    "radius = sz sin(pi / nb) r;\n" +
                    "ecenter = complex(2 radius sh, 0);\n" +
                    "trap_size = sh2;",
                    "if (i >= end) break;\n" +
                    "shape_angle = (2pi / nb) round(nb arg(z) / (2pi));\n" +
                    "center = r complex(cos shape_angle, sin shape_angle);\n" +
                    "dz = z - center;\n" +
                    "dist = rad(dz) / radius;\n" +
                    "ed = rad(dz - ecenter) / radius;\n" +
                    "if (dist < 1 && ed > 1)\n" +
                    "  dist = trap_size - (1 - dist) min(1, ed - 1);\n" +
                    "else\n" +
                    "  dist = 2 trap_size;\n" +
                    "if (dist < trap_size) {\n" +
                    "  dist = sqrt(1 - (dist / trap_size)^2);\n" +
                    "  if (front) {\n" +
                    "    if (trap_number == -1) trap_number = i;\n" +
                    "    hit_count = hit_count + weight;\n" +
                    "    val_sum = val_sum + weight dist;\n" +
                    "    weight = weight fade;\n" +
                    "  } else {\n" +
                    "    trap_number = i;\n" +
                    "    hit_count = hit_count fade + 1;\n" +
                    "    val_sum = val_sum fade + dist;\n" +
                    "  }\n" +
                    "}",
                    "value = log(4 + n + smooth);\n" +
                    "if (trap_number >= 0) value = p (tc val_sum / hit_count + cd trap_number) + (abs p < 0.5 ? 2 (0.5 - abs p) : 0) value;\n" +
                    "else value = (1 - abs p) value;")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "r", "Radius")
                    .setRange(0.0001, 10, 1)
                    .setDefaultValueInterior(0.4)
                    .setPrecision(4)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
            )
            .addParameter(new Parameter(DataType.INT, "nb", "Number")
                    .setRange(2, 32, 8)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "sz", "Size")
                    .setRange(0.0001, 1, 0.8)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "sh", "Shape")
                    .setRange(-1, 1, 0.2)
                    .setPrecision(3)
            )
            .addOrbitTrapCommonParameters(1)
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * dz is rotated by angle - shape_angle (angle = pi (an - 0.5), -pi / 2 at an = 0), scaled by 1
     * / radius, and its x made non-negative by abs cos, mirroring the heart about its axis. For sh
     * = 0, ball_radius is 0.5, ball_center about (0.5, -0.354) and xg about 0.854; sh = 1 gives
     * ball_radius sqrt(2) / 2. A point hits when ys <= dz.y <= ye; below ball_center.y, a makes
     * ((ball_center.y - ys) / (ye - ys))^a = 0.5, mapping the ball centre to the middle. Hits test
     * dist > 0, not trap_size.
     */
    HEART_PEARLS(
            createBuiltIn(62, true, "Heart pearls", "Multiple heart orbit trap")
            .setAdvancedDefinition(
                    CUSTOM,
                    "int end, trap_number, front;\n" +
                    "double dist, fade, weight, hit_count, val_sum, radius, ball_radius, shape_angle, angle, z_angle, by, y, ys, ye, yr, xg, a, h;\n" +
                    "complex center, ball_center, dz;\n" +
                    "fade = 1 - abs to;\n" +
                    "weight = 1;\n" +
                    "front = (to >= 0);\n" +
                    "trap_number = -1;\n" +
                    "start = sk;\n" +
                    "end = start + rn;\n" +
                    "radius = sz sin(pi / nb) r;\n" +
                    "ball_radius = 0.5 + sh (sqrt(2.0) / 2 - 0.5);\n" +
                    "ball_center = complex(1 - ball_radius, ball_radius - (ball_radius sqrt(2.0) + 1) / 2);\n" +
                    "angle = pi (an - 0.5);",
                    "if (i >= end) break;\n" +
                    "shape_angle = (2pi / nb) round(nb arg(z) / (2pi));\n" +
                    "center = r complex(cos shape_angle, sin shape_angle);\n" +
                    "dz = z - center;\n" +
                    "z_angle = arg(dz) - shape_angle + angle;\n" +
                    "dz = complex(abs cos z_angle, sin z_angle) rad(dz) / radius;\n" +
                    "by = sqrt(ball_radius2 - sqr(ball_center.x - dz.x));\n" +
                    "ys = ball_center.y - by;\n" +
                    "xg = ball_center.x + ball_radius / sqrt(2.0);\n" +
                    "if (dz.x > xg) {\n" +
                    "    ye = ball_center.y + by;\n" +
                    "} else {\n" +
                    "    ye = ball_center.y + ball_center.x + ball_radius sqrt(2.0) - dz.x;\n" +
                    "    ye = ye - 0.1 * xg * pow(1 - dz.x / xg, 10);\n" +
                    "}\n" +
                    "h = sqrt(1 - sqr(dz.x));\n" +
                    "if (ys <= dz.y && dz.y <= ye) {\n" +
                    "    if (dz.y < ball_center.y) {\n" +
                    "        a = log(0.5) / log((ball_center.y - ys) / (ye - ys));\n" +
                    "        y = ys + (ye - ys) pow((dz.y - ys) / (ye - ys), a);\n" +
                    "        yr = (ye - ys) / 2;\n" +
                    "        y = (y - (ys + ye) / 2) / yr;\n" +
                    "        dist = h sqrt(1 - y2);\n" +
                    "    } else {\n" +
                    "        yr = (ye - ball_center.y);\n" +
                    "        y = (dz.y - ball_center.y) / yr;\n" +
                    "        dist = h sqrt(1 - y2);\n" +
                    "     }\n" +
                    "} else {\n" +
                    "    dist = 0;\n" +
                    "}\n" +
                    "if (dist > 0) {\n" +
                    "  if (front) {\n" +
                    "    if (trap_number == -1) trap_number = i;\n" +
                    "    hit_count = hit_count + weight;\n" +
                    "    val_sum = val_sum + weight dist;\n" +
                    "    weight = weight fade;\n" +
                    "  } else {\n" +
                    "    trap_number = i;\n" +
                    "    hit_count = hit_count fade + 1;\n" +
                    "    val_sum = val_sum fade + dist;\n" +
                    "  }\n" +
                    "}",
                    "value = log(4 + n + smooth);\n" +
                    "if (trap_number >= 0) value = p (tc val_sum / hit_count + cd trap_number) + (abs p < 0.5 ? 2 (0.5 - abs p) : 0) value;\n" +
                    "else value = (1 - abs p) value;")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "r", "Radius")
                    .setRange(0.0001, 10, 1)
                    .setDefaultValueInterior(0.35)
                    .setPrecision(4)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
            )
            .addParameter(new Parameter(DataType.INT, "nb", "Number")
                    .setRange(2, 32, 8)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "sz", "Size")
                    .setRange(0.0001, 1, 0.8)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "sh", "Shape")
                    .setRange(0, 1, 0.2)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "an", "Angle")
                    .setRange(-1.0, 1.0, 0.0)
                    .setPrecision(3)
            )
            .addOrbitTrapCommonParameters(1)
            .setRandomizeGroup(RandomizeGroup.B)
    ),
    /**
     * ball_radius is fixed at 0.35, and dz is turned and scaled as in HEART_PEARLS but without the
     * abs, so the shape is not mirrored. For -0.15 <= dz.y <= 1 the cone's half-width falls
     * linearly from 0.45 to 0: dz.y = 0.425 gives trap_size 0.575 / 1.15 * 0.45 = 0.225, tested
     * against abs(dz.x). Below that, the three scoop centres are tried in order, keeping the first
     * within ball_radius, or the last one otherwise.
     */
    ICECREAM_PEARLS(
            createBuiltIn(61, true, "Icecream pearls", "Multiple icecream orbit trap")
            .setAdvancedDefinition(
                    CUSTOM,
                    "int end, trap_number, front;\n" +
                    "double dist, fade, weight, hit_count, val_sum, trap_size, radius, ball_radius, angle, shape_angle, z_angle;\n" +
                    "complex center, dz;\n" +
                    "fade = 1 - abs to;\n" +
                    "weight = 1;\n" +
                    "front = (to >= 0);\n" +
                    "trap_number = -1;\n" +
                    "start = sk;\n" +
                    "end = start + rn;\n" +
                    "radius = sz sin(pi / nb) r;\n" +
                    "ball_radius = 0.35;\n" +
                    "angle = pi (an - 0.5);",
                    "if (i >= end) break;\n" +
                    "shape_angle = (2pi / nb) round(nb arg(z) / (2pi));\n" +
                    "center = r complex(cos shape_angle, sin shape_angle);\n" +
                    "dz = z - center;\n" +
                    "z_angle = arg(dz) - shape_angle + angle;\n" +
                    "dz = complex(cos z_angle, sin z_angle) rad(dz) / radius;\n" +
                    "if (-0.15 <= dz.y && dz.y <= 1) {\n" +
                    "    trap_size = (1 - dz.y) / 1.15 * 0.45;\n" +
                    "    dist = abs(dz.x);\n" +
                    "} else {\n" +
                    "  trap_size = ball_radius;\n" +
                    "  dist = rad(dz - (-0.2 - 0.395i));\n" +
                    "    if (dist > ball_radius) {\n" +
                    "      dist = rad(dz - (0.2 - 0.395i));\n" +
                    "      if (dist > ball_radius) {\n" +
                    "          dist = rad(dz + 0.65i);\n" +
                    "      }\n" +
                    "  }\n" +
                    "}\n" +
                    "if (dist < trap_size) {\n" +
                    "  dist = sqrt(1 - (dist / trap_size)^2);\n" +
                    "  if (front) {\n" +
                    "    if (trap_number == -1) trap_number = i;\n" +
                    "    hit_count = hit_count + weight;\n" +
                    "    val_sum = val_sum + weight dist;\n" +
                    "    weight = weight fade;\n" +
                    "  } else {\n" +
                    "    trap_number = i;\n" +
                    "    hit_count = hit_count fade + 1;\n" +
                    "    val_sum = val_sum fade + dist;\n" +
                    "  }\n" +
                    "}",
                    "value = log(4 + n + smooth);\n" +
                    "if (trap_number >= 0) value = p (tc val_sum / hit_count + cd trap_number) + (abs p < 0.5 ? 2 (0.5 - abs p) : 0) value;\n" +
                    "else value = (1 - abs p) value;")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "r", "Radius")
                    .setRange(0.0001, 10, 1)
                    .setDefaultValueInterior(0.35)
                    .setPrecision(4)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
            )
            .addParameter(new Parameter(DataType.INT, "nb", "Number")
                    .setRange(2, 32, 8)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "sz", "Size")
                    .setRange(0.0001, 1, 0.8)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "an", "Angle")
                    .setRange(-1.0, 1.0, 0.0)
                    .setPrecision(3)
            )
            .addOrbitTrapCommonParameters(1)
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * MIN_LOG collects min(abs(z.x), abs(z.y)), the distance to the nearer axis: z = 0.3 - 0.05i
     * contributes 0.05. The log count has weight 10 instead of 0.2, so p = 0 gives 10 log(4 + n +
     * smooth). The three wire modes share this aggregation, the PREMIUM tier, this p definition
     * and group C.
     */
    AXIS_TRAP(
            createBuiltIn(10, true, "Straight wires", "Axis orbit trap variation")
            .setAdvancedDefinition(
                    MIN_LOG,
                    "",
                    "value = min(abs(z.x), abs(z.y));",
                    "value = p value + 10 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * The term abs(r2 - rad2(z)) is 0 where rad2 z equals r2 and rises on both sides, collected
     * with MIN_LOG and blended with weight 10 as in AXIS_TRAP. r runs logarithmically from 0.001
     * to 10 with default 1, and has a separate setDefaultValueInterior value of 0.33.
     */
    CIRCLE_TRAP(
            createBuiltIn(12, true, "Circle wires", "Circle orbit trap variation")
            .setAdvancedDefinition(
                    MIN_LOG,
                    "",
                    "value = abs(r2 - rad2(z));",
                    "value = p value + 10 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "r", "Radius")
                    .setRange(0.001, 10, 1)
                    .setDefaultValueInterior(0.33)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * The larger of abs(z.x) and abs(z.y) picks the coordinate to test, and the term is that
     * coordinate's distance to the nearer of -r and r, giving the outline of a square of half-side
     * r. With r = 1, z = 0.2 + 0.9i has abs(z.x) < abs(z.y), so the term is min(0.1, 1.9) = 0.1.
     * Its interior default for r is 0.4.
     */
    SQUARE_TRAP(
            createBuiltIn(36, true, "Square wires", "Square orbit trap variation")
            .setAdvancedDefinition(
                    MIN_LOG,
                    "",
                    "value = abs(z.x) < abs(z.y) ? min(abs(z.y - r), abs(z.y + r)) : min(abs(z.x - r), abs(z.x + r));",
                    "value = p value + 10 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "r", "Radius")
                    .setRange(0.001, 10, 1)
                    .setDefaultValueInterior(0.4)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * Records when the orbit came closest to the axes, not how close: mind starts at 1e+300 so the
     * first finite d always replaces it, and mink = n - i counts iterations from that point to the
     * end. The strict < keeps the earliest of equal minima. The final script puts log(4 + mink +
     * smooth) in the p slot, so with n = 20 and the closest point at i = 15, p = 1 gives log(9 +
     * smooth).
     */
    AXIS_SHADOWS(
            createBuiltIn(48, true, "Straight shadows", "Axis orbit trap variation")
            .setAdvancedDefinition(
                    CUSTOM,
                    "double mind, d;\n" +
                    "int mink;\n" +
                    "mink = 0;\n" +
                    "mind = 1e+300;",
                    "d = min(abs(z.x), abs(z.y));\n" +
                    "if (d < mind) {\n" +
                    "  mink = n - i;\n" +
                    "  mind = d;\n" +
                    "}",
                    "value = p log(4 + mink + smooth) + (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.B)
    ),
    /**
     * Uses the AXIS_SHADOWS tracking with the CIRCLE_TRAP distance abs(r2 - rad2 z), so the value
     * reflects which iteration came nearest to the circle rather than the distance reached. The
     * blend of the two logarithms and the r parameter are as in the modes it combines, and it is
     * in group B.
     */
    CIRCLE_SHADOWS(
            createBuiltIn(49, true, "Circle shadows", "Circle orbit trap variation")
            .setAdvancedDefinition(
                    CUSTOM,
                    "double mind, d;\n" +
                    "int mink;\n" +
                    "mink = 0;\n" +
                    "mind = 1e+300;",
                    "d = abs(r2 - rad2 z);\n" +
                    "if (d < mind) {\n" +
                    "  mink = n - i;\n" +
                    "  mind = d;\n" +
                    "}",
                    "value = p log(4 + mink + smooth) + (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "r", "Radius")
                    .setRange(0.001, 10, 1)
                    .setDefaultValueInterior(0.33)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.B)
    ),
    /**
     * Uses the SQUARE_TRAP distance with the same tracking: if iterations 3 and 7 of n = 12 give d
     * = 0.2 and 0.1 with larger values elsewhere, mink is first 9 and then 12 - 7 = 5, so p = 1
     * yields log(9 + smooth). r keeps the square half-side, defaulting to 1 and to 0.4 for
     * interiors.
     */
    SQUARE_SHADOWS(
            createBuiltIn(50, true, "Square shadows", "Square orbit trap variation")
            .setAdvancedDefinition(
                    CUSTOM,
                    "double mind, d;\n" +
                    "int mink;\n" +
                    "mink = 0;\n" +
                    "mind = 1e+300;",
                    "d = abs(z.x) < abs(z.y) ? min(abs(z.y - r), abs(z.y + r)) : min(abs(z.x - r), abs(z.x + r));\n" +
                    "if (d < mind) {\n" +
                    "  mink = n - i;\n" +
                    "  mind = d;\n" +
                    "}",
                    "value = p log(4 + mink + smooth) + (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "r", "Radius")
                    .setRange(0.001, 10, 1)
                    .setDefaultValueInterior(0.4)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * sin(z.x) log abs(z.y) multiplies a sine of the real part by a logarithm of the absolute
     * imaginary part: z.x = pi / 2 leaves just log abs(z.y), and z.x = 0 gives 0 whatever z.y is.
     * It has only p, is combined with AVG_1X, and uses the 0.2 blend.
     */
    LACE(
            createBuiltIn(26, true, "Lace", "Sine & logarithm formula average")
            .setAdvancedDefinition(
                    AVG_1X,
                    "",
                    "value = sin(z.x) log abs(z.y);",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * sin(d (z.x + z.y)) varies along lines where z.x + z.y is constant, and d sets how fast it
     * cycles. d is kept small, 0.0001 to 0.1 on a logarithmic scale with default 0.01, and five
     * decimals so the low end stays representable: at d = 0.01, z.x + z.y = 50 gives sin(0.5).
     */
    LACE2(
            createBuiltIn(27, true, "Lace 2", "Parametrized lace")
            .setAdvancedDefinition(
                    AVG_1X,
                    "",
                    "value = sin(d (z.x + z.y));",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "d", "Density")
                    .setRange(0.0001, 0.1, 0.01)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
                    .setPrecision(5)
            )
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * abs min(sin(z.x), sin(z.y)) takes the smaller sine before the absolute value, so z = 1 + 3i
     * uses sin 3, about 0.141, rather than sin 1, about 0.841. start = 2 sets where the AVG window
     * begins.
     */
    SNAKESKIN(
            createBuiltIn(32, true, "Snake skin", "Sine based formula average")
            .setAdvancedDefinition(
                    AVG,
                    "start = 2;",
                    "value = abs min(sin(z.x), sin(z.y));",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * The product z.x z.y vanishes on either axis and changes sign between quadrants, and it is
     * scaled by rad2 of the step from z[i - 1], so large steps amplify the quadrant pattern. start
     * = 2 sets the window's first index, and the result uses AVG_1X with the 0.2 blend.
     */
    FOGGY_STINGS(
            createBuiltIn(28, true, "Foggy stings", "Mix of Foggy and Stings")
            .setAdvancedDefinition(
                    AVG_1X,
                    "start = 2;",
                    "value = z.x z.y rad2(z - z[i - 1]);",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * log rad2(z - z[i - 1]) is the VELOCITY step measure on a logarithmic scale, so it is
     * negative for rad2 below 1 and positive above. start = 2 sets the window's first index, and
     * the result uses AVG_1X, the 0.2 blend and group B.
     */
    RINGS2(
            createBuiltIn(30, true, "Rings 2", "Velocity logarithm average")
            .setAdvancedDefinition(
                    AVG_1X,
                    "start = 2;",
                    "value = log rad2(z - z[i - 1]);",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.B)
    ),
    /**
     * Takes abs log rad2 of the product z z[i - 2], two orbit points apart, so the abs folds
     * products with rad2 below 1 and above 1 onto positive values. With start = 2 the first term
     * pairs z[2] with z[0]. It is averaged with AVG and is in group A.
     */
    WAVES(
            createBuiltIn(34, true, "Waves", "Velocity logarithm average variation")
            .setAdvancedDefinition(
                    AVG,
                    "start = 2;",
                    "value = abs log rad2(z z[i - 2]);",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.A)
    ),
    /**
     * The body only breaks, so the value is a function of the log count alone. ph is the
     * RIPPLED_STINGS triangle wave and ripple = ph^2 + ph^rs, while wave = sin(wd value) replaces
     * the stings. Unlike RIPPLED_STINGS, the balanced mix is multiplied by p as a whole and the
     * ripple is not divided by 10. The default b = 0.6 keeps wave at full weight and ripple at
     * 0.4.
     */
    RIPPLED_WAVES(
            createBuiltIn(43, true, "Rippled waves", "Iteration count based waves")
            .setAdvancedDefinition(
                    CUSTOM,
                    "double ph, ripple, wave;",
                    "break;",
                    "value = log(4 + n + smooth);\n" +
                    "ph = rd * value; ph = ph - floor ph; ph = 2 abs(0.5 - ph);\n" +
                    "ripple = ph^2 + ph^rs;\n" +
                    "wave = sin(wd  value);\n" +
                    "value = p ((b > 0 ? 1 : 1 - abs b) * wave + (b < 0 ? 1 : 1 - b) * ripple) + 0.2 (1 - abs p) value;")
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "b", "Pattern balance")
                    .setRange(-1, 1, 0.6)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "wd", "Wave density")
                    .setRange(1.0, 1000.0, 10.0)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
                    .setPrecision(1)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "rd", "Ripple density")
                    .setRange(10.0, 10000.0, 45.0)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
                                .setPrecision(1)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "rs", "Ripple shape")
                    .setRange(2.0, 200.0, 50.0)
                    .setScaleType(ScrollBar.ScaleType.LOGARITHMIC_10)
                                .setPrecision(1)
            )
            .setPremiumMode(PremiumMode.PREMIUM)
            .noInteriorSupport()
            .setRandomizeGroup(RandomizeGroup.B)
    ),
    /**
     * val is rad2 of the step from z[i - 1], and value is its change since the previous iteration,
     * so the term responds to acceleration rather than speed. prev is declared in the setup, so it
     * carries from one iteration to the next; the first term subtracts whatever prev holds then.
     * The results are combined with AVG_ATAN, the only use of that type here.
     */
    CLOUDS(
            createBuiltIn(35, true, "Clouds", "Acceleration average")
            .setAdvancedDefinition(
                    AVG_ATAN,
                    "double val, prev;",
                    "val = rad2(z - z[i - 1]);\n" +
                    "value = val - prev;\n" +
                    "prev = val;",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.B)
    ),
    /**
     * sin atan(z.x / z.y) depends only on the ratio of the components, so it is constant along
     * lines through the origin: z = 1 + 1i gives sin(pi / 4), about 0.707, as does z = 2 + 2i. It
     * uses AVG and the 0.2 blend.
     */
    STRIPE2(
            createBuiltIn(39, true, "Stripes 2", "Pseudo stripe average")
            .setAdvancedDefinition(
                    AVG,
                    "",
                    "value = sin atan(z.x / z.y);",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * atan(z.x / z.y) divided by arg z compares two angle measures of the same point; for z = 1 +
     * 1i both are pi / 4 and the term is 1. It uses AVG_1X with the 0.2 blend.
     */
    FLAMES(
            createBuiltIn(29, true, "Flames", "Arc tangent based average")
            .setAdvancedDefinition(
                    AVG_1X,
                    "",
                    "value = atan(z.x / z.y) / arg z;",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * The names differ from the rest of the enum: pin is the pattern intensity used in the final
     * blend, and p is a phase from -10 to 10 (default 2, five decimals) inside the body. The term
     * is abs(atan(z.x) - p atan(z.y)): for z = 1 + 1i and p = 2 it is abs(pi / 4 - pi / 2) = pi /
     * 4.
     */
    TAPES(
            createBuiltIn(31, true, "Tapes", "Parametrized tapes")
            .setAdvancedDefinition(
                    AVG,
                    "",
                    "value = abs(atan(z.x) - p atan(z.y));",
                    "value = pin value + 0.2 (1 - abs pin) log(4 + n + smooth);")
            .addParameter(new Parameter(DataType.DOUBLE, "pin", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Phase")
                    .setRange(-10.0, 10.0, 2.0)
                    .setPrecision(5)
            )
            .setPremiumMode(PremiumMode.PREMIUM)
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * The guard z.x > z.y ? log(z.x - z.y) : 0 takes the logarithm only of a positive difference;
     * points on or above the line z.x = z.y add 0. For z = 3 + 1i the term is log 2, and it rises
     * without bound as the gap widens.
     */
    RIBBONS(
            createBuiltIn(38, true, "Ribbons", "Diagonal distance logarithm average")
            .setAdvancedDefinition(
                    AVG_1X,
                    "",
                    "value = z.x > z.y ? log(z.x - z.y) : 0;",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * min(d + sin(z.x) + f z.y, d + sin(z.x) - f z.y) equals d + sin(z.x) - f abs(z.y) for the
     * allowed f from 0 to 2. With d = 1, f = 1 and z = 0.5i the term is 1 + 0 - 0.5 = 0.5. d can
     * be negative, down to -2.
     */
    DRILLS(
            createBuiltIn(19, true, "Drills", "Parametrized drills")
            .setAdvancedDefinition(
                    AVG_1X,
                    "",
                    "value = min(d + sin(z.x) + f z.y, d + sin(z.x) - f z.y);",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "f", "Focus")
                    .setRange(0.0, 2.0, 1.0)
                    .setPrecision(3)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "d", "Diameter")
                    .setRange(-2.0, 2.0, 1.0)
                    .setPrecision(3)
            )
            .setPremiumMode(PremiumMode.PREMIUM)
            .setRandomizeGroup(RandomizeGroup.B)
    ),
    /**
     * Multiplies the .x part of sin z by the .y part of log abs z, each taken from a complex
     * result rather than from separate components; LACE uses the same pairing of sine and
     * logarithm but applies them to z.x and abs(z.y) directly. It uses AVG_1X, the 0.2 blend and
     * group B.
     */
    FISHBONES(
            createBuiltIn(25, true, "Fishbones", "Another sine & logarithm formula")
            .setAdvancedDefinition(
                    AVG_1X,
                    "",
                    "value = (sin z).x (log abs z).y;",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.B)
    ),
    /**
     * As in TAPES, pin is the intensity and p is a parameter of the term, here the exponent in
     * rad2 cosh(z^p), from 0.1 to 10 with default 1, where the term is rad2 cosh z. Raising z to p
     * before cosh changes how many spikes appear around the origin.
     */
    SPIKES(
            createBuiltIn(33, true, "Spikes", "Parametrized spikes")
            .setAdvancedDefinition(
                    AVG_1X,
                    "",
                    "value = rad2 cosh(z^p);",
                    "value = pin value + 0.2 (1 - abs pin) log(4 + n + smooth);")
            .addParameter(new Parameter(DataType.DOUBLE, "pin", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Density")
                    .setRange(0.1, 10, 1)
                    .setPrecision(5)
            )
            .setPremiumMode(PremiumMode.PREMIUM)
            .setRandomizeGroup(RandomizeGroup.B)
    ),
    /**
     * Averages abs(z.x) with AVG, and weights the log count by 100 instead of 0.2, so p = 0.5
     * gives 0.5 times the average plus 50 log(4 + n + smooth).
     */
    TEETH(
            createBuiltIn(40, true, "Teeth", "Simple |z.x| averege")
            .setAdvancedDefinition(
                    AVG,
                    "",
                    "value = abs(z.x);",
                    "value = p value + 100 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * min(z.x + z.y, z.x - z.y) equals z.x - abs(z.y), so the term falls off linearly away from
     * the real axis; z = 2 + 0.5i gives 1.5. The aggregation type is qualified for the reason
     * given at MIN, and the log weight is 1000.
     */
    DOUBLE_TEETH(
            createBuiltIn(11, true, "Double teeth", "Diagonal pseudo orbit trap")
            .setAdvancedDefinition(
                    PaintMode.AggregationType.MIN,
                    "",
                    "value = min(z.x + z.y, z.x - z.y);",
                    "value = p value + 1000 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * MIN_1X keeps the smallest log abs(z.x), so an orbit that passes near the imaginary axis
     * drives the term strongly negative: abs(z.x) = 0.01 contributes log 0.01, far below the log 1
     * = 0 of abs(z.x) = 1.
     */
    MISSILES(
            createBuiltIn(37, true, "Missiles", "Logarithm pseudo orbit trap")
            .setAdvancedDefinition(
                    MIN_1X,
                    "",
                    "value = log abs(z.x);",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * d is a complex script local seeded with c and fed back on every iteration as d = sinh(d
     * c^z), so each term depends on all earlier orbit points and not only the current z. The
     * contribution is rad2 of the new d. The log count has weight 1 instead of 0.2, as in
     * HYBRID_4.
     */
    HYBRID_1(
            createBuiltIn(20, true, "Hybrid 1 (Wings)", "Sinh/pow based hybrid")
            .setAdvancedDefinition(
                    AVG_1X,
                    "complex d;\n" +
                    "d = c;",
                    "d = sinh(d c^z);\n" +
                    "value = rad2 d;",
                    "value = p value + (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * d = cosh(d z) feeds the previous d back into each new one, and the contribution is rad2 of
     * the new d, combined with AVG_1X and blended with weight 0.2.
     */
    HYBRID_2(
            createBuiltIn(14, true, "Hybrid 2", "Cosh based hybrid")
            .setAdvancedDefinition(
                    AVG_1X,
                    "complex d;",
                    "d = cosh(d z);\n" +
                    "value = rad2 d;",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * Each iteration evaluates sqrt cosh(d2 z2 + c), adding c back in at every step, and stores it
     * as the next d; the term is rad2 of that d with the 0.2 blend.
     */
    HYBRID_3(
            createBuiltIn(24, true, "Hybrid 3", "Cosh/sqrt based hybrid")
            .setAdvancedDefinition(
                    AVG_1X,
                    "complex d;",
                    "d = sqrt cosh(d2 z2 + c);\n" +
                    "value = rad2 d;",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * Seeds d with c and iterates d = sinh(d z), the same recurrence as HYBRID_1 with z in place
     * of c^z. Its log count has weight 1, so p = 0 gives log(4 + n + smooth) without the 0.2
     * factor.
     */
    HYBRID_4(
            createBuiltIn(15, true, "Hybrid 4", "Sinh based hybrid")
            .setAdvancedDefinition(
                    AVG_1X,
                    "complex d;\n" +
                    "d = c;",
                    "d = sinh(d z);\n" +
                    "value = rad2 d;",
                    "value = p value + (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * Adds cosh z to the HYBRID_4 step, so when d is near 0 the new d is near cosh z rather than
     * near 0, since sinh 0 = 0. The blend weight is 0.2.
     */
    HYBRID_5(
            createBuiltIn(16, true, "Hybrid 5", "Sinh/cosh based hybrid")
            .setAdvancedDefinition(
                    AVG_1X,
                    "complex d;\n" +
                    "d = c;",
                    "d = sinh(d z) + cosh z;\n" +
                    "value = rad2 d;",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * d = z sinh d + c is a recurrence seeded with c that re-adds c each step; if d were 0, sinh 0
     * = 0 would make the next d exactly c.
     */
    HYBRID_6(
            createBuiltIn(22, true, "Hybrid 6", "Sinh + c based hybrid")
            .setAdvancedDefinition(
                    AVG_1X,
                    "complex d;\n" +
                    "d = c;",
                    "d = z sinh d + c;\n" +
                    "value = rad2 d;",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.C)
    ),
    /**
     * Inserts log before sinh in the HYBRID_6 recurrence, so the first step takes log of c. It is
     * the last constant, and the semicolon after it ends the constant list ahead of the field and
     * constructor.
     */
    HYBRID_7(
            createBuiltIn(21, true, "Hybrid 7", "Sinh/log based hybrid")
            .setAdvancedDefinition(
                    AVG_1X,
                    "complex d;\n" +
                    "d = c;",
                    "d = z sinh log d + c;\n" +
                    "value = rad2 d;",
                    "value = p value + 0.2 (1 - abs p) log(4 + n + smooth);")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Pattern intensity")
                    .setRange(-1.0, 1.0, 1.0)
                    .setPrecision(4)
            )
            .setRandomizeGroup(RandomizeGroup.C)
    )
    ;

    /**
     * Holds the definition of this Paint Mode. Each instance registers itself with
     * {@link PaintModeManager#registerBuiltInPaintMode(BuiltInPaintMode)}.
     */
    public PaintMode pm;

    /**
     * Runs once per constant during class initialization, in declaration order, with the builder
     * chain already evaluated into paintMode. Each constant passes a different first number to
     * createBuiltIn. Enum constructors cannot be called from outside, so only the PaintMode
     * objects built above are ever wrapped here.
     */
    BuiltInPaintMode(PaintMode paintMode) {
        // Marks orbit traps by constant name alone: this enum does not override toString, so it
        // returns the name, and the seven LAYERS and six PEARLS constants get true. Those thirteen
        // are exactly the ones that call addOrbitTrapCommonParameters, so renaming one of them, or
        // giving a new mode either suffix, changes the flag independently of its parameters.
        paintMode.isOrbitTrap = this.toString().endsWith("LAYERS") || this.toString().endsWith("PEARLS");
        // pm is assigned before the registration call, so PaintModeManager already finds the
        // finished PaintMode, with isOrbitTrap set, on the constant it receives.
        pm = paintMode;
        // Passing this from the constructor hands out the constant while the enum is still
        // initializing: constants declared after this one are still null at this point, so code
        // reached from registerBuiltInPaintMode can rely only on this constant and the ones
        // declared before it.
        PaintModeManager.registerBuiltInPaintMode(this);
    }
}
