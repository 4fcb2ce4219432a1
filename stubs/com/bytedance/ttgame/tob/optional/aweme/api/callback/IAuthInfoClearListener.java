/*
 * Stand-in for the sign-in module's sign-out listener (no registry serves the module).
 */
package com.bytedance.ttgame.tob.optional.aweme.api.callback;

public interface IAuthInfoClearListener {
    void onAuthInfoClear();
}
