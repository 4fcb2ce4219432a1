/*
 * Starts and controls a live broadcast through DouyinBroadcastApi, and reports each step through
 * BroadcastInitDispatcher and BroadcastEventUtils. initLiveBroadcast moves work to the main
 * thread. It then registers the caller's listener and callback and checks four gates in order:
 * already initialized, host SDK initialized, broadcast switch on, and no init in flight. Only
 * after that does it build the plugin config with an auth delegate and call init. Init results are
 * posted back to the main handler, where they flip the hasInited and initializing flags that
 * startLive and onAuthInfoClear depend on. Companion timing fields are shared with the plugin
 * state listener, so download time can be taken out of the reported init cost.
 */
package com.bytedance.ttgame.tob.optional.livebroadcast.impl

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bytedance.android.dy.sdk.platform.PluginStateListener
import com.bytedance.android.dy.sdk.platform.ZeusPlatformUtils
import com.bytedance.android.openlive.broadcast.DouyinBroadcastApi
import com.bytedance.android.openlive.broadcast.api.BroadcastInitConfig
import com.bytedance.android.openlive.broadcast.api.IAuthInfoDelegate
import com.bytedance.android.openlive.broadcast.api.InitBroadcastListener
import com.bytedance.android.openlive.broadcast.api.model.BroadcastPrivacyConfig
import com.bytedance.android.openlive.broadcast.api.model.Token
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.service.AbsOptionalService
import com.bytedance.ttgame.tob.common.host.base.api.utils.DebugUtils
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils
import com.bytedance.ttgame.tob.common.host.framework.util.AppInfoUtil
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeAuthInnerService
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IAuthInfoClearListener
import com.bytedance.ttgame.tob.optional.livebroadcast.api.BroadcastInitCallBack
import com.bytedance.ttgame.tob.optional.livebroadcast.api.BroadcastState
import com.bytedance.ttgame.tob.optional.livebroadcast.api.BroadcastStopType
import com.bytedance.ttgame.tob.optional.livebroadcast.api.ILiveBroadcastService
import com.bytedance.ttgame.tob.optional.livebroadcast.api.IPluginStateListener
import com.bytedance.ttgame.tob.optional.livebroadcast.api.LiveBroadcastInitConfig
import com.bytedance.ttgame.tob.optional.livebroadcast.api.RoomInfo
import jaldalix.optional.livebroadcast.BroadcastEventUtils
import jaldalix.optional.livebroadcast.BroadcastInitDispatcher
import jaldalix.optional.livebroadcast.LiveBroadcastErrorCode
import jaldalix.optional.livebroadcast.LiveBroadcastStateListener
import jaldalix.optional.livebroadcast.LiveBroadcastCore
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Live broadcast service backed by the Douyin broadcast plugin.
 */
class LiveBroadcastService : AbsOptionalService(), IAuthInfoClearListener, ILiveBroadcastService {

    /**
     * Init work and both init results run through this main-looper handler. That keeps the flag
     * changes and dispatcher notifications on one thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * 是否被初始化过
     */
    private val hasInited: AtomicBoolean = AtomicBoolean(false)

    /**
     * 是否正在初始化
     */
    private val initializing: AtomicBoolean = AtomicBoolean(false)

    /**
     * 是否设置过插件下载监听
     */
    private val hasSetZeusListener: AtomicBoolean = AtomicBoolean(false)

    /**
     * Stays null until the first startLive after init succeeds. Until then stopLive does nothing
     * and getCurrentLiveState reports offline.
     */
    private var broadCastCore: LiveBroadcastCore? = null

    /**
     * Registering here lets onAuthInfoClear receive logout events. If the auth service lookup
     * returns null, no registration happens and that path never fires.
     */
    override fun onPrepare(context: Context) {

        ALogger.i(TAG, "onPrepare!")

        val service =
            ServiceManager.getService(IAwemeAuthInnerService::class.java)
        service?.addAuthClearListener(this)
    }

    /**
     * Registered at most once, guarded by hasSetZeusListener. Code 1 stamps startDownLoadTime.
     * Code 9 stamps endDownLoadTime only if a start was recorded since safeInitBroadcast last
     * reset both to 0. Every event is passed on, when a pluginStateListener is set, with its code
     * mapped through broadcastPluginState.
     */
    private val zeusPluginStateListener: PluginStateListener =
        PluginStateListener { eventCode, msg ->
            ALogger.i(TAG, "onPluginStateChanged, eventCode: $eventCode, msg: $msg")

            if (eventCode == 1) {
                startDownLoadTime = System.currentTimeMillis()
            } else if (startDownLoadTime > 0 && eventCode == 9) {
                endDownLoadTime = System.currentTimeMillis()
            }
            pluginStateListener?.onPluginStateChange(
                eventCode,
                IPluginStateListener.broadcastPluginState(eventCode)
            )
        }

