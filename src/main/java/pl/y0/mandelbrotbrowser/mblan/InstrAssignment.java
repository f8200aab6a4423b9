/*
 * Assigns an expression to a named variable. check types the expression, resolves the variable,
 * and rejects undeclared, invalid, parameter and read-only targets as well as any narrowing. When
 * the variable ranks higher, it widens the expression with an implicit conversion. compile
 * evaluates the expression straight into the variable's address, taking temporaries from the
 * environment's stack address.
 */
package pl.y0.mandelbrotbrowser.mblan;

import java.util.LinkedList;

class InstrAssignment extends Instruction {
	private String mVariableId;
	private Expression mExpression;
	/**
	 * Always replaced in check by the environment's lookup, even when the constructor supplied it.
	 */
	private Variable mVariable = null;

	InstrAssignment(CodeCoordinates codeCoordinates, String variableId, Expression expression) {
		super(codeCoordinates);
		mVariableId = variableId;
		mExpression = expression;
	}

	InstrAssignment(CodeCoordinates codeCoordinates, Variable variable, Expression expression) {
		super(codeCoordinates);
		mVariableId = variable.mId;
		mVariable = variable;
		mExpression = expression;
	}

	@Override
	void check(Environment env) throws MbLanSyntaxErrorException {
		mExpression.check(env);

		// Resolved only after the expression is checked, so errors inside the expression are
		// reported first.
		mVariable = env.getVariable(mVariableId);
		if(mVariable == null) {
			throw new MbLanSyntaxErrorException(env.getCodeSection(), codeCoordinates,
				String.format("Undeclared variable '%s'", mVariableId));
		}

		if(!mVariable.mValid)
			throw new MbLanSyntaxErrorException(env.getCodeSection(), codeCoordinates,
				String.format("Illegal reference to built-in variable '%s'", mVariableId));

		if(mVariable.mCategory == Variable.Category.PARAMETER)
			throw new MbLanSyntaxErrorException(env.getCodeSection(), codeCoordinates,
				String.format("Cannot assign a value to a parameter '%s'", mVariableId));

		if(mVariable.mReadOnly) {
			String message;
			// Only i gets wording saying it is read-only here rather than everywhere.
			if(mVariableId.equals("i"))
				message = "Cannot assign a value here to built-in variable '%s'";
			else
				message = "Cannot assign a value to read only built-in variable '%s'";
			
			throw new MbLanSyntaxErrorException(env.getCodeSection(), codeCoordinates,
				String.format(message, mVariableId));
		}

		// check if expression type can be assigned to variable without data loss:
		if(mVariable.mDataType.ordinal() < mExpression.mDataType.ordinal())
			throw new MbLanSyntaxErrorException(env.getCodeSection(), codeCoordinates,
				String.format("Type mismatch. Cannot assign %s value to %s variable '%s'",
					mExpression.mDataType.mDataTypeName, mVariable.mDataType.mDataTypeName, mVariableId
				)
			);

		// apply conversions:
		if(mVariable.mDataType.ordinal() > mExpression.mDataType.ordinal())
			mExpression = Expression.applyImplicitTypeConversion(mExpression, mVariable.mDataType);
	}

	@Override
	LinkedList<Integer> compile(Environment env) {
		// No separate move is emitted, because the expression writes its result into the variable
		// itself.
		return mExpression.compile(env, mVariable.mAddress, env.getStackAddress());
	}

	@Override
	String unparse(String indent) {
		String result = String.format("%s%s = \n", indent, mVariableId);
		indent += "   ";
		result += mExpression.unparse(indent);
		return result;
	}
}
