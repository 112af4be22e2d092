/*
 * Reads variables from a shared map and lets callers register declaration observers.
 */
package app.variables

import data.Variable
import util.ObserverList

internal open class VariableProvider(
    private val variables: Map<String, Variable>,
    private val requestObserver: (String) -> Unit,
    private val declarationObservers: ObserverList<(Variable) -> Unit>
) {

    open fun getVariable(name: String): Variable? {
        // The request is reported before the lookup, even for a name that is absent from the map
        // and so returns null.
        requestObserver(name)
        return variables[name]
    }

    open fun addDeclarationObserver(observer: (Variable) -> Unit) {
        declarationObservers.add(observer)
    }
}
