/*
 * Runs a self-check of the MbLan expression language and logs the outcome through
 * BaseActivity._log. Each case either parses two source strings in fresh environments and requires
 * both trees to render to identical text, or wraps a snippet in fixed declarations, compiles it as
 * an advanced fractal program, runs it through RsManager.script and compares the returned value
 * with an expected typed value. After the table of cases, every built-in fractal and paint mode
 * program is built, and any exception counts as a failure. A case signals success by returning
 * null and failure by returning a message, and runTests turns those messages into log lines.
 */
package pl.y0.mandelbrotbrowser.mblan;

import java.util.Locale;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.compute.RsManager;
import pl.y0.mandelbrotbrowser.location.fractal.BuiltInFractal;
import pl.y0.mandelbrotbrowser.location.paintmode.BuiltInPaintMode;

/**
 * Only static members and nested case types, with runTests as the single public entry point; no
 * state survives between calls.
 */
public class MbTest {
    /**
     * Contract shared by all cases: run returns null on success or a one-line description on
     * failure. runTests calls run without a try block, so a case must catch its own compile
     * errors; anything that escapes ends the whole run before the summary.
     */
    abstract static class UnitTest {
        abstract String run();
    }

    /**
     * Checks that two spellings of an expression mean the same thing by parsing both and comparing
     * their unparsed renderings as strings, so differences in grouping, implicit multiplication or
     * function-call shorthand show up as differing text.
     */
    static class ParseEquivTest extends UnitTest {
        /**
         * In the table the first source is usually the shorthand form and the second the fully
         * parenthesised or explicit form, but the check is symmetric.
         */
        private String mCode1;
        private String mCode2;

        ParseEquivTest(String code1, String code2) {
            mCode1 = code1;
            mCode2 = code2;
        }

        /**
         * Parses both sides, reports which side failed to parse if either throws, and otherwise
         * compares renderings; returns null only when both parse and render identically.
         */
        @Override
        String run() {
            // Each side gets its own Environment, so nothing recorded while parsing one expression
            // can influence the other.
            Environment env = new Environment(Program.Type.FRACTAL, null);
            Environment env2 = new Environment(Program.Type.FRACTAL, null);
            Node div1;
            Node div2;
            String errMsg;

            try {
                // The code section is set before parseExpression and is the same for both sides,
                // so any section-dependent handling applies equally to each parse.
                env.setCodeSection(CodeSection.INIT);
                div1 = MbLanParser.parseExpression(env, mCode1);
            } catch (Exception e) {
                // A parse failure becomes a failure message instead of an exception; "compile1"
                // and "compile2" tell which of the two sources was rejected, and the exception
                // text is appended in parentheses.
                return String.format("EQUIV compile1 %s (%s)",
                        mCode1, e.getMessage());
            }
            try {
                env2.setCodeSection(CodeSection.INIT);
                div2 = MbLanParser.parseExpression(env2, mCode2);
            } catch (Exception e) {
                return String.format("EQUIV compile2 %s (%s)",
                        mCode2, e.getMessage());
            }

            errMsg = null;

            // Equivalence is judged on rendered text, not on node objects. For example "z2" and
            // "sqr(z)" pass only if both trees render to the same string, so a change to unparse
            // output for one node kind can break many cases at once.
            if (!div1.unparse("").equals(div2.unparse("")))
            {
                // On a mismatch both renderings are logged before the message is built, so the log
                // shows how each side was actually grouped. unparse is called again here rather
                // than reusing the strings compared above.
                BaseActivity._log(div1.unparse(""));
                BaseActivity._log(div2.unparse(""));
                errMsg = String.format("EQUIV %s <> %s",
                        mCode1, mCode2);
            }

            // Stays null when the renderings match, which runTests treats as a pass.
            return errMsg;
        }
    }

    /**
     * Compiles a snippet into a complete program, runs it, and checks the value left in res
     * against an expected value whose data type also decides how res is declared and how the
     * comparison is done.
     */
    static class ResultTest extends UnitTest {
        private String  mCode;
        /**
         * Its dataType supplies the type name used to declare res and selects the branch of the
         * comparison switch.
         */
        private TypedValue mExpectedResult;