    /**
     * On the main thread this runs init at once. From any other thread it posts the work, so every
     * callback arrives after this method has returned.
     */
    override fun initLiveBroadcast(initConfig: LiveBroadcastInitConfig,
                                   listener: LiveBroadcastStateListener, initCallback: BroadcastInitCallBack) {

        if (Looper.getMainLooper() == Looper.myLooper()) {
            safeInitBroadcast(initConfig, listener, initCallback)
        } else {
            mainHandler.post {
                safeInitBroadcast(initConfig, listener, initCallback)
            }
        }
    }

    /**
     * The listener is replaced and the callback queued before any gate is checked. Each caller
     * therefore hears back through the dispatcher, whether the result is success, one of the
     * failure codes, or a later result from a pending init.
     */
    private fun safeInitBroadcast(initConfig: LiveBroadcastInitConfig,
                        listener: LiveBroadcastStateListener, initCallback: BroadcastInitCallBack) {

        setLiveSdkBroadcastListener(listener)
        BroadcastInitDispatcher.addCallBack(initCallback)

        ALogger.i(TAG, "initBroadcast listener: $listener")
        // Once initialized, every later call succeeds at once without calling the plugin again and
        // without reporting an init event.
        if (hasInited.get()) {
            ALogger.i(TAG, "initBroadcast already init")
            BroadcastInitDispatcher.onSuccess()
            return
        }

        // The init report is sent for every attempt that reaches this point, including attempts
        // rejected by the gates below.
        BroadcastEventUtils.reportInit()
        if (GBCommonSDK.isInited()) {
            val coreDataService = ServiceManager.getService(ICoreDataService::class.java)
            if (coreDataService.broadcastSwitch) {
                // A second call while init is in flight is refused with ERROR_LIVE_SDK_INIT_ING.
                // Its callback has already been queued, so it is also notified when the pending
                // init finishes.
                if (!initializing.get()) {
                    startInitTime = System.currentTimeMillis()
                    // Download stamps are reset for each attempt, so times left over from an
                    // earlier attempt are never subtracted from this one's cost.
                    startDownLoadTime = 0L
                    endDownLoadTime = 0L
                    val context = coreDataService.appContext
                    // The cast throws ClassCastException if the application context is not an
                    // Application.
                    val application = context.applicationContext as Application
                    val appId = coreDataService.config?.appId

                    val appName = AppInfoUtil.getAppName(application)
                    val appVersionCode = AppInfoUtil.getAppVersionCode(application)
                    val appVersionName = AppInfoUtil.getAppVersionName(application)

                    ALogger.i(
                        TAG,
                        "initBroadcast, params: appId: $appId, appName: $appName, versionCode: $appVersionCode," +
                                "versionName: $appVersionName, application: $application " +
                                " ,package: ${application.packageName}  $initConfig"
                    )
                    // The map holds the PPE header only in PPE mode; otherwise an empty map is
                    // passed.
                    val extra: MutableMap<String, String> = LinkedHashMap()
                    val isPPE = DebugUtils.isPpeOpen(context)
                    if (isPPE) {
                        extra[PPE_KEY] = DebugUtils.getPpeHeader(context)
                        ALogger.i(TAG, "ppe:" + DebugUtils.getPpeHeader(context))
                    }
                    // Every device-identifier permission in the privacy config is switched off.
                    // The channel comes from getChannel, so PPE mode selects DEBUG_MODE and any
                    // other mode selects RELEASE_MODE.
                    val builder: BroadcastInitConfig.Builder = BroadcastInitConfig.Builder(
                        application,
                        appId,
                        appName,
                        appVersionName,
                        appVersionCode
                    ).privacyConfig(
                        BroadcastPrivacyConfig.Builder()
                            .isCanUseMac(false)
                            .isCanUseImei(false)
                            .isCanUseOperatorInfo(false)
                            .isCanUseIccId(false)
                            .build())
                        .addInitExtra(extra)
                        .channel(getChannel(isPPE))
                        .authInfoDelegate(object : IAuthInfoDelegate {
                            // The auth start time goes into LiveBroadcastCore before the lookup. A
                            // stored token with a non-empty access token is returned directly.
                            // Otherwise the call falls through to updateLiveAuthInfo, which is the
                            // only path that can report a failure. If the auth service is missing,
                            // callBack is never called.
                            override fun getAuthInfo(callBack: IAuthInfoDelegate.IAuthCallback?) {
                                ALogger.i(TAG, "getAuthInfo!")
                                LiveBroadcastCore.setAuthStartTime(System.currentTimeMillis())
                                val service =
                                    ServiceManager.getService(IAwemeAuthInnerService::class.java)
                                service?.runWithDouYinAuthInfo(scopes) { info, e ->
                                    ALogger.i(TAG, "getAuthInfo: $info, exception=$e")
                                    if (info != null && info.douYinAccessToken.isNotEmpty()) {
                                        callBack?.onSuccess(Token().apply {
                                            this.accessToken = info.douYinAccessToken
                                            this.openId = info.douYinOpenId
                                        })
                                    } else {
                                        updateLiveAuthInfo(callBack)
                                    }
                                }
                            }

                            // When the plugin asks for fresh credentials, the stored-token check
                            // is skipped and the request goes straight to the refresh path.
                            override fun updateAuthInfo(callBack: IAuthInfoDelegate.IAuthCallback?) {
                                ALogger.i(TAG, "updateAuthInfo from LiveSdk!")
                                LiveBroadcastCore.setAuthStartTime(System.currentTimeMillis())
                                updateLiveAuthInfo(callBack)
                            }
                        })
                    // Both handlers post to mainHandler, so the flags and dispatcher are touched
                    // on the main thread whatever thread the plugin uses.
                    builder.setInitBroadcastListener(object : InitBroadcastListener {
                        override fun onInitializeSuccess() {
                            mainHandler.post{
                                hasInited.set(true)

                                initializing.set(false)

                                // 登出标记
                                val isAuthClear = CachedDataUtils.getBoolean(BROADCAST_SP, AUTH_CLEAR_KEY, false)
                                if (isAuthClear) {
                                    DouyinBroadcastApi.quitLogin()
                                    CachedDataUtils.clear(BROADCAST_SP)
                                    ALogger.i(TAG, "initSuccess clearAuth!")
                                }
                                // Example: startInitTime is 1000 and now is 5000, so cost is 4000.
                                // A download stamped from 1500 to 3500 gives downCost 2000, which
                                // lies in 1 until 4000, so the reported cost becomes 2000. With no
                                // download, both stamps are 0 and downCost stays 0.
                                var cost = System.currentTimeMillis() - startInitTime
                                var downCost: Long = endDownLoadTime - startDownLoadTime
                                var err = ""
                                if (downCost in 1 until cost) {
                                    cost -= downCost
                                } else if (downCost > cost) {
                                    err = "cost: $cost, initTime: ${startInitTime}, startLoadTime:" +
                                            "$startDownLoadTime, endLoadTime: $endDownLoadTime"
                                    downCost = 0L
                                }
                                ALogger.i(TAG, "initSuccess, cost: $cost, downCost: $downCost, err:$err")
                                BroadcastEventUtils.reportInitResult(true, 0, err, cost, downCost)
                                BroadcastInitDispatcher.onSuccess()
                            }
                        }

                        // Both flags are cleared, so a later initLiveBroadcast call can retry from
                        // scratch.
                        override fun onInitializeFail(errMsg: String?) {
                            mainHandler.post {
                                ALogger.i(TAG, "onInitializeFail, errMsg: $errMsg")
                                hasInited.set(false)

                                initializing.set(false)

                                BroadcastInitDispatcher.onFail(LiveBroadcastErrorCode.ERROR_LIVE_SDK_INTERNAL_FAIL, errMsg ?: "")
                                BroadcastEventUtils.reportInitResult(
                                    false,
                                    LiveBroadcastErrorCode.ERROR_LIVE_SDK_INTERNAL_FAIL,
                                    errMsg,
                                    0,
                                    0
                                )
                            }
                        }
                    })

                    // Re-registering would attach the same listener again on each retry, so
                    // registration is skipped once done.
                    if (!hasSetZeusListener.get()) {
                        hasSetZeusListener.set(true)
                        ZeusPlatformUtils.registerZeusPluginLoadStateListener(
                            BROADCAST_PLUGIN_PKG,
                            zeusPluginStateListener
                        )
                        ALogger.i(TAG, "setZeusListener!")
                    }

                    // The flag is set just before the plugin call. Any call arriving before the
                    // posted result is refused with ERROR_LIVE_SDK_INIT_ING.
                    initializing.set(true)
                    DouyinBroadcastApi.init(builder.build())
                } else {
                    val errMsg =
                        LiveBroadcastErrorCode.getErrorMessage(LiveBroadcastErrorCode.ERROR_LIVE_SDK_INIT_ING)
                    BroadcastInitDispatcher.onFail(LiveBroadcastErrorCode.ERROR_LIVE_SDK_INIT_ING,
                        errMsg,
                        true
                    )
                    BroadcastEventUtils.reportInitResult(
                        false,
                        LiveBroadcastErrorCode.ERROR_LIVE_SDK_INIT_ING,
                        errMsg,
                        0,
                        0
                    )
                }
            } else {
                // When the broadcast switch is off, the plugin is never loaded or initialized.
                val errMsg =
                    LiveBroadcastErrorCode.getErrorMessage(LiveBroadcastErrorCode.ERROR_LIVE_SWITCH_OFF)
                BroadcastInitDispatcher.onFail(LiveBroadcastErrorCode.ERROR_LIVE_SWITCH_OFF,
                    errMsg
                )
                BroadcastEventUtils.reportInitResult(
                    false,
                    LiveBroadcastErrorCode.ERROR_LIVE_SWITCH_OFF,
                    errMsg,
                    0,
                    0
                )
            }
        } else {
            // When the host SDK is not initialized, nothing is built. The caller gets
            // ERROR_OSDK_NOT_INIT.
            val errMsg =
                LiveBroadcastErrorCode.getErrorMessage(LiveBroadcastErrorCode.ERROR_OSDK_NOT_INIT)
            BroadcastInitDispatcher.onFail(LiveBroadcastErrorCode.ERROR_OSDK_NOT_INIT, errMsg)
            BroadcastEventUtils.reportInitResult(
                false,
                LiveBroadcastErrorCode.ERROR_OSDK_NOT_INIT,
                errMsg,
                0,
                0
            )
        }
    }

