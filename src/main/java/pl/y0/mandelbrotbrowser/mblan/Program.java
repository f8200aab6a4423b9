package pl.y0.mandelbrotbrowser.mblan;

import android.util.Log;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Vector;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.location.param.Parameter;

/**
 * A convenience object containing a program as node in the AST (abstract syntax tree), a compiled
 * program (in source and bytecode form) and conversion methods to and from text (source) form.
 */
public class Program {

    public static final int MAX_BYTECODE_SIZE = 10000;

    public static final int MAX_MEMORY_SIZE = 1000;


    public Type type;

    // AST for INIT, ITERATION and FINALIZE code
    private InstructionList mInitNode;
    private InstructionList mIterationNode;
    private InstructionList mFinalizeNode;

    // Compiled bytecode for INIT, ITERATION and FINALIZE code
    private LinkedList<Integer> mInitBytecode;
    private LinkedList<Integer> mIterationBytecode;
    private LinkedList<Integer> mFinalizeBytecode;

    // variables, constants and parameters of the compiled program
    private Environment mEnv;
    // used only for logs and debugging
    private String mInitSource;
    private String mIterationSource;
    private String mFinalizeSource = null;

    // buffer with compiled program code, ready to be copied into RS buffer
    public int[] programBuffer;
    // buffer the data (including program constants), ready to be copied into RS buffer
    public int[] dataBuffer;
    public int dataBufferSize;

    public boolean customSmooth = false;


    public enum Type {
        FRACTAL,
        PAINT_MODE
    }


    public enum RsProgramType {
        FRACTAL(0),
        EXTERIOR_PAINT_MODE(1),
        INTERIOR_PAINT_MODE(2);

        public int rsType;

        RsProgramType(int rsType) {
            this.rsType = rsType;
        }
    }


    private Program(Type type) {
        this.type = type;
    }


    public boolean breakUsed() {
        return mEnv.breakUsed;
    }


    /* FACTORIES */

    /**
     * Create a fractal program allowing full expanded mode.
     * @param initCodeIn input MB-LAN source of INIT code section
     * @param iterationCodeIn input MB-LAN source of ITERATION code section
     * @param finalizeCodeIn input MB-LAN source of FINALIZE code section
     * @param customSmooth whether a custom smooth formula is used instead of the default one
     * @throws MbLanSyntaxErrorException
     */
    public static Program createAdvancedFractal(String initCodeIn, String iterationCodeIn,
                                                String finalizeCodeIn,
                                                LinkedList<Parameter> parameters,
                                                boolean customSmooth) throws MbLanSyntaxErrorException {
        Program program = new Program(Type.FRACTAL);
        program.customSmooth = customSmooth;
        program.compileAdvanced(initCodeIn, iterationCodeIn, finalizeCodeIn, parameters);
        return program;
    }


    /**
     * Create a fractal program in simple mode.
     * @param z0FormulaIn input z0 formula
     * @param defaultBailout escape radius value
     * @param fractalFormulaIn input formula describing the (simple mode) fractal
     * @throws MbLanSyntaxErrorException
     */
    public static Program createSimpleFractal(String z0FormulaIn, double defaultBailout,
                                              String fractalFormulaIn,
                                              LinkedList<Parameter> parameters) throws MbLanSyntaxErrorException {
        Program program = new Program(Type.FRACTAL);
        program.compileSimpleFractal(z0FormulaIn, defaultBailout, fractalFormulaIn, parameters);
        return program;
    }


    /**
     * Create a paint mode program allowing full expanded mode.
     * @param initCodeIn input MB-LAN source of INIT code section
     * @param iterationCodeIn input MB-LAN source of ITERATION code section
     * @param finalizeCodeIn input MB-LAN source of FINALIZE code section
     * @throws MbLanSyntaxErrorException
     */
    public static Program createAdvancedPaintMode(String initCodeIn, String iterationCodeIn,
                                                  String finalizeCodeIn,
                                                  LinkedList<Parameter> parameters) throws MbLanSyntaxErrorException {
        Program program = new Program(Type.PAINT_MODE);
        program.compileAdvanced(initCodeIn, iterationCodeIn, finalizeCodeIn, parameters);
        return program;
    }


