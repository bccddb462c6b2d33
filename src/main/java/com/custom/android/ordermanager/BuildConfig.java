package com.custom.android.ordermanager;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.custom.android.ordermanager";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "custom";
  public static final int VERSION_CODE = 890008;
  public static final String VERSION_NAME = "";
}
