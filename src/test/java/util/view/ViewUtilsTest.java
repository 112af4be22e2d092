/*
 * Checks that extractLetterText returns the rows under a letter's "@" heading up to the next
 * heading, without the bracketed width line. A letter with no section gives an empty string.
 */
package util.view;

import static org.junit.Assert.assertEquals;

import app.util.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    @Test
    public void extractsTheLetterSectionWithoutItsWidthLine() {
        String n = UiUtils.LINE_SEPARATOR;
        String sketch = "@A" + n + "[5]\n_Z_\nZ_Z\n" + "@B" + n + "ZZ\nZZ\n";

        assertEquals("_Z_\nZ_Z", ViewUtilsKt.extractLetterText(sketch, "A"));
        assertEquals("ZZ\nZZ", ViewUtilsKt.extractLetterText(sketch, "B"));
        assertEquals("", ViewUtilsKt.extractLetterText(sketch, "C"));
    }
}
