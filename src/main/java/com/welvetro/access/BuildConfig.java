package com.welvetro.access;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.sampleisp.tvapp";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "sample";
  public static final int VERSION_CODE = 251;
  public static final String VERSION_NAME = "1.8.81-debug";
  public static final String BASEURL = "https://tv.sampleisp.example/";
  public static final String DEVICE_ID_PREFIX = "SAMPLE.";
  public static final String AUTHORITY = "com.sampleisp.tvapp";
  public static final boolean ENABLE_PROIDIOM = false;
}
