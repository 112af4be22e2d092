/*
 * Checks that ScriptDetector.detectScript maps text to the name of its script's sketch file. It
 * yields "non" for the emoji case.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScriptDetectorTest {

    @Test
    public void namesTheSketchFileOfTheFirstMatchingScript() {
        Context context = RuntimeEnvironment.getApplication();
        // Each pair holds the input and the expected name. "a1" giving english while "a." gives
        // punctuations shows the scripts are tried in a fixed order, each against the whole text:
        // punctuation before English, English before numbers.
        String[][] cases = {
                {"?", "punctuations"}, {"\u05d0", "hebrew"}, {"a", "english"}, {"\u03b1", "greek"},
                {"\u0915", "hindi"}, {"\u0436", "russian"}, {"\u0628", "arabic"},
                {"\u0985", "bengali"}, {"\u0a85", "gujarati"}, {"7", "numbers"},
                {"\u20ac", "misc"}, {"\u00e9", "latin"}, {"\ud83d\ude00", "non"},
                // the first match anywhere in the text wins
                {"a1", "english"}, {"a.", "punctuations"},
        };
        for (String[] c : cases) {
            // The input doubles as the failure message, so a failing case names itself.
            assertEquals(c[0], c[1], ScriptDetector.detectScript(c[0], context));
        }
    }
}
