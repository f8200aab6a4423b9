/*
 * Defines the instruction set of a small virtual machine: each enum constant pairs an opcode with
 * a MachineOperation holding its operand layout, its argument and result types, and the code
 * string that executes it. Parsed operators and function names are resolved to opcodes through
 * findBySignature, which promotes argument types until a defined signature matches. Emitted
 * programs refer to opcodes by ordinal, which findByOrdinal maps back. The static initializer must
 * fill the lookup maps from values() before any lookup runs. The two debug methods print, through
 * Log, the emulator switch cases and stub helper functions generated from the same table.
 */
package pl.y0.mandelbrotbrowser.mblan;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Vector;

/**
 * The declaration order of the constants is significant: ordinals become the case labels printed
 * by logEmulatorCode and the keys of findByOrdinal, so inserting or reordering constants renumbers
 * every opcode after that point.
 */
public enum OpCode {

    /**
     * Both use pcIncrement(false) because they leave the interpreter with return; logEmulatorCode
     * also drops the trailing break for exactly these two.
     */
    STOP(createSpec(1, "return;").pcIncrement(false)),                                       // stop;
    /**
     * Writing 1 into the mem slot at kVarBreak before returning lets code that reads that slot
     * tell a break from a plain STOP.
     */
    BREAK(createSpec(1, "mem[kVarBreak].i = 1; return;").pcIncrement(false)),               // set break flag; stop;

    /**
     * Reads orbit[k] for the index in the first operand and stores it in the second; indexes
     * outside 0..mem[kVarN] inclusive yield complex zero rather than reading past the stored
     * orbit. The _LD variant differs only in which zero constant it writes.
     */
    ORBIT(createUnaryFun("z", DataType.INT, DataType.COMPLEX).setRsCode(
            "{int k = mem[prog[pc + 1]].i; mem[prog[pc + 2]].c = (k >= 0 && k <= mem[kVarN].i) ? orbit[k] : (double2){0, 0};}")
            .setRsCode_LD("{int k = mem[prog[pc + 1]].i; mem[prog[pc + 2]].c = (k >= 0 && k <= mem[kVarN].i) ? orbit[k] : LD2_zero;}")),

    /**
     * The index is counted back from mem[kVarI] and accepted only when 0 <= k < mem[kVarN]; for
     * example, with I = 10 and an offset of 3, k = 7, and it reads orbit[7] when N is above 7.
     */
    PREV_I(createSpec(3, "{int k = mem[kVarI].i - mem[prog[pc + 1]].i; mem[prog[pc + 2]].c = (k >= 0 && k < mem[kVarN].i) ? orbit[k] : (double2){0, 0};}")
            .setRsCode_LD("{int k = mem[kVarI].i - mem[prog[pc + 1]].i; mem[prog[pc + 2]].c = (k >= 0 && k < mem[kVarN].i) ? orbit[k] : LD2_zero;}")),

    /**
     * Counts back from mem[kVarN] instead, accepting k up to N inclusive; with N = 50 and an
     * offset of 1 it reads orbit[49], while an offset of 51 gives k = -1 and a zero result.
     */
    PREV_N(createSpec(3, "{int k = mem[kVarN].i - mem[prog[pc + 1]].i; mem[prog[pc + 2]].c = (k >= 0 && k <= mem[kVarN].i) ? orbit[k] : (double2){0, 0};}")
            .setRsCode_LD("{int k = mem[kVarN].i - mem[prog[pc + 1]].i; mem[prog[pc + 2]].c = (k >= 0 && k <= mem[kVarN].i) ? orbit[k] : LD2_zero;}")),

    /**
     * The operand is an offset relative to the current pc, not an absolute address, so these ops
     * disable the automatic pc increment and move pc themselves.
     */
    JUMP(createSpec(2, "pc += prog[pc + 1];").pcIncrement(false)),                          // pc += dst_pc;
    /**
     * The fallthrough step of 3 equals the instruction length (opcode, condition slot, offset), so
     * it lands on the next instruction; with a nonzero condition and offset -10, pc moves back ten
     * words.
     */
    JNZ(createSpec(3, "pc += (mem[prog[pc + 1]].i ? prog[pc + 2] : 3);").pcIncrement(false)),   // pc += (src1 ? dst_pc : 3);
    JZ(createSpec(3, "pc += (mem[prog[pc + 1]].i ? 3 : prog[pc + 2]);").pcIncrement(false)),    // pc += (src1 ? 3 : dst_pc);

    /**
     * Length 3 covers the opcode word, the source slot at pc + 1 and the destination slot at pc +
     * 2; the operands are indexes into mem, not values.
     */
    MOV_I(createSpec(3, "mem[prog[pc + 2]].i = mem[prog[pc + 1]].i;")),                     // mem[dst] = mem[src1] (int)
    MOV_D(createSpec(3, "mem[prog[pc + 2]].d = mem[prog[pc + 1]].d;")),                     // mem[dst] = mem[src1] (double)
    MOV_C(createSpec(3, "mem[prog[pc + 2]].c = mem[prog[pc + 1]].c;")),                     // mem[dst] = mem[src1] (complex)

