package com.peltania.phone;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.peltania.phone";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "8.41";
  public static final int VERSION_CODE = 122;
}
