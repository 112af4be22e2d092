package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextRendererTest {

    @Test
    public void drawsTheLetterInTheFillTextWithItsIndentRemoved() {
        TextRenderer.setFillText("#");
        String[] rows = new TextRenderer().render("L").split("\n");

        // an L: a stem of equal rows, then the widest row, the foot
        String stem = rows[0];
        assertTrue(stem.matches("#+"));
        for (int i = 0; i < rows.length - 1; i++) {
            assertEquals(stem, rows[i]);
        }
        String foot = rows[rows.length - 1];
        assertTrue(foot.matches("#+") && foot.length() > stem.length());

        // the fill text is taken literally
        TextRenderer.setFillText("$");
        assertEquals(String.join("\n", rows), new TextRenderer().render("L").replace("$", "#").trim());
    }
}
