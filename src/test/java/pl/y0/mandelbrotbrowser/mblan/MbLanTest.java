/*
 * Compiles MbLan programs as plain JVM tests. The tests cover each built-in fractal and paint
 * mode, the parse-equivalence pairs that MbTest holds, the position reported for a syntax error,
 * and the layout of the constants in a program's dataBuffer. MbTest's test list is reached by
 * reflection. Failures are collected into lists and compared with an empty list, so one run
 * reports every failure.
 */
package pl.y0.mandelbrotbrowser.mblan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import pl.y0.mandelbrotbrowser.location.fractal.BuiltInFractal;
import pl.y0.mandelbrotbrowser.location.paintmode.BuiltInPaintMode;

/** The MbLan compiler as the app runs it: built-in definitions, operator grouping, errors, constants. */
public class MbLanTest
{
    @Test
    public void everyBuiltInFractalAndPaintModeCompiles()
    {
        List<String> failures = new ArrayList<>();
        // A null programBuffer or a thrown RuntimeException is recorded under the enum constant's
        // name, so the loop goes on and checks the rest.
        for (BuiltInFractal bif : BuiltInFractal.values()) {
            try {
                if (bif.fractal.getProgram().programBuffer == null) failures.add(bif + " no code");
            } catch (RuntimeException e) {
                failures.add(bif + " " + e.getMessage());
            }
        }
        for (BuiltInPaintMode bpm : BuiltInPaintMode.values()) {
            try {
                if (bpm.pm.getProgram().programBuffer == null) failures.add(bpm + " no code");
            } catch (RuntimeException e) {
                failures.add(bpm + " " + e.getMessage());
            }
        }
        assertEquals(new ArrayList<String>(), failures);
    }

    @Test
    public void operatorsGroupAsMbTestsParseEquivPairsSay() throws Exception
    {
        // MbTest's own pairs and checks; its ResultTests need the compute script and are left out
        Method getTests = MbTest.class.getDeclaredMethod("getTests");
        // setAccessible allows the call to the declared method, and invoke(null) requires that
        // method to be static.
        getTests.setAccessible(true);
        List<String> failures = new ArrayList<>();
        int pairs = 0;
        for (MbTest.UnitTest test : (MbTest.UnitTest[]) getTests.invoke(null)) {
            if (test instanceof MbTest.ParseEquivTest) {
                pairs++;
                String errMsg = test.run();
                if (errMsg != null) failures.add(errMsg);
            }
        }
        // The count is fixed, so adding or removing a pair in MbTest means changing this number
        // too.
        assertEquals(48, pairs);
        assertEquals(new ArrayList<String>(), failures);
    }

    @Test
    public void syntaxErrorReportsSectionLineAndColumn()
    {
        String iteration = "z = z2 +\n  * c;";
        try {
            Program.createAdvancedFractal("", iteration, "", null, false);
            fail("compiled");
        } catch (MbLanSyntaxErrorException e) {
            // as FractalEditor shows it: dialog text, section, and the cursor put on the "*"
            assertEquals(CodeSection.ITERATION, e.codeSection);
            assertTrue(e.toString(), e.toString().startsWith("Encountered \"*\" at line 2, column 3."));
            assertEquals(iteration.indexOf('*'), e.codeCoordinates.getMultiLinePosition(iteration));
        }
    }

    @Test
    public void constantsWidenInPlaceToTheAssignedType() throws MbLanSyntaxErrorException
    {
        Program program = Program.createAdvancedFractal(
                "double ad; complex ac, bc; ad = 3; ac = 4; bc = 5.5;", "", "", null, false);
        // the constants as the compute script reads them: [first address, count, values...]
        List<TypedValue> constants = new ArrayList<>();
        // dataBuffer[1] holds the number of constants, and their values start at offset 2. The
        // size of each value is found by writing it into a scratch array of 5 ints, and that size
        // moves the offset on to the next value.
        for (int i = 0, offset = 2; i < program.dataBuffer[1]; i++) {
            TypedValue value = TypedValue.getDataFromBuffer(program.dataBuffer, offset);
            constants.add(value);
            offset += value.putDataIntoBuffer(new int[5], 0);
        }
        // contains is used because the order of the constants is not checked. The integer 3 stored
        // as a double and 4 stored as complex 4+0i show that each literal was widened to its
        // declared type.
        assertTrue(constants.toString(), constants.contains(new TypedValue(3.0)));
        assertTrue(constants.toString(), constants.contains(new TypedValue(4.0, 0.0)));
        assertTrue(constants.toString(), constants.contains(new TypedValue(5.5, 0.0)));
    }
}
