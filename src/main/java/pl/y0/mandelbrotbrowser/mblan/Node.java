/*
 * Abstract syntax tree node with a source position; subclasses type-check against an Environment
 * and unparse to indented text.
 */
package pl.y0.mandelbrotbrowser.mblan;

abstract class Node {

  public CodeCoordinates codeCoordinates;

  abstract void check(Environment environment)  throws MbLanSyntaxErrorException;
  abstract String unparse(String indent) ;
  
  Node(CodeCoordinates codeCoordinatesVal) {
    codeCoordinates = codeCoordinatesVal;
  }
};
