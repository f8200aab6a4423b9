/*
 * Sequence of statements that are checked, compiled and unparsed in order, with the compiled code
 * of each concatenated.
 */
package pl.y0.mandelbrotbrowser.mblan;

import java.util.LinkedList;

class InstructionList extends Instruction {
	LinkedList<Instruction> mInstructions = new LinkedList<Instruction>();

	InstructionList(LinkedList<Instruction> instructions) {
		// The position comes from the first instruction; an empty list gets position 1,1,1,1.
		super(instructions.size() > 0 ?
			new CodeCoordinates(instructions.getFirst().codeCoordinates) :
			new CodeCoordinates(1, 1, 1, 1));
		mInstructions = instructions;
	}

	InstructionList(CodeCoordinates codeCoordinates, Instruction instruction, InstructionList instructionList) {
		super(codeCoordinates);
		mInstructions.add(instruction);
		// Copies the tail list's instructions after the head, giving a flat list rather than a
		// nested one. A null tail yields a one-element list.
		if(instructionList != null)
			mInstructions.addAll(instructionList.mInstructions);
	}

	@Override
	void check(Environment env) throws MbLanSyntaxErrorException {
		for(Instruction instruction : mInstructions)
			instruction.check(env);
	}

	@Override
	LinkedList<Integer> compile(Environment env) {
		LinkedList<Integer> intermediateCode = new LinkedList<Integer>();
		for(Instruction instruction : mInstructions)
			intermediateCode.addAll(instruction.compile(env));
		return intermediateCode;
	}

	@Override
	String unparse(String indent) {
		StringBuilder builder = new StringBuilder();
		for(Instruction instruction : mInstructions)
			builder.append(instruction.unparse(indent));
		return builder.toString();
	}
}