        /**
         * An int literal as the expected value selects this overload, as in ("ai = 22; bi = 5; res
         * = ai / bi;", 4), which expects integer division to truncate 22 / 5 = 4.4 down to 4.
         */
        ResultTest(String code, int expected) {
            mCode = code;
            mExpectedResult = new TypedValue(expected);
        }
        /**
         * A double argument selects this overload, including expressions such as Math.sqrt(101).
         * Passing 1.0 with "res = 1;" therefore declares res with the DOUBLE type and checks that
         * an int assigned to a double reads back as 1.0.
         */
        ResultTest(String code, double expected) {
            mCode = code;
            mExpectedResult = new TypedValue(expected);
        }
        /**
         * Two doubles select the complex overload; the first is the real part and the second the
         * imaginary part.
         */
        ResultTest(String code, double re, double im) {
            mCode = code;
            mExpectedResult = new TypedValue(re, im);
        }
        @Override
        String run() {
            Program program;

            try {
                // The source is a declaration of res using the expected type's mDataTypeName, then
                // the six scratch variables (int ai, bi; double ad, bd; complex ac, bc), then the
                // snippet. This is why snippets can assign ai through bc without declaring them
                // and must store their result in res.
                program = Program.createAdvancedFractal(
                        String.format("%s res; int ai, bi; double ad, bd; complex ac, bc; %s",
                                mExpectedResult.dataType.mDataTypeName, mCode),
                        "", "", null, false);
            } catch (Exception e) {
                // A compile failure is returned as a message prefixed "RES compile" with the
                // snippet and the exception text, rather than thrown.
                return String.format("RES compile %s (%s)",
                        mCode, e.getMessage());
            }

            // runProgramTest receives the compiled program and the expected data type, and its
            // TypedValue is read by the switch below. This call is outside any try block, so an
            // exception here leaves run and stops runTests.
            TypedValue res = RsManager.script.runProgramTest(program, mExpectedResult.dataType);
            String errMsg = null;

            // INT results must match exactly. DOUBLE and COMPLEX results pass within an absolute
            // 1e-5 per component. A data type matching none of the cases leaves errMsg null.
            switch (mExpectedResult.dataType) {
                case INT:
                    if (res.intValue != mExpectedResult.intValue) {
                        errMsg = String.format(Locale.US, "RES: %d EXP: %d, %s",
                                res.intValue, mExpectedResult.intValue, mCode);
                    }
                    break;
                case DOUBLE:
                    // The tolerance is absolute, not relative, so large results such as cosh(pi),
                    // about 11.592, must still agree to 1e-5. This is also why expected values
                    // written to six significant digits pass: the table's 0.44 for 2.2 / 5 differs
                    // from the computed value only by rounding error.
                    if (Math.abs(res.doubleReValue - mExpectedResult.doubleReValue) > 1e-5) {
                        // Locale.US keeps the decimal separator a dot in the log regardless of the
                        // device locale; %.6e prints seven significant digits in exponent form.
                        errMsg = String.format(Locale.US, "RES: %.6e EXP: %.6e, %s",
                                res.doubleReValue, mExpectedResult.doubleReValue, mCode);
                    }
                    break;
                case COMPLEX:
                    // Each component is checked separately, with no combined modulus. For ac / bc
                    // with ac = 2.2 - 1.1i and bc = 5 + 3i, multiplying by the conjugate gives (11
                    // - 3.3 - 12.1i) / 34 = 0.2264706 - 0.3558824i, and both parts lie within 1e-5
                    // of the table's 0.226471 and -0.355882.
                    if (Math.abs(res.doubleReValue - mExpectedResult.doubleReValue) > 1e-5 ||
                            Math.abs(res.doubleImValue - mExpectedResult.doubleImValue) > 1e-5) {
                        // The message lists the actual pair first and the expected pair second,
                        // then the snippet, so a failing component can be spotted without
                        // rerunning.
                        errMsg = String.format(Locale.US, "RES: (%.6e, %.6e) EXP: (%.6e, %.6e), %s",
                                res.doubleReValue, res.doubleImValue,
                                mExpectedResult.doubleReValue, mExpectedResult.doubleImValue, mCode);
                    }
                    break;
            }

            // null signals a pass to runTests; any non-null string is logged as one failure.
            return errMsg;
        }
    }