    /**
     * Requires both a finished init and a listener. Each call sets a fresh wrapper on the shared
     * core. The wrapper reads liveSdkBroadcastListener when each event fires, so a listener set
     * later still receives events from a live session.
     */
    override fun startLive(activity: Activity) {
        ALogger.i(TAG, "startLive init: $hasInited,  activity: $activity")

        if (hasInited.get()) {
            if (liveSdkBroadcastListener != null) {
                initBroadcastCore()
                broadCastCore?.setListener(object : LiveBroadcastStateListener{
                    override fun onLiveBroadcastStateChange(state: BroadcastState?) {
                        liveSdkBroadcastListener?.onLiveBroadcastStateChange(state)
                    }

                    override fun onLiveBroadcastError(errorCode: Int, errMsg: String?) {
                        liveSdkBroadcastListener?.onLiveBroadcastError(errorCode, errMsg)
                    }

                    override fun onLiveBroadcastStop(type: BroadcastStopType?) {
                        liveSdkBroadcastListener?.onLiveBroadcastStop(type)
                    }

                    override fun onLiveBroadcastOnLine(roomInfo: RoomInfo?) {
                        liveSdkBroadcastListener?.onLiveBroadcastOnLine(roomInfo)
                    }
                })
                broadCastCore?.startLiveByGame(activity)
            } else {
                // With no listener, the attempt is only reported; no caller callback runs.
                ALogger.i(TAG, "startLive NoDelegate!")
                BroadcastEventUtils.reportInitResult(false,
                    LiveBroadcastErrorCode.ERROR_NO_DELEGATE, "", 0,0)
            }
        } else {
            // Before init, the error is both reported and sent to the listener, if one exists.
            val errMsg = LiveBroadcastErrorCode.getErrorMessage(LiveBroadcastErrorCode.ERROR_LIVE_SDK_NOT_INIT)
            BroadcastEventUtils.reportInitResult(false,
                LiveBroadcastErrorCode.ERROR_LIVE_SDK_NOT_INIT, errMsg, 0,0)
            liveSdkBroadcastListener?.onLiveBroadcastError(LiveBroadcastErrorCode.ERROR_LIVE_SDK_NOT_INIT, errMsg)
        }
    }

