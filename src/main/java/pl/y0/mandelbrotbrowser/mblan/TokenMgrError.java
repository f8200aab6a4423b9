package pl.y0.mandelbrotbrowser.mblan;

/** Token Manager Error (follows JavaCC's runtime class TokenMgrError). */
public class TokenMgrError extends Error
{

  /**
   * The version identifier for this Serializable class.
   * Increment only if the <i>serialized</i> form of the
   * class changes.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Reason why an Error of this type is thrown: tried to change to an invalid lexical state.
   */
  public static final int INVALID_LEXICAL_STATE = 2;

  /**
   * Returns a detailed message for the Error when it is thrown by the
   * token manager to indicate a lexical error.
   * Parameters :
   *    EOFSeen     : indicates if EOF caused the lexical error
   *    curLexState : lexical state in which this error occurred
   *    errorLine   : line number when the error occurred
   *    errorColumn : column number when the error occurred
   *    errorAfter  : prefix that was seen before this error occurred
   *    curchar     : the offending character
   * Note: You can customize the lexical error message by modifying this method.
   */
  protected static String LexicalErr(boolean EOFSeen, int lexState, int errorLine, int errorColumn, String errorAfter, int curChar) {
    // The offending character is shown escaped and also as its numeric code, so an unprintable
    // character can still be identified. At end of input only "<EOF>" is shown.
    char curChar1 = (char)curChar;
    return("Lexical error at line " +
          errorLine + ", column " +
          errorColumn + ".  Encountered: " +
          (EOFSeen ? "<EOF> " : ("\"" + ParseException.add_escapes(String.valueOf(curChar1)) + "\"") + " (" + (int)curChar + "), ") +
          "after : \"" + ParseException.add_escapes(errorAfter) + "\"");
  }

  /*
   * Constructors of various flavors follow.
   */

  /** Constructor with message and reason (such as the one above; nothing reads it back). */
  public TokenMgrError(String message, int reason) {
    super(message);
  }

  /** Full Constructor. */
  public TokenMgrError(boolean EOFSeen, int lexState, int errorLine, int errorColumn, String errorAfter, int curChar, int reason) {
    // The message is built by a static method because this(...) must be the first statement. The
    // lexical state is accepted but does not appear in the message.
    this(LexicalErr(EOFSeen, lexState, errorLine, errorColumn, errorAfter, curChar), reason);
  }
}