    /**
     * Builds a new array on each call, and array order is execution order. The parse cases pin
     * down the grammar. A number before a name multiplies ("2z" is 2 * z) and juxtaposition
     * multiplies ("z c" is z * c). A digit right after a name is a power ("z2" is sqr(z), "z3" is
     * pow(z, 3)), but a space separates them ("z 4" is z * 4). A function name without parentheses
     * takes only the next factor ("sin 2z cos z2" is sin(2) * z * cos(z^2)).
     */
    private static UnitTest[] getTests() {
        // Further grammar rules: ^ is right-associative ("z ^ c ^ 7" is pow(z, pow(c, 7))), while
        // + and * group to the left. Comparisons bind tighter than == and !=, which bind tighter
        // than &&, then ||, then ?:. In the result cases, ints are promoted when mixed with
        // doubles (22 / 5.0 gives 4.4), and integer % keeps the remainder (22 % 5 is 2). Complex
        // products follow (a + bi)(c + di) = (ac - bd) + (ad + bc)i, so (2.2 - 1.1i)(5 + 3i) gives
        // 11 + 3.3 = 14.3 and 6.6 - 5.5 = 1.1. The table expects round to move halves away from
        // zero (-2.5 gives -3.0), arg to follow atan2 (-1 - 1i gives -3π/4), and abs on a complex
        // value to act on each component separately.
        return new UnitTest[] {
                new ParseEquivTest("z.x", "z.re"),
                new ParseEquivTest("z.x", "re(z)"),
                new ParseEquivTest("z.y", "z.im"),
                new ParseEquivTest("z.y", "im(z)"),
                new ParseEquivTest("(z + c).x", "re(z + c)"),
                new ParseEquivTest("z c", "z * c"),
                new ParseEquivTest("3.5exponent", "3.5 * exponent"),
                new ParseEquivTest("2z + z2", "2 * z + z^2"),
                new ParseEquivTest("2z + 2(z - c)", "2*z + 2*(z - c)"),
                new ParseEquivTest("(exponent + 1)(z - 2)", "(exponent + 1) * (z - 2)"),
                new ParseEquivTest("z(-2)", "z * -2"),
                new ParseEquivTest("z c / c z", "(z * c) / (c * z)"),
                new ParseEquivTest("z^3", "pow(z, 3)"),
                new ParseEquivTest("z^0.7", "pow(z, 0.7)"),
                new ParseEquivTest("(z + c)^3^(z + 1)", "pow(z + c, pow(3, z + 1))"),
                new ParseEquivTest("z^2c", "sqr(z) * c"),
                new ParseEquivTest("z2", "sqr(z)"),
                new ParseEquivTest("z3", "pow(z, 3)"),
                new ParseEquivTest("z 4", "z * 4"),
                new ParseEquivTest("z-2", "z - 2"),
                new ParseEquivTest("(z + 1)5", "(z + 1) * 5"),
                new ParseEquivTest("abs log rad z", "abs(log(rad(z)))"),
                new ParseEquivTest("abs sin z^2", "(abs(sin(z)))^2"),
                new ParseEquivTest("sin(z)^2", "(sin(z))^2"),
                new ParseEquivTest("log abs z c", "log(abs(z)) * c"),
                new ParseEquivTest("sin z.x", "(sin(z)).x"),
                new ParseEquivTest("sin 2z cos z2", "sin(2) * z * cos(z^2)"),
                new ParseEquivTest("sin z2", "sin(z2)"),
                new ParseEquivTest("z.x^2", "(z.x)^2"),
                new ParseEquivTest("2z^3", "2 (z^3)"),
                new ParseEquivTest("!2z", "!(2z)"),
                new ParseEquivTest("-2z", "-(2z)"),
                new ParseEquivTest("!limit * z", "(!limit)z"),
                new ParseEquivTest("!limit % 5", "(!limit) % 5"),
                new ParseEquivTest("!limit / z", "(!limit) / z"),
                new ParseEquivTest("2*z + c", "(2 * z) + c"),
                new ParseEquivTest("2 / z - c", "(2 / z) - c"),
                new ParseEquivTest("z - c < 0", "(z - c) < 0"),
                new ParseEquivTest("z + 2 >= 3 - c", "(z + 2) >= (3 - c)"),
                new ParseEquivTest("z < c == limit", "(z < c) == limit"),
                new ParseEquivTest("z >= c != z < 2c", "(z >= c) != (z < 2c)"),
                new ParseEquivTest("limit && z == c", "limit && (z == c)"),
                new ParseEquivTest("z != 1 && c == 0", "(z != 1) && (c == 0)"),
                new ParseEquivTest("limit && 1 || 1 > c", "(limit && 1) || (1 > c)"),
                new ParseEquivTest("limit || c > 1 ? z : c + 1", "(limit || c > 1) ? z : (c + 1)"),
                new ParseEquivTest("z * c / 2", "(z * c) / 2"),
                new ParseEquivTest("z + c + 1", "(z + c) + 1"),
                new ParseEquivTest("z ^ c ^ 7", "pow(z, pow(c, 7))"),
                // Result tests - integer ops
                new ResultTest("ai = 2; bi = 5; res = ai + bi;", 7),
                new ResultTest("ai = 2; bi = 5; res = ai - bi;", -3),
                new ResultTest("ai = 2; bi = 5; res = ai * bi;", 10),
                new ResultTest("ai = 22; bi = 5; res = ai / bi;", 4),
                new ResultTest("ai = 22; bi = 5; res = ai % bi;", 2),
                // Result tests - int + double
                new ResultTest("ai = 2; bd = 5.5; res = ai + bd;", 7.5),
                new ResultTest("ai = 2; bd = 5.5; res = ai - bd;", -3.5),
                new ResultTest("ai = 2; bd = 5.5; res = ai * bd;", 11.0),
                new ResultTest("ai = 22; bd = 5; res = ai / bd;", 4.4),
                // Result tests - double + int
                new ResultTest("ad = 2.2; bi = 5; res = ad + bi;", 7.2),
                new ResultTest("ad = 2.2; bi = 5; res = ad - bi;", -2.8),
                new ResultTest("ad = 2.2; bi = 5; res = ad * bi;", 11.0),
                new ResultTest("ad = 2.2; bi = 5; res = ad / bi;", 0.44),
                // Result tests - double ops
                new ResultTest("ad = 2.2; bd = 5; res = ad + bd;", 7.2),
                new ResultTest("ad = 2.2; bd = 5; res = ad - bd;", -2.8),
                new ResultTest("ad = 2.2; bd = 5; res = ad * bd;", 11.0),
                new ResultTest("ad = 2.2; bd = 5; res = ad / bd;", 0.44),
                 // Result tests - complex with real operands
                new ResultTest("ac = 2.2 - 1.1i; bd = 5; res = ac * bd;", 11.0, -5.5),
                new ResultTest("ac = 2.2 - 1.1i; bd = 5; res = bd * ac;", 11.0, -5.5),
                new ResultTest("ac = 2.2 - 1.1i; bi = 5; res = ac / bi;", 0.44, -0.22),
                new ResultTest("ac = 2.2 - 1.1i; bd = 5; res = ac / bd;", 0.44, -0.22),
                // Result tests - complex ops
                new ResultTest("ac = 2.2 - 1.1i; bc = 5 + 3i; res = ac + bc;", 7.2, 1.9),
                new ResultTest("ac = 2.2 - 1.1i; bc = 5 + 3i; res = ac - bc;", -2.8, -4.1),
                new ResultTest("ac = 2.2 - 1.1i; bc = 5 + 3i; res = ac * bc;", 14.3, 1.1),
                new ResultTest("ac = 2.2 - 1.1i; bc = 5 + 3i; res = ac / bc;", 0.226471, -0.355882),

                /* Result tests - comparison ops */
                /* Comparison - integer */
                new ResultTest("ai = 7; res = ai == 7;", 1),
                new ResultTest("ai = 7; res = ai == 5;", 0),
                new ResultTest("ai = 7; res = ai != 7;", 0),
                new ResultTest("ai = 7; res = ai != 5;", 1),
                /* Comparison - integer */
                new ResultTest("ai = 7; res = ai > 7;", 0),
                new ResultTest("ai = 7; res = ai > 5;", 1),
                new ResultTest("ai = 7; res = ai < 7;", 0),
                new ResultTest("ai = 7; res = ai < 8;", 1),
                new ResultTest("ai = 7; res = ai >= 7;", 1),
                new ResultTest("ai = 7; res = ai >= 8;", 0),
                new ResultTest("ai = 7; res = ai <= 7;", 1),
                new ResultTest("ai = 7; res = ai <= 6;", 0),
                /* Comparison - double */
                new ResultTest("ad = 7; res = ad == 7;", 1),
                new ResultTest("ad = 7; res = ad == 5;", 0),
                new ResultTest("ad = 7; res = ad != 7;", 0),
                new ResultTest("ad = 7; res = ad != 5;", 1),
                new ResultTest("ad = 7; res = ad > 7;", 0),
                new ResultTest("ad = 7; res = ad > 5;", 1),
                new ResultTest("ad = 7; res = ad < 7;", 0),
                new ResultTest("ad = 7; res = ad < 8;", 1),
                new ResultTest("ad = 7; res = ad >= 7;", 1),
                new ResultTest("ad = 7; res = ad >= 8;", 0),
                new ResultTest("ad = 7; res = ad <= 7;", 1),
                new ResultTest("ad = 7; res = ad <= 6;", 0),
                /* Comparison - complex */
                new ResultTest("ac = 2.2 + 1.1i; bc = 2.2 + 1.1i; res = ac == bc;", 1),
                new ResultTest("ac = 2.2 + 1.1i; bc = 2.2 - 1.1i; res = ac == bc;", 0),
                new ResultTest("ac = 2.2 + 1.1i; bc = 2.2 + 1.1i; res = ac != bc;", 0),
                new ResultTest("ac = 2.2 + 1.1i; bc = 2.2 - 1.1i; res = ac != bc;", 1),
                new ResultTest("ac = 2.2 + 1.1i; bc = 2.1 + 0.1i; res = ac > bc;", 1),
                new ResultTest("ac = 2.2 + 1.1i; bc = 2.2 + 0.1i; res = ac > bc;", 0),
                new ResultTest("ac = 2.2 + 1.1i; bc = 2.3 + 2.1i; res = ac < bc;", 1),
                new ResultTest("ac = 2.2 + 1.1i; bc = 2.3 + 1.1i; res = ac > bc;", 0),
                new ResultTest("ac = 2.2 + 1.1i; bc = 2.2 + 0.1i; res = ac >= bc;", 1),
                new ResultTest("ac = 2.2 + 1.1i; bc = 2.2 + 2.1i; res = ac >= bc;", 0),
                new ResultTest("ac = 2.2 + 1.1i; bc = 2.3 + 1.1i; res = ac <= bc;", 1),
                new ResultTest("ac = 2.2 + 1.1i; bc = 2.3 + 0.1i; res = ac <= bc;", 0),
                /* Boolean logic */
                new ResultTest("ai = 1; bi = -1; res = ai && bi;", 1),
                new ResultTest("ai = 1; bi = 1; res = ai && bi;", 1),
                new ResultTest("ai = 1; bi = 0; res = ai && bi;", 0),
                new ResultTest("ai = 0; bi = -1; res = ai && bi;", 0),
                new ResultTest("ai = 0; bi = 0; res = ai && bi;", 0),
                new ResultTest("ai = 1; bi = -1; res = ai || bi;", 1),
                new ResultTest("ai = 0; bi = -1; res = ai || bi;", 1),
                new ResultTest("ai = 1; bi = 0; res = ai || bi;", 1),
                new ResultTest("ai = 0; bi = 0; res = ai || bi;", 0),
                /* Unary ops */
                new ResultTest("ai = 13; res = -ai;", -13),
                new ResultTest("ai = -13; res = -ai;", 13),
                new ResultTest("ad = 1.3; res = -ad;", -1.3),
                new ResultTest("ad = -1.3; res = -ad;", 1.3),
                new ResultTest("ac = 2.2 - 1.1i; res = -ac;", -2.2, 1.1),
                new ResultTest("ai = 3; res = !ai;", 0),
                new ResultTest("ai = 0; res = !ai;", 1),
                /* If-else */
                /* Ternary expression */
                new ResultTest("ai = 1; res = ai ? 3 : 4;", 3),
                new ResultTest("ai = 0; res = ai ? 3 : 4.5;", 4.5),
                /* Single - pass */
                new ResultTest("ai = 1; res = 1; if (ai) res = 2;", 2),
                new ResultTest("ai = 0; res = 1; if (ai) res = 2;", 1),
                /* Single - else */
                new ResultTest("ai = 1; bi = 1; res = 3; if(ai) if(bi) res = 1; else res = 2;", 1),
                new ResultTest("ai = 1; bi = 0; res = 3; if(ai) if(bi) res = 1; else res = 2;", 2),
                new ResultTest("ai = 0; bi = 1; res = 3; if(ai) if(bi) res = 1; else res = 2;", 3),
                new ResultTest("ai = 0; bi = 0; res = 3; if(ai) if(bi) res = 1; else res = 2;", 3),
                /* Nested if-else with an outer else */
                new ResultTest("ai = 1; bi = 1; if(ai) if(bi) res = 1; else res = 2; else res = 3;", 1),
                new ResultTest("ai = 1; bi = 0; if(ai) if(bi) res = 1; else res = 2; else res = 3;", 2),
                new ResultTest("ai = 0; bi = 1; if(ai) if(bi) res = 1; else res = 2; else res = 3;", 3),
                new ResultTest("ai = 0; bi = 0; if(ai) if(bi) res = 1; else res = 2; else res = 3;", 3),
                new ResultTest("ai = 1; bi = 1; if(ai) res = 1; else if(bi) res = 2; else res = 3;", 1),
                new ResultTest("ai = 1; bi = 0; if(ai) res = 1; else if(bi) res = 2; else res = 3;", 1),
                new ResultTest("ai = 0; bi = 1; if(ai) res = 1; else if(bi) res = 2; else res = 3;", 2),
                new ResultTest("ai = 0; bi = 0; if(ai) res = 1; else if(bi) res = 2; else res = 3;", 3),
                /* Conversions */
                new ResultTest("res = int(3.9);", 3),
                new ResultTest("res = 1;", 1.0),
                new ResultTest("ai = 33; res = double(ai);", 33.0),
                new ResultTest("ai = 13; res = complex(ai, 3.5);", 13.0, 3.5),
                /* Built-In functions */
                new ResultTest("ad = 2.5; res = round(ad);", 3.0),
                new ResultTest("ad = -2.5; res = round(ad);", -3.0),
                new ResultTest("ad = 4.4; res = round(ad);", 4.0),
                new ResultTest("ad = 2.5; res = floor(ad);", 2.0),
                new ResultTest("ad = -2.5; res = floor(ad);", -3.0),
                new ResultTest("ad = 2.5; res = ceil(ad);", 3.0),
                new ResultTest("ad = -2.5; res = ceil(ad);", -2.0),
                new ResultTest("ai = 3; res = abs(ai);", 3),
                new ResultTest("ai = -3; res = abs(ai);", 3),
                new ResultTest("ad = 3.5; res = abs(ad);", 3.5),
                new ResultTest("ad = -3.5; res = abs(ad);", 3.5),
                new ResultTest("ai = 5; res = min(ai, 4);", 4),
                new ResultTest("ai = 5; res = min(ai, 6);", 5),
                new ResultTest("ai = 5; res = max(ai, 4);", 5),
                new ResultTest("ai = 5; res = max(ai, 6);", 6),
                new ResultTest("ad = 5; res = min(ad, 4.5);", 4.5),
                new ResultTest("ad = 5; res = min(ad, 6);", 5.0),
                new ResultTest("ad = 5; res = max(ad, 4.5);", 5.0),
                new ResultTest("ad = 5; res = max(ad, 6.5);", 6.5),
                new ResultTest("res = undef(1 / 0.0);", 1),
                new ResultTest("res = undef(1 / 2.0);", 0),
                /* Complex math */
                new ResultTest("res = undef(complex(1 / 0.0, 1 / 0.0));", 1),
                new ResultTest("res = undef(complex(1 / 0.0, 2.0));", 1),
                new ResultTest("res = undef(complex(2.0, 1 / 0.0));", 1),
                new ResultTest("res = undef(complex(2.0, 0.0));", 0),
                new ResultTest("ac = 2.2 + 1.1i; res = abs(ac);", 2.2, 1.1),
                new ResultTest("ac = -2.2 - 1.1i; res = abs(ac);", 2.2, 1.1),
                new ResultTest("ac = 2.2 + 1.1i; res = rabs(ac);", 2.2, 1.1),
                new ResultTest("ac = 2.2 - 1.1i; res = rabs(ac);", 2.2, -1.1),
                new ResultTest("ac = -2.2 + 1.1i; res = rabs(ac);", 2.2, 1.1),
                new ResultTest("ac = -2.2 - 1.1i; res = rabs(ac);", 2.2, -1.1),
                new ResultTest("ac = 2.2 + 1.1i; res = iabs(ac);", 2.2, 1.1),
                new ResultTest("ac = 2.2 - 1.1i; res = iabs(ac);", 2.2, 1.1),
                new ResultTest("ac = -2.2 + 1.1i; res = iabs(ac);", -2.2, 1.1),
                new ResultTest("ac = -2.2 - 1.1i; res = iabs(ac);", -2.2, 1.1),
                new ResultTest("ac = 1 + 10i; res = rad(ac);", Math.sqrt(101)),
                new ResultTest("ac = -1 - 10i; res = rad(ac);", Math.sqrt(101)),
                new ResultTest("ac = 1 + 10i; res = rad2(ac);", 101.0),
                new ResultTest("ac = -1 - 10i; res = rad2(ac);", 101.0),
                new ResultTest("ac = 1 + 0i; res = arg(ac);", 0.0),
                new ResultTest("ac = 1 + 1i; res = arg(ac);", 0.7853981633974483),
                new ResultTest("ac = 0 + 1i; res = arg(ac);", 1.5707963267948966),
                new ResultTest("ac = -1 + 1i; res = arg(ac);", 2.356194490192345),
                new ResultTest("ac = -1 + 0i; res = arg(ac);", 3.141592653589793),
                new ResultTest("ac = -1 + -1i; res = arg(ac);", -2.356194490192345),
                new ResultTest("ac = 0 + -1i; res = arg(ac);", -1.5707963267948966),
                new ResultTest("ac = 1 + -1i; res = arg(ac);", -0.7853981633974483),
                new ResultTest("ac = 2.2 + 1.1i; res = conj(ac);", 2.2, -1.1),
                new ResultTest("ac = 2.2 - 1.1i; res = conj(ac);", 2.2, 1.1),
                new ResultTest("ac = 2.2 + 1.1i; res = flip(ac);", -2.2, 1.1),
                new ResultTest("ac = -2.2 + 1.1i; res = flip(ac);", 2.2, 1.1),
                new ResultTest("ac = 2.2 + 1.1i; res = swap(ac);", 1.1, 2.2),
                new ResultTest("ac = -2.2 + 1.1i; res = swap(ac);", 1.1, -2.2),
                new ResultTest("ac = 2.2 + 1.5i; bc = 3.0 - 5.0i; res = dot(ac, bc);", -0.8999999999999995),
                new ResultTest("ac = 2.2 + 1.5i; bc = 3.0 - 5.0i; res = min(ac, bc);", 2.2, -5.0),
                new ResultTest("ac = 2.2 + 1.5i; bc = 3.0 + 5.0i; res = min(ac, bc);", 2.2, 1.5),
                new ResultTest("ac = 22.2 + 1.5i; bc = 3.0 - 5.0i; res = min(ac, bc);", 3.0, -5.0),
                new ResultTest("ac = 22.2 + 1.5i; bc = 3.0 + 5.0i; res = min(ac, bc);", 3.0, 1.5),
                new ResultTest("ac = 2.2 + 1.5i; bc = 3.0 - 5.0i; res = max(ac, bc);", 3.0, 1.5),
                new ResultTest("ac = 2.2 + 1.5i; bc = 3.0 + 5.0i; res = max(ac, bc);", 3.0, 5.0),
                new ResultTest("ac = 22.2 + 1.5i; bc = 3.0 - 5.0i; res = max(ac, bc);", 22.2, 1.5),
                new ResultTest("ac = 22.2 + 1.5i; bc = 3.0 + 5.0i; res = max(ac, bc);", 22.2, 5.0),
                new ResultTest("ai = 4; res = sqr(ai);", 16),
                new ResultTest("ai = -4; res = sqr(ai);", 16),
                new ResultTest("ai = -4; res = sqr(ai) == ai^2;", 1),
                new ResultTest("ad = 1.5; res = sqr(ad);", 2.25),
                new ResultTest("ad = -1.5; res = sqr(ad);", 2.25),
                new ResultTest("ad = 1.5; res = sqr(ad) == ad^2;", 1),
                new ResultTest("ac = 2.5 - 1.5i; res = sqr(ac);", 4.0, -7.5),
                new ResultTest("ac = -2.5 - 1.5i; res = sqr(ac);", 4.0, 7.5),
                new ResultTest("ac = -2.5 - 1.5i; res = sqr(ac) == ac^2;", 1),
                new ResultTest("ad = 8; res = sqrt(ad);", Math.sqrt(8.0)),
                new ResultTest("ad = 0; res = sqrt(ad);", 0.0),
                new ResultTest("ad = -8; res = undef(sqrt(ad));", 1),
                new ResultTest("ac = 2.5 + 1.5i; res = sqrt(ac);", 1.64552, 0.455783),
                new ResultTest("ad = 1.5; res = pow(ad, 3);", Math.pow(1.5, 3)),
                new ResultTest("ad = 1.5; res = pow(ad, 3.5);", Math.pow(1.5, 3.5)),
                new ResultTest("ac = 2.5 + 1.5i; res = pow(ac, 3);", -1.25, 24.75),
                new ResultTest("ac = 2.5 + 1.5i; res = pow(ac, 3.5);", -13.337525, 40.156906),
                new ResultTest("ac = 2.5 + 1.5i; res = pow(ac, 1.5 - 0.5i);", 6.27634, 1.77501),
                new ResultTest("ad = 1; res = log(ad);", 0.0), // 0.0
                new ResultTest("ad = -1; res = undef(log(ad));", 1),
                new ResultTest("ad = 0.1; res = log(ad);", Math.log(0.1)), // -2.302585093
                new ResultTest("ad = e; res = log(ad);", 1.0), // 1.0
                new ResultTest("ad = 100; res = log(ad);", Math.log(100)), // 4.605170186
                new ResultTest("ac = 2.5 + 1.5i; res = log(ac);", 1.07003, 0.54042),
                new ResultTest("ac = -2.5 + 1.5i; res = log(ac);", 1.07003, 2.60117),
                new ResultTest("ac = 0 + 1.5i; res = log(ac);", 0.405465, 1.5708),
                new ResultTest("ad = 0; res = exp(ad);", 1.0),
                new ResultTest("ad = 1; res = abs(exp(ad) - e) < 0.00001;", 1),
                new ResultTest("ad = 1.05; res = exp(ad);", Math.exp(1.05)),
                new ResultTest("ac = 2.5 + 1.5i; res = exp(ac);", 0.861756, 12.151977),
                new ResultTest("ad = 0; res = sin(ad);", 0.0),
                new ResultTest("ad = pi / 2; res = sin(ad);", 1.0),
                new ResultTest("ad = -pi / 2; res = sin(ad);", -1.0),
                new ResultTest("ac = 2.5 + 1.5i; res = sin(ac);", 1.40785, -1.70586),
                new ResultTest("ad = 0; res = cos(ad);", 1.0),
                new ResultTest("ad = pi / 2; res = cos(ad);", 0.0),
                new ResultTest("ad = pi; res = cos(ad);", -1.0),
                new ResultTest("ac = 2.5 + 1.5i; res = cos(ac);", -1.88462, -1.27431),
                new ResultTest("ad = 0; res = tan(ad);", 0.0),
                new ResultTest("ad = pi / 4; res = tan(ad);", 1.0),
                new ResultTest("ad = -pi / 4; res = tan(ad);", -1.0),
                new ResultTest("ac = 2.5 + 1.5i; res = tan(ac);", -0.0926378, 0.967787),
                new ResultTest("ad = 0; res = sinh(ad);", Math.sinh(0.0)),
                new ResultTest("ad = pi / 2; res = sinh(ad);", Math.sinh(1.5707963267948966)),
                new ResultTest("ad = -pi / 2; res = sinh(ad);", Math.sinh(-1.5707963267948966)),
                new ResultTest("ac = 2.5 + 1.5i; res = sinh(ac);", 0.427975, 6.116930),
                new ResultTest("ad = 0; res = cosh(ad);", Math.cosh(0.0)),
                new ResultTest("ad = pi / 2; res = cosh(ad);", Math.cosh(1.5707963267948966)),
                new ResultTest("ad = pi; res = cosh(ad);", Math.cosh(3.141592653589793)),
                new ResultTest("ac = 2.5 + 1.5i; res = cosh(ac);", 0.433781, 6.03505),
                new ResultTest("ad = 0; res = tanh(ad);", Math.tanh(0.0)),
                new ResultTest("ad = pi / 4; res = tanh(ad);", Math.tanh(0.7853981633974483)),
                new ResultTest("ad = -pi / 4; res = tanh(ad);", Math.tanh(-0.7853981633974483)),
                new ResultTest("ac = 2.5 + 1.5i; res = tanh(ac);", 1.013429, 0.001927),
                new ResultTest("ad = 0; res = asin(ad);", Math.asin(0.0)),
                new ResultTest("ad = 0.5; res = asin(ad);", Math.asin(0.5)),
                new ResultTest("ad = -0.5; res = asin(ad);", Math.asin(-0.5)),
                new ResultTest("ad = 0; res = acos(ad);", Math.acos(0.0)),
                new ResultTest("ad = 0.5; res = acos(ad);", Math.acos(0.5)),
                new ResultTest("ad = -1; res = acos(ad);", Math.acos(-1.0)),
                new ResultTest("ad = 0; res = atan(ad);", Math.atan(0.0)), // 0.0
                new ResultTest("ad = 0.5; res = atan(ad);", Math.atan(0.5)), // 0.463647616
                new ResultTest("ad = -0.5; res = atan(ad);", Math.atan(-0.5)), // -0.463647616
                new ResultTest("ad = 0; res = asinh(ad);", 0.0),
                new ResultTest("ad = 0.5; res = asinh(ad);", 0.481212),
                new ResultTest("ad = -0.5; res = asinh(ad);", -0.481212),
                new ResultTest("ad = 1.0; res = acosh(ad);", 0.0),
                new ResultTest("ad = 2.5; res = acosh(ad);", 1.5668),
                new ResultTest("ad = 0; res = atanh(ad);", 0.0),
                new ResultTest("ad = 0.5; res = atanh(ad);", 0.549306),
                new ResultTest("ad = -0.5; res = atanh(ad);", -0.549306),            };
    }

