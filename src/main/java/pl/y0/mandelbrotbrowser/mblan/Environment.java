package pl.y0.mandelbrotbrowser.mblan;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import pl.y0.mandelbrotbrowser.location.param.Parameter;

/**
 * Expression parsing environment
 */
public class Environment
{
  /**
   * Variable addresses run 0..variables-1, and constants follow right after them, so no variable
   * may be added after the first constant.
   */
  private Program.Type mProgramType;
  private CodeSection mCodeSection;
  boolean breakAllowed = false;
  boolean breakUsed = false;         // did the program use 'break'?
  HashMap<String, Variable> mVariables = new HashMap<>();
  Vector<TypedValue> mConstants = new Vector<>();

  /**
   * These instances are static and shared across all environments, so setValid and setReadOnly
   * calls in setCodeSection change them for every Environment, and each new Environment reassigns
   * their addresses.
   */
  static final Variable[] BUILT_IN_VARIABLES =
      {
          new Variable(Variable.Category.BUILTIN, "c", DataType.COMPLEX).setReadOnly(),
          new Variable(Variable.Category.BUILTIN, "z", DataType.COMPLEX),
          new Variable(Variable.Category.BUILTIN, "limit", DataType.INT).setReadOnly(),
          new Variable(Variable.Category.BUILTIN, "i", DataType.INT).setReadOnly(),
          new Variable(Variable.Category.BUILTIN, "n", DataType.INT).setReadOnly(),
          new Variable(Variable.Category.BUILTIN, "smooth", DataType.DOUBLE),
          new Variable(Variable.Category.BUILTIN, "exponent", DataType.DOUBLE),
          new Variable(Variable.Category.BUILTIN, "bailout", DataType.DOUBLE),
          new Variable(Variable.Category.BUILTIN, "value", DataType.DOUBLE),
          new Variable(Variable.Category.BUILTIN, "break", DataType.INT).setReadOnly().setValid(false),
          new Variable(Variable.Category.BUILTIN, "start", DataType.INT),
          new Variable(Variable.Category.BUILTIN, "pi", DataType.DOUBLE).setReadOnly(),
          new Variable(Variable.Category.BUILTIN, "e", DataType.DOUBLE).setReadOnly(),
      };

  private static final String[] RESERVED_KEYWORDS =
      {
          "while",
          "if",
          "break",
          "newton",
          "halley",
          "schroeder",
          "householder",
          "secant"
      };

  private static Set<String> mReservedKeywords = new HashSet<>();
  private static Set<String> mBuiltInVariables = new HashSet<>();

  static
  {
    mReservedKeywords.addAll(Arrays.asList(RESERVED_KEYWORDS));

    for (Variable v : BUILT_IN_VARIABLES)
    {
      mBuiltInVariables.add(v.mId);
    }
  }

  /**
   * Built-ins come first, so they take addresses 0..getBuiltInVariableCount()-1; a parameter named
   * like a built-in throws from addVariable.
   */
  Environment(final Program.Type programType, final LinkedList<Parameter> parameters)
  {
    mProgramType = programType;
    // add built-in variables
    for (Variable v : BUILT_IN_VARIABLES)
    {
      addVariable(v);
    }

    if (parameters != null)
    {
      // add parameters as read only
      for (final Parameter parameter : parameters)
      {
        final Variable variable = new Variable(Variable.Category.PARAMETER, parameter.name, parameter.dataType);
        variable.setReadOnly();
        addVariable(variable);
      }
    }
  }

  /**
   * Return number of built-in variables
   */
  public static int getBuiltInVariableCount()
  {
    return BUILT_IN_VARIABLES.length;
  }

  /**
   * Get currently parsed program section
   */
  CodeSection getCodeSection()
  {
    return mCodeSection;
  }

  /**
   * Set currently parsed program section
   */
  void setCodeSection(final CodeSection codeSection)
  {
    // Must be called for each section before its code is checked, because it switches which
    // built-ins are valid and writable.
    mCodeSection = codeSection;

    // limit is read only (value comes from fractal settings), and only applies to fractal programs
    final Variable limit = getVariable("limit");
    limit.setValid(mProgramType == Program.Type.FRACTAL);

    // 'i' is a paint program iteration number
    getVariable("i").setValid(mProgramType == Program.Type.PAINT_MODE);

    // 'n' is not available in the init section of fractal programs
    getVariable("n").setValid(mProgramType != Program.Type.FRACTAL || mCodeSection != CodeSection.INIT);

    // 'exponent' and 'bailout' are fractal program variables
    getVariable("exponent").setValid(mProgramType == Program.Type.FRACTAL);
    getVariable("bailout").setValid(mProgramType == Program.Type.FRACTAL);

    // 'value' is a result of expression in paint mode
    getVariable("value").setValid(mProgramType == Program.Type.PAINT_MODE && (mCodeSection == CodeSection.FINALIZE || mCodeSection == CodeSection.ITERATION));

    // 'smooth' is read only in paint mode
    if (mProgramType == Program.Type.FRACTAL)
    {
      // 'smooth' is only valid in finalize section
      getVariable("smooth").setValid(mProgramType == Program.Type.FRACTAL && mCodeSection == CodeSection.FINALIZE).setReadOnly(false);

      // 'start' is not used in fractal programs
      getVariable("start").setValid(false);
    }
    else
    {
      getVariable("smooth").setValid(true).setReadOnly();

      // 'start' is writable only in init section
      getVariable("start").setValid(true).setReadOnly(mCodeSection != CodeSection.INIT);
    }
  }

