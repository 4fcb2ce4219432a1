/*
 * Init settings with no fields; callers pass a fresh instance.
 */
package com.bytedance.ttgame.tob.optional.livebroadcast.api

class LiveBroadcastInitConfig
