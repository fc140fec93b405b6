package com.ss.berries;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "aris.hacker.launcher.terminal";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "a5isGlobalProductTerminal";
  public static final int VERSION_CODE = 1793;
  public static final String VERSION_NAME = "6.6.2";
  // Fields from product flavor: product
  public static final String FLAVOR_product = "product";
  // Fields from product flavor: client
  public static final String FLAVOR_client = "global";
  // Fields from product flavor: branch
  public static final String FLAVOR_branch = "a5is";
  // Fields from product flavor: theme
  public static final String FLAVOR_theme = "terminal";
}
