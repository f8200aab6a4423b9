/*
 * Chooses between two branch expressions by an int condition. check verifies that the condition is
 * int, checks both branches and widens the narrower one so both share one output type. compile
 * emits the condition code, then a JZ that skips the true branch when the condition is zero and a
 * JUMP that skips the false branch after the true one runs.
 */
package pl.y0.mandelbrotbrowser.mblan;

import java.util.LinkedList;

/**
 * Conditional operation expression
 */
class ExprConditional extends Expression
{
  private Expression mCondition;
  private Expression mExprTrue;
  private Expression mExprFalse;

  ExprConditional(CodeCoordinates coordinates, final Expression condition, final Expression exprTrue, final Expression exprFalse)
  {
    super(coordinates);

    mCondition = condition;
    mExprTrue = exprTrue;
    mExprFalse = exprFalse;
  }

  @Override
  void check(Environment environment)
    throws MbLanSyntaxErrorException
  {
    // check condition and expr expressions
    mCondition.check(environment);
    // No boolean type exists; the condition must be int, and DOUBLE or COMPLEX is a syntax error.
    if (mCondition.mDataType != DataType.INT)
      throw new MbLanSyntaxErrorException(environment.getCodeSection(), mCondition.codeCoordinates,
          String.format("Illegal type of condition expression: %s (int expected)", mCondition.mDataType.mDataTypeName));

    // Both branches must be checked before their mDataType values are compared below.
    mExprTrue.check(environment);
    mExprFalse.check(environment);

    // determine the output data type
    final DataType dataType;
    if (mExprTrue.mDataType == mExprFalse.mDataType)
    {
      dataType = mExprTrue.mDataType;
    }
    else
    {
      // implicit type conversion needed: to data type with higher precision
      dataType = DataType.max(mExprTrue.mDataType, mExprFalse.mDataType);
      // An INT true branch and a DOUBLE false branch give DOUBLE, and only the true branch is
      // wrapped in a conversion.
      if (mExprTrue.mDataType != dataType)
        mExprTrue = Expression.applyImplicitTypeConversion(mExprTrue, dataType);
      if (mExprFalse.mDataType != dataType)
        mExprFalse = Expression.applyImplicitTypeConversion(mExprFalse, dataType);
    }

    this.mDataType = dataType;
  }

  @Override
  LinkedList<Integer> compile(final Environment env, final int op, int stackAddress)
  {
    LinkedList<Integer> result = new LinkedList<>();

    // compile argument
    final int condAddress = compileArgument(result, env, mCondition, stackAddress);

    // compile both branch expressions
    final LinkedList<Integer> pass2Exprs = mExprTrue.compile(env, op, stackAddress);
    // Both branches are compiled with the same op and stackAddress, because only one of them runs.
    final LinkedList<Integer> pass3Exprs = mExprFalse.compile(env, op, stackAddress);

    // add jz op_code, condAddress, pass2-size+5, pass2-code..., jump, pass3-size+2, pass3-code
    result.add(OpCode.JZ.ordinal());
    result.add(condAddress);
    // The JZ takes 3 words and the JUMP takes 2, so a 4-word true branch gives an offset of 9,
    // from the JZ opcode to the first false-branch word.
    result.add(pass2Exprs.size()+3+2);
    result.addAll(pass2Exprs);
    result.add(OpCode.JUMP.ordinal());
    // From the JUMP opcode, 2 words plus the false branch lead to the first word after the whole
    // expression.
    result.add(pass3Exprs.size()+2);
    result.addAll(pass3Exprs);

    return result;
  }

  @Override
  String unparse(final String ind)
  {
    // return string representation
    return String.format("%sCONDITIONAL: %s\n%s%s%s",
        ind, (mDataType == null)? "" : mDataType.mDataTypeName, mCondition.unparse(ind + "    "), mExprTrue.unparse(ind + "    "), mExprFalse.unparse(ind + "    "));
  }

  @Override
  double computeExponent()
  {
    // return max exponent of two expressions
    return Math.max(mExprTrue.computeExponent(), mExprFalse.computeExponent());
  }
}