    /**
     * The int becomes the real part and the imaginary part is set to zero; the _LD variant
     * converts through LD_SetDouble instead of a direct assignment.
     */
    I2C(createSpec(3, "mem[prog[pc + 2]].c = (double2){mem[prog[pc + 1]].i, 0.0};")         // mem[dst] = src1 (int to complex)
            .setRsCode_LD("LD_SetDouble(&(mem[prog[pc + 2]].c.x), mem[prog[pc + 1]].i); mem[prog[pc + 2]].c.y = LD_zero;")),
    D2C(createSpec(3, "mem[prog[pc + 2]].c = (double2){mem[prog[pc + 1]].d, 0.0};")         // mem[dst] = src1 (double to complex)
            .setRsCode_LD("mem[prog[pc + 2]].c.x = mem[prog[pc + 1]].d; mem[prog[pc + 2]].c.y = LD_zero;")),

    /**
     * The C cast truncates toward zero, so -2.7 becomes -2, not -3.
     */
    D2I(createUnaryFun("int", DataType.DOUBLE, DataType.INT)                               // mem[dst] = src1 (double to int)
            .setRsCode("mem[prog[pc + 2]].i = (int)mem[prog[pc + 1]].d;")
            .setRsCode_LD("mem[prog[pc + 2]].i = (int)LD_GetDouble(&(mem[prog[pc + 1]].c));")),

    I2D(createUnaryFun("double", DataType.INT, DataType.DOUBLE).setRsCode("mem[prog[pc + 2]].d = mem[prog[pc + 1]].i;")
            .setRsCode_LD("LD_SetDouble(&mem[prog[pc + 2]].d, mem[prog[pc + 1]].i);")),

    /**
     * The first int becomes the real part and the second the imaginary part; binary ops read
     * sources at pc + 1 and pc + 2 and write the result at pc + 3.
     */
    II2C(createBinaryFun("complex", DataType.INT, DataType.INT, DataType.COMPLEX)          // mem[dst] = src1 + src2 * i
            .setRsCode("mem[prog[pc + 3]].c = (double2){mem[prog[pc + 1]].i, mem[prog[pc + 2]].i};")
            .setRsCode_LD("LD_ComplexCreate(mem[prog[pc + 1]].i, mem[prog[pc + 2]].i, &(mem[prog[pc + 3]].c));")),

    DD2C(createBinaryFun("complex", DataType.DOUBLE, DataType.DOUBLE, DataType.COMPLEX)    // mem[dst] = src1 + src2 * i
            .setRsCode("mem[prog[pc + 3]].c = (double2){mem[prog[pc + 1]].d, mem[prog[pc + 2]].d};")
            .setRsCode_LD("mem[prog[pc + 3]].c.x = mem[prog[pc + 1]].d; mem[prog[pc + 3]].c.y = mem[prog[pc + 2]].d;")),

    RE(createUnaryFun("re", DataType.COMPLEX, DataType.DOUBLE)                             // mem[dst] = real(src)
            .setRsCode("mem[prog[pc + 2]].d = mem[prog[pc + 1]].c.x;")),

    IM(createUnaryFun("im", DataType.COMPLEX, DataType.DOUBLE)                             // mem[dst] = imag(src)
            .setRsCode("mem[prog[pc + 2]].d = mem[prog[pc + 1]].c.y;")),

    EQ_II(createBinaryOper("==", DataType.INT, DataType.INT, DataType.INT)),                // mem[dst] = ((int)(src1 == src2))

    EQ_DD(createBinaryOper("==", "compare", DataType.DOUBLE, DataType.DOUBLE, DataType.INT)),   // mem[dst] = ((int)(src1 == src2))
    /**
     * Comparing two double2 vectors yields one lane per component, so equality requires both lanes
     * true; (1, 2) against (1, 3) gives 0.
     */
    EQ_CC(createBinaryOper("==", "compare", DataType.COMPLEX, DataType.COMPLEX, DataType.INT)   // mem[dst] = ((int)(src1 == src2))
            .setRsCode("{long2 res = mem[prog[pc + 1]].c == mem[prog[pc + 2]].c; mem[prog[pc + 3]].i = res.x && res.y;}")),

    NEQ_II(createBinaryOper("!=", DataType.INT, DataType.INT, DataType.INT)),               // mem[dst] = ((int)(src1 != src2))

    NEQ_DD(createBinaryOper("!=", "!compare", DataType.DOUBLE, DataType.DOUBLE, DataType.INT)),  // mem[dst] = ((int)(src1 != src2))
    /**
     * Inequality holds when either component differs, mirroring EQ_CC.
     */
    NEQ_CC(createBinaryOper("!=", "!compare", DataType.COMPLEX, DataType.COMPLEX, DataType.INT)  // mem[dst] = ((int)(src1 != src2))
            .setRsCode("{long2 res = mem[prog[pc + 1]].c != mem[prog[pc + 2]].c; mem[prog[pc + 3]].i = res.x || res.y;}")),

