/*
 * Stand-in for the broadcast SDK's init config (no registry serves the SDK): a holder of what its
 * builder was given.
 */
package com.bytedance.android.openlive.broadcast.api;

import android.app.Application;
import com.bytedance.android.openlive.broadcast.api.model.BroadcastPrivacyConfig;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BroadcastInitConfig {
    private final Builder builder;

    private BroadcastInitConfig(Builder builder) {
        this.builder = builder;
    }

    public Application getApplication() {
        return builder.application;
    }

    public String getAppId() {
        return builder.appId;
    }

    public Map<String, String> getInitExtra() {
        return builder.initExtra;
    }

    public String getChannel() {
        return builder.channel;
    }

    public IAuthInfoDelegate getAuthInfoDelegate() {
        return builder.authInfoDelegate;
    }

    public InitBroadcastListener getInitBroadcastListener() {
        return builder.initBroadcastListener;
    }

    public static final class Builder {
        private final Application application;
        private final String appId;
        private final String appName;
        private final String appVersionName;
        private final int appVersionCode;
        private final Map<String, String> initExtra = new LinkedHashMap<>();
        private BroadcastPrivacyConfig privacyConfig;
        private String channel;
        private IAuthInfoDelegate authInfoDelegate;
        private InitBroadcastListener initBroadcastListener;

        public Builder(Application application, String appId, String appName, String appVersionName,
                       int appVersionCode) {
            this.application = application;
            this.appId = appId;
            this.appName = appName;
            this.appVersionName = appVersionName;
            this.appVersionCode = appVersionCode;
        }

        public Builder privacyConfig(BroadcastPrivacyConfig config) {
            this.privacyConfig = config;
            return this;
        }

        public Builder addInitExtra(Map<String, String> extra) {
            initExtra.putAll(extra);
            return this;
        }

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder authInfoDelegate(IAuthInfoDelegate delegate) {
            this.authInfoDelegate = delegate;
            return this;
        }

        public void setInitBroadcastListener(InitBroadcastListener listener) {
            this.initBroadcastListener = listener;
        }

        public BroadcastInitConfig build() {
            return new BroadcastInitConfig(this);
        }
    }
}
