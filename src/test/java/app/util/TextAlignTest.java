package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextAlignTest {

    private static final String H = "\u200A"; // hair space, counted as 1 px; a space counts 3 px

    private static String sp(int n) {
        return " ".repeat(n);
    }

    /** A pad of spaces then hair spaces that stands for the whole pixels of width px. */
    private static void assertPad(float px, String pad) {
        assertTrue(pad, pad.matches(" *" + H + "{0,2}"));
        int spaces = pad.replace(H, "").length();
        assertEquals((int) px, 3 * spaces + pad.length() - spaces);
    }

    @Test
    public void replacesMatchesInCycleByCounterOrByProvider() {
        assertEquals("ababa", TextAlign.replaceMatchesCycled("xxxxx", "x", false, "a", "b"));
        assertTrue(TextAlign.replaceMatchesCycled("x-x-x", "x", true, "a", "b").matches("[ab]-[ab]-[ab]"));
        assertEquals("c-c", TextAlign.replaceMatchesIndexed("x-x", "x", 5, "a", "b", "c"));
        assertEquals("x-x", TextAlign.replaceMatchesIndexed("x-x", "x", 5));
        assertEquals("a  b", TextAlign.replaceWith("a2b", "\\d", ScriptDetector.spaceProvider));
    }

    @Test
    public void reversesEachLineButNotTheLettersOfAFlag() {
        assertEquals("😀ba\n🇺🇸x🇮🇱\n", TextAlign.reverseLines("ab😀\n🇮🇱x🇺🇸"));
    }

    @Test
    public void padsEachLineUpToTheWidth() {
        // 14 px missing: 4 spaces and 2 hair spaces; a wider line is left alone
        assertEquals(sp(4) + H + H + "\nWWWWWW\n", TextAlign.padToWidth("\nWWWWWW", 14.5f));

        float width = new Paint().measureText("WWWWWW");
        String padded = TextAlign.padToWidth("a", width);
        assertTrue(padded.startsWith("a") && padded.endsWith("\n"));
        assertPad(width - new Paint().measureText("a"), padded.substring(1, padded.length() - 1));
    }

    @Test
    public void appendsTheRowsOfANewLetterToTheOldOnes() {
        // the first letter stands alone, each row with a 4-space tail
        assertEquals("ab    \ncd    \n", TextAlign.appendLines("", "ab\ncd", 7f, false));
        // a "\n" letter is a space: 5 spaces on every row
        assertEquals("ab     \ncd     \n", TextAlign.appendLines("ab\ncd", "\n", 7f, false));
        // a row the new letter lacks is its width, 7 px: 2 spaces and a hair space
        assertEquals("abX\ncd  " + H + "\n", TextAlign.appendLines("ab\ncd", "X", 7f, false));
        assertEquals("abX    \ncd  " + H + "    \n", TextAlign.appendLines("ab\ncd", "X", 7f, true));
        // a row the old letters lack is the width of their first row
        String[] rows = TextAlign.appendLines("ab", "X\nY", 7f, false).split("\n");
        assertEquals(2, rows.length);
        assertEquals("abX", rows[0]);
        assertTrue(rows[1].endsWith("Y"));
        assertPad(new Paint().measureText("ab"), rows[1].substring(0, rows[1].length() - 1));
    }

    @Test
    public void turnsSpaceRunsIntoCodesAndCodesIntoSpaces() {
        // encodeSpacesAsDigits writes spaces as codes, decodeSpacedDigits spaces the codes out
        assertEquals("x_2y1.__", TextAlign.encodeSpacesAsDigits("x" + sp(7) + "y " + H + sp(10)));
        // hair spaces move behind the spaces that follow them
        assertEquals("x" + sp(7) + "y" + sp(11) + H, TextAlign.decodeSpacedDigits("x_2y1.__"));
        // three dots are one space
        assertEquals("a " + H + "b", TextAlign.decodeSpacedDigits("a....b"));
    }

    @Test
    public void alignLinesRemovesTheCommonIndentAndMirrorsTheRest() {
        assertEquals("3ab3\ncd", TextAlign.alignLines("_1ab\n3cd"));
        // indents 12 and 1: 11 left, written "__1" on both sides; the old tail code is dropped
        assertEquals("__1ab__1\ncd", TextAlign.alignLines("__2ab2\n1cd1"));
        // a row starting with a marker means the text is aligned already
        assertEquals("Zab\n3cd", TextAlign.alignLines("Zab\n3cd\n"));
    }

    @Test
    public void splitsEmojisKeepingFlagsAndJoinedSequencesWhole() {
        assertEquals(Arrays.asList("😀", "😍"), TextAlign.splitEmojis("😀😍"));
        assertEquals(Arrays.asList("🇮🇱", "🇺🇸"), TextAlign.splitEmojis("🇮🇱🇺🇸"));
        // U+1F5FD shares its low surrogate with a flag letter but is no flag letter
        assertEquals(Arrays.asList("🗽", "😀"), TextAlign.splitEmojis("🗽😀"));
        assertEquals(Arrays.asList("😀", "😍"), TextAlign.splitEmojis("😀\uFE0F😍"));
        List<String> family = TextAlign.splitEmojis("👨\u200D👩\u200D👧");
        assertEquals(1, family.size());
        assertEquals("👨👩👧", family.get(0).replace("\u200D", ""));
    }
}
