package beldedor.solutions.teva;

public final class BuildConfig {
    public static final String APPLICATION_ID = "beldedor.solutions.missingspy";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "1.0.8";
    public static final int VERSION_CODE = 9;
}
