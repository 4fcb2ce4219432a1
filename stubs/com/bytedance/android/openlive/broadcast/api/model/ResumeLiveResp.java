/*
 * Stand-in for the broadcast SDK's result of resuming a room (no registry serves the SDK).
 */
package com.bytedance.android.openlive.broadcast.api.model;

public final class ResumeLiveResp {
    private final String openRoomId;
    private final String pushUrl;

    public ResumeLiveResp(String openRoomId, String pushUrl) {
        this.openRoomId = openRoomId;
        this.pushUrl = pushUrl;
    }

    public String getOpenRoomId() {
        return openRoomId;
    }

    public String getPushUrl() {
        return pushUrl;
    }
}
