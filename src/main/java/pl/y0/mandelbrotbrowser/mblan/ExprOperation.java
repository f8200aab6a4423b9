/*
 * Represents operator and function applications, including orbit indexing z[...]. check turns <
 * and <= into > and >= with swapped operands and types the arguments. It then resolves an OpCode
 * from the name and argument types, wraps arguments in conversions to the signature's types, and
 * rewrites z[n - k] or z[i - k] into PREV_N or PREV_I. compile emits the argument code, then the
 * opcode, the argument addresses and the destination. The static helpers build these nodes for the
 * parser, and computeExponent estimates a growth exponent from the tree.
 */
package pl.y0.mandelbrotbrowser.mblan;

import java.util.LinkedList;
import java.util.Vector;

public class ExprOperation extends Expression {
	private String mId;
	private Vector<Expression> mArguments = new Vector<Expression>();

	protected OpCode mOpCode = null;

	ExprOperation(CodeCoordinates codeCoordinates, String id, Expression argument) {
		super(codeCoordinates);
		mId = id;
		mArguments.add(argument);
	}

	ExprOperation(CodeCoordinates codeCoordinates, String id, Expression arg0, Expression arg1) {
		super(codeCoordinates);
		mId = id;
		mArguments.add(arg0);
		mArguments.add(arg1);
	}

	@Override
	void check(Environment env) throws MbLanSyntaxErrorException {

		String rewriteId;
		// a < b is checked as b > a, and a <= b as b >= a, so only the > and >= forms need
		// opcodes.
		if(mId.equals("<"))	// ">"
			rewriteId = ">";
		else if(mId.equals("<="))	// ">="
			rewriteId = ">=";
		else
			rewriteId = mId;

		// Swaps only when the id actually changed and there are two operands. A one-argument '<'
		// keeps its id and is rejected below.
		if(rewriteId.equals(mId) == false && mArguments.size() == 2) {	// rewrite
			mId = rewriteId;					// > or >=
			// swap arguments
			Expression argument0 = mArguments.get(0);
			mArguments.set(0, mArguments.get(1));
			mArguments.set(1, argument0);
		}

		if(OpCode.checkOp(mId) == false)
			throw new MbLanSyntaxErrorException(env.getCodeSection(), codeCoordinates,
				String.format("Unknown function call '%s'", mId)
			);

		/// look for an operation with matching arguments
		Vector<DataType> argumentsVect = new Vector<DataType>();
		// Arguments are checked first so that their types are known for the signature lookup.
		for(Expression arg : mArguments) {
			arg.check(env);
			argumentsVect.add(arg.mDataType);
		}

		// null means no overload of this name accepts these argument types. For z, the error below
		// reports it as a bad orbit index.
		mOpCode = OpCode.findBySignature(mId, argumentsVect);
		if(mOpCode == null) {
			String args = "";
			for(DataType type : argumentsVect) {
				if(args.length() > 0)
					args += ", ";
				args += type.mDataTypeName;
			}

			throw new MbLanSyntaxErrorException(env.getCodeSection(), codeCoordinates,
				mId.equals("z") ?
				String.format("Illegal orbit access with %s index", args) :
				String.format("Unsupported operation %s(%s)", mId, args)
			);
		}

		MachineOperation op = mOpCode.op;

		mDataType = op.mResType;

		// apply implicit conversions:
		for(int i = 0; i < mArguments.size(); i++) {
			Expression arg = mArguments.get(i);
			DataType opArgType = op.getArgType(i);
			if(arg.mDataType != opArgType) {
				mArguments.set(i, Expression.applyImplicitTypeConversion(arg, opArgType));
			}
		}

		// Matches an index that resolved to SUB_II with variable n or i on the left, as in z[n -
		// k]. It becomes PREV_N or PREV_I with only k as its argument, so the subtraction is never
		// emitted.
		if(mId.equals("z")) {	// optymalizacja:
			if(mArguments.get(0) instanceof ExprOperation) {
				ExprOperation opExpr = (ExprOperation)mArguments.get(0);
				if(opExpr.mOpCode == OpCode.SUB_II &&
					opExpr.mArguments.get(0) instanceof ExprVariable) {

					ExprVariable varExpression = (ExprVariable)opExpr.mArguments.get(0);
					String varId = varExpression.mId;
					if(varId.equals("n") || varId.equals("i")) {
						mOpCode = (varId.equals("i")) ? OpCode.PREV_I : OpCode.PREV_N;
						mArguments = new Vector<Expression>();
						mArguments.add(opExpr.mArguments.get(1));
					}
				}
			}
		}
	}

	LinkedList<Integer> compile(Environment env, int destAddress, int tmpAddress) {
		LinkedList<Integer> intermediateCode = new LinkedList<Integer>();
		LinkedList<Integer> argumentAddresses = new LinkedList<Integer>();

		// An argument computed into a temporary claims that slot, and the next argument uses the
		// following one; arguments already in memory use no slot. E.g. (x*y) + v, with v a
		// variable, uses one temporary and passes v's own address.
		for(Expression arg : mArguments) {
			int argAddress = Expression.compileArgument(intermediateCode, env, arg, tmpAddress);
			argumentAddresses.add(argAddress);
			if(argAddress == tmpAddress)
				tmpAddress++;
		}

		// Layout: opcode, then one address per argument in order, then the destination.
		intermediateCode.add(mOpCode.ordinal());

		intermediateCode.addAll(argumentAddresses);
		intermediateCode.add(destAddress);

		return intermediateCode;
	}

