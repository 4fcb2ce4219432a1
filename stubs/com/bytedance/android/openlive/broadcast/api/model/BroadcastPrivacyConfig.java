/*
 * Stand-in for the broadcast SDK's privacy config (no registry serves the SDK): a holder of which
 * device identifiers the SDK may read.
 */
package com.bytedance.android.openlive.broadcast.api.model;

public final class BroadcastPrivacyConfig {
    private final boolean canUseMac;
    private final boolean canUseImei;
    private final boolean canUseOperatorInfo;
    private final boolean canUseIccId;

    private BroadcastPrivacyConfig(Builder builder) {
        canUseMac = builder.canUseMac;
        canUseImei = builder.canUseImei;
        canUseOperatorInfo = builder.canUseOperatorInfo;
        canUseIccId = builder.canUseIccId;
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
