/*
 * Syntax error tied to a code section and an optional source position. When built from a
 * ParseException it shortens the generated message and takes the position from its tokens.
 * toString appends the position only when the message does not already contain it.
 */
package pl.y0.mandelbrotbrowser.mblan;

import java.util.Locale;

public class MbLanSyntaxErrorException extends Exception {

  public CodeSection codeSection;
  public CodeCoordinates codeCoordinates = null;
  private boolean mFromParseException= false;
  
  public MbLanSyntaxErrorException(
    CodeSection codeSectionVal, CodeCoordinates codeCoordinatesVal, String message)
  {
    super(message);
    codeSection = codeSectionVal;
    codeCoordinates = codeCoordinatesVal;
  }
  
  public MbLanSyntaxErrorException(
    CodeSection codeSectionVal, ParseException parseException) 
  {
    super(retrieveMessage(parseException));
    
    // Here currentToken is the offending token itself; in a generated ParseException it is the
    // last consumed token, so the error token is its next.
    if (parseException instanceof MbLanParseException) {
      codeCoordinates =
        new CodeCoordinates(parseException.currentToken);
    } else {
      Token t = parseException.currentToken;
      if (t != null  && t.next != null)
        t = t.next;
      if (t != null) {
        codeCoordinates = new CodeCoordinates(t);
      }
      // The generated message already ends with "at line ..., column ...", so toString must not
      // append coordinates again.
      mFromParseException = true;
    }
      
    codeSection = codeSectionVal;
  }
  
  @Override
  public String toString() {
    if (codeCoordinates == null || mFromParseException) {
      return getMessage();
    }  
  
    return String.format(Locale.US, "%s %s", getMessage(), codeCoordinates);
  }

  private static String retrieveMessage(ParseException parseException) {
    
    String message = parseException.getMessage();
    
    if (parseException.getClass() != ParseException.class) {
      return message;
    }
    
    // For EOF only the quotes around <EOF> are removed.
    if (message.startsWith("Encountered \"<EOF>\"")) {
      return message.replace("\"<EOF>\"", "<EOF>");
    }
    
    if (!message.startsWith("Encountered \"") || !message.contains(" at line")) {
      return message;
    }
    
    //JavaCC generated ParseException has message in format:
    //Encountered "<KIND> <IMAGE>" at line <LINE>, column <COL>.
    //
    //<KIND> is either <UNKNOWN> or the symbolic name that corresponds to kind of the token (e.g. if, RELATIONAL_OPERATOR, etc.) in the RHS.
    
    int offset = message.indexOf("at line");

    // Skips the 12 characters of "Encountered " and turns quotes into spaces, e.g. kind
    // RELATIONAL_OPERATOR and image "<" reduce to the two words "<RELATIONAL_OPERATOR> <".
    String kindAndImage = message.substring(12, offset).replace("\"", " ").trim();

    String[] kindAndImagePair = kindAndImage.split("[ ]+");
    // Several tokens, or an image with spaces, give another count; the message is then kept
    // unchanged.
    if (kindAndImagePair.length != 2) {
      return message;
    }

    String tokenKind = kindAndImagePair[0];
    String tokenImage = kindAndImagePair[1];
  
    // The example above becomes "Encountered "<" at line ..."; only <UNKNOWN> keeps its kind, to
    // mark an unrecognised character.
    return (tokenKind.equals("<UNKNOWN>")) ?  
      String.format("Encountered %s \"%s\" %s", tokenKind, tokenImage, message.substring(offset)) :
      String.format("Encountered \"%s\" %s", tokenImage, message.substring(offset));
  }
}