	@Override
	String unparse(String indent) {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("%s%s %s : %s\n", indent, mId, mOpCode == null ? "" : mOpCode.toString(),
			mDataType == null ? "" : mDataType.mDataTypeName));

		indent += "    ";
		for(Expression arg : mArguments)
			builder.append(arg.unparse(indent));
		return builder.toString();
	}

	///STATIC HELPERS
	static Expression createIntPowerExpr(Token t) throws ParseException {
		/** Tworzy wyrażenie x^n dla n - liczby będącej przyrostkiem nazwy zmiennej */
		String varNameAndSuffix = t.toString();
		// Scans backwards from the end over digits, stops on the first non-digit, then moves pos
		// back onto the first digit. E.g. for "x12" the scan stops at index 0, pos becomes 1, the
		// name is "x" and the suffix is "12".
		int pos = varNameAndSuffix.length();

		char c;
		do
			c = varNameAndSuffix.charAt(--pos);
		while(c >= '0' && c <= '9');
		++pos;

		String varName = varNameAndSuffix.substring(0, pos);
		String suffixStr = varNameAndSuffix.substring(pos);

		// Taken before the column shift, so the expression keeps the token's full span.
		CodeCoordinates exprCoords = new CodeCoordinates(t);
		// Moves the token's start column past the name, so the token handed to DataType.parseInt
		// begins at the digits.
		t.beginColumn += varName.length();	// |12345678\
		int exponent = DataType.parseInt(suffixStr, t);	// define power: \12345678|

		// x2 becomes sqr(x). Any other suffix, e.g. x3, becomes pow(x, 3) with an int constant.
		if(exponent == 2)
			return new ExprOperation(exprCoords, "sqr", new ExprVariable(exprCoords, varName));
		else	// <- power operation: c^n
			return new ExprOperation(exprCoords, "pow",
				new ExprVariable(exprCoords, varName), new ExprConst(exprCoords, exponent)
			);
	}

	static Expression createArrayIndexExpr(Token lbrToken, Expression indexExpr) throws MbLanParseException {
		String varName = lbrToken.toString();

		// Only z may be indexed. z[e] becomes an operation named z with e as its single argument,
		// and check resolves it later.
		if(varName.equals("z") == false)
			throw new MbLanParseException(lbrToken, String.format("Illegal reference to unknown array '%s'", varName));

		return new ExprOperation(new CodeCoordinates(lbrToken), varName, indexExpr);
	}

	@Override
	double computeExponent()	// liczy w przybliżeniu eksponent funkcji
	{
		double exp = -100;
		switch(mId) {
			case "z":
				exp = 1;
				break;
			case "*":
			{
				Expression argument0 = mArguments.get(0), argument1 = mArguments.get(1);
				exp = argument0.computeExponent() + argument1.computeExponent();
				break;
			}
			case "/":
			{
				Expression argument0 = mArguments.get(0), argument1 = mArguments.get(1);
				exp = argument0.computeExponent() - argument1.computeExponent();
				break;
			}
			case "exp":
			{
				Expression argument0 = mArguments.get(0);
				// E.g. exp(z) gives 1 * e, about 2.718.
				exp = argument0.computeExponent() * Math.exp(1.0);
				break;
			}
			case "sqr":
			{
				Expression argument0 = mArguments.get(0);
				exp = argument0.computeExponent() * 2;
				break;
			}
			case "sqrt":
			{
				Expression argument0 = mArguments.get(0);
				exp = argument0.computeExponent() * 0.5;
				break;
			}
			case "pow":
			{
				Expression argument0 = mArguments.get(0), argument1 = mArguments.get(1);
				double exp0 = argument0.computeExponent();

				exp = exp0;
				// With a constant exponent, the base's estimate is scaled by it, so pow(z, 3)
				// gives 3. A complex constant scales by the larger of its real and imaginary
				// parts.
				if(argument1 instanceof ExprConst) {
					ExprConst argument1Const = (ExprConst)argument1;
					switch(argument1Const.mDataType) {
						case INT:
							exp *= argument1Const.mData.intValue;
							break;
						case DOUBLE:
							exp *= argument1Const.mData.doubleReValue;
							break;
						case COMPLEX:
							double value = Math.max(argument1Const.mData.doubleReValue, argument1Const.mData.doubleImValue);
							exp *= value;
							break;
					}
				} else {
					double exp1 = argument1.computeExponent();
					// For a non-constant exponent estimated at 1 or more, the result is max(1,
					// base) * exponent * 2; e.g. pow(z, z) gives 1 * 1 * 2 = 2. Below 1, the
					// base's estimate is kept.
					if(exp1 >= 1.0) {
						exp = Math.max(1.0, exp0);
						exp *= exp1 * 2;
					}
				}
				break;
			}
			default:
				// Other operations take the largest argument estimate. E.g. z + c with c a
				// variable gives max(1, 0) = 1.
				exp = -1e30;
				for(Expression arg : mArguments) {
					double argExp = arg.computeExponent();
					exp = Math.max(exp, argExp);
				}
		}

		return exp;
	}
}
