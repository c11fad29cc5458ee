package uk.co.cynotia.cynotia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.valueOf("false");
  public static final String APPLICATION_ID = "cp.cynotia";
  public static final String BUILD_TYPE = "AppStore";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 119;
  public static final String VERSION_NAME = "5.0.0";
}
