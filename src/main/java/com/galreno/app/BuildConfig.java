package com.galreno.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.galreno.app";
  public static final String BUILD_TYPE = "debug";
  public static final String DISTRIBUTION_CHANNEL = "internal";
  public static final String ANALYTICS_ENVIRONMENT = "debug";
  public static final boolean DEBUG_PUSH_CAROUSEL_ENABLED = true;
  public static final String PUSH_TOKEN_ENDPOINT = System.getProperty("galreno.pushTokenEndpoint", "https://api.backend.example/api/android/push/devices");
  public static final String BACKEND_BASE_URL = System.getProperty("galreno.backendBaseUrl", "https://api.backend.example/");
  public static final long TEMPORAL_TEST_CLOCK_OFFSET_MILLIS = 0L;
  public static final long TEMPORAL_TEST_PROACTIVE_COOLDOWN_MILLIS = 1800000L;
  public static final boolean TEMPORAL_TEST_ENABLED = false;
  public static final boolean TEMPORAL_TEST_PROACTIVE_DAILY_LIMIT = true;
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "0.1.22";
}
