package pl.y0.mandelbrotbrowser.mblan;

/**
 * A literal. There is no load-immediate opcode, so check() stores the value among the environment's
 * constants and the node is then read from that address like a variable.
 */
class ExprConst extends ExprMemoryAccess {
	TypedValue mData;

	ExprConst(CodeCoordinates codeCoordinates, int value) {
		this(codeCoordinates, new TypedValue(value));
	}

	ExprConst(CodeCoordinates codeCoordinates, double value) {
		this(codeCoordinates, new TypedValue(value));
	}

	ExprConst(CodeCoordinates codeCoordinates, double re, double im) {
		this(codeCoordinates, new TypedValue(re, im));
	}

	private ExprConst(CodeCoordinates codeCoordinates, TypedValue data) {
		super(codeCoordinates);
		mData = data;
		// The type is known before check(), so an unchecked tree unparses with it.
		mDataType = data.dataType;
	}

	@Override
	void check(Environment env) {
		mDataType = mData.dataType;
		// The returned address is where the compiled code reads this literal from.
		mAddress = env.addConst(mData);
	}

	/**
	 * Widens the value in place (int to double or complex, double to complex). Conversions are
	 * applied after check(), so the value already stored among the constants must change with it.
	 */
	void convert(DataType dataType) {
		// An int holds its number only in intValue, so it is copied into the real part before the
		// type changes. For example, 3 becomes 3.0, or (3.0, 0.0) as complex, because the
		// imaginary part still has its initial 0.
		if(mData.dataType == DataType.INT)
			mData.doubleReValue = mData.intValue;
		mData.dataType = dataType;
		mDataType = dataType;
	}

	@Override
	String unparse(String indent) {
		return String.format("%sCONST %s : %s\n", indent, mData, mDataType.mDataTypeName);
	}
}
