/*
 * Calls Throwable.addSuppressed through a Method looked up once by reflection, so nothing is
 * attached when the lookup finds no method. It also supplies the reporter, which a subclass may
 * override.
 */
package app.suppression

import java.lang.reflect.Method
import reporting.DefaultSuppressionReporter
import reporting.SuppressionReporter

open class SuppressedHelper {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // The ?. call skips the invoke when the lookup found nothing, so exception is then
        // silently dropped.
        ThrowableMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createReporter(): SuppressionReporter = DefaultSuppressionReporter()

    // Looked up by reflection, as these methods are missing on older runtimes
    private object ThrowableMethods {
        @JvmField
        val addSuppressedMethod: Method?
        @JvmField
        val getSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            addSuppressedMethod = throwableMethods
                .find { it.name == "addSuppressed" && it.parameterTypes.firstOrNull() == Throwable::class.java }
            getSuppressedMethod = throwableMethods
                .find { it.name == "getSuppressed" }
        }
    }
}
