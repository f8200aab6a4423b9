/*
 * Base for expressions whose value already sits at a fixed memory address. Compiling one emits a
 * single typed move from mAddress to the destination.
 */
package pl.y0.mandelbrotbrowser.mblan;

import java.util.LinkedList;

///ABSTRACT
abstract class ExprMemoryAccess extends Expression {
	/**
	 * Set by subclasses, such as ExprVariable in check. Expression.compileArgument reads it
	 * directly instead of emitting a move.
	 */
	int mAddress;

	ExprMemoryAccess(CodeCoordinates codeCoordinates) {
		super(codeCoordinates);
	}

	@Override
	LinkedList<Integer> compile(Environment env, int destAddress, int tmpAddress) {//TODO LinkedList<Integer> codeList - bez tworzenia nowych kopii
		LinkedList<Integer> intermediateCode = new LinkedList<Integer>();

		OpCode code;
		// mDataType must already be set by check. Any type other than int, double or complex
		// aborts with a RuntimeException.
		switch(mDataType) {
			case INT:
				code = OpCode.MOV_I;
				break;
			case DOUBLE:
				code = OpCode.MOV_D;
				break;
			case COMPLEX:
				code = OpCode.MOV_C;
				break;
			default:
				throw new RuntimeException("ExprMemoryAccess.compile - no data type");
		}

		intermediateCode.add(code.ordinal());
		intermediateCode.add(mAddress);
		intermediateCode.add(destAddress);

		return intermediateCode;
	}
}
