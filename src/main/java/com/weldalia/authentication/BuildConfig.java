package com.weldalia.authentication;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.weldalia.authentication";
  public static final String BUILD_TYPE = "release";
  public static final String APP_ID = "com.vellelia.trueidapp";
  public static final String AUTH_MODULE_BASE_URL_SDK_AUTH = "https://sdk-auth.provider.example/v4/";
  public static final String AUTH_MODULE_BASE_URL_SDK_DATA = "https://sdk-data.provider.example/v4/";
  public static final String AUTH_MODULE_URL_AAA_SDK_DMP_CDN = "https://aaasdk.cdn-provider.example/";
  public static final String AUTH_MODULE_URL_PARTNER_API = "https://partner-customer-api.provider.example/";
  public static final int VERSION_CODE = 5012;
  public static final String VERSION_NAME = "5.1.2-rc01";
}
