package ch.jalnoro.go2get;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ch.jalnoro.go2get";
  public static final String BUILD_TYPE = "release";
  public static final String API_BASE_URL = "https://api.shoplist.example";
  public static final String VERSION_NAME = "1.1";
  public static final int VERSION_CODE = 2;
}
