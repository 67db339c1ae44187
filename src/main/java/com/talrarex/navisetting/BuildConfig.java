package com.talrarex.navisetting;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.talrarex.navisetting";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from build type: release
  public static final String Git = "34f08fc";
  public static final String board = "V600.";
  public static final String customer = "ACME";
  public static final String release = "R";
  public static final String releaseTime = "190507.";
  public static final int Platform = 1;
}
