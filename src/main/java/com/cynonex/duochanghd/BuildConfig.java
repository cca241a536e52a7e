package com.cynonex.duochanghd;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cynonex.duochanghd";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "duochangProd";
  public static final int VERSION_CODE = 393;
  public static final String VERSION_NAME = "3.1.3";
  public static final String ENV = "prod";
  public static final String PRODUCT = "duochang";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
}
