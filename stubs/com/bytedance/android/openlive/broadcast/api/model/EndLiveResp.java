/*
 * Stand-in for the broadcast SDK's result of turning a broadcast off (no registry serves the SDK):
 * status 0 when the room closed, else a code and a prompt saying why.
 */
package com.bytedance.android.openlive.broadcast.api.model;

public final class EndLiveResp {
    private final int statusCode;
    private final String prompts;

    public EndLiveResp(int statusCode, String prompts) {
        this.statusCode = statusCode;
        this.prompts = prompts;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getPrompts() {
        return prompts;
    }
}
