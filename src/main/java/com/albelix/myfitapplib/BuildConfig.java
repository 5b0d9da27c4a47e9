package com.albelix.myfitapplib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.albelix.contrast";
  public static final String BUILD_TYPE = "release";
  public static final boolean SHOW_LOGS = false;
  public static final String VERSION_NAME = "106.64";
  public static final int VERSION_CODE = 487600;
}
