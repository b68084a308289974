package com.melvelio.aravali;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.storyapp.audiobook";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 185;
  public static final String VERSION_NAME = "1.6.42";
  public static final boolean IS_FABRIC_REQUIRED = true;
  public static final String AWS_BUCKET_NAME = "storyapp";
  public static final String AWS_IDENTITY_POOL_ID = "YOUR_AWS_IDENTITY_POOL_ID";
  public static final String BASE_URL = "https://storyapp.example";
}
