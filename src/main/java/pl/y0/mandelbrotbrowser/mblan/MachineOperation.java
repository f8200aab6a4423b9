/*
 * Describes one instruction of a memory machine and generates the source line that runs it.
 * Operand slots follow the opcode: for an operation at pc, prog[pc + 1] (and prog[pc + 2] if
 * binary) hold indices into mem for the arguments, and the next slot holds the result index, with
 * DataType.mFieldName choosing the mem field. getRsCode builds a plain expression form, and
 * getRsCode_LD builds a form where non-INT operands are passed by address. Text set through the
 * chained setters replaces either generated form.
 */
package pl.y0.mandelbrotbrowser.mblan;

import java.util.Locale;

class MachineOperation {

  enum OpType { SPEC, OPERATOR, FUNCTION };
  enum Arity { UNARY, BINARY };
  
  OpType mOpType;
  String mOpId;
  String mFunctionName;
  /**
   * When non-null, returned by getRsCode as is, even for SPEC operations.
   */
  String mRsCode = null;
  String mRsCode_LD = null;
  DataType mArg1Type, mArg2Type, mResType;
  Arity mArity;
  boolean mGeneratePcIncrement = true;
  /**
   * Number of prog slots the instruction occupies: opcode plus operand and result slots, so 3 when
   * unary and 4 when binary.
   */
  int mLength;
  
  //Constructor for OpType.SPEC
  MachineOperation(OpType opType, int length) {
    mOpType = opType;
    mLength = length;
  }
  
  //Constructor for unary operation (neg operator or a function)
  MachineOperation(
    OpType opType, String opId, String functionName,
    DataType arg1Type, DataType resType)
  {
    mOpType = opType;
    mOpId = opId;
    mFunctionName = functionName;
    mArg1Type = arg1Type;
    mResType = resType;
    mArity = Arity.UNARY;
    mLength = 3;
  }
  
  //Constructor for binary operation (operator or a function)
  MachineOperation(
    OpType opType, String opId, String functionName,
    DataType arg1Type, DataType arg2Type, DataType resType)
  {
    // Delegation first sets UNARY and length 3; both are overwritten below.
    this(opType, opId, functionName, arg1Type, resType);
    mArg2Type = arg2Type;
    mArity = Arity.BINARY;
    mLength = 4;
  }
  
  /**
   * Built from opId and argument types only, e.g. opId "+" gives "+#A#B" where A and B are the
   * types' toString, so the result type does not distinguish signatures.
   */
  String getSignature() {
    if (mOpType != OpType.OPERATOR && mOpType != OpType.FUNCTION) {
      return "";
    }
    return (mArity == Arity.UNARY) ?
      createSignature(mOpId, mArg1Type) : createSignature(mOpId, mArg1Type, mArg2Type);
  }
  
  static String createSignature(String opId, DataType arg1Type) {
    return String.format("%s#%s", opId, arg1Type.toString());
  }
  
  static String createSignature(String opId, DataType arg1Type, DataType arg2Type) {
    return String.format("%s#%s#%s", opId, arg1Type.toString(), arg2Type.toString());
  }
  
  /**
   * Index 1 is valid only for binary operations; any other index throws.
   */
  DataType getArgType(int i) {
    if (i == 0) {
      return mArg1Type;
    }
    
    if (i == 1 && mArity == Arity.BINARY) {
      return mArg2Type;
    }
    
    throw new RuntimeException("MachineOperation.getArgType illegal call");
  }
  
  /**
   * Sets the _LD text too, so setRsCode_LD must be called after this one to give it different
   * text.
   */
  MachineOperation setRsCode(String rsCode) {
    mRsCode_LD = rsCode;
    mRsCode = mRsCode_LD;
    return this;
  }
  
  MachineOperation setRsCode_LD(String rsCode_LD) {
    mRsCode_LD = rsCode_LD;
    return this;
  }
  
  MachineOperation pcIncrement(boolean generatePcIncrement) {
    mGeneratePcIncrement = generatePcIncrement;
    return this;  
  }
  
