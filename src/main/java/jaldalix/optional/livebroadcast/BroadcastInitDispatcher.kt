package jaldalix.optional.livebroadcast

import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.optional.livebroadcast.api.BroadcastInitCallBack
import com.volcengine.zeus.transform.ZeusTransformUtils
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds init callbacks registered while init is pending and fans out one result to all of them.
 */
object BroadcastInitDispatcher {
    private const val TAG = "LiveBroadcastService"
    private val callBacks: CopyOnWriteArrayList<BroadcastInitCallBack> =
        CopyOnWriteArrayList()

    fun addCallBack(callBack: BroadcastInitCallBack) {

        // The callback is wrapped before it is stored. The duplicate check therefore compares
        // wrapped objects, and stored entries are cast back when dispatched.
        val broadcastInitCallBack =
            ZeusTransformUtils.wrapperContextForParams(
                callBack,
                BroadcastInitCallBack::class.java,
                "jaldalix.plugin.livebroadcast"
            ) as BroadcastInitCallBack

        if (!callBacks.contains(broadcastInitCallBack)) {
            this.callBacks.add(broadcastInitCallBack)
            ALogger.i(TAG, "addCallBack: $broadcastInitCallBack")
        }
    }

    fun onSuccess() {
        // Iteration walks a snapshot of the list, so callbacks added during dispatch are not
        // called in this pass. Each one is taken out as it is called, so those stay for the next.
        for (inner in callBacks) {
            if (!callBacks.remove(inner)) continue
            val broadcastInitCallBack =
                ZeusTransformUtils.preCheckCast(
                    inner,
                    BroadcastInitCallBack::class.java,
                    "jaldalix.plugin.livebroadcast") as BroadcastInitCallBack?

            ALogger.i(TAG, "initBroadcast onSuccess inner=> $broadcastInitCallBack")
            // A null cast result is skipped rather than failing the loop.
            broadcastInitCallBack?.onSuccess()
        }
    }

    fun onFail(errCode: Int, errMsg: String?, continueInit: Boolean = false) {
        for (inner in callBacks) {
            if (!continueInit && !callBacks.remove(inner)) continue
            val broadcastInitCallBack = ZeusTransformUtils.preCheckCast(
                inner,
                BroadcastInitCallBack::class.java,
                "jaldalix.plugin.livebroadcast"
            ) as BroadcastInitCallBack?

            ALogger.i(TAG, "initBroadcast onFailedCode: $errCode, inner=> $broadcastInitCallBack")
            broadcastInitCallBack?.onFail(errCode, errMsg)
        }
        // With continueInit true, callbacks stay registered and are told again by the next
        // onSuccess or onFail; otherwise each is taken out as it is called.
    }
}
