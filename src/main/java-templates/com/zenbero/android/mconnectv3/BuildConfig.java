package com.zenbero.android.mconnectv3;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zenbero.android.fcsconnectv4";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 133;
  public static final String VERSION_NAME = "4.1.57";
  // Fields from build type: release
  public static final String SHOW_PUSH_TYPE = "MQTT|FCM";
  public static final int DEFAULT_PUSH_TYPE = 2;
  // the service URL LoadingActivity switches to (pom property builtin.service.url)
  public static final String BUILTIN_SERVICE_URL = "${builtin.service.url}";
}
