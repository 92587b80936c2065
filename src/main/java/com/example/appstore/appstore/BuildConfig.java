package com.example.appstore.appstore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.appstore.appstore";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "torna";
  public static final int VERSION_CODE = 4903;
  public static final String VERSION_NAME = "4.9.03";
  // Fields from product flavor: torna
  public static final String SER_HOST = "http://appstore-server.example/";
}
