/*
 * Defines the live broadcast error codes, mostly in a block from -1001 down to -1024, plus a code
 * for OSDK not being initialised, and pairs each with a short upper-case name. getErrorMessage is
 * the only lookup into that table.
 */
package jaldalix.optional.livebroadcast

object LiveBroadcastErrorCode {
    const val ERROR_OSDK_NOT_INIT = -200001

    const val ERROR_LIVE_SDK_INIT_ING = -1001
    const val ERROR_LIVE_SDK_NOT_INIT = -1002
    const val ERROR_NO_DELEGATE = -1003
    const val ERROR_LIVE_SDK_INTERNAL_FAIL = -1004
    const val ERROR_LIVE_SWITCH_OFF = -1005

    const val ERROR_LIVE_STOP_ERROR = -1010
    const val ERROR_LIVE_NOT_ONLINE = -1011

    const val ERROR_LIVE_START_ERROR = -1020
    const val ERROR_LIVE_NOT_OFFLINE = -1022
    const val ERROR_LIVE_AUTH_FAIL = -1023
    const val ERROR_LIVE_CANCEL = -1024

    private val ERROR_MESSAGES = mapOf(
        ERROR_OSDK_NOT_INIT to "OSDK_NOT_INIT",
        ERROR_LIVE_SDK_INIT_ING to "LIVE_SDK_INIT_ING",
        ERROR_LIVE_SDK_NOT_INIT to "LIVE_SDK_NOT_INIT",
        ERROR_NO_DELEGATE to "NO_DELEGATE",
        ERROR_LIVE_SDK_INTERNAL_FAIL to "LIVE_SDK_INTERNAL_FAIL",
        ERROR_LIVE_SWITCH_OFF to "LIVE_SWITCH_OFF",
        ERROR_LIVE_STOP_ERROR to "LIVE_STOP_ERROR",
        ERROR_LIVE_NOT_ONLINE to "LIVE_NOT_ONLINE",
        ERROR_LIVE_START_ERROR to "LIVE_START_ERROR",
        ERROR_LIVE_NOT_OFFLINE to "LIVE_NOT_OFFLINE",
        ERROR_LIVE_AUTH_FAIL to "LIVE_AUTH_FAIL",
        ERROR_LIVE_CANCEL to "LIVE_CANCEL"
    )

    /**
     * Looks the code up in the map; for example -1003 gives NO_DELEGATE, while a code not listed,
     * such as -1021, gives an empty string.
     */
    fun getErrorMessage(errorCode: Int): String {
        return ERROR_MESSAGES[errorCode] ?: ""
    }
}
