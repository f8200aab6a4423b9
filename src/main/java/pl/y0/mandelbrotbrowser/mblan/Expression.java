/*
 * Base of all typed expression nodes. check must set mDataType, and compile emits code that leaves
 * the value at destAddress, using slots from tmpAddress upward for intermediate values.
 */
package pl.y0.mandelbrotbrowser.mblan;

import java.util.LinkedList;

///ABSTRACT
abstract class Expression extends Node {
	DataType mDataType = null;

	Expression(CodeCoordinates codeCoordinates) {
		super(codeCoordinates);
	}
	// IMPLICIT TYPE CASTS TO int, double or complex:
	static Expression applyImplicitTypeConversion(Expression expr, DataType newType) {
		// Constants are converted in place and returned as the same object. Other expressions are
		// wrapped in a conversion node.
		if(expr instanceof ExprConst) {
			((ExprConst)expr).convert(newType);
		} else
			expr = new ExprImplicitTypeConversion(expr.codeCoordinates, expr, newType);

		return expr;
	}

	abstract LinkedList<Integer> compile(Environment env, int destAddress, int tmpAddress);

	/**
	 * Returns where the argument's value will be. A memory access needs no code and gives its own
	 * address; anything else is compiled into tmpAddress, which the caller must then treat as
	 * occupied.
	 */
	static int compileArgument(LinkedList<Integer> intermediateCode, Environment env, Expression expr, int tmpAddress) {
		if(expr instanceof ExprMemoryAccess)
			return ((ExprMemoryAccess)expr).mAddress;
		else {
			intermediateCode.addAll(expr.compile(env, tmpAddress, tmpAddress));
			return tmpAddress;
		}
	}

	/**
	 * Default estimate for nodes that don't override it, such as variables.
	 */
	double computeExponent() {//TODO move to Node
		return 0;	// 0:inv, 1:linear, 0.5:sqrt etc.
	}
}
