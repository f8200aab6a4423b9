/*
 * Wraps an expression to widen it to a higher-precision type and picks the op-code from the source
 * and target types. It is built from expressions that are already checked, as in
 * ExprConditional.check, so its own check throws.
 */
package pl.y0.mandelbrotbrowser.mblan;

/**
 * Implicit type conversion expression
 */
public class ExprImplicitTypeConversion extends ExprOperation
{
  ExprImplicitTypeConversion(final CodeCoordinates codeCoordinates, final Expression expr, final DataType convertTo)
  {
    super(codeCoordinates, convertTo.mDataTypeName, expr);

    // Same-type or narrowing targets, such as DOUBLE to INT, are rejected.
    if (expr.mDataType.ordinal() >= convertTo.ordinal())
      throw new RuntimeException("Illegal implicit type conversion.");

    mDataType = convertTo;
    // determine mOpCode by output data type and operand data type
    if (convertTo == DataType.DOUBLE)
      mOpCode = OpCode.I2D;
    else
      mOpCode = (expr.mDataType == DataType.INT)? OpCode.I2C : OpCode.D2C;
  }

  @Override
  void check(Environment environment)
    throws MbLanSyntaxErrorException
  {
    throw new RuntimeException("ExprImplicitTypeConversion.check unexpected call.");
  }
}