  private String getArg1RsCode() {
    if (mOpType == OpType.SPEC) {
      throw new RuntimeException("Illegal MachineOperation.getArg1RsCode call");
    }
    
    return String.format("mem[prog[pc + 1]].%s", mArg1Type.mFieldName);
  }
  
  private String getArg2RsCode() {
    if (mOpType == OpType.SPEC || mArity == Arity.UNARY) {
      throw new RuntimeException("Illegal MachineOperation.getArg2RsCode call");
    }
    
    return String.format("mem[prog[pc + 2]].%s", mArg2Type.mFieldName);
  }
  
  private String getResultRsCode() {
    if (mOpType == OpType.SPEC) {
      throw new RuntimeException("Illegal MachineOperation.getResultRsCode call");
    }
    
    // Result slot follows the argument slots: pc + 2 for unary, pc + 3 for binary.
    int resOffset = (mArity == Arity.UNARY) ? 2 : 3;
    return String.format(Locale.US, "mem[prog[pc + %d]].%s", resOffset, mResType.mFieldName);
  }
  
  String getRsCode() {
    
    if (mRsCode != null) {
      return mRsCode;
    }
    
    if (mOpType == OpType.SPEC) {
      throw new RuntimeException("MachineOperation.getRsCode - no predefined RS code for OpType.SPEC");
    }
    
    String resultRsCode = getResultRsCode();
    String arg1RsCode = getArg1RsCode();
    
    if (mArity == Arity.UNARY) {
      // E.g. operator "-" gives "mem[prog[pc + 2]].f = -mem[prog[pc + 1]].f;" where f is the
      // type's field name.
      return (mOpType == OpType.OPERATOR) ?
        String.format("%s = %s%s;", resultRsCode, mOpId, arg1RsCode) :
        String.format("%s = %s(%s);", resultRsCode, mFunctionName, arg1RsCode);
    }
    
    String arg2RsCode = (mArity == Arity.BINARY) ? getArg2RsCode() : "";
    
    return (mOpType == OpType.OPERATOR) ?
      String.format("%s = %s %s %s;", resultRsCode, arg1RsCode, mOpId, arg2RsCode) :
      String.format("%s = %s(%s, %s);", resultRsCode, mFunctionName, arg1RsCode, arg2RsCode);   
  }
  
  String getRsCode_LD() {
    
    if (mRsCode_LD != null) {
      return mRsCode_LD;
    }
    
    if (mOpType == OpType.SPEC) {
      throw new RuntimeException("MachineOperation.getRsCode_LD - no predefined RS code for OpType.SPEC");
    }
    
    // True when all arguments are INT (&& binds tighter than ||); these reuse the plain form, and
    // a non-INT result then throws.
    if (mArg1Type == DataType.INT) {
      if (mArity == Arity.UNARY || mArity == Arity.BINARY && mArg2Type == DataType.INT) {
        if (mResType != DataType.INT) {
          throw new RuntimeException("Unexpected result type for INTEGER operation"); 
        }
        return getRsCode();
      }
    }
     
    String resultRsCode = getResultRsCode();
    // INT operands go by value, all others as "&(...)".
    String arg1RsCode =
      String.format((mArg1Type == DataType.INT) ? "%s" : "&(%s)", getArg1RsCode()); 
    
    // The unary form always calls mFunctionName and passes the result address last.
    if (mArity == Arity.UNARY) {
      return String.format("%s(%s, &%s);", mFunctionName, arg1RsCode, resultRsCode);
    }
      
    String arg2RsCode =
      String.format((mArg2Type == DataType.INT) ? "%s" : "&(%s)", getArg2RsCode()); 

    // An INT result is assigned from the call's return value; any other result is written through
    // a pointer passed as the last argument.
    return (mResType == DataType.INT) ?
      String.format("%s = %s(%s, %s);", resultRsCode, mFunctionName, arg1RsCode, arg2RsCode) :
      String.format("%s(%s, %s, &(%s));", mFunctionName, arg1RsCode, arg2RsCode, resultRsCode);   
  }
}
