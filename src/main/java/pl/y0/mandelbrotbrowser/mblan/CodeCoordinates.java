/*
 * Holds a source range as begin and end line and column, copied from a token, another instance or
 * explicit values. toString reports only the begin point, and getMultiLinePosition turns that
 * point into a character offset in the source text.
 */
package pl.y0.mandelbrotbrowser.mblan;

import java.util.Locale;

/**
 * A program coordinates range in source code
 */
public class CodeCoordinates
{
  public int beginLine;
  public int beginColumn;
  public int endLine;
  public int endColumn;

  CodeCoordinates(final Token token)
  {
    beginLine = token.beginLine;
    beginColumn = token.beginColumn;
    endLine = token.endLine;
    endColumn = token.endColumn;
  }

  public CodeCoordinates(final CodeCoordinates coordinates)
  {
    beginLine = coordinates.beginLine;
    beginColumn = coordinates.beginColumn;
    endLine = coordinates.endLine;
    endColumn = coordinates.endColumn;
  }

  public CodeCoordinates(final int beginLine, final int beginColumn, final int endLine, final int endColumn)
  {
    this.beginLine = beginLine;
    this.beginColumn = beginColumn;
    this.endLine = endLine;
    this.endColumn = endColumn;
  }

  @Override
  public String toString()
  {
    return String.format(Locale.US, "at line %d, column %d", beginLine, beginColumn);
  }

  /**
   * Lines and columns count from 1 and the column resets after each '\n'. For "ab\ncd" with begin
   * 2:2, the offset 3 is 2:1 and 4 is 2:2, so it returns 4, the 'd'. A point never reached,
   * including one just past the last character, yields 0.
   */
  public int getMultiLinePosition(String sourceCode)
  {
    int result = 0;
    int l = 1;
    int c = 1;
    for (int i=0; i<sourceCode.length(); i++)
    {
      if (l == beginLine && c == beginColumn)
        return i;

      if (sourceCode.charAt(i) == '\n')
      {
        l++;
        c = 1;
      }
      else
      {
        c++;
      }
    }

    return result;
  }
}
