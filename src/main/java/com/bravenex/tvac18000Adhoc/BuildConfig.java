package com.bravenex.tvac18000Adhoc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bravenex.tvac18000Adhoc";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2129;
  public static final String VERSION_NAME = "2.1.29";
}
