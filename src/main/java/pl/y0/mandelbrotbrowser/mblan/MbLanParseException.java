/*
 * Parse error that keeps the offending token for error positioning.
 */
package pl.y0.mandelbrotbrowser.mblan;

class MbLanParseException extends ParseException {

  CodeCoordinates codeCoordinates;

  MbLanParseException(Token currentTokenVal, String message) {
    super(message);
    currentToken = currentTokenVal;
  }
}
