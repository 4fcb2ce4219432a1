/*
 * Phases of a broadcast; the two checks split them, so Prepare, not yet on air, already counts as
 * broadcasting.
 */
package com.bytedance.ttgame.tob.optional.livebroadcast.api

enum class BroadcastState {
    LiveBroadcastStateOffline,
    LiveBroadcastStatePrepare,
    LiveBroadcastStateOnLive;

    companion object {
        fun isClosing(state: BroadcastState): Boolean = state == LiveBroadcastStateOffline

        fun isBroadCasting(state: BroadcastState): Boolean =
            state == LiveBroadcastStatePrepare || state == LiveBroadcastStateOnLive
    }
}
