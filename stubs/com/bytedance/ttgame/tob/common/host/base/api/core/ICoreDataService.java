/*
 * Stand-in for the host game SDK's core data service (the host is not served by any registry):
 * the app context, the game's config, the broadcast switch and the analytics sink.
 */
package com.bytedance.ttgame.tob.common.host.base.api.core;

import android.content.Context;
import org.json.JSONObject;

public interface ICoreDataService {
    boolean getBroadcastSwitch();

    Context getAppContext();

    Config getConfig();

    boolean isDebugMode();

    void sendLog(String event, JSONObject params);

    /** The game's config as the host read it. */
    final class Config {
        private final String appId;

        public Config(String appId) {
            this.appId = appId;
        }

        public String getAppId() {
            return appId;
        }
    }
}
