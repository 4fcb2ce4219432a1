/*
 * Calls run in order: initLiveBroadcast first, then startLive with an activity to show the start
 * dialog, then stopLive. Results reach the game through the listeners, not return values; only
 * getCurrentLiveState answers directly.
 */
package com.bytedance.ttgame.tob.optional.livebroadcast.api

import android.app.Activity
import jaldalix.optional.livebroadcast.LiveBroadcastStateListener

/**
 * The live broadcast module as the game sees it.
 */
interface ILiveBroadcastService {
    fun initLiveBroadcast(initConfig: LiveBroadcastInitConfig, listener: LiveBroadcastStateListener,
                          initCallback: BroadcastInitCallBack)

    fun startLive(activity: Activity)

    fun stopLive()

    fun getCurrentLiveState(): BroadcastState

    fun setLiveSdkBroadcastListener(listener: LiveBroadcastStateListener)

    fun setPluginStateListener(listener: IPluginStateListener)
}
