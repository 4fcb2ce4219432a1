/*
 * Stand-in for the plugin platform's class loader bridge (no registry serves the platform).
 * Outside a plugin host there is no plugin class loader, so objects pass through unchanged.
 */
package com.volcengine.zeus.transform;

public final class ZeusTransformUtils {
    private ZeusTransformUtils() {
    }

    public static Object wrapperContextForParams(Object obj, Class<?> type, String pluginPkg) {
        return obj;
    }

    /** The object when it is an instance of the type, else null. */
    public static Object preCheckCast(Object obj, Class<?> type, String pluginPkg) {
        return type.isInstance(obj) ? obj : null;
    }
}