    GEQ_II(createBinaryOper(">=", DataType.INT, DataType.INT, DataType.INT)),                 // mem[dst] = ((int)(src1 >= src2))

    GEQ_DD(createBinaryOper(">=", "geq", DataType.DOUBLE, DataType.DOUBLE, DataType.INT)),    // mem[dst] = ((int)(src1 >= src2))
    /**
     * The ordering on complex values is applied per component and needs both to hold, so (3, 1) >=
     * (2, 5) gives 0.
     */
    GEQ_CC(createBinaryOper(">=", "geq", DataType.COMPLEX, DataType.COMPLEX, DataType.INT)    // mem[dst] = ((int)(src1 >= src2))
            .setRsCode("{long2 res = mem[prog[pc + 1]].c >= mem[prog[pc + 2]].c; mem[prog[pc + 3]].i = res.x && res.y;}")),

    GNQ_II(createBinaryOper(">", DataType.INT, DataType.INT, DataType.INT)),                 // mem[dst] = ((int)(src1 > src2))

    GNQ_DD(createBinaryOper(">", "gnq", DataType.DOUBLE, DataType.DOUBLE, DataType.INT)),    // mem[dst] = ((int)(src1 > src2))
    GNQ_CC(createBinaryOper(">", "gnq", DataType.COMPLEX, DataType.COMPLEX, DataType.INT)    // mem[dst] = ((int)(src1 > src2))
            .setRsCode("{long2 res = mem[prog[pc + 1]].c > mem[prog[pc + 2]].c; mem[prog[pc + 3]].i = res.x && res.y;}")),

    AND(createBinaryOper("&&", DataType.INT, DataType.INT, DataType.INT)),                   // mem[dst] = ((int)(src1 AND src2))
    OR(createBinaryOper("||", DataType.INT, DataType.INT, DataType.INT)),                    // mem[dst] = ((int)(src1 OR src2))
    NOT(createUnaryOper("!", DataType.INT, DataType.INT)),                                  // mem[dst] = ((int)(NOT src1))

    NEG_I(createUnaryOper("-", DataType.INT, DataType.INT)),                               // mem[dst] = -src1 (int)
    NEG_D(createUnaryOper("-", "neg", DataType.DOUBLE, DataType.DOUBLE)),                  // mem[dst] = -src1 (double)
    NEG_C(createUnaryOper("-", "neg", DataType.COMPLEX, DataType.COMPLEX)),                // mem[dst] = -src1 (complex)

    ADD_II(createBinaryOper("+", DataType.INT, DataType.INT, DataType.INT)),                   // mem[dst] = src1 + src2 (int)
    ADD_DD(createBinaryOper("+", "add", DataType.DOUBLE, DataType.DOUBLE, DataType.DOUBLE)),   // mem[dst] = src1 + src2 (double)
    ADD_CC(createBinaryOper("+", "add", DataType.COMPLEX, DataType.COMPLEX, DataType.COMPLEX)),// mem[dst] = src1 + src2 (complex)

    SUB_II(createBinaryOper("-", DataType.INT, DataType.INT, DataType.INT)),                   // mem[dst] = src1 - src2 (int)
    SUB_DD(createBinaryOper("-", "sub", DataType.DOUBLE, DataType.DOUBLE, DataType.DOUBLE)),   // mem[dst] = src1 - src2 (double)
    SUB_CC(createBinaryOper("-", "sub", DataType.COMPLEX, DataType.COMPLEX, DataType.COMPLEX)),// mem[dst] = src1 - src2 (complex)

    MUL_II(createBinaryOper("*", DataType.INT, DataType.INT, DataType.INT)),                   // mem[dst] = src1 * src2 (int)
    MUL_DD(createBinaryOper("*", "mult", DataType.DOUBLE, DataType.DOUBLE, DataType.DOUBLE)),  // mem[dst] = src1 * src2 (double)
    MUL_DC(createBinaryOper("*", "mult", DataType.DOUBLE, DataType.COMPLEX, DataType.COMPLEX)),// mem[dst] = src1 * src2 (double * complex)
    MUL_CD(createBinaryOper("*", "mult", DataType.COMPLEX, DataType.DOUBLE, DataType.COMPLEX)),// mem[dst] = src1 * src2 (complex * double)
    /**
     * Unlike MUL_DC and MUL_CD, complex-by-complex multiply is built as a FUNCTION, so the *
     * operator for two complex values resolves to a call of mult.
     */
    MUL_CC(createBinaryFun("*", "mult", DataType.COMPLEX, DataType.COMPLEX, DataType.COMPLEX)),// mem[dst] = src1 * src2 (complex)

