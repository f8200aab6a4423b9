/*
 * Lists the separately parsed sections of a program, each with a readable label in its name field.
 */
package pl.y0.mandelbrotbrowser.mblan;

/**
 * Section of program code
 */
public enum CodeSection
{
  Z0("z0 expression"),
  EXPONENT("exponent expression"),
  BAILOUT("bailout expression"),
  FRACTAL("fractal expression"),
  PAINT_MODE("paint mode expression"),
  INIT("init code"),
  ITERATION("iteration code"),
  FINALIZE("finalize code");

  public String name;

  CodeSection(final String name)
  {
    this.name = name;
  }
}
