package pl.y0.mandelbrotbrowser;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pl.y0.mandelbrotbrowser";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "minApi24";
  public static final int VERSION_CODE = 116;
  public static final String VERSION_NAME = "3.3.0.4-minApi24";
}
