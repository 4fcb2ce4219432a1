/*
 * Lets the game follow the plugin's loading as an event code plus its name; codes other than 1 and
 * 9 are named unknown.
 */
package com.bytedance.ttgame.tob.optional.livebroadcast.api

interface IPluginStateListener {
    fun onPluginStateChange(eventCode: Int, state: String)

    companion object {
        /**
         * Names the phase of a plugin load event: 1 download started, 9 download finished.
         */
        fun broadcastPluginState(eventCode: Int): String = when (eventCode) {
            1 -> "download_start"
            9 -> "download_finish"
            else -> "unknown"
        }
    }
}
