/*
 * Passes a String value through unchanged, as the identity case of Converter.
 */
package app.variables

import errors.ErrorCollectors
import expressions.LetterRepository

class StringConverter(
    errorCollectors: ErrorCollectors,
    expressionsRuntimeProvider: LetterRepository
) :
    Converter<String>(errorCollectors, expressionsRuntimeProvider) {
    override fun convert(value: String): String {
        return value
    }
}
