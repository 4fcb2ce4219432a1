/*
 * Stand-in for the broadcast SDK (no registry serves it; the real one fronts live servers and a
 * dialog UI). It keeps the init config, the token it was given, the shown start dialog and the
 * open rooms in this process. confirm, cancel and close are the user's answers in the dialog, and
 * endLive is the live platform ending a room; the module never calls them, a host or a test does.
 */
package com.bytedance.android.openlive.broadcast;

import android.app.Activity;
import android.text.TextUtils;
import com.bytedance.android.dy.sdk.platform.ZeusPlatformUtils;
import com.bytedance.android.openlive.broadcast.api.BroadcastInitConfig;
import com.bytedance.android.openlive.broadcast.api.IAuthInfoDelegate;
import com.bytedance.android.openlive.broadcast.api.IBroadcastDialogCallback;
import com.bytedance.android.openlive.broadcast.api.model.EndLiveResp;
import com.bytedance.android.openlive.broadcast.api.model.ResumeLiveResp;
import com.bytedance.android.openlive.broadcast.api.model.StartLiveResp;
import com.bytedance.android.openlive.broadcast.api.model.Token;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class DouyinBroadcastApi {
    public static final String PLUGIN_PKG = "com.byted.broadcast.lite";
    public static final int ERROR_CANNOT_ATTACH = 20001;
    public static final int STATUS_NOT_LOGGED_IN = 40001;
    public static final int STATUS_ROOM_NOT_OPEN = 40004;

    /** Open rooms by the openId that opened them. */
    private static final Map<String, StartLiveResp> ROOMS = new ConcurrentHashMap<>();
    private static final AtomicLong LAST_ROOM_ID = new AtomicLong(System.currentTimeMillis());
    private static volatile BroadcastInitConfig config;
    private static volatile Token token;
    private static volatile IBroadcastDialogCallback dialog;

    private DouyinBroadcastApi() {
    }

    public static void init(BroadcastInitConfig initConfig) {
        config = initConfig;
        if (TextUtils.isEmpty(initConfig.getAppId())) {
            initConfig.getInitBroadcastListener().onInitializeFail("app id is empty");
            return;
        }
        ZeusPlatformUtils.loadPlugin(initConfig.getApplication(), PLUGIN_PKG);
        initConfig.getInitBroadcastListener().onInitializeSuccess();
    }

    /** The config of the last init call. */
    public static BroadcastInitConfig getConfig() {
        return config;
    }

    public static void quitLogin() {
        token = null;
    }

    public static void startGameBroadcastWithDialog(Activity activity, IBroadcastDialogCallback callback) {
        if (activity.isFinishing() || !callback.canAttach(activity)) {
            callback.onError(ERROR_CANNOT_ATTACH, "the dialog can't attach to " + activity);
            return;
        }
        IAuthInfoDelegate.IAuthCallback authCallback = new IAuthInfoDelegate.IAuthCallback() {
            @Override
            public void onSuccess(Token newToken) {
                token = newToken;
                dialog = callback;
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onError(code, msg);
            }
        };
        if (token == null) {
            config.getAuthInfoDelegate().getAuthInfo(authCallback);
        } else {
            config.getAuthInfoDelegate().updateAuthInfo(authCallback);
        }
    }

    /** The user confirms the shown dialog: the room still open for the account resumes, else one opens. */
    public static void confirm() {
        StartLiveResp room = ROOMS.get(token.getOpenId());
        if (room != null) {
            dialog.onContinueResult(new ResumeLiveResp(room.getOpenRoomId(), room.getRtmpPushUrl()));
            return;
        }
        String roomId = String.valueOf(LAST_ROOM_ID.incrementAndGet());
        room = new StartLiveResp(roomId, "rtmp://localhost/live/" + roomId + "?openId=" + token.getOpenId());
        ROOMS.put(token.getOpenId(), room);
        dialog.onCreateResult(room);
    }

    /** The user cancels the shown dialog. */
    public static void cancel() {
        IBroadcastDialogCallback shown = dialog;
        dialog = null;
        shown.onCancel();
    }

    /** The user closes the dialog of a live room, which closes the room. */
    public static void close() {
        IBroadcastDialogCallback shown = dialog;
        dialog = null;
        ROOMS.remove(token.getOpenId());
        shown.onClose();
    }

    /** The live platform ends the account's room: type 1 closed, type 2 forbidden. */
    public static void endLive(int type) {
        ROOMS.remove(token.getOpenId());
        dialog.onEvent(type);
    }

    public static EndLiveResp turnOffBroadcast(String roomId) {
        Token held = token;
        if (held == null) {
            return new EndLiveResp(STATUS_NOT_LOGGED_IN, "not logged in");
        }
        StartLiveResp room = ROOMS.get(held.getOpenId());
        if (room == null || !room.getOpenRoomId().equals(roomId)) {
            return new EndLiveResp(STATUS_ROOM_NOT_OPEN, "room " + roomId + " is not open");
        }
        ROOMS.remove(held.getOpenId());
        IBroadcastDialogCallback shown = dialog;
        if (shown != null) {
            shown.onEvent(1);
        }
        return new EndLiveResp(0, "");
    }
}
