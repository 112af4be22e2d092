package com.brarolor.emojilettermaker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiFormatterTest {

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
    public void replacesMatchesByMapperInCycleOrByIndex() {
        assertEquals("a<1>b<22>", EmojiFormatter.replaceMatches("a1b22", "\\d+", s -> "<" + s + ">"));
        assertEquals("ababa", EmojiFormatter.replaceMatchesCycled("xxxxx", "x", false, "a", "b"));
        assertTrue(EmojiFormatter.replaceMatchesCycled("x-x-x", "x", true, "a", "b")
                .matches("[ab]-[ab]-[ab]"));
        assertEquals("c-c", EmojiFormatter.replaceMatchesIndexed("x-x", "x", 5, "a", "b", "c"));
        // an emoji of "$" or "\" is put in as typed
        assertEquals("$-\\", EmojiFormatter.replaceMatchesCycled("x-x", "x", false, "$", "\\"));
        assertEquals("$-$", EmojiFormatter.replaceMatchesIndexed("x-x", "x", 0, "$"));
    }

    @Test
    public void reversesEachLineButNotTheLettersOfAFlag() {
        assertEquals("😀ba\n🇺🇸x🇮🇱\n", EmojiFormatter.reverseLines("ab😀\n🇮🇱x🇺🇸"));
    }

    @Test
    public void padsEachLineUpToTheWidth() {
        // 14 px missing: 4 spaces and 2 hair spaces; a wider line is left alone
        assertEquals(sp(4) + H + H + "\nWWWWWW\n", EmojiFormatter.padLines("\nWWWWWW", 14.5f));

        float max = new Paint().measureText("WWWWWW");
        String padded = EmojiFormatter.padLines("a", max);
        assertTrue(padded.startsWith("a") && padded.endsWith("\n"));
        assertPad(max - new Paint().measureText("a"), padded.substring(1, padded.length() - 1));
    }

    @Test
    public void appendsTheRowsOfANewLetterToTheOldOnes() {
        // the first letter stands alone, each row with a 4-space tail
        assertEquals("ab    \ncd    \n", EmojiFormatter.appendLines("", "ab\ncd", 7f, false));
        // a "\n" letter is a space: 5 spaces on every row
        assertEquals("ab     \ncd     \n", EmojiFormatter.appendLines("ab\ncd", "\n", 7f, false));
        // a row the new letter lacks is its width, 7 px: 2 spaces and a hair space
        assertEquals("abX\ncd  " + H + "\n", EmojiFormatter.appendLines("ab\ncd", "X", 7f, false));
        assertEquals("abX    \ncd  " + H + "    \n", EmojiFormatter.appendLines("ab\ncd", "X", 7f, true));
        // a row the old letters lack is the width of their first row
        String[] rows = EmojiFormatter.appendLines("ab", "X\nY", 7f, false).split("\n");
        assertEquals(2, rows.length);
        assertEquals("abX", rows[0]);
        assertTrue(rows[1].endsWith("Y"));
        assertPad(new Paint().measureText("ab"), rows[1].substring(0, rows[1].length() - 1));
    }

    @Test
    public void encodesSpaceRunsAsDigitsAndDecodesThem() {
        assertEquals("x_2y1.__", EmojiFormatter.encodeSpacesAsDigits("x" + sp(7) + "y " + H + sp(10)));
        // decoding moves hair spaces behind the spaces that follow them
        assertEquals("x" + sp(7) + "y" + sp(11) + H, EmojiFormatter.decodeSpacedDigits("x_2y1.__"));
        // three dots are one space
        assertEquals("a " + H + "b", EmojiFormatter.decodeSpacedDigits("a....b"));
    }

    @Test
    public void alignLinesRemovesTheCommonIndentAndMirrorsTheRest() {
        assertEquals("3ab3\ncd", EmojiFormatter.alignLines("_1ab\n3cd"));
        // indents 12 and 1: 11 left, written "__1" on both sides; the old tail code is dropped
        assertEquals("__1ab__1\ncd", EmojiFormatter.alignLines("__2ab2\n1cd1"));
        // a row starting with a marker means the text is aligned already
        assertEquals("Zab\n3cd", EmojiFormatter.alignLines("Zab\n3cd\n"));
        // no row at all
        assertEquals("", EmojiFormatter.alignLines(""));
    }

    @Test
    public void splitsEmojisKeepingFlagsAndJoinedSequencesWhole() {
        assertEquals(Arrays.asList("😀", "😍"), EmojiFormatter.splitEmojiSequences("😀😍"));
        assertEquals(Arrays.asList("🇮🇱", "🇺🇸"), EmojiFormatter.splitEmojiSequences("🇮🇱🇺🇸"));
        assertEquals(Arrays.asList("😀", "😍"), EmojiFormatter.splitEmojiSequences("😀\uFE0F😍"));
        // map and socks end in the low halves of flag letters, but are no flag letters
        assertEquals(Arrays.asList("🗺", "🧦", "🇮🇱", "😀"), EmojiFormatter.splitEmojiSequences("🗺🧦🇮🇱😀"));
        List<String> family = EmojiFormatter.splitEmojiSequences("👨\u200D👩\u200D👧");
        assertEquals(1, family.size());
        assertEquals("👨👩👧", family.get(0).replace("\u200D", ""));
    }
}