    /**
     * A zero divisor stores 0 instead of performing the division; for example 7 / 0 gives 0, while
     * 7 / 2 gives 3 by C integer division.
     */
    DIV_II(createBinaryOper("/", "div", DataType.INT, DataType.INT, DataType.INT)              // mem[dst] = src1 / src2 (int)
            .setRsCode("mem[prog[pc + 3]].i = mem[prog[pc + 2]].i ? mem[prog[pc + 1]].i / mem[prog[pc + 2]].i : 0;")),

    /**
     * The same guard applies when dividing a double by an int.
     */
    DIV_DI(createBinaryOper("/", "div", DataType.DOUBLE, DataType.INT, DataType.DOUBLE)        // mem[dst] = src1 / src2 (double / int)
            .setRsCode("mem[prog[pc + 3]].d = mem[prog[pc + 2]].i ? mem[prog[pc + 1]].d / mem[prog[pc + 2]].i : 0;")),

    DIV_DD(createBinaryOper("/", "div", DataType.DOUBLE, DataType.DOUBLE, DataType.DOUBLE)),   // mem[dst] = src1 / src2 (double)

    /**
     * A zero int divisor produces complex zero (0, 0).
     */
    DIV_CI(createBinaryOper("/", "div", DataType.COMPLEX, DataType.INT, DataType.COMPLEX)      // mem[dst] = src1 / src2 (complex / int)
            .setRsCode("mem[prog[pc + 3]].c = mem[prog[pc + 2]].i ? mem[prog[pc + 1]].c / mem[prog[pc + 2]].i : (double2){0, 0};")),

    DIV_CD(createBinaryOper("/", "div", DataType.COMPLEX, DataType.DOUBLE, DataType.COMPLEX)),// mem[dst] = src1 / src2 (complex / double)
    DIV_CC(createBinaryFun("/", "div", DataType.COMPLEX, DataType.COMPLEX, DataType.COMPLEX)),// mem[dst] = src1 / src2 (complex)

    /**
     * Modulo by zero stores 0; otherwise C remainder rules apply, so -7 % 3 gives -1.
     */
    MOD_II(createBinaryOper("%", "mod", DataType.INT, DataType.INT, DataType.INT)              // mem[dst] = src1 % src2 (int)
            .setRsCode("mem[prog[pc + 3]].i = mem[prog[pc + 2]].i ? mem[prog[pc + 1]].i % mem[prog[pc + 2]].i : 0;")),

    ROUND(createUnaryFun("round", DataType.DOUBLE, DataType.DOUBLE)),                          // mem[dst] = round(src1) (double)
    FLOOR(createUnaryFun("floor", DataType.DOUBLE, DataType.DOUBLE)),                          // mem[dst] = floor(src1) (double)
    CEIL(createUnaryFun("ceil", DataType.DOUBLE, DataType.DOUBLE)),                            // mem[dst] = ceil(src1) (double)

    ABS_I(createUnaryFun("abs", DataType.INT, DataType.INT)),                                 // mem[dst] = abs(src1) (int)
    ABS_D(createUnaryFun("abs", DataType.DOUBLE, DataType.DOUBLE)),                            // mem[dst] = abs(src1) (double)
    ABS_C(createUnaryFun("abs", DataType.COMPLEX, DataType.COMPLEX)),                          // mem[dst] = abs(src1) (complex)
    RABS(createUnaryFun("rabs", DataType.COMPLEX, DataType.COMPLEX)),                          // mem[dst] = rabs(src1) (complex)
    IABS(createUnaryFun("iabs", DataType.COMPLEX, DataType.COMPLEX)),                          // mem[dst] = iabs(src1) (complex)

    RAD(createUnaryFun("rad", DataType.COMPLEX, DataType.DOUBLE)),                             // mem[dst] = rad(src1) (complex to double)
    RAD2(createUnaryFun("rad2", DataType.COMPLEX, DataType.DOUBLE)),                           // mem[dst] = rad2(src1) (complex to double)
    ARG(createUnaryFun("arg", DataType.COMPLEX, DataType.DOUBLE)),                             // mem[dst] = arg(src1) (argument of complex number)
    CONJ(createUnaryFun("conj", DataType.COMPLEX, DataType.COMPLEX)),                          // mem[dst] = re(src1) - im(src1) * i
    FLIP(createUnaryFun("flip", DataType.COMPLEX, DataType.COMPLEX)),                          // mem[dst] = flip(src1) (complex)
    SWAP(createUnaryFun("swap", DataType.COMPLEX, DataType.COMPLEX)),                          // mem[dst] = im(src1) + re(src1) * i
    DOT(createBinaryFun("dot", DataType.COMPLEX, DataType.COMPLEX, DataType.DOUBLE)),          // mem[dst] = re(src1) * re(src2) + im(src1) * im(src2)

