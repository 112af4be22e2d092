/*
 * Mutable list of the eleven names detectScript can return besides non.
 */
package app.util

object ScriptNames {
    @JvmField
    val scriptNames: MutableList<String> = listOf(
        "arabic", "bengali",
        "english", "hebrew",
        "hindi", "greek",
        "latin", "misc",
        "numbers", "punctuations",
        "russian"
    ).toMutableList()
}
