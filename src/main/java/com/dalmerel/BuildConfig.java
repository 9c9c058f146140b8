package com.dalmerel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalmerel";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dalmerelGeneral";
  public static final int VERSION_CODE = 120;
  public static final String VERSION_NAME = "10.5.4";
  // Field from product flavor: general
  public static final String FLAVOR_environment = "general";
  // Field from product flavor: dalmerel
  public static final String FLAVOR_app = "dalmerel";
}
