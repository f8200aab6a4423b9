/*
 * break statement. check rejects it unless the environment currently allows break, and compile
 * emits a lone BREAK opcode with no operands.
 */
package pl.y0.mandelbrotbrowser.mblan;

import java.util.LinkedList;

class InstrBreak extends Instruction {
	InstrBreak(CodeCoordinates codeCoordinates) {
		super(codeCoordinates);
	}

	@Override
	void check(Environment env) throws MbLanSyntaxErrorException {
		if(env.breakAllowed == false)
			throw new MbLanSyntaxErrorException(env.getCodeSection(), codeCoordinates,
				"Syntax error: break not allowed here.");
		// Sets the shared breakUsed flag on the environment; nothing here clears it.
		env.breakUsed = true;
	}

	@Override
	LinkedList<Integer> compile(Environment env) {
		LinkedList<Integer> intermediateCode = new LinkedList<Integer>();
		intermediateCode.add(OpCode.BREAK.ordinal());
		return intermediateCode;
	}

	@Override
	String unparse(String indent) {
		return String.format("%sBREAK\n", indent);
	}
}
