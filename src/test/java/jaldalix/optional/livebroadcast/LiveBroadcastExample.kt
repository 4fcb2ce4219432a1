/*
 * Walks one broadcast end to end under Robolectric. ExampleHost sets up the services the module
 * needs and registers it, and Recorder plays the game by logging each callback. The run registers
 * the plugin listener before init so the download events are seen. It settles after every step
 * that may finish later. It plays the user's part by answering the start dialog with
 * DouyinBroadcastApi.confirm while the state is Prepare. The unit tests in the same package reuse
 * ExampleHost and Recorder.
 */
package jaldalix.optional.livebroadcast

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.bytedance.android.openlive.broadcast.DouyinBroadcastApi
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK
import com.bytedance.ttgame.tob.common.host.base.api.core.CoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.aweme.AwemeAuthInnerService
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeAuthInnerService
import com.bytedance.ttgame.tob.optional.livebroadcast.api.BroadcastInitCallBack
import com.bytedance.ttgame.tob.optional.livebroadcast.api.BroadcastState
import com.bytedance.ttgame.tob.optional.livebroadcast.api.BroadcastStopType
import com.bytedance.ttgame.tob.optional.livebroadcast.api.ILiveBroadcastService
import com.bytedance.ttgame.tob.optional.livebroadcast.api.IPluginStateListener
import com.bytedance.ttgame.tob.optional.livebroadcast.api.LiveBroadcastInitConfig
import com.bytedance.ttgame.tob.optional.livebroadcast.api.RoomInfo
import com.bytedance.ttgame.tob.optional.livebroadcast.impl.LiveBroadcastService
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The start: does the host's part (the game SDK that loads this module), then makes a game's calls.
 * Run alone with `mvn -B test -Dtest=LiveBroadcastExample`; `-Dexample.appId=` sets the app id.
 */
@RunWith(RobolectricTestRunner::class)
class LiveBroadcastExample {
    @Test
    fun run() {
        // Both log lambdas are println, so analytics events and game callbacks interleave in one
        // output in the order they happen.
        val host = ExampleHost(System.getProperty("example.appId", "10086"), ::println)
        val game = Recorder(::println)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // DouyinBroadcastApi.init runs loadPlugin before reporting success, and loadPlugin tells
        // listeners synchronously. A listener registered after init would miss the 1 and 9 events,
        // which loadPlugin only sends while the plugin file is not yet installed.
        host.service.setPluginStateListener(game)
        host.service.initLiveBroadcast(LiveBroadcastInitConfig(), game, game)
        // Init results may still be pending on the disk executor or main looper. A second init
        // before settle is answered LIVE_SDK_INIT_ING, as the tests show.
        host.settle()
        host.service.startLive(activity)
        host.settle()
        // A successful start leaves the state at Prepare until the dialog is answered. confirm
        // reads the dialog and token that DouyinBroadcastApi stores once auth succeeds, so it is
        // only called in that state.
        if (host.service.getCurrentLiveState() == BroadcastState.LiveBroadcastStatePrepare) {
            println("user confirms the broadcast dialog")
            DouyinBroadcastApi.confirm()
        }
        // After settle the recorder should hold a Normal stop followed by the Offline state, so
        // the last print shows LiveBroadcastStateOffline.
        host.service.stopLive()
        host.settle()
        println("state: ${host.service.getCurrentLiveState()}")
    }
}

/**
 * The host's part: registers the core data service (app id, broadcast switch on) and the sign-in
 * module with a signed-in account, marks the common SDK initialised, creates the module, calls
 * onPrepare and registers it as ILiveBroadcastService.
 */
class ExampleHost(appId: String, log: (String) -> Unit = {}) {
    val app: Application = RuntimeEnvironment.getApplication()
    // A random openId per host, because DouyinBroadcastApi keeps open rooms per openId in static
    // fields that outlive one host.
    val openId = "openid-" + UUID.randomUUID()
    val auth = AwemeAuthInnerService()
    // The third argument is the broadcast switch. super.sendLog is still called so the base
    // behaviour that events() and event() read through sentLogs is kept.
    val core = object : CoreDataService(app, appId, true) {
        override fun sendLog(event: String, params: JSONObject) {
            log("event: $event $params")
            super.sendLog(event, params)
        }
    }
    val service: ILiveBroadcastService

    // Every service is registered and the inited flag set before the module is created and
    // prepared, so whatever it looks up then is present. After this, auth.signOut is expected to
    // set the module's cached sign-out flag.
    init {
        ServiceManager.registerService(ICoreDataService::class.java, core)
        // This account supplies the token that the broadcast config's auth delegate hands out; its
        // openId ends each token answer in the auth delegate test.
        auth.signIn(openId)
        ServiceManager.registerService(IAwemeAuthInnerService::class.java, auth)
        GBCommonSDK.setInited(true)
        val module = LiveBroadcastService()
        module.onPrepare(app)
        ServiceManager.registerService(ILiveBroadcastService::class.java, module)
        service = ServiceManager.getService(ILiveBroadcastService::class.java)
    }

    /** Waits for the disk executor, then runs what was posted to the main thread. */
    fun settle() {
        // A no-op task queued on diskIO counts down once the executor reaches it. The wait stops
        // after at most 5 seconds either way, then idling the main looper delivers callbacks
        // posted from that work.
        val done = CountDownLatch(1)
        AppExecutors.getInstance().diskIO().execute { done.countDown() }
        done.await(5, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    // Event names in the order they were sent.
    fun events(): List<String> = core.sentLogs.map { it.key }

    // Parameters of the latest event with that name; Kotlin's last throws NoSuchElementException
    // if none was sent.
    fun event(name: String): JSONObject = core.sentLogs.last { it.key == name }.value
}

/** The game's side: keeps every callback it gets as a line. */
class Recorder(private val log: (String) -> Unit = {}) :
    LiveBroadcastStateListener, BroadcastInitCallBack, IPluginStateListener {
    // One line per callback in arrival order; tests compare these exact strings, so changing a
    // format here changes their expected lists.
    val calls = mutableListOf<String>()

    private fun add(call: String) {
        log(call)
        calls.add(call)
    }

    override fun onSuccess() = add("init success")

    override fun onFail(errCode: Int, errMsg: String?) = add("init fail $errCode $errMsg")

    // RoomInfo prints through the data class toString, which startGoesOnLiveWithTheAuthCost
    // matches with a regex.
    override fun onLiveBroadcastOnLine(roomInfo: RoomInfo?) = add("online $roomInfo")

    override fun onLiveBroadcastStop(type: BroadcastStopType?) = add("stop $type")

    override fun onLiveBroadcastError(errorCode: Int, errMsg: String?) = add("error $errorCode $errMsg")

    override fun onLiveBroadcastStateChange(state: BroadcastState?) = add("state $state")

    override fun onPluginStateChange(eventCode: Int, state: String) = add("plugin $eventCode $state")
}
