/*
 * Stand-in for the host game SDK's cache (the host is not served by any registry): values persist
 * in the SharedPreferences of the app context that the core data service holds.
 */
package com.bytedance.ttgame.tob.common.host.framework.cache;

import android.content.Context;
import android.content.SharedPreferences;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

public final class CachedDataUtils {
    private CachedDataUtils() {
    }

    public static boolean getBoolean(String spName, String key, boolean defValue) {
        return prefs(spName).getBoolean(key, defValue);
    }

    public static void putBoolean(String spName, String key, boolean value) {
        prefs(spName).edit().putBoolean(key, value).apply();
    }

    public static void clear(String spName) {
        prefs(spName).edit().clear().apply();
    }

    private static SharedPreferences prefs(String spName) {
        Context context = ServiceManager.getService(ICoreDataService.class).getAppContext();
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }
}
