/*
 * A started room: its id, push address, and whether it resumed.
 */
package com.bytedance.ttgame.tob.optional.livebroadcast.api

data class RoomInfo(val roomId: String, val pushUrl: String, val isContinue: Boolean)