    /**
     * Create a paint mode program in simple mode (written as an iteration formula with access to
     * orbit values).
     * @param maxIterations value assigned to the orbit start variable
     * @param iterationFormulaIn input formula describing the (simple mode) paint mode
     * @throws MbLanSyntaxErrorException
     */
    public static Program createSimplePaintMode(int maxIterations, String iterationFormulaIn,
                                                LinkedList<Parameter> parameters) throws MbLanSyntaxErrorException {
        Program program = new Program(Type.PAINT_MODE);
        program.compileSimplePaintMode(maxIterations, iterationFormulaIn, parameters);
        return program;
    }


    /* COMPILATION HELPERS */

    /**
     * Parses, checks (semantics) and compiles three source program texts to be run on the device.
     * @param initCodeIn input MB-LAN source of INIT code section
     * @param iterationCodeIn input MB-LAN source of ITERATION code section
     * @param finalizeCodeIn input MB-LAN source of FINALIZE code section
     * @throws MbLanSyntaxErrorException
     */
    private void compileAdvanced(String initCodeIn, String iterationCodeIn, String finalizeCodeIn,
                                 LinkedList<Parameter> parameters)
            throws MbLanSyntaxErrorException {
        mEnv = new Environment(type, parameters);
        mInitSource = initCodeIn;
        mIterationSource = iterationCodeIn;
        mFinalizeSource = finalizeCodeIn;
        try {
            // parse
            mEnv.setCodeSection(CodeSection.INIT);
            mInitNode = MbLanParser.parseProgram(mEnv, initCodeIn);
            mEnv.setCodeSection(CodeSection.ITERATION);
            mIterationNode = MbLanParser.parseInstructionList(mEnv, iterationCodeIn);
            if (finalizeCodeIn != null) {
                mEnv.setCodeSection(CodeSection.FINALIZE);
                mFinalizeNode = MbLanParser.parseInstructionList(mEnv, finalizeCodeIn);
            }
        } catch (ParseException exc) {
            // The code section still set in mEnv tells which section failed to parse, so it has to
            // be set before each parse call.
            throw new MbLanSyntaxErrorException(mEnv.getCodeSection(), exc);
        } catch (Exception | Error exc) { // catch all other errors
            throw new MbLanSyntaxErrorException(mEnv.getCodeSection(), null,
                    "Unexpected parsing error - please check syntax.");
        }

        // check
        mEnv.setCodeSection(CodeSection.INIT);
        mInitNode.check(mEnv);
        // BREAK is only accepted while ITERATION is checked; the flag is cleared again so FINALIZE
        // rejects it.
        mEnv.breakAllowed = true;
        mEnv.setCodeSection(CodeSection.ITERATION);
        mIterationNode.check(mEnv);
        mEnv.breakAllowed = false;
        mEnv.setCodeSection(CodeSection.FINALIZE);
        // In fractal programs n is read-only everywhere except FINALIZE; it is unlocked only for
        // that check and locked again afterwards, so any later check sees it read-only.
        if (type == Type.FRACTAL) {
            mEnv.getVariable("n").setReadOnly(false);
        }
        // A null finalizeCodeIn leaves mFinalizeNode unset, so an empty FINALIZE section is used
        // instead.
        if (mFinalizeNode == null) {
            mFinalizeNode = new InstructionList(new LinkedList<Instruction>());
        }
        mFinalizeNode.check(mEnv);
        if (type == Type.FRACTAL) {
            mEnv.getVariable("n").setReadOnly(true);
        }
        // force variable initialization
        mInitNode.mInstructions.addAll(0, createVariableInit().mInstructions);
        compileCheckedNodes();
    }


