package com.garlavo.android.collegesports.basename;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garlavo.android.collegesports.cyclones2012.free";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cyclones2012.free";
  public static final int VERSION_CODE = 78;
  public static final String VERSION_NAME = "6.1203";
}
