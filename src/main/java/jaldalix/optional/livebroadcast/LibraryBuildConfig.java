/*
 * Holds compile-time constants for the library module: its package name, flavor, build type, debug
 * flag and version.
 */
package jaldalix.optional.livebroadcast;

public final class LibraryBuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.ttgame.tob.optional.livebroadcast.impl";
    public static final String FLAVOR = "tob";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    /**
     * Version code and name match the values in BuildConfig.
     */
    public static final int VERSION_CODE = 26101;
    public static final String VERSION_NAME = "2.6.1.1";
}