    /**
     * Parses and checks the simple mode formulas, creates program nodes of INIT, ITERATION and
     * FINALIZE code sections and compiles them.
     * @param z0FormulaIn input z0 formula
     * @param defaultBailout escape radius value
     * @param fractalFormulaIn input formula describing the (simple mode) fractal
     * @throws MbLanSyntaxErrorException
     */
    private void compileSimpleFractal(String z0FormulaIn, double defaultBailout,
                                      String fractalFormulaIn,
                                      LinkedList<Parameter> parameters) throws MbLanSyntaxErrorException {
        mEnv = new Environment(type, parameters);
        // Locale.US keeps the bailout's decimal point a dot whatever the device locale is. These
        // source strings are used only for logging.
        mInitSource = String.format(Locale.US, "z = %s; bailout = %f;", z0FormulaIn, defaultBailout);
        mIterationSource = String.format("z = %s;", fractalFormulaIn);

        // parsing
        Expression z0FormulaNode;
        Expression fractalFormulaNode;
        try {
            mEnv.setCodeSection(CodeSection.Z0);
            z0FormulaNode = MbLanParser.parseExpression(mEnv, z0FormulaIn);
            mEnv.setCodeSection(CodeSection.FRACTAL);
            fractalFormulaNode = MbLanParser.parseExpression(mEnv, fractalFormulaIn);
        } catch (ParseException exc) {
            throw new MbLanSyntaxErrorException(mEnv.getCodeSection(), exc);
        } catch (Exception | Error exc) { // catch all compile errors
            throw new MbLanSyntaxErrorException(mEnv.getCodeSection(), null,
                    "Unexpected parsing error - please check syntax.");
        }

        // checking
        mEnv.setCodeSection(CodeSection.Z0);
        z0FormulaNode.check(mEnv);
        mEnv.setCodeSection(CodeSection.FRACTAL);
        fractalFormulaNode.check(mEnv);

        // create nodes of INIT, ITERATION and FINALIZE code sections
        LinkedList<Instruction> initInstructions = new LinkedList<>();
        initInstructions.add(createCheckedAssignment(CodeSection.Z0, z0FormulaNode, "z"));
        double exponent = fractalFormulaNode.computeExponent();
        // The estimated exponent is kept in the range 2..10; for example 1.5 becomes 2 and 12
        // becomes 10.
        exponent = Math.min(10, Math.max(2, exponent)); // clip the exponent
        // Generated nodes have no source position, so they point at line 1, column 1.
        Expression exponentNode = new ExprConst(new CodeCoordinates(1, 1, 1, 1), exponent);
        exponentNode.check(mEnv);
        initInstructions.add(createCheckedAssignment(CodeSection.EXPONENT, exponentNode, "exponent"));
        BaseActivity._log("EXPONENT = " + exponent);
        Expression bailoutNode = new ExprConst(new CodeCoordinates(1, 1, 1, 1), defaultBailout);
        bailoutNode.check(mEnv);
        initInstructions.add(createCheckedAssignment(CodeSection.BAILOUT, bailoutNode, "bailout"));
        mInitNode = new InstructionList(initInstructions);
        mIterationNode = new InstructionList(fractalFormulaNode.codeCoordinates,
                createCheckedAssignment(CodeSection.FRACTAL, fractalFormulaNode, "z"), null);
        // Simple fractals have an empty FINALIZE section; it still compiles to a lone STOP.
        mFinalizeNode = new InstructionList(new LinkedList<Instruction>());

        compileCheckedNodes();
    }


    /**
     * Parses and checks the simple mode paint formula, creates program nodes of INIT, ITERATION
     * and FINALIZE code sections and compiles them.
     * @param maxIterations value assigned to the orbit start variable
     * @param iterationFormulaIn input formula describing the (simple mode) paint mode
     * @throws MbLanSyntaxErrorException
     */
    private void compileSimplePaintMode(int maxIterations, String iterationFormulaIn,
                                        LinkedList<Parameter> parameters) throws MbLanSyntaxErrorException {
        mEnv = new Environment(type, parameters);
        mInitSource = String.format("i = %s;", maxIterations);
        mIterationSource = String.format("z = %s;", iterationFormulaIn);
        mFinalizeSource = null;

        // create INIT nodes
        mInitNode = createOrbitStartInit(maxIterations);

        // parsing
        Expression iterationFormulaNode;
        try {
            mEnv.setCodeSection(CodeSection.PAINT_MODE);
            iterationFormulaNode = MbLanParser.parseExpression(mEnv, iterationFormulaIn);
        } catch (ParseException exc) {
            throw new MbLanSyntaxErrorException(mEnv.getCodeSection(), exc);
        } catch (Exception | Error exc) { // catch all compile errors
            throw new MbLanSyntaxErrorException(mEnv.getCodeSection(), null,
                    "Unexpected parsing error - please check syntax.");
        }

        // checking
        iterationFormulaNode.check(mEnv);

        // create ITERATION and FINALIZE nodes
        mIterationNode = new InstructionList(iterationFormulaNode.codeCoordinates,
                createCheckedAssignment(CodeSection.PAINT_MODE, iterationFormulaNode, "value"), null);
        mFinalizeNode = new InstructionList(new LinkedList<Instruction>());

        compileCheckedNodes();
    }


