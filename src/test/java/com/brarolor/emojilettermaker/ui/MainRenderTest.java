/*
 * Checks what MainActivity draws in its output for given letters and emojis, and the parsing rules
 * that drawing rests on. Each expected block comes from the shipped letter files through
 * MainScreenTest's block helper, and stack lays blocks out in the vertical order that render is
 * compared against. Preferences decide the file (small, thin or default), how emojis are spread
 * over a letter, and whether blocks stand side by side. A custom sketch in sketch_table marked
 * used takes the place of the shipped one. The last tests exercise extractLetterSection directly
 * and the layout of rows split by vertical bars.
 */
package com.brarolor.emojilettermaker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Paint;

import com.brarolor.emojilettermaker.R;
import com.brarolor.emojilettermaker.database.SketchDatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The letters drawn in the emojis, and the rules that drawing rests on. */
public class MainRenderTest extends MainScreenTest {

    /**
     * Single-code-point emojis, so each takes one place in the emoji field.
     */
    private static final String A = "😀", B = "😍", C = "🌵";

    /** Blocks one under the other, each followed by a blank row (a space is an empty block). */
    private static List<String> stack(List<String>... blocks) {
        List<String> rows = new ArrayList<>();
        for (List<String> block : blocks) {
            rows.addAll(block);
            rows.add("");
        }
        rows.add("");
        return rows;
    }

    @Test
    public void eachLetterIsItsShippedSketchInItsOwnEmojiAndASpaceBreaksTheLine() {
        launch();
        // Letters and emojis pair by position: L with A, the space with the space, 7 with B and ש
        // with C. Each letter is drawn from the file of its script.
        List<String> expected = stack(block("english.txt", "L", A), List.of(),
                block("numbers.txt", "7", B), block("hebrew.txt", "ש", C));
        assertEquals(expected, render("L 7ש", A + " " + B + C));

        // Emptying either field empties the output.
        emojis.setText("");
        assertEquals("", output.getText().toString());
        render("L", A);
        letters.setText("");
        assertEquals("", output.getText().toString());
    }

    @Test
    public void punctuationCyrillicAndGreekDrawFromTheirOwnFiles() {
        launch();
        List<String> drawn = render("!Жλ", A);
        assertEquals(stack(block("punctuations.txt", "!", A), block("russian.txt", "Ж", A),
                block("greek.txt", "λ", A)), drawn);
        assertTrue(drawn.get(0).contains(A));
        assertFalse(output.getText().toString(), output.getText().toString().contains("Exception"));
    }

    @Test
    public void sizeAndThicknessPickTheFileAndTheEmojiSettingsTheirOrder() {
        prefs().edit().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_size), false).commit();
        launch();
        // With the large setting off, "g" is drawn from the G block of the small file, so lower
        // case takes the capital's section.
        assertEquals(stack(block("small/small_english.txt", "G", A)), render("g", A));

        prefs().edit().putBoolean(activity.getString(R.string.pref_size), true)
                .putBoolean(activity.getString(R.string.pref_thickness), false)
                .putBoolean(activity.getString(R.string.enable_single_emoji_per_each_letter), false).commit();
        // Request code 123 is the settings return, which makes the activity re-read the changed
        // preferences.
        activity.onActivityResult(123, MainActivity.RESULT_OK, null); // back from the settings
        idle();
        // several emojis per letter, in turn through the markers
        StringBuilder cycled = new StringBuilder();
        int marker = 0;
        for (char c : String.join("\n", block("thin/thin_english.txt", "E", "Z")).toCharArray()) {
            cycled.append(c == 'Z' ? (marker++ % 2 == 0 ? A : B) : String.valueOf(c));
        }
        assertEquals(stack(List.of(cycled.toString().split("\n"))), render("E", A + B));

        prefs().edit().putBoolean(activity.getString(R.string.enable_random_multiple_emojis), true).commit();
        activity.onActivityResult(123, MainActivity.RESULT_OK, null);
        idle();
        // Random choice can't be compared exactly, so only the row count and the allowed
        // characters are checked.
        List<String> random = render("E", A + B + C);
        assertEquals(stack(block("thin/thin_english.txt", "E", A)).size(), random.size());
        for (String row : random) {
            assertTrue(row, row.matches("(" + A + "|" + B + "|" + C + "| )*"));
        }
    }

    @Test
    public void aCustomSketchMarkedUsedReplacesTheShippedOne() {
        // as the sketch editor saves one in the default (large, thick) mode
        ContentValues values = new ContentValues();
        // The unicode column holds the letter's code point, 76 for L.
        values.put("unicode", (int) 'L');
        values.put("letter", "L");
        values.put("language", "english");
        values.put("large_thick_sketch", "@L\n[40]\nZ2Z\nN.Z3\n"); // header and width line, as saved
        values.put("large_thick_used", "true");
        new SketchDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .insertWithOnConflict("sketch_table", null, values, 0);
        launch();
        // markers, gaps, dots (hair spaces) and digits (that many spaces) filled in
        assertEquals(stack(List.of(A + "  " + A, spacer(A) + "\u200a" + A)), render("L", A));
    }

    @Test
    public void aJoinedEmojiIsDrawnAsTypedWithOneJoiner() {
        launch();
        // Man, zero-width joiner, laptop: one emoji made of several code points, which takes a
        // single emoji place.
        String coder = "👨\u200D💻";
        // C still pairs with B, which shows the joined emoji used one place.
        assertEquals(stack(block("english.txt", "A", coder), block("english.txt", "B", C)), render("AB", coder + C));
    }

    // the rules

    @Test
    public void aLettersSectionRunsFromItsHeaderToTheNextWithoutTheWidthLine() {
        // Two sections: A with a [30] width line and a blank row after it, and B with no width
        // line.
        String file = "@A\n[30]\nZZ\n\n@B\nZ_Z\n";
        // Only the letter's rows come back: no header, no width line and no trailing blank.
        assertEquals("ZZ", MainActivity.extractLetterSection(file, "A"));
        assertEquals("Z_Z", MainActivity.extractLetterSection(file, "B"));
    }

    @Test
    public void verticalBarsStartNewRowsOfBlocksSetSideBySideAndPadded() {
        prefs().edit().putBoolean("orientation", true).commit();
        launch();
        List<String> rows = render("LI|E", A + B);
        List<String> l = block("english.txt", "L", A), i = block("english.txt", "I", B);
        List<String> e = block("english.txt", "E", A);
        // L's rows, two blank rows after the bar, E's rows, then one trailing blank row.
        assertEquals(l.size() + 2 + e.size() + 1, rows.size());
        // I's rows start where L's widest row (padded, and 4 spaces on) ends
        Paint p = new Paint();
        for (int r = 0; r < l.size(); r++) {
            String row = rows.get(r);
            assertTrue(row, row.startsWith(l.get(r)) && row.endsWith(i.get(r).trim()));
            assertEquals(row, p.measureText(l.get(l.size() - 1) + "    " + i.get(r)), p.measureText(row), 1.5f);
        }
        assertEquals(List.of("", ""), rows.subList(l.size(), l.size() + 2));
        assertEquals(e, rows.subList(l.size() + 2, rows.size() - 1));
    }
}
