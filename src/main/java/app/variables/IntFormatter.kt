/*
 * Converts a numeric value to the base-10 text of its Int value.
 */
package app.variables

import errors.ErrorCollectors
import expressions.LetterRepository

internal class IntFormatter(
    errorCollectors: ErrorCollectors,
    expressionsRuntimeProvider: LetterRepository
) :
    Converter<Any>(errorCollectors, expressionsRuntimeProvider) {
    override fun convert(value: Any): String {
        // Input that is not a Number throws ClassCastException, and fractions are truncated, so
        // 3.9 gives "3".
        return format((value as Number).toInt())
    }

    fun format(value: Int): String {
        return value.toString()
    }
}
