package cz.velvolia.vydej_eko_s4;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cz.velvolia.vydej_eko_s4";
  public static final String BUILD_TYPE = "release";
  public static final String CERT = "debug";
  public static final int VERSION_CODE = 10122;
  public static final String VERSION_NAME = "1.1.22 (08.03.2024)";
}