    MIN_II(createBinaryFun("min", DataType.INT, DataType.INT, DataType.INT)),                  // mem[dst] = int((src1 <= src2) ? src1 : src2)
    MIN_DD(createBinaryFun("min", DataType.DOUBLE, DataType.DOUBLE, DataType.DOUBLE)),         // mem[dst] = double((src1 <= src2) ? src1 : src2)
    MIN_CC(createBinaryFun("min", DataType.COMPLEX, DataType.COMPLEX, DataType.COMPLEX)),      // mem[dst] = min(src1, src2) (complex)

    MAX_II(createBinaryFun("max", DataType.INT, DataType.INT, DataType.INT)),                  // mem[dst] = int((src1 >= src2) ? src1 : src2)
    MAX_DD(createBinaryFun("max", DataType.DOUBLE, DataType.DOUBLE, DataType.DOUBLE)),         // mem[dst] = double((src1 >= src2) ? src1 : src2)
    MAX_CC(createBinaryFun("max", DataType.COMPLEX, DataType.COMPLEX, DataType.COMPLEX)),      // mem[dst] = max(src1, src2) (complex)

    /**
     * The square is computed inline by multiplying the value by itself rather than through a
     * helper function.
     */
    SQR_I(createUnaryFun("sqr", DataType.INT, DataType.INT)                                    // mem[dst] = src1 * src1 (int)
            .setRsCode("mem[prog[pc + 2]].i = mem[prog[pc + 1]].i * mem[prog[pc + 1]].i;")),
    SQR_D(createUnaryFun("sqr", DataType.DOUBLE, DataType.DOUBLE)                              // mem[dst] = src1 * src1 (double)
            .setRsCode("mem[prog[pc + 2]].d = mem[prog[pc + 1]].d * mem[prog[pc + 1]].d;")),
    SQR_C(createUnaryFun("sqr", DataType.COMPLEX, DataType.COMPLEX)),                          // mem[dst] = src1 * src1 (complex)

    SQRT_D(createUnaryFun("sqrt", DataType.DOUBLE, DataType.DOUBLE)),                          // mem[dst] = sqrt(src1) (double)
    SQRT_C(createUnaryFun("sqrt", DataType.COMPLEX, DataType.COMPLEX)),                        // mem[dst] = sqrt(src1) (complex)

    POW_II(createBinaryFun("pow", DataType.INT, DataType.INT, DataType.DOUBLE)),               // mem[dst] = src1^src2 (int ^ int)
    POW_DI(createBinaryFun("pow", DataType.DOUBLE, DataType.INT, DataType.DOUBLE)),            // mem[dst] = src1^src2 (double ^ int)
    POW_CI(createBinaryFun("pow", DataType.COMPLEX, DataType.INT, DataType.COMPLEX)),          // mem[dst] = src1^src2 (complex ^ int)
    POW_DD(createBinaryFun("pow", DataType.DOUBLE, DataType.DOUBLE, DataType.DOUBLE)),         // mem[dst] = src1^src2 (double ^ double)
    POW_CD(createBinaryFun("pow", DataType.COMPLEX, DataType.DOUBLE, DataType.COMPLEX)),       // mem[dst] = src1^src2 (complex ^ double)
    POW_CC(createBinaryFun("pow", DataType.COMPLEX, DataType.COMPLEX, DataType.COMPLEX)),      // mem[dst] = src1^src2 (complex ^ complex)

    LOG_D(createUnaryFun("log", DataType.DOUBLE, DataType.DOUBLE)),                            // mem[dst] = log(src1) (logarithm of double)
    LOG_C(createUnaryFun("log", DataType.COMPLEX, DataType.COMPLEX)),                          // mem[dst] = log(src1) (logarithm of complex)
    EXP_D(createUnaryFun("exp", DataType.DOUBLE, DataType.DOUBLE)),                            // mem[dst] = exp(src1) (exponential function of double)
    EXP_C(createUnaryFun("exp", DataType.COMPLEX, DataType.COMPLEX)),                          // mem[dst] = exp(src1) (exponential function of complex)

