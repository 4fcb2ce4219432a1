/*
 * Stand-in for the broadcast SDK's start dialog callback (no registry serves the SDK).
 */
package com.bytedance.android.openlive.broadcast.api;

import android.app.Activity;
import com.bytedance.android.openlive.broadcast.api.model.ResumeLiveResp;
import com.bytedance.android.openlive.broadcast.api.model.StartLiveResp;

public interface IBroadcastDialogCallback {
    boolean canAttach(Activity activity);

    void onCreateResult(StartLiveResp event);

    void onContinueResult(ResumeLiveResp event);

    void onCancel();

    void onError(int errCode, String errMsg);

    void onEvent(int type);

    void onClose();
}
