package jaldalix.optional.livebroadcast;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.bytedance.ttgame.tob.zeus.livebroadcast.host";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "tob";
    public static final int VERSION_CODE = 26101;
    public static final String VERSION_NAME = "2.6.1.1";
}
