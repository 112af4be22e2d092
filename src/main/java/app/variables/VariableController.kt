/*
 * Owns the shared variable map and observer lists and hands them to a single VariableProvider.
 * Each lookup through that provider is fanned out to every registered request observer.
 */
package app.variables

import android.os.Handler
import android.os.Looper
import data.Variable
import util.ObserverList
import java.util.concurrent.ConcurrentHashMap

internal class VariableController {

    private val mainHandler = Handler(Looper.getMainLooper())

    private val variables = ConcurrentHashMap<String, Variable>()

    private val declarationObservers = ObserverList<(Variable) -> Unit>()

    private val declaredNames = mutableSetOf<String>()

    private val usedNames = mutableSetOf<String>()
    private val requestObservers = ObserverList<(String) -> Unit>()
    private val requestObserver: (String) -> Unit = { variableName ->
        // Copy the observers under the lock, then notify outside of it.
        val observers = synchronized(requestObservers.observers) {
            requestObservers.observers.toList()
        }
        observers.forEach {
            it.invoke(variableName)
        }
    }

    fun getProvider() = provider

    /**
     * Declared after requestObserver, so that field is already set when this initializer runs;
     * getProvider returns this same instance on every call.
     */
    private val provider = VariableProvider(
        variables = variables,
        requestObserver = requestObserver,
        declarationObservers = declarationObservers
    )
}