    /**
     * Does nothing if startLive never created the core.
     */
    override fun stopLive() {
        ALogger.i(TAG, "stopLive!")
        broadCastCore?.stopLiveByGame()
    }

    /**
     * The core is queried twice, once for the log and once for the result. A null core maps to
     * LiveBroadcastStateOffline.
     */
    override fun getCurrentLiveState(): BroadcastState {
        ALogger.i(TAG, "getCurrentLiveState: ${broadCastCore?.getCurrentLiveState()}")
        return broadCastCore?.getCurrentLiveState() ?: BroadcastState.LiveBroadcastStateOffline
    }

    /**
     * Holds only the most recent listener. Each initLiveBroadcast call replaces it.
     */
    private var liveSdkBroadcastListener: LiveBroadcastStateListener? = null

    override fun setLiveSdkBroadcastListener(listener: LiveBroadcastStateListener) {
        liveSdkBroadcastListener = listener
    }

    /**
     * When null, plugin state changes are only logged.
     */
    private var pluginStateListener: IPluginStateListener? = null

    override fun setPluginStateListener(listener: IPluginStateListener) {
        this.pluginStateListener = listener
    }


    /**
     * hasInited is still false while init is in flight. A logout during that window is therefore
     * stored and applied in onInitializeSuccess, not sent to the plugin at once.
     */
    override fun onAuthInfoClear() {
        ALogger.i(TAG, "onAuthInfoClear init: $hasInited")

        if (hasInited.get()) {
            DouyinBroadcastApi.quitLogin()
        } else {
            CachedDataUtils.putBoolean(BROADCAST_SP, AUTH_CLEAR_KEY, true)
        }
    }

