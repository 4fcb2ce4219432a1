/*
 * Runs one game live-broadcast session: startLiveByGame opens the broadcast SDK's start dialog,
 * and the dialog callbacks, moved onto the main thread, take currentState from Prepare to OnLive
 * and back to Offline while reporting events and notifying the listener. A stop can come from the
 * game's stopLiveByGame, from an SDK event or from the dialog closing. Every stop path ends in
 * performStopLive, whose closing-state check lets only the first one take effect. reset returns
 * the session fields to their starting values and drops the listener, so setListener has to be
 * called again before the next start. The timing values sit in the companion object, so every
 * instance shares them.
 */
package jaldalix.optional.livebroadcast

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.bytedance.android.openlive.broadcast.DouyinBroadcastApi
import com.bytedance.android.openlive.broadcast.api.IBroadcastDialogCallback
import com.bytedance.android.openlive.broadcast.api.model.ResumeLiveResp
import com.bytedance.android.openlive.broadcast.api.model.StartLiveResp
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors
import com.bytedance.ttgame.tob.optional.livebroadcast.api.BroadcastState
import com.bytedance.ttgame.tob.optional.livebroadcast.api.BroadcastStopType
import com.bytedance.ttgame.tob.optional.livebroadcast.api.RoomInfo
import com.volcengine.zeus.transform.ZeusTransformUtils
import java.util.concurrent.atomic.AtomicBoolean

class LiveBroadcastCore {
    /**
     * Epoch-millisecond timing of the current start: prepareStart sets start and auth-start to now
     * and auth cost to 0, reset zeroes all three, and the setters can overwrite them in between.
     */
    companion object {
        private const val TAG = "LiveBroadcastCore"

        fun setStartTime(time: Long) {
            startTimeMs = time
        }

        fun getStartTime(): Long {
            return startTimeMs
        }

        fun setAuthStartTime(time: Long) {
            authStartTimeMs = time
        }

        fun getAuthStartTime(): Long {
            return authStartTimeMs
        }

        fun setAuthCost(time: Long) {
            authCostMs = time
        }

        fun getAuthCost(): Long {
            return authCostMs
        }

        private var startTimeMs = 0L
        private var authStartTimeMs = 0L
        /**
         * Stays 0 unless setAuthCost is called; reportStartResult either subtracts it from the
         * start cost or discards it.
         */
        private var authCostMs = 0L
    }

    /**
     * Bound to the main looper, so runOnMainThread can post SDK callbacks and the background stop
     * result to it.
     */
    private val mainThreadHandler = Handler(Looper.getMainLooper())
    /**
     * Every notification goes through ?., so events raised before setListener or after reset reach
     * nobody.
     */
    private var listener: LiveBroadcastStateListener? = null
    /**
     * Starts Offline, a closing state, which is what startLiveByGame requires; only
     * changeBroadStatus writes it.
     */
    private var currentState = BroadcastState.LiveBroadcastStateOffline

    /**
     * Set while a turnOffBroadcast request is pending, so a repeated stopLiveByGame returns
     * without sending another request.
     */
    private val stopping = AtomicBoolean(false)

