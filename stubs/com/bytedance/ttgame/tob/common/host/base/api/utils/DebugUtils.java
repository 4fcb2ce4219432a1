/*
 * Stand-in for the host game SDK's debug settings (the host is not served by any registry): PPE
 * mode and its header, as the host's debug panel stores them in the app's preferences.
 */
package com.bytedance.ttgame.tob.common.host.base.api.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class DebugUtils {
    public static final String DEBUG_SP = "host_debug_settings";
    public static final String PPE_OPEN_KEY = "ppe_open";
    public static final String PPE_HEADER_KEY = "ppe_header";

    private DebugUtils() {
    }

    public static boolean isPpeOpen(Context context) {
        return settings(context).getBoolean(PPE_OPEN_KEY, false);
    }

    public static String getPpeHeader(Context context) {
        return settings(context).getString(PPE_HEADER_KEY, "");
    }

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences(DEBUG_SP, Context.MODE_PRIVATE);
    }
}
