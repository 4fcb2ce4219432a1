/*
 * Stand-in for the broadcast SDK's init listener (no registry serves the SDK).
 */
package com.bytedance.android.openlive.broadcast.api;

public interface InitBroadcastListener {
    void onInitializeSuccess();

    void onInitializeFail(String errMsg);
}
