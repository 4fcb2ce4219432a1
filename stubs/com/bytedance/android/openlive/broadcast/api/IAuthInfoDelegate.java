/*
 * Stand-in for the broadcast SDK's auth delegate (no registry serves the SDK): the app hands the
 * SDK a token on request.
 */
package com.bytedance.android.openlive.broadcast.api;

import com.bytedance.android.openlive.broadcast.api.model.Token;

public interface IAuthInfoDelegate {
    void getAuthInfo(IAuthCallback callBack);

    void updateAuthInfo(IAuthCallback callBack);

    interface IAuthCallback {
        void onSuccess(Token token);

        void onFailed(int code, String msg);
    }
}