    /**
     * Creates the core once and reuses it for every later startLive, so its state survives across
     * sessions.
     */
    private fun initBroadcastCore() {
        ALogger.i(TAG, "initBroadcastCore broadCastCore: $broadCastCore")
        if (broadCastCore == null) {
            broadCastCore = LiveBroadcastCore()
        }
    }

    /**
     * The auth cost is recorded only on success, measured from the start time set by whichever
     * delegate method ran. On failure, the message joins the exception message with its code, for
     * example ", code: null" when there is no exception. If the auth service is missing, callBack
     * is never called.
     */
    private fun updateLiveAuthInfo(callBack: IAuthInfoDelegate.IAuthCallback?) {
        ALogger.i(TAG, "updateLiveAuthInfo!")
        val service =
            ServiceManager.getService(IAwemeAuthInnerService::class.java)
        service?.runWithUpdateDouYinAuthInfo(scopes) { info, e ->
            ALogger.i(TAG, "updateLiveAuthInfo: $info, exception=$e")
            if (info != null && info.douYinAccessToken.isNotEmpty()) {
                LiveBroadcastCore.setAuthCost(System.currentTimeMillis() - LiveBroadcastCore.getAuthStartTime())
                callBack?.onSuccess(Token().apply {
                    this.accessToken = info.douYinAccessToken
                    this.openId = info.douYinOpenId
                })
            } else {
                // 授权失败
                callBack?.onFailed(LiveBroadcastErrorCode.ERROR_LIVE_AUTH_FAIL, "${e?.message
                    ?: ""}, code: ${e?.code}")

            }
        }
    }

    /**
     * Only the PPE debug flag decides the channel.
     */
    private fun getChannel(isPPE: Boolean): String {
        return if (isPPE) DEBUG_MODE else RELEASE_MODE
    }

    companion object {

        private const val TAG = "LiveBroadcastService"

        private const val BROADCAST_PLUGIN_PKG = "com.byted.broadcast.lite"

        private const val DEBUG_MODE = "local_test"

        private const val RELEASE_MODE = "osdk"

        /**
         * Key under which the PPE header travels in the init extras.
         */
        private const val PPE_KEY = "tob_broadcast_ppe_channel"

        /**
         * Preference store that holds only the deferred logout flag. It is wiped whole once that
         * flag is applied.
         */
        private const val BROADCAST_SP = "live_broad_cast_sp"

        private const val AUTH_CLEAR_KEY = "auth_clear_key"

        private const val BROADCAST_AUTH_SCOPE = "webcast.lightweight.room"
        private const val USER_INFO = "user_info"
        /**
         * Both auth paths request these two scopes.
         */
        private val scopes: List<String> = mutableListOf(USER_INFO, BROADCAST_AUTH_SCOPE)

        /**
         * Init start time. Because it lives in the companion object, all instances share it, and
         * it is read in onInitializeSuccess to compute cost.
         */
        var startInitTime: Long = 0L

        /**
         * Set by the plugin listener on code 1 and reset to 0 at the start of each init attempt.
         */
        var startDownLoadTime: Long = 0L

        /**
         * Set only after a start stamp exists. Subtracted from startDownLoadTime to give the
         * download cost.
         */
        var endDownLoadTime: Long = 0L
    }


}