    private var roomInfo: RoomInfo? = null
    /**
     * Set by stopLiveByGame so that a later type 1 SDK event is ignored rather than reported as a
     * second stop.
     */
    private var clickStop = false
    fun startLiveByGame(activity: Activity) {
        val activity =
            ZeusTransformUtils.wrapperContextForParams(activity, Activity::class.java, "jaldalix.plugin.livebroadcast") as Activity
        ALogger.i(TAG, "startLiveByGame!")
        // Starting is allowed only while the state counts as closing; any other state rejects with
        // -1022 and leaves the running session's stop guard and timers as they are.
        if (!BroadcastState.isClosing(currentState)) {
            BroadcastEventUtils.reportStart()
            BroadcastEventUtils.reportStartResult(false, LiveBroadcastErrorCode.ERROR_LIVE_NOT_OFFLINE)
            listener?.onLiveBroadcastError(LiveBroadcastErrorCode.ERROR_LIVE_NOT_OFFLINE, LiveBroadcastErrorCode.getErrorMessage(LiveBroadcastErrorCode.ERROR_LIVE_NOT_OFFLINE))
            ALogger.i(TAG, "startLiveByGame not offline!")
            return
        }
        // Guards and timers are reset before the state changes, so a listener reacting to Prepare
        // already sees the new start time.
        prepareStart(activity)
        changeBroadStatus(BroadcastState.LiveBroadcastStatePrepare)
        DouyinBroadcastApi.startGameBroadcastWithDialog(activity, ZeusTransformUtils.preCheckCast(object :
            IBroadcastDialogCallback {
            override fun canAttach(activity: Activity?): Boolean {
                ALogger.i(TAG, "canAttach activity：${ZeusTransformUtils.wrapperContextForParams(activity, Activity::class.java, "jaldalix.plugin.livebroadcast")}")
                return true
            }

            // 创建上播成功 开启了推流回调
            override fun onCreateResult(event: StartLiveResp?) {
                runOnMainThread {
                    ALogger.i(TAG, "onCreateResult roomId:${event?.openRoomId},pushUrl:${event?.rtmpPushUrl}")
                    changeBroadStatus(BroadcastState.LiveBroadcastStateOnLive)
                    // A missing room id or push url is stored as an empty string; isContinue is
                    // false here and true for a resumed room.
                    roomInfo = RoomInfo(event?.openRoomId ?: "", event?.rtmpPushUrl ?: "", false)
                    reportStartResult()
                    listener?.onLiveBroadcastOnLine(roomInfo)
                }
            }

            override fun onContinueResult(event: ResumeLiveResp?) {
                runOnMainThread {
                    ALogger.i(TAG, "onContinueResult roomId:${event?.openRoomId}, rtmpPushUrl:${event?.pushUrl}")
                    changeBroadStatus(BroadcastState.LiveBroadcastStateOnLive)
                    roomInfo = RoomInfo(event?.openRoomId ?: "", event?.pushUrl ?: "", true)
                    reportStartResult()
                    listener?.onLiveBroadcastOnLine(roomInfo)
                }
            }

            // 取消
            override fun onCancel() {
                runOnMainThread {
                    ALogger.i(TAG, "onCancel!")
                    BroadcastEventUtils.reportStartResult(false, LiveBroadcastErrorCode.ERROR_LIVE_CANCEL)
                    // The listener gets no error for a cancel, only the Offline change that reset
                    // sends before dropping it.
                    reset()
                }
            }

            // 错误回调
            override fun onError(errCode: Int, errMsg: String?) {
                runOnMainThread {
                    ALogger.i(TAG, "onError errCode:${errCode}, errMsg:${errMsg}")
                    var code: Int
                    // Only the auth-fail code is passed through unchanged. Any other SDK code, say
                    // 7, becomes ERROR_LIVE_START_ERROR with the message "<start-error text>: 7,
                    // <errMsg>", so the raw code survives only in the text.
                    if (errCode == LiveBroadcastErrorCode.ERROR_LIVE_AUTH_FAIL) {
                        code = LiveBroadcastErrorCode.ERROR_LIVE_AUTH_FAIL
                    } else {
                        code = LiveBroadcastErrorCode.ERROR_LIVE_START_ERROR
                    }
                    val errMsg2 = "${LiveBroadcastErrorCode.getErrorMessage(code)}: $errCode, $errMsg"
                    BroadcastEventUtils.reportStartResult(false, code, errMsg2)
                    listener?.onLiveBroadcastError(code, errMsg2)
                    reset()
                }
            }

            // 事件回调 type=1 关闭开播   type=2 强制退播
            override fun onEvent(type: Int) {
                runOnMainThread {
                    ALogger.i(TAG, "onEvent:$type, clickStop:$clickStop")
                    // A type 1 event that follows stopLiveByGame is ignored, because that path
                    // already reports and performs the stop itself; so is any event once closed.
                    if (clickStop && type == 1 || BroadcastState.isClosing(currentState)) {
                        return@runOnMainThread
                    }
                    // Event types other than 1 and 2 are logged and otherwise ignored.
                    if (type == 1 || type == 2) {
                        // Type 2 maps to Forbidden and type 1 to Other. Either one is reported as
                        // a successful stop with code 0 before the local stop runs.
                        var stopType = BroadcastStopType.LiveBroadcastStopTypeOther
                        if (type == 2) {
                            stopType = BroadcastStopType.LiveBroadcastStopTypeForbidden
                        }
                        val duration = System.currentTimeMillis() - getStartTime()
                        BroadcastEventUtils.reportStop(BroadcastEventUtils.MSG_TYPE, duration)
                        BroadcastEventUtils.reportStopResult(true, BroadcastEventUtils.MSG_TYPE, BroadcastEventUtils.stopTypeToCode(stopType), 0, "", duration)
                        performStopLive(stopType)
                    }
                }
            }

            // 弹框关闭了
            override fun onClose() {
                // This log line runs on the calling thread, outside the main-thread hop below.
                ALogger.i(TAG, "onClose!")
                runOnMainThread {
                    // Once an API stop, cancel or error has closed the session, no stop is left to report.
                    if (BroadcastState.isClosing(currentState)) return@runOnMainThread
                    val duration = System.currentTimeMillis() - getStartTime()
                    BroadcastEventUtils.reportStop(BroadcastEventUtils.CLICK_TYPE, duration)
                    BroadcastEventUtils.reportStopResult(true, BroadcastEventUtils.CLICK_TYPE,
                        BroadcastEventUtils.stopTypeToCode(BroadcastStopType.LiveBroadcastStopTypeNormal), 0, "", duration)
                    performStopLive(BroadcastStopType.LiveBroadcastStopTypeNormal)
                }
            }
        }, IBroadcastDialogCallback::class.java, "jaldalix.plugin.livebroadcast") as IBroadcastDialogCallback)
    }

