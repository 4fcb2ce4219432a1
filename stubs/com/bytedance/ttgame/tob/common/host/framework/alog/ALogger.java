/*
 * Stand-in for the host game SDK's logger (the host is not served by any registry): it writes to
 * android.util.Log.
 */
package com.bytedance.ttgame.tob.common.host.framework.alog;

import android.util.Log;

public final class ALogger {
    private ALogger() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
