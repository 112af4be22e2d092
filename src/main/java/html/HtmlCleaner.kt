package html

object HtmlCleaner {

    /** The line without its HTML tags, except <br> and <hr>, which the caller turns into line breaks. */
    @JvmStatic
    fun clean(line: String): String = line.replace(Regex("<(?!(br|hr)>)[^>]*>"), "")
}
