/*
 * Groups fixed integer error codes for live broadcast business failures, plus two plain status
 * values.
 */
package jaldalix.optional.livebroadcast

/**
 * OSDK直播相关的业务错误
 */
object LiveBroadcastBusinessError {
    // error code: -1
    const val UNKNOWN_ERROR = -1

    const val ERROR_BASE = -10000
    const val ERROR_NOT_FOUND = -10001
    const val ERROR_TIMEOUT = -10003
    const val ERROR_CANCELLED = -10004

    const val STATUS_ONE = 1
    const val STATUS_TWO = 2
}
