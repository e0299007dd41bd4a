package jp.pelleria;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean USE_XWALK = false;
  public static final boolean USE_UNITY = false;
  public static final String APPLICATION_ID = "jp.zenvania";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nativeOnly";
  public static final String WART_CONNECTION_TYPE = "release";
  public static final String ONE_SIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
  public static final int VERSION_CODE = 975;
  public static final String VERSION_NAME = "1.0.39";
}
