/*
 * Stand-in for the sign-in module's implementation (no registry serves the module). The host signs
 * an account in by its openId; a refresh authorises the asked scopes and issues a fresh token;
 * sign-out drops both and tells every clear listener.
 */
package com.bytedance.ttgame.tob.optional.aweme;

import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeAuthInnerService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IAuthInfoClearListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AwemeAuthInnerService implements IAwemeAuthInnerService {
    public static final int ERROR_NOT_SIGNED_IN = -3001;

    private final List<IAuthInfoClearListener> clearListeners = new CopyOnWriteArrayList<>();
    private final Set<String> authorisedScopes = new HashSet<>();
    private String openId;
    private String accessToken;

    public synchronized void signIn(String openId) {
        this.openId = openId;
        this.accessToken = null;
        authorisedScopes.clear();
    }

    public void signOut() {
        synchronized (this) {
            openId = null;
            accessToken = null;
            authorisedScopes.clear();
        }
        for (IAuthInfoClearListener listener : clearListeners) {
            listener.onAuthInfoClear();
        }
    }

    @Override
    public void addAuthClearListener(IAuthInfoClearListener listener) {
        clearListeners.add(listener);
    }

    @Override
    public void runWithDouYinAuthInfo(List<String> scopes, AuthInfoCallback callback) {
        AuthInfo info = null;
        synchronized (this) {
            if (accessToken != null && authorisedScopes.containsAll(scopes)) {
                info = new AuthInfo(accessToken, openId);
            }
        }
        callback.onResult(info, null);
    }

    @Override
    public void runWithUpdateDouYinAuthInfo(List<String> scopes, AuthInfoCallback callback) {
        AuthInfo info = null;
        synchronized (this) {
            if (openId != null) {
                authorisedScopes.addAll(scopes);
                accessToken = UUID.randomUUID().toString();
                info = new AuthInfo(accessToken, openId);
            }
        }
        callback.onResult(info, info == null ? new AuthError(ERROR_NOT_SIGNED_IN, "no account is signed in") : null);
    }
}
