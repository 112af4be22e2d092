package app.parse

object RangeParser {

    /** The comma-separated numbers of the text, in order, e.g. "1488,1514" gives [1488, 1514]. */
    fun parse(text: String): List<Int> = text.split(",").map { it.trim().toInt() }
}
