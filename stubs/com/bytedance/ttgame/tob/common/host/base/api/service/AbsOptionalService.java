/*
 * Stand-in for the host game SDK's base of optional modules (the host is not served by any
 * registry): the host creates the module and calls onPrepare once with the app context.
 */
package com.bytedance.ttgame.tob.common.host.base.api.service;

import android.content.Context;

public abstract class AbsOptionalService {
    public abstract void onPrepare(Context context);
}