    SIN_D(createUnaryFun("sin", DataType.DOUBLE, DataType.DOUBLE)),                            // mem[dst] = sin(src1) (sine of double)
    SIN_C(createUnaryFun("sin", DataType.COMPLEX, DataType.COMPLEX)),                          // mem[dst] = sin(src1) (sine of complex)
    COS_D(createUnaryFun("cos", DataType.DOUBLE, DataType.DOUBLE)),                            // mem[dst] = cos(src1) (cosine of double)
    COS_C(createUnaryFun("cos", DataType.COMPLEX, DataType.COMPLEX)),                          // mem[dst] = cos(src1) (cosine of complex)
    TAN_D(createUnaryFun("tan", DataType.DOUBLE, DataType.DOUBLE)),                            // mem[dst] = tan(src1) (tangent of double)
    TAN_C(createUnaryFun("tan", DataType.COMPLEX, DataType.COMPLEX)),                          // mem[dst] = tan(src1) (tangent of complex)
    SINH_D(createUnaryFun("sinh", DataType.DOUBLE, DataType.DOUBLE)),                          // mem[dst] = sinh(src1) (hyperbolic sine of double)
    SINH_C(createUnaryFun("sinh", DataType.COMPLEX, DataType.COMPLEX)),                        // mem[dst] = sinh(src1) (hyperbolic sine of complex)
    COSH_D(createUnaryFun("cosh", DataType.DOUBLE, DataType.DOUBLE)),                          // mem[dst] = cosh(src1) (hyperbolic cosine of double)
    COSH_C(createUnaryFun("cosh", DataType.COMPLEX, DataType.COMPLEX)),                        // mem[dst] = cosh(src1) (hyperbolic cosine of complex)
    TANH_D(createUnaryFun("tanh", DataType.DOUBLE, DataType.DOUBLE)),                          // mem[dst] = tanh(src1) (hyperbolic tangent of double)
    TANH_C(createUnaryFun("tanh", DataType.COMPLEX, DataType.COMPLEX)),                        // mem[dst] = tanh(src1) (hyperbolic tangent of complex)

    ASIN_D(createUnaryFun("asin", DataType.DOUBLE, DataType.DOUBLE)),                          // mem[dst] = asin(src1) (inverse sine of double)
    ACOS_D(createUnaryFun("acos", DataType.DOUBLE, DataType.DOUBLE)),                          // mem[dst] = acos(src1) (inverse cosine of double)
    ATAN_D(createUnaryFun("atan", DataType.DOUBLE, DataType.DOUBLE)),                          // mem[dst] = atan(src1) (inverse tangent of double)
    ASINH_D(createUnaryFun("asinh", DataType.DOUBLE, DataType.DOUBLE)),                        // mem[dst] = asinh(src1) (inverse hyperbolic sine of double)
    ACOSH_D(createUnaryFun("acosh", DataType.DOUBLE, DataType.DOUBLE)),                        // mem[dst] = acosh(src1) (inverse hyperbolic cosine of double)
    ATANH_D(createUnaryFun("atanh", DataType.DOUBLE, DataType.DOUBLE)),                        // mem[dst] = atanh(src1) (inverse hyperbolic tangent of double)

    /**
     * Six words: the opcode, a base mem index, a sequence length, two complex sources and a
     * destination. The sequence element is read from mem[base + N % length]; with base 20, length
     * 3 and N = 7 it reads mem[21].
     */
    LYAPSTEP(createSpec(6,                                                                     // mem[dst] = lyapstep(src3, src4, sequence[n % length])
            "mem[prog[pc + 5]].c = lyapstep(mem[prog[pc + 3]].c, mem[prog[pc + 4]].c, mem[prog[pc + 1] + mem[kVarN].i % prog[pc + 2]].i);")),

    UNDEF_D(createUnaryFun("undef", DataType.DOUBLE, DataType.INT)),                            // undef(z : DOUBLE) : INTEGER
    UNDEF_C(createUnaryFun("undef", DataType.COMPLEX, DataType.INT)),                           // undef(z : COMPLEX) : INTEGER

    /**
     * Gives 1 for positive, -1 for negative and 0 for zero; for example -5 gives -1.
     */
    SGN_I(createUnaryFun("sgn", DataType.INT, DataType.INT)                                    // mem[dst] = sgn(src1) (int)
            .setRsCode("mem[prog[pc + 2]].i = mem[prog[pc + 1]].i ? (mem[prog[pc + 1]].i > 0 ? 1 : -1) : 0;")),
    SGN_D(createUnaryFun("sgn", DataType.DOUBLE, DataType.DOUBLE)                              // mem[dst] = sgn(src1) (double)
            .setRsCode("mem[prog[pc + 2]].d = mem[prog[pc + 1]].d != 0 ? (mem[prog[pc + 1]].d > 0 ? 1 : -1) : 0;")),

    ;

    /**
     * Candidate argument-type pairs for binary lookups, tried from first to last. findBinaryOp
     * returns the first defined pair whose types have an ordinal at least as large as the actual
     * arguments, so the order decides which overload wins when several could accept the same
     * arguments.
     */
    public static final DataType[][] BINARY_OP_ARG_TYPES = new DataType[][] {
            {DataType.INT, DataType.INT},
            {DataType.INT, DataType.DOUBLE},
            {DataType.DOUBLE, DataType.INT},
            {DataType.INT, DataType.COMPLEX},
            {DataType.COMPLEX, DataType.INT},
            {DataType.DOUBLE, DataType.DOUBLE},
            {DataType.DOUBLE, DataType.COMPLEX},
            {DataType.COMPLEX, DataType.DOUBLE},
            {DataType.COMPLEX, DataType.COMPLEX},
    };

