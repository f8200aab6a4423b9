/*
 * Conditional statement with an optional else branch. check requires an int condition and checks
 * both branches. compile emits the condition code and a JZ on the condition's address, then the
 * then code. When there is an else, it adds a JUMP over the else code, with offsets computed from
 * the sizes of the branch code.
 */
package pl.y0.mandelbrotbrowser.mblan;

import java.util.LinkedList;

public class InstrIf extends Instruction {
	private Expression mCondition;
	private Instruction mThenInstruction, mElseInstruction;

	InstrIf(CodeCoordinates codeCoordinates, Expression condition, Instruction thenInstruction, Instruction elseInstruction) {
		super(codeCoordinates);
		mCondition = condition;
		mThenInstruction = thenInstruction;
		mElseInstruction = elseInstruction;
	}

	@Override
	void check(Environment env) throws MbLanSyntaxErrorException {
		mCondition.check(env);
		if(mCondition.mDataType != DataType.INT) {
			throw new MbLanSyntaxErrorException(env.getCodeSection(), mCondition.codeCoordinates,
				String.format("Illegal type of condition expression: %s (int expected)", mCondition.mDataType.mDataTypeName));
		}

		mThenInstruction.check(env);
		if(mElseInstruction != null)
			mElseInstruction.check(env);
	}

	@Override
	LinkedList<Integer> compile(Environment env) {
		LinkedList<Integer> intermediateCode = new LinkedList<Integer>();
		// Condition temporaries start at the environment's stack address. Both branches are
		// compiled before anything is emitted, so their sizes are known for the offsets.
		int conditionAddress = Expression.compileArgument(intermediateCode, env, mCondition, env.getStackAddress());
		LinkedList<Integer> thenInstructionCode = mThenInstruction.compile(env), elseInstructionCode = null;
		if(mElseInstruction != null)
			elseInstructionCode = mElseInstruction.compile(env);

		intermediateCode.add(OpCode.JZ.ordinal());
		intermediateCode.add(conditionAddress);
		// Counts the three JZ words, the then code and, when there is an else, the two JUMP words,
		// reaching the else code or the end. E.g. 5 words of then code with an else give 5 + 3 + 2
		// = 10.
		intermediateCode.add(thenInstructionCode.size() +
			3 + (elseInstructionCode != null ? 2 : 0)	// quantity of JZ & JUMP
		);
		intermediateCode.addAll(thenInstructionCode);

		if(elseInstructionCode != null) {
			intermediateCode.add(OpCode.JUMP.ordinal());
			// Covers the two JUMP words plus the else code, landing just past the statement.
			intermediateCode.add(elseInstructionCode.size() + 2);
			intermediateCode.addAll(elseInstructionCode);
		}

		return intermediateCode;
	}

	@Override
	String unparse(String indent) {
		String subItemIndent = indent + "   ";
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("%sIF\n%s", indent, mCondition.unparse(subItemIndent)));
		builder.append(String.format("%sTHEN\n%s", indent, mThenInstruction.unparse(subItemIndent)));
		if(mElseInstruction != null)
			builder.append(String.format("%sELSE\n%s", indent, mElseInstruction.unparse(subItemIndent)));
		return builder.toString();
	}
}
