package com.fenbevia.novaindirici;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenbevia.novaindirici";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10502;
  public static final String VERSION_NAME = "1.5.2";
}
