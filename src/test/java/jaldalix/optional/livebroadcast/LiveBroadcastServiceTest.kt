/*
 * Unit tests that drive the live broadcast module, each with a fresh ExampleHost and activity.
 * Each test checks the game's recorded callbacks, the host's analytics events and the state. Where
 * the user or the live platform acts, a test calls DouyinBroadcastApi.confirm, cancel, close or
 * endLive directly. DouyinBroadcastApi keeps its config, token, dialog and rooms in static fields,
 * so tests rely on each host's random openId to keep rooms apart. They call settle after init and
 * stop before checking results.
 */
package jaldalix.optional.livebroadcast

import android.app.Activity
import com.bytedance.android.openlive.broadcast.DouyinBroadcastApi
import com.bytedance.android.openlive.broadcast.api.IAuthInfoDelegate
import com.bytedance.android.openlive.broadcast.api.model.Token
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK
import com.bytedance.ttgame.tob.common.host.base.api.core.CoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.utils.DebugUtils
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeAuthInnerService
import com.bytedance.ttgame.tob.optional.livebroadcast.api.BroadcastState
import com.bytedance.ttgame.tob.optional.livebroadcast.api.LiveBroadcastInitConfig
import com.bytedance.ttgame.tob.optional.livebroadcast.impl.LiveBroadcastService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class LiveBroadcastServiceTest {
    private lateinit var host: ExampleHost
    private lateinit var activity: Activity
    private val game = Recorder()

    @Before
    fun setUp() {
        host = ExampleHost("10086")
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * The game is always the state listener; only the init callback varies, and settle lets the
     * init result arrive before the caller checks it.
     */
    private fun init(callback: Recorder = game) {
        host.service.initLiveBroadcast(LiveBroadcastInitConfig(), game, callback)
        host.settle()
    }

    /**
     * No settle between the two calls: the dialog is expected to be in place once startLive
     * returns, because confirm reads the dialog and token DouyinBroadcastApi stores after auth
     * succeeds.
     */
    private fun startOnLive() {
        host.service.startLive(activity)
        DouyinBroadcastApi.confirm()
    }

    /**
     * The flag the module is expected to cache on sign-out; false when never written.
     */
    private fun signOutCached() = CachedDataUtils.getBoolean("live_broad_cast_sp", "auth_clear_key", false)

    @Test
    fun moduleStartRegistersForSignOut() {
        host.auth.signOut()
        assertTrue(signOutCached())
    }

    @Test
    fun initialiseFromAnotherThreadThenRepeat() {
        // Init is called from a background thread, yet success is expected on the game callback
        // once settle has run the main looper.
        thread { host.service.initLiveBroadcast(LiveBroadcastInitConfig(), game, game) }.join()
        host.settle()
        assertEquals(listOf("init success"), game.calls)
        assertEquals(listOf("osdk_broadcast_init", "osdk_broadcast_init_result"), host.events())
        assertEquals("success", host.event("osdk_broadcast_init_result").getString("result"))
        assertEquals("osdk", DouyinBroadcastApi.getConfig().channel)
        // Without debug settings the config carries channel osdk and no extras;
        // ppeModeSendsTheHeaderAndLocalChannel covers the other case.
        assertTrue(DouyinBroadcastApi.getConfig().initExtra.isEmpty())

        val again = Recorder()
        // A repeat after success is expected to answer the new callback at once, with no settle
        // and no further analytics, so the event count stays at 2.
        host.service.initLiveBroadcast(LiveBroadcastInitConfig(), game, again)
        assertEquals(listOf("init success"), again.calls)
        assertEquals(2, host.events().size)
    }

    @Test
    fun initFailures() {
        // Swaps the registered core data service and returns the last init callback; the checks
        // run in sequence, each replacing the previous registration.
        fun initWith(core: ICoreDataService?): String {
            ServiceManager.registerService(ICoreDataService::class.java, core)
            init()
            return game.calls.last()
        }
        GBCommonSDK.setInited(false)
        // With the common SDK not marked inited, OSDK_NOT_INIT is expected even though no core
        // data service is registered at all.
        assertEquals("init fail -200001 OSDK_NOT_INIT", initWith(null))
        GBCommonSDK.setInited(true)
        val switchOff = CoreDataService(host.app, "10086", false)
        assertEquals("init fail -1005 LIVE_SWITCH_OFF", initWith(switchOff))
        assertEquals("LIVE_SWITCH_OFF", switchOff.sentLogs.last().value.getString("fail_msg"))
        val noAppId = CoreDataService(host.app, "", true)
        // The expected message is the text DouyinBroadcastApi.init sends to onInitializeFail for
        // an empty app id, here arriving with code -1004.
        assertEquals("init fail -1004 app id is empty", initWith(noAppId))
        assertEquals(-1004, noAppId.sentLogs.last().value.getInt("fail_status"))
    }

    @Test
    fun initWhileInFlightKeepsTheCallback() {
        val first = Recorder()
        val second = Recorder()
        host.service.initLiveBroadcast(LiveBroadcastInitConfig(), game, first)
        host.service.initLiveBroadcast(LiveBroadcastInitConfig(), game, second)
        host.settle()
        // Both callbacks, the first included, get the in-flight failure and then the single
        // success. This matches the dispatcher keeping its callbacks after a failure flagged to
        // continue.
        val both = listOf("init fail -1001 LIVE_SDK_INIT_ING", "init success")
        assertEquals(both, first.calls)
        assertEquals(both, second.calls)
    }

    @Test
    fun initCostTakesOutThePluginDownload() {
        // A fresh host per call, and the static timestamps are overwritten after init is requested
        // but before settle, so the result event is computed from them. Worked case: init 2000 ms
        // ago, download from 1800 to 1300 ms ago. duration2 is then 1800 - 1300 = 500, and
        // duration about 2000 - 500 = 1500, with up to 100 ms allowed for the run.
        fun initResult(initAgo: Long, downloadFromAgo: Long, downloadToAgo: Long): org.json.JSONObject {
            host = ExampleHost("10086")
            host.service.initLiveBroadcast(LiveBroadcastInitConfig(), game, game)
            val now = System.currentTimeMillis()
            LiveBroadcastService.startInitTime = now - initAgo
            LiveBroadcastService.startDownLoadTime = now - downloadFromAgo
            LiveBroadcastService.endDownLoadTime = now - downloadToAgo
            host.settle()
            return host.event("osdk_broadcast_init_result")
        }
        val taken = initResult(2000, 1800, 1300)
        assertEquals(500, taken.getLong("duration2"))
        assertTrue(taken.getLong("duration") in 1500..1600)
        // The download runs from 5000 to 1000 ms ago, 4000 ms, more than the 2000 ms init. So
        // duration2 is expected to be 0, with the times written into fail_msg.
        val tooLong = initResult(2000, 5000, 1000)
        assertEquals(0, tooLong.getLong("duration2"))
        assertTrue(tooLong.getString("fail_msg").contains("startLoadTime:"))
    }

    @Test
    fun ppeModeSendsTheHeaderAndLocalChannel() {
        // commit writes the debug prefs synchronously before init reads them; PPE on should put
        // the header value into initExtra and switch the channel to local_test.
        host.app.getSharedPreferences(DebugUtils.DEBUG_SP, 0).edit()
            .putBoolean(DebugUtils.PPE_OPEN_KEY, true).putString(DebugUtils.PPE_HEADER_KEY, "ppe_live").commit()
        init()
        assertEquals(mapOf("tob_broadcast_ppe_channel" to "ppe_live"), DouyinBroadcastApi.getConfig().initExtra)
        assertEquals("local_test", DouyinBroadcastApi.getConfig().channel)
    }

    @Test
    fun pluginStateReachesTheGame() {
        host.service.setPluginStateListener(game)
        init()
        // loadPlugin reports 1 and 9 only while the plugin file is not installed, and before
        // onInitializeSuccess, so both precede init success; the start time must be positive and
        // no later than the end.
        assertEquals(listOf("plugin 1 download_start", "plugin 9 download_finish", "init success"), game.calls)
        assertTrue(LiveBroadcastService.startDownLoadTime in 1..LiveBroadcastService.endDownLoadTime)
    }

    @Test
    fun authDelegateUsesCachedThenRefreshedTokens() {
        init()
        val delegate = DouyinBroadcastApi.getConfig().authInfoDelegate
        val answers = mutableListOf<String>()
        val callback = object : IAuthInfoDelegate.IAuthCallback {
            override fun onSuccess(token: Token) {
                answers.add("${token.accessToken} ${token.openId}")
            }

            override fun onFailed(code: Int, msg: String) {
                answers.add("failed $code $msg")
            }
        }
        // Two gets in a row should give the same cached token and updateAuthInfo a new one. After
        // sign-out a get gives the auth service's -3001 failure wrapped as -1023.
        delegate.getAuthInfo(callback)
        delegate.getAuthInfo(callback)
        delegate.updateAuthInfo(callback)
        host.auth.signOut()
        delegate.getAuthInfo(callback)
        assertTrue(answers[0].endsWith(" ${host.openId}"))
        assertEquals(answers[0], answers[1])
        assertNotEquals(answers[1], answers[2])
        assertEquals("failed -1023 no account is signed in, code: -3001", answers[3])
    }

    @Test
    fun startGoesOnLiveWithTheAuthCost() {
        // Delegates to the real auth service but sleeps 30 ms first, so the start result's
        // duration2, the auth cost, must be at least 30.
        val slowAuth = object : IAwemeAuthInnerService by host.auth {
            override fun runWithUpdateDouYinAuthInfo(scopes: List<String>, callback: IAwemeAuthInnerService.AuthInfoCallback) {
                Thread.sleep(30)
                host.auth.runWithUpdateDouYinAuthInfo(scopes, callback)
            }
        }
        ServiceManager.registerService(IAwemeAuthInnerService::class.java, slowAuth)
        init()
        startOnLive()
        // calls[0] is init success, then Prepare, OnLive and online; isContinue is false because
        // confirm found no open room for this openId.
        assertEquals("state LiveBroadcastStatePrepare", game.calls[1])
        assertEquals("state LiveBroadcastStateOnLive", game.calls[2])
        assertTrue(Regex("online RoomInfo\\(roomId=\\d+, pushUrl=rtmp://localhost/.+, isContinue=false\\)").matches(game.calls[3]))
        val result = host.event("osdk_broadcast_start_result")
        assertEquals("success", result.getString("result"))
        assertTrue(result.getLong("duration2") >= 30)
    }

    @Test
    fun startFailures() {
        // Set without init, so the not-initialised error still has a listener to reach.
        host.service.setLiveSdkBroadcastListener(game)
        host.service.startLive(activity)
        assertEquals("error -1002 LIVE_SDK_NOT_INIT", game.calls.last())
        init()
        host.service.startLive(activity)
        // The first start leaves a pending dialog in Prepare, so this second one is refused with
        // LIVE_NOT_OFFLINE.
        host.service.startLive(activity)
        assertEquals("error -1022 LIVE_NOT_OFFLINE", game.calls.last())
        // Cancelling the pending dialog returns the state to Offline and should log the start
        // result with fail_status -1024.
        DouyinBroadcastApi.cancel()
        assertEquals(BroadcastState.LiveBroadcastStateOffline, host.service.getCurrentLiveState())
        assertEquals(-1024, host.event("osdk_broadcast_start_result").getInt("fail_status"))
        host.auth.signOut()
        // With no account the token request fails, reaching the game as -1023 and resetting the
        // state to Offline.
        host.service.startLive(activity)
        assertEquals(listOf("error -1023 LIVE_AUTH_FAIL: -1023, no account is signed in, code: -3001",
            "state LiveBroadcastStateOffline"), game.calls.takeLast(2))
        // startGameBroadcastWithDialog rejects a finishing activity with ERROR_CANNOT_ATTACH
        // before any auth; the game gets it as -1020 LIVE_START_ERROR, then Offline.
        activity.finish()
        host.service.startLive(activity)
        assertTrue(game.calls[game.calls.size - 2].startsWith("error -1020 LIVE_START_ERROR: 20001, the dialog can't attach"))
        assertEquals("state LiveBroadcastStateOffline", game.calls.last())
    }

    @Test
    fun stopEndsTheBroadcastOnce() {
        init()
        startOnLive()
        host.service.stopLive()
        host.settle()
        assertEquals(listOf("stop LiveBroadcastStopTypeNormal", "state LiveBroadcastStateOffline"), game.calls.takeLast(2))
        // turnOffBroadcast also fires onEvent(1) on the open dialog, so this checks that the
        // module reports one stop, not one for the call and another for that event.
        assertEquals(1, game.calls.count { it.startsWith("stop") })
        val result = host.event("osdk_broadcast_stop_result")
        assertEquals("success", result.getString("result"))
        assertEquals("api", result.getString("source"))
    }

    @Test
    fun stopsFromTheBroadcastSideAndWhenOffline() {
        init()
        // Each pair is an action and its expected stop type, logged stop_type and source:
        // endLive(2) gives Forbidden and 1, endLive(1) Other and 999, close Normal and 0 with
        // source click. Every action removes the openId's room, so each round opens a new one.
        val stops = listOf<Pair<() -> Unit, String>>(
            { DouyinBroadcastApi.endLive(2) } to "LiveBroadcastStopTypeForbidden 1 msg",
            { DouyinBroadcastApi.endLive(1) } to "LiveBroadcastStopTypeOther 999 msg",
            { DouyinBroadcastApi.close() } to "LiveBroadcastStopTypeNormal 0 click")
        for ((stop, expected) in stops) {
            startOnLive()
            stop()
            val result = host.event("osdk_broadcast_stop_result")
            val type = game.calls.last { it.startsWith("stop ") }.removePrefix("stop ")
            assertEquals(expected, "$type ${result.getInt("stop_type")} ${result.getString("source")}")
            assertEquals(BroadcastState.LiveBroadcastStateOffline, host.service.getCurrentLiveState())
        }
        // Once offline, stopLive is expected to do nothing: no callback and no analytics event.
        val calls = game.calls.size
        val events = host.events().size
        host.service.stopLive()
        host.settle()
        assertEquals(calls, game.calls.size)
        assertEquals(events, host.events().size)
    }

    @Test
    fun stateIsOfflineBeforeAnyStartThenTheCores() {
        assertEquals(BroadcastState.LiveBroadcastStateOffline, host.service.getCurrentLiveState())
        init()
        // No settle between steps: the state should change as soon as startLive and confirm
        // return.
        host.service.startLive(activity)
        assertEquals(BroadcastState.LiveBroadcastStatePrepare, host.service.getCurrentLiveState())
        DouyinBroadcastApi.confirm()
        assertEquals(BroadcastState.LiveBroadcastStateOnLive, host.service.getCurrentLiveState())
    }

    @Test
    fun signOutBeforeInitIsAppliedThenAfterInitRefusesTheStop() {
        host.auth.signOut()
        host.auth.signIn(host.openId)
        init()
        // A sign-out recorded before init, followed by sign-in, is expected to be cleared by init.
        assertFalse(signOutCached())
        startOnLive()
        val room = game.calls.last().substringAfter("roomId=").substringBefore(",")
        host.auth.signOut()
        // After init, signing out no longer sets the cached flag.
        assertFalse(signOutCached())
        // turnOffBroadcast answers STATUS_NOT_LOGGED_IN only when its token is null, so sign-out
        // must have cleared the token. The game still gets an error, then a Normal stop and
        // Offline.
        host.service.stopLive()
        host.settle()
        assertEquals(listOf("error -1010 LIVE_STOP_ERROR: not logged in", "stop LiveBroadcastStopTypeNormal",
            "state LiveBroadcastStateOffline"), game.calls.takeLast(3))
        assertEquals(DouyinBroadcastApi.STATUS_NOT_LOGGED_IN, host.event("osdk_broadcast_stop_result").getInt("fail_status"))

        host.auth.signIn(host.openId)
        // The room was never turned off, so the same openId signing back in and confirming resumes
        // it: same roomId, isContinue true, is_continue 1.
        startOnLive()
        assertTrue(game.calls.last().startsWith("online RoomInfo(roomId=$room,"))
        assertTrue(game.calls.last().endsWith("isContinue=true)"))
        assertEquals(1, host.event("osdk_broadcast_start_result").getInt("is_continue"))
    }

    @Test
    fun analyticsFollowEachStep() {
        init()
        startOnLive()
        host.service.stopLive()
        host.settle()
        // Each call logs a start event, then a result event, in call order.
        assertEquals(listOf("osdk_broadcast_init", "osdk_broadcast_init_result", "osdk_broadcast_start",
            "osdk_broadcast_start_result", "osdk_broadcast_stop", "osdk_broadcast_stop_result"), host.events())
    }

    @Test
    fun dispatcherKeepsCallbacksOnlyWhileInitContinues() {
        val kept = Recorder()
        val dropped = Recorder()
        BroadcastInitDispatcher.addCallBack(kept)
        // Adding the same callback twice is expected to register it once, since kept sees each
        // result a single time.
        BroadcastInitDispatcher.addCallBack(kept)
        // A failure with the third argument true keeps callbacks for the later success, which then
        // empties the list. dropped, added afterwards, gets only the next plain failure, which
        // also empties the list, so the last success reaches no one.
        BroadcastInitDispatcher.onFail(-1001, "a", true)
        BroadcastInitDispatcher.onSuccess()
        BroadcastInitDispatcher.addCallBack(dropped)
        BroadcastInitDispatcher.onFail(-1005, "b")
        BroadcastInitDispatcher.onSuccess()
        assertEquals(listOf("init fail -1001 a", "init success"), kept.calls)
        assertEquals(listOf("init fail -1005 b"), dropped.calls)
    }
}
