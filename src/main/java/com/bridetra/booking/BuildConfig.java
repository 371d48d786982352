package com.bridetra.booking;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.bridetra.dloader.yqlzyaoxzq";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "app";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.1";
  // Fields from product flavor: app
  public static final int APPID = 15993016;
  public static final String DKCHANNEL = "5510147";
  public static final String FLAVORNAME = "yqlzyaoxzq";
  public static final String SERVERHOST = "https://api.booking.example";
  public static final int BOOKINGID = 10245;
}
