/*
 * Stand-in for the host game SDK's entry point (the host is not served by any registry): it only
 * tells whether the host has finished its own initialisation, which the host marks.
 */
package com.bytedance.ttgame.tob.common.host.api;

public final class GBCommonSDK {
    private static volatile boolean inited;

    private GBCommonSDK() {
    }

    public static boolean isInited() {
        return inited;
    }

    public static void setInited(boolean value) {
        inited = value;
    }
}
