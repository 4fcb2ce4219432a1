/*
 * Stand-in for the broadcast SDK's token (no registry serves the SDK): a plain holder.
 */
package com.bytedance.android.openlive.broadcast.api.model;

public final class Token {
    private String accessToken;
    private String openId;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
