/*
 * Stand-in for the host game SDK's implementation of ICoreDataService (the host is not served by
 * any registry): the host creates it with the app context, the app id and the broadcast switch.
 * sendLog logs each event and keeps it in sentLogs, in the order sent.
 */
package com.bytedance.ttgame.tob.common.host.base.api.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;

public class CoreDataService implements ICoreDataService {
    public final List<Map.Entry<String, JSONObject>> sentLogs = new CopyOnWriteArrayList<>();
    private final Context appContext;
    private final Config config;
    private final boolean broadcastSwitch;

    public CoreDataService(Context appContext, String appId, boolean broadcastSwitch) {
        this.appContext = appContext.getApplicationContext();
        this.config = new Config(appId);
        this.broadcastSwitch = broadcastSwitch;
    }

    @Override
    public boolean getBroadcastSwitch() {
        return broadcastSwitch;
    }

    @Override
    public Context getAppContext() {
        return appContext;
    }

    @Override
    public Config getConfig() {
        return config;
    }

    /** Debug mode follows the app's debuggable flag. */
    @Override
    public boolean isDebugMode() {
        return (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void sendLog(String event, JSONObject params) {
        Log.i("CoreDataService", "sendLog " + event + " " + params);
        sentLogs.add(new AbstractMap.SimpleEntry<>(event, params));
    }
}
