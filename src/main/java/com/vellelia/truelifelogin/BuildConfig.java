package com.vellelia.truelifelogin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.vellelia.truelifelogin";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 5012;
  public static final String VERSION_NAME = "5.1.2-rc01";
}