    /**
     * The operation descriptor for this opcode; lookups, checkOp and the debug printers all read
     * their data through it.
     */
    public MachineOperation op;
    OpCode(MachineOperation op) {
        this.op = op;
    }

    /**
     * Builds a SPEC operation whose length and code are given directly. The helpers below instead
     * derive their layout from arity and types.
     */
    private static MachineOperation createSpec(int length, String rs) {
        MachineOperation op = new MachineOperation(MachineOperation.OpType.SPEC, length);
        op.setRsCode(rs);
        return op;
    }

    /**
     * Operator form, where the symbol differs from the helper function name; the shorter overload
     * below passes an empty helper name.
     */
    private static MachineOperation createUnaryOper(String operator, String fun, DataType argType, DataType resType) {
        return new MachineOperation(MachineOperation.OpType.OPERATOR, operator, fun, argType, resType);
    }

    private static MachineOperation createUnaryOper(String operator, DataType argType, DataType resType) {
        return createUnaryOper(operator, "", argType, resType);
    }

    /**
     * Function form; the shorter overload uses the call name as the helper name too.
     */
    private static MachineOperation createUnaryFun(String name, String fun, DataType argType, DataType resType) {
        return new MachineOperation(MachineOperation.OpType.FUNCTION, name, fun, argType, resType);
    }

    private static MachineOperation createUnaryFun(String name, DataType argType, DataType resType) {
        return createUnaryFun(name, name, argType, resType);
    }

    /**
     * Binary counterparts of the unary factories, taking two argument types before the result
     * type.
     */
    private static MachineOperation createBinaryOper(String operator, String fun, DataType argType1, DataType argType2, DataType resType) {
        return new MachineOperation(MachineOperation.OpType.OPERATOR, operator, fun, argType1, argType2, resType);
    }

    private static MachineOperation createBinaryOper(String operator, DataType argType1, DataType argType2, DataType resType) {
        return createBinaryOper(operator, "", argType1, argType2, resType);
    }

    private static MachineOperation createBinaryFun(String name, String fun, DataType argType1, DataType argType2, DataType resType) {
        return new MachineOperation(MachineOperation.OpType.FUNCTION, name, fun, argType1, argType2, resType);
    }

    private static MachineOperation createBinaryFun(String name, DataType argType1, DataType argType2, DataType resType) {
        return createBinaryFun(name, name, argType1, argType2, resType);
    }

    /**
     * Filled once by init: signature to opcode for overload resolution, ordinal to opcode for
     * decoding, and the set of every op id for fast name checks.
     */
    private static HashMap<String, OpCode> mOpBySignatureMap;
    private static HashMap<Integer, OpCode> mOpByOrdinalMap;
    private static HashSet<String> mOpIdSet;

    static {
        // Java initializes the enum constants before this block runs, so values() already holds
        // every fully built constant when the maps are filled.
        init();
    }

    /**
     * If two constants produced the same signature, HashMap.put would keep only the later
     * constant; the ordinal map cannot collide because ordinals are unique.
     */
    private static void init() {
        mOpIdSet = new HashSet<String>();
        mOpBySignatureMap = new HashMap<String, OpCode>();
        mOpByOrdinalMap = new HashMap<Integer, OpCode>();

        for (OpCode op : OpCode.values()) {
            mOpIdSet.add(op.op.mOpId);
            mOpBySignatureMap.put(op.op.getSignature(), op);
            mOpByOrdinalMap.put(op.ordinal(), op);
        }
    }

    /**
     * Answers only whether some opcode uses this op id; it checks neither arity nor types, which
     * findBySignature does.
     */
    static boolean checkOp(String operator) {
        return mOpIdSet.contains(operator);
    }

    /**
     * Returns the first opcode whose single-argument signature accepts arg1, or null when none
     * does.
     */
    private static OpCode findUnaryOp(String operator, DataType arg1) {

        // re and im are looked up by their exact argument type:
        if (operator.equals("re") || operator.equals("im")) {
            // With the exact type only, re or im of an int or double finds no opcode instead of
            // being promoted to complex.
            String sig = MachineOperation.createSignature(operator, arg1);
            return mOpBySignatureMap.get(sig);
        }

        // Despite its name, resType serves here as the candidate argument type of the signature;
        // types are tried in DataType declaration order, so the first defined candidate not
        // narrower than arg1 wins.
        for (DataType resType : DataType.values()) {
            String sig = MachineOperation.createSignature(operator, resType);

            // An argument is accepted by any candidate whose ordinal is equal or higher. For
            // example, for "&&" only the INT,INT signature exists, so AND is found only when both
            // arguments have ordinals at most that of INT, and null is returned otherwise.
            if (arg1.ordinal() <= resType.ordinal() && mOpBySignatureMap.containsKey(sig)) {
                return mOpBySignatureMap.get(sig);
            }
        }
        return null;
    }

