package logging

import android.util.Log

/**
 * The app's log: every call writes to android.util.Log under the tag "EmojiApp". A message with
 * arguments is formatted with String.format; one without is written as it is.
 */
object Logger {
    private const val TAG = "EmojiApp"

    /** The logger itself, for callers that hold it as a value. */
    @JvmField
    val instance: Logger = this

    /** The logger itself, for callers that write debug lines through it. */
    @JvmField
    val debug: Logger = this

    private fun format(message: String, args: Array<out Any?>): String =
        if (args.isEmpty()) message else String.format(message, *args)

    @JvmStatic
    fun d(message: String, vararg args: Any?) {
        Log.d(TAG, format(message, args))
    }

    @JvmStatic
    fun i(message: String, vararg args: Any?) {
        Log.i(TAG, format(message, args))
    }

    @JvmStatic
    fun e(message: String, vararg args: Any?) {
        Log.e(TAG, format(message, args))
    }

    @JvmStatic
    fun debug(message: String, vararg args: Any?) = d(message, *args)

    @JvmStatic
    fun error(message: String, vararg args: Any?) = e(message, *args)

    @JvmStatic
    fun info(message: String) = i(message)

    @JvmStatic
    fun log(message: String, vararg args: Any?) = d(message, *args)

    fun warn(message: String, vararg args: Any?) {
        Log.w(TAG, format(message, args))
    }

    @JvmStatic
    fun exception(throwable: Throwable, message: String) {
        Log.e(TAG, message, throwable)
    }

    @JvmStatic
    fun logException(throwable: Throwable) = exception(throwable, throwable.toString())

    @JvmStatic
    fun logThrowable(throwable: Throwable, tag: String) = exception(throwable, tag)
}
