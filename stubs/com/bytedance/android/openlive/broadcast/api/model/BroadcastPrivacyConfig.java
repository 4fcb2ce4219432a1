/*
 * Stand-in for the broadcast SDK's privacy config (no registry serves the SDK): a holder of which
 * device identifiers the SDK may read.
 */
package com.bytedance.android.openlive.broadcast.api.model;

public final class BroadcastPrivacyConfig {
    private final Builder builder;

    private BroadcastPrivacyConfig(Builder builder) {
        this.builder = builder;
    }

    public static final class Builder {
        private boolean canUseMac;
        private boolean canUseImei;
        private boolean canUseOperatorInfo;
        private boolean canUseIccId;

        public Builder isCanUseMac(boolean value) {
            canUseMac = value;
            return this;
        }

        public Builder isCanUseImei(boolean value) {
            canUseImei = value;
            return this;
        }

        public Builder isCanUseOperatorInfo(boolean value) {
            canUseOperatorInfo = value;
            return this;
        }

        public Builder isCanUseIccId(boolean value) {
            canUseIccId = value;
            return this;
        }

        public BroadcastPrivacyConfig build() {
            return new BroadcastPrivacyConfig(this);
        }
    }
}
