/*
 * Tells the game whether initialisation succeeded, or why it failed.
 */
package com.bytedance.ttgame.tob.optional.livebroadcast.api

interface BroadcastInitCallBack {
    fun onSuccess()

    fun onFail(errCode: Int, errMsg: String?)
}