    /**
     * Creates (and parses and checks) INIT node just to initialize orbit start variable.
     * Normally this INIT section contains user's initialization code.
     * @param startValue value assigned to the orbit start variable
     * @return INIT node with orbit start variable
     */
    private InstructionList createOrbitStartInit(int startValue) {
        try {
            // The source is generated here, so a parse or check failure means an internal error
            // and becomes an unchecked exception instead of a user syntax error.
            InstructionList initNode = MbLanParser.parseInstructionList(
                    mEnv, String.format(Locale.US, "start = %d;", startValue));
            mEnv.setCodeSection(CodeSection.INIT);
            initNode.check(mEnv);
            return initNode;
        } catch (ParseException | MbLanSyntaxErrorException exc) {
            throw new RuntimeException("Unexpected orbit start init compile error: " + exc.getMessage());
        }
    }


    /**
     * Creates variable initialization INIT node forcing zero initial values of all user-defined
     * variables.
     * @return variable initialization node
     */
    private InstructionList createVariableInit() {
        // create source INIT section for forcing zero variable values
        StringBuilder initSource = new StringBuilder();
        for (Variable variable : mEnv.mVariables.values()) {
            if (variable.mCategory == Variable.Category.USER_DEFINED) {
                // Each user-defined variable adds one "id = 0;" statement. When there are none, an
                // empty instruction list is parsed.
                initSource.append(String.format("%s = 0;", variable.mId));
            }
        }
        try {
            InstructionList initNode = MbLanParser.parseInstructionList(
                    mEnv, initSource.toString());
            initNode.check(mEnv);
            return initNode;
        } catch (ParseException | MbLanSyntaxErrorException exc) {
            throw new RuntimeException("Unexpected variable init compile error: " + exc.getMessage());
        }
    }


    /**
     * Compiles previously checked node lists (INIT, FINALIZE and ITERATION instruction lists).
     * @throws MbLanSyntaxErrorException
     */
    private void compileCheckedNodes() throws MbLanSyntaxErrorException {
        // compile INIT code section
        mEnv.setCodeSection(CodeSection.INIT);
        mInitBytecode = mInitNode.compile(mEnv);
        // Every section ends with STOP, so even an empty section has length 1 in the program
        // buffer.
        mInitBytecode.add(OpCode.STOP.ordinal());

        // compile ITERATION code section
        mEnv.setCodeSection(CodeSection.ITERATION);
        mIterationBytecode = mIterationNode.compile(mEnv);
        mIterationBytecode.add(OpCode.STOP.ordinal());

        // compile FINALIZE code section
        mEnv.setCodeSection(CodeSection.FINALIZE);
        mFinalizeBytecode = mFinalizeNode.compile(mEnv);
        mFinalizeBytecode.add(OpCode.STOP.ordinal());

        // Buffers are built only once all three sections are compiled, because their sizes depend
        // on every section.
        createBuffers();
    }


    /**
     * Checks type of compiled expression against variable type and then returns
     * new assignment instruction.
     * @param codeSection code section (INIT, ITERATION or FINALIZE).
     * @param expressionNode checked expression node (expression AST).
     * @param variableName variable name to assign result of expression to.
     * @return assignment instruction.
     */
    private Instruction createCheckedAssignment(CodeSection codeSection, Expression expressionNode,
                                                String variableName)
            throws MbLanSyntaxErrorException {
        // check assigned variable type
        Variable variable = mEnv.getVariable(variableName);
        // Data type ordinals are ordered from narrowest to widest: an expression wider than the
        // target variable is rejected, a narrower one is wrapped in a conversion node, and an
        // equal one is assigned as is.
        if (variable.mDataType.ordinal() < expressionNode.mDataType.ordinal()) {
            // narrowing conversion is illegal
            throw new MbLanSyntaxErrorException(codeSection,
                    new CodeCoordinates(1, 1, 1, 1),
                    String.format("Invalid result type: %s, was expecting: %s",
                            expressionNode.mDataType.mDataTypeName, variable.mDataType.mDataTypeName));
        }
        if (variable.mDataType.ordinal() > expressionNode.mDataType.ordinal()) {
            // widening conversion - add implicit type conversion node
            // (create new expression from node)
            expressionNode = Expression.applyImplicitTypeConversion(expressionNode, variable.mDataType);
        }
        return new InstrAssignment(expressionNode.codeCoordinates, variable, expressionNode);
    }


