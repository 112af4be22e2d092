package app.variables

import core.Disposable
import data.Variable

internal interface VariableObservable {

    /**
     * Observes the variable named [variableName] with [observer].
     */
    fun observe(variableName: String, observer: (Variable) -> Unit): Disposable
}
