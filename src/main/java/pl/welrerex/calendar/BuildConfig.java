package pl.welrerex.calendar;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "pl.kalendarz.sw";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prodPrisonServiceApp";
  public static final String FLAVOR_env = "prod";
  public static final String FLAVOR_name = "prisonServiceApp";
  public static final int VERSION_CODE = 105020;
  public static final String VERSION_NAME = "1.5.2";
  public static final long PLAY_STORE_RATE_DIALOG_TRIGGER = 40L;
}
