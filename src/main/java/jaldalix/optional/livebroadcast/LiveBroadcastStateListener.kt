package jaldalix.optional.livebroadcast

import com.bytedance.ttgame.tob.optional.livebroadcast.api.BroadcastState
import com.bytedance.ttgame.tob.optional.livebroadcast.api.BroadcastStopType
import com.bytedance.ttgame.tob.optional.livebroadcast.api.RoomInfo

/**
 * Every parameter may be null, so implementations must handle a missing room info, stop type,
 * state or message.
 */
interface LiveBroadcastStateListener {
    /**
     * 用户开始直播，直播状态变到已上线
     * @param roomInfo 直播中的、房间相关的信息
     */
    fun onLiveBroadcastOnLine(roomInfo: RoomInfo?)

    /**
     * 用户停止直播，直播状态变为离线
     * @param type 停止直播的类型, @see BroadcastStopType
     */
    fun onLiveBroadcastStop(type: BroadcastStopType?)

    /**
     * 错误信息回调
     * @param errorCode  错误码
     * @param errMsg   错误信息
     */
    fun onLiveBroadcastError(errorCode: Int, errMsg: String?)

    /**
     * 当前的直播状态
     * @param state 直播状态
     */
    fun onLiveBroadcastStateChange(state: BroadcastState?)
}
