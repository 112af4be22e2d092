package crash

import android.util.Log

/**
 * The app's crash log: caught exceptions and the screen trail (a key with its value), written to
 * android.util.Log under the tag "CrashLogger".
 */
object CrashLogger {
    private const val TAG = "CrashLogger"

    /** The crash logger itself, for callers that hold it as a value. */
    @JvmField
    val instance: CrashLogger = this

    @JvmStatic
    fun log(throwable: Throwable) {
        Log.e(TAG, throwable.toString(), throwable)
    }

    @JvmStatic
    fun log(key: String, value: String) {
        Log.i(TAG, "$key: $value")
    }

    @JvmStatic
    fun logException(throwable: Throwable) = log(throwable)

    @JvmStatic
    fun report(throwable: Throwable) = log(throwable)
}
