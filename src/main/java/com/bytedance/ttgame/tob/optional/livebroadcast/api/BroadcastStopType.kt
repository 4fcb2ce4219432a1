/*
 * Why a broadcast ended: normal stop, forbidden, or another cause.
 */
package com.bytedance.ttgame.tob.optional.livebroadcast.api

enum class BroadcastStopType {
    LiveBroadcastStopTypeNormal,
    LiveBroadcastStopTypeForbidden,
    LiveBroadcastStopTypeOther
}
