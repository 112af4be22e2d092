package emoji

import java.util.Locale

object EmojiHelper {

    /** The text without its last character; empty text stays empty. */
    @JvmStatic
    fun removeLastChar(text: String): String = text.dropLast(1)

    /** A language name as the key it is stored under, e.g. "Old English" gives "old_english". */
    @JvmStatic
    fun toKey(name: String): String = name.trim().lowercase(Locale.ROOT).replace(Regex("\\s+"), "_")
}
