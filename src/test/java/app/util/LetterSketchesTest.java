/*
 * Checks LetterSketches, which reads letter lists, per-letter sketches and a flag list from the
 * app through a Context. getAllLetters returns a script's letters, or "?" for a script it does not
 * list. getSketch picks a letter's sketch using two boolean flags and gives the "empty_sketch"
 * text for an unknown letter or script. getFlags returns one string of flag entries.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LetterSketchesTest {

    /**
     * Robolectric's application, so each lookup reads the app's own resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheLettersOfAListedScript() {
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ", LetterSketches.getAllLetters(context, "english"));
        assertEquals("?", LetterSketches.getAllLetters(context, "klingon"));
    }

    @Test
    public void findsTheSketchFallingBackToTheLargeThickTable() {
        String a = "_ZZZ_\nZ___Z\nZZZZZ\nZ___Z\nZ___Z";
        // Each combination of the two flags yields the same large thick A, whether from its own
        // table or through the fallback.
        assertEquals(a, LetterSketches.getSketch(context, "A", "english", true, true));
        assertEquals(a, LetterSketches.getSketch(context, "A", "english", false, false));
        assertEquals(a, LetterSketches.getSketch(context, "A", "english", true, false));
        // Rows are separated by newlines and an underscore marks a blank cell, as in the
        // five-by-five A above.
        assertEquals("\u05e9\u05e9\u05e9_\n__\u05e9_\n__\u05e9_\n_\u05e9\u05e9_\n\u05e9__\u05e9",
                LetterSketches.getSketch(context, "\u05d2", "hebrew", false, false));
    }

    @Test
    public void givesTheEmptySketchForAnUnknownLetterOrCode() {
        // Z has no sketch in this table, so an unknown letter gives the same marker as an unknown
        // script.
        assertEquals("empty_sketch", LetterSketches.getSketch(context, "Z", "english", true, true));
        assertEquals("empty_sketch", LetterSketches.getSketch(context, "A", "klingon", true, true));
    }

    @Test
    public void joinsTheFlagsWithTheirNativeNames() {
        String flags = LetterSketches.getFlags(context);
        // Each entry is the flag, a colon, the English name and optional colon-separated native
        // names, followed by a comma; the last entry also ends with a comma.
        assertTrue(flags, flags.startsWith("🇮🇱:Israel:ישראל,🇺🇸:United States:usa america,"
                + "🇬🇧:United Kingdom:uk britain england,🇨🇦:Canada,🇫🇷:France,🇩🇪:Germany:Deutschland,"));
        assertTrue(flags, flags.endsWith(",🇧🇷:Brazil:Brasil,🇲🇽:Mexico:México,"));
    }
}