    /**
     * Fill compiled code buffer and data buffer with compiled program and program data.
     * @throws MbLanSyntaxErrorException
     */
    private void createBuffers() throws MbLanSyntaxErrorException {
        // Each section is limited on its own, so the whole program buffer may reach 3 + 3 *
        // MAX_BYTECODE_SIZE ints. The error is always reported against ITERATION, whichever
        // section is too long.
        if (mInitBytecode.size() > MAX_BYTECODE_SIZE ||
                mIterationBytecode.size() > MAX_BYTECODE_SIZE ||
                mFinalizeBytecode.size() > MAX_BYTECODE_SIZE) {
            throw new MbLanSyntaxErrorException(CodeSection.ITERATION, null,
                    "Compilation error - program too long.");
        }
        // Program buffer containing INIT, ITERATION and FINALIZE sizes and codes.
        programBuffer = new int[3 + mInitBytecode.size() + mIterationBytecode.size() +
                mFinalizeBytecode.size()];
        // Program data buffer containing program constants: two header ints and up to
        // 5 ints per constant.
        dataBuffer = new int[2 + 5*mEnv.mConstants.size()];

        // convert bytecode to int[] programBuffer
        int offset = 0;
        offset = putBytecodeIntoBuffer(mInitBytecode, programBuffer, offset);
        offset = putBytecodeIntoBuffer(mIterationBytecode, programBuffer, offset);
        offset = putBytecodeIntoBuffer(mFinalizeBytecode, programBuffer, offset);
        // convert env constants values to int[] dataBuffer
        int indexOfUserDefined = mEnv.mVariables.size();
        // The values are written from offset 0, so the returned offset is also the count of used
        // ints.
        dataBufferSize = putValuesIntoBuffer(mEnv.mConstants, dataBuffer, indexOfUserDefined, 0);
    }


    /**
     * Converts bytecode (compiled program code section) into a RS code buffer format int[].
     * @param bytecode compiled program.
     * @param buffer int[] buffer to put the data to.
     * @param offset offset in the final buffer.
     * @return next offset (to be used to put another bytecode chunk into the buffer).
     */
    private int putBytecodeIntoBuffer(LinkedList<Integer> bytecode, int[] buffer, int offset) {
        // A null section is written as a zero length with no code after it.
        if (bytecode == null) {
            buffer[offset++] = 0;  // section length is zero
        } else {
            buffer[offset++] = bytecode.size();
            for (int operand : bytecode) {
                buffer[offset++] = operand;
            }
        }
        return offset;
    }


    /**
     * Puts set of parameter values into int[] dataBuffer; the first variable index is the number
     * of built-in variables.
     * @param values user-defined Parameter values to be compiled into the buffer.
     * @param buffer Buffer to put the data to.
     * @param offset Offset in the final buffer.
     * @return next offset (to be used to put another bytecode chunk into the buffer).
     */
    public static int putParameterValuesIntoBuffer(Vector<TypedValue> values, int[] buffer, int offset) {
        // Parameter values are numbered after the built-in variables, which differs from the
        // firstVariableIndex used for program constants in createBuffers.
        int firstVariableIndex = Environment.BUILT_IN_VARIABLES.length;
        return putValuesIntoBuffer(values, buffer, firstVariableIndex, offset);
    }