    private fun prepareStart(activity: Activity?) {
        val activity =
            ZeusTransformUtils.wrapperContextForParams(activity, Activity::class.java, "jaldalix.plugin.livebroadcast")
        BroadcastEventUtils.reportStart()
        // Cleared here so that guards left set by an earlier session cannot block stops in this
        // one.
        stopping.set(false)
        clickStop = false
        startTimeMs = System.currentTimeMillis()
        authStartTimeMs = System.currentTimeMillis()
        authCostMs = 0
    }

    fun stopLiveByGame() {
        if (stopping.get()) {
            ALogger.i(TAG, "stopLiveByGame, mStopBroadCasting!")
            return
        }
        ALogger.i(TAG, "stopLiveByGame, roomId: ${roomInfo?.roomId}, status:${currentState}")
        // In any state that isBroadCasting rejects, the call gets ERROR_LIVE_NOT_ONLINE and the
        // session is left untouched.
        if (!BroadcastState.isBroadCasting(currentState)) {
            listener?.onLiveBroadcastError(LiveBroadcastErrorCode.ERROR_LIVE_NOT_ONLINE, LiveBroadcastErrorCode.getErrorMessage(LiveBroadcastErrorCode.ERROR_LIVE_NOT_ONLINE))
            return
        }
        clickStop = true
        // Taken at the moment of the request, so the reported duration leaves out the SDK round
        // trip.
        val duration = System.currentTimeMillis() - startTimeMs
        BroadcastEventUtils.reportStop(BroadcastEventUtils.API_TYPE, duration)
        if (roomInfo?.roomId != null) {
            stopping.set(true)
            // turnOffBroadcast returns its response synchronously, so it runs on the disk IO
            // executor, and the result is handled back on the main thread.
            AppExecutors.getInstance().diskIO().execute {
                val endLiveResp = DouyinBroadcastApi.turnOffBroadcast(roomInfo?.roomId)
                runOnMainThread {
                    ALogger.i(TAG, "stopLiveByGame result: ${endLiveResp?.statusCode}, msg:${endLiveResp?.prompts}")
                    val stoptype = BroadcastEventUtils.stopTypeToCode(BroadcastStopType.LiveBroadcastStopTypeNormal)
                    // The stop counts as a success only for status code 0; the SDK's code and
                    // prompt go into the stop result either way.
                    BroadcastEventUtils.reportStopResult(endLiveResp.statusCode == 0,
                        BroadcastEventUtils.API_TYPE,
                        stoptype,
                        endLiveResp.statusCode,
                        endLiveResp?.prompts ?: "",
                        duration)
                    if (endLiveResp.statusCode != 0) {
                        listener?.onLiveBroadcastError(
                            LiveBroadcastErrorCode.ERROR_LIVE_STOP_ERROR, LiveBroadcastErrorCode.getErrorMessage(LiveBroadcastErrorCode.ERROR_LIVE_STOP_ERROR) + ": ${endLiveResp?.prompts}")
                    }
                    // The local session ends even when the SDK reports a failure, after the
                    // listener has received that error.
                    performStopLive(BroadcastStopType.LiveBroadcastStopTypeNormal)
                    // Cleared only after performStopLive, so stop calls made while waiting return
                    // early.
                    stopping.set(false)
                }
            }
        }
    }

