package com.velratro.android.security;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velratro.android.rusecurity";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "k7Ru";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "4.2.42";
  public static final boolean isTelemetryEnabled = false;
  public static final String telemetryVersion = "2.1.1";
}
