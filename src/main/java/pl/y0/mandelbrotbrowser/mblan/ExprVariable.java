/*
 * Reference to a named variable. check looks it up in the environment, rejects undeclared or
 * invalid variables, and copies its type and address for the inherited compile to move from.
 */
package pl.y0.mandelbrotbrowser.mblan;

public class ExprVariable extends ExprMemoryAccess {
	String mId;

	ExprVariable(CodeCoordinates codeCoordinates, String id) {
		super(codeCoordinates);
		mId = id;
	}

	@Override
	void check(Environment env) throws MbLanSyntaxErrorException {
		Variable var = env.getVariable(mId);

		if(var == null) {
			throw new MbLanSyntaxErrorException(env.getCodeSection(), codeCoordinates,
				String.format("Undeclared variable '%s'", mId));
		}

		// A declared variable not marked valid still cannot be read.
		if(!var.mValid)
			throw new MbLanSyntaxErrorException(env.getCodeSection(), codeCoordinates,
				String.format("Illegal reference to built-in variable '%s'", mId));

		mDataType = var.mDataType;
		mAddress = var.mAddress;
	}

	@Override
	String unparse(String indent) {
		return String.format("%sVAR %s : %s\n", indent, mId, mDataType == null ? "" : mDataType.mDataTypeName);
	}
}