    /**
     * Common end of all stop paths. For example, a dialog close that follows an SDK event finds
     * Offline here and returns without notifying again.
     */
    private fun performStopLive(stopType: BroadcastStopType) {
        ALogger.i(TAG, "performStopLive, mStatus:${currentState}, stopType: $stopType")
        if (BroadcastState.isClosing(currentState)) {
            ALogger.i(TAG, "performStopLive, already mStatus=${currentState} and return")
            return
        }
        listener?.onLiveBroadcastStop(stopType)
        reset()
    }

    private fun reset() {
        // The state change goes out before clearListener, so the listener still receives Offline;
        // swapping the two lines would silence it.
        changeBroadStatus(BroadcastState.LiveBroadcastStateOffline)
        clearListener()
        roomInfo = null
        startTimeMs = 0
        authStartTimeMs = 0
        authCostMs = 0
    }

    fun setListener(listener: LiveBroadcastStateListener) {
        val listener = ZeusTransformUtils.wrapperContextForParams(listener, LiveBroadcastStateListener::class.java, "jaldalix.plugin.livebroadcast") as LiveBroadcastStateListener
        this.listener = listener
    }

    private fun clearListener() {
        listener = null
    }

    fun getCurrentLiveState(): BroadcastState {
        return currentState
    }

    /**
     * Runs the function inline when already on the main looper, so its steps finish before this
     * returns; otherwise it posts the function and returns at once.
     */
    private fun runOnMainThread(func: () -> Unit) {
        val func = ZeusTransformUtils.wrapperContextForParams(func, Function0::class.java, "jaldalix.plugin.livebroadcast") as () -> Unit
        if (Looper.getMainLooper() == Looper.myLooper()) {
            func()
        } else {
            mainThreadHandler.post {
                func()
            }
        }
    }

    /**
     * The state is stored before the listener is told, so getCurrentLiveState already returns the
     * new value inside the callback.
     */
    private fun changeBroadStatus(status: BroadcastState) {
        ALogger.i(TAG, "changeBroadStatus, lastStatus:${currentState}, status: $status")
        currentState = status
        listener?.onLiveBroadcastStateChange(status)
    }

    private fun reportStartResult() {
        var authCost = ""
        var startCost = System.currentTimeMillis() - startTimeMs

        // auth time inside the start window is not counted as start cost
        if (authCostMs in 1 until startCost) {
            startCost -= authCostMs
        } else if (authCostMs > startCost) {
            authCost = "startCost: $startCost, authCost: ${authCostMs}, startAuth:${authStartTimeMs}"
            authCostMs = 0
        }

        // Both callers set roomInfo first, so isContinue carries the start-or-resume flag.
        BroadcastEventUtils.reportStartResult(true, 0, authCost, startCost, authCostMs, roomInfo?.isContinue)
    }
}
