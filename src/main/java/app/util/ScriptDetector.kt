/*
 * Maps a letter to the name of its sketch file by testing Unicode character-class regexes in a
 * fixed order, and falls back to "non" when none match. It also exposes a provider that turns a
 * numeric string into that many spaces.
 */
package app.util

import android.content.Context
import com.brarolor.emojilettermaker.R
import logging.Logger

object ScriptDetector {

    @JvmField
    val spaceProvider = object : SpaceProvider {
        // str must parse as an integer, or toInt throws NumberFormatException.
        override fun getSpaces(str: String): String {
            return TextAlign.repeat(str.toInt(), " ")
        }

    }

    // Maps the script of a letter to the name of its sketch file
    @JvmStatic
    fun detectScript(sourceLetter: String, context: Context): String {
        Logger.i("sourceLetter: %s", sourceLetter)
        // Order matters, since containsMatchIn succeeds when any character matches. For example,
        // "a1" returns english because that branch is tested before numbers.
        val sketchFile = when {
            matchesPattern(
                sourceLetter,
                "[\u00a1\u00bf\$%@\\(\\)\\[\\]<>*^`/'\"#?!&.,+=:;_-]"
            ) -> "punctuations"
            matchesPattern(
                sourceLetter,
                "[\u05d0-\u05ea]"
            ) -> "hebrew"
            matchesPattern(
                sourceLetter,
                "[A-Za-z]"
            ) -> "english"
            matchesPattern(
                sourceLetter,
                "[\u0391-\u03a9\u03b1-\u03c9]"
            ) -> "greek"
            // The Hindi class comes from a string resource, which is used directly as the regex
            // pattern.
            matchesPattern(
                sourceLetter,
                context.getString(R.string.hindi_letters)
            ) -> "hindi"
            matchesPattern(
                sourceLetter,
                "[\u0401\u0451\u0410-\u042f\u0430-\u044f]"
            ) -> "russian"
            matchesPattern(
                sourceLetter,
                "[\u060c-\u06ff]"
            ) -> "arabic"
            matchesPattern(
                sourceLetter,
                "[\u0981-\u09e3\u09e6-\u09fa]"
            ) -> "bengali"
            matchesPattern(
                sourceLetter,
                "[\u0a81-\u0ae3\u0ae6-\u0af1]"
            ) -> "gujarati"
            matchesPattern(
                sourceLetter,
                "[0-9]"
            ) -> "numbers"
            matchesPattern(
                sourceLetter,
                "[\u2661\u25c7\u2721\u262a\u271d\u2020\u2022\u20ac\u00a3\u20aa\u272a]"
            ) -> "misc"
            matchesPattern(
                sourceLetter,
                "[\u00c0-\u02af]"
            ) -> "latin"
            else -> "non"
        }

        Logger.i("sketchFile: %s", sketchFile)
        return sketchFile
    }

    private fun matchesPattern(sourceLetter: String, pattern: String): Boolean {
        // A new Regex is built on every call, so one detectScript call may build up to twelve
        // patterns.
        return Regex(pattern).containsMatchIn(sourceLetter)
    }

    interface SpaceProvider {
        fun getSpaces(str: String): String
    }
}
