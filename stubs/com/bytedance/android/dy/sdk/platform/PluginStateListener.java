/*
 * Stand-in for the plugin platform's load state listener (no registry serves the platform).
 */
package com.bytedance.android.dy.sdk.platform;

public interface PluginStateListener {
    void onPluginStateChanged(int eventCode, String msg);
}