    /**
     * Walks BINARY_OP_ARG_TYPES in order and returns the first pair that has a defined signature
     * and is not narrower than either argument; returns null if nothing fits.
     */
    private static OpCode findBinaryOp(String operator, DataType arg1, DataType arg2) {
        for (DataType[] argTypes : BINARY_OP_ARG_TYPES) {
            String sig = MachineOperation.createSignature(operator, argTypes[0], argTypes[1]);

            // Both arguments must fit their slot; a pair that widens only one side is skipped and
            // the next candidate is tried.
            if (arg1.ordinal() <= argTypes[0].ordinal() && arg2.ordinal() <= argTypes[1].ordinal()
                    && mOpBySignatureMap.containsKey(sig)) {
                return mOpBySignatureMap.get(sig);
            }
        }
        return null;
    }

    /**
     * @return null if function is not defined
     */
    static OpCode findBySignature(String operator, Vector<DataType> args) {
        // Only one or two arguments are supported; any other count throws instead of returning
        // null, so callers must handle both outcomes.
        switch (args.size()) {
            case 1: return findUnaryOp(operator, args.get(0));
            case 2: return findBinaryOp(operator, args.get(0), args.get(1));
            default: throw new RuntimeException("OpCode.findBySignature unsupported number of arguments");
        }
    }

    /**
     * Reverses ordinal(), for example 5 gives JUMP. Unlike the signature lookup, an unknown value
     * throws rather than returning null.
     */
    static OpCode findByOrdinal(int ordinal) {
        OpCode op = mOpByOrdinalMap.get(ordinal);
        if (op == null) {
            throw new RuntimeException("OpCode.findByOrdinal - unknown ordinal: " + ordinal);
        }
        return op;
    }

    // DEBUG:

    public static void logEmulatorCode(boolean ld) {
        // Prints one interpreter switch case per opcode: the ordinal label, the name in a comment,
        // the code string (the _LD variant when ld is true), the pc advance when the op wants one,
        // and a closing break.
        for (OpCode oc : OpCode.values()) {
            MachineOperation op = oc.op;
            String tag = "RSCODE";
            Log.e(tag, String.format(Locale.US, "            case %d: /* %s */ %s %s%s", oc.ordinal(),
                    oc.toString(),
                    ld ? op.getRsCode_LD() : op.getRsCode(),
                    op.mGeneratePcIncrement ? String.format(Locale.US, "pc += %d; ", op.mLength) : "",
                    (op == OpCode.STOP.op || op == OpCode.BREAK.op) ? "" : "break;"));
        }
    }

    /**
     * Prints placeholder helper definitions for operations that rely on a helper function but have
     * no inline code of their own; each stub body only returns 0 or is empty.
     */
    public static void logMathCode() {
        for (OpCode oc : OpCode.values()) {
            MachineOperation op = oc.op;
            String tag = "RSCODE";
            // FUNCTION ops without explicit code need an overloadable helper named after the
            // function; a binary op adds the second parameter b.
            if (op.mOpType == MachineOperation.OpType.FUNCTION && op.mRsCode == null) {
                Log.e(tag, String.format("static %s __attribute__((overloadable)) %s(%s a%s) {",
                        op.mResType.mRsName,
                        op.mFunctionName,
                        op.mArg1Type.mRsName, (op.mArity == MachineOperation.Arity.BINARY) ? ", " + op.mArg2Type.mRsName + " b" : ""));

                Log.e(tag, "    return 0;");
                Log.e(tag, "}");
            }
            // Stubs for the LD variant are printed for non-SPEC ops without LD code, skipping
            // those whose arguments are all int (a unary int op, or a binary op with two int
            // arguments).
            if (op.mOpType != MachineOperation.OpType.SPEC && op.mRsCode_LD == null
                    && !(op.mArg1Type == DataType.INT
                    && (op.mArity == MachineOperation.Arity.UNARY
                    || (op.mArity == MachineOperation.Arity.BINARY && op.mArg2Type == DataType.INT)))) {
                // An int result is returned directly, while any other result type is written
                // through an extra res parameter of the LD result type, and the function returns
                // void.
                if (op.mResType == DataType.INT) {
                    Log.e(tag, String.format("static int __attribute__((overloadable)) %s(%s a%s) {",
                            op.mFunctionName,
                            op.mArg1Type.mRsName_LD, (op.mArity == MachineOperation.Arity.BINARY) ? ", " + op.mArg2Type.mRsName_LD + " b" : ""));

                    Log.e(tag, "    return 0;");
                    Log.e(tag, "}");
                } else {
                    Log.e(tag, String.format("static void __attribute__((overloadable)) %s(%s a%s, %s res) {",
                            op.mFunctionName,
                            op.mArg1Type.mRsName_LD, (op.mArity == MachineOperation.Arity.BINARY) ? ", " + op.mArg2Type.mRsName_LD + " b" : "",
                            op.mResType.mRsName_LD));

                    Log.e(tag, "}");
                }
            }
        }
    }
}
