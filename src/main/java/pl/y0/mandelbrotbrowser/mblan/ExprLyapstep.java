/*
 * Represents a lyapstep call, which carries an A/B sequence string and two complex argument
 * expressions, z and c. check validates the sequence and stores one int constant per letter in the
 * environment: 0 for A, 1 for B. It also types both arguments and records the address of the first
 * constant, so it must run before compile. compile evaluates the arguments and emits one LYAPSTEP
 * instruction.
 */
package pl.y0.mandelbrotbrowser.mblan;

import java.util.LinkedList;
import java.util.regex.Pattern;

public class ExprLyapstep extends Expression {
	private String mLyapSequence;
	private Expression mZExpr, mCExpr;
	private int mTableAddress;

	ExprLyapstep(CodeCoordinates codeCoordinates, String lyapSequence, Expression zExpr, Expression cExpr) {
		super(codeCoordinates);
		mLyapSequence = lyapSequence;
		mZExpr = zExpr;
		mCExpr = cExpr;
	}

	void check(Environment env) throws MbLanSyntaxErrorException {
		if(Pattern.compile("[AB]+").matcher(mLyapSequence).matches() == false)
			throw new MbLanSyntaxErrorException(env.getCodeSection(), codeCoordinates, "lyapstep sequence must consist only of A and B");
		mTableAddress = -1;

		for(char c : mLyapSequence.toCharArray()) {
			// Each letter adds its own constant, so "AB" adds 0 and then 1. Only the address of
			// the first one is kept; LYAPSTEP is given that address together with the sequence
			// length.
			int address = env.addConst(new TypedValue(c == 'A' ? 0 : 1));
			if(mTableAddress == -1)
				mTableAddress = address;
		}

		mZExpr.check(env);
		if(mZExpr.mDataType != DataType.COMPLEX)
			throw new MbLanSyntaxErrorException(env.getCodeSection(), mZExpr.codeCoordinates, "lyapstep second argument must be complex type");

		mCExpr.check(env);
		if(mCExpr.mDataType != DataType.COMPLEX)
			throw new MbLanSyntaxErrorException(env.getCodeSection(), mCExpr.codeCoordinates, "lyapstep third argument must be complex type");

		mDataType = DataType.COMPLEX;
	}

	@Override
	LinkedList<Integer> compile(Environment env, int destAddress, int tmpAddress) {
		LinkedList<Integer> intermediateCode = new LinkedList<Integer>();
		int zAddress = Expression.compileArgument(intermediateCode, env, mZExpr, tmpAddress);
		// c gets the next temporary slot, so computing c cannot overwrite z when z was computed
		// into tmpAddress.
		int cAddress = Expression.compileArgument(intermediateCode, env, mCExpr, tmpAddress + 1);

		// Emitted layout: opcode, table address, sequence length, z address, c address,
		// destination.
		intermediateCode.add(OpCode.LYAPSTEP.ordinal());
		intermediateCode.add(mTableAddress);
		intermediateCode.add(mLyapSequence.length());
		intermediateCode.add(zAddress);
		intermediateCode.add(cAddress);
		intermediateCode.add(destAddress);
		return intermediateCode;
	}

	@Override
	String unparse(String indent) {
		return String.format("%sLYAPSTEP(%s)\n", indent, mLyapSequence) +
			mZExpr.unparse(indent + "    ") +
			mCExpr.unparse(indent + "    ");
	}
}
