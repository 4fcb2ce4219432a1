/*
 * Stand-in for the host game SDK's service registry (the host is not served by any registry):
 * the host registers its services and optional modules here, and modules look them up.
 */
package com.bytedance.ttgame.tob.framework.service.common;

import java.util.HashMap;
import java.util.Map;

public final class ServiceManager {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    private ServiceManager() {
    }

    /** The instance registered for the type, or null when nothing is. */
    public static synchronized <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }

    /** Registers the instance for the type; null takes the registration away. */
    public static synchronized <T> void registerService(Class<T> type, T service) {
        SERVICES.put(type, service);
    }
}