    /**
     * Puts set of values into int[] dataBuffer.
     * @param values Values to be compiled into the buffer,
     * @param buffer Buffer to put the data to.
     * @param firstVariableIndex Index of first user-defined variable (constants or orbit params)
     *                           that changes type of data in the buffer.
     * @param offset Offset in the final buffer.
     * @return next offset (to be used to put another bytecode chunk into the buffer).
     */
    private static int putValuesIntoBuffer(Vector<TypedValue> values, int[] buffer, int firstVariableIndex, int offset) {
        // A null list still writes a two-int header of zeros, so readers always find the header.
        if (values == null) {
            buffer[offset++] = 0;  // first variable index is zero
            buffer[offset++] = 0;  // values count is zero
        } else {
            buffer[offset++] = firstVariableIndex;  // index of first user-defined variable
            buffer[offset++] = values.size();  // number of values
            for (TypedValue value : values) {
                // Each value writes its own number of ints and returns the next offset. That width
                // varies by type, with 5 the largest size the buffer allows for.
                offset = value.putDataIntoBuffer(buffer, offset);
            }
        }
        return offset;
    }


    /**
     * Returns a readable listing of bytecode: address, opcode and operands on each line.
     * @param environment definitions of variables and parameters used to show operand addresses.
     * @param bytecode compiled bytecode
     * @return bytecode listing
     */
    public static String unparseBytecode(Environment environment, LinkedList<Integer> bytecode) {
        StringBuilder builder = new StringBuilder();
        Vector<Integer> bytecodeList = new Vector<>(bytecode);
        // i advances by each opcode's full length, so it always points at an opcode and never at
        // an operand.
        for (int i = 0; i < bytecodeList.size(); ) {
            OpCode op = OpCode.findByOrdinal(bytecodeList.get(i));
            builder.append(String.format(Locale.US, "%4d %-10s", i, op.toString()));
            for (int j = 1; j < op.op.mLength; ++j) {
                int operand = bytecodeList.get(i+j);
                builder.append(j > 1 ? ", " : "");
                // LYAPSTEP operands are printed as plain numbers, not as addresses.
                if (op == OpCode.LYAPSTEP) {
                    builder.append(operand);
                } else if (op.toString().startsWith("J") && j == op.op.mLength - 1) {
                    builder.append(i + operand);  // relative jump target shown as absolute address
                } else {
                    builder.append(environment.unparseAddress(operand));
                }
            }
            i += op.op.mLength;
            builder.append("\n");
        }
        return builder.toString();
    }


    /**
     * Composes string with expr as assignment to variable.
     * @param variable name of a variable to assign value to (instruction)
     * @param expr expression
     * @return assignment command (program source)
     */
    public static String convertFormulaToAssignment(String variable, String expr) {
        // When the formula ends in a "//" comment, a semicolon on the same line would become part
        // of that comment, so it goes on a new line.
        if (expr.contains("//")) {
            return String.format("%s = %s\n;", variable, expr);  // eol comment, so fix that semicolon
        } else {
            return String.format("%s = %s;", variable, expr);
        }
    }


    /* DEBUG COMPILER */

    public static void test() {
        Environment env = new Environment(Program.Type.FRACTAL, new LinkedList<Parameter>());
        Expression expr;
        try {
            expr = MbLanParser.parseExpression(env, "z ^ -sin 2z");
        } catch (ParseException exc) {
            Log.e("MBLANT", "z ^ -sin 2z ERROR" + "\n" + exc.getMessage());
            return;
        }
        Log.e("MBLANT", "z ^ -sin 2z" + "\n" + expr.unparse(""));
    }


    /* DEBUG LOG */

    public void logCompiledProgram() {
        Log.e("MBLAN", String.format("INIT --------------------------------\n%s\n----\n%s----\n%s",
                mInitSource, mInitNode.unparse(""), unparseBytecode(mEnv, mInitBytecode)));
        Log.e("MBLAN", String.format("ITERATION ---------------------------\n%s\n----\n%s----\n%s",
                mIterationSource, mIterationNode.unparse(""), unparseBytecode(mEnv, mIterationBytecode)));
        Log.e("MBLAN", String.format("FINALIZE ---------------------------\n%s\n----\n%s----\n%s",
                mFinalizeSource, mFinalizeNode.unparse(""), unparseBytecode(mEnv, mFinalizeBytecode)));
    }
}
