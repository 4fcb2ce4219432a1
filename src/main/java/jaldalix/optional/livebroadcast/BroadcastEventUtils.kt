/*
 * Builds analytics events for the live broadcast init, start and stop flow and hands them to the
 * core data service. Each stage has a request event with few or no fields and a result event
 * carrying the outcome, failure status and message, and durations. Every report method fills a
 * fresh JSONObject and passes it through sendEvent, which looks up the service on each call, so no
 * state is held between calls. stopTypeToCode turns a stop type into an integer code of the kind
 * reportStopResult takes as stopType.
 */
package jaldalix.optional.livebroadcast

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.livebroadcast.api.BroadcastStopType
import org.json.JSONObject

object BroadcastEventUtils {
    /**
     * Event names come in pairs: one is logged when a stage begins and a _result one when it
     * finishes.
     */
    private const val INIT_EVENT = "osdk_broadcast_init"
    private const val INIT_RESULT_EVENT = "osdk_broadcast_init_result"
    private const val START_EVENT = "osdk_broadcast_start"
    private const val START_RESULT_EVENT = "osdk_broadcast_start_result"
    private const val STOP_EVENT = "osdk_broadcast_stop"
    private const val STOP_RESULT_EVENT = "osdk_broadcast_stop_result"

    /**
     * The result field holds one of these two strings rather than a boolean.
     */
    private const val FAIL = "fail"
    private const val SUCCESS = "success"
    private const val RESULT_KEY = "result"
    private const val FAIL_STATUS_KEY = "fail_status"
    private const val FAIL_MSG_KEY = "fail_msg"
    private const val DURATION_KEY = "duration"
    /**
     * duration2 carries the SDK-side duration, sent alongside the overall duration in the init and
     * start results.
     */
    private const val DURATION2_KEY = "duration2"
    private const val IS_CONTINUE_KEY = "is_continue"
    private const val SOURCE_KEY = "source"
    private const val STOP_TYPE_KEY = "stop_type"
    private const val PAUSE_DURATION_KEY = "pause_duration"
    const val API_TYPE = "api"
    const val CLICK_TYPE = "click"
    const val MSG_TYPE = "msg"

    fun reportInit() {
        val params = JSONObject()
        sendEvent(INIT_EVENT, params)
    }

    fun reportInitResult(
        isSuccess: Boolean,
        failStatus: Int,
        failMsg: String?,
        initDuration: Long,
        sdkInitDuration: Long = 0
    ) {
        // Building the JSON and sending are wrapped, so any exception thrown here stops inside
        // this method instead of reaching the caller.
        try {
            val params = JSONObject()
            params.put(RESULT_KEY, if (isSuccess) SUCCESS else FAIL)
            params.put(FAIL_STATUS_KEY, failStatus)
            params.put(FAIL_MSG_KEY, failMsg ?: "")
            params.put(DURATION_KEY, initDuration)
            params.put(DURATION2_KEY, sdkInitDuration)

            sendEvent(INIT_RESULT_EVENT, params)
        } catch (ex: Exception) {
        }
    }

    fun reportStart() {
        sendEvent(START_EVENT, JSONObject())
    }

    fun reportStartResult(
        isSuccess: Boolean,
        failStatus: Int,
        failMsg: String? = "",
        startDuration: Long = 0,
        sdkStartDuration: Long = 0,
        isContinue: Boolean? = false
    ) {
        try {
            val params = JSONObject()
            params.put(RESULT_KEY, if (isSuccess) SUCCESS else FAIL)
            params.put(FAIL_STATUS_KEY, failStatus)
            params.put(FAIL_MSG_KEY, failMsg ?: "")
            params.put(DURATION_KEY, startDuration)
            params.put(DURATION2_KEY, sdkStartDuration)
            // Null and false both give 0; only true gives 1.
            params.put(IS_CONTINUE_KEY, if (isContinue == true) 1 else 0)

            sendEvent(START_RESULT_EVENT, params)
        } catch (ex: Exception) {
        }
    }

    fun reportStop(source: String, duration: Long) {
        val params = JSONObject()
        params.put(SOURCE_KEY, source)
        params.put(DURATION_KEY, duration)

        sendEvent(STOP_EVENT, params)
    }

    fun reportStopResult(
        isSuccess: Boolean,
        source: String,
        stopType: Int,
        failStatus: Int,
        failMsg: String?,
        duration: Long
    ) {
        try {
            val params = JSONObject()
            params.put(RESULT_KEY, if (isSuccess) SUCCESS else FAIL)
            params.put(SOURCE_KEY, source)
            params.put(STOP_TYPE_KEY, stopType)
            params.put(FAIL_STATUS_KEY, failStatus)
            params.put(FAIL_MSG_KEY, failMsg ?: "")
            params.put(DURATION_KEY, duration)

            sendEvent(STOP_RESULT_EVENT, params)
        } catch (ex: Exception) {
        }
    }

    /**
     * Normal maps to 0 and Forbidden to 1; every other stop type falls to 999.
     */
    fun stopTypeToCode(type: BroadcastStopType): Int {
        return when (type) {
            BroadcastStopType.LiveBroadcastStopTypeNormal -> 0
            BroadcastStopType.LiveBroadcastStopTypeForbidden -> 1
            else -> 999
        }
    }

    private fun sendEvent(event: String, params: JSONObject) {
        val service = ServiceManager.getService(ICoreDataService::class.java)
        // The service may be absent, and the null-safe calls mean nothing is logged or sent in
        // that case; the params are logged only in debug mode.
        if (service?.isDebugMode() == true) {
            ALogger.i(TAG, "event: $event, params:$params")
        }
        service?.sendLog(event, params)
    }

    private const val TAG = "BroadCastEventUtils"
}
