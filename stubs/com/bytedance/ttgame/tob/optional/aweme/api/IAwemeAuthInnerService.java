/*
 * Stand-in for the host game SDK's sign-in module (no registry serves it): the broadcast token of
 * the signed-in account, and sign-out events.
 */
package com.bytedance.ttgame.tob.optional.aweme.api;

import com.bytedance.ttgame.tob.optional.aweme.api.callback.IAuthInfoClearListener;
import java.util.List;

public interface IAwemeAuthInnerService {
    void addAuthClearListener(IAuthInfoClearListener listener);

    /** The signed-in account's info when it holds a token for the scopes, else no info. */
    void runWithDouYinAuthInfo(List<String> scopes, AuthInfoCallback callback);

    /** Authorises the scopes for the signed-in account and issues a fresh token. */
    void runWithUpdateDouYinAuthInfo(List<String> scopes, AuthInfoCallback callback);

    interface AuthInfoCallback {
        void onResult(AuthInfo info, AuthError error);
    }

    final class AuthInfo {
        private final String douYinAccessToken;
        private final String douYinOpenId;

        public AuthInfo(String douYinAccessToken, String douYinOpenId) {
            this.douYinAccessToken = douYinAccessToken;
            this.douYinOpenId = douYinOpenId;
        }

        public String getDouYinAccessToken() {
            return douYinAccessToken;
        }

        public String getDouYinOpenId() {
            return douYinOpenId;
        }
    }

    final class AuthError {
        private final int code;
        private final String message;

        public AuthError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