    /**
     * Runs three phases in order: the unit cases, then a build of every built-in fractal program,
     * then every built-in paint mode program. testNr counts every item in all three phases,
     * failures included. The "OK" summary is logged only if nothing failed, so a failing run logs
     * only its individual failure lines and never the total.
     */
    public static void runTests() {
        UnitTest[] tests = getTests();
        // Cleared by any failure in any phase; it gates the summary line only and does not stop
        // later cases from running.
        boolean noFailures = true;
        int testNr = 0;

        for (UnitTest test: tests) {
            // No try here, so an exception thrown by a case, rather than returned as a message,
            // aborts the loop and both built-in phases.
            String errMsg = test.run();

            if (errMsg != null) {
                // The common prefix lets all failure lines be found in the log, whichever phase
                // produced them.
                BaseActivity._log("MBLAN TEST " + errMsg);
                noFailures = false;
            }
            testNr++;
        }

        // Each built-in fractal only has to build its program without throwing; the returned
        // program is discarded, and no result is compared.
        for (BuiltInFractal bif: BuiltInFractal.values()) {
            // Unlike the unit loop, this phase catches exceptions per item, so one broken built-in
            // fractal is logged and the remaining ones are still checked.
            try {
                bif.fractal.getProgram();
            } catch (Exception e) {
                // The enum constant's string form names the failing fractal, and the exception
                // message follows in parentheses.
                BaseActivity._log(String.format("MBLAN TEST FRACTAL ERROR %s (%s)",
                        bif, e.getMessage()));
                noFailures = false;
            }
            testNr++;
        }

        // Same check as for the fractals, applied to each built-in paint mode: only a build
        // failure is reported.
        for (BuiltInPaintMode bpm: BuiltInPaintMode.values()) {
            try {
                bpm.pm.getProgram();
            } catch (Exception e) {
                BaseActivity._log(String.format("MBLAN TEST PAINT MODE ERROR %s (%s)",
                        bpm, e.getMessage()));
                noFailures = false;
            }
            testNr++;
        }

        // On success the logged number is the sum of unit cases, built-in fractals and built-in
        // paint modes, so adding a case or an enum constant raises it by one.
        if (noFailures) {
            BaseActivity._log("MBLAN TEST OK: " + testNr);
        }
    }
}
