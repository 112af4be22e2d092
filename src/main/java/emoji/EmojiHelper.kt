package emoji

object EmojiHelper {

    /** The text without its last character; empty text stays empty. */
    @JvmStatic
    fun removeLastChar(text: String): String = text.dropLast(1)
}
