/*
 * Defines the built-in fractal catalogue as enum constants, each holding one Fractal built by a
 * fluent chain that starts at Fractal.createBuiltIn with a numeric id, a flag, a display name and
 * an HTML description. The chained setters add the formula as script strings. A simple definition
 * gives an escape type, a start value for z and a step expression. An advanced definition gives an
 * escape type, a smoothing type, then set-up, per-step and post-loop scripts. The same chains set
 * view defaults, Julia options, premium mode and randomize group, and add Parameter objects whose
 * names the scripts refer to. When the enum class is initialized, Java builds the constants in
 * declaration order, and each constructor stores its Fractal and passes itself to
 * FractalManager.registerBuiltInFractal.
 */
package pl.y0.mandelbrotbrowser.location.fractal;

import pl.y0.mandelbrotbrowser.location.PremiumMode;
import pl.y0.mandelbrotbrowser.location.param.Parameter;
import pl.y0.mandelbrotbrowser.mblan.DataType;
import pl.y0.mandelbrotbrowser.tools.ScrollBar;

/**
 * The numeric first argument to createBuiltIn does not follow declaration order: PHOENIX passes 34
 * while its ordinal is 2. Code must not treat ordinal() and that number as interchangeable.
 */
public enum BuiltInFractal {
    /**
     * z starts at "0" and each step applies z2 + c, ending by DIVERGENCE, and the default position
     * (-0.75, 0) lies on the real axis. This constant and the next four call no setRandomizeGroup,
     * and this one also calls no setPremiumMode.
     */
    MANDELBROT(Fractal.createBuiltIn(0, true, "Mandelbrot Set", "Classic Mandelbrot Set z<sup><small>2</small></sup> + c")
            .setDefaultPosition(-0.75d, 0d)
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "z2 + c")),

    /**
     * The p in the formula is the INT Parameter added below, ranging 2 to 20 with 4 as the third
     * setRange value. Its setRandomRange(3, 8) gives a second, narrower span, and it is the only
     * parameter in this enum with such a call.
     */
    MANDELBROT_GENERIC(Fractal.createBuiltIn(1, true, "Generalized Mandelbrot",
            "Parametrized Mandelbrot z<sup><small>p</small></sup> + c")
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "z^p + c")
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(2, 20, 4).setRandomRange(3, 8))),

    /**
     * z[n - 1] reads the iterate from the step before, so each step combines z2, the component
     * c.x, and c.y times the previous z. JuliaSupport.ONLY, Julia mode on by default and the Julia
     * point (0.56667, -0.5) match the hint embedded at the end of the formula text.
     */
    PHOENIX(Fractal.createBuiltIn(34, true, "Phoenix", "Phoenix Julia set")
            .setJuliaModeDefault(true)
            .setJuliaDefaultXY(0.56667d, -0.5d)
            .setJuliaSupport(Fractal.JuliaSupport.ONLY)
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "z2 + c.x + c.y z[n - 1]\n/* set Julia mode and JuliaX/Y=(0.56667, -0.5) */")),

    /**
     * The set-up starts z at c. Each step first breaks once abs z.y exceeds 4, otherwise it
     * applies (1 + 4z - (1 + 2z) cos(pi z)) / 4. The last script maps the previous iterate's y to
     * smooth: |y| = 2 gives 1 - 2/4 = 0.5, and |y| = 4, the break limit, gives 0. Julia is off,
     * clipping is on, long double is off and zoom is capped at 10000.
     */
    COLLATZ(Fractal.createBuiltIn(4, true, "Collatz", "Collatz conjecture based fractal")
            .setClipOutOfRange(true)
            .setDefaultZoom(0.5d)
            .setLongDoubleSupported(false)
            .setMaxZoom(10000d)
            .setAdvancedDefinition(Fractal.EscapeType.CUSTOM, Fractal.SmoothType.CUSTOM, "z = c;",
                    "if (abs z.y > 4) break;\nz = (1 + 4z - (1 + 2z) cos(pi z)) / 4;",
                    "smooth = 1 - abs z[n - 1].y / 4;")
            .setJuliaSupport(Fractal.JuliaSupport.NO)),

    /**
     * z starts at 0.5 rather than 0, because from z = 0 the product c (1 - z^p) z stays 0 at every
     * step. The power runs 1 to 20, with 2 as the third setRange value.
     */
    LAMBDA3(Fractal.createBuiltIn(27, true, "Generalized Lambda", "Parametrized c(1 - z<sup><small>p</small></sup>)z")
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0.5", "c (1 - z^p) z")
            .setDefaultZoom(0.5d)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(1, 20, 2))),

    /**
     * (abs z)^2 squares the result of abs z, while SIMONBROT_INV below applies abs after squaring.
     * Both multiply by z2, add c and sit in randomize group D.
     */
    SIMONBROT(Fractal.createBuiltIn(16, true, "Simonbrot", "z<sup><small>2</small></sup> abs(z)<sup><small>2</small></sup> + c")
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "z2 (abs z)^2 + c")
            .setRandomizeGroup(Fractal.RandomizeGroup.D)),

    /**
     * Differs from SIMONBROT only in the order of abs and squaring: abs z2 instead of (abs z)^2.
     * Its id 17 follows SIMONBROT's 16.
     */
    SIMONBROT_INV(Fractal.createBuiltIn(17, true, "Simonbrot Inverted", "z<sup><small>2</small></sup> abs(z<sup><small>2</small></sup>) + c")
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "z2 abs z2 + c")
            .setRandomizeGroup(Fractal.RandomizeGroup.D)),

    /**
     * abs z is raised to p before c is added. This entry and the variants down to TRICORN each
     * build their own Parameter p from 2 to 20 with third value 2, and all use randomize group C.
     * Changing one entry's range leaves the others as they are.
     */
    BURNING_SHIP(Fractal.createBuiltIn(3, true, "Burning Ship", "Parametrized abs(z)<sup><small>p</small></sup> + c")
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "(abs z)^p + c")
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(2, 20, 2))
            .setRandomizeGroup(Fractal.RandomizeGroup.C)),

    /**
     * rabs z is raised to p, then conj is applied to the result before c is added. Like
     * BURNING_SHIP, it calls no setPremiumMode.
     */
    PERP_MANDELBROT(Fractal.createBuiltIn(9, true, "Perpendicular Mandelbrot", "Parametrized conj(rabs(z)<sup><small>p</small></sup>) + c")
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "conj((rabs z)^p) + c")
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(2, 20, 2))
            .setRandomizeGroup(Fractal.RandomizeGroup.C)),

    /**
     * Raises iabs z to p and adds c. It is the first entry in declaration order marked
     * PremiumMode.LEGACY.
     */
    PERP_BSHIP(Fractal.createBuiltIn(10, true, "Perpendicular Burning Ship", "Parametrized iabs(z)<sup><small>p</small></sup> + c")
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "(iabs z)^p + c")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(2, 20, 2))
            .setRandomizeGroup(Fractal.RandomizeGroup.C)),

    /**
     * Uses two operators: iabs before the power and rabs after it. It adds conj c rather than c,
     * so the sign of c's imaginary part is flipped relative to BUFFALO.
     */
    PERP_BUFFALO(Fractal.createBuiltIn(12, true, "Perpendicular Buffalo", "Parametrized rabs(iabs(z)<sup><small>p</small></sup>) + c")
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "rabs((iabs z)^p) + conj c")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(2, 20, 2))
            .setRandomizeGroup(Fractal.RandomizeGroup.C)),

    /**
     * abs is applied to z^p as a whole. This differs from BURNING_SHIP's (abs z)^p, where abs
     * comes before the power.
     */
    BUFFALO(Fractal.createBuiltIn(7, true, "Buffalo", "Parametrized abs(z<sup><small>p</small></sup>) + c")
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "abs(z^p) + c")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(2, 20, 2))
            .setRandomizeGroup(Fractal.RandomizeGroup.C)),

    /**
     * Adds rabs(z^p) to swap c. Because c's components are exchanged first, the constant entering
     * each step is not c itself.
     */
    CELTIC(Fractal.createBuiltIn(6, true, "Celtic Mandelbrot", "Parametrized rabs(z<sup><small>p</small></sup>) + c")
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "rabs(z^p) + swap c")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(2, 20, 2))
            .setRandomizeGroup(Fractal.RandomizeGroup.C)),

    /**
     * Same as CELTIC, with conj applied to rabs(z^p) before swap c is added.
     */
    CELTIC_MANDELBAR(Fractal.createBuiltIn(15, true, "Celtic Mandelbar", "Parametrized conj(rabs(z<sup><small>p</small></sup>)) + c")
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "conj rabs(z^p) + swap c")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(2, 20, 2))
            .setRandomizeGroup(Fractal.RandomizeGroup.C)),

    /**
     * rabs acts twice, once on z before the power and once on the result. conj follows, then swap
     * c is added.
     */
    PERP_CELTIC(Fractal.createBuiltIn(11, true, "Perpendicular Celtic", "Parametrized conj(rabs(rabs(z)<sup><small>p</small></sup>)) + c")
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "conj rabs((rabs z)^p) + swap c")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(2, 20, 2))
            .setRandomizeGroup(Fractal.RandomizeGroup.C)),

    /**
     * The same chain as PERP_CELTIC without the conj step: rabs((rabs z)^p) + swap c.
     */
    CELTIC_HEART(Fractal.createBuiltIn(14, true, "Celtic Heart", "Parametrized rabs(rabs(z)<sup><small>p</small></sup>) + c")
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "rabs((rabs z)^p) + swap c")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(2, 20, 2))
            .setRandomizeGroup(Fractal.RandomizeGroup.C)),

    /**
     * Adds swap conj c, read right to left: conj is applied to c, then its components are swapped.
     * The Celtic entries add plain swap c instead.
     */
    HEART(Fractal.createBuiltIn(13, true, "Heart", "Parametrized rabs(z)<sup><small>p</small></sup> + c")
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "(rabs z)^p + swap conj c")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(2, 20, 2))
            .setRandomizeGroup(Fractal.RandomizeGroup.C)),

    /**
     * conj(z^p) + c. This is the last of the power group sharing p from 2 to 20, LEGACY mode and
     * randomize group C.
     */
    TRICORN(Fractal.createBuiltIn(8, true, "Tricorn", "Parametrized conj(z<sup><small>p</small></sup>) + c")
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "conj(z^p) + c")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(2, 20, 2))
            .setRandomizeGroup(Fractal.RandomizeGroup.C)),

    /**
     * The set-up writes exponent = p + q and a bailout that shrinks as the powers grow. For p = 2
     * and q = 1, the bailout is 5000^(1 / 2.125), about 55, and exponent is 3. The step raises
     * cos(z^p) to q and adds c, the post-loop script is empty under SmoothType.BUILTIN, and zoom
     * is capped at 1e4.
     */
    COSINE_MB(Fractal.createBuiltIn(79, true, "Cosine Mandelbrot", "Mandelbrot Set cosine variation")
            .setLongDoubleSupported(false)
            .setMaxZoom(1e4)
            .setDefaultZoom(0.75)
            .setDefaultPosition(-1d, 0d)
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.BUILTIN, "exponent = p + q;\nbailout = 5000^(1.0 / (p + q / 8.0));",
                    "z = cos(z^p)^q + c;", "")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(2, 20, 2))
            .addParameter(new Parameter(DataType.INT, "q", "Secondary power").setRange(1, 20, 1))
            .setRandomizeGroup(Fractal.RandomizeGroup.B)),

    /**
     * Same set-up, parameters and view defaults as COSINE_MB. The step takes abs of cos(z^p)^q
     * before adding c.
     */
    COSINE_BS(Fractal.createBuiltIn(80, true, "Cosine Burning Ship", "Burning Ship cosine variation")
            .setLongDoubleSupported(false)
            .setMaxZoom(1e4)
            .setDefaultZoom(0.75)
            .setDefaultPosition(-1d, 0d)
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.BUILTIN, "exponent = p + q;\nbailout = 5000^(1.0 / (p + q / 8.0));",
                    "z = abs(cos(z^p)^q) + c;", "")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(2, 20, 2))
            .addParameter(new Parameter(DataType.INT, "q", "Secondary power").setRange(1, 20, 1))
            .setRandomizeGroup(Fractal.RandomizeGroup.B)),

    /**
     * Same as COSINE_MB, except abs is applied to z before the power. Its description string
     * repeats COSINE_BS's word for word, so the name is what differs between the two.
     */
    COSINE_BS_INV(Fractal.createBuiltIn(81, true, "Cosine Burning Ship Inverted", "Burning Ship cosine variation")
            .setLongDoubleSupported(false)
            .setMaxZoom(1e4)
            .setDefaultZoom(0.75)
            .setDefaultPosition(-1d, 0d)
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.BUILTIN, "exponent = p + q;\nbailout = 5000^(1.0 / (p + q / 8.0));",
                    "z = cos(abs(z)^p)^q + c;", "")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(2, 20, 2))
            .addParameter(new Parameter(DataType.INT, "q", "Secondary power").setRange(1, 20, 1))
            .setRandomizeGroup(Fractal.RandomizeGroup.B)),

    /**
     * z starts at 1i, and c multiplies rather than adds. Starting from 0 would give sinh(0) times
     * c, which stays 0. bailout = 5000^(1/p), which is 5000 at p = 1 and about 70.7 at p = 2.
     * Unlike most families here, p may be 1.
     */
    SINHBROT(Fractal.createBuiltIn(30, true, "Sinhbrot", "Parametrized hyberbolic sine fractal")
            .setClipOutOfRange(true)
            .setLongDoubleSupported(false)
            .setMaxZoom(1e4)
            .setDefaultZoom(0.5d)
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.BUILTIN, "z = 1i;\nbailout = 5000^(1.0 / p);", "z = sinh(z^p) * c;", "")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(1, 20, 1))
            .setRandomizeGroup(Fractal.RandomizeGroup.A)),

    /**
     * The set-up sets only the bailout, using the same 5000^(1/p) rule as SINHBROT. cosh(0) is 1,
     * so a step from z = 0 gives c rather than staying at 0.
     */
    COSHBROT(Fractal.createBuiltIn(31, true, "Coshbrot", "Parametrized hyberbolic cosine fractal")
            .setClipOutOfRange(true)
            .setLongDoubleSupported(false)
            .setMaxZoom(1e4)
            .setDefaultZoom(0.5d)
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.BUILTIN, "bailout = 5000^(1.0 / p);", "z = cosh(z^p) * c;", "")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(1, 20, 1))
            .setRandomizeGroup(Fractal.RandomizeGroup.A)),

    /**
     * Uses exactly the same formula string as PHOENIX. Only the Julia point (0, 1), LEGACY mode
     * and randomize group B differ.
     */
    PHOENIX2(Fractal.createBuiltIn(37, true, "Henon's Flower", "Phoenix fractal variation")
            .setJuliaModeDefault(true)
            .setJuliaDefaultXY(0d, 1d)
            .setJuliaSupport(Fractal.JuliaSupport.ONLY)
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "z2 + c.x + c.y z[n - 1]\n/* set Julia mode and JuliaX/Y=(0, 1) */")
            .setPremiumMode(PremiumMode.LEGACY)
            .setRandomizeGroup(Fractal.RandomizeGroup.B)),

    /**
     * ca = c - 1 and cb = c - 2 are computed once in the set-up, so the step does not rebuild
     * them, and z starts at c. Each step swaps the conjugate of the quotient, squares it and adds
     * c.
     */
    MISBROT(Fractal.createBuiltIn(18, true, "Misbrot", "Magnet 1 mutation")
            .setDefaultZoom(0.15d)
            .setLongDoubleSupported(false)
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.BUILTIN, "complex ca, cb;\nca = c - 1;\ncb = c - 2;\nz = c;",
                    "z = (swap conj((z2 + ca) / (2z + cb)))^2 + c;", "")
            .setPremiumMode(PremiumMode.LEGACY)
            .setRandomizeGroup(Fractal.RandomizeGroup.A)),

    /**
     * Uses a product instead of a quotient. (z2 + ca) has degree 2 and (2z + cb) degree 1, so
     * their product squared has degree 6, matching exponent = 6 in the set-up. No c is added after
     * the square; c enters only through ca and cb.
     */
    BUGBROT(Fractal.createBuiltIn(26, true, "Bugbrot", "Another Magnet 1 mutation")
            .setDefaultPosition(1d, 0d)
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.BUILTIN, "complex ca, cb;\nca = c - 1;\ncb = c - 2;\nexponent = 6;",
                    "z = ((z2 + ca)(2z + cb))^2;", "")
            .setPremiumMode(PremiumMode.LEGACY)
            .setRandomizeGroup(Fractal.RandomizeGroup.A)),

    /**
     * Squares the quotient of (z2 + ca) by (2z + cb), using the same ca and cb as MISBROT and
     * BUGBROT, and adds no c afterwards. It uses palette index 4, like MAGNET2, the Nova entries,
     * MONSTERBALL and DONUTBROT.
     */
    MAGNET1(Fractal.createBuiltIn(19, true, "Magnet 1", "Magnet 1 fractal")
            .setDefaultZoom(1d)
            .setDefaultPosition(1.25d, 0d)
            .setLongDoubleSupported(false)
            .setDefaultPalette(4)
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.BUILTIN, "complex ca, cb;\nca = c - 1;\ncb = c - 2;",
                    "z = ((z2 + ca)/(2z + cb))^2;", "")
            .setPremiumMode(PremiumMode.LEGACY)
            .setRandomizeGroup(Fractal.RandomizeGroup.B)),

    /**
     * The set-up folds c into four constants: ca = 3(c - 1), cb = (c - 1)(c - 2), cc = 3(c - 2)
     * and cd = cb + 1. Each step stores z2 in zz once and reuses it for both the cube (zz z) and
     * 3zz, so the cubic quotient needs a single squaring. The set-up string is two Java literals
     * joined with +.
     */
    MAGNET2(Fractal.createBuiltIn(20, true, "Magnet 2", "Magnet 2 fractal")
            .setDefaultZoom(1.25d)
            .setDefaultPosition(1d, 0d)
            .setLongDoubleSupported(false)
            .setDefaultPalette(4)
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.BUILTIN, "complex ca, cb, cc, cd, zz;\n" +
                            "ca = 3(c - 1);\ncb = (c - 1)(c - 2);\ncc = 3(c - 2);\ncd = cb + 1;\n",
                    "zz = z2;\nz = ((zz z + ca z + cb)/(3zz + cc z + cd))^2;", "")
            .setPremiumMode(PremiumMode.LEGACY)
            .setRandomizeGroup(Fractal.RandomizeGroup.B)),

    /**
     * Convergence type: the step is a Newton step for z^p - 1, with the correction scaled by the
     * relax value r, plus c. z starts at complex(x, y), built from the Seed X and Seed Y
     * parameters. With their third setRange values (1 and 0), the start is 1 + 0i.
     */
    NOVA(Fractal.createBuiltIn(28, true, "Nova", "Parametrized Nova fractal")
            .setDefaultPosition(-0.5d, 0d)
            .setLongDoubleSupported(false)
            .setDefaultPalette(4)
            .setDefaultZoom(1.5)
            .setSimpleDefinition(Fractal.EscapeType.CONVERGENCE, "complex(x, y)", "z - r (z^p - 1) / (p z^(p - 1)) + c")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(3, 10, 3))
            .addParameter(new Parameter(DataType.DOUBLE, "r", "Relax").setRange(0.1d, 2d, 1d))
            .addParameter(new Parameter(DataType.DOUBLE, "x", "Seed X").setRange(-4d, 4d, 1d))
            .addParameter(new Parameter(DataType.DOUBLE, "y", "Seed Y").setRange(-4d, 4d, 0d))
            .setRandomizeGroup(Fractal.RandomizeGroup.A)),

    /**
     * z starts at c, and each step is (z3 - 1) / (3 z2) + c, the Newton correction term for z^3 -
     * 1 plus c, ending by convergence. It adds no parameters.
     */
    QUASI_NOVA(Fractal.createBuiltIn(29, true, "Quasi Nova", "Nova fractal variation")
            .setLongDoubleSupported(false)
            .setDefaultPalette(4)
            .setDefaultZoom(1.5)
            .setSimpleDefinition(Fractal.EscapeType.CONVERGENCE, "c", "(z3 - 1) / (3 z2) + c")
            .setPremiumMode(PremiumMode.LEGACY)
            .setRandomizeGroup(Fractal.RandomizeGroup.B)),

    /**
     * Plain Newton step for z^p - 1, whose derivative p z^(p-1) is the denominator, started at c.
     * With p = 3, pixels that converge approach one of the cube roots of unity. Julia is off, and
     * palette 3 is shared with several other Newton entries.
     */
    NEWTON1(Fractal.createBuiltIn(32, true, "Newton Classic", "Parametrized Newton fractal of z<sup><small>p</small></sup> - 1")
            .setClipOutOfRange(true)
            .setLongDoubleSupported(false)
            .setDefaultPalette(3)
            .setJuliaSupport(Fractal.JuliaSupport.NO)
            .setSimpleDefinition(Fractal.EscapeType.CONVERGENCE, "c", "z - (z^p - 1) / (p z^(p - 1))")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(3, 20, 3))
            .setRandomizeGroup(Fractal.RandomizeGroup.A)),

    /**
     * Newton step for f = z^a - c z^b + c, with derivative a z^(a-1) - b c z^(b-1) as the
     * denominator. c is part of f itself, so the roots being sought change from pixel to pixel. a
     * runs 3 to 20 and b runs 1 to 20.
     */
    NEWTONBROT(Fractal.createBuiltIn(33, true, "Newtonbrot", "Parametrized Newton fractal of z<sup><small>a</small></sup> - c z<sup><small>b</small></sup> + c")
            .setClipOutOfRange(true)
            .setLongDoubleSupported(false)
            .setDefaultPalette(3)
            .setSimpleDefinition(Fractal.EscapeType.CONVERGENCE, "c", "z - (z^a - c z^b + c) / (a z^(a - 1) - b c z^(b - 1))")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.INT, "a", "Power A").setRange(3, 20, 4))
            .addParameter(new Parameter(DataType.INT, "b", "Power B").setRange(1, 20, 1))
            .setRandomizeGroup(Fractal.RandomizeGroup.A)),

    /**
     * The set-up declares prev_x and sum, fixes bailout at 1e+10 and starts z at the real seed s.
     * Each step breaks once abs(z.x) passes the bailout, adds z.y to sum, then calls lyapstep with
     * the AB sequence and c. The post-loop script takes smooth from the last x: for prev_x = 1e5,
     * log(1e10) / log(1e5) = 2, so smooth = log 2 / log 2 = 1. The abs(prev_x) > 1 test keeps log
     * abs prev_x positive, so the division never meets zero or a negative value.
     */
    LYAPUNOV_1(Fractal.createBuiltIn(5, true, "Lyapunov", "Lyapunov fractal using AB sequence")
            .setLongDoubleSupported(false)
            .setDefaultZoom(0.5d)
            .setClipOutOfRange(true)
            .setJuliaSupport(Fractal.JuliaSupport.NO)
            .setAdvancedDefinition(Fractal.EscapeType.CUSTOM, Fractal.SmoothType.CUSTOM, "double prev_x, sum;\n" +
                            "bailout = 1e+10;\n" +
                            "z = s;\n" +
                            "/* use Advanced mode, set paint modes: interior Lyapunov, exterior Solid */",
                    "if (abs(z.x) > bailout) break;\n" +
                            "sum = sum + z.y;\n" +
                            "z = lyapstep(AB, z, c);",
                    "if (sum < 0 && n == limit) {\n" +
                            "  n = n - 1; // dirty hack to make it exterior\n" +
                            "}\n" +
                            "prev_x = z[n - 1].x;\n" +
                            "if (abs(prev_x) > 1) smooth = log(log bailout / log abs prev_x) / log 2;")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.DOUBLE, "s", "Seed").setRange(1e-6, 0.999999d, 0.5d))
            .setRandomizeGroup(Fractal.RandomizeGroup.D)),

    /**
     * Identical scripts to LYAPUNOV_1, except lyapstep receives the BAAA sequence. The seed range
     * 1e-6 to 0.999999 stays strictly inside (0, 1).
     */
    LYAPUNOV_2(Fractal.createBuiltIn(21, true, "Lyapunov 2", "Lyapunov fractal using BAAA sequence")
            .setLongDoubleSupported(false)
            .setDefaultZoom(0.5d)
            .setClipOutOfRange(true)
            .setJuliaSupport(Fractal.JuliaSupport.NO)
            .setAdvancedDefinition(Fractal.EscapeType.CUSTOM, Fractal.SmoothType.CUSTOM, "double prev_x, sum;\n" +
                            "bailout = 1e+10;\n" +
                            "z = s;\n" +
                            "/* use Advanced mode, set paint modes: interior Lyapunov, exterior Solid */",
                    "if (abs(z.x) > bailout) break;\n" +
                            "sum = sum + z.y;\n" +
                            "z = lyapstep(BAAA, z, c);",
                    "if (sum < 0 && n == limit) {\n" +
                            "  n = n - 1; // dirty hack to make it exterior\n" +
                            "}\n" +
                            "prev_x = z[n - 1].x;\n" +
                            "if (abs(prev_x) > 1) smooth = log(log bailout / log abs prev_x) / log 2;")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.DOUBLE, "s", "Seed").setRange(1e-6, 0.999999d, 0.5d))
            .setRandomizeGroup(Fractal.RandomizeGroup.D)),

    /**
     * The same scripts with the BBAABAB sequence. Each Lyapunov entry carries its own copy of
     * these strings, so a change to the shared logic must be repeated in all of them.
     */
    LYAPUNOV_3(Fractal.createBuiltIn(22, true, "Lyapunov 3", "Lyapunov fractal using BBAABAB sequence")
            .setLongDoubleSupported(false)
            .setDefaultZoom(0.5d)
            .setClipOutOfRange(true)
            .setJuliaSupport(Fractal.JuliaSupport.NO)
            .setAdvancedDefinition(Fractal.EscapeType.CUSTOM, Fractal.SmoothType.CUSTOM, "double prev_x, sum;\n" +
                            "bailout = 1e+10;\n" +
                            "z = s;\n" +
                            "/* use Advanced mode, set paint modes: interior Lyapunov, exterior Solid */",
                    "if (abs(z.x) > bailout) break;\n" +
                            "sum = sum + z.y;\n" +
                            "z = lyapstep(BBAABAB, z, c);",
                    "if (sum < 0 && n == limit) {\n" +
                            "  n = n - 1; // dirty hack to make it exterior\n" +
                            "}\n" +
                            "prev_x = z[n - 1].x;\n" +
                            "if (abs(prev_x) > 1) smooth = log(log bailout / log abs prev_x) / log 2;")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.DOUBLE, "s", "Seed").setRange(1e-6, 0.999999d, 0.5d))
            .setRandomizeGroup(Fractal.RandomizeGroup.D)),

    /**
     * The same pattern with the twelve-letter AAAAAABBBBBB sequence, and the same seed Parameter
     * and view defaults.
     */
    LYAPUNOV_4(Fractal.createBuiltIn(23, true, "Lyapunov 4", "Lyapunov fractal using AAAAAABBBBBB sequence")
            .setLongDoubleSupported(false)
            .setDefaultZoom(0.5d)
            .setClipOutOfRange(true)
            .setJuliaSupport(Fractal.JuliaSupport.NO)
            .setAdvancedDefinition(Fractal.EscapeType.CUSTOM, Fractal.SmoothType.CUSTOM, "double prev_x, sum;\n" +
                            "bailout = 1e+10;\n" +
                            "z = s;\n" +
                            "/* use Advanced mode, set paint modes: interior Lyapunov, exterior Solid */",
                    "if (abs(z.x) > bailout) break;\n" +
                            "sum = sum + z.y;\n" +
                            "z = lyapstep(AAAAAABBBBBB, z, c);",
                    "if (sum < 0 && n == limit) {\n" +
                            "  n = n - 1; // dirty hack to make it exterior\n" +
                            "}\n" +
                            "prev_x = z[n - 1].x;\n" +
                            "if (abs(prev_x) > 1) smooth = log(log bailout / log abs prev_x) / log 2;")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.DOUBLE, "s", "Seed").setRange(1e-6, 0.999999d, 0.5d))
            .setRandomizeGroup(Fractal.RandomizeGroup.D)),

    /**
     * n % 2 is nonzero on odd steps, so steps 0, 2 and 4 add c while steps 1, 3 and 5 add swap c,
     * alternating the two. Palette 11 is shared with LYAPUBROT_ABB and both Bonusbrot entries.
     */
    LYAPUBROT_AB(Fractal.createBuiltIn(24, true, "Lyapubrot AB", "Mix of Mandelbrot and Lyapunov AB")
            .setDefaultPalette(11)
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "z^p + (n % 2 ? swap c : c)")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(2, 20, 2))
            .setRandomizeGroup(Fractal.RandomizeGroup.C)),

    /**
     * Swaps c only when n % 3 == 2: steps 0 and 1 add c, step 2 adds swap c, and the cycle of
     * three repeats.
     */
    LYAPUBROT_ABB(Fractal.createBuiltIn(25, true, "Lyapubrot ABB", "Mix of Mandelbrot and Lyapunov ABB")
            .setDefaultPalette(11)
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "z^p + (n % 3 == 2 ? swap c : c)")
            .setPremiumMode(PremiumMode.LEGACY)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(2, 20, 2))
            .setRandomizeGroup(Fractal.RandomizeGroup.C)),

    /**
     * Both powers are DOUBLE parameters, so z^p and c^q may take fractional exponents, and
     * exponent is set to p. With the third setRange values p = 2.1 and q = 1, the step is z^2.1 +
     * c. Zoom is capped at 1e6.
     */
    GENERIC_MANDEL_FP(Fractal.createBuiltIn(43, true, "Generalized FP Mandelbrot", "Parametrized Mandelbrot Set with floating point power")
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.BUILTIN, "exponent = p;", "z = z^p + c^q;", "")
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Power of z").setRange(2d, 10d, 2.1d))
            .addParameter(new Parameter(DataType.DOUBLE, "q", "Power of c").setRange(1d, 10d, 1d))
            .setLongDoubleSupported(false)
            .setMaxZoom(1e6)
            .setPremiumMode(PremiumMode.PREMIUM)
            .setRandomizeGroup(Fractal.RandomizeGroup.C)),

    /**
     * The set-up splits the real Shape a into an integer power and a blend weight. For a = 4.2715,
     * p = 4, kb = 0.2715 and ka = 0.7285, so each step is 0.7285 z^4 + 0.2715 z^5 + c, with
     * exponent 4. At a whole number such as 2 or 6, kb is 0 and only z^p remains.
     */
    MULTIBROT_MORPH(Fractal.createBuiltIn(68, true, "Multibrot Morph", "Parametrized Mandelbrot morph")
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.BUILTIN, "int p;\ndouble ka, kb;\n" +
                    "p = int floor a;\nkb = a - p;\nka = 1 - kb;\nexponent = p;", "z = ka z^p + kb z^(p + 1) + c;", "")
            .setDefaultPosition(-0.75d, 0d)
            .addParameter(new Parameter(DataType.DOUBLE, "a", "Shape").setRange(2d, 6d, 4.2715d))
            .setPremiumMode(PremiumMode.PREMIUM)
            .setRandomizeGroup(Fractal.RandomizeGroup.A)),

    /**
     * z starts at c rather than 0, so a / z inside exp does not divide by zero on the first step,
     * except where c itself is 0. With a = 0, the factor exp(0) is 1 and the step is z2 + c.
     */
    MANDEL_MUTATION(Fractal.createBuiltIn(55, true, "Mandelbrot Mutation", "Parametrized Mandelbrot mutation")
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "c", "exp(a / z) z2 + c")
            .setDefaultPosition(-0.75d, 0d)
            .setMaxZoom(1e6)
            .addParameter(new Parameter(DataType.DOUBLE, "a", "Shape").setRange(-10d, 10d, 1.25d))
            .setLongDoubleSupported(false)
            .setPremiumMode(PremiumMode.PREMIUM)
            .setRandomizeGroup(Fractal.RandomizeGroup.C)),

    /**
     * PHOENIX with z2 replaced by z^p for p from 2 to 10. The embedded Julia point (0.598, -0.334)
     * is given for p = 3, which is also the third setRange value.
     */
    GENERIC_PHOENIX(Fractal.createBuiltIn(71, true, "Generalized Phoenix", "Parametrized Phoenix Julia set")
            .setJuliaModeDefault(true)
            .setJuliaDefaultXY(0.598d, -0.334d)
            .setJuliaSupport(Fractal.JuliaSupport.ONLY)
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "z^p + c.x + c.y z[n - 1]\n/* set Julia mode and JuliaX/Y=(0.598, -0.334) for p=3 */")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(2, 10, 3))
            .setRandomizeGroup(Fractal.RandomizeGroup.A)),

    /**
     * COLLATZ with the fixed 4 and 2 replaced by b and a, so b = 4 and a = 2 reproduce COLLATZ's
     * step. The third setRange values are a = 3 and b = 4.5. It keeps the start at c, the break at
     * abs z.y > 4 and the same smooth mapping.
     */
    GENERIC_COLLATZ(Fractal.createBuiltIn(44, true, "Generalized Collatz", "Parametrized Collatz fractal")
            .setClipOutOfRange(true)
            .setDefaultPosition(-1d, 0d)
            .setLongDoubleSupported(false)
            .setMaxZoom(10000d)
            .setAdvancedDefinition(Fractal.EscapeType.CUSTOM, Fractal.SmoothType.CUSTOM, "z = c;",
                    "if (abs z.y > 4) break;\nz = (1 + b z - (1 + a z) cos(pi z)) / 4;",
                    "smooth = 1 - abs z[n - 1].y / 4;")
            .addParameter(new Parameter(DataType.DOUBLE, "a", "y-shape").setRange(0d, 10d, 3d))
            .addParameter(new Parameter(DataType.DOUBLE, "b", "x-shape").setRange(0d, 10d, 4.5d))
            .setJuliaSupport(Fractal.JuliaSupport.NO)
            .setPremiumMode(PremiumMode.PREMIUM)
            .setRandomizeGroup(Fractal.RandomizeGroup.A)),

    /**
     * exponent is the sum of the three powers: 3 + 2 + 2 = 7 with the third setRange values. Each
     * range starts at 0, so all three at 0 give an exponent of 0.
     */
    GENERIC_SIMON(Fractal.createBuiltIn(65, true, "Generalized Simonbrot", "Parametrized Simonbrot")
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.BUILTIN, "exponent = p + q + t;",
                    "z = z^p abs(z^q) abs(z)^t + c;", "")
            .addParameter(new Parameter(DataType.INT, "p", "Power of z^p").setRange(0, 10, 3))
            .addParameter(new Parameter(DataType.INT, "q", "Power of abs(z^q)").setRange(0, 10, 2))
            .addParameter(new Parameter(DataType.INT, "t", "Power of abs(z)^t").setRange(0, 10, 2))
            .setPremiumMode(PremiumMode.PREMIUM)
            .setRandomizeGroup(Fractal.RandomizeGroup.D)),

    /**
     * Adds 1 / c instead of c, so near and far points swap roles. A pixel at c = 2 iterates with
     * 0.5, and one at c = 0.5 iterates with 2.
     */
    INV_MANDELBROT(Fractal.createBuiltIn(60, true, "Mandelbrot Inverted", "Parametrized inverted Mandelbrot")
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "z^p + 1 / c")
            .setDefaultZoom(0.5d)
            .setLongDoubleSupported(false)
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(2, 20, 2))
            .setRandomizeGroup(Fractal.RandomizeGroup.A)),

    /**
     * GENERIC_COLLATZ started at 1 / c instead of c. Julia is off, and the view opens at (0.75, 0)
     * with zoom 0.7.
     */
    INV_COLLATZ(Fractal.createBuiltIn(61, true, "Collatz Inverted", "Parametrized inverted Collatz fractal")
            .setAdvancedDefinition(Fractal.EscapeType.CUSTOM, Fractal.SmoothType.CUSTOM, "z = 1 / c;",
                    "if (abs z.y > 4) break;\nz = (1 + b z - (1 + a z) cos(pi z)) / 4;",
                    "smooth = 1 - abs z[n - 1].y / 4;")
            .setMaxZoom(10000d)
            .setDefaultZoom(0.7d)
            .setDefaultPosition(0.75d, 0d)
            .setLongDoubleSupported(false)
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "a", "y-shape").setRange(0d, 10d, 3d))
            .addParameter(new Parameter(DataType.DOUBLE, "b", "x-shape").setRange(0d, 10d, 4.5d))
            .setJuliaSupport(Fractal.JuliaSupport.NO)
            .setRandomizeGroup(Fractal.RandomizeGroup.A)),

    /**
     * LYAPUNOV_3 with c replaced by ci = 1 / c, computed once in the set-up and passed to every
     * lyapstep call. Its zoom of 3 is the largest among the Lyapunov entries, which otherwise use
     * 0.5.
     */
    LYAPUNOV_3_INV(Fractal.createBuiltIn(62, true, "Lyapunov 3 Inverted", "Inverted BBAABAB Lyapunov fractal")
            .setLongDoubleSupported(false)
            .setDefaultZoom(3d)
            .setClipOutOfRange(true)
            .setJuliaSupport(Fractal.JuliaSupport.NO)
            .setAdvancedDefinition(Fractal.EscapeType.CUSTOM, Fractal.SmoothType.CUSTOM, "complex ci;\ndouble prev_x, sum;\n" +
                            "ci = 1 / c;\n" +
                            "bailout = 1e+10;\n" +
                            "z = s;\n" +
                            "/* use Advanced mode, set paint modes: interior Lyapunov, exterior Solid */",
                    "if (abs(z.x) > bailout) break;\n" +
                            "sum = sum + z.y;\n" +
                            "z = lyapstep(BBAABAB, z, ci);",
                    "if (sum < 0 && n == limit) {\n" +
                            "  n = n - 1; // dirty hack to make it exterior\n" +
                            "}\n" +
                            "prev_x = z[n - 1].x;\n" +
                            "if (abs(prev_x) > 1) smooth = log(log bailout / log abs prev_x) / log 2;")
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "s", "Seed").setRange(1e-6, 0.999999d, 0.5d))
            .setRandomizeGroup(Fractal.RandomizeGroup.D)),

    /**
     * Starts at c and divides (z^(a + b) + c) by (z^a + c). Arms a and Complexity b are integers
     * from 2 to 20, with third values 8 and 2, giving powers 10 over 8.
     */
    CUTTLEFISH(Fractal.createBuiltIn(58, true, "Cuttlefish", "Parametrized cuttlefish shaped fractal")
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "c", "(z^(a + b) + c) / (z^a + c)")
            .setDefaultZoom(1.5d)
            .setMaxZoom(100000d)
            .setLongDoubleSupported(false)
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.INT, "a", "Arms").setRange(2, 20, 8))
            .addParameter(new Parameter(DataType.INT, "b", "Complexity").setRange(2, 20, 2))
            .setRandomizeGroup(Fractal.RandomizeGroup.B)),

    /**
     * Uses a fractional power p between 1.25 and 2, starts at z = c and sets exponent = p. Julia
     * mode defaults on at (-0.36, 0), matching the embedded hint, and there is no setJuliaSupport
     * call.
     */
    GLYNN(Fractal.createBuiltIn(59, true, "Glynn", "Parametrized Glynn Julia set")
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.BUILTIN, "z = c;\nexponent = p;",
                    "z = z^p + c;\n/* set Julia mode and JuliaX/Y=(-0.36, 0) */", "")
            .setMaxZoom(100000d)
            .setDefaultPosition(0.25d, 0d)
            .setDefaultZoom(1.5)
            .setJuliaModeDefault(true)
            .setJuliaDefaultXY(-0.36d, 0d)
            .setLongDoubleSupported(false)
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "p", "Power").setRange(1.25d, 2d, 1.75d))
            .setRandomizeGroup(Fractal.RandomizeGroup.B)),

    /**
     * The set-up sets bailout to 4 and z to c. Each step divides abs z by rad2 z and adds c. It is
     * Julia only, with default point (-0.2, -0.1).
     */
    KALISET(Fractal.createBuiltIn(63, true, "Kaliset", "Julia Set of abs(z) / rad2(z) + c")
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.BUILTIN, "bailout = 4;\nz = c;\n/* set Julia mode and JuliaX/Y=(-0.2, -0.1) */",
                    "z = abs z / rad2 z + c;", "")
            .setDefaultZoom(1d)
            .setJuliaModeDefault(true)
            .setJuliaDefaultXY(-0.2d, -0.1d)
            .setJuliaSupport(Fractal.JuliaSupport.ONLY)
            .setLongDoubleSupported(false)
            .setPremiumMode(PremiumMode.PREMIUM)
            .setRandomizeGroup(Fractal.RandomizeGroup.A)),

    /**
     * Wraps KALISET's quotient in sin before c is added. It is Julia only at (-0.0531, -1.6356),
     * with zoom capped at 1e6 and randomize group C.
     */
    KALISET2(Fractal.createBuiltIn(77, true, "Kaliset 2", "Sine Kaliset variation")
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.CUSTOM, "bailout = 4;\nz = c;\n/* set Julia mode and JuliaX/Y=(-0.0531, -1.6356) */",
                    "z = sin(abs z / rad2 z) + c;", "")
            .setJuliaSupport(Fractal.JuliaSupport.ONLY)
            .setJuliaModeDefault(true)
            .setJuliaDefaultXY(-0.0531d, -1.6356d)
            .setLongDoubleSupported(false)
            .setMaxZoom(1e6)
            .setPremiumMode(PremiumMode.PREMIUM)
            .setRandomizeGroup(Fractal.RandomizeGroup.C)),

    /**
     * KALISET2's step with log applied to the whole sum, so c is added inside the log rather than
     * after it.
     */
    KALISET3(Fractal.createBuiltIn(78, true, "Kaliset 3", "Sine logarithm Kaliset variation")
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.CUSTOM, "bailout = 4;\nz = c;\n/* set Julia mode and JuliaX/Y=(0.432127, 0.293777) */",
                    "z = log(sin(abs z / rad2 z) + c);", "")
            .setJuliaSupport(Fractal.JuliaSupport.ONLY)
            .setJuliaModeDefault(true)
            .setJuliaDefaultXY(0.432127d, 0.293777d)
            .setLongDoubleSupported(false)
            .setMaxZoom(100000d)
            .setPremiumMode(PremiumMode.PREMIUM)
            .setRandomizeGroup(Fractal.RandomizeGroup.C)),

    /**
     * Each step folds each coordinate at ±1: x = 1.5 becomes 2 - 1.5 = 0.5, x = -1.25 becomes
     * -0.75, and values in [-1, 1] pass through unchanged. r = rad2 z then picks a case: below mr,
     * z is divided by mr; below fr, it is scaled by fr / r; otherwise it is left alone. Finally z
     * = s z + c. Post-loop, with b = sqrt bailout, smooth is 1 when rad z[n - 1] equals b / abs s
     * and 0 when it equals b. The mr and fr sliders use SQRT scale.
     */
    MANDELBOX(Fractal.createBuiltIn(64, true, "Mandelbox", "Parametrized Mandelbox fractal")
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.CUSTOM, "double b, r, zx, zy;\n/* set Julia mode and JuliaX/Y=(0, 0) */",
                    "if (z.x > 1) zx = 2 - z.x;\n" +
                        "else if (z.x < -1) zx = -2 - z.x;\n" +
                        "else zx = z.x;\n" +
                        "if (z.y > 1) zy = 2 - z.y;\n" +
                        "else if (z.y < -1) zy = -2 - z.y;\n" +
                        "else zy = z.y;\n" +
                        "z = complex(zx, zy);\n" +
                        "r = rad2 z;\n" +
                        "if (r < mr) z = z / mr;\n" +
                        "else if (r < fr) z = fr z / r;\n" +
                        "z = s z + c;", "b = sqrt bailout;\nr = rad z[n - 1];\nsmooth = (b - r) / (b - b / abs s);")
            .setDefaultZoom(0.5d)
            .setLongDoubleSupported(false)
            .setPremiumMode(PremiumMode.PREMIUM)
            .setJuliaModeDefault(true)
            .setJuliaDefaultXY(0d, 0d)
            .addParameter(new Parameter(DataType.DOUBLE, "s", "Scale").setRange(-5d, 5d, 2.75d))
            .addParameter(new Parameter(DataType.DOUBLE, "mr", "Min radius").setRange(0d, 2d, 0.25d).setScaleType(ScrollBar.ScaleType.SQRT))
            .addParameter(new Parameter(DataType.DOUBLE, "fr", "Fixed radius").setRange(0d, 8d, 1d).setScaleType(ScrollBar.ScaleType.SQRT))
            .setRandomizeGroup(Fractal.RandomizeGroup.A)),

    /**
     * Adds 2 z.y^2, the squared y component, to z2 before abs, then adds c. It is the only entry
     * that calls setLongDoubleSupported(true).
     */
    SQUAREBROT(Fractal.createBuiltIn(75, true, "Squarebrot", "Square Mandelbrot variation Julia Set")
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "abs(z2 + 2 z.y^2) + c\n/* set Julia mode and JuliaX/Y=(-2.1, -0.5) */")
            .setJuliaSupport(Fractal.JuliaSupport.ONLY)
            .setJuliaDefaultXY(-2.1d, -0.5d)
            .setLongDoubleSupported(true)
            .setPremiumMode(PremiumMode.PREMIUM)
            .setDefaultZoom(0.9d)
            .setRandomizeGroup(Fractal.RandomizeGroup.C)),

    /**
     * z starts at 1, and c multiplies the whole bracket. With the third setRange values b = 2, d =
     * 2, a = 1 and g = 1, the first step gives c (1 + 1) = 2c. exponent follows b.
     */
    CCZCPACZCP(Fractal.createBuiltIn(66, true, "Generalized Cczcpaczcp", "Parametrized Cczcpaczcp fractal")
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.BUILTIN, "z = 1;\nexponent = b;", "z = c (a z^b + g / z^d);", "")
            .setLongDoubleSupported(false)
            .setDefaultZoom(2d)
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.INT, "b", "Beta").setRange(1, 10, 2))
            .addParameter(new Parameter(DataType.INT, "d", "Delta").setRange(1, 10, 2))
            .addParameter(new Parameter(DataType.DOUBLE, "a", "Alpha").setRange(-4d, 4d, 1d))
            .addParameter(new Parameter(DataType.DOUBLE, "g", "Gamma").setRange(-4d, 4d, 1d))
            .setRandomizeGroup(Fractal.RandomizeGroup.A)),

    /**
     * A cubic with a constant that depends on the shape. k = 2.5 gives z3 + 2.5 z2 - (31.25 +
     * 22.5) / 27, about z3 + 2.5 z2 - 1.99, and at k = 3 the constant is 81 / 27 = 3. The constant
     * is written inside the per-step script, so it is evaluated on every step. Julia is off,
     * exponent is 3 and z starts at c.
     */
    KOMPASSBROT(Fractal.createBuiltIn(76, true, "Kompassbrot", "Parametrized Kompassbrot fractal")
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.BUILTIN, "exponent = 3;\n" +
                            "z = c;",
                    "z = z3 + k z2 - (2k3 + 9k) / 27;", "")
            .setJuliaSupport(Fractal.JuliaSupport.NO)
            .setDefaultPosition(-0.83d, 0d)
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "k", "Shape").setRange(1.5d, 3d, 2.5d))
            .setRandomizeGroup(Fractal.RandomizeGroup.B)),

    /**
     * The set-up computes d = 1 / c2 once per pixel. Each step is (1 / z2 + c) / (d + z). It is
     * Julia only, with default point (3, 3).
     */
    VIOLINBROT(Fractal.createBuiltIn(50, true, "Violinbrot", "Reciprocal formula Julia set")
            .setDefaultPosition(-1d, 0d)
            .setDefaultZoom(0.16)
            .setLongDoubleSupported(false)
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.CUSTOM, "complex d;\n" +
                    "d =  1 / c2;\n/* set Julia mode and JuliaX/Y=(3, 3) */",
                    "z = (1 / z2 + c) / (d + z);", "// no smooth supported")
            .setJuliaSupport(Fractal.JuliaSupport.ONLY)
            .setJuliaDefaultXY(3d, 3d)
            .setPremiumMode(PremiumMode.PREMIUM)
            .setRandomizeGroup(Fractal.RandomizeGroup.A)),

    /**
     * The only constant that passes false as createBuiltIn's second argument; every other entry
     * passes true. The step exp((log z)^p) + c starts at z = c, with integer p from 2 to 12.
     */
    LOGBROT(Fractal.createBuiltIn(74, false, "Logbrot", "Parametrized logarithm formula Julia set")
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.BUILTIN, "z = c;\n" +
                    "/* set Julia mode and JuliaX/Y=(0, 0) */", "z = exp((log z)^p) + c;", "")
            .setDefaultPosition(1d, 0d)
            .setMaxZoom(100000d)
            .setDefaultZoom(0.25d)
            .setJuliaModeDefault(true)
            .setJuliaDefaultXY(0d, 0d)
            .setLongDoubleSupported(false)
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(2, 12, 2))
            .setRandomizeGroup(Fractal.RandomizeGroup.A)),

    /**
     * (z2 sinh z + c) / (z3 cosh z), starting at c, with no parameters. Zoom is capped at 100000
     * and long double is off.
     */
    PAPER_CUT(Fractal.createBuiltIn(45, true, "Paper-cut", "Trigonometric formula fractal")
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "c", "(z2 sinh z + c) / (z3 cosh z)")
            .setMaxZoom(100000d)
            .setLongDoubleSupported(false)
            .setPremiumMode(PremiumMode.PREMIUM)
            .setRandomizeGroup(Fractal.RandomizeGroup.C)),

    /**
     * Raises sin z to the power c at every step, starting from z = c. The view opens at (-6, 0)
     * with zoom 0.38.
     */
    PAPER_CUT2(Fractal.createBuiltIn(48, true, "Paper-cut 2", "Exponential sine formula fractal")
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "c", "(sin z)^c")
            .setDefaultPosition(-6d, 0d)
            .setDefaultZoom(0.38d)
            .setMaxZoom(100000d)
            .setLongDoubleSupported(false)
            .setPremiumMode(PremiumMode.PREMIUM)
            .setRandomizeGroup(Fractal.RandomizeGroup.B)),

    /**
     * Starts at 0, so the first step gives a c^0 = a, which is 4.5 with the third setRange value.
     * Later steps feed z back as the exponent of c.
     */
    TETRA(Fractal.createBuiltIn(53, true, "Tetra", "Parametrized tetration fractal")
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "a c^z")
            .setMaxZoom(100000d)
            .setLongDoubleSupported(false)
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "a", "Shape").setRange(1d, 20d, 4.5d))
            .setRandomizeGroup(Fractal.RandomizeGroup.B)),

    /**
     * TETRA with the factor negated: the first step from 0 gives -a, which is -2 with the third
     * setRange value.
     */
    TETRA_INVERTED(Fractal.createBuiltIn(56, true, "Tetra Inverted", "Parametrized inverted tetration fractal")
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "-a c^z")
            .setMaxZoom(100000d)
            .setDefaultZoom(0.5d)
            .setLongDoubleSupported(false)
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "a", "Shape").setRange(1d, 20d, 2d))
            .setRandomizeGroup(Fractal.RandomizeGroup.B)),

    /**
     * The set-up only raises bailout to 64. Each step raises z to itself and adds c, with no
     * parameters.
     */
    TETRA_PACMAN(Fractal.createBuiltIn(57, true, "Tetra Pacman", "Pacman shaped tetration fractal")
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.BUILTIN, "bailout = 64;", "z = z^z + c;", "")
            .setMaxZoom(100000d)
            .setDefaultZoom(0.24d)
            .setLongDoubleSupported(false)
            .setPremiumMode(PremiumMode.PREMIUM)
            .setRandomizeGroup(Fractal.RandomizeGroup.C)),

    /**
     * exp(z + swap c) starting from z = 0, so the first step is exp(swap c). The view opens away
     * from the origin, at (3.25, 3.75) with zoom 0.33.
     */
    BAOBABS(Fractal.createBuiltIn(54, true, "Baobab forest", "Exponential baobab forest shaped fractal")
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "exp(z + swap c)")
            .setDefaultPosition(3.25d, 3.75d)
            .setDefaultZoom(0.33)
            .setMaxZoom(100000d)
            .setLongDoubleSupported(false)
            .setPremiumMode(PremiumMode.PREMIUM)
            .setRandomizeGroup(Fractal.RandomizeGroup.C)),

    /**
     * Each step sets q = -abs(z), then computes ((1 - q2) + q1024) / (2 + 4q) + c. The set-up
     * raises bailout to 10000. The Julia point embedded in the hint is also set through
     * setJuliaDefaultXY.
     */
    MONSTERBALL(Fractal.createBuiltIn(51, true, "Monster Ball", "Exponential formula Julia set")
            .setDefaultZoom(1.9d)
            .setLongDoubleSupported(false)
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.CUSTOM, "complex q;\n" +
                    "bailout = 10000;\n/* set Julia mode and JuliaX/Y=(-0.85714285, -0.14285714) */", "q = -abs(z);\nz = ((1 - q2) + q1024) / (2 + 4q) + c;", "// no smooth supported")
            .setDefaultPalette(4)
            .setJuliaModeDefault(true)
            .setJuliaDefaultXY(-0.85714285d, -0.14285714d)
            .setPremiumMode(PremiumMode.PREMIUM)
            .setRandomizeGroup(Fractal.RandomizeGroup.A)),

    /**
     * (z8 + z4 - a) / (4z3 + c), starting at c. At a = 0, the numerator is z8 + z4 alone.
     */
    DONUTBROT(Fractal.createBuiltIn(69, true, "Donutbrot", "Parametrized donut shaped fractal")
            .setLongDoubleSupported(false)
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "c", "(z8 + z4 - a) / (4z3 + c)")
            .setDefaultPalette(4)
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "a", "Shape").setRange(-10d, 10d, 2d))
            .setRandomizeGroup(Fractal.RandomizeGroup.A)),

    /**
     * Newton step for f = z4 - 3z3 - 2z2 + a, whose derivative 4z3 - 9z2 - 4z is the denominator.
     * Only the constant term depends on a, which ranges from -100 to 100.
     */
    NEWTON_PARAM(Fractal.createBuiltIn(49, true, "Newton 2", "Parametrized Newton variation")
            .setSimpleDefinition(Fractal.EscapeType.CONVERGENCE, "c", "z - (z4 - 3z3 - 2z2 + a) / (4z3 - 9z2 - 4z)")
            .setDefaultPosition(1.25, 0d)
            .setDefaultPalette(3)
            .setLongDoubleSupported(false)
            .setJuliaSupport(Fractal.JuliaSupport.NO)
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.DOUBLE, "a", "Shape").setRange(-100d, 100d, 1d))
            .setRandomizeGroup(Fractal.RandomizeGroup.A)),

    /**
     * Newton step for z^a - 15z^b - 16, with derivative a z^(a-1) - 15b z^(b-1). a runs 3 to 20
     * (third value 8) and b runs 1 to 20 (third value 4).
     */
    NEWTON3(Fractal.createBuiltIn(52, true, "Newton 3", "Another parametrized Newton")
            .setSimpleDefinition(Fractal.EscapeType.CONVERGENCE, "c", "z - (z^a - 15z^b - 16) / (a z^(a-1) - 15b z^(b-1))")
            .setDefaultPalette(3)
            .setLongDoubleSupported(false)
            .setJuliaSupport(Fractal.JuliaSupport.NO)
            .setPremiumMode(PremiumMode.PREMIUM)
            .addParameter(new Parameter(DataType.INT, "a", "Power A").setRange(3, 20, 8))
            .addParameter(new Parameter(DataType.INT, "b", "Power B").setRange(1, 20, 4))
            .setRandomizeGroup(Fractal.RandomizeGroup.A)),

    /**
     * Newton step for f = z^p exp(z^p) - c. By the product and chain rules, f' = p z^(p-1)
     * exp(z^p) (z^p + 1), which is the denominator written here. Zoom is capped at 1e6.
     */
    LAMBERT_NEWTON(Fractal.createBuiltIn(70, true, "Lambert Newton", "Parametrized Lambert function Newton fractal")
            .setSimpleDefinition(Fractal.EscapeType.CONVERGENCE, "c", "z - (z^p exp(z^p) - c) / (p exp(z^p) z^(p-1) (z^p + 1))")
            .setPremiumMode(PremiumMode.PREMIUM)
            .setDefaultPalette(3)
            .setLongDoubleSupported(false)
            .setMaxZoom(1e6)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(1, 10, 3))
            .setRandomizeGroup(Fractal.RandomizeGroup.B)),

    /**
     * The set-up builds k from the K.x and K.y parameters. The step subtracts k (z^p - 1) / z from
     * the Newton denominator, so with x = y = 0 it reduces to NEWTON1's plain step. The third
     * setRange values give k = 7.5 - 3i.
     */
    NEWTON_HINES(Fractal.createBuiltIn(72, true, "Newton-Hines", "Parametrized Newton-Hines fractal")
            .setAdvancedDefinition(Fractal.EscapeType.CONVERGENCE, Fractal.SmoothType.BUILTIN, "complex k;\nk = complex(x, y);\nz = c;",
                    "z = z - (z^p - 1) / (p z^(p - 1) - k(z^p - 1) / z);", "")
            .setLongDoubleSupported(false)
            .setDefaultZoom(1.4)
            .setPremiumMode(PremiumMode.PREMIUM)
            .setDefaultPalette(3)
            .setJuliaSupport(Fractal.JuliaSupport.NO)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(1, 20, 8))
            .addParameter(new Parameter(DataType.DOUBLE, "x", "K.x").setRange(-10d, 10d, 7.5))
            .addParameter(new Parameter(DataType.DOUBLE, "y", "K.y").setRange(-10d, 10d, -3d))
            .setRandomizeGroup(Fractal.RandomizeGroup.B)),

    /**
     * The same k adjustment applied to f = z^a - 2z^b - 1 and its derivative a z^(a-1) - 2b
     * z^(b-1). The third values give k = (4.476, 6.365). Unlike NEWTON_HINES, it sets no default
     * palette.
     */
    NEWTON_HINES2(Fractal.createBuiltIn(73, true, "Newton-Hines 2", "Another parametrized Newton-Hines fractal")
            .setAdvancedDefinition(Fractal.EscapeType.CONVERGENCE, Fractal.SmoothType.BUILTIN, "complex k;\nk = complex(x, y);\nz = c;",
                    "z = z - (z^a - 2z^b - 1) / (a z^(a - 1) - 2b z^(b-1) - k(z^a - 2z^b - 1) / z);", "")
            .setLongDoubleSupported(false)
            .setDefaultZoom(0.9)
            .setPremiumMode(PremiumMode.PREMIUM)
            .setJuliaSupport(Fractal.JuliaSupport.NO)
            .addParameter(new Parameter(DataType.INT, "a", "Power A").setRange(1, 20, 7))
            .addParameter(new Parameter(DataType.INT, "b", "Power B").setRange(1, 20, 5))
            .addParameter(new Parameter(DataType.DOUBLE, "x", "K.x").setRange(-10d, 10d, 4.476))
            .addParameter(new Parameter(DataType.DOUBLE, "y", "K.y").setRange(-10d, 10d, 6.365d))
            .setRandomizeGroup(Fractal.RandomizeGroup.B)),

    /**
     * Newton step for f = sinh(z^p) + c, whose derivative p z^(p-1) cosh(z^p) is the denominator,
     * with p from 1 to 12.
     */
    SINH_NEWTON(Fractal.createBuiltIn(67, true, "Sinh Newton", "Parametrized hyberbolic sine Newton fractal")
            .setSimpleDefinition(Fractal.EscapeType.CONVERGENCE, "c", "z - (sinh(z^p) + c) / (p z^(p - 1) cosh(z^p))")
            .setPremiumMode(PremiumMode.PREMIUM)
            .setLongDoubleSupported(false)
            .setMaxZoom(1e6)
            .addParameter(new Parameter(DataType.INT, "p", "Power").setRange(1, 12, 5))
            .setRandomizeGroup(Fractal.RandomizeGroup.B)),

    /**
     * The set-up maps each pixel to a cell: a = arg c + pi and r = rad(1 / c). Points with r below
     * rb = a / 2pi get z = bailout. Other points fall into ring k = floor(r - rb), which has m =
     * 6k + 6 angular sectors indexed by p. x and y rescale the position within the cell to [-2, 2)
     * and form d. exponent = 6k(k + 1)/2 + p + 2 counts all earlier cells, so ring 0 holds
     * exponents 2 to 7 and ring 1 holds 8 to 19. Each step is z^exponent + d.
     */
    MANDEL_PARADE(Fractal.createBuiltIn(46, true, "Mandelbrot Parade", "Increasing exponent Mandelbrots joke")
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.BUILTIN, "complex d;\n" +
                            "double a, r, rb, x, y, k, m, p;\n" +
                            "a = arg c + pi; r = rad(1 / c);\n" +
                            "rb = a / 2pi;\n" +
                            "if (r >= rb) {\n" +
                            "  r = r - rb;\n" +
                            "  k = floor(r); m = 6k + 6;\n" +
                            "  x = 4(r - k) - 2;\n" +
                            "  p = floor(a / (2pi / m));\n" +
                            "  y = 4(a - p 2pi / m) / (2pi / m) - 2;\n" +
                            "  d = complex(-x, y);\n" +
                            "  exponent = 6k(k + 1)/2 + p + 2;\n" +
                            "}\n" +
                            "else {z = bailout;}",
                    "z = z^exponent + d;", "")
            .setLongDoubleSupported(false)
            .setMaxZoom(1e6)
            .setPremiumMode(PremiumMode.PREMIUM)
            .setRandomizeGroup(Fractal.RandomizeGroup.C)),

    /**
     * Works like MANDEL_PARADE but with a fixed z2 + d. Rings are unit steps of r = log rad c, and
     * each ring's angle is turned by k pi / 6 before k is reused for the index of six pi / 3
     * sectors. For r = 1.5, k = 1, x = 4(0.5) - 2 = 0, and the angle shifts by pi / 6.
     */
    MANDEL_FROM_NOWHERE(Fractal.createBuiltIn(47, true, "Out of Nowhere", "Mandelbrots flying out of nowhere joke")
            .setAdvancedDefinition(Fractal.EscapeType.DIVERGENCE, Fractal.SmoothType.BUILTIN, "complex d;\n" +
                            "double a, r, x, y, k;\n" +
                            "a = arg c + pi; r = log rad c;\n" +
                            "k = floor(r); a = a + k pi / 6;\n" +
                            "x = 4(r - k) - 2;\n" +
                            "k = floor(a / (pi / 3));\n" +
                            "y = 4(a - k pi / 3) / (pi / 3) - 2;\n" +
                            "d = complex(-x, y);",
                    "z = z2 + d;", "")
            .setLongDoubleSupported(false)
            .setMaxZoom(1e6)
            .setPremiumMode(PremiumMode.PREMIUM)
            .setRandomizeGroup(Fractal.RandomizeGroup.C)),

    /**
     * Subtracts z.x z.y times (2i + 3i c.x) from z2 + c, so c's x component enters twice. It calls
     * no setPremiumMode.
     */
    BONUSBROT1(Fractal.createBuiltIn(38, true, "Bonusbrot 1", "Mandelbrot mutation")
            .setDefaultPalette(11)
            .setDefaultPosition(-0.5d, 0d)
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "z2 - (z.x z.y)(2i + 3i c.x) + c")
            .setRandomizeGroup(Fractal.RandomizeGroup.D)),

    /**
     * Same shape as BONUSBROT1, with the fixed complex factor 0.5 - 1i. The semicolon after it
     * ends the constant list.
     */
    BONUSBROT2(Fractal.createBuiltIn(39, true, "Bonusbrot 2", "Another Mandelbrot mutation")
            .setDefaultPalette(11)
            .setDefaultPosition(-0.75d, 0d)
            .setSimpleDefinition(Fractal.EscapeType.DIVERGENCE, "0", "z2 - (z.x z.y)(0.5 - 1i) + c")
            .setRandomizeGroup(Fractal.RandomizeGroup.D));

    /**
     * Set only by the constructor and public, so callers read each constant's built Fractal
     * directly from it.
     */
    public Fractal fractal;

    /**
     * Creates a built-in fractal entry and registers it with the fractal manager
     * @param fractal fractal instance
     */
    BuiltInFractal(Fractal fractal) {
        // Assigned before registration, so FractalManager receives a constant whose fractal is
        // already set.
        this.fractal = fractal;
        // Runs inside each constant's construction during enum class initialization. Constants
        // therefore reach FractalManager one at a time in declaration order, while later constants
        // are not yet constructed.
        FractalManager.registerBuiltInFractal(this);
    }
}
