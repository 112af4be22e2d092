/*
 * Shows list entries with an icon added after their text, skipping entries whose indices appear in
 * a styled attribute. The constructor parses those indices once; decorateEntries loads and tints
 * one icon and wraps each remaining entry in an image span; k chooses between d() and i() using
 * h() and the same index list.
 */
package ui.preference

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.AttributeSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.zipoapps.premiumhelper.R
import com.zipoapps.premiumhelper.ui.preferences.PreferenceHelper

class IconListPreference(
    private val context: Context,
    attrs: AttributeSet?
): PreferenceHelper(
    context,
    attrs
) {
    /**
     * List of indices of entries, for which, icon should not be set
     */
    var excludedIndices: List<Int>? = null
        private set

    init {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.PremiumPreference)
        try {
            // A value such as "1, 3" becomes [1, 3]; a missing attribute leaves the list null, and
            // an item that isn't an integer makes toInt throw out of the constructor after finally
            // has recycled the array.
            excludedIndices = typedArray.getString(R.styleable.R1)?.split(",")
                ?.map { it.trim().toInt() }
        } finally {
            typedArray.recycle()
        }
    }

    override fun k() {
        // i() runs only when h() is false and the list is null or empty; in every other case d()
        // runs.
        if (!h() && (excludedIndices == null || excludedIndices!!.isEmpty()))  return i()

        d()
    }

    fun decorateEntries(entries: Array<CharSequence>): Array<CharSequence> {
        // Entries come back unchanged when h() is true or the list was set but holds no indices; a
        // null list excludes nothing, so every entry gets the icon.
        if (h() || excludedIndices != null && excludedIndices!!.isEmpty()) return entries
        // A result of -1 from f() selects the fallback drawable.
        val iconId = if (f() != -1) f() else R.drawable.a

        val icon = ResourcesCompat.getDrawable(context.resources, iconId, context.theme)
            ?: throw IllegalStateException("Cannot load icon")

        // Bounds are in pixels, so the icon is 48 by 48 at any density; the one Drawable is shared
        // by every span built below.
        icon.setBounds(0, 0, 48, 48)

        g()?.let {
            // The tint starts as g()'s current text color and is replaced by e()'s default color
            // when e() is non-null; with g() null the icon stays untinted.
            var selectedColor = it.currentTextColor
            e()?.let { colorList ->
                selectedColor = colorList.defaultColor
            }
            DrawableCompat.setTint(icon, selectedColor);
        }

        return entries.mapIndexed { i: Int, entry: CharSequence ->
            if (excludedIndices != null && excludedIndices!!.contains(i)) {
                entry
            } else {
                SpannableString("$entry   ").apply {
                    // Three spaces are appended and the icon replaces the middle one: "Dark"
                    // becomes length 7, and the span covers index 5 up to 6.
                    setSpan(ImageSpan(icon, ImageSpan.ALIGN_BASELINE), length - 2, length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }.toTypedArray()
    }

}
