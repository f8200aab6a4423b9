package pl.y0.mandelbrotbrowser.mblan;

/**
 * This exception is thrown when parse errors are encountered.
 */
public class ParseException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Creates an exception whose message is built from the fields "currentToken",
   * "expectedTokenSequences", and "tokenImage", which are set as well.
   */
  public ParseException(Token currentTokenVal,
                        int[][] expectedTokenSequencesVal,
                        String[] tokenImageVal)
  {
    super(initialise(currentTokenVal, expectedTokenSequencesVal, tokenImageVal));
    currentToken = currentTokenVal;
    expectedTokenSequences = expectedTokenSequencesVal;
    tokenImage = tokenImageVal;
  }

  /*
   * Builds the parse error message from the tokens following the last consumed
   * token and from the token sequences that were expected at that point.
   */
  private static String initialise(Token currentToken,
                                   int[][] expectedTokenSequences,
                                   String[] tokenImage)
  {
    StringBuffer expected = new StringBuffer();
    int maxSize = 0;
    for (int i = 0; i < expectedTokenSequences.length; i++) {
      if (maxSize < expectedTokenSequences[i].length) {
        maxSize = expectedTokenSequences[i].length;
      }
      for (int j = 0; j < expectedTokenSequences[i].length; j++) {
        expected.append(tokenImage[expectedTokenSequences[i][j]]).append(' ');
      }
      // A sequence that does not end in EOF (kind 0) may continue, so "..." is appended after it.
      if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0) {
        expected.append("...");
      }
      expected.append(EOL).append("    ");
    }
    String retval = "Encountered \"";
    Token tok = currentToken.next;
    // Shows as many upcoming tokens as the longest expected sequence, stopping early at EOF.
    for (int i = 0; i < maxSize; i++) {
      if (i != 0) retval += " ";
      if (tok.kind == 0) {
        retval += tokenImage[0];
        break;
      }
      retval += (" " + tokenImage[tok.kind]);
      retval += (" \"");
      retval += add_escapes(tok.image);
      retval += (" \"");
      tok = tok.next;
    }
    // The position reported is that of the first unconsumed token, not of currentToken itself.
    retval += ("\" at line " + currentToken.next.beginLine + ", column " + currentToken.next.beginColumn);
    retval += ("." + EOL);
    if (expectedTokenSequences.length != 0) {
      retval += ((expectedTokenSequences.length == 1) ? ("Was expecting:" + EOL + "    ") :
        ("Was expecting one of:" + EOL + "    "));
      retval += expected.toString();
    }
    return retval;
  }

  /**
   * the end-of-line string for this machine.
   */
  protected static String EOL = System.getProperty("line.separator", "\n");

  /**
   * Used to convert raw characters to their escaped version when these raw version cannot be used
   * as part of an ASCII string literal.
   */
  static String add_escapes(String str) {
    StringBuffer retval = new StringBuffer();
    char ch;
    for (int i = 0; i < str.length(); i++) {
      switch (str.charAt(i))
      {
      case '\b':
        retval.append("\\b");
        continue;
      case '\t':
        retval.append("\\t");
        continue;
      case '\n':
        retval.append("\\n");
        continue;
      case '\f':
        retval.append("\\f");
        continue;
      case '\r':
        retval.append("\\r");
        continue;
      case '\"':
        retval.append("\\\"");
        continue;
      case '\'':
        retval.append("\\\'");
        continue;
      case '\\':
        retval.append("\\\\");
        continue;
      default:
        if ((ch = str.charAt(i)) < 0x20 || ch > 0x7e) {
          String s = "0000" + Integer.toString(ch, 16);
          retval.append("\\u" + s.substring(s.length() - 4, s.length()));
        } else {
          retval.append(ch);
        }
        continue;
      }
    }
    return retval.toString();
  }

  /**
   * Constructing the exception in this manner makes the exception behave in the normal way - i.e.,
   * as documented in the class "Throwable". The fields "currentToken", "expectedTokenSequences",
   * and "tokenImage" do not contain relevant information.
   */

  public ParseException() {
    super();
  }

  /** Constructor with message. */
  public ParseException(String message) {
    super(message);
  }

  /**
   * This is the last token that has been consumed successfully. If this object has been created due
   * to a parse error, the token following this token will (therefore) be the first error token.
   */
  public Token currentToken;

  /**
   * Each entry in this array is an array of integers. Each array of integers represents a sequence
   * of tokens (by their ordinal values) that is expected at this point of the parse.
   */
  public int[][] expectedTokenSequences;

  /**
   * This is a reference to the "tokenImage" array of the generated parser within which the parse
   * error occurred. This array is defined in the generated ...Constants interface.
   */
  public String[] tokenImage;
}
