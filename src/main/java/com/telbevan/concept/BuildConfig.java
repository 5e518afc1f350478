package com.telbevan.concept;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telbevan.concept";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "concept";
  public static final int VERSION_CODE = 1906171759;
  public static final String VERSION_NAME = "1.2.8";
  public static final String DEFAULT_LANGUAGE = "cs";
  public static final String FILTER_FLAG = "LC9";
}
