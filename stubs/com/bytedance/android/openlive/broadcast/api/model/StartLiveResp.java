/*
 * Stand-in for the broadcast SDK's result of opening a room (no registry serves the SDK).
 */
package com.bytedance.android.openlive.broadcast.api.model;

public final class StartLiveResp {
    private final String openRoomId;
    private final String rtmpPushUrl;

    public StartLiveResp(String openRoomId, String rtmpPushUrl) {
        this.openRoomId = openRoomId;
        this.rtmpPushUrl = rtmpPushUrl;
    }

    public String getOpenRoomId() {
        return openRoomId;
    }

    public String getRtmpPushUrl() {
        return rtmpPushUrl;
    }
}