  /**
   * The first free slot after variables and constants; e.g. 15 variables and 3 constants give 18.
   */
  int getStackAddress()
  {
    return mVariables.size() + mConstants.size();
  }

  /**
   * Add constant to environment
   * @param constant constant to add
   */
  int addConst(final TypedValue constant)
  {
    mConstants.add(constant);

    // Returns the new constant's address: variables count plus its index among constants.
    return mVariables.size() + mConstants.size() - 1;
  }

  /**
   * Add a variable to environment
   * @param variable variable to add
   */
  private void addVariable(final Variable variable)
  {
    if (mVariables.containsKey(variable.mId))
      throw new RuntimeException("Unexpected duplicate variable " + variable.mId);

    // Addresses are dense in insertion order, since the size before the put is used.
    variable.mAddress = mVariables.size();
    mVariables.put(variable.mId, variable);
  }

  /**
   * Check if id is allowed for a variable / parameter. Return error description or null if OK.
   * @param idName Id type to check
   * @param id id to check
   * @return error description or null
   */
  private static String checkId(final String idName, final String id)
  {
    // can't declare new variables with built-in names
    if (mBuiltInVariables.contains(id))
    {
      return String.format("Illegal %s id '%s' (this is a %s)", idName, id, Variable.Category.BUILTIN.name);
    }
    // can't declare new variables with reserved keywords
    else if (mReservedKeywords.contains(id))
    {
      return String.format("Illegal %s id '%s' (this is a reserved keyword)", idName, id);
    }
    // can't declare new variables with function names
    else if (OpCode.checkOp(id))
    {
      return String.format("Illegal %s id '%s' (this is a built-in function)", idName, id);
    }

    // OK
    return null;
  }

  /**
   * Check if id is allowed for a parameter. Return error description or null if OK.
   * @param id id to check
   * @return error description or null
   */
  public static String checkParameterId(final String id)
  {
    return checkId("parameter", id);
  }

  /**
   * Identifiers are checked against built-ins, keywords and function names first; a remaining
   * clash is with a parameter or an earlier user variable.
   */
  void addParsedVariable(final String dataTypeName, final Token token, final CodeCoordinates codeCoordinates)
    throws MbLanParseException
  {
    final String name = token.toString();

    // check id
    final String err = checkId("variable", name);
    if (err != null)
    {
      throw new MbLanParseException(token, err);
    }

    // get variable data type
    final DataType dataType = DataType.getByName(dataTypeName);

    // check for variable declaration error
    final Variable existingVariable = mVariables.get(name);
    if (existingVariable != null)
    {
      if (existingVariable.mCategory == Variable.Category.USER_DEFINED)
        // can't re-declare variable
        throw new MbLanParseException(token, String.format("Duplicate variable declaration '%s'", name));
      else
        // can't declare new variables with built-in names
        throw new MbLanParseException(token, String.format("Illegal variable declaration '%s' (this is a %s)", name, existingVariable.mCategory.name));
    }

    addVariable(new Variable(Variable.Category.USER_DEFINED, name, dataType));
  }

  Variable getVariable(final String id)
  {
    return mVariables.get(id);
  }

  String unparseVariables()
  {
    StringBuilder stringBuilder = new StringBuilder();
    for (Variable v : mVariables.values())
    {
      stringBuilder.append(String.format(Locale.US, "%s %s : %s (#%d)\n", v.mCategory, v.mId, v.mDataType.mDataTypeName, v.mAddress));
    }

    return stringBuilder.toString();
  }

  /**
   * Constants are found by offset past the variables; anything else is printed as a number.
   */
  String unparseAddress(int addr)
  {
    // check variables
    for (Variable v : mVariables.values())
    {
      if (v.mAddress == addr)
        return v.mId;
    }

    // check const
    if (addr >= mVariables.size() && addr < mVariables.size() + mConstants.size())
    {
      TypedValue value = mConstants.get(addr - mVariables.size());
      return value.toString();
    }
    else
    {
      // should not happen
      return Integer.toString(addr);
    }
  }
}
