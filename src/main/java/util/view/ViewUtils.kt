/*
 * Renders a view into a bitmap, extracts one lettered section from a sketch string, and reads
 * night mode from the configuration.
 */
package util.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.EditText
import app.util.UiUtils
import logging.Logger

fun captureView(view: View): Bitmap {
    // createBitmap throws when the width or height is zero, as it is before layout; it runs
    // before the caret is hidden, so a throw leaves the caret as it was.
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    if (view is EditText) {
        view.isCursorVisible = false
        // The caret is hidden and the selection moved to 0 so neither is drawn; the caret is
        // restored afterwards, but the selection stays at 0.
        view.setSelection(0)
    }

    val canvas = Canvas(bitmap)
    val bgDrawable: Drawable? = view.getBackground()
    // The background is painted first, or the canvas is filled white when there is none, so the
    // new ARGB_8888 bitmap has no transparent areas left.
    if (null != bgDrawable) {
        bgDrawable.draw(canvas)
        Logger.instance.log("bgDrawable.draw(canvas);")
    } else canvas.drawColor(Color.WHITE)

    view.draw(canvas)
    if (view is EditText) view.isCursorVisible = true

    return bitmap
}

fun extractLetterText(sketch: String, sourceLetter: String): String {
    var letter: String = ""
    try {
        // A header is "@", the letter, then the separator; for "@A" + separator + " hi " +
        // "@B...", letter A yields "hi".
        val letterHeader = "@$sourceLetter" + UiUtils.LINE_SEPARATOR
        Logger.instance.log("letterHeader: %s", letterHeader)

        // A sketch without the header holds no text for the letter.
        if (letterHeader !in sketch) return ""
        val letterStart = sketch.indexOf(letterHeader) + letterHeader.length
        // The search begins after the header, so the header's own "@" is skipped; any "@" in the
        // text ends the section early.
        var letterEnd: Int = sketch.indexOf("@", letterStart)
        Logger.instance.log("letterStart=%d, letterEnd=%d", letterStart, letterEnd)

        if (-1 == letterEnd) {
            letterEnd = sketch.length
            Logger.instance.log("letterEnd=%d", letterEnd)
        }

        letter = sketch.substring(letterStart, letterEnd).trim()
        if (letter.startsWith("[")) {
            val widthEnd: Int = letter.indexOf("]\n")
            // The width is parsed only to be logged: "[40]\nabc" leaves "abc". Without "]\n",
            // widthEnd is -1, substring throws, and the catch returns the trimmed text with its
            // bracket still in place.
            val width: Int = letter.substring(1, widthEnd).toInt()
            Logger.instance.log("[width] %s", width)

            letter = letter.substring(widthEnd + 1).trim()
        }
    } catch (ex: Exception) {}

    return letter
}

@Suppress("unused")
fun isNightMode(context: Context): Boolean {
    // A null resources or configuration gives a null mode, which compares unequal and reports
    // false.
    val nightMode = context.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK);
    return nightMode == Configuration.UI_MODE_NIGHT_YES;
}
